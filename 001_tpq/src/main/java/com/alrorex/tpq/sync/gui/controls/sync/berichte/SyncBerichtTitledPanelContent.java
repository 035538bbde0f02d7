/*
 * Shows the items of one sync report in a list, each drawn by SyncItemStatusRenderer.
 * onSyncResultAvailable replaces the whole item list; a null result is turned into a single info
 * row saying either that nothing changed since the given time or that no sync has happened yet. A
 * non-null but empty result shows an empty list without an info row.
 */
package com.alrorex.tpq.sync.gui.controls.sync.berichte;

import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.SyncTreeNode;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class SyncBerichtTitledPanelContent extends VBox {

	// Liste in der die Sync Items angezeigt werden
	private ListView<ISyncItemStatus> statusView;

	public SyncBerichtTitledPanelContent() {

		this.setSpacing(5.0);
		this.getStyleClass().add("titledPanelContent");

		statusView = new ListView<ISyncItemStatus>();
		statusView.setPrefHeight(370);

		statusView
				.setCellFactory(new Callback<ListView<ISyncItemStatus>, ListCell<ISyncItemStatus>>() {
					@Override
					public ListCell<ISyncItemStatus> call(
							ListView<ISyncItemStatus> listView) {
						return new SyncItemStatusRenderer();
					}
				});

		this.getChildren().add(statusView);

	}

	public void onSyncResultAvailable(List<ISyncItemStatus> lastSyncResult,
			long lastSyncTime) {

		// Null means no result; a time of 0 means never synced. For example, null with time 0 uses
		// the key nochNichtSynchronisiert, while null with a non-zero time uses keineAnderung with
		// the formatted date.
		if (lastSyncResult == null) {

			SyncTreeNode infoNode = new SyncTreeNode();
			infoNode.setIsInfoItem(true);

			if (lastSyncTime != 0l) {

				infoNode.setName(TranslationService
						.getInstance()
						.translate(
								"tpq.sync.info.datenraum.keineAnderung",
								TranslationService
										.dateformat(new Date(lastSyncTime))));

			} else {

				infoNode.setName(TranslationService
						.getInstance()
						.translate(
								"tpq.sync.info.datenraum.nochNichtSynchronisiert"));

			}

			lastSyncResult = Collections
					.<ISyncItemStatus> singletonList(infoNode);

		}

		// FXCollections.observableList is backed by the given list rather than a copy, and
		// setItems swaps out whatever the view showed before.
		statusView.setItems(FXCollections.observableList(lastSyncResult));

	}

}
