/*
 * Callback through which a step panel returns the assistant to its welcome view.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

public interface ISyncAssistentShowWelcomeViewHandler {

	void onShowAssistentWelcomeView();

}
