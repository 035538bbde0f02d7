/*
 * This is the base stage for the app's windows: it builds a 68-pixel logo bar on top and a content
 * area filled by the subclass's createContent, and applies the app stylesheets. It can also dock a
 * save/cancel bar at the bottom. The constructor calls createContent and getMinimumSize, so those
 * overrides run before the subclass constructor body. showSaveDialog docks the bar and stores a
 * handler. A click on either button calls that handler, chosen by button id, and then removes the
 * bar through hideSaveDialog, which also clears the showing flag.
 */
package com.alrorex.tpq.sync.gui;

import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import java.awt.Dimension;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public abstract class TpqWindow
	extends Stage {

	/**
	 * Both buttons share this handler; the clicked button's id decides which callback runs.
	 */
	private EventHandler< MouseEvent > mouseHandler = new EventHandler< MouseEvent >() {
		@Override
		public void handle( MouseEvent event ) {
			fireSaveEvent( ( ( Button )event.getSource() ).getId() );
			// fireSaveEvent has already hidden the bar; hiding again leaves the same state.
			hideSaveDialog();
		}
	};

	private ISaveDialogHandler dialogHandler;

	private BorderPane root;
	private HBox saveDialogWrapper;
	private boolean isSaveDialogShowing;

	protected BorderPane logoPane;
	protected Label titleLabel;

	public TpqWindow() {
		initStyle( StageStyle.DECORATED );
		// The default 1200x600 serves as both the minimum and the initial size; subclasses can
		// override getMinimumSize.
		final Dimension size = getMinimumSize();
		setMinWidth( size.width );
		setMinHeight( size.height );
		setWidth( size.width );
		setHeight( size.height );

		logoPane = new BorderPane();
		logoPane.setId( "logoPane" );
		logoPane.setMinHeight( 68 );
		logoPane.setMaxHeight( 68 );

		final ImageView logo = new ImageView( SyncConstants.LOGOICON );
		BorderPane.setMargin( logo, new Insets( 0, 0, 0, 10 ) );
		BorderPane.setAlignment( logo, Pos.CENTER );
		logo.setId( "logo" );
		logoPane.setLeft( logo );

		final BorderPane contentPane = new BorderPane();
		contentPane.setId( "contentPane" );
		// createContent is called from this constructor, so subclass fields with initializers are
		// not set yet. A null result leaves the content area empty.
		final Node content = createContent();
		if ( content != null ) {
			contentPane.setCenter( content );
		}

		root = new BorderPane();
		root.setId( "root" );
		root.setCenter( contentPane );
		root.setTop( logoPane );
		logoPane.toFront();

		final Scene scene = new Scene( root );
		// Both stylesheets apply to every node in this scene.
		scene.getStylesheets().addAll(
			new String[] { GuiResources.getLocation( "sync.css" ),
				GuiResources.getLocation( "calendar_styles.css" ) } );

		setScene( scene );
	}

	protected abstract Node createContent();

	protected Dimension getMinimumSize() {
		return new Dimension( 1200, 600 );
	}

	protected void setLogoPaneRightNode( Node node ) {
		logoPane.setRight( node );
	}

	private void fireSaveEvent( String id ) {
		// showSaveDialog must have supplied a handler before any button is clicked; otherwise this
		// throws.
		if ( dialogHandler == null ) {
			throw new RuntimeException( "BUG: Handler darf nicht Null sein!" );
		}

		// The ids compared here are the ones assigned in initSaveDialogWrapper; any other id
		// throws.
		if ( "Abbrechen".equals( id ) ) {
			dialogHandler.onSaveDialogCancel();
		} else if ( "Speichern".equals( id ) ) {
			dialogHandler.onSaveDialogSave();
		} else {
			throw new RuntimeException( "BUG: es wird weder Abbrechen noch Speichern übermittelt!" );
		}

		hideSaveDialog();
	}

	public void showSaveDialog( ISaveDialogHandler handler ) {
		// The bar is built once and reused. Each call replaces the stored handler, so only the
		// most recent caller is notified.
		if ( saveDialogWrapper == null ) {
			initSaveDialogWrapper();
		}
		root.setBottom( saveDialogWrapper );
		isSaveDialogShowing = true;
		dialogHandler = handler;
	}

	private void initSaveDialogWrapper() {
		saveDialogWrapper = new HBox();
		saveDialogWrapper.getStyleClass().add( "dockDialog" );
		saveDialogWrapper.setSpacing( 10 );
		saveDialogWrapper.setPrefHeight( 50 );
		saveDialogWrapper.setAlignment( Pos.CENTER_RIGHT );

		final Button saveBtn = new Button( "Speichern" );
		saveBtn.setId( "Speichern" );
		saveBtn.setMinWidth( 150 );
		saveBtn.setMaxWidth( 150 );
		saveBtn.setMinHeight( 30 );
		saveBtn.setMaxHeight( 30 );
		saveBtn.setOnMouseClicked( mouseHandler );
		saveBtn.getStyleClass().addAll( "dockDialogButton", "orange" );
		saveDialogWrapper.getChildren().add( saveBtn );

		final Button cancelBtn = new Button( "Abbrechen" );
		cancelBtn.setId( "Abbrechen" );
		cancelBtn.setMinWidth( 150 );
		cancelBtn.setMaxWidth( 150 );
		cancelBtn.setMinHeight( 30 );
		cancelBtn.setMaxHeight( 30 );
		cancelBtn.getStyleClass().add( "dockDialogButton" );
		cancelBtn.setOnMouseClicked( mouseHandler );
		saveDialogWrapper.getChildren().add( cancelBtn );

		// Building the bar also docks it, and showSaveDialog docks it again right after.
		root.setBottom( saveDialogWrapper );
	}

	public boolean isSaveDialogShowing() {
		return isSaveDialogShowing;
	}

	public void hideSaveDialog() {
		// The bar and the stored handler are kept for the next showSaveDialog.
		root.setBottom( null );
		isSaveDialogShowing = false;
	}

	/**
	 * These are the callbacks for the docked bar; one of them runs per button click, before the
	 * bar is hidden.
	 */
	public interface ISaveDialogHandler {
		void onSaveDialogSave();

		void onSaveDialogCancel();
	}
}
