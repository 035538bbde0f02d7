/*
 * Unchecked exception holding its own message, dialog title and optional source throwable, which
 * both constructors set through one shared helper.
 */
package com.alrorex.tpq.sync.backend.exceptions;

/**
 * Thrown during the synchronization process.
 * Carries a dialog title and a message for display.
 */
public class TpqSyncException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    
    protected String message;
    protected String dialogTitle;
    protected Throwable sourceException;
    
    public TpqSyncException(Throwable sourceException) {
        // Wrapping another throwable uses a fixed German title and reuses that throwable's
        // message.
        create("Interner Fehler", sourceException.getMessage(), sourceException);
    }
    
    public TpqSyncException(String dialogTitle, String message) {
        create(dialogTitle, message, null);
    }
    
    private void create(String dialogTitle, String message, Throwable sourceException) {
        this.dialogTitle = dialogTitle;
        this.message = message;
        this.sourceException = sourceException;
    }
    
    /**
     * Returns the stored message rather than the superclass one, which the constructors never set.
     */
    @Override
    public String getMessage() {
        return message;
    }
    
    public String getDialogTitle() {
        return dialogTitle;
    }
    
    public Throwable getSourceException() {
        return sourceException;
    }
}
