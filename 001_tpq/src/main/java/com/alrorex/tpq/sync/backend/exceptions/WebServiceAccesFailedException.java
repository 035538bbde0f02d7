/*
 * Reports a failed web service connection under one fixed message key, keeping the original cause.
 */
package com.alrorex.tpq.sync.backend.exceptions;

import com.alrorex.tpq.sync.backend.core.SyncCoreException;

public class WebServiceAccesFailedException extends SyncCoreException {

    private static final long serialVersionUID = -2387174290263102556L;

    public WebServiceAccesFailedException(Throwable cause) {
        super("tpq.sync.error.sync.connect", cause);
    }

}
