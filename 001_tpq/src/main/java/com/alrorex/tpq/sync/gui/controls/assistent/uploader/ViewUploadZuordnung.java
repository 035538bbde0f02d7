/*
 * Implements the mapping step: a folder tree menu on the left and, on the right, a scrollable list
 * of the files queued for the selected folder. Files dropped onto the view are stored in a map
 * keyed by the selected folder's path. Dropped directories add sub-folder buttons to the tree and
 * are walked recursively. Callbacks from the tree for selection changes and deletions keep
 * currentFolder and the map in step and refresh the list. getFilesForUploadList hands the main
 * panel a map of plain files.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader;

import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.base.observable.ObservableUploadFileDto;
import com.alrorex.tpq.plugin.folder.webservice.api.FolderDto;
import com.alrorex.tpq.sync.backend.exceptions.TpqSyncException;
import com.alrorex.tpq.sync.backend.old1.UploaderBackendImpl;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu.FolderTreeMenuSelectionChangeHandler;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu.UploaderTreeMenu;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu.UploaderTreeMenuFolderButton;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu.UploaderTreeMenuFolderButton.EUploaderTreeMenuFolderState;
import com.alrorex.tpq.sync.gui.controls.dialog.MessageDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class ViewUploadZuordnung extends VBox implements FolderTreeMenuSelectionChangeHandler, FileUploadItemBar.UploadItemDeleteListener {

	/**
	 * Keys are folder paths from the tree buttons, values the files queued there. The map stays
	 * null until the first add or folder removal, and a key is removed once its list empties.
	 */
	private Map<String, List<ObservableUploadFileDto>> observableFilesForUploadMap;

	private FileInfoBarWrapper fileInfoBarWrapper;

	/**
	 * The tree's latest selection, and the target of every drop.
	 */
	private UploaderTreeMenuFolderButton currentFolder;
	
	private UploaderBackendImpl backend;
	private UploaderTreeMenu uploaderMenu;
	
	public ViewUploadZuordnung(UploaderBackendImpl backend) {
		this.backend = backend;		
		
		uploaderMenu = new UploaderTreeMenu(backend, 250);
		// Registering this view routes tree selection changes and delete requests to the handlers
		// below.
		uploaderMenu.setFolderTreeMenuSelectionChangeListener(this);
		uploaderMenu.setDeleteListener(this);
		
		this.getStyleClass().add("viewUploadZuordnung");
		
		HBox header = new HBox();
		header.getStyleClass().add("header");
		header.setMinHeight(35);
		header.setMaxHeight(35);
		header.setAlignment(Pos.CENTER_LEFT);
		
		StackPane headerLabelWrapper = new StackPane();
		headerLabelWrapper.getStyleClass().add("headerLabelWrapper");
		headerLabelWrapper.setPrefWidth(250.0);
		headerLabelWrapper.setAlignment(Pos.CENTER_LEFT);
		headerLabelWrapper.setPadding(new Insets(0, 0, 0, 10));
		HBox.setMargin(headerLabelWrapper, new Insets(0, 10, 0, 0));
		headerLabelWrapper.getChildren().add(new Text(backend.getTs().translate("assistent.einmalig.uploaderMapping.menu.header")));
		
		header.getChildren().addAll(headerLabelWrapper, new Text("Dateien"));
		
		this.getChildren().add(header);
		
		HBox content = new HBox();
		VBox.setVgrow(content, Priority.ALWAYS);
		
		content.getChildren().add(uploaderMenu);
		
		ScrollPane scrollpanel = new ScrollPane();
		HBox.setHgrow(scrollpanel, Priority.ALWAYS);
		scrollpanel.setFitToHeight(true);
		scrollpanel.setFitToWidth(true);
		
		// The wrapper shows the file list of one folder at a time, refreshed through update.
		fileInfoBarWrapper = new FileInfoBarWrapper(backend); 		
		scrollpanel.setContent(fileInfoBarWrapper);
		
		content.getChildren().add(scrollpanel);
		
		this.getChildren().add(content);
		
		initDragAndDrop();
	}

	private void initDragAndDrop() {
		setOnDragOver(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent event) {				
				Dragboard db = event.getDragboard();
				// A copy transfer is accepted only for files dropped on a selected folder that is
				// not in either read-only state. Without an accepted mode the drop is refused, so
				// the drop handler can rely on a non-null currentFolder.
				if (db.hasFiles() && currentFolder != null && currentFolder.getState() != EUploaderTreeMenuFolderState.READONLYFOLDER
						&& currentFolder.getState() != EUploaderTreeMenuFolderState.READONLYFOLDERINCLUDEFOLDERWITHFILE)
					event.acceptTransferModes(TransferMode.COPY); 
				event.consume();
			}
		});

		setOnDragDropped(new EventHandler<DragEvent>() {
			
			@Override
			public void handle(DragEvent event) {
				
				// Content without files is ignored and the drop is not marked completed.
				if (!event.getDragboard().hasFiles()) 
					return;

				List<File> dragBoardContent =  event.getDragboard().getFiles();
				
				for (File file : dragBoardContent) {
					// Top-level files are added to the selected folder and update that button's
					// state; directories recreate their structure under it.
					if(file.isFile())
						addFileToList(file, currentFolder.getFolderPath(), currentFolder);
					else if(file.isDirectory())
						addFolderToList(file, currentFolder.getFolderPath());
				}
				
				event.setDropCompleted(true);
			}

		});
	}
	
	/**
	 * Null arguments return silently and a non-directory throws, so callers must check isDirectory
	 * first.
	 */
	protected void addFolderToList(File folder, String currentFolder) {
		if (currentFolder == null || folder == null)
			return;
		
		if (!folder.isDirectory())
			throw new RuntimeException("BUG: Hier dürfen nur Ordner übergeben werden!");
			
		// Accepts every plain file, and a directory only if it contains a file at some depth,
		// found by recursing with the same filter. For example, a/b/ with nothing in it is
		// skipped, while a/b/c.txt keeps b.
		FileFilter filter = new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				if(file.isDirectory())
					return (file.listFiles(this).length > 0);
				else
					return true;
			}
		};
		
		// An empty folder only triggers a dialog, and nothing is added to the tree or the map.
		if(folder.listFiles(filter).length > 0) {
			FolderDto dto = new FolderDto();
			dto.setName(folder.getName());
			// The child path uses the name returned by the menu, not the local one: "/docs" plus
			// "img" gives "/docs/img".
			String newFolderName = uploaderMenu.addNewSubFolderButtonOnSelectedButton(dto, currentFolder, backend);

			for(File fileFromDir : folder.listFiles(filter))
				if(fileFromDir.isDirectory())
					addFolderToList(fileFromDir, currentFolder + "/" + newFolderName);
				else
					addFileToList(fileFromDir, currentFolder + "/" + newFolderName, null);
		} else {
			backend.getTs().showMessageDialog(null, null, "error.uploader.dialog.title", "error.uploader.emptyFolder");
		}
	} 
	
	
	
	/**
	 * Null arguments return silently and a non-file throws. If isUploadAllowed throws
	 * TpqSyncException, its dialog is shown and the file is not queued.
	 */
	protected void addFileToList(File file, String currentFolder, UploaderTreeMenuFolderButton updatingButton) {
		if(currentFolder == null || file == null)
			return;
		
		if(! file.isFile())
			throw new RuntimeException("BUG: Hier dürfen nur Dateien übergeben werden!");
		
		try {
			backend.isUploadAllowed(file);

			addToList(file, currentFolder);
			if(updatingButton != null)
				updatingButton.updateState(EUploaderTreeMenuFolderState.INCLUDEFILE, false);
		} catch (TpqSyncException e) {
			MessageDialog.showMessageDialog(null, e.getDialogTitle(), e.getMessage(), null);
		}
	}
	
	/**
	 * Creates the map on demand. The same file may be queued under different folders but not twice
	 * under one; the duplicate shows a dialog and is skipped.
	 */
	private void addToList(File file, String currentFolder) {
		if (currentFolder == null || file == null)
			return;
		
		if (observableFilesForUploadMap == null)
			observableFilesForUploadMap = new HashMap<String, List<ObservableUploadFileDto>>();

		if (observableFilesForUploadMap.containsKey(currentFolder)) {

			if (containsFile(file, currentFolder)) {
				backend.getTs().showMessageDialog(null, null, "error.dragAndDrop.dalog.title",	
						"error.dragAndDrop.fileAlreadyInList", file.getName());
				return;
			}
			
			observableFilesForUploadMap.get(currentFolder).add(new ObservableUploadFileDto(file, currentFolder));

		} else {
			List<ObservableUploadFileDto> list = new ArrayList<ObservableUploadFileDto>();
			list.add(new ObservableUploadFileDto(file, currentFolder));
			observableFilesForUploadMap.put(currentFolder, list);
		}

		// The list is refreshed with this folder's entries, which are the ones on show when the
		// drop target is the selected folder.
		fileInfoBarWrapper.update(observableFilesForUploadMap.get(currentFolder), this);
	}

	/**
	 * Contains file.
	 * 
	 * @param file
	 *            the file
	 * @param currentFolder
	 *            the current folder
	 * @return true, if contains file
	 */
	private boolean containsFile(File file, String currentFolder) {
		// Linear scan using File.equals, which compares path names, so one file reached by two
		// different path strings counts as two.
		for (ObservableUploadFileDto observableFile : observableFilesForUploadMap.get(currentFolder)) {
			if (observableFile.getFile().equals(file))
				return true;
		}
		return false;
	}

	/**
	 * Throws if the file is not queued under folderPath. When the folder's list empties, its whole
	 * entry is dropped, so the refresh below receives null.
	 */
	private void removeFileFromList(ObservableUploadFileDto observableFile, String folderPath, UploaderTreeMenuFolderButton folderButton) {
		if(folderPath == null) 
			return;
		
		if(observableFilesForUploadMap.containsKey(folderPath) && observableFilesForUploadMap.get(folderPath) != null && observableFilesForUploadMap.get(folderPath).contains(observableFile))
			observableFilesForUploadMap.get(folderPath).remove(observableFile);
		else
			throw new RuntimeException("BUG: zu löschendes File nicht gefunden!");
		
		if(observableFilesForUploadMap.get(folderPath).isEmpty())
			removeFolderFromList(folderPath, true);
		fileInfoBarWrapper.update(observableFilesForUploadMap.get(folderPath), this);
		if(folderButton != null)
			folderButton.updateState(EUploaderTreeMenuFolderState.ONLINEFOLDER, true);
	}
	
	/**
	 * Returns false for a null path, or when onlyIsEmpty is set and files are still queued.
	 * Otherwise it removes the entry if present and returns true, even when nothing was there.
	 */
	private boolean removeFolderFromList(String folderPath, boolean onlyIsEmpty) {
		
		if(folderPath == null)
			return false;
		
		if(observableFilesForUploadMap == null) {			
			observableFilesForUploadMap = new HashMap<String, List<ObservableUploadFileDto>>();
		}
		
		if(observableFilesForUploadMap.containsKey(folderPath) && observableFilesForUploadMap.get(folderPath) != null ) {
			if(onlyIsEmpty && !observableFilesForUploadMap.get(folderPath).isEmpty()) {
				return false;
			}
			observableFilesForUploadMap.remove(folderPath);
		} 
		// The entry is gone at this point, so the list is refreshed with null.
		fileInfoBarWrapper.update(observableFilesForUploadMap.get(folderPath), this);
		return true;
	}

	@Override
	public void onDeleteFile(ObservableUploadFileDto file, String path) {
		// The currently selected folder's button is the one reset, whatever path the file came
		// from.
		removeFileFromList(file, path, currentFolder);
	}
	
	@Override
	public boolean onDeleteFolder(String folderPath, boolean onlyIsEmpty) {
		return removeFolderFromList(folderPath, onlyIsEmpty);
	}
	
	/**
	 * Map has not critical content if in UI in nothing inserted. Is result null the upload will cancel by a testmethod in
	 * assistent main panel
	 *
	 * @return the files for upload list
	 */
	public Map<String, List<File>> getFilesForUploadList() {		
		
		// A null result makes the main panel's testFilesToUpload show its "no file chosen" dialog.
		if(observableFilesForUploadMap == null || observableFilesForUploadMap.isEmpty())
			return null;

		Map<String, List<File>> result = new HashMap<String, List<File>>();
		for(String path : observableFilesForUploadMap.keySet()) { 
			// Fresh lists are built, so the returned map holds plain files and no reference to the
			// DTO lists.
			List<File> filelist = new ArrayList<File>();
			
			for(ObservableUploadFileDto observableUploadFile : observableFilesForUploadMap.get(path)) 
				filelist.add(observableUploadFile.getFile());

			result.put(path, filelist);
		}
		
		return result;
	}
	
	
	/**
	 * Returns the live map itself, which is null before anything has been added.
	 */
	public Map<String, List<ObservableUploadFileDto>> getObservableFilesForUploadMap() {
		return observableFilesForUploadMap;
	}
	
	@Override
	public void onFolderTreeMenuSelectionChange(UploaderTreeMenuFolderButton selectedMenuButton) {
		// Stored before the checks, so a null selection also clears the drop target. An empty path
		// shows the "no folder" state, a read-only folder the read-only state, and any other
		// folder its queued files, or none.
		currentFolder = selectedMenuButton;
		
		if(selectedMenuButton == null || StringHelper.isEmpty(selectedMenuButton.getFolderPath())) {
			fileInfoBarWrapper.setNoFolderSelected(true);			
		} else if(selectedMenuButton.getState() == EUploaderTreeMenuFolderState.READONLYFOLDER || selectedMenuButton.getState() == EUploaderTreeMenuFolderState.READONLYFOLDERINCLUDEFOLDERWITHFILE) {     
			fileInfoBarWrapper.setReadOnly(true);			
		} else {
			if(observableFilesForUploadMap == null) {
				fileInfoBarWrapper.update(null, this);
			} else { 
				fileInfoBarWrapper.update(observableFilesForUploadMap.get(selectedMenuButton.getFolderPath()), this);	
			}
		}
	}

}
