package com.alrorex.tpq.base.observable;

import com.alrorex.tpq.plugin.folder.webservice.api.UploadFileDto;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Diese Klasse hält ein Element der Klasse UploadFileDto. Eine wichtige
 * Fähigkeit dieser Klasser ist bei Veränderung von dieser Element dem Handler
 * Rückmeldung zu geben
 * 
 *
 */
public class ObservableUploadFileDto extends UploadFileDto {

	private static final long serialVersionUID = -423282592217059693L;

	/**
	 * Diese Klasse beschreibt eine Schnittstelle für einen Zuhörer, der informiert
	 * werden will, wenn ein Upload erfolgreich abgeschlossen worden ist.<br>
	 * returns void
	 */
	public interface IUploadFileDoneListener {
		/**
		 * falls das Hochladen erledigt ist
		 * 
		 * @param file das Objekt das geändert wurde
		 */
		public void onFileUploadDone(ObservableUploadFileDto file);
	}

	/**
	 * Diese Klasse beschreibt eine Schnittstelle für einen Zuhörer, der informiert
	 * werden will, wenn ein Upload nicht erfolgreich abgeschlossen worden ist.
	 * <br>
	 * returns void
	 */
	public interface IUploadFileFailedListener {
		/**
		 * Falls das Hochladen fehlgeschlagen ist
		 * 
		 * @param file das Objekt das geändert wurde
		 */
		public void onFileUploadFailed(ObservableUploadFileDto file);
	}

	/**
	 * Diese Klasse beschreibt eine Schnittstelle für einen Zuhörer, der informiert
	 * werden will, wenn sich der Fortschritt eines Uploads ändert. <br>
	 * returns void
	 */
	public interface IProgressListener {
		/**
		 * Wenn sich eine Prozessänderung ergibt.
		 * 
		 * @param state      vorhandener Status
		 * @param progress   Anteil der bereits abgearbeiteten Schritte eines Prozesses
		 * @param bytesDone  Diese Variable enthält die bereits übertragenen Bytes
		 * @param bytesTotal Diese Variable enthält die Gesamtanzahl der Bytes
		 */
		void onProgress(UploadFileDto.FileState state, Double progress, double bytesDone, double bytesTotal);
	}

	/**
	 * The done listener is fixed by the constructor; each setUploadFailedListener call replaces
	 * the failed listener.
	 */
	private IUploadFileDoneListener doneListener;
	private IUploadFileFailedListener failedListener;

	private List<IProgressListener> listenerList;

	/**
	 * Es wird ein Objekt erstellt, das eine Schnittstelle mit IUploadFileDoneLIstener
	 * ein UploadFileDto ein String enthält
	 * 
	 * @param file         ein File Element
	 * @param folderPath   der Pfad des Folders
	 * @param doneListener ein Handler
	 */
	public ObservableUploadFileDto(File file, String folderPath, IUploadFileDoneListener doneListener) {
		super(file, folderPath);
		this.doneListener = doneListener;
	}

	/**
	 * Es wird ein Objekt ohne IUploadFileDoneListener erstellt.
	 * 
	 * @param file       ein File Element
	 * @param folderPath der Pfad des Folders
	 */

	public ObservableUploadFileDto(File file, String folderPath) {
		super(file, folderPath);
	}

	/**
	 * Es wird der Progress gesetzt. Der Benachrichtigungsprozess wird bei der
	 * Änderung des Fortschrittes ausgeführt.
	 */
	public void setProgress(Double progress, long written, long total) {
		// Listeners are notified before the stored progress changes; a
		// ConcurrentModificationException is swallowed and leaves the stored progress unchanged.
		try {
			fireProgressEvent(progress, written, total);
			super.setProgress(progress);
		} catch (ConcurrentModificationException e) {
			// no problem
		}
	}

	/**
	 * Es wird der Status gesetzt. Der Benachrichtigungsprozess wird bei der
	 * Änderung des Status ausgeführt.
	 */
	@Override
	public void setState(UploadFileDto.FileState state) {
		// State is stored first, so listeners and the getState call in fireProgressEvent see the
		// new value.
		super.setState(state);
		if (failedListener != null) {
			if (state.equals(UploadFileDto.FileState.failed)) {
				failedListener.onFileUploadFailed(this);
			}
		}
		// state must not be null; it is dereferenced here even when no listener is set.
		if (state.equals(UploadFileDto.FileState.done)) {
			if (doneListener != null) {
				doneListener.onFileUploadDone(this);
			}

			// Done always reports progress 1.0 with byte counts 0 and 0, so listeners must not
			// derive progress from the byte values here.
			fireProgressEvent(1.0, 0, 0);
		}
	}

	/**
	 * Byte counts are widened from long to double for the listener interface.
	 */
	private void fireProgressEvent(Double progress, double written, double total) {
		if (listenerList == null)
			return;
		for (IProgressListener listener : listenerList) {
			listener.onProgress(getState(), progress, written, total);
		}
	}

	/**
	 * Diese Methode erzeugt den Progress Listener. Falls der Listener null ist,
	 * passiert nichts
	 * 
	 * @param listener der Hörer wird eigetragen
	 */
	public void addProgressListener(IProgressListener listener) {
		if (listenerList == null)
			listenerList = new ArrayList<IProgressListener>();
		// Null and already registered listeners are ignored, so each listener is called at most
		// once per event.
		if (listener == null || listenerList.contains(listener))
			return;
		listenerList.add(listener);
	}

	/**
	 * Diese Methode entfernt einen Progress Listener. Falls der Listener null ist
	 * passiert gar nichts
	 * 
	 * @param listener der zu entfeernende Listener
	 */
	public void removeProgressListener(IProgressListener listener) {
		if (listenerList == null || listener == null || !listenerList.contains(listener))
			return;
		listenerList.remove(listener);
	}

	/**
	 * Diese Methode befasst sich mit dem Fehlschlagen. Wenn versucht wird ein
	 * Element nicht hochzuladen wird man zu diesem Handler dirigiert.
	 * 
	 * @param listener der Hörer
	 */
	public void setUploadFailedListener(IUploadFileFailedListener listener) {
		this.failedListener = listener;
	}

}
