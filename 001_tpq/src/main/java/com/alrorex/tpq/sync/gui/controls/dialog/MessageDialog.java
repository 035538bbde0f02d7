/*
 * Shows a message window with wrapped text and an OK button over the given main stage, always
 * building it on the JavaFX application thread. Pressing OK sets value, hides the window and calls
 * the optional handler's onOk.
 */
package com.alrorex.tpq.sync.gui.controls.dialog;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public class MessageDialog extends AbstractDialog {

	public static void showMessageDialog(final Stage primaryStage,
			final String title, final String text,
			final DialogHelper.IMessageHandler handler) {

		// Stages and nodes must be built on the application thread; from any other thread the work
		// is queued with runLater, and this method returns at once.
		if (Platform.isFxApplicationThread()) {
			messageDialog(primaryStage, title, text, handler);
		} else {

			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					messageDialog(primaryStage, title, text, handler);
				}
			});

		}

	}

	private static void messageDialog(final Stage primaryStage,
			final String title, final String text,
			final DialogHelper.IMessageHandler handler) {

		final Stage stage = DialogHelper.createStage(title);

		Label label = new Label(text);
		label.setPrefSize(350, 100);
		label.setAlignment(Pos.BASELINE_CENTER);
		label.setWrapText(true);
		label.autosize();

		Button okBtn = new Button("OK");
		okBtn.setDefaultButton(true);
		okBtn.setAlignment(Pos.BASELINE_RIGHT);
		okBtn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// value is set before the window hides and before the handler runs.
				value = true;
				stage.hide();
				if (handler != null) {
					handler.onOk();
				}
			}
		});

		HBox buttonWrapper = DialogHelper.createButtonBar(okBtn);

		AnchorPane anchorpane = new AnchorPane();
		anchorpane.getStyleClass().add("main_panel");
		// The label is pinned to the top left and the button bar to the bottom right, each with a
		// 10 px margin inside the 400 by 150 pane.
		AnchorPane.setTopAnchor(label, 10.0);
		AnchorPane.setBottomAnchor(buttonWrapper, 10.0);
		AnchorPane.setLeftAnchor(label, 10.0);
		AnchorPane.setRightAnchor(buttonWrapper, 10.0);
		anchorpane.getChildren().addAll(new Node[] { label, buttonWrapper });
		anchorpane.setPrefSize(400, 150);

		DialogHelper.initStage(primaryStage, stage,
				DialogHelper.createScene(anchorpane));
		// ohne sichtbares Hauptfenster (z.B. beim Programmstart) die Größe der Szene übernehmen
		Platform.runLater(stage::sizeToScene);

	}

}
