/*
 * Shows a single file or folder as a row in the uploader: an icon, its name, then either a
 * progress bar or its size, and a delete button. The constructor checks that the path is a
 * directory or a regular file and throws a translated exception otherwise. The inner ProgressBar
 * registers itself on the ObservableUploadFileDto as progress listener and failure listener. It
 * moves every callback onto the JavaFX thread and stops listening for progress once the upload is
 * done or has failed. The delete button passes the dto and its folder path to the
 * UploadItemDeleteListener.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader;

import com.alrorex.tpq.base.observable.ObservableUploadFileDto;
import com.alrorex.tpq.plugin.folder.webservice.api.UploadFileDto;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.backend.old1.LokalesDateisystemInfo;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.IconWrapper;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

/** Eine einzelne Datei in der Uploaderübersicht */
public class FileUploadItemBar extends HBox {

	/**
	 * Listener, der benachrichtigt wird, wenn ein Eintrag gelöscht werden
	 * soll
	 * 
	 */
	public static interface UploadItemDeleteListener {
		public boolean onDeleteFolder(String ordnerPfad, boolean onlyIsEmpty);

		public void onDeleteFile(ObservableUploadFileDto uploadFileDto, String parentPath);
	}

	public class FileFolderIcon extends IconWrapper {
		public FileFolderIcon(String path) {
			super(path, 15, 15, Pos.CENTER, "sdsad");
			getStyleClass().add("statusIcon");
		}
	}

	/**
	 * The thumb's width tracks the progress and reaches 200 px at 100%, which matches BAR_WIDTH;
	 * the label in the centre shows done and total sizes.
	 */
	public class ProgressBar extends StackPane implements ObservableUploadFileDto.IProgressListener, ObservableUploadFileDto.IUploadFileFailedListener {
		StackPane	thumb;
		private Label	sizeLabel;
		private ObservableUploadFileDto fileDto;

		private ProgressBar(final ObservableUploadFileDto fileDto) {
			getStyleClass().add("progressBar");
			setAlignment(Pos.CENTER_LEFT);

			thumb = new StackPane();
			thumb.getStyleClass().add("thumb");

			getChildren().add(thumb);

			sizeLabel = new Label();
			StackPane.setAlignment(sizeLabel, Pos.CENTER);
			getChildren().add(sizeLabel);

			this.fileDto = fileDto;

			// A dto that has already failed is marked at once, before the first progress update is
			// drawn.
			if (fileDto.getState() == UploadFileDto.FileState.failed) {
				onFileUploadFailed(fileDto);
			}

			// The start value is 1.0 for a finished file, 0.0 when no progress is known yet, and
			// the stored fraction otherwise. For a 2 MB file at 0.25, bytesDone is 0.5 MB.
			final double progress = (fileDto.getState() == UploadFileDto.FileState.done) ? 1.0
					: (fileDto.getProgress() == null) ? 0.0 : fileDto.getProgress().doubleValue();
			final double bytesDone = progress * fileDto.getFile().length();
			final double bytesTotal = fileDto.getFile().length();

			onProgress(fileDto.getState(), progress, bytesDone, bytesTotal);

			// The bar subscribes only after the initial state has been drawn, so later updates
			// build on it.
			fileDto.addProgressListener(ProgressBar.this);
			fileDto.setUploadFailedListener(ProgressBar.this);
		}

