/*
 * The main application window swaps one content pane into the center of a border layout and shows
 * the side menu for every view except the setup assistant. Menu clicks arrive in handle, which
 * maps the clicked node's id to a menu entry and calls the matching showView method. Each view is
 * created on first use, kept in a field and reused afterwards. setView performs the actual swap
 * and re-posts itself to the JavaFX thread when called from another thread. The right side of the
 * logo bar holds a plus button that opens the assistant, except while the assistant is shown, when
 * it holds the assistant icon.
 */
package com.alrorex.tpq.sync.gui;

import com.alrorex.tpq.sync.backend.api.ISyncBackendInstance;
import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.controls.MainMenu;
import com.alrorex.tpq.sync.gui.controls.MainMenu.EMainMenuButton;
import com.alrorex.tpq.sync.gui.controls.assistent.AssistentMainPanel;
import com.alrorex.tpq.sync.gui.controls.assistent.ISyncAssistentCloseHandler;
import com.alrorex.tpq.sync.gui.controls.sync.berichte.SyncBerichteMainPanel;
import com.alrorex.tpq.sync.gui.controls.sync.einstellungen.SyncEinstellungenMainPanel;
import com.alrorex.tpq.sync.gui.controls.sync.info.SyncInfoMainPanel;
import com.alrorex.tpq.sync.gui.controls.sync.status.SyncStatusMainPanel;
import com.alrorex.tpq.sync.gui.controls.tooltip.TpqSyncTooltip;
import com.alrorex.tpq.sync.gui.controls.upload.UploaderMainPanel;
import com.alrorex.tpq.sync.gui.controls.upload.berichte.UploadBerichteMainPanel;
import com.alrorex.tpq.sync.gui.handler.ISyncShowBerichteHandler;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class MainPanel
	extends TpqWindow implements EventHandler< ActionEvent >, ISyncAssistentCloseHandler, ISyncShowBerichteHandler {

	/**
	 * Both fields are assigned in createContent, which the TpqWindow constructor calls before this
	 * class's constructor body runs. Because the fields have no initializers, those values are not
	 * overwritten afterwards.
	 */
	private BorderPane contentWrapper;
	private MainMenu menu;

	private AssistentMainPanel assistentView;
	private SyncStatusMainPanel statusView;
	private SyncEinstellungenMainPanel syncEinstellungenView;
	private SyncInfoMainPanel infoView;

	private UploadBerichteMainPanel uploadBerichteView;
	private SyncBerichteMainPanel syncBerichteView;

	private UploaderMainPanel uploaderView;

	public MainPanel() {
		// menu is already set here because the superclass constructor has run createContent.
		menu.setStatusUploadButtonVisible( false );
		setTitle( SyncConstants.productName );
	}

	@Override
	protected Node createContent() {
		contentWrapper = new BorderPane();
		menu = new MainMenu( this );

		return contentWrapper;
	}

	/**
	 * The scene graph may only be changed on the JavaFX thread, so a call from any other thread is
	 * queued with runLater and returns at once. The swap then happens later, on the FX thread.
	 */
	private synchronized void setView( final Pane view, final String nodeId ) {
		if ( !Platform.isFxApplicationThread() ) {
			Platform.runLater( new Runnable() {
				public void run() {
					setView( view, nodeId );
				}

			} );
			return;
		}
		// The assistant takes the full width: the menu is hidden and removed from the left slot.
		// Every other view puts the menu back and shows it.
		if ( EMainMenuButton.ASSISTENT.getId().equals( nodeId ) ) {
			menu.hidden();
			contentWrapper.setLeft( null );
		} else {
			contentWrapper.setLeft( menu );
			menu.show();
		}

		contentWrapper.setCenter( view );
	}

	@Override
	public void assistentClose( boolean hideWindow ) {
		// The assistant may ask for the whole window to be hidden. Either way the status view is
		// shown next, so the window reopens there.
		if ( hideWindow ) {
			TpqSyncGui.hideWindow();
		}
		showViewStatus();
	}

	@Override
	public void handle( ActionEvent event ) {
		// The source node's id must match one of the menu button ids. Sync reports opened from the
		// menu get a null backend, so no instance is preselected.
		EMainMenuButton btn = EMainMenuButton.valueById( ( ( Node )event.getSource() ).getId() );
		switch ( btn ) {
			case ASSISTENT:
				showViewAssistent();
				break;
			case SYNCBERICHTE:
				showViewSyncBerichte( null );
				break;
			case UPLOADBERICHTE:
				showViewUploadBerichte();
				break;
			case SYNCEINSTELLUNGEN:
				showViewEinstellungen();
				break;
			case UPSTATUS:
				showViewUploader();
				break;
			case HILFE:
				showViewHilfe();
				break;
			case APPINFO:
				showViewInfo();
				break;
			case SYNCSTATUS:
				showViewStatus();
				break;
		}
	}

	/**
	 * Only views that already exist are refreshed; views never opened are still null and are
	 * skipped. The info, upload and assistant views are not refreshed here.
	 */
	public void updatePanel() {
		if ( statusView != null ) {
			statusView.update();
		}
		if ( syncBerichteView != null ) {
			syncBerichteView.update();
		}
		if ( syncEinstellungenView != null ) {
			syncEinstellungenView.update();
		}
	}

	public void showViewStatus() {
		if ( statusView == null ) {
			// The status view is given this window when it is built.
			statusView = new SyncStatusMainPanel( this );
		}
		setView( statusView, EMainMenuButton.SYNCSTATUS.getId() );
		setLogoPaneRightNode( getPlusButton() );
		menu.setActiveButton( 0 );
	}

	public void showViewAssistent() {
		if ( assistentView == null ) {
			assistentView = new AssistentMainPanel( this );
		}
		// reset runs every time the assistant opens, so it restarts from its beginning even when
		// the panel instance is reused.
		assistentView.reset();
		setView( assistentView, EMainMenuButton.ASSISTENT.getId() );
		// The plus button is replaced by the assistant icon. Leaving the assistant through any
		// other showView method puts a fresh plus button back.
		setLogoPaneRightNode( getAssiLogo() );
	}

	private ImageView getAssiLogo() {
		ImageView imageView = new ImageView( SyncConstants.ASSISTENTICON );
		BorderPane.setMargin( imageView, new Insets( 10 ) );
		return imageView;
	}

	private void showViewEinstellungen() {
		if ( syncEinstellungenView == null ) {
			syncEinstellungenView = new SyncEinstellungenMainPanel();
		}
		// Settings are reloaded each time the view is shown, not only when it is created.
		syncEinstellungenView.update();
		setView( syncEinstellungenView, EMainMenuButton.SYNCEINSTELLUNGEN.getId() );
		setLogoPaneRightNode( getPlusButton() );
	}

	public void showViewUploader() {
		if ( uploaderView == null ) {
			uploaderView = new UploaderMainPanel();
		}
		setView( uploaderView, EMainMenuButton.UPSTATUS.getId() );
		setLogoPaneRightNode( getPlusButton() );
		menu.setActiveButton( 3 );
	}

	private void showViewInfo() {
		if ( infoView == null ) {
			infoView = new SyncInfoMainPanel();
		}
		setView( infoView, EMainMenuButton.APPINFO.getId() );
		setLogoPaneRightNode( getPlusButton() );
	}

	private void showViewHilfe() {
		setLogoPaneRightNode( getPlusButton() );
	}

	private void showViewSyncBerichte( ISyncBackendInstance backend ) {
		if ( syncBerichteView == null ) {
			syncBerichteView = new SyncBerichteMainPanel();
		}
		setView( syncBerichteView, EMainMenuButton.SYNCBERICHTE.getId() );
		setLogoPaneRightNode( getPlusButton() );
		menu.setActiveButton( 1 );
		// A backend comes only through onShowBerichte. It is selected after the view is in place.
		if ( backend != null ) {
			syncBerichteView.setOpenInstance( backend );
		}
	}

	public void showViewUploadBerichte() {
		if ( uploadBerichteView == null ) {
			uploadBerichteView = new UploadBerichteMainPanel();
		}
		setView( uploadBerichteView, EMainMenuButton.UPLOADBERICHTE.getId() );
		setLogoPaneRightNode( getPlusButton() );
	}

	/**
	 * A new wrapper and button are built on every call. The fixed 68x68 size matches the 68-pixel
	 * logo bar height set in TpqWindow, and a click opens the assistant.
	 */
	private StackPane getPlusButton() {
		final StackPane assiButtonWrapper = new StackPane();
		assiButtonWrapper.getStyleClass().add( "assiButtonWrapper" );
		assiButtonWrapper.setAlignment( Pos.CENTER );
		assiButtonWrapper.setMinSize( 68, 68 );
		assiButtonWrapper.setMaxSize( 68, 68 );
		assiButtonWrapper.setPadding( new Insets( 10 ) );

		final Button assiButton = new Button();
		assiButton.setMinSize( 0, 0 );
		assiButton.setMaxSize( Double.MAX_VALUE, Double.MAX_VALUE );
		assiButton.getStyleClass().add( "assiButton" );
		assiButton.setOnMouseClicked( new EventHandler< MouseEvent >() {
			@Override
			public void handle( MouseEvent event ) {
				showViewAssistent();
			}
		} );
		assiButtonWrapper.getChildren().add( assiButton );
		TpqSyncTooltip.installTranslate( assiButton, "tpq.sync.tooltip.plusButton" );
		return assiButtonWrapper;
	}

	@Override
	public void onShowBerichte( ISyncBackendInstance backend ) {
		showViewSyncBerichte( backend );
	}
}
