/*
 * Receives backend states to display: a map from backend name to status plus an override text, or
 * a tray message for one backend.
 */
package com.alrorex.tpq.sync.backend.api;

import com.alrorex.tpq.sync.backend.core.SyncConstants;

import java.awt.TrayIcon;
import java.util.Map;

public interface ISyncBackendInstanceStatusListener {
 
	void displaySyncBackendInstanceStatusText(Map<String, SyncConstants.EBackendStatus> statusMap, String textOverride);

	void displaySyncBackendInstanceStatusMessage(String backendName, TrayIcon.MessageType messageType);

}
