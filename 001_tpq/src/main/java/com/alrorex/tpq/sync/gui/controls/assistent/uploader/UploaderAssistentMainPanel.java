/*
 * Drives the multi-step uploader assistant. The constructor builds one UploaderConfiguration and a
 * backend that shares it, then opens the login step. Each step method swaps in its content,
 * records the step in currentView and rebuilds the progress indicator from all step labels, so
 * showLastView can move one step back. The testAuswahlZeitpunkt and testFilesToUpload helpers copy
 * the chosen upload time or the file map into the shared config, reporting failures in dialogs.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader;

import com.alrorex.tpq.sync.backend.exceptions.TpqSyncException;
import com.alrorex.tpq.sync.backend.old1.UploaderBackendImpl;
import com.alrorex.tpq.sync.backend.old1.UploaderConfiguration;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.assistent.AbstractAssistentPanel;
import com.alrorex.tpq.sync.gui.controls.dialog.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class UploaderAssistentMainPanel  extends AbstractAssistentPanel {

	/** The config. */
	private UploaderConfiguration config;

	/** The on key released. */
	public EventHandler<KeyEvent> keyReleasedListener = new EventHandler<KeyEvent>() {
		public void handle(final KeyEvent event) {
			if (event.getCode() == KeyCode.ENTER)
				showNextView();

		};
	};

	/**
	 * Set by every show method and read by showLastView to pick the previous step; it becomes null
	 * only after the assistant is closed there.
	 */
	private EAssistentUploaderView currentView;
	/**
	 * Both step views are created on first visit and then reused, so their entries survive moving
	 * back and forth between steps.
	 */
	private ViewUploadZuordnung viewUploadMapping;
	private UploaderBackendImpl backend;
	private ViewUploadZeitpunkt viewUploadZeitpukt;

	public UploaderAssistentMainPanel() {
		config = new UploaderConfiguration(TranslationService.getInstance());
		// The backend is given the same config instance that the test helpers later fill.
		backend = new UploaderBackendImpl(TranslationService.getInstance(), config);
		showViewLogin();
	}
	
	protected void showViewLogin() {
		super.showViewLogin(getListViewNames(), keyReleasedListener, true);
		// The indicator lists every step label and marks ANMELDEN as the current one.
		setFortschrittsanzeige(createFortschrittsItems(EAssistentUploaderView.ANMELDEN.getLabel(), getListViewNames()));
		currentView = EAssistentUploaderView.ANMELDEN;
	}
	
	private void showViewZuordnung() {
		if(viewUploadMapping == null)
			viewUploadMapping = new ViewUploadZuordnung(backend);
		setContent(viewUploadMapping);
		currentView = EAssistentUploaderView.ZUORDNUNG;
		setFortschrittsanzeige(createFortschrittsItems(EAssistentUploaderView.ZUORDNUNG.getLabel(), getListViewNames()));
	}
	
	private void showViewZeitpunkt() {
		if(viewUploadZeitpukt == null)
			viewUploadZeitpukt = new ViewUploadZeitpunkt();
		setContent(viewUploadZeitpukt);
		currentView = EAssistentUploaderView.ZEITPUNKT;
		setFortschrittsanzeige(createFortschrittsItems(EAssistentUploaderView.ZEITPUNKT.getLabel(), getListViewNames()));
		changeContinueDialogToNormalState();
	}
	
	private void showViewAbschluss() {
		
	}
	
	/**
	 * Labels come out in enum declaration order, so the progress indicator shows the steps in that
	 * order.
	 */
	private Collection<String> getListViewNames() {	
		Collection<String> viewLabels = new ArrayList<String>();
		for(EAssistentUploaderView view : EAssistentUploaderView.values())
			viewLabels.add(view.getLabel());
		return viewLabels;
	}

	@Override
	protected boolean finishAssistent() {
				
		return true;
	}

	@Override
	protected void showNextView() {
		
		
	}
	
	
	
	
	
	
	/**
	 * Returns false instead of throwing; the time step must have been shown, because any exception
	 * here, including one from a missing view, is caught.
	 */
	private boolean testAuswahlZeitpunkt() {		
		try {		
			config.setUploadDate(viewUploadZeitpukt.getUploadTimeTime().getTime());
			return true;
		} catch(Exception e) {
			// Only TpqSyncException carries a dialog title, so only it reaches the user; any other
			// exception is just printed.
			if(e instanceof TpqSyncException)
				MessageDialog.showMessageDialog(null, ((TpqSyncException) e).getDialogTitle(), e.getMessage(), null);
			else
				e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns false with a translated "no file chosen" dialog for a null or empty map; a folder
	 * key mapped to an empty list throws, and otherwise the map is stored in the config.
	 */
	private boolean testFilesToUpload(Map<String, List<File>> map) {
		if(map == null || map.isEmpty()) {
			TranslationService.getInstance().showMessageDialog(null, null, "error.upload.dialog.title", "error.uploader.noFileChoosed");
			return false;
		}
		for(String fileFolderpath : map.keySet())
			if(map.get(fileFolderpath).isEmpty())
				throw new RuntimeException("BUG: Hier sollte keine leere Liste zu finden sein! (vorher vermeiden)");
		if(map == null || map.size() == 0)
			throw new RuntimeException("Liste der hochzuladenden Dateien bzw. Ordner darf nicht leer sein");
		else
			config.setUploadFiles(map);
		return true;
	}

	@Override
	protected void showLastView() {
		
		// Steps back one view: ZUORDNUNG to login, ZEITPUNKT to ZUORDNUNG, END to ZEITPUNKT, and
		// login back to the welcome view. A null currentView would make this switch throw
		// NullPointerException.
		switch (currentView) {
		case ANMELDEN:				
			showAssistentWelcomeView();
			break;
		case ZUORDNUNG: 
			showViewLogin();
			break;
		case ZEITPUNKT:
			showViewZuordnung();
			break;
		case END:
			showViewZeitpunkt();
			break;
		default:
			// Any other step closes the assistant and clears the current step.
			assistentClose(false);
			currentView = null;
		}  
	}

}
