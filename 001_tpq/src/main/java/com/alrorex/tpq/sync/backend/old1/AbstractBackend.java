/*
 * Base for backends that talk to a data room's folder web service. login builds a Hessian proxy
 * with the subclass's read timeout, signs in, and keeps both the proxy and the returned user in
 * fields that the other methods then use. Subclasses supply the timeout, the root folder and the
 * config, plus the sync-mode and save steps that login optionally runs afterwards. The web service
 * methods rely on a prior login; before one, the field is null.
 */
package com.alrorex.tpq.sync.backend.old1;

import com.alrorex.tpq.base.ws.IWebserviceLogin;
import com.alrorex.tpq.base.ws.UserDto;
import com.alrorex.tpq.plugin.folder.webservice.api.FolderDto;
import com.alrorex.tpq.plugin.folder.webservice.api.ITpqFolderWebservice;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.core.SyncCoreException;
import com.alrorex.tpq.sync.backend.hessian.TpqHessianProxyFactory;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gemeinsame Grundlage der Backends: Anmeldung am Webservice des Datenraums und Zugriff auf dessen Ordner.
 */
public abstract class AbstractBackend {

    protected Log LOG = LogFactory.getLog(getClass());

    protected final TranslationService ts;

    protected ITpqFolderWebservice webservice;

    protected UserDto user;

    protected SyncConstants.EBackendStatus backendStatus;

    public AbstractBackend(TranslationService ts) {
        this.ts = ts;
    }

    protected abstract long getReadTimeOut();

    protected abstract void updateSyncModus();

    protected abstract File getRootFolder();

    public abstract AbstractConfiguration getConfig();

    protected abstract void saveConfigChanges();

    /**
     * Meldet den Benutzer mit den verlangten Features am Datenraum an.
     */
    protected UserDto login(String tpqServerUrl, String email, String password, boolean saveConfig,
            boolean updateSyncModus, boolean checkRootFolder, IWebserviceLogin.TpqFeatures... features) {
        // Each login builds a new factory and proxy, so the timeout returned at this moment
        // applies to the new connection.
        TpqHessianProxyFactory factory = new TpqHessianProxyFactory(getClass().getClassLoader());
        factory.setReadTimeout(getReadTimeOut());
        try {
            // The endpoint is the server URL with "/h/folder" appended; any error while building
            // the proxy becomes a SyncCoreException with the connect message key.
            webservice = (ITpqFolderWebservice) factory.create(ITpqFolderWebservice.class, tpqServerUrl + "/h/folder");
        } catch (Exception ex) {
            throw new SyncCoreException("tpq.sync.error.sync.connect", ex);
        }
        // Features are sent by enum name, in the order given; passing no features sends an empty
        // array.
        String[] featureNames = new String[features.length];
        for (int i = 0; i < features.length; i++) {
            featureNames[i] = features[i].name();
        }
        // Failures of the login call itself are not wrapped here and reach the caller as the proxy
        // throws them.
        user = webservice.login(email, password, featureNames);
        // The check comes after login, so a missing local folder fails only once the credentials
        // have been accepted, with webservice and user already set.
        if (checkRootFolder && (getRootFolder() == null || !getRootFolder().isDirectory())) {
            throw new SyncCoreException("tpq.sync.error.localRootFolder.folderNotExists");
        }
        if (updateSyncModus) {
            updateSyncModus();
        }
        // Saving comes last, so the config is written only after every earlier step has succeeded.
        if (saveConfig) {
            saveConfigChanges();
        }
        return user;
    }

    public TranslationService getTs() {
        return ts;
    }

    public ITpqFolderWebservice getWebervice() {
        return webservice;
    }

    public SyncConstants.EBackendStatus getBackendStatus() {
        return backendStatus;
    }

    public List<String> listWebserviceSubFolders(String parentPath) {
        return webservice.listSubFolders(parentPath);
    }

    public Collection<FolderDto> listFoldersMitRechten(long folderId) {
        return webservice.listFolders(folderId);
    }
}
