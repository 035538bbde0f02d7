/*
 * Signals a failed login, passing a message key and its format arguments unchanged to
 * SyncCoreException.
 */
package com.alrorex.tpq.sync.backend.exceptions;

import com.alrorex.tpq.sync.backend.core.SyncCoreException;

public class IncorrectLoginException extends SyncCoreException {

    private static final long serialVersionUID = -1764786625911811288L;

    public IncorrectLoginException(String messageKey, String... messageArgs) {
        super(messageKey, messageArgs);
    }

}
