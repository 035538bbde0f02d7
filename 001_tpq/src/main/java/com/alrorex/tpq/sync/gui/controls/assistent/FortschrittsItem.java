/*
 * A single progress step: a label on top and, below it, a StackPane whose style class marks the
 * step as selected, unselected or an empty placeholder.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

public class FortschrittsItem extends BorderPane {

	public static final String selected = "selected";
	public static final String unselected = "unselected";
	public static final String empty = "empty";

	/**
	 * 
	 * @param labelStr darf null sein.
	 * @param cls Es existieren folgende Werte in SyncCss: selected, unselected, empty
	 */
	public FortschrittsItem(String labelStr, String cls) {
		this.getStyleClass().add("fortschrittsItem");
		// Empty placeholders stretch to fill free space; every other step is fixed at 140 px wide,
		// including one with a null class.
		if (empty.equals(cls)) {
			this.setMinWidth(0);
			this.setMaxWidth(Double.MAX_VALUE);
		} else {
			this.setMinWidth(140);
			this.setMaxWidth(140);
		}

		Label label = new Label(labelStr);

		this.setAlignment(label, Pos.BOTTOM_CENTER);
		this.setMargin(label, new Insets(10, 0, 0, 0));

		StackPane image = new StackPane();
		if (cls != null) {
			image.getStyleClass().add(cls);
		}
		label.getStyleClass().add("label");
		// The label also gets a derived class, e.g. "selected" yields "selectedLabel"; a null
		// class adds neither class.
		if (cls != null) {
			label.getStyleClass().add(cls + "Label");
		}

		this.setTop(label);
		this.setCenter(image);

	}
}
