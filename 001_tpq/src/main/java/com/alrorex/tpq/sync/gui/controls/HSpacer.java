/*
 * Empty pane that, placed in an HBox, absorbs spare horizontal width and so pushes the siblings
 * after it toward the right.
 */
package com.alrorex.tpq.sync.gui.controls;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

/**
 * Horizontale Stretch Komponente
 * 
 */
public class HSpacer extends StackPane {

	public HSpacer() {
		super();
		HBox.setHgrow(this, Priority.ALWAYS);
	}

}
