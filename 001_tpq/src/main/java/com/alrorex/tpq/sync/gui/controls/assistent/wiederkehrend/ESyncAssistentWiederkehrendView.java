/*
 * Lists the steps of the recurring sync wizard in the order they are shown. Each step holds two
 * texts, translated once from its pair of resource keys.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.wiederkehrend;

import com.alrorex.tpq.sync.gui.TranslationService;

public enum ESyncAssistentWiederkehrendView {

	/**
	 * Declaration order matters: values() in this order builds the progress list, and the main
	 * panel's back and next switches follow the same sequence.
	 */
	LOGIN("tpq.sync.assistent.viewLogin.caption", "tpq.sync.assistent.viewLogin.info"),
	CHANGELOKALFOLDER("tpq.sync.assistent.wiederkehrend.viewChangeLocalFolder.caption", "tpq.sync.assistent.wiederkehrend.viewChangeLocalFolder.info"),
	CHANGEONLINEFOLDER("tpq.sync.assistent.wiederkehrend.viewChangeOnlineFolder.caption", "tpq.sync.assistent.wiederkehrend.viewChangeOnlineFolder.info"),
	SYNC("tpq.sync.assistent.wiederkehrend.viewSynchronisation.caption", "tpq.sync.assistent.wiederkehrend.viewSynchronisation.info"),
	END("tpq.sync.assistent.viewAbschluss.caption", "tpq.sync.assistent.viewAbschluss.info");

	private String label;
	private String caption;

	/**
	 * Translation runs once, when the enum initializes. The first key becomes the label used in
	 * the progress display, and the second becomes the caption used as the step view's heading.
	 */
	ESyncAssistentWiederkehrendView(String textProperty, String captionProperty){
		this.label = TranslationService.getInstance().translate(textProperty);
		this.caption = TranslationService.getInstance().translate(captionProperty);
	}

	public String getLabel() {
		return this.label;
	}

	public String getCaption() {
		return this.caption;
	}

}
