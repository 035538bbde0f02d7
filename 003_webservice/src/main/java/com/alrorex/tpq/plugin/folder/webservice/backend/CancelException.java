/*
 * Unchecked exception thrown by CancelManager.checkCanceled to abort a running operation.
 */
package com.alrorex.tpq.plugin.folder.webservice.backend;

public class CancelException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CancelException() {
        super("Abbruch des Vorgangs.");
    }

}
