/*
 * Lists the assistant uploader's steps in order: login, assignment, time and end. Each constant
 * reads a label and an optional caption from the text resource bundle once, when the enum class is
 * initialised.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader;

import com.alrorex.tpq.sync.backend.core.SyncConstants;

import java.util.ResourceBundle;

public enum EAssistentUploaderView {
	ANMELDEN("tpq.sync.assistent.viewLogin.caption", "tpq.sync.assistent.viewLogin.info"),
	ZUORDNUNG("tpq.sync.assistent.einmalig.viewZuordnung.caption", null),
	ZEITPUNKT("tpq.sync.assistent.einmalig.viewZeitpunkt.caption", "tpq.sync.assistent.einmalig.viewZeitpunkt.info"),
	END("tpq.sync.assistent.viewAbschluss.caption", "tpq.sync.assistent.viewAbschluss.info");

	private String	label;
	private String	caption;

	/**
	 * The bundle is looked up with the default locale when the enum class loads, so later locale
	 * changes have no effect on these texts. getString throws MissingResourceException if a key is
	 * absent, and that would fail the enum's initialisation.
	 */
	private EAssistentUploaderView(String labelProperty, String captionProperty) {
		ResourceBundle bundle = ResourceBundle.getBundle(SyncConstants.textPropertyFile);
		label = bundle.getString(labelProperty);
		// ZUORDNUNG passes no second key, so its getCaption returns null.
		if (captionProperty != null) {
			caption = bundle.getString(captionProperty);
		}
	}

	public String getLabel() {
		return label;
	}

	public String getCaption() {
		return caption;
	}
}
