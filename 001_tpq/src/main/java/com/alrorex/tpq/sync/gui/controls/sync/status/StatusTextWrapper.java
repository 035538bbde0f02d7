/*
 * Right-hand part of one status row: a block with the last and next sync time, a wrapping status
 * text, an optional reports button and a square start/stop button. One shared mouse handler tells
 * the two buttons apart by node id, so the ids set at creation must match the strings it compares.
 * The owning bar feeds backend events into update, updateSyncButton, setPlayIcon,
 * setButtonDisabled and onSyncResultAvailable. These can arrive off the FX thread, so each UI
 * change either runs directly on the FX thread or is queued with Platform.runLater.
 */
package com.alrorex.tpq.sync.gui.controls.sync.status;

import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.ISyncItemStatus;
import com.alrorex.tpq.sync.backend.core.ISyncTreeNodeStatusCallback;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.TpqStatusText;
import com.alrorex.tpq.sync.gui.controls.tooltip.TpqSyncTooltip;
import com.alrorex.tpq.sync.gui.handler.ISyncShowBerichteHandler;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Schicht, welche den letzen Synchron Date, den nächsten Sync Date und den Status zeigt. In dieser Schicht wird auch das Handle fuer das Starten der Sync.Prozesse eingebaut.
 * 
 * 
 * 
 */
public class StatusTextWrapper extends HBox {
	
	/**
	 * Created per instance from the runtime class, so a subclass logs under its own name.
	 */
	protected Log LOG = LogFactory.getLog(this.getClass());

	/**
	 * Edge length in pixels for both square buttons; min and max are set to it so the layout
	 * cannot stretch them.
	 */
	private static final int BUTTONHEIGHT = 35;

	private ISyncBackendInstance backend;
	private ISyncShowBerichteHandler showBerichteHandler;

	/**
	 * On the sync button it toggles: a running sync is stopped (passing true), otherwise a visible
	 * reports button is hidden and a sync is started. Any exception from the backend is logged and
	 * shown in a dialog under the failed-connection title, with empty text when the exception has
	 * no message.
	 */
	public EventHandler<MouseEvent> buttonClickedEventHandler = new EventHandler<MouseEvent>() {

		@Override
		public void handle(MouseEvent event) {
			if (((Node) event.getSource()).getId().equals("manuelSyncBtn")) {
				try {
					if (backend.isSynchronisationRunning()) {
						backend.stopSynchronisation(true);
						LOG.info("stop synchonisation for '" + backend.getConfig().getDatenraumName() +"'");
					} else {
						// Hiding the reports button before a new run means it comes back only if
						// the new results contain an error.
						if (isShowBerichtButton()) {
							updateShowBerichteButton(false);
						}
						backend.startSynchronisation();
						LOG.info("start synchonisation for '" + backend.getConfig().getDatenraumName() +"'");
					}
				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
					TranslationService.getInstance().showMessageDialog(null, null, "tpq.sync.dialog.title.connection.failed", StringHelper.isEmpty(e.getMessage()) ? "" : e.getMessage(), (Serializable[]) null);
				}
			} else if (((Node) event.getSource()).getId().equals("showErrorLogBtn")) {
				// With no handler, a click on the reports button does nothing.
				if(showBerichteHandler != null)
					showBerichteHandler.onShowBerichte(backend);
			}

		}

	};
	private ShowBerichteViewBtn showErrorLogBtn;
	private TpqStatusText statusText;
	private SyncTimeTextWrapper syncTimeTextWrapper;
	private Button manuelSyncBtn;
	private TpqSyncTooltip syncButtonTooltip;

