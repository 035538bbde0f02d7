/*
 * Builds a panel captioned with a translated title whose only added child is a WebView. The HTML
 * it shows is not loaded from a URL; it is a translated text rendered with loadContent.
 */
package com.alrorex.tpq.sync.gui.controls.sync.info;

import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.AbstractContentWrapper;

import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class SyncInfoMainPanel extends AbstractContentWrapper {

	public SyncInfoMainPanel() {
		super(TranslationService.getInstance().translate("tpq.sync.info.caption"));


		final WebView browser = new WebView();
		final WebEngine webEngine = browser.getEngine();
		webEngine.loadContent(TranslationService.getInstance().translate("tpq.sync.info.html"));
		getChildren().add(browser);
	}
}
