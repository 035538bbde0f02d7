/*
 * An accordion pane showing the latest sync report of one backend instance. initContent creates
 * the report list once, puts it into the pane and fills it from the backend's stored last result
 * and time. Later results from onSyncResultAvailable are forwarded to the FX thread, while
 * running, statistics and status events are ignored. isPaneForBackend lets the main panel find the
 * pane that belongs to a given backend.
 */
package com.alrorex.tpq.sync.gui.controls.sync.berichte;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.core.SyncCore;
import com.alrorex.tpq.sync.gui.controls.AbstractStatusTitledPanel;

import java.util.List;

import javafx.application.Platform;

public class SyncBerichtTitledPanel extends AbstractStatusTitledPanel {

	// Inhalt
	private SyncBerichtTitledPanelContent titledPaneContent;

	public SyncBerichtTitledPanel(ISyncBackendInstance backend,
			boolean initContentAndExpandOnStart) {
		super(backend, initContentAndExpandOnStart);
	}

	@Override
	protected void initContent(ISyncBackendInstance backend) {

		// Reused when initContent runs again; only the displayed result is refreshed.
		if (titledPaneContent == null) {
			titledPaneContent = new SyncBerichtTitledPanelContent();
		}

		titledPaneContent.setMaxHeight(Double.MAX_VALUE);
		setContent(titledPaneContent);

		// Letztes Sync-Ergebnis des Backends anzeigen
		titledPaneContent.onSyncResultAvailable(backend.getLastSyncResult(),
				backend.getLastSyncTime());

	}

	@Override
	public void onSyncRunningChanged(boolean syncRunning) {
		// Event nicht benötigt

	}

	@Override
	public void onSyncStatisticsChanged(SyncCore.SyncStatistics statistics) {
		// Event nicht benötigt

	}

	@Override
	public void onSyncResultAvailable(List<ISyncItemStatus> lastSyncResult,
			long lastSyncTime) {

		// Before initContent has run there is no list, so results are dropped; initContent later
		// reads the backend's stored last result anyway.
		if (titledPaneContent != null) {
			// Ergebnisse kommen aus dem Thread der Synchronisation
			Platform.runLater(() -> titledPaneContent.onSyncResultAvailable(lastSyncResult,
					lastSyncTime));
		}

	}

	@Override
	public void onStatusChanged(SyncConstants.EBackendStatus status) {
		// Event nicht benötigt

	}

	public boolean isPaneForBackend(ISyncBackendInstance backend) {

		// Null never matches; otherwise the backend held by the base class is compared with
		// equals.
		if (backend == null)
			return false;

		return backend.equals(this.backend);

	}

}