	/**
	 * Children are added left to right: time block, status text, sync button. A reports button
	 * shown later is appended after the sync button, at the far right.
	 */
	public StatusTextWrapper(ISyncBackendInstance backend, ISyncShowBerichteHandler showBerichteHandler) {
		super();
		
		this.backend = backend;
		this.showBerichteHandler = showBerichteHandler;
		getStyleClass().add("statusTextWrapper");

		setAlignment(Pos.CENTER_RIGHT);
		// Lets this box take the spare width of the parent HBox; CENTER_RIGHT then pushes its
		// content to the right edge.
		HBox.setHgrow(this, Priority.ALWAYS);

		setSpacing(5);
		syncTimeTextWrapper = new SyncTimeTextWrapper();

		getChildren().add(syncTimeTextWrapper);

		// Shows INITIALISED until the first status update arrives.
		statusText = new TpqStatusText(SyncConstants.EBackendStatus.INITIALISED);
		statusText.getStyleClass().add("statustext");
		statusText.setWrapText(true);
		getChildren().add(statusText);

		// Queues a hide while no button exists yet, so it only leaves the reference null.
		updateShowBerichteButton(false);

		manuelSyncBtn = new Button("", new ImageView(SyncConstants.PLAYICON));
		manuelSyncBtn.setMinHeight(BUTTONHEIGHT);
		manuelSyncBtn.setMaxHeight(BUTTONHEIGHT);
		manuelSyncBtn.setMinWidth(BUTTONHEIGHT);
		manuelSyncBtn.setMaxWidth(BUTTONHEIGHT);
		manuelSyncBtn.setId("manuelSyncBtn");
		manuelSyncBtn.setOnMouseClicked(buttonClickedEventHandler);
		// The sync button starts disabled and becomes usable only once setButtonDisabled(false)
		// runs.
		manuelSyncBtn.setDisable(true);
		HBox.setMargin(manuelSyncBtn, new Insets(0, 10, 0, 0));
		getChildren().add(manuelSyncBtn);

		initTooltip();

	}

	private void initTooltip() {
		TpqSyncTooltip.installTranslate(statusText, "tpq.sync.tooltip.statusText");
		// The returned tooltip is kept so updateSyncButton can switch its text between the start
		// and stop keys.
		syncButtonTooltip = TpqSyncTooltip.installTranslate(manuelSyncBtn, "tpq.sync.tooltip.manuelSyncBtn.start");
	}

	/**
	 * Aktualisiert Status Text und die Labels für die Sync Zeiten
	 * 
	 * @param status
	 */
	public void update(SyncConstants.EBackendStatus status) {
		// The time labels reread both dates from the backend and are updated on the FX thread,
		// queued if needed.
		statusText.update(status);
		syncTimeTextWrapper.updateSyncDates();
	}

	/**
	 * Picks the "required" variant of the play icon when a sync is needed; the bar passes true on
	 * SYNCHRONISATION_ERFORDERLICH.
	 */
	public void setPlayIcon(boolean syncReqiured) {

		if (syncReqiured) {
			setManuellSyncBtnIcon(SyncConstants.PLAYICON_REQUIRED);
		} else {
			setManuellSyncBtnIcon(SyncConstants.PLAYICON);
		}

	}

	/**
	 * While a sync runs, the button shows the stop icon and stop tooltip; otherwise the play icon,
	 * its required variant when isRequried is true, and the start tooltip.
	 */
	public void updateSyncButton(boolean runs, boolean isRequried) {
		
		if(manuelSyncBtn == null)
			return;

		if (runs == false) {
			syncButtonTooltip.setTextTranslate("tpq.sync.tooltip.manuelSyncBtn.start");
			setPlayIcon(isRequried);
		} else {
			syncButtonTooltip.setTextTranslate("tpq.sync.tooltip.manuelSyncBtn.stop");
			setManuellSyncBtnIcon(SyncConstants.STOPICON);
		}
	}

