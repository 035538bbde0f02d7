/*
 * Ties Windows power events to the sync backends. On suspend, every running synchronisation is
 * stopped and those in AUTO mode are remembered. On automatic resume, the remembered ones are
 * started again and the list is cleared. init may run only once, since the static INSTANCE guards
 * against a second call. It also asks Windows to keep the system running. The callbacks run on the
 * monitor's message thread and share the static instancesStartAfterWakeUp list.
 */
package com.alrorex.tpq.sync.backend.standByDetector;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.sun.jna.platform.win32.WinBase;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TPQSyncStandByDetector {

    protected static Log LOG = LogFactory.getLog(TPQSyncStandByDetector.class);
    protected static Win32SystemMonitor INSTANCE;
    /**
     * Null whenever nothing is waiting for a restart; only the power callbacks change it.
     */
    protected static List<ISyncBackendInstance> instancesStartAfterWakeUp;

    public static Win32SystemMonitor init() {
        if (INSTANCE != null) {
            throw new RuntimeException("Already initialized!");
        }
        INSTANCE = Win32SystemMonitor.addListener(new IWin32SystemMonitorListener() {

            @Override
            public void fireSessionChange(int value) {
            }

            @Override
            public void firePowerBroadcast(PBT pbt) {
                // Every other power event and every session change is ignored.
                switch (pbt) {
                    case PBT_APMSUSPEND:
                        cancelRunningSychronisations();
                        break;
                    case PBT_APMRESUMEAUTOMATIC:
                        restart();
                        break;
                }
            }

            private void cancelRunningSychronisations() {
                if (instancesStartAfterWakeUp == null) {
                    instancesStartAfterWakeUp = new ArrayList<ISyncBackendInstance>();
                }
                for (ISyncBackendInstance backend : SyncBackendInstanceManager.getInstance().getInstances()) {
                    if (backend.isSynchronisationRunning()) {
                        // Only AUTO-mode backends are queued for restart; others are stopped and
                        // stay stopped after wake-up.
                        if (backend.getConfig().getSyncModus() == SyncConstants.ESyncModus.AUTO) {
                            instancesStartAfterWakeUp.add(backend);
                        }
                        LOG.info("stop synchonisation for '" + backend.getConfig().getDatenraumName() + "'");
                        backend.stopSynchronisation(false);
                    }
                }
                // Resetting to null lets restart treat "nothing to restart" the same way as "never
                // suspended".
                if (instancesStartAfterWakeUp.isEmpty()) {
                    instancesStartAfterWakeUp = null;
                }
            }

            private void restart() {
                if (instancesStartAfterWakeUp != null) {
                    for (ISyncBackendInstance backend : instancesStartAfterWakeUp) {
                        LOG.info("start synchonisation for '" + backend.getConfig().getDatenraumName() + "'");
                        backend.startSynchronisation();
                    }
                    // Cleared so a second resume event does not start the same backends again.
                    instancesStartAfterWakeUp = null;
                }
            }

        });
        LOG.info(TPQSyncStandByDetector.class.getName());
        // ES_CONTINUOUS | ES_SYSTEM_REQUIRED
        INSTANCE.setRequired(WinBase.ES_CONTINUOUS | WinBase.ES_SYSTEM_REQUIRED);
        return INSTANCE;
    }

    public static String currentTime() {
        // DateFormat.getInstance() formats with the short date and time style of the default
        // locale.
        return DateFormat.getInstance().format(new Date(System.currentTimeMillis()));
    }
}
