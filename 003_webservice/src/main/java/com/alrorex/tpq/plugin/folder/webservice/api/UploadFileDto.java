/*
 * Holds one local file queued for upload, with its target folder, title and comment, plus the
 * progress and outcome of its attempts: state, last upload token, error text and try count. The
 * two-argument constructor creates a new entry. A file flagged as temporary is deleted from disk
 * when the object is finalized.
 */
package com.alrorex.tpq.plugin.folder.webservice.api;

import java.io.File;
import java.io.Serializable;

public class UploadFileDto implements Serializable {

    /**
     * Upload state, each with the label shown for it.
     */
    public enum FileState {

        newFile("neu"), done("OK"), failed("Fehler!");

        public final String displayName;

        FileState(String displayName) {
            this.displayName = displayName;
        }
    }

    protected File file;

    protected String filename;

    protected String title;

    protected String comment;

    protected long folderId;

    protected String folderName;

    protected String displayFolderPath;

    /**
     * Stays null until set, since it is a boxed Double.
     */
    protected Double progress;

    protected FileState state;

    protected String lastUploadToken;

    protected String errorText;

    /**
     * Nothing in this class increments this count; callers set it.
     */
    protected int uploadTries;

    public UploadFileDto() {
    }

    /**
     * setFile runs while filename is still null, so the filename defaults to the file's own name.
     */
    public UploadFileDto(File file, String ordnerPfad) {
        setFile(file);
        this.state = FileState.newFile;
        this.ordnerPfad = ordnerPfad;
    }

    protected boolean tempFile = false;

    protected String ordnerPfad;

    /**
     * Deletion happens only after setTempFile(true); the result of delete is ignored, so a file
     * that cannot be removed stays on disk.
     */
    @Override
    protected void finalize() throws Throwable {
        if (tempFile && file.exists()) {
            file.delete();
        }

    }

    /**
     * The name is taken from the file only while no filename is set, so a filename set earlier
     * survives later calls. A null file with no filename set throws NullPointerException.
     */
    public void setFile(File file) {
        this.file = file;
        if (filename == null) {
            this.filename = file.getName();
        }
    }

    public File getFile() {
        return this.file;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getOrdnerPfad() {
        return ordnerPfad;
    }

    public void setOrdnerPfad(String ordnerPfad) {
        this.ordnerPfad = ordnerPfad;
    }

    public void setTempFile(boolean tempFile) {
        this.tempFile = tempFile;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getFolderId() {
        return this.folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getDisplayFolderPath() {
        return displayFolderPath;
    }

    public void setDisplayFolderPath(String folderPath) {
        this.displayFolderPath = folderPath;
    }

    public Double getProgress() {
        return progress;
    }

    public void setProgress(Double progress) {
        this.progress = progress;
    }

    public FileState getState() {
        return state;
    }

    public void setState(FileState state) {
        this.state = state;
    }

    public String getLastUploadToken() {
        return lastUploadToken;
    }

    public void setLastUploadToken(String lastUploadToken) {
        this.lastUploadToken = lastUploadToken;
    }

    public int getUploadTries() {
        return uploadTries;
    }

    public void setUploadTries(int uploadTries) {
        this.uploadTries = uploadTries;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

}
