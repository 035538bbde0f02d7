/*
 * Shared building blocks for the dialogs: createStage gives a titled stage with the application
 * icon, createScene attaches dialog.css, and createButtonBar lines buttons up right-aligned with
 * 10 px spacing. initStage then makes the stage an application-modal utility window owned by
 * primaryStage and shows it. Because modality, style and owner can only be set before a stage is
 * first shown, initStage must run once per stage, before any other show call.
 */
package com.alrorex.tpq.sync.gui.controls.dialog;

import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class DialogHelper {

	public static Stage createStage(String title) {

		Stage stage = new Stage();
		stage.setTitle(title);
		stage.getIcons().add(new Image(SyncConstants.APPICON));
		return stage;

	}

	public static void initStage(Stage primaryStage, Stage stage, Scene scene) {

		stage.initModality(Modality.APPLICATION_MODAL);
		stage.initStyle(StageStyle.UTILITY);
		stage.initOwner(primaryStage);
		stage.setScene(scene);
		// show() rather than showAndWait(), so callers return immediately and learn the outcome
		// through button handlers.
		stage.show();

	}

	public static Scene createScene(Parent root) {
		Scene scene = new Scene(root);
		scene.getStylesheets().add(GuiResources.getLocation("dialog.css"));
		return scene;
	}

	public static HBox createButtonBar(Button... btn) {

		HBox buttonWrapper = new HBox();
		buttonWrapper.setSpacing(10);
		buttonWrapper.setAlignment(Pos.BASELINE_RIGHT);
		buttonWrapper.getChildren().addAll(btn);
		return buttonWrapper;

	}

	/**
	 * Confirm dialogs call onOk for the yes button and onCancel for the no button.
	 */
	public interface IConfirmHandler extends IMessageHandler {

		public void onCancel();

	}

	public interface IMessageHandler {

		public void onOk();

	}

}
