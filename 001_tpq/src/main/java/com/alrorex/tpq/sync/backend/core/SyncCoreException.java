/*
 * An unchecked exception that carries a translation key and its arguments instead of fixed text.
 * The key also becomes the raw detail message, but getMessage translates it on every call.
 */
package com.alrorex.tpq.sync.backend.core;

import com.alrorex.tpq.sync.gui.TranslationService;

import java.io.Serializable;

public class SyncCoreException
        extends RuntimeException {

    protected final String messageKey;
    protected final String[] messageArgs;

    public SyncCoreException(String messageKey, Throwable cause, String... messageArgs) {
        super(messageKey, cause);
        this.messageKey = messageKey;
        this.messageArgs = messageArgs;
    }

    public SyncCoreException(String messageKey, String... messageArgs) {
        this(messageKey, null, messageArgs);
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String[] getMessageArgs() {
        return messageArgs;
    }

    @Override
    public String getMessage() {
        // Array covariance lets the String[] pass as the Serializable varargs array.
        return TranslationService.getInstance().translate(messageKey, (Serializable[]) messageArgs);
    }
}
