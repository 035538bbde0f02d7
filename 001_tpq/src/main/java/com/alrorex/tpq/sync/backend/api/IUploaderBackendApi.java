/*
 * Operations of an uploader backend. They cover login and login state, listing remote folders,
 * access to configuration, translations and the web service, and the observable list of files to
 * upload. They also cover pausing and resuming uploads, checking whether a file may be uploaded,
 * deleting the instance, and setting a status that is paired with a tray message type.
 */
package com.alrorex.tpq.sync.backend.api;

import com.alrorex.tpq.base.observable.ObservableListUploadFileDto;
import com.alrorex.tpq.base.observable.ObservableUploadFileDto;
import com.alrorex.tpq.base.ws.UserDto;
import com.alrorex.tpq.plugin.folder.webservice.api.FolderDto;
import com.alrorex.tpq.plugin.folder.webservice.api.ITpqFolderWebservice;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.old1.UploaderConfiguration;
import com.alrorex.tpq.sync.gui.TranslationService;

import java.awt.TrayIcon;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface IUploaderBackendApi {

	/**
	 * Liefert die Unterordner des angegebenen Ordners im Webservice
	 * 
	 * @param parentPath
	 */
	public List<String> listWebserviceSubFolders(String parentPath);

	public UploaderConfiguration getConfig();

	public TranslationService getTs();

	public ITpqFolderWebservice getWebervice();

	public ObservableListUploadFileDto getUploadFileDtoObservableList();

	public boolean isEingeloggt();

	public UserDto login(String loginEmail, String loginPasswort, String loginDatenraum);

	public String exceptionToString(Throwable t);

	/**
	 * A status change carries a message title and a TrayIcon.MessageType together with the new
	 * status.
	 */
	public void setBackendStatus(final SyncConstants.EBackendStatus backendStatus, final String mbTitle,
			final TrayIcon.MessageType messageType);

	SyncConstants.EBackendStatus getBackendStatus();

	/**
	 * Takes the observable entry itself, the same type that is held in the list returned by
	 * getUploadFileDtoObservableList.
	 */
	public void removeFileFromUploadList(ObservableUploadFileDto uploadFileDto);

	/**
	 * Die Uploads werden pausiert
	 */
	public void uploadPause();

	public boolean isInterrupted();

	public void uploadResume();

	public boolean isUploadAllowed(File f);

	public void deleteUploaderInstance(boolean hardDelete);

	Date getUploadTime();

	/**
	 * Unlike listWebserviceSubFolders, which takes a path string and returns names, this takes a
	 * numeric folder id and returns FolderDto objects.
	 */
	Collection<FolderDto> listFoldersMitRechten(long folderId);

}
