package com.alrorex.tpq.sync.backend.old1;

/**
 * Eine hochgeladene Datei eines Upload-Auftrags.
 */
public class UploadedFileDao {
}
