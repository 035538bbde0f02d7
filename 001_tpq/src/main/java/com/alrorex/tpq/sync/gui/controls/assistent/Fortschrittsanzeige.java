/*
 * Progress bar of fixed height 60 that centers the given steps between two stretching empty
 * placeholders, each wrapped in an HSpacer.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

import com.alrorex.tpq.sync.gui.controls.HSpacer;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

public class Fortschrittsanzeige extends HBox {

	/**
	 * 
	 * @param items die anzuzeigenden Schritte, links und rechts von leeren Platzhaltern eingerahmt.
	 */
	public Fortschrittsanzeige(FortschrittsItem... items) {
		this.getStyleClass().add("fortschrittsanzeige");
		this.setAlignment(Pos.CENTER);

		this.setMinHeight(60);
		this.setMaxHeight(60);
		this.setPrefHeight(60);
		this.setMinWidth(0);
		this.setMaxWidth(Double.MAX_VALUE);

		HSpacer space = new HSpacer();
		space.getChildren().add(new FortschrittsItem(null, FortschrittsItem.empty));
		this.getChildren().add(space);

		// Passing no items still yields the two placeholders.
		this.getChildren().addAll(items);

		space = new HSpacer();
		space.getChildren().add(new FortschrittsItem(null, FortschrittsItem.empty));
		this.getChildren().add(space);
	}

}
