/*
 * Builds the assistant's welcome screen as a two-column grid: the logo sits in the left column,
 * and a text column on the right holds a caption, a welcome text, one mode button and an info
 * text. A close button sits in the lower right cell. The constructor sets up the column and row
 * constraints and then calls initWelcome, which fills the cells. The single action handler passed
 * in is attached to both the mode button and the close button, so the receiver has to tell them
 * apart by their ids.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

import com.alrorex.tpq.sync.backend.core.SyncConstants;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.HSpacer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * View für den Willkommens Screen des Assistenten
 * 
 */
public class ViewAssistentWelcome extends GridPane {

	/** Description of the content */
	private VBox	content;
	/** Logo mit Bebilderung */
	private ImageView	logo;

	/**
	 * Only the close button is sure to receive the handler; createAssistentButton skips a null
	 * handler, but setOnAction on the close button is called with it in every case.
	 */
	public ViewAssistentWelcome(EventHandler<ActionEvent> actionHandler) {
		// Layout
		ColumnConstraints column1 = new ColumnConstraints();
		// 38%
		column1.setPercentWidth(38);
		// Both columns centre their cells, so the logo stays centred in the narrower left column.
		column1.setHalignment(HPos.CENTER);
		ColumnConstraints column2 = new ColumnConstraints();
		// 62%
		column2.setPercentWidth(62);
		column2.setHalignment(HPos.CENTER);
		// setAll replaces any existing column constraints, and 38 plus 62 fills the full width; on
		// a 1000 px wide pane the columns get 380 px and 620 px.
		getColumnConstraints().setAll(column1, column2);

		// Logo und Inhalt
		RowConstraints row1 = new RowConstraints();
		row1.setValignment(VPos.TOP);

		// Close-Button
		RowConstraints row2 = new RowConstraints();
		row2.setValignment(VPos.TOP);
		row2.fillHeightProperty().set(true);
		// The second row, which holds the close button, stays at least 67 px tall and may grow
		// without limit, so the button keeps room at the bottom.
		row2.setMinHeight(67);
		row2.setMaxHeight(Double.MAX_VALUE);

		getRowConstraints().addAll(row1, row2);
		// The padding is 50 px at the top and 10 px on the left and right, with none at the
		// bottom, so the close button can sit close to the lower edge.
		setPadding(new Insets(50, 10, 0, 10));
		initWelcome(actionHandler);
	}

