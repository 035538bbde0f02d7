/*
 * Builds one fixed 80-pixel row per backend from four parts: status icon, mode icon, info text and
 * the status/time/button block. It then registers itself as that backend's event listener. Each
 * backend event goes to the matching part: status changes to the icons, status text and button
 * enabling; statistics to the info text; running changes and results to the status block. The last
 * status other than STARTED is kept in currentState, so a running change can choose the required
 * play icon.
 */
package com.alrorex.tpq.sync.gui.controls.sync.status;

import com.alrorex.tpq.sync.backend.api.ISyncBackendEventListener;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.core.SyncCore;
import com.alrorex.tpq.sync.gui.controls.sync.modus.SyncModusIcon;
import com.alrorex.tpq.sync.gui.handler.ISyncShowBerichteHandler;

import java.util.List;

import javafx.scene.layout.HBox;

/**
 * Unterer Teil der Hauptgui mit Statustext, nächste Sync Date und Play icon
 * 
 * 
 */
public class SyncStatusBar extends HBox implements ISyncBackendEventListener {

	private InfoTextWrapper infoTextWrapper;
	private StatusTextWrapper statusTextWrapper;
	private SyncStatusIcon statusIcon;
	private SyncModusIcon modusIcon;
	protected boolean taskRuns;
	private SyncConstants.EBackendStatus currentState;

	public SyncStatusBar(ISyncBackendInstance backend, ISyncShowBerichteHandler showBerichteHandler) {

		getStyleClass().add("syncBar");
		setMinHeight(80);
		setMaxHeight(80);
		setMaxWidth(Double.MAX_VALUE);
		statusIcon = new SyncStatusIcon();
		modusIcon = new SyncModusIcon(backend, SyncModusIcon.EIconSize.small);
		infoTextWrapper = new InfoTextWrapper(backend.getConfig().getDatenraumName());

		statusTextWrapper = new StatusTextWrapper(backend, showBerichteHandler);

		getChildren().addAll(statusIcon, modusIcon, infoTextWrapper, statusTextWrapper);

		// Registered only after all parts exist, so the first callbacks find them built.
		backend.addEventListener(this, true);
	}

	

	@Override
	public void onBackendStatusChanged(String datenraumname, SyncConstants.EBackendStatus status) {
		// STARTED is ignored entirely and leaves the icons, text and currentState at the previous
		// status.
		if (status != SyncConstants.EBackendStatus.STARTED) {
			currentState = status;
			
			if(statusIcon != null)
				statusIcon.update(status);
			if(modusIcon != null)
				modusIcon.update();
			
			if(statusTextWrapper != null)
			{
				statusTextWrapper.update(status);
			}

			// Disables the sync button for KEINE_VERBINDUNG, ANMELDEDATEN_FEHLERHAFT and DRYRUN,
			// and enables it for every other status.
			statusTextWrapper.setButtonDisabled(status == SyncConstants.EBackendStatus.KEINE_VERBINDUNG || status == SyncConstants.EBackendStatus.ANMELDEDATEN_FEHLERHAFT || status == SyncConstants.EBackendStatus.DRYRUN);
			
			if(status == SyncConstants.EBackendStatus.SYNCHRONISATION_ERFORDERLICH)
				statusTextWrapper.setPlayIcon(true);
		}

	}

	@Override
	public void onSyncStatisticsChanged(SyncCore.SyncStatistics statistics) {
		if(infoTextWrapper != null)
			infoTextWrapper.update(statistics);
	}

	@Override
	public void onSyncRunningChanged(boolean syncRunning) {
		// For example, after SYNCHRONISATION_ERFORDERLICH, a sync that stops shows the required
		// play icon again.
		statusTextWrapper.updateSyncButton(syncRunning, currentState == SyncConstants.EBackendStatus.SYNCHRONISATION_ERFORDERLICH);
	}

	@Override
	public void onSyncResultAvailable(List<ISyncItemStatus> resultList, long lastSyncTimeStamp) {
		
		if(statusTextWrapper != null)
			statusTextWrapper.onSyncResultAvailable(resultList, lastSyncTimeStamp);
	}

}
