/*
 * Closing step view: the given caption and text, then a taskbar image and a translated
 * request-to-sync label with a 20 px margin.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class ViewAssistentAbschluss extends AbstractAssistentView {

	public ViewAssistentAbschluss(String caption, String text, String extraInfo, boolean infoBold) {
		// The superclass shows caption as the info label and text as the extra caption above it.
		super(caption, text, infoBold, extraInfo);


		ImageView imageView = new ImageView(GuiResources.getLocation("images/taskbar.png"));

		this.getChildren().addAll(imageView);
		
		Label extraInfoLbl = new Label(TranslationService.getInstance().translate("tpq.sync.assistent.viewAbschluss.requestSync"));
		setMargin(extraInfoLbl, new Insets(20));
		this.getChildren().addAll(extraInfoLbl);
		
	}

}
