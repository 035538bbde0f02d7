package com.alrorex.tpq.plugin.folder.webservice.api;

public interface IUploadProgressListener {

    /**
     * Zeigt den Upload-Fortschritt an.
     *
     * @param uploadedBytes Zahl bereits übertragener Bytes.
     * @param totalBytes Zahl an übertragenden Bytes gesamt.
     */
    void uploadStateChange(long uploadedBytes, long totalBytes);

}
