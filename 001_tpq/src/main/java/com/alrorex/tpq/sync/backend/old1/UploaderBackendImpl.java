/*
 * Runs an upload job for the uploader client. It logs in with the uploader feature flag and builds
 * an observable list of pending files from the configuration's folder-to-files map. As each file
 * finishes or is removed, it writes the files that are not done back into the configuration. Each
 * list entry is created with this backend as its done listener, so onFileUploadDone is called per
 * file. When the list becomes empty, the upload thread is interrupted and dropped and the timer
 * and timer task are cancelled. getUploadFileDtoObservableList must have built the list before
 * removeFileFromUploadList or onFileUploadDone is called.
 */
package com.alrorex.tpq.sync.backend.old1;

import com.dorbevel.tools.collections.CollectionHelper;
import com.alrorex.tpq.base.observable.ObservableListUploadFileDto;
import com.alrorex.tpq.base.observable.ObservableUploadFileDto;
import com.alrorex.tpq.base.ws.IWebserviceLogin;
import com.alrorex.tpq.base.ws.UserDto;
import com.alrorex.tpq.plugin.folder.webservice.api.UploadFileDto;
import com.alrorex.tpq.plugin.folder.webservice.backend.UploadException;
import com.alrorex.tpq.sync.backend.api.IUploaderBackendApi;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.awt.TrayIcon;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UploaderBackendImpl extends AbstractBackend implements IUploaderBackendApi,
        ObservableUploadFileDto.IUploadFileDoneListener {

    /**
     * 1000 * 60 * 20 = 1,200,000 ms, i.e. 20 minutes, handed to the base class through
     * getReadTimeOut.
     */
    private static final long READTIMEOUT = 1000 * 60 * 20;
    private UploaderConfiguration config;
    private ObservableListUploadFileDto uploadingFilesObservableList;
    private UploadThread uploadThread;
    private Date uploadTime;
    private Timer uploadTimer;
    private TimerTask uploadTimerTask;
    private boolean isUploadDone;

    public UploaderBackendImpl(TranslationService ts, UploaderConfiguration config) {
        super(ts);
        // Keeps the object returned by UploaderConfiguration.clone(), which is null if cloning
        // throws CloneNotSupportedException.
        this.config = config.clone();
        this.isUploadDone = false;
    }

    @Override
    public UserDto login(String tpqServerUrl, String email, String password) {
        return super.login(tpqServerUrl, email, password, false, false, false,
                IWebserviceLogin.TpqFeatures.TpqUploader);
    }

    @Override
    protected long getReadTimeOut() {
        return READTIMEOUT;
    }

    @Override
    protected void updateSyncModus() {
    }

    @Override
    protected File getRootFolder() {
        return null;
    }

    @Override
    public UploaderConfiguration getConfig() {
        return config;
    }

    @Override
    protected void saveConfigChanges() {
    }

    @Override
    public void setBackendStatus(SyncConstants.EBackendStatus backendStatus, String message,
            TrayIcon.MessageType messageType) {
        // Only the status is kept; message and messageType are not used here.
        this.backendStatus = backendStatus;
    }

    @Override
    public void deleteUploaderInstance(boolean updateAfter) {
        // Each handle is cancelled and then nulled, so a repeated call finds nothing to cancel and
        // does nothing.
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
        if (uploadTimerTask != null) {
            uploadTimerTask.cancel();
            uploadTimerTask = null;
        }
    }

    @Override
    public synchronized void uploadPause() {
        LOG.info("upload pausieren - " + getConfig().getDatenraum());
    }

    @Override
    public void uploadResume() {
        LOG.info("upload fortsetzen - " + getConfig().getDatenraum());
    }

    @Override
    public boolean isInterrupted() {
        // Also reports true when no upload thread exists, which includes after onFileUploadDone
        // has cleared it.
        return uploadThread == null || uploadThread.isInterrupted();
    }

    @Override
    public ObservableListUploadFileDto getUploadFileDtoObservableList() {
        // Built only on the first call that finds upload files in the configuration; later calls
        // return the same list even if the configuration changes, and null comes back while the
        // configuration holds no upload files.
        if (uploadingFilesObservableList == null && getConfig().getUploadFilesMap() != null) {
            uploadingFilesObservableList = new ObservableListUploadFileDto();
            for (Map.Entry<String, List<File>> entry : getConfig().getUploadFilesMap().entrySet()) {
                for (File file : entry.getValue()) {
                    uploadingFilesObservableList.addFile(new ObservableUploadFileDto(file, entry.getKey(), this));
                }
            }
        }
        return uploadingFilesObservableList;
    }

    /**
     * Groups files by their folder path in list order, e.g. a and b under "/x" and c under "/y"
     * give {"/x"=[a, b], "/y"=[c]}; an empty list gives an empty map.
     */
    public Map<String, List<File>> parseObservableFileListToFileList(ObservableListUploadFileDto filesForUploadList,
            boolean ignoreDoneFiles) {
        Map<String, List<File>> result = new HashMap<String, List<File>>();
        for (ObservableUploadFileDto file : filesForUploadList.getFileList()) {
            if (ignoreDoneFiles && file.getState() == UploadFileDto.FileState.done) {
                continue;
            }
            if (result.containsKey(file.getOrdnerPfad())) {
                result.get(file.getOrdnerPfad()).add(file.getFile());
            } else {
                List<File> fileList = new ArrayList<File>();
                fileList.add(file.getFile());
                result.put(file.getOrdnerPfad(), fileList);
            }
        }
        return result;
    }

    @Override
    public String exceptionToString(Throwable th) {
        // The message is chosen in order: an UploadException's own message, else the innermost
        // cause's message if that cause is an IOException or UndeclaredThrowableException, else
        // toString of the innermost cause. A RuntimeException wrapping IOException("timeout")
        // yields "timeout".
        String msg = null;
        if (th instanceof UploadException) {
            msg = th.getMessage();
        }
        if (msg == null) {
            // th is reassigned here, so the toString fallback below describes the innermost cause,
            // not the exception passed in.
            while (th.getCause() != null) {
                th = th.getCause();
            }
            if (th instanceof IOException) {
                msg = th.getMessage();
            } else if (th instanceof UndeclaredThrowableException) {
                msg = ((UndeclaredThrowableException) th).getUndeclaredThrowable().getMessage();

            }
        }
        if (msg == null) {
            msg = th.toString();
        }
        return msg;
    }

    @Override
    public void removeFileFromUploadList(ObservableUploadFileDto file) {
        // Needs the list built by getUploadFileDtoObservableList; the configuration is then
        // rewritten without the removed file and without finished files.
        uploadingFilesObservableList.getFileList().remove(file);
        getConfig().setUploadFiles(parseObservableFileListToFileList(uploadingFilesObservableList, true));
        if (uploadingFilesObservableList.getFileList().isEmpty()) {
            deleteUploaderInstance(true);
        }
    }

    @Override
    public void onFileUploadDone(ObservableUploadFileDto observableUploadFileDto) {
        // The configuration is rewritten with only the files not yet done, while the observable
        // list itself keeps its finished entries.
        getConfig().setUploadFiles(parseObservableFileListToFileList(uploadingFilesObservableList, true));
        if (uploadingFilesObservableList.getFileList().isEmpty()) {
            if (uploadThread != null) {
                // Dropping the reference makes isInterrupted report true from here on.
                uploadThread.interrupt();
                uploadThread = null;
            }
            this.deleteUploaderInstance(true);
        }
    }

    @Override
    public boolean isEingeloggt() {
        return user != null;
    }

    @Override
    public boolean isUploadAllowed(File file) {
        // A null file is rejected with false; the other rejections below throw instead of
        // returning false.
        if (file == null) {
            return false;
        }
        String filename = file.getName();
        // A path that is neither a file nor a directory, such as one that does not exist, is
        // treated as a programming error.
        if (!file.isDirectory() && !file.isFile()) {
            throw new RuntimeException("BUG: Objekt ist weder Datei noch Ordner.");
        }
        if (CollectionHelper.asList(File.listRoots()).contains(file)) {
            throw getTs().createException("error.upload.dialog.title", "error.uploader.noFileOrFolderChoosed");
        }
        // && binds tighter than ||, so the first pair matches ".~sync.*.tmp" temp files.
        // "data.db", ".profile" and any hidden file are refused; "notes.txt" passes.
        if (filename.startsWith(".~sync.") && filename.endsWith(".tmp") || filename.endsWith(".db")
                || file.getName().startsWith(".") || file.isHidden()) {
            throw getTs().createException("error.dragAndDrop.dalog.title", "error.dragAndDrop.systemFile");
        }
        return true;
    }

    @Override
    public Date getUploadTime() {
        return uploadTime;
    }

    /**
     * Starts false from the constructor and changes only through setUploadDone.
     */
    public boolean isUploadDone() {
        return isUploadDone;
    }

    public void setUploadDone(boolean isUploadDone) {
        this.isUploadDone = isUploadDone;
    }

}
