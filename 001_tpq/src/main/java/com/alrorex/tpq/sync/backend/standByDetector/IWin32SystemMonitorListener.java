package com.alrorex.tpq.sync.backend.standByDetector;

/**
 * Receives session-change codes and decoded power events from Win32SystemMonitor's message thread.
 */
public interface IWin32SystemMonitorListener {
	public void fireSessionChange(int value);

	public void firePowerBroadcast(PBT value);
}
