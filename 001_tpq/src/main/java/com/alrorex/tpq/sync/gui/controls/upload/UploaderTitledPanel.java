/*
 * Status panel for an uploader backend that builds no content of its own and ignores every
 * notification it receives about running state, statistics, results and backend status, since all
 * five overrides are empty. The constructor only passes the backend and the start flag on to
 * AbstractStatusTitledPanel.
 */
package com.alrorex.tpq.sync.gui.controls.upload;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.core.SyncCore;
import com.alrorex.tpq.sync.gui.controls.AbstractStatusTitledPanel;

import java.util.List;

public class UploaderTitledPanel extends AbstractStatusTitledPanel {

	public UploaderTitledPanel(ISyncBackendInstance backendInstance, boolean initContentAndStart) {
		super(backendInstance, initContentAndStart);
	}

	@Override
	protected void initContent(ISyncBackendInstance backendInstance) {

	}

	@Override
	public void onSyncRunningChanged(boolean uploadRunning) {

	}

	@Override
	public void onSyncStatisticsChanged(SyncCore.SyncStatistics statistics) {

	}

	@Override
	public void onSyncResultAvailable(List<ISyncItemStatus> syncResultList, long lastSyncTimeStamp) {

	}

	@Override
	public void onStatusChanged(SyncConstants.EBackendStatus newStatus) {

	}

}
