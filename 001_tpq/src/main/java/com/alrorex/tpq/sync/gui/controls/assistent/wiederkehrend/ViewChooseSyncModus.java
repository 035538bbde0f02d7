/*
 * Wraps a sync mode chooser, 360 pixels wide and centred at the top, as the wizard step for
 * choosing how and how often to synchronise. It hands the selected mode and interval to the main
 * panel, which checks both before writing them to config.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.wiederkehrend;

import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.controls.assistent.AbstractAssistentView;
import com.alrorex.tpq.sync.gui.controls.sync.modus.SyncModusChooser;

import javafx.geometry.Pos;

public class ViewChooseSyncModus extends AbstractAssistentView {

	private SyncModusChooser syncModusChooser;
	/**
	 * Used as both the minimum and maximum width, so the chooser always stays exactly 360 pixels
	 * wide.
	 */
	private static final int contentWidth = 360;

	public ViewChooseSyncModus() {
		super(ESyncAssistentWiederkehrendView.SYNC.getCaption(), null, false, null);

		super.setAlignment(Pos.TOP_CENTER);
		super.getStyleClass().add("viewSynchronisation");

		// The chooser is created in its normal display state, without preset values.
		syncModusChooser = new SyncModusChooser(null, null, SyncModusChooser.ESyncModusChooserDisplayState.normal);
		syncModusChooser.setMinWidth(contentWidth);
		syncModusChooser.setMaxWidth(contentWidth);

		super.getChildren().add(syncModusChooser);
	}

	public SyncConstants.ESyncModus getSelectedModus() {
		return syncModusChooser.getSelectedModus();
	}

	/**
	 * Checked by the main panel only when the selected mode is REGELMASSIG; a null result there
	 * blocks the step.
	 */
	public SyncConstants.ESyncModusIntervalTime getCBoxSyncModusIntervallTimeSelectedItem() {
		return syncModusChooser.getCBoxSyncModusIntervallTimeSelectedItem();
	}

}
