package com.alrorex.tpq.plugin.folder.webservice.api;

/**
 * Callback for upload progress. uploadedBytes counts toward totalBytes.
 */
public interface IUploadProgressListener {

    /**
     * Zeigt den Upload-Fortschritt an.
     *
     * @param totalBytes Zahl an übertragenden Bytes gesamt.
     * @param uploadedBytes Zahl bereits übertragener Bytes.
     */
    void uploadStateChange(long totalBytes, long uploadedBytes);

}