	/**
	 * Applies the graphic directly on the FX thread and queues the same change from any other
	 * thread. Each call builds a new ImageView because a JavaFX node can sit in only one place in
	 * the scene graph.
	 */
	private void setManuellSyncBtnIcon(String image) {

		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					manuelSyncBtn.setGraphic(new ImageView(image));
				}
			});
		} else {
			manuelSyncBtn.setGraphic(new ImageView(image));

		}
	}

	/**
	 * Anzeige der letzten und der nächsten Synchronisationszeit
	 * 
	 * 
	 */
	private class SyncTimeTextWrapper extends VBox {

		
		/**
		 * Each row pairs a fixed 40-pixel caption ("letzte:" or "nächste:") with a formatted date.
		 * Caption and date stay null or empty while the backend has no such date.
		 */
		private Label nextsyncTimeText;
		private Label lastsyncTimeText;
		private Label nextsyncTimeLabel;
		private Label LastSyncTimeLabel;
		
		public SyncTimeTextWrapper() {
			super();
			setAlignment(Pos.CENTER_LEFT);
			getStyleClass().add("statustext");

			// A fixed minimum of 140 pixels keeps both time rows readable when the row gets
			// narrow.
			setPrefWidth(140);
			setMinWidth(140);

			// Both dates come from the outer backend field, so the outer constructor must assign
			// backend before it creates this block.
			Date lastSyncDate = getLastSyncDate(backend);
			Date nextSyncDate = getNextSyncDate(backend);
			
			HBox hBoxWrapper = new HBox();

			LastSyncTimeLabel = new Label(lastSyncDate != null ? "letzte:" : null);
			LastSyncTimeLabel.setAlignment(Pos.TOP_LEFT);
			LastSyncTimeLabel.setPrefWidth(40);
			LastSyncTimeLabel.setMinWidth(40);
			hBoxWrapper.getChildren().add(LastSyncTimeLabel);
			
			lastsyncTimeText = new Label(lastSyncDate != null ? TranslationService.dateformat(lastSyncDate) : null);
			hBoxWrapper.getChildren().add(lastsyncTimeText); 
			
			getChildren().add(hBoxWrapper);

			hBoxWrapper = new HBox();
			nextsyncTimeLabel = new Label(nextSyncDate != null ? "nächste:" : null);
			nextsyncTimeLabel.setAlignment(Pos.TOP_LEFT);
			nextsyncTimeLabel.setPrefWidth(40);
			nextsyncTimeLabel.setMinWidth(40);
			hBoxWrapper.getChildren().add(nextsyncTimeLabel);
			
			nextsyncTimeText = new Label(nextSyncDate != null ? TranslationService.dateformat(nextSyncDate) : null);
			hBoxWrapper.getChildren().add(nextsyncTimeText);
			
			getChildren().add(hBoxWrapper);

			initTooltips();
		}

		private void initTooltips() {
			// labels
			TpqSyncTooltip.installTranslate(lastsyncTimeText, "tpq.sync.tooltip.lastsyncTimeText");
			TpqSyncTooltip.installTranslate(nextsyncTimeText, "tpq.sync.tooltip.nextsyncTimeText");
		}
		
		/**
		 * Passes the backend's next sync date through; null when none is set.
		 */
		private Date getNextSyncDate(ISyncBackendInstance backend) {
			Date newSyncDate = null;
			
			if (backend.getNextSyncDate() != null) {
				newSyncDate = backend.getNextSyncDate();
			}
			return newSyncDate;
		}

		/**
		 * A last sync time of 0 or less counts as "never synced" and gives null; a positive
		 * millisecond value becomes new Date(value).
		 */
		private Date getLastSyncDate(ISyncBackendInstance backend) {
			Date lastSyncDate = null;
			
			if (backend.getLastSyncTime() > 0) {
				lastSyncDate = new Date(backend.getLastSyncTime());
			}
			return lastSyncDate;
		}

		/**
		 * Aktualisiert die Anzeige der Sync Zeiten im FX-Thread
		 */
		public void updateSyncDates() {
			if (!Platform.isFxApplicationThread()) {
				Platform.runLater(new Runnable() {
					public void run() {
						updateSyncTimesTextfields();
					}
				});
			} else {
				updateSyncTimesTextfields();
			}
		}

		
		
		/**
		 * Rereads both dates on every call; a missing date sets the caption to null and the date
		 * text to an empty string. It must run on the FX thread, which updateSyncDates ensures.
		 */
		private void updateSyncTimesTextfields() {
			Date lastSyncDate = getLastSyncDate(backend);
			Date newSyncDate = getNextSyncDate(backend);
			nextsyncTimeLabel.setText( newSyncDate == null ? null : "nächste:");
			nextsyncTimeText.setText( newSyncDate == null ? "" : TranslationService.dateformat(newSyncDate));
			LastSyncTimeLabel.setText( lastSyncDate == null ? null : "letzte:");
			lastsyncTimeText.setText( lastSyncDate == null ? "" : TranslationService.dateformat(lastSyncDate));
		}

	}

	/**
	 * Square button that opens the reports.
	 */
	public class ShowBerichteViewBtn extends Button {

		public ShowBerichteViewBtn(SyncConstants.EBackendStatus status) {
			this.setPriority(status);
		}

		/**
		 * Icon and visibility are applied later through runLater, so right after construction the
		 * button has no graphic yet.
		 */
		public void setPriority(SyncConstants.EBackendStatus status) {
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					switch (SyncConstants.EStatusPriority.ERROR) {
					case ERROR:
						setGraphic(new ImageView(GuiResources.getLocation("images/icon-berichte-error.png")));
						setVisible(true);
						break;
					case NORMAL:
						setGraphic(new ImageView(GuiResources.getLocation("images/icon-berichte-off.png")));
						setVisible(false);
						break;
					case INFO:
						setGraphic(new ImageView(GuiResources.getLocation("images/icon-berichte-on.png")));
						setVisible(false);

						break;
					default:
						break;
					}
				}
			});
		}

	}

	/**
	 * Shows the reports button as soon as any item has the action result ERROR, and stops at the
	 * first such item. Items with a null result are skipped, and a list without errors, or an
	 * empty one, hides the button.
	 */
	public void onSyncResultAvailable(List<ISyncItemStatus> resultList, long lastSyncTimeStamp) {
		for (ISyncItemStatus itemStatus : resultList) {
			if (itemStatus.getSyncActionResult() != null && itemStatus.getSyncActionResult().equals(ISyncTreeNodeStatusCallback.SyncTreeNodeStatus.ERROR)) {
				updateShowBerichteButton(true);
				return;
			}
		}

		updateShowBerichteButton(false);
	}

	/**
	 * The change is queued on the FX thread. Hiding removes the button and drops the reference, so
	 * the next show builds a fresh one. Showing adds it only if it is absent, so repeated true
	 * calls still leave a single button.
	 */
	void updateShowBerichteButton(final boolean show) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				if (!show) {
					if (showErrorLogBtn != null) {
						getChildren().remove(showErrorLogBtn);
					}
					showErrorLogBtn = null;
				} else {
					if (showErrorLogBtn == null) {
						showErrorLogBtn = createShowBerichteBtn();
					}
					if (!getChildren().contains(showErrorLogBtn)) {
						getChildren().add(showErrorLogBtn);
					}
				}
			}
		});

	}

	/**
	 * The id and the click handler must match the "showErrorLogBtn" check in the shared handler.
	 */
	private ShowBerichteViewBtn createShowBerichteBtn() {
		ShowBerichteViewBtn showErrorLogBtn = new ShowBerichteViewBtn(SyncConstants.EBackendStatus.INITIALISED);
		showErrorLogBtn.setId("showErrorLogBtn");
		showErrorLogBtn.setMinHeight(BUTTONHEIGHT);
		showErrorLogBtn.setMaxHeight(BUTTONHEIGHT);
		showErrorLogBtn.setMinWidth(BUTTONHEIGHT);
		showErrorLogBtn.setMaxWidth(BUTTONHEIGHT);
		showErrorLogBtn.setId("showErrorLogBtn");
		showErrorLogBtn.setOnMouseClicked(buttonClickedEventHandler);
		HBox.setMargin(showErrorLogBtn, new Insets(0, 10, 0, 0));

		TpqSyncTooltip.installTranslate(showErrorLogBtn, "tpq.sync.tooltip.showErrorLogBtn");
		return showErrorLogBtn;
	}

	/**
	 * Reads the live children list, so a show or hide still waiting in runLater is not reflected
	 * yet.
	 */
	public boolean isShowBerichtButton() {
		return getChildren().contains(showErrorLogBtn);
	}

	public void setButtonDisabled(boolean disabled) {
		// Queued on the FX thread like the other button changes.
		Platform.runLater(() -> manuelSyncBtn.setDisable(disabled));
	}

	

}
