/*
 * Builds the upload-time step. It has two radio rows, "now" and "later", in one toggle group, and
 * under them a time chooser and a date calendar that start disabled. Clicking either radio enables
 * the pickers only when the second row is selected. getUploadTimeTime turns the selection into a
 * Calendar: the current moment for "now", or a moment built from the pickers that must not lie in
 * the past.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader;

import com.alrorex.tpq.base.calendar.FXCalendar;
import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.assistent.AbstractAssistentView;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * The Class ViewUploadZeitpunkt.
 */
public class ViewUploadZeitpunkt extends AbstractAssistentView {

	/** The toggle group. */
	private ToggleGroup toggleGroup;

	/** The calendar. */
	private FXCalendar calendar;

	/**
	 * Supplies hour and minute for a later upload; it is only enabled while the "later" row is
	 * selected.
	 */
	private UploadTimeChooser timeChooser;

	/**
	 * Instantiates a new view upload zeitpunkt.
	 */
	public ViewUploadZeitpunkt() {
		super(EAssistentUploaderView.ZEITPUNKT.getCaption(), null, false, null);

		this.getStyleClass().add("viewZeitpunkt");
		this.setAlignment(Pos.TOP_CENTER);
		this.setSpacing(10);

		VBox centerWrapper = new VBox();
		centerWrapper.getStyleClass().add("centerWrapper");
		centerWrapper.setAlignment(Pos.CENTER_LEFT);
		// Setting min, max and preferred width to the same 360 pixels fixes the column width
		// whatever the label lengths.
		centerWrapper.setMinWidth(360.0);
		centerWrapper.setMaxWidth(360.0);
		centerWrapper.setPrefWidth(360.0);
		centerWrapper.setSpacing(10);
		String imageLocation = GuiResources.getLocation("images/icon-clock.png");
		String stringTop = TranslationService.getInstance().translate("tpq.sync.assistent.einmalig.zeitpunkt.now.labelTop");
		String stringBottom = TranslationService.getInstance().translate("tpq.sync.assistent.einmalig.zeitpunkt.now.labelBottom");
		// Passing true selects the "now" row by default, which matches the pickers starting
		// disabled.
		centerWrapper.getChildren().add(createWrapper(imageLocation, stringTop, stringBottom, true));

		imageLocation = GuiResources.getLocation("images/icon-hourglass.png");
		stringTop = TranslationService.getInstance().translate("tpq.sync.assistent.einmalig.zeitpunkt.later.labelTop");
		stringBottom = TranslationService.getInstance().translate("tpq.sync.assistent.einmalig.zeitpunkt.later.labelBottom");
		centerWrapper.getChildren().add(createWrapper(imageLocation, stringTop, stringBottom, false));

		VBox timeDateWrapper = new VBox();
		timeDateWrapper.setSpacing(10);
		// The 65-pixel left inset indents the pickers under the "later" row's labels.
		VBox.setMargin(timeDateWrapper, new Insets(0, 0, 0, 65));
		timeChooser = new UploadTimeChooser();
		timeChooser.setDisable(true);

		timeDateWrapper.getChildren().add(timeChooser);
		calendar = new FXCalendar(new ImageView(GuiResources.getLocation("images/icon-calendar.png")), 135);

		calendar.setDisable(true);
		timeDateWrapper.getChildren().add(calendar);
		centerWrapper.getChildren().add(timeDateWrapper);

		this.getChildren().add(centerWrapper);

	}

	/**
	 * Creates a convenient layout for Time now/later view: radio button, image and two labels.
	 * 
	 * @param imageLocation
	 *            the image location
	 * @param stringTop
	 *            the string top
	 * @param stringBottom
	 *            the string bottom
	 * @param isSelected
	 *            the is selected
	 * @return the h box
	 */
	private HBox createWrapper(String imageLocation, String stringTop, String stringBottom, boolean isSelected) {
		HBox wrapper = new HBox();
		wrapper.setAlignment(Pos.TOP_LEFT);
		RadioButton radioButton = new RadioButton();
		HBox.setMargin(radioButton, new Insets(0.0, 10.0, 0.0, 0.0));
		radioButton.setOnMouseClicked(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Read at click time, once both radios are in the group: toggle 0 selected means
				// "now", so the pickers are disabled; otherwise they are enabled.
				boolean jetzt = toggleGroup.getToggles().get(0).isSelected();
				timeChooser.setDisable(jetzt);
				calendar.setDisable(jetzt);
			};
		});

		radioButton.setSelected(isSelected);

		wrapper.getChildren().add(radioButton);
		if (toggleGroup == null) {
			toggleGroup = new ToggleGroup();
		}
		radioButton.setToggleGroup(toggleGroup);

		ImageView image = new ImageView(imageLocation);
		HBox.setMargin(image, new Insets(0.0, 10.0, 0.0, 0.0));
		wrapper.getChildren().add(image);

		VBox labelWrapper = new VBox();
		Label top = new Label(stringTop);
		top.getStyleClass().add("labelBold");
		Label bottom = new Label(stringBottom);
		bottom.getStyleClass().add("labelThin");
		labelWrapper.getChildren().addAll(top, bottom);
		wrapper.getChildren().add(labelWrapper);

		return wrapper;
	}

	/**
	 * Gets the upload time time.
	 * 
	 * @return the upload time time
	 */
	public Calendar getUploadTimeTime() {
		// For "now" the result is simply the current date and time in the default time zone.
		if (toggleGroup.getToggles().get(0).isSelected())
			return new GregorianCalendar(Locale.GERMANY);

		calendar.getSelectedDate();
		calendar.getSelectedMonth();

		// The result starts as the current moment and has its fields overwritten, so seconds and
		// milliseconds stay from now; choosing 14:05 at 10:15:30 gives 14:05:30.
		Calendar date = new GregorianCalendar(Locale.GERMANY);

		date.set(Calendar.HOUR_OF_DAY, timeChooser.getHoure());
		date.set(Calendar.MINUTE, timeChooser.getMinute());
		// GregorianCalendar is lenient by default, so a day beyond the month's length rolls into
		// the next month instead of failing.
		date.set(Calendar.DATE, calendar.getSelectedDate());
		date.set(Calendar.MONTH, calendar.getSelectedMonth());
		date.set(Calendar.YEAR, calendar.getSelectedYear());

		// Any moment earlier than now throws. For example, picking the current minute gives a time
		// a few seconds behind the fresh calendar, so it is rejected. testAuswahlZeitpunkt in the
		// main panel shows the exception as a dialog.
		if (date.before(new GregorianCalendar()))
			throw TranslationService.getInstance().createException("error.upload.dialog.title", "error.uploader.dateBefore");

		return date;
	}

}
