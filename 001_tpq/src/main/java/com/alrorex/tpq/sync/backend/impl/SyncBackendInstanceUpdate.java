/*
 * Collects the changes a client wants to make to one backend instance, for updateBackendInstance
 * to apply. A field left null means "no change" for its group: remote folders with global sync,
 * sync mode with interval, local root folder, and credentials. The three credential setters share
 * one lazily created Credentials object, and if it exists it is applied as a whole.
 */
package com.alrorex.tpq.sync.backend.impl;

import com.alrorex.tpq.sync.backend.core.ILoginCredentialsCallback;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModusIntervalTime;

import java.io.File;
import java.util.Map;

/**
 * Objekt für alle möglichen Konfigurationsanpassungen einer Backend-Instanz vom Client
 */
public class SyncBackendInstanceUpdate {

    /**
     * The key is a folder id and the value a folder name; this is the same map shape that the
     * manager stores as "id~name".
     */
    protected Map<Long, String> remoteFolder;
    protected Boolean globalSync;
    protected File localRootFolder;

    protected ESyncModus syncModus;
    protected ESyncModusIntervalTime intervalTime;

    protected ILoginCredentialsCallback.Credentials credentials;

    public Map<Long, String> getRemoteFolder() {
        return remoteFolder;
    }

    public void setRemoteFolder(Map<Long, String> remoteFolder) {
        this.remoteFolder = remoteFolder;
        // Sets the global flag as a side effect: a non-empty map means selected folders only,
        // while null or an empty map means global sync. For example, an empty map yields
        // globalSync=true.
        if (remoteFolder !=null && remoteFolder.size()>0)
        {
            this.globalSync=false;
        }
        else
        {
            this.globalSync=true;
        }
    }

    public File getLocalRootFolder() {
        return localRootFolder;
    }

    public void setLocalRootFolder(File localRootFolder) {
        this.localRootFolder = localRootFolder;
    }

    public Boolean getGlobalSync() {
        return globalSync;
    }

    /**
     * Calling this after setRemoteFolder overrides the flag that setRemoteFolder derived.
     */
    public void setGlobalSync(boolean globalSync) {
        this.globalSync = globalSync;
    }

    /**
     * Returns null until one of the credential setters has created the Credentials object.
     */
    public String geteMail() {
        if (credentials == null) {
            return null;
        }
        return credentials.getEmail();
    }

    public void setEMail(String eMail) {
        // The first credential setter creates the object, and after that the manager applies the
        // credentials whole, including fields this update never set.
        if (credentials == null) {
            credentials = new ILoginCredentialsCallback.Credentials();
        }
        credentials.setEmail(eMail);
    }

    public String getPasswort() {
        if (credentials == null) {
            return null;
        }

        return credentials.getPasswort();
    }

    public void setPasswort(String passwort) {
        if (credentials == null) {
            credentials = new ILoginCredentialsCallback.Credentials();
        }
        credentials.setPasswort(passwort);
    }

    public Boolean getPasswortMerken() {
        if (credentials == null) {
            return null;
        }

        return credentials.isPasswortMerken();
    }

    public void setPasswortMerken(boolean passwortMerken) {
        if (credentials == null) {
            credentials = new ILoginCredentialsCallback.Credentials();
        }
        credentials.setPasswortMerken(passwortMerken);
    }


    public ESyncModus getSyncModus() {
        return syncModus;
    }

    public void setSyncModus(ESyncModus syncModus) {
        this.syncModus = syncModus;
    }

    public ESyncModusIntervalTime getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(ESyncModusIntervalTime intervalTime) {
        this.intervalTime = intervalTime;
    }
}