	/**
	 * Initialisiert den Willkommens Screen des Assistenten
	 */
	private void initWelcome(EventHandler<ActionEvent> actionHandler) {
		// Bild selbst in Spalte 1 setzen
		logo = new ImageView(SyncConstants.logoAssistenIcon);
		// The logo goes in column 0, row 0, the upper left cell.
		add(logo, 0, 0);

		// Content besteht aus Caption, Hauptlabel, Buttons und weiterem
		// Infotext
		content = new VBox();
		// The caption, texts and button wrapper are stacked with 10 px between them.
		content.setSpacing(10);

		Label assistentCaption = new Label(TranslationService.getInstance().translate("tpq.sync.assistent.caption"));
		assistentCaption.getStyleClass().add("assistentCaption");
		// Wrapping lets the long translated texts break within the 62% column instead of widening
		// it.
		assistentCaption.setWrapText(true);
		content.getChildren().add(assistentCaption);

		Label textMainI = new Label(TranslationService.getInstance().translate("tpq.sync.assistent.welcomeText_I"));
		textMainI.setWrapText(true);
		content.getChildren().add(textMainI);

		HBox buttonWrapper = new HBox();
		// Buttonwrapper muss sich zusammenziehen können, damit der Textcontainer
		// nicht größer
		// wird, als die Bildschirmbreite
		buttonWrapper.setMinWidth(0);
		buttonWrapper.setMaxWidth(Double.MAX_VALUE);
		// Only the REGELMASSIG mode is offered on this screen, and its button receives the same
		// handler as the close button.
		Button buttonWS = createAssistentButton(EAssistentModus.REGELMASSIG, actionHandler);
		// The HSpacer after the button takes up the rest of the row, which keeps the button at the
		// left.
		buttonWrapper.getChildren().addAll(buttonWS, new HSpacer());
		content.getChildren().add(buttonWrapper);

		Label assistentInfotext = new Label(TranslationService.getInstance().translate("tpq.sync.assistent.infoText"));
		assistentInfotext.setWrapText(true);
		content.getChildren().add(assistentInfotext);

		// The whole text block goes in column 1, row 0, to the right of the logo.
		add(content, 1, 0);

		// Close-Button
		buttonWrapper = new HBox();
		buttonWrapper.setMinWidth(0);
		buttonWrapper.setMaxWidth(Double.MAX_VALUE);
		buttonWrapper.setMinHeight(0);
		buttonWrapper.setMaxHeight(Double.MAX_VALUE);
		// The wrapper can grow in both directions, so BOTTOM_RIGHT pushes the close button into
		// the lower right corner of its cell.
		buttonWrapper.setAlignment(Pos.BOTTOM_RIGHT);
		// Vgrow ALWAYS lets this cell take up the extra height that row2's unbounded max height
		// allows.
		GridPane.setVgrow(buttonWrapper, Priority.ALWAYS);
		Button assistentCloseButton = new Button(TranslationService.getInstance().translate("tpq.sync.assistent.button.close"), new ImageView(SyncConstants.closeIcon));
		// The handler can tell the close button apart from the mode button by this id.
		assistentCloseButton.setId("assistent_close_button");
		assistentCloseButton.getStyleClass().add("noBorderButton");
		HBox.setMargin(assistentCloseButton, new Insets(0, 10, 10, 0));

		assistentCloseButton.setOnAction(actionHandler);
		buttonWrapper.getChildren().add(assistentCloseButton);
		// The close button goes in column 1, row 1, under the text block.
		add(buttonWrapper, 1, 1);
	}

	/**
	 * Erstellt einen Button für den Assisten
	 * 
	 * @param eButton
	 *            AssistentenButtonEnum
	 * @param actionHandler
	 *            Actionlistener. Kann auch null sein.
	 */
	private Button createAssistentButton(EAssistentModus eButton, EventHandler<ActionEvent> actionHandler) {
		// The button has a fixed size of 150 by 130 px, because its min and max are both set to
		// these values below.
		int buttonHeight = 130;
		int buttonWidth = 150;

		VBox buttonContentNode = new VBox();
		buttonContentNode.setAlignment(Pos.CENTER);
		buttonContentNode.setSpacing(10);
		buttonContentNode.getStyleClass().add("buttonContentNode");

		// The empty StackPane is exactly 60 px tall and keeps a gap above the label text inside
		// the button.
		StackPane separator = new StackPane();
		separator.setMinHeight(60);
		separator.setMaxHeight(60);

		Text text = new Text(TranslationService.getInstance().translate(eButton.getButtonTextProperty()));
		text.setTextAlignment(TextAlignment.CENTER);
		text.getStyleClass().add("assistentButtonlabel");
		buttonContentNode.getChildren().setAll(separator, text);

		// The button's own text is empty, and all of its visible content comes from
		// buttonContentNode.
		Button button = new Button("", buttonContentNode);
		button.setMinHeight(buttonHeight);
		button.setMaxHeight(buttonHeight);
		button.setMinWidth(buttonWidth);
		button.setMaxWidth(buttonWidth);

		button.getStyleClass().add("assistentButton");
		// The mode adds its own CSS class for the background and its own id on top of the common
		// assistentButton style.
		button.getStyleClass().add(eButton.getBackgroundCss());
		button.setId(eButton.getId());

		// With a null handler the button is still built, but clicking it does nothing.
		if (actionHandler != null) {
			button.setOnAction(actionHandler);
		}

		return button;

	}
}
