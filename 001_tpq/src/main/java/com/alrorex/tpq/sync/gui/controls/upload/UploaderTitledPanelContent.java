/*
 * Builds the uploader's content view: a top bar with upload time or status text, a delete button
 * and a play/pause button, placed above a list of FileUploadItemBar rows for the backend's upload
 * files. The list shows at most PAGESIZECOUNT rows at a time. If the list holds more than that at
 * construction, previous/next controls above and below it share the page properties and move
 * startOffset. Both buttons share one click handler, which acts on the userData string that
 * updatePlayStopDelButton sets for the backend status. Deleting a row or the whole upload job goes
 * through the backend and then redraws the current page.
 */
package com.alrorex.tpq.sync.gui.controls.upload;

import com.alrorex.tpq.base.observable.ObservableUploadFileDto;
import com.alrorex.tpq.plugin.folder.webservice.api.UploadFileDto;
import com.alrorex.tpq.sync.backend.api.IUploaderBackendApi;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.controls.PageChangeWrapper;
import com.alrorex.tpq.sync.gui.controls.assistent.uploader.FileUploadItemBar;
import com.alrorex.tpq.sync.gui.controls.dialog.DialogHelper;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import java.text.SimpleDateFormat;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class UploaderTitledPanelContent extends BorderPane {

	/**
	 * Rows per page, and also the threshold above which the paging controls are built.
	 */
	private static final int PAGESIZECOUNT = 50;

	private VBox fileItemWrapper;
	private IUploaderBackendApi backend;

	private FileUploadItemBar.UploadItemDeleteListener deleteHandler = new FileUploadItemBar.UploadItemDeleteListener() {

		@Override
		public void onDeleteFile(final ObservableUploadFileDto file, String path) {

			// Files that are not yet done need a confirmation first; done files are removed at
			// once. Both paths redraw the current page after removal.
			if (file.getState() != UploadFileDto.FileState.done) {
				backend.getTs().showConfirmDialog(null,
						"uploader.uploadFile.delete.title",
						"uploader.uploadFile.delete.question",
						new DialogHelper.IConfirmHandler() {
							public void onOk() {
								backend.removeFileFromUploadList(file);
								updateFileList();
							}

							public void onCancel() {
								// do nothing
							}
						});
			} else {
				backend.removeFileFromUploadList(file);
				updateFileList();
			}
		}

		@Override
		public boolean onDeleteFolder(String folderPath, boolean onlyIsEmpty) {
			// Folder deletion is never handled here; requests for it always get false.
			return false;
		}

	};
	private Button playPauseBtn;
	private Button delAuftrag;

	private Text infoText;

	private List<ObservableUploadFileDto> fileList;
	private PageChangeWrapper.PageChangeListener pageChangeListener;
	private PageChangeWrapper pageChangeWrapperBottom;

	private PageChangeWrapper pageChangeWrapperTop;
	private SimpleStringProperty pageCount;
	private StringProperty currentPageIndex;
	/**
	 * Index in fileList of the first row on the current page. It stays 0 until showPage recomputes
	 * it.
	 */
	private int startOffset;

	public UploaderTitledPanelContent(IUploaderBackendApi backend) {

		this.backend = backend;

		getStyleClass().add("fileFolderItemWrapper");

		HBox infobar = new HBox();
		infobar.getStyleClass().add("syncBerichteInfoBar");
		infobar.setAlignment(Pos.CENTER_LEFT);
		infobar.setPadding(new Insets(0.0, 5.0, 10.0, 0.0));
		infobar.setSpacing(10.0);

		StackPane labelHGrowWrapper = new StackPane();
		HBox.setHgrow(labelHGrowWrapper, Priority.ALWAYS);
		labelHGrowWrapper.setAlignment(Pos.CENTER_LEFT);

		infoText = new Text();
		// With no upload time the text starts empty. Otherwise the time is formatted with
		// SimpleDateFormat's default pattern for the default locale.
		if (backend.getUploadTime() != null) {
			infoText.setText(backend.getTs().translate(
					"uploader.uploadTime",
					new SimpleDateFormat().format(backend.getUploadTime())));
		}
		labelHGrowWrapper.getChildren().add(infoText);
		infobar.getChildren().add(labelHGrowWrapper);

		playPauseBtn = new Button();
		playPauseBtn.setMinSize(28, 28);
		playPauseBtn.setMaxSize(28, 28);

		Label labelDelBtn = new Label(
				backend.getTs().translate("uploader.labelDelBtn"));
		infobar.getChildren().add(labelDelBtn);
		delAuftrag = new Button("", new ImageView(
				GuiResources.getLocation("images/icon-close.png")));
		// The handler recognises this button by its userData string. The play/pause button gets
		// its tag from updatePlayStopDelButton.
		delAuftrag.setUserData("delete");

		// This must run after playPauseBtn, delAuftrag and infoText exist, because it dereferences
		// all three. Off the FX thread the update is deferred. For running, cancelled or abort
		// states it replaces the upload-time text with the status text.
		updatePlayStopDelButton(backend.getBackendStatus());

		EventHandler<MouseEvent> eventHandler = new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				if (event.getSource() instanceof Button) {
					Button button = (Button) event.getSource();

					// Both tags lead to the same branch, and the action is chosen by
					// backend.isInterrupted(), not by the tag. The "disabled" tag matches neither
					// this check nor the delete check, so a click does nothing.
					if ("play".equals(button.getUserData())
							|| "pause".equals(button.getUserData())) {

						// An interrupted upload resumes with no dialog; a running one is paused
						// only after the user confirms.
						if (UploaderTitledPanelContent.this.backend
								.isInterrupted()) {
							UploaderTitledPanelContent.this.backend
									.uploadResume();
						} else {
							UploaderTitledPanelContent.this.backend
									.getTs()
									.showConfirmDialog(
											null,
											"uploader.uploadFile.pause.title",
											"uploader.uploadFile.pause.question",
											new DialogHelper.IConfirmHandler() {
												public void onOk() {
													UploaderTitledPanelContent.this.backend
															.uploadPause();
												}

												public void onCancel() {
													// Do nothing
												}
											});
						}
					}

					// Removes the whole upload job through the backend and then redraws the list
					// from the same fileList reference.
					if ("delete".equals(button.getUserData())) {
						UploaderTitledPanelContent.this.backend
								.deleteUploaderInstance(true);
						UploaderTitledPanelContent.this.updateFileList();
					}

				}
			}
		};
		playPauseBtn.setOnMouseClicked(eventHandler);
		delAuftrag.setOnMouseClicked(eventHandler);
		infobar.getChildren().addAll(delAuftrag, playPauseBtn);
		setTop(infobar);

		initContent();
	}

	private void initContent() {
		fileItemWrapper = new VBox();
		// The list is fetched once here and kept in fileList; later redraws and page changes read
		// this same reference.
		fileList = backend.getUploadFileDtoObservableList().getFileList();

		// Need Paging because more than 50 Items
		int anzahlGeanderterDaten = fileList.size();
		if (anzahlGeanderterDaten > PAGESIZECOUNT) {
			pageChangeListener = new PageChangeWrapper.PageChangeListener() {
				public void onPrev() {
					showPrevPage();
				}

				public void onNext() {
					showNextPage();
				}
			};

			if (pageCount == null) {
				pageCount = new SimpleStringProperty();
			}

			// The local int shadows the pageCount field, so the field is written through
			// this.pageCount. Example: 120 files give ceil(120 / 50.0) = 3 pages.
			int pageCount = (int) Math.ceil(Double
					.valueOf(anzahlGeanderterDaten)
					/ Double.valueOf(PAGESIZECOUNT));
			this.pageCount.setValue(String.valueOf(pageCount));
			currentPageIndex = new SimpleStringProperty(String.valueOf(1));
			// Both wrappers share currentPageIndex, pageCount and the listener, so the top and
			// bottom controls always show the same page.
			pageChangeWrapperTop = new PageChangeWrapper(currentPageIndex,
					this.pageCount, pageChangeListener);
			pageChangeWrapperBottom = new PageChangeWrapper(currentPageIndex,
					this.pageCount, pageChangeListener);
			// Wrapper für die Top- und Bottom Wrapper
			VBox wrapper = new VBox();
			wrapper.getChildren().addAll(pageChangeWrapperTop, fileItemWrapper,
					pageChangeWrapperBottom);
			setCenter(wrapper);
		} else {
			setCenter(fileItemWrapper);
		}

		updateFileList();
	}

	/**
	 * Posts itself to the FX thread if needed and returns, so the widgets are only touched on that
	 * thread.
	 */
	private void updatePlayStopDelButton(final SyncConstants.EBackendStatus newStatus) {
		// align to fxThread
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(new Runnable() {
				public void run() {
					updatePlayStopDelButton(newStatus);
				}
			});
			return;
		}
		if (newStatus == SyncConstants.EBackendStatus.SYNCHRONISATION_GESTARTET
				|| newStatus == SyncConstants.EBackendStatus.SYNCHRONISATION_RUNS) {
			playPauseBtn.setGraphic(new ImageView(GuiResources
					.getLocation("images/icon-pause.png")));
			// While running, the button shows the pause icon but is tagged "play", and deleting
			// the job is blocked.
			playPauseBtn.setUserData("play");
			delAuftrag.setDisable(true);
			playPauseBtn.setDisable(false);
			infoText.setText(newStatus.getText());
		} else if (newStatus == SyncConstants.EBackendStatus.SYNCHRONISATION_ABGEBROCHEN_BENUTZER
				|| newStatus == SyncConstants.EBackendStatus.SYNCHRONISATION_ABGEBROCHEN_SYSTEM) {
			playPauseBtn.setGraphic(new ImageView(GuiResources
					.getLocation("images/icon-play.png")));
			// After a user or system cancel, the play icon is shown with the "pause" tag, and both
			// buttons are enabled.
			playPauseBtn.setUserData("pause");
			playPauseBtn.setDisable(false);
			delAuftrag.setDisable(false);
			infoText.setText(newStatus.getText());
		} else if (newStatus == SyncConstants.EBackendStatus.SYNCHRONISATION_ABBRUCH_AUSGELOST) {
			playPauseBtn.setGraphic(new ImageView(GuiResources
					.getLocation("images/icon-pause.png")));
			playPauseBtn.setUserData("disabled");
			playPauseBtn.setDisable(true);
			delAuftrag.setDisable(true);
			infoText.setText(newStatus.getText());
		} else {
			// Any other status disables play/pause but leaves the delete button's state and the
			// info text as they were.
			playPauseBtn.setGraphic(new ImageView(GuiResources
					.getLocation("images/icon-play.png")));
			playPauseBtn.setUserData("disabled");
			playPauseBtn.setDisable(true);
		}
	}

	/**
	 * Rebuilds the rows for the slice from startOffset up to startOffset + PAGESIZECOUNT, capped
	 * at the list size. Example with 120 files on page 3: startOffset 100, and 150 > 120, so
	 * toIndex is 120, giving 20 rows.
	 */
	private void updateFileList() {
		fileItemWrapper.getChildren().clear();
		if (fileList == null) {
			return;
		}
		int toIndex = 0;
		if (startOffset + PAGESIZECOUNT > fileList.size()) {
			toIndex = fileList.size();

		} else {
			toIndex = startOffset + PAGESIZECOUNT;

		}
		// An empty list gives toIndex 0, which leaves the wrapper empty.
		if (toIndex == 0) {
			return;
		}
		for (ObservableUploadFileDto uploadFileDto : fileList.subList(
				startOffset, toIndex)) {
			// lastItem is true only for the final element of the whole list, not of the current
			// page.
			boolean lastItem = fileList.indexOf(uploadFileDto) == (fileList
					.size() - 1);
			fileItemWrapper.getChildren().add(
					new FileUploadItemBar(uploadFileDto, lastItem,
							deleteHandler, backend.getTs(), true, false));
		}
	}

	/**
	 * Does nothing on page 1. Otherwise it lowers the page number stored as a string and redraws.
	 */
	protected void showPrevPage() {
		Integer valueOfCurrentPageindex = Integer.valueOf(currentPageIndex
				.getValue());
		// erste Seite ist bereits aktiv
		if (valueOfCurrentPageindex <= 1) {
			return;
		}
		currentPageIndex
				.setValue(String.valueOf(valueOfCurrentPageindex - 1));
		showPage();

	}

	/**
	 * Converts the 1-based page number to an offset; page 2 gives (2 - 1) * 50 = 50.
	 */
	private void showPage() {
		fileItemWrapper.getChildren().clear();

		startOffset = (Integer.valueOf(currentPageIndex.getValue()) - 1)
				* PAGESIZECOUNT;

		updateFileList();
	}

	/**
	 * Does nothing once the page number reaches pageCount. Otherwise it raises the page number and
	 * redraws.
	 */
	protected void showNextPage() {
		Integer valueOfCurrentPageindex = Integer.valueOf(currentPageIndex
				.getValue());
		// letzte Seite ist bereits aktiv
		if (valueOfCurrentPageindex >= Integer.valueOf(pageCount.getValue())) {
			return;
		}
		currentPageIndex
				.setValue(String.valueOf(valueOfCurrentPageindex + 1));
		showPage();
	}

}
