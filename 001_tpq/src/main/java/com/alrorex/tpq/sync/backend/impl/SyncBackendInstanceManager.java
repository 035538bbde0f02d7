/*
 * Keeps the set of sync backend instances, one per data room URL, and mirrors that set to a
 * per-user property file. init() builds the singleton. Its constructor reads the file, creates one
 * instance for each stored entry, and writes the file straight back with fresh numbering. The
 * instances live in a map keyed by the lowercased URL; adding, updating and deleting go through
 * that map, and on success each one rewrites the whole file. The manager registers itself as event
 * listener on every instance it creates and forwards real status changes, with a text summary, to
 * one optional status listener.
 */
package com.alrorex.tpq.sync.backend.impl;

import static com.alrorex.tpq.sync.backend.impl.SyncConfigurationSymbols.*;

import com.dorbevel.tools.collections.CollectionHelper;
import com.dorbevel.tools.config.PropertyFile;
import com.dorbevel.tools.text.ParseHelper;
import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.sync.backend.api.ISyncBackendEventListener;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstanceStatusListener;
import com.alrorex.tpq.sync.backend.core.ISyncConfiguration;
import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants.EBackendStatus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModusIntervalTime;
import com.alrorex.tpq.sync.backend.core.SyncCore;
import com.alrorex.tpq.sync.backend.core.SyncCore.SyncStatistics;
import com.alrorex.tpq.sync.gui.TpqSyncGui;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SyncBackendInstanceManager implements ISyncBackendEventListener {

    protected static Log LOG = LogFactory.getLog(SyncBackendInstanceManager.class);

    /**
     * Set exactly once by init(); a second init() call throws instead of replacing it.
     */
    private static SyncBackendInstanceManager INSTANCE;

    /**
     * If the constructor throws, for example because the file holds the same URL twice, INSTANCE
     * stays null and getInstance() keeps returning null.
     */
    public static synchronized void init() {
        if (INSTANCE != null) {
            throw new RuntimeException("Already initialized!");
        }
        INSTANCE = new SyncBackendInstanceManager();
    }

    /**
     * Not synchronized and returns null until init() has run; static helpers such as
     * testValidRootFolder rely on init() having been called first.
     */
    public static SyncBackendInstanceManager getInstance() {
        return INSTANCE;
    }

    private SyncBackendInstanceManager() {
        super();
        readSyncConfigFile();
    }

    /**
     * While this is null, status events are dropped before currentInstancesStatus is touched, so
     * no status history builds up.
     */
    protected ISyncBackendInstanceStatusListener instanceStatusListener;

    public void setInstanceStatusListener(ISyncBackendInstanceStatusListener instanceStatusListener) {
        this.instanceStatusListener = instanceStatusListener;
    }

    public boolean hasSyncConfigurations() {
        return !syncBackendInstances.isEmpty();
    }

    // ---------------------------------------------------------------------------------------------
    // Backend Instanzen
    // ---------------------------------------------------------------------------------------------

    // Schlüssel ist die Datenraum-URL in Kleinbuchstaben
    protected Map<String, ISyncBackendInstance> syncBackendInstances = new LinkedHashMap<String, ISyncBackendInstance>();
    /**
     * Last status seen per data room name. It is created lazily on the first forwarded event, and
     * the same map object is handed to the listener every time.
     */
    private Map<String, EBackendStatus> currentInstancesStatus;


    public Collection<ISyncBackendInstance> getInstances() {
        return syncBackendInstances.values();
    }

    // ---------------------------------------------------------------------------------------------
    // Propertydatei Methoden
    // ---------------------------------------------------------------------------------------------
    protected void readSyncConfigFile() {
        // Reading rebuilds the map from scratch, so any instances held before are discarded
        // without destroy().
        syncBackendInstances.clear();

        // >>>> Properties
        LOG.info("Lese Konfigurationsdatei...");
        PropertyFile propertyFile = PropertyFile.getForUser(TPQ_SYNC_CLIENT_CONFIGURATION_INI);
        for (String propName : propertyFile.getPropertyNames()) {
            // endsWith also matches prefixed keys such as "sync.3.login.password", so every stored
            // password value is logged as ***.
            LOG.info("  " + propName + " " + (propName.endsWith(propertyLoginPasswort) ? "***" : propertyFile.get(propName, "")));
        }

        // >>>> Gestorte Datenräume lesen
        int skipCount = 0;
        int configNum = 0;

        String prefix;
        while (true) {
            // Entry 0 reads the bare keys without a prefix, while later entries read "sync.N.";
            // because writeSyncConfigFile numbers from 1, a bare entry is written back under
            // "sync.1.".
            prefix = (configNum == 0) ? "" : "sync." + configNum + ".";
            String datenraumUrl = propertyFile.get(prefix + propertyLoginDatenraumUrl, null);
            // Gaps are tolerated until more than 10 numbers in a row have no URL. With entries at
            // sync.1 and sync.2, number 0 counts one miss, 1 resets the count, and numbers 3 to 13
            // count up to 11, so the loop stops at 13.
            if (StringHelper.isEmpty(datenraumUrl)) {
                // Nach mehr als 10 fehlenden Einträgen in Folge abbrechen
                if (++skipCount > 10) {

                    break;
                }
                configNum++;
                continue;
            }
            skipCount = 0;

            SyncConfigurationImpl conf = new SyncConfigurationImpl();
            conf.setDatenraumUrl(datenraumUrl);
            conf.setDatenraumName(propertyFile.get(prefix + propertyLoginDatenraum, null));
            conf.setEmail(propertyFile.get(prefix + propertyLoginEMail, null));
            // The stored value is encrypted on disk; writeSyncConfigFile writes it back encrypted
            // only when the remember flag is set.
            conf.setPasswort(SyncConfigurationImpl.decryptPassword(propertyFile.get(prefix + propertyLoginPasswort, null)));
            conf.setPasswortMerken(propertyFile.get(prefix + propertyLoginPasswortMerken, "false").equals("true"));
            conf.setRootFolderPfad(propertyFile.get(prefix + propertyConfigRootFolderPath, null));
            conf.setSyncModus(ESyncModus.valueByLabel(propertyFile.get(prefix + propertyConfigSyncModus, null)));
            if (conf.getSyncModus() == ESyncModus.REGELMASSIG) {
                // The interval is read only in REGELMASSIG mode; in every other mode the config
                // keeps whatever SyncConfigurationImpl sets by default.
                conf.setIntervalTime(ESyncModusIntervalTime.valueByLabel(propertyFile.get(prefix + propertyConfigIntervallTime, null)));
            }

            // HashMap erstellen.
            Map<Long, String> folders = new HashMap<Long, String>();

            if (propertyFile.get(prefix + propertyConfigGlobalSync, "false").equals("true")) {

                // Wenn globaleSynchronisation true, dann leere HashMap
                conf.setGlobaleSynchronisation(true);
            } else {
                conf.setGlobaleSynchronisation(false);

                String foldersAsString = propertyFile.get(prefix + propertyConfigSyncOrdner, null);

                int count = 0;
                if (!StringHelper.isEmpty(foldersAsString)) {
                    // Entries are split on "||", and each entry is either "id~name" or just
                    // "name"; a bare name takes the running counter as its key. Example:
                    // "5~Docs||Pics" gives {5=Docs, 1=Pics}, because the counter is incremented
                    // for the first entry too.
                    for (String folder : foldersAsString.split("\\|\\|")) {
                        String[] split = folder.split("~");
                        folders.put(split.length == 1 ? count++ : ParseHelper.parseLong(split[0], count++), split.length == 1 ? split[0] : split[1]);
                    }
                }


            }
            conf.setSyncRemoteRootFolders(folders);
            // A URL that repeats (ignoring case) throws here, which aborts the whole read and
            // therefore init().
            internalAddSyncInstance(conf);
            configNum++;
        }

        // Writing back renumbers the entries, so entries found at sync.1 and sync.4 are stored as
        // sync.1 and sync.2.
        writeSyncConfigFile();
    }

    protected ISyncBackendInstance internalAddSyncInstance(SyncConfigurationImpl config) {
        // The key is the lowercased URL, so this rejects URLs that differ only in case.
        if (isInstanceExists(config))
            throw new RuntimeException(TranslationService.getInstance().translate("tpq.sync.error.login.datenraum.exists", config.getDatenraumUrl()));

        ISyncBackendInstance newBackend = new SyncBackendInstance(config, true);
        // Registering the manager here is what routes each instance's status changes into
        // onBackendStatusChanged.
        newBackend.addEventListener(this, false);
        syncBackendInstances.put(config.getDatenraumUrl().toLowerCase(), newBackend);

        return newBackend;
    }

    public void addNewInstance(SyncConfigurationImpl config) {

        // A duplicate throws before the GUI refresh and the file write, so a rejected config
        // leaves both untouched.
        internalAddSyncInstance(config);
        TpqSyncGui.updateApplication();
        writeSyncConfigFile();
    }

    protected void writeSyncConfigFile() {
        LOG.info("Schreibe Konfigurationsdatei...");
        PropertyFile propertyFile = PropertyFile.getForUser(TPQ_SYNC_CLIENT_CONFIGURATION_INI);
        // >>>> Alle Datenräume
        propertyFile.removeAll();
        int configNum = 1;
        for (ISyncBackendInstance backend : syncBackendInstances.values()) {
            SyncConfigurationImpl config = backend.getConfig();
            String prefix = "sync." + configNum + ".";
            propertyFile.set(prefix + propertyLoginDatenraum, config.getDatenraumName());
            propertyFile.set(prefix + propertyLoginDatenraumUrl, config.getDatenraumUrl());
            propertyFile.set(prefix + propertyLoginEMail, config.getEmail());
            // Without the remember flag an empty password value is stored, so the password does
            // not survive a restart.
            if (config.isPasswortMerken()) {
                propertyFile.set(prefix + propertyLoginPasswort, SyncConfigurationImpl.encryptPassword(config.getPasswort()));
            } else {
                propertyFile.set(prefix + propertyLoginPasswort, "");
            }

            propertyFile.set(prefix + propertyLoginPasswortMerken, config.isPasswortMerken() ? "true" : "false");
            propertyFile.set(prefix + propertyConfigRootFolderPath, config.getRootFolderPfad());
            List<String> remoteFolder = new ArrayList<String>();
            config.getSyncRemoteRootFolders().forEach((key, value) -> {
                // The "key~value" form joined with "||" is the same format readSyncConfigFile
                // parses back.
                remoteFolder.add(key + "~" + value);
            });
            // With global sync an empty folder list is stored; on reading, the folder list is
            // ignored anyway when the global flag is "true".
            if (config.getSyncRemoteRootFolders() == null || config.isGlobaleSynchronisation()) {
                propertyFile.set(prefix + propertyConfigSyncOrdner, "");
            } else {
                propertyFile.set(prefix + propertyConfigSyncOrdner, CollectionHelper.join(remoteFolder, "||"));
            }

            propertyFile.set(prefix + propertyConfigGlobalSync, config.isGlobaleSynchronisation() + "");

            if (config.getSyncModus() != null) {
                propertyFile.set(prefix + propertyConfigSyncModus, config.getSyncModus().getLabel());
            }
            // The interval is written only in REGELMASSIG mode with a non-null interval, matching
            // the read side, which only looks at it in that mode.
            if (config.getSyncModus() == ESyncModus.REGELMASSIG && config.getSyncModusIntervalTime() != null) {
                propertyFile.set(prefix + propertyConfigIntervallTime, config.getSyncModusIntervalTime().toString());
            } else {
                propertyFile.set(prefix + propertyConfigIntervallTime, "");
            }

            configNum++;
        }
        propertyFile.flush();
    }

    // ---------------------------------------------------------------------------------------------
    // Business Methoden
    // ---------------------------------------------------------------------------------------------

    public ISyncConfiguration updateBackendInstance(ISyncConfiguration config, SyncBackendInstanceUpdate update) {

        // Changes are applied to a clone and reach the live instance only through
        // instance.updateConfig. If a check below throws, for example because the local folder is
        // missing, the instance keeps its old config. The lookup uses the clone's URL, lowercased
        // like the map keys.
        SyncConfigurationImpl configForEdit = (SyncConfigurationImpl) config.clone();

        if (!syncBackendInstances.containsKey(configForEdit.getDatenraumUrl().toLowerCase())) {
            throw new RuntimeException("[BUG] Instanze kann nicht upgedatet werden da nicht gefunden.");
        }
        ISyncBackendInstance instance = syncBackendInstances.get(configForEdit.getDatenraumUrl().toLowerCase());

        if (instance == null) {
            throw new RuntimeException("[BUG] Instanze darf nicht null sein.");
        }
        if (update == null) {
            throw new RuntimeException("[BUG] Update darf nicht null sein.");
        }

        if (update.globalSync != null || update.remoteFolder != null) {
            LOG.debug("Änderung remoteRootFolder " + update.globalSync + " " + update.remoteFolder);
            SyncBackendInstance.updateRemoteRootFolder(update.getRemoteFolder(), update.globalSync, configForEdit);
        }
        // If either value is set, both are copied from the update together, so a caller changing
        // one must fill in the other as well.
        if (update.syncModus != null || update.intervalTime != null)
        {
            LOG.debug("Änderung localRootFolder " + update.syncModus + " " + update.intervalTime);
            configForEdit.setSyncModus(update.syncModus);
            configForEdit.setIntervalTime(update.intervalTime);
        }
        if (update.localRootFolder != null) {
            LOG.debug("Änderung localRootFolder " + update.localRootFolder);
            // The new local root folder must already exist on disk; it is not created here.
            if (!update.localRootFolder.exists())
                throw new RuntimeException("[BUG] Datei existiert nicht.");

            configForEdit.setRootFolder(update.localRootFolder);
        }
        if (update.credentials != null) {

            LOG.debug("Änderung der Anmeldedaten " + update.credentials.getEmail());
            SyncConfigurationImpl.updateConfigFromCredentials(configForEdit, update.credentials);
        }
        // The instance is updated first; the overload below then persists the file, reschedules
        // and fires the change events for it.
        instance.updateConfig(configForEdit);

        return updateBackendInstance(configForEdit);

    }

    /**
     * Expects the instance to already hold the new config. It rewrites the file for all instances,
     * resets the sync schedule and notifies listeners, and returns the instance's own config
     * rather than the argument.
     */
    public ISyncConfiguration updateBackendInstance(ISyncConfiguration newConfig) {
        if (!isInstanceExists(newConfig)) {
            throw new RuntimeException("[BUG] Instanze wurde nicht gefunden.");
        }
        ISyncBackendInstance instance = syncBackendInstances.get(newConfig.getDatenraumUrl().toLowerCase());

        if (instance == null) {
            throw new RuntimeException("[BUG] Instanze darf nicht null sein.");
        }
        // Neue Konfig, ab generieren
        writeSyncConfigFile();

        // Sync Zeiten neu setzen
        instance.updateScheduler(true);
        // Fire change
        instance.fireChangeEvents();
        return instance.getConfig();
    }

    public void deleteDatenraum(SyncConfigurationImpl config) {
        if (!isInstanceExists(config)) {
            throw new RuntimeException("[BUG] Instanze wurde nicht gefunden.");
        }
        // The instance is removed by lowercased URL and destroyed before the GUI refresh and the
        // file rewrite.
        ISyncBackendInstance backend = syncBackendInstances.remove(config.getDatenraumUrl().toLowerCase());
        if (backend != null) {
            backend.destroy();
            TpqSyncGui.updateApplication();
            writeSyncConfigFile();
            LOG.info("Datenraum " + config.getDatenraumUrl() + " wurde gelöscht.");
        }
    }

    public boolean isInstanceExists(ISyncConfiguration newConfig) {

        // Matches case-insensitively, because the keys are stored lowercased.
        return syncBackendInstances.containsKey(newConfig.getDatenraumUrl().toLowerCase());

    }

    // ---------------------------------------------------------------------------------------------
    // Zugriff auf die interne Daten.
    // ---------------------------------------------------------------------------------------------

    public String getBackendStatistics() {

        // Builds one text block per instance: the data room name, then "OK" with the last sync
        // date for INITIALISED instances, or the status text otherwise.
        if (!hasSyncConfigurations()) {
            return TranslationService.getInstance().translate("tpq.sync.info.keinDatenraumEingerichtet");
        }

        StringBuilder builder = new StringBuilder();
        for (ISyncBackendInstance backend : getInstances()) {
            builder.append(backend.getConfig().getDatenraumName());
            if (backend.getBackendStatus() == EBackendStatus.INITIALISED) {

                String date = null;
                // A last sync time of 0 means never synchronized; the translated "not yet
                // synchronized" text is then used in place of a date, and it gets no trailing
                // newline.
                if (backend.getLastSyncTime() != 0) {
                    date = TranslationService.dateformat(new Date(backend.getLastSyncTime()));
                }
                builder.append("    Status: OK - ");
                builder.append(
                        date == null ?
                                TranslationService.getInstance().translate("tpq.sync.info.datenraum.nochNichtSynchronisiert.status")
                                : date + "\n");
            } else {
                builder.append("    Status: " + backend.getBackendStatus().getText() + "\n");

            }
        }
        return builder.toString();
    }


    /* ----------------------------------------------------------------------------------
      Backend Events (aus den Instanzen)
     ---------------------------------------------------------------------------------- */
    @Override
    public void onBackendStatusChanged(String datenraum, EBackendStatus status) {
        // Events are forwarded only when the status for that data room actually changed. For
        // example, a repeated INITIALISED for the same room returns early, while the very first
        // event always passes because the map is only just created.
        if (instanceStatusListener != null) {
            if (currentInstancesStatus == null) {
                currentInstancesStatus = new HashMap<>();
            }
            // Sichergehen, dass es wirklich eine Status-Veränderung gibt
            else if (currentInstancesStatus.containsKey(datenraum) && currentInstancesStatus.get(datenraum).equals(status)) {
                return;
            }
            currentInstancesStatus.put(datenraum, status);
            // The listener gets the whole status map plus a freshly built statistics text, then a
            // one-line message typed by the status priority.
            instanceStatusListener.displaySyncBackendInstanceStatusText(currentInstancesStatus, getBackendStatistics());
            instanceStatusListener.displaySyncBackendInstanceStatusMessage("Datenraum: " + datenraum + " - " + status.getText(), status.getPriority().getMessageTyp());
        }
    }

    /**
     * Running state, statistics and results are ignored here; this listener only tracks status
     * changes.
     */
    @Override
    public void onSyncRunningChanged(boolean syncRunning) {
        // Ohne Aktion
    }

    @Override
    public void onSyncStatisticsChanged(SyncStatistics statistics) {
        // Ohne Aktion
    }

    @Override
    public void onSyncResultAvailable(List<ISyncItemStatus> resultList, long timeStamp) {
        // Ohne Aktion
    }


    // ---------------------------------------------------------------------------------------------
    // Allgemeine Validations
    // ---------------------------------------------------------------------------------------------

    public static void testValidRootFolder(File rootFolder, String datenraumUrl, String email) {
        // Rejects a folder already used by any configured instance; File.equals compares the path
        // names as given. Only after that are the checks in SyncCore applied. This needs init() to
        // have run.
        for (ISyncBackendInstance instance : SyncBackendInstanceManager.getInstance().getInstances()) {
            if (instance.getConfig().getRootFolder().equals(rootFolder)) {
                throw TranslationService.getInstance()
                        .createException("tpq.sync.dialog.title.localRootFolder", "tpq.sync.error.localRootFolder.dbDatenraumFalsch");
            }
        }
        SyncCore.testValidRootFolder(rootFolder, datenraumUrl, email);
    }

}
