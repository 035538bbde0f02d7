package com.alrorex.tpq.sync.backend.old1;

/**
 * Thread, in dem die Dateien eines Upload-Auftrags hochgeladen werden.
 */
public class UploadThread extends Thread {
}
