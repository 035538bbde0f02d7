/*
 * Serializable holder for one file's id, path, filename, checksum, length and lastModified. Each
 * field has a plain getter and a setter and no checks. Fields are protected, so subclasses and
 * classes in this package can reach them directly. New instances start with 0 for the numbers and
 * null for the strings.
 */
package com.alrorex.tpq.plugin.folder.webservice.api;

import java.io.Serializable;

public class FileInfoDto implements Serializable {

    protected long id;

    protected String path;

    protected String filename;

    protected String checksum;

    protected long length;

    protected long lastModified;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
