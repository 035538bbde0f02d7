/*
 * Provides a row with a read-only text field and a button that opens a directory dialog for
 * picking the local root folder. A folder picked in the dialog must exist, be a directory and pass
 * the backend's root-folder test for the configured data room URL and email. Only then is its path
 * written into the text field. Writing the field is what notifies the listener, through a text
 * change listener, so the listener hears only about folders that passed the checks. The getters
 * prefer the folder picked in the dialog and fall back to the field text, which covers a path
 * given to the constructor.
 */
package com.alrorex.tpq.sync.gui.controls.sync.localRootFolder;

import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.core.SyncCoreException;
import com.alrorex.tpq.sync.backend.exceptions.TpqSyncException;
import com.alrorex.tpq.sync.backend.impl.SyncBackendInstanceManager;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.dialog.MessageDialog;
import com.alrorex.tpq.sync.gui.controls.tooltip.TpqSyncTooltip;

import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.DirectoryChooser;

public class LocalRootFolderChooser extends HBox {
	private TextField textfieldLocalFolder;
	/**
	 * Created lazily and reused, so its initial directory keeps pointing at the last accepted
	 * folder between dialogs.
	 */
	private DirectoryChooser fileChooser;
	/**
	 * Set only by the dialog; it stays null when the path came in through the constructor or
	 * setFolderPfad.
	 */
	private File choosedFolder;

	public LocalRootFolderChooser(String pfad, final ILocalRootFolderChoosedListener choosedListener, final SyncConfigurationImpl config) {
		init(pfad, choosedListener, config);
	}

	public LocalRootFolderChooser(final ILocalRootFolderChoosedListener choosedListener, final SyncConfigurationImpl config) {
		init(null, choosedListener, config);
	}

	private void init(String pfad, final ILocalRootFolderChoosedListener choosedListener, final SyncConfigurationImpl config) {
		setSpacing(5);


		// Lets this row take spare width when placed in an HBox; the text field below does the
		// same inside this row, so the button keeps its size.
		HBox.setHgrow(this, Priority.ALWAYS);


		textfieldLocalFolder = new TextField();
		HBox.setHgrow(textfieldLocalFolder, Priority.ALWAYS);
		textfieldLocalFolder.setMinHeight(Region.USE_COMPUTED_SIZE);

		// Runs before the text listener is registered, so a start path never notifies the
		// listener; only the existence and directory checks apply, not the backend test.
		if(pfad != null) {
			setFolderPfad(pfad, config, false);
		}


		final Button localFileBtn = new Button();
		localFileBtn.setPrefHeight(25);
		localFileBtn.setPrefWidth(35);
		localFileBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if(fileChooser == null) {
					fileChooser = new DirectoryChooser();
				}
				// If showing the dialog throws IllegalArgumentException, the initial directory is
				// cleared and the dialog is shown once more.
				try {
					choosedFolder = fileChooser.showDialog(null);
				}catch(IllegalArgumentException ex) {
					fileChooser.setInitialDirectory(null);
					choosedFolder = fileChooser.showDialog(null);
				}
				// Cancelling leaves the field text as it was; choosedFolder is now null, so the
				// getters fall back to that text.
				if(choosedFolder == null) {
					return;
				}

				// choosedFolder is set before the path is written so the text listener passes on
				// the new folder. On a TpqSyncException a message dialog shows its title and
				// message; any other exception is printed. In both cases choosedFolder is reset
				// and the field keeps its previous path.
				try {
					setFolderPfad(choosedFolder.getAbsolutePath(), config, true);
				}catch(TpqSyncException e) {
					MessageDialog.showMessageDialog(null, e.getDialogTitle(), e.getMessage(), null);
					choosedFolder = null;
				}catch(Exception e) {
					e.printStackTrace();
					choosedFolder = null;
				}
			}
		});

		textfieldLocalFolder.textProperty().addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> observable, String oldValue,
								String newValue) {
				// Fires only on a real change, so writing the same path again does not notify.
				if(!oldValue.equals(newValue)) {
					if(choosedListener != null) {
						choosedListener.onLocalRootFolderChoosed(choosedFolder);
					}
				}
			}
		});

		// The field is read-only, so its text changes only through setFolderPfad.
		textfieldLocalFolder.setEditable(false);
		localFileBtn.setGraphic(new ImageView(SyncConstants.FOLDERICON));

		TpqSyncTooltip.installTranslate(localFileBtn, "tpq.sync.tooltip.chooseLocalFolder");

		getChildren().addAll(textfieldLocalFolder, localFileBtn);

	}

	/**
	 * Example: built with a start path and never picked in the dialog, choosedFolder is null and a
	 * File for the field text is returned; with an empty field the result is null.
	 */
	public File getChoosedFolder() {
		if(choosedFolder == null && textfieldLocalFolder.getText() != null && !StringHelper.isEmpty(textfieldLocalFolder.getText())) {
			return new File(textfieldLocalFolder.getText());
		}
		return choosedFolder;
	}

	/**
	 * Same fallback as getChoosedFolder, returning the path string instead of a File.
	 */
	public String getChoosedFolderPath() {
		if(choosedFolder == null && textfieldLocalFolder.getText() != null && !StringHelper.isEmpty(textfieldLocalFolder.getText())) {
			return textfieldLocalFolder.getText();
		}
		return choosedFolder == null ? null : choosedFolder.getAbsolutePath();
	}

	/**
	 * Silently ignores paths that do not exist or are not directories. With checkIsAkzeptabel the
	 * backend test runs first and may throw. On success the path becomes the dialog's next initial
	 * directory and the field text, which triggers the listener if the text differs.
	 */
	public void setFolderPfad(String folderPfad, SyncConfigurationImpl config, boolean checkIsAkzeptabel) {
		File newFolder = new File(folderPfad);

		if(!newFolder.exists() || !newFolder.isDirectory()) {
			return;
		}
		if(checkIsAkzeptabel && !folderChooserAuswahlAkzeptabel(newFolder, config)) {
			return;
		}
		if(fileChooser == null) {
			fileChooser = new DirectoryChooser();
		}

		fileChooser.setInitialDirectory(newFolder);
		textfieldLocalFolder.setText(folderPfad);
	}

	/**
	 * Returns true when the backend test passes. Otherwise it throws an exception built from the
	 * dialog title key and the core exception's message key, so callers never see false.
	 */
	public static boolean folderChooserAuswahlAkzeptabel(File datei, SyncConfigurationImpl config) {
		try {
			SyncBackendInstanceManager.testValidRootFolder(datei, config.getDatenraumUrl(), config.getEmail());
		} catch (SyncCoreException ex) {
			throw TranslationService.getInstance().createException("tpq.sync.dialog.title.localRootFolder", ex.getMessageKey());
		}
		return true;
	}
}
