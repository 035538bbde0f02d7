/*
 * Holds the file rows of the uploader's drag-and-drop panel, or a single hint text in place of
 * them. setNoFolderSelected, setReadOnly and update switch between three states: no folder chosen,
 * read-only, and a list of FileUploadItemBar rows. Each hint is translated the first time it is
 * needed and then cached. One Text node is reused for all hints and moved in and out of the
 * children. The constructor begins in the no-folder state, which disables the panel.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader;

import com.alrorex.tpq.base.observable.ObservableUploadFileDto;
import com.alrorex.tpq.sync.backend.api.IUploaderBackendApi;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Diese Klasse umfasst alle FileUploadItemBars des UploaderControls
 */
public class FileInfoBarWrapper extends VBox {

	/** Abstand des Hinweistextes nach oben */
	private static final int TEXTMARGINTOP = 70;

	private IUploaderBackendApi backend;

	private String noFolderSelectedText;

	private String emptyFileListText;

	private String readOnlyText;

	private boolean readOnly;

	private Text dragAndDropText;

	public FileInfoBarWrapper(IUploaderBackendApi backend) {
		this.backend = backend;

		getStyleClass().add("fileInfoBarWrapper");

		setNoFolderSelected(true);
	}

	/**
	 * Zeigt sofern noch kein Ordner ausgewählt wurde, dies mit einem Text im
	 * DragNDrop-Panel an.
	 * 
	 */
	private void showDisabledText() {
		// Translates the hint only on first use and reuses the cached string after that.
		if (noFolderSelectedText == null) {
			noFolderSelectedText = backend.getTs().translate("uploader.navigator.description");
		}
		// The shared Text node is removed before it is added again, because a node cannot be added
		// twice to the same children list.
		hideText();
		showText(noFolderSelectedText);
	}

	private void showEmptyFileListText() {
		if (emptyFileListText == null) {
			emptyFileListText = backend.getTs().translate("dragAndDrop.description");
		}
		hideText();
		showText(emptyFileListText);
	}

	private void showReadOnlyText() {
		if (readOnlyText == null) {
			readOnlyText = backend.getTs().translate("folder.readonly");
		}
		hideText();
		showText(readOnlyText);
	}

	private void showText(String text) {
		// Hints are centred at the top; hideText switches back to TOP_LEFT for the file rows.
		setAlignment(Pos.TOP_CENTER);

		// The Text node is created lazily with a 70 px top margin and is then only given new text
		// when reused.
		if (dragAndDropText == null) {
			dragAndDropText = new Text(text);
			VBox.setMargin(dragAndDropText, new Insets(TEXTMARGINTOP, 0, 0, 0));
			dragAndDropText.getStyleClass().add("dragNDropDisabledText");
		} else {
			dragAndDropText.setText(text);
		}
		getChildren().add(dragAndDropText);
	}

	private void hideText() {
		// If the node has not been created yet, or is not a child, remove just has no effect.
		getChildren().remove(dragAndDropText);
		// reset Alignment für Drag-And-Drop
		setAlignment(Pos.TOP_LEFT);
	}

	/**
	 * Zeigt die übergebene Dateiliste an
	 * 
	 */
	void update(List<ObservableUploadFileDto> fileDtoList, FileUploadItemBar.UploadItemDeleteListener deleteListener) {
		setDisable(false);
		// Clearing the children also removes any hint text before the rows are rebuilt.
		getChildren().clear();

		// Only a null list shows the empty hint; an empty list leaves the panel blank.
		if (fileDtoList == null) {
			showEmptyFileListText();
		} else {
			for (ObservableUploadFileDto file : fileDtoList) {
				// The last row gets the lastItem style; with three files, only the one at index 2
				// matches size minus one.
				boolean isLastItem = fileDtoList.indexOf(file) == fileDtoList.size() - 1;
				getChildren().add(new FileUploadItemBar(file, isLastItem, deleteListener, backend.getTs(), false, true));
			}
		}
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// In read-only mode the hint is added after any existing rows, and the whole panel is
		// disabled.
		if (readOnly) {
			showReadOnlyText();
		} else {
			hideText();
		}
		setDisable(readOnly);
	}

	/**
	 * Stellt den leeren Ordner zur Auswahl dar
	 * 
	 */
	public void setNoFolderSelected(boolean disabled) {
		// Rows are dropped first, and the read-only flag is reset, whichever state is chosen.
		getChildren().clear();
		readOnly = false;

		if (disabled) {
			showDisabledText();
		} else {
			hideText();
		}
		setDisable(disabled);
	}

}
