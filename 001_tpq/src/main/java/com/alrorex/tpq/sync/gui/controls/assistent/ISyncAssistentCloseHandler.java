/*
 * Callback for closing the assistant; the main panel passes true and a step panel's cancel passes
 * false.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

public interface ISyncAssistentCloseHandler {

	void assistentClose(boolean hideWindow);

}
