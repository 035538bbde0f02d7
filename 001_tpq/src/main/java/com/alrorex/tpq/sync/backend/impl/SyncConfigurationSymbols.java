/*
 * Names the per-user configuration file and the property keys the manager reads and writes. Each
 * key is the part after the entry prefix "sync.N.", or the whole key for an unprefixed entry.
 */
package com.alrorex.tpq.sync.backend.impl;

public class SyncConfigurationSymbols {

    public static final String TPQ_SYNC_CLIENT_CONFIGURATION_INI = "tpqSync-clientConfiguration.ini";

    /**
     * Stored as, for example, "sync.2.login.datenraum"; the entry's URL key decides whether an
     * entry number exists at all.
     */
    public static final String propertyLoginDatenraum = "login.datenraum";
    public static final String propertyLoginDatenraumUrl = "login.datenraumUrl";
    public static final String propertyLoginEMail = "login.email";
    /**
     * The manager masks logged values of any key ending in this string, so it must stay the last
     * part of the password key.
     */
    public static final String propertyLoginPasswort = "login.password";
    public static final String propertyLoginPasswortMerken = "login.password.save";
    public static final String propertyConfigGlobalSync = "config.globaleSynchronisation";
    public static final String propertyConfigSyncOrdner = "config.syncOrdner";
    public static final String propertyConfigRootFolderPath = "config.rootFolderPath";
    public static final String propertyConfigSyncModus = "config.syncModus";
    public static final String propertyConfigIntervallTime = "config.syncModus.intervallTime";
    public static final String propertyAutoLogin = "login.autologin";
    public static final String propertyLastSync="sync.lastSync";

}
