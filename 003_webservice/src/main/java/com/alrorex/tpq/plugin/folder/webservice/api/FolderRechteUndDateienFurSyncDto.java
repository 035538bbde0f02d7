/*
 * Describes one folder for synchronisation: its id, path, existence and read/write flags, the
 * names of its subfolders and the files it contains. Both collections stay null until the first
 * add or set call, so readers must expect null for a folder where nothing was added.
 */
package com.alrorex.tpq.plugin.folder.webservice.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderRechteUndDateienFurSyncDto implements Serializable {

    protected long id;

    protected String pfad;

    protected boolean existing;

    protected boolean readable;

    protected boolean writable;

    protected Set<String> unterordner;

    protected List<FileInfoDto> dateien;

    private boolean isRoot;

    /**
     * Names go into a HashSet, so adding the same name twice keeps one entry, and insertion order
     * is not kept.
     */
    public void addUnterordner(String ordner) {
        if (unterordner == null) {
            unterordner = new HashSet<>();
        }
        unterordner.add(ordner);
    }

    /**
     * Files keep insertion order, and the same entry can be added more than once.
     */
    public void addDatei(FileInfoDto datei) {
        if (dateien == null) {
            dateien = new ArrayList<>();
        }
        dateien.add(datei);
    }

    public String getPfad() {
        return pfad;
    }

    public void setPfad(String ordner) {
        this.pfad = ordner;
    }

    public boolean isExisting() {
        return existing;
    }

    public void setExisting(boolean existing) {
        this.existing = existing;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public Set<String> getUnterordner() {
        return unterordner;
    }

    public List<FileInfoDto> getDateien() {
        return dateien;
    }

    public void setDateien(List<FileInfoDto> dateien) {
        this.dateien = dateien;
    }

    public void setUnterordner(Set<String> unterordner) {
        this.unterordner = unterordner;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setIsRoot(boolean root) {
        isRoot = root;
    }

    public boolean isRoot() {
        return isRoot;
    }
}
