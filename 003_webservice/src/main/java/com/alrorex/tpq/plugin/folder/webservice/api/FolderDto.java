/*
 * Serializable folder record with id, name and a writable flag. Only name has a setter, so id and
 * writable keep 0 and false unless set from a subclass or from this package.
 */
package com.alrorex.tpq.plugin.folder.webservice.api;

import java.io.Serializable;

public class FolderDto implements Serializable {

    protected long id;

    protected String name;

    protected boolean writable;

    public FolderDto() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isWritable() {
        return writable;
    }
}
