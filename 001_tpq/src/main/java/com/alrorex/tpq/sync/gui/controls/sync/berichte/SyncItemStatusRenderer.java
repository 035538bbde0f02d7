/*
 * A list cell that turns one ISyncItemStatus into a German sentence with up to two icons, one for
 * the action (download/upload) and one for the result (success/error). The sentence is assembled
 * from the type label, the quoted name, a phrase chosen by the result, a verb chosen by the
 * action, an optional suffix and the exception text; info items show only their name. The nodes
 * are created once per cell and reused as the list recycles cells, so each update resets both
 * icons first. Examples: OK with DOWNLOAD gives "<type> 'a.txt' wurde heruntergeladen"; ERROR with
 * UPLOAD gives "... konnte nicht hochgeladen werden"; no result with LOCAL_DELETE gives "... wird
 * bei der nächsten Synchronisation gelöscht".
 */
package com.alrorex.tpq.sync.gui.controls.sync.berichte;

import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.controls.IconWrapper;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class SyncItemStatusRenderer extends ListCell<ISyncItemStatus> {

	protected HBox renderer;
	protected Label label;
	protected FileFolderIcon iconArt;
	protected FileFolderIcon iconStatus;

	protected ImageView iconUpload;
	protected ImageView iconDownload;
	protected ImageView iconError;
	protected ImageView iconSuccess;
	protected ImageView iconNochOffen;

	public SyncItemStatusRenderer() {

		renderer = new HBox();
		renderer.setSpacing(5.0);
		renderer.setPadding(new Insets(0, 0, 0, 15));

		label = new Label();

		// Both start without an image path; each update assigns or clears them.
		iconArt = new FileFolderIcon(null);
		iconStatus = new FileFolderIcon(null);

		// Icons erzeugen
		iconUpload = new ImageView(SyncConstants.UPLOADICON);
		iconDownload = new ImageView(SyncConstants.DOWNLOADICON);
		iconError = new ImageView(SyncConstants.ERRORICON);
		iconSuccess = new ImageView(SyncConstants.SUCCESSICON_SMALL);
		iconNochOffen = new ImageView(SyncConstants.INFOICON);

		// Display order: action icon, result icon, then the text.
		renderer.getChildren().addAll(iconArt, iconStatus, label);

	}

	@Override
	protected void updateItem(final ISyncItemStatus item, final boolean empty) {

		// Off the FX thread the same call is re-queued onto it and nothing is changed now.
		if (!Platform.isFxApplicationThread()) {

			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					updateItem(item, empty);
				}
			});

			return;

		}

		// super.updateItem keeps the cell's item and empty state in line with the list before the
		// graphic is set.
		super.updateItem(item, empty);

		if (!empty) {

			// The type label is used both in the sentence and in the action tooltip.
			String type = item.isFolder() ? SyncConstants.SyncTyp.FOLDER
					.getLabel() : SyncConstants.SyncTyp.FILE.getLabel();

			StringBuilder builder = new StringBuilder();

			// Info item bekommt keinen Context Titel
			if (!item.isInfoItem()) {
				builder.append(type);
				builder.append(" '");
			}

			builder.append(item.getName());

			if (!item.isInfoItem()) {
				builder.append("'");
			}

			String extraAppend = "";
			// Cleared because a reused cell may still carry the previous item's icon.
			iconStatus.setIcon((String) null);

			// Wenn vor der Synchronisation (mit Action)
			if (item.getSyncActionResult() == null && !item.isInfoItem()) {

				builder.append(" wird bei der nächsten Synchronisation ");

			} else if (!item.isInfoItem()) {

				switch (item.getSyncActionResult()) {

				case OK:
					iconStatus.setIcon(iconSuccess);
					iconStatus
							.setTooltipTranslate("tpq.sync.tooltip.syncItemStatus.success");
					builder.append(" wurde ");
					break;

				case ERROR:
					iconStatus.setIcon(iconError);
					iconStatus
							.setTooltipTranslate("tpq.sync.tooltip.syncItemStatus.error");
					builder.append(" konnte nicht ");
					extraAppend = " werden";
					break;

				// Any other result adds neither a phrase nor an icon.
				default:
					// Nichts tun
				}

			}

			// Cleared for the same reason; only download and upload set an action icon again.
			iconArt.setIcon((String) null);

			if (item.getSyncAction() != null && !item.isInfoItem()) {

				switch (item.getSyncAction()) {

				case DOWNLOAD:
					iconArt.setIcon(iconDownload);
					iconArt.setTooltipTranslate(
							"tpq.sync.tooltip.syncItemArt.download",
							type);
					builder.append("heruntergeladen");
					break;

				case UPLOAD:
					iconArt.setIcon(iconUpload);
					iconArt.setTooltipTranslate(
							"tpq.sync.tooltip.syncItemArt.upload", type);
					builder.append("hochgeladen");
					break;

				// Delete, conflict and rename add text only, so the action icon stays empty.
				case LOCAL_DELETE:
					builder.append("gelöscht");
					break;

				case LOCAL_CONFLICT:
					builder.append("in den Konfliktordner verschoben");
					break;

				case LOCAL_RENAME:
					builder.append("umbenannt");
					break;

				default:
					// Nichts tun

				}

			}

			// Non-empty only after ERROR, closing the "konnte nicht ... werden" phrase.
			builder.append(extraAppend);

			// Wenn vorhanden: Exception anhängen
			if (item.getException() != null) {
				// Appended for info items too, using the exception's toString in parentheses.
				builder.append(" ("
						+ item.getException() + ")");
			}

			label.setText(builder.toString());
			setGraphic(renderer);
		} else {
			// Wiederverwendete leere Zelle leeren
			setGraphic(null);
		}

	}

	/**
	 * Small icon holder passing 15×15 and Pos.CENTER to IconWrapper and adding the statusIcon
	 * style class.
	 */
	protected class FileFolderIcon extends IconWrapper {

		/**
		 * kleines Icon vor der Datei liefern
		 * */
		public FileFolderIcon(String path) {

			super(path, 15, 15, Pos.CENTER, null);
			this.getStyleClass().add("statusIcon");

		}

	}

}
