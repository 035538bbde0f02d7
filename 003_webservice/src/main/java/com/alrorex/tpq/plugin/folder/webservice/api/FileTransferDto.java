/*
 * Adds the file content as a stream to the file metadata of FileInfoDto; FileDownloadHelper fills
 * it with a stream limited to one downloaded file.
 */
package com.alrorex.tpq.plugin.folder.webservice.api;

import java.io.InputStream;

public class FileTransferDto extends FileInfoDto {

    protected InputStream fileData;

    public FileTransferDto() {
    }

    public void setFileData(InputStream fileData) {
        this.fileData = fileData;
    }

    public InputStream getFileData() {
        return fileData;
    }
}
