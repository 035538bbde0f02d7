/*
 * Drives a wizard that adds another sync setup in five steps: login, local folder, online folder,
 * sync mode and a closing view. currentView records the step on screen. showNextView checks that
 * step's input, writes it into the shared config and moves on; showLastView steps back. Step views
 * are built lazily and reused, except the online folder view, which is discarded at each login.
 * finishAssistent hands the filled config to the backend instance manager and closes the wizard.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.wiederkehrend;

import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.core.SyncCoreException;
import com.alrorex.tpq.sync.backend.exceptions.TpqSyncException;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstance;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.assistent.AbstractAssistentPanel;
import com.alrorex.tpq.sync.gui.controls.dialog.MessageDialog;
import com.alrorex.tpq.sync.gui.controls.sync.localRootFolder.LocalRootFolderChooser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class SyncAssistentMainPanel extends AbstractAssistentPanel {

	/**
	 * Replaced by a fresh instance on every next press at login, even when the login fails. It
	 * stays null until then, which makes finishAssistent refuse to save.
	 */
	private SyncConfigurationImpl config;

	/* Folgende Zeilen springt man bei Enter an       */
	public EventHandler<KeyEvent> keyReleasedListener = new EventHandler<KeyEvent>() {
		@Override
		public void handle(KeyEvent event) {
			// Handed to the login view, so pressing Enter there acts like the next button; other
			// keys do nothing.
			if (event.getCode() == KeyCode.ENTER) {
				showNextView();
			}
		}
	};

	/**
	 * Both navigation switches branch on this value, so each show method must set it after its
	 * view is displayed.
	 */
	private ESyncAssistentWiederkehrendView currentView;

	/**
	 * Kept across back and forward moves so entered choices survive, and reused rather than
	 * rebuilt.
	 */
	private ViewChangeLocalFolder viewChangeLocalFolder;
	private ViewChooseOnlineFolder viewChooseOnlineFolder;
	private ViewChooseSyncModus viewSynchronisation;

	/* Folgenden werden Ansichten beim Start dieser View eingestellt */
	public SyncAssistentMainPanel() {
		// The wizard always opens on the login step.
		showViewLogin();
	}

	private void showViewLogin() {
		super.showViewLogin(listViewNames(), keyReleasedListener, false);
		currentView = ESyncAssistentWiederkehrendView.LOGIN;
	}

	/**
	 * 	Die Auswahl eines neuen lokalen Ordners.
	 */
	private void showViewChangeLocalFolder() {
		// Built only on the first visit, with the config that exists at that moment.
		if (viewChangeLocalFolder == null)
			viewChangeLocalFolder = new ViewChangeLocalFolder(config);
		super.setContent(viewChangeLocalFolder);
		super.setFortschrittsanzeige(createFortschrittsItems(ESyncAssistentWiederkehrendView.CHANGELOKALFOLDER.getLabel(), listViewNames()));
		currentView = ESyncAssistentWiederkehrendView.CHANGELOKALFOLDER;
	}

	/**
	 * 	Anzeigen der Auswahl des Online-Ordners
	 */
	private void showViewChooseOnlineFolder() {
		// If building the online folder view fails, a dialog reports it and the method returns
		// before currentView changes. The user stays on the local folder step, and the field stays
		// null, so the next attempt tries again.
		try {
			if (viewChooseOnlineFolder == null)
				viewChooseOnlineFolder = new ViewChooseOnlineFolder(config);
		} catch (SyncCoreException ex) {
			ex.printStackTrace();
			TranslationService.getInstance().showMessageDialog(null, null, "tpq.sync.dialog.title.connection.failed", ex.getMessageKey(), (Serializable[]) ex.getMessageArgs());
			return;
		}
		super.setContent(viewChooseOnlineFolder);
		super.setFortschrittsanzeige(createFortschrittsItems(ESyncAssistentWiederkehrendView.CHANGEONLINEFOLDER.getLabel(), listViewNames()));
		currentView = ESyncAssistentWiederkehrendView.CHANGEONLINEFOLDER;
	}

	/**
	 * 	Anzeigen der Ansicht, um den Sync-Modus einzustellen
	 */
	private void showViewSynchronisation() {
		if (viewSynchronisation == null)
			viewSynchronisation = new ViewChooseSyncModus();
		super.setContent(viewSynchronisation);
		super.setFortschrittsanzeige(createFortschrittsItems(ESyncAssistentWiederkehrendView.SYNC.getLabel(), listViewNames()));
		currentView = ESyncAssistentWiederkehrendView.SYNC;
		super.changeContinueDialogToNormalState();
	}

	/**
	 * 	Die abschliessende Ansicht.
	 */
	private void showViewAbschluss() {
		// The closing view gets the END caption, a translated extra caption with two arguments,
		// and an extra info text.
		String viewCaption	= ESyncAssistentWiederkehrendView.END.getCaption();
		String extraCaption	= TranslationService.getInstance().translate("tpq.sync.assistent.viewAbschluss.extraCaption.sync", "die", "Synchronisation");
		String extraInfo	= TranslationService.getInstance().translate("tpq.sync.assistent.viewAbschluss.extraInfo");

		// For example, MANUELL keeps the plain extra info, while any other mode switches to the
		// "WithSync" text.
		if (config.getSyncModus() != SyncConstants.ESyncModus.MANUELL)
			extraInfo = TranslationService.getInstance().translate("tpq.sync.assistent.viewAbschluss.extraInfoWithSync");

		super.showViewAbschluss(viewCaption, extraCaption, extraInfo, listViewNames());
		currentView = ESyncAssistentWiederkehrendView.END;
	}

	private Collection<String> listViewNames() {
		// Labels come out in enum declaration order, giving the full step list for the progress
		// display.
		Collection<String> viewLabels = new ArrayList<String>();
		for (ESyncAssistentWiederkehrendView view : ESyncAssistentWiederkehrendView.values()) {
			viewLabels.add(view.getLabel());
		}
		return viewLabels;
	}

	/**
	 * 	Beendet den Wizzard
	 */
	@Override
	protected boolean finishAssistent() {
		/**
		 *	Wir haben noch nichts zum Speichern
		 */
		if (config == null)
			return false;

		// Runs only once a config exists: it registers the config as a new backend instance, then
		// closes the wizard passing true, unlike the false passed when backing out.
		SyncBackendInstanceManager.getInstance().addNewInstance(config);

		super.assistentClose(true);

		return true;
	}

	/**
	 * Weiter-Button wurde gedrueckt.
	 */
	@Override
	protected void showNextView() {
		// Each case advances only if its check succeeds; otherwise the user stays on the current
		// step.
		switch (currentView) {
		case LOGIN:
			/**
			 *	Der Login-Mechanismus ist im Parent-Klassen implementiert
			 */
			config = new SyncConfigurationImpl();
			// A new login may target another account, so the online folder view is dropped and
			// later rebuilt against the new config.
			viewChooseOnlineFolder = null;
			// testLogin, from the parent, fills the fresh config and returns whether the login
			// worked.
			if (this.testLogin(viewLogin.getDatenraumUrl(), viewLogin.getEMail(), viewLogin.getPassword(), viewLogin.isPasswordMerken(), config))
				showViewChangeLocalFolder();
			break;
		case CHANGELOKALFOLDER:
			/**
			 *	Mussen noch Daten in die config speichern
			 */
			try {
				// A rejected folder throws before the next view opens. The exception's message
				// then goes to the dialog in place of a message key.
				localFolderTesten(viewChangeLocalFolder.getChoosedFolder());
				showViewChooseOnlineFolder();
			} catch (Exception ex) {
				TranslationService.getInstance().showMessageDialog(null, null, "tpq.sync.assistent.wiederkehrend.viewChangeLocalFolder.dialog.title", ex.getMessage(), (Serializable[]) null);
			}
			break;
		// Moves on only once the online selection has been stored in config.
		case CHANGEONLINEFOLDER:
			/**
			 *	Muessen noch Daten in die config speichern
			 */
			if (hasSelectedOnlineFolder())
				showViewSynchronisation();
			break;
		// Moves on only once a mode, and for REGELMASSIG an interval, has been stored.
		case SYNC:
			/**
			 *	Mussen noch Daten in die config speichern
			 */
			if (isSyncModusSelected())
				showViewAbschluss();
			break;
		default:
			break;
		}
	}

	/**
	 * The check throws for an unacceptable folder, so setRootFolder runs only for an accepted one
	 * and config keeps its earlier root otherwise.
	 */
	private void localFolderTesten(File choosedFolder) throws TpqSyncException {
		LocalRootFolderChooser.folderChooserAuswahlAkzeptabel(choosedFolder, config);
		config.setRootFolder(choosedFolder);
	}

	private boolean hasSelectedOnlineFolder() {
		Map<Long, String> selectedFolder = viewChooseOnlineFolder.getSelectedFolder();
		boolean globalSync = viewChooseOnlineFolder.isGlobalSync();

		// updateRemoteRootFolder decides whether the selection and the global flag are usable and
		// stores them in config. On false, an error dialog appears and the wizard stays put.
		if (SyncBackendInstance.updateRemoteRootFolder(selectedFolder, globalSync, config))
			return true;

		TranslationService ts = TranslationService.getInstance();
		MessageDialog.showMessageDialog(null, "Error", ts.translate("tpq.sync.error.assistent.noOnlineFolderSelected"), null);
		return false;
	}

	private boolean isSyncModusSelected() {
		SyncConstants.ESyncModus modus = viewSynchronisation.getSelectedModus();

		// A null mode blocks the step. REGELMASSIG also needs an interval: with none chosen it
		// returns false and config stays untouched; with one, the interval is stored first. Other
		// modes leave the interval as it was.
		if (modus == null) {
			TranslationService.getInstance().showMessageDialog(null, null, "Error", "error.assistent.noSelectedModus", (Serializable[]) null);
			return false;
		} else if (modus == SyncConstants.ESyncModus.REGELMASSIG) {
			SyncConstants.ESyncModusIntervalTime time = viewSynchronisation.getCBoxSyncModusIntervallTimeSelectedItem();
			if (time == null) {
				TranslationService.getInstance().showMessageDialog(null, null, "Error", "error.assistent.intervalTimeNotSelected", (Serializable[]) null);
				return false;
			} else {
				config.setIntervalTime(time);
			}
		}

		// The mode is written only after every check has passed.
		config.setSyncModus(modus);
		return true;
	}

	@Override
	protected void showLastView() {
		// Each step maps to the one before it; from login the parent's welcome view is shown.
		switch (currentView) {
		case LOGIN:
			showAssistentWelcomeView();
			break;
		case CHANGELOKALFOLDER:
			showViewLogin();
			break;
		case CHANGEONLINEFOLDER:
			showViewChangeLocalFolder();
			break;
		case SYNC:
			showViewChooseOnlineFolder();
			break;
		case END:
			showViewSynchronisation();
			break;
		default:
			super.assistentClose(false);
			currentView = null;
			break;
		}
	}

}
