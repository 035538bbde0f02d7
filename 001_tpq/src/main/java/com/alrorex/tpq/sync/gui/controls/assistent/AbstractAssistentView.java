/*
 * Lays out a step view as a vertical stack: an optional extra caption label, the info label and an
 * optional extra info label, centered at the top with 5 px spacing.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

import com.dorbevel.tools.text.StringHelper;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Superklasse für die einzelnen Assistent-Views.
 * 
 */
public abstract class AbstractAssistentView extends VBox {

	public AbstractAssistentView(String info, String extraCaption, boolean infoBold, String extraInfo) {

		this.setSpacing(5);
		this.setAlignment(Pos.TOP_CENTER);

		// This is the info label's top margin: 50 when the label comes first, 5 when the extra
		// caption above it already has 25 px of top margin.
		int top = 50;

		boolean hasExtraInfo = !StringHelper.isEmpty(extraInfo);
		// Only null suppresses the extra caption, so an empty string still adds a label. Its
		// bottom margin is 5 when extra info follows and 15 otherwise.
		if (extraCaption != null) {
			Label extraCaptionLbl = new Label(extraCaption);
			extraCaptionLbl.getStyleClass().add("assistentAbschlussExtraCaption");
			if (hasExtraInfo) {
				setMargin(extraCaptionLbl, new Insets(25, 0, 5, 0));
			} else {
				setMargin(extraCaptionLbl, new Insets(25, 0, 15, 0));
			}
			this.getChildren().addAll(extraCaptionLbl);
			top = 5;
		}

		Label infoLbl = new Label(info);
		infoLbl.setAlignment(Pos.CENTER);

		int sidePadding = 20;

		// Only bold info text wraps; otherwise the label stays on one line.
		if (infoBold) {
			infoLbl.setStyle("-fx-font-size: 14px; -fx-font-weight: bold;");
			infoLbl.setWrapText(true);
		}
		this.setMargin(infoLbl, new Insets(top, sidePadding, 10, sidePadding));
		this.getChildren().add(infoLbl);

		if (hasExtraInfo) {
			Label extraInfoLbl = new Label(extraInfo);
			setMargin(extraInfoLbl, new Insets(5, 0, 30, 0));
			this.getChildren().addAll(extraInfoLbl);
		}
	}

}
