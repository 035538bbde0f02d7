/*
 * Callback that EinstellungenChangesHandler invokes when its save dialog is cancelled.
 */
package com.alrorex.tpq.sync.gui.handler;

public interface IEinstellungenResetHandler {
    public void reset();
}
