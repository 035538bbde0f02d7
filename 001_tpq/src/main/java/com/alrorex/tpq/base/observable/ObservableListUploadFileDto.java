package com.alrorex.tpq.base.observable;

import com.alrorex.tpq.plugin.folder.webservice.api.UploadFileDto;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Eine Liste von Objekt die einen Durchsucher anbieten - namentlich
 * Upload-Dateien.
 * </p>
 */
public class ObservableListUploadFileDto {

	protected List<ObservableUploadFileDto> files = new ArrayList<ObservableUploadFileDto>();

	public ObservableListUploadFileDto() {
	}

	public void addFile(ObservableUploadFileDto uploadFileDto) {
		files.add(uploadFileDto);
	}

	/**
	 * Liefert das Objekt an der Stelle "index"
	 */
	public UploadFileDto getFile(int index) {
		return files.get(index);
	}

	/**
	 * Aktualisieren aller Dateien deren Upload nicht erfolgreich abgeschlossen worden
	 * ist. Sie werden wieder als neue Dateien markiert.
	 */
	public void resetFailedUploads() {
		for (ObservableUploadFileDto file : files) {
			// Every state other than done, not only failed, is reset to newFile.
			if (file.getState() != UploadFileDto.FileState.done) {
				file.setState(UploadFileDto.FileState.newFile);
			}
		}
	}

	/**
	 * ermittelt die nächste Datei, angepasst um zu bestimmen, welche wird wieder
	 * hochgeladen wird.
	 */
	public ObservableUploadFileDto getNextUploadFile() {
		// Returns the first newFile entry in insertion order, or null when none is left.
		for (ObservableUploadFileDto file : files) {
			if (file.getState() == UploadFileDto.FileState.newFile) {
				return file;
			}
		}

		return null;
	}

	/**
	 * Entfernt alle Dateien von der internen Liste
	 */
	public void removeAllFiles() {
		files.clear();
	}
	
	/**
	 * Returns the internal list itself, so changes to it change this object.
	 */
	public List<ObservableUploadFileDto> getFileList(){
		return files;
	}

}
