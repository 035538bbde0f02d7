/*
 * Shows a two-line text block for one Datenraum: the top line pairs the fixed word "Datenraum "
 * with the name given to the constructor, and the bottom line carries the info text from the sync
 * statistics. Only update changes the bottom line, and it hands the new text to the FX thread, so
 * callers on any thread may use it.
 */
package com.alrorex.tpq.sync.gui.controls.sync.status;

import com.alrorex.tpq.sync.backend.core.SyncCore;
import com.alrorex.tpq.sync.gui.controls.tooltip.TpqSyncTooltip;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * 
 * Textbereich der Statusleiste mit Datenraumname und Info zum lokalen Dateisystem
 * 
 * 
 * 
 */
public class InfoTextWrapper extends VBox {

	private HBox labelTopWrapper;
	private Label labelTopThin;
	private Label labelTopBold;
	private Label labelBottom;

	public InfoTextWrapper(String datenraumName) {

		getStyleClass().add("infoTextWrapper");

		this.setAlignment(Pos.CENTER_LEFT);

		labelTopWrapper = new HBox();
		labelTopThin = new Label("Datenraum ");
		labelTopThin.getStyleClass().add("labelTopThin");
		labelTopBold = new Label(datenraumName);
		labelTopBold.getStyleClass().add("labelTopBold");

		getChildren().add(labelTopWrapper);
		labelTopWrapper.getChildren().addAll(labelTopThin, labelTopBold);
		labelBottom = new Label();
		labelBottom.getStyleClass().add("labelBottom");
		getChildren().addAll(labelBottom);

		// Tooltips are installed last because both calls need the finished label objects.
		initTooltips();

	}

	private void initTooltips() {

		TpqSyncTooltip.installTranslate(labelTopBold, "tpq.sync.tooltip.datenraumname");
		TpqSyncTooltip.installTranslate(labelBottom, "tpq.sync.tooltip.localFileSystemInfo");
	}

	public void update(SyncCore.SyncStatistics statistics) {
		updateFileFolderInfo(statistics.getInfoText());
	}

	/**
	 * Aktualisiert den Infotext im FX-Thread
	 * 
	 * 
	 * @param text
	 */
	private void updateFileFolderInfo(String text) {

		// Always deferred with runLater, even when already on the FX thread, so the label changes
		// only after work already queued there.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				labelBottom.setText(text);

			}
		});

	}

}
