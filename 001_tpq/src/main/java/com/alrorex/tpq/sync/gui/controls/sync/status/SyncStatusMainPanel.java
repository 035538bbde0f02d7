/*
 * Lists one SyncStatusBar per backend instance under a caption, or a centered not-found message
 * when there are none. update rebuilds the whole panel from the manager's current instances. The
 * bars are created anew each time, and each gets the same report handler.
 */
package com.alrorex.tpq.sync.gui.controls.sync.status;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.Caption;
import com.alrorex.tpq.sync.gui.handler.ISyncShowBerichteHandler;

import java.util.Collection;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * MainPanel mit einer Statusleiste je Datenraum.
 * 
 * 
 *
 */
public class SyncStatusMainPanel extends VBox {

	private ISyncShowBerichteHandler showBerichteHandler;

	public SyncStatusMainPanel(ISyncShowBerichteHandler showBerichteHandler) {
		this.showBerichteHandler = showBerichteHandler;
		init(showBerichteHandler);
	}

	private void init(ISyncShowBerichteHandler showBerichteHandler) {
		// Clearing first lets update rebuild the panel without stacking a second set of bars.
		this.getChildren().clear();
		getChildren().add(new Caption(TranslationService.getInstance().translate("tpq.sync.mainpanel.caption.status"), true));

		Collection<ISyncBackendInstance> instances = SyncBackendInstanceManager.getInstance().getInstances();

		// An empty collection shows the message; the TOP_CENTER alignment is set only here and
		// stays in place for later rebuilds.
		if (instances.size() <= 0) {
			this.setAlignment(Pos.TOP_CENTER);
			Text text = new Text(TranslationService.getInstance().translate("tpq.sync.info.datenraum.notFound"));
			VBox.setMargin(text, new Insets(10, 0, 0, 0));
			this.getChildren().add(text);

		} else {
			for (ISyncBackendInstance backend : instances) {
				SyncStatusBar syncDatenraumInfoBar = new SyncStatusBar(backend, showBerichteHandler);
				this.getChildren().add(syncDatenraumInfoBar);
			}
		}
	}

	public void update() {
		init(showBerichteHandler);

	}

}
