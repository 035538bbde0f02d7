/*
 * Assistant modes keyed by the same short ids "w", "e" and "a" as EAssistentView, each with a CSS
 * background name and a translation key for its button text; valueById returns the matching
 * constant or null.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

public enum EAssistentModus {
	REGELMASSIG("w", "sync", "tpq.sync.assistent.button.wiederkehrend"),
	EINMALIG("e", "upload", "tpq.sync.assistent.button.einmalig"),
	ARCHIVIEREN("a", "archiv", "tpq.sync.assistent.button.archivieren");

	private String textProperty;
	private String backgroundCss;


	private String id;

	EAssistentModus(String id, String backgroundCss, String textProperty) {
		this.id = id;
		this.backgroundCss = backgroundCss;
		this.textProperty = textProperty;
	}

	public String getButtonTextProperty() {
		return textProperty;
	}

	public String getId() {
		return id;
	}

	public String getBackgroundCss() {
		return backgroundCss;
	}
	public static EAssistentModus valueById(String id){
		for (EAssistentModus value : EAssistentModus.values()) {
			if(value.getId().equals(id)){
				return value;
			}
		}
		return null;
	}
}