		/**
		 * Setzt die Uploaderleiste bei UI-Update.
		 * 
		 * @param progress
		 *            0..1.0
		 * @param bytesDone
		 *            Anzahl der hochgeladenen Bytes
		 * @param bytesTotal
		 *            Anzahl der Gesamt-Bytes
		 */
		@Override
		public void onProgress(final UploadFileDto.FileState fileState, final Double progress, final double bytesDone, final double bytesTotal) {
			// Callbacks may arrive from upload threads, so they are passed on with
			// Platform.runLater, because scene nodes may only be changed on the FX thread.
			if (Platform.isFxApplicationThread()) {
				setProgress(progress, bytesDone, bytesTotal, fileState);
			} else {

				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						setProgress(progress, bytesDone, bytesTotal, fileState);
					}
				});
			}
		}

		private void setProgress(Double progress, double bytesDone, double bytesTotal, final UploadFileDto.FileState fileState) {
			// The fraction is scaled to percent and then doubled to pixels; 0.5 becomes 50, giving
			// a thumb width of 100 px.
			progress = progress * 100;
			double thumbWidth = progress * 2;
			thumb.setMinWidth(thumbWidth);
			thumb.setMaxWidth(thumbWidth);
			thumb.setPrefWidth(thumbWidth);
			sizeLabel.setText(LokalesDateisystemInfo.parseSizeString(bytesDone) + " / " + LokalesDateisystemInfo.parseSizeString(bytesTotal));

			// Reaching 100% shows the finishing text; the finished look appears only once the
			// state itself is done.
			if (progress >= 100) {
				setPrepareFinish();
			}

			if (fileState == UploadFileDto.FileState.done) {
				setFinishState();
			}
		}

		private void setPrepareFinish() {

			// Fortschritt ist 100%, jetzt muss der Server
			// noch zips entpacken usw.
			sizeLabel.setText("Upload wird abgeschlossen...");
		}

		/** Datei wird nun angezeigt */
		public void setFinishState() {
			thumb.getStyleClass().add("ready");
			sizeLabel.setText("Vollständig");
			// Removing the listener stops later progress events from overwriting the finished
			// text.
			fileDto.removeProgressListener(this);
		}

		@Override
		public void onFileUploadFailed(final ObservableUploadFileDto observableUploadFileDto) {

			// When called off the FX thread, the method reposts itself with runLater and returns,
			// so the style change below only runs on the FX thread.
			if (!Platform.isFxApplicationThread()) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						onFileUploadFailed(observableUploadFileDto);
					}
				});
				return;
			}

			thumb.getStyleClass().add("failed");
			sizeLabel.setText("Fehlgeschlagen");
			fileDto.removeProgressListener(this);
		}
	}

	private static final double	BAR_WIDTH	= 200;
	private ProgressBar						progressBar;

	/**
	 * 
	 * @param uploadFileDto dto
	 * @param isLastItem last item
	 * @param deleteListener deletelistener
	 * @param ts ts
	 * @param showProgressBar showprogress
	 * @param smallLabel small label
	 */
	public FileUploadItemBar(final ObservableUploadFileDto uploadFileDto, boolean isLastItem, final UploadItemDeleteListener deleteListener, TranslationService ts,
			boolean showProgressBar, boolean smallLabel) {
		// The lastItem style class is added only for the final row, so the stylesheet can treat
		// that row differently.
		getStyleClass().add("fileFolderUploadItemBar");
		if (isLastItem) {
			getStyleClass().add("lastItem");
		}

		setAlignment(Pos.CENTER_LEFT);
		setSpacing(10);
		String imageUrl = null;

		// Paths that are neither directory nor file are rejected: a missing path and any other
		// kind produce different error messages.
		if (uploadFileDto.getFile().isDirectory() || uploadFileDto.getFile().isFile()) {
			imageUrl = uploadFileDto.getFile().isDirectory() ? SyncConstants.FOLDERICON : SyncConstants.FILEICON;

			getChildren().add(new FileFolderIcon(imageUrl));

			StackPane labelWrapper = new StackPane();

			String labelString = uploadFileDto.getFile().getName();

			// In small mode only the file name is shown; otherwise the folder path and name are
			// joined with "/".
			if (!smallLabel) {
				labelString = uploadFileDto.getOrdnerPfad() + "/" + uploadFileDto.getFile().getName();
			}

			Label nameLabel = new Label(labelString);
			labelWrapper.setAlignment(Pos.CENTER_LEFT);
			labelWrapper.getChildren().add(nameLabel);
			// The name takes all spare width, which pushes the bar or size label and the delete
			// button to the right.
			HBox.setHgrow(labelWrapper, Priority.ALWAYS);
			getChildren().add(labelWrapper);

			if (showProgressBar) {
				progressBar = new ProgressBar(uploadFileDto);
				// USE_PREF_SIZE for min and max fixes the bar at the 200 px preferred width.
				progressBar.setMinWidth(javafx.scene.layout.Region.USE_PREF_SIZE);
				progressBar.setMaxWidth(javafx.scene.layout.Region.USE_PREF_SIZE);
				progressBar.setPrefWidth(BAR_WIDTH);
				getChildren().add(progressBar);
			} else {
				// Nur DateiGröße dynamisch anzeigen
				Label sizeLabel = new Label(LokalesDateisystemInfo.parseSizeString(uploadFileDto.getFile().length()));
				sizeLabel.setMinWidth(50);
				HBox.setMargin(sizeLabel, new Insets(0, 35, 0, 0));
				getChildren().add(sizeLabel);
			}

		} else {
			if (!uploadFileDto.getFile().exists()) {
				throw ts.createException("error.assistent.einmaligerupload.dialog.title", "error.assistent.einmaligerupload.fileNotFound");
			} else {
				throw ts.createException("error.assistent.einmaligerupload.dialog.title", "error.assistent.einmaligerupload.noFileFolderChoosed");
			}
		}

		Button delButton = new Button("");

		delButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(final MouseEvent event) {
				// With a null listener the button stays visible but clicking it does nothing.
				if (deleteListener != null) {
					deleteListener.onDeleteFile(uploadFileDto, uploadFileDto.getOrdnerPfad());
				}
			}
		});

		getChildren().add(delButton);
	}
}
