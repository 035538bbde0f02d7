/*
 * A checked exception that wraps an upload failure with a message and its cause.
 */
package com.alrorex.tpq.plugin.folder.webservice.backend;

public class UploadException extends Exception {

    private static final long serialVersionUID = 1L;

    public UploadException(String message, Throwable cause) {
        super(message, cause);
    }

}
