/*
 * Tracks which settings edits differ from the stored backend config. Each setter passes the value
 * to the superclass update, then calls onChange with whether it matches the config and a key for
 * that field. The set of differing keys drives the save dialog: it opens when the set gains an
 * entry and closes when the set is empty again. Saving clears the set and sends this object as the
 * update to the instance manager. Cancelling hands over to the reset handler.
 */
package com.alrorex.tpq.sync.gui.handler;

import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceUpdate;
import com.alrorex.tpq.sync.gui.TpqSyncGui;
import com.alrorex.tpq.sync.gui.TpqWindow;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EinstellungenChangesHandler extends SyncBackendInstanceUpdate {

    private ISyncBackendInstance backend;
    private IEinstellungenResetHandler resetHandler;
    /**
     * Keys of the fields that currently differ. Being a set, repeated edits to one field count
     * once.
     */
    private Set<String> changed = new HashSet<String>();

    public EinstellungenChangesHandler(ISyncBackendInstance backend, IEinstellungenResetHandler resetHandler) {
        this.backend = backend;
        this.resetHandler = resetHandler;
    }

    @Override
    public void setEMail(String eMail) {
        // An empty address is forwarded and compared as null.
        eMail = eMail.isEmpty() ? null : eMail;
        super.setEMail(eMail);
        onChange(StringHelper.equals(eMail, backend.getConfig().getEmail()), "eMAil");
    }

    @Override
    public void setPasswort(String passwort) {
        super.setPasswort(passwort);
        onChange(StringHelper.equals(passwort, backend.getConfig().getPasswort()), "Passwort");
    }

    @Override
    public void setPasswortMerken(boolean passwortMerken) {
        super.setPasswortMerken(passwortMerken);
        onChange(passwortMerken == backend.getConfig().isPasswortMerken(), "PasswortMerken");
    }

    @Override
    public void setGlobalSync(boolean globalSync) {
        super.setGlobalSync(globalSync);
        onChange(globalSync == backend.getConfig().isGlobaleSynchronisation(), "RemoteFolder");
    }

    /**
     * With callOnChange false, the value still reaches the superclass, but the changed set and the
     * dialog are left untouched.
     */
    public void setSyncModus(SyncConstants.ESyncModus syncModus, boolean callOnChange) {
        super.setSyncModus(syncModus);
        if (callOnChange)
            onChange(syncModus.equals(backend.getConfig().getSyncModus()), "SyncModus");
    }

    public void setIntervalTime(SyncConstants.ESyncModusIntervalTime intervalTime, boolean callOnChange) {
        super.setIntervalTime(intervalTime);
        if (callOnChange)
            onChange(intervalTime == backend.getConfig().getSyncModusIntervalTime(), "Intervaltime");
    }

    @Override
    public void setLocalRootFolder(File localRootFolder) {
        // A null folder is ignored entirely: it is neither forwarded nor tracked.
        if (localRootFolder == null) {
            return;
        }

        super.setLocalRootFolder(localRootFolder);
        onChange(localRootFolder.equals(backend.getConfig().getRootFolder()), "localRootFolder");
    }

    @Override
    public void setRemoteFolder(Map<Long, String> remoteFolder) {
        super.setRemoteFolder(remoteFolder);
        onChange(backend.getConfig().getSyncRemoteRootFolders().equals(remoteFolder), "RemoteFolder");
    }

    // shows the save dialog when a value differs from the stored config, hides it when all match again
    private void onChange(boolean hide, String from) {
        if (hide) {
            changed.remove(from);
        } else {
            changed.add(from);
        }
        // The hide parameter is reused to mean that no field differs any more. For example, if the
        // email is edited and then typed back to the stored value, its key is removed, the set is
        // empty and the dialog is hidden.
        hide = changed.isEmpty();

        // The dialog opens only if it is not already showing, so a second differing field does not
        // open another one.
        if (!hide && !TpqSyncGui.isSaveDialogShowing()) {
            TpqSyncGui.showSaveDialog(new TpqWindow.ISaveDialogHandler() {

                @Override
                public void onSaveDialogSave() {
                    // The set is cleared before the update, since after saving the edited values
                    // become the baseline.
                    changed.clear();
                    SyncBackendInstanceManager.getInstance().updateBackendInstance(backend.getConfig(),
                        EinstellungenChangesHandler.this);
                }

                @Override
                public void onSaveDialogCancel() {
                    // Cancel leaves the changed set as it is and only calls the reset handler.
                    resetHandler.reset();
                }
            });
        } else if (hide && TpqSyncGui.isSaveDialogShowing()) {
            TpqSyncGui.hideSaveDialog();
        }
    }
}
