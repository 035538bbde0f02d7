/*
 * Shows an icon next to a JavaFX DatePicker that starts at today's date, and returns the chosen
 * day, zero-based month and year as ints.
 */
package com.alrorex.tpq.base.calendar;

import java.time.LocalDate;

import javafx.scene.control.DatePicker;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * Datumsauswahl mit Kalender-Symbol; der Monat wird wie bei java.util.Calendar ab 0 gezählt.
 */
public class FXCalendar extends HBox {

	private final DatePicker datePicker = new DatePicker(LocalDate.now());

	public FXCalendar(ImageView icon, int width) {
		setSpacing(5);
		datePicker.setPrefWidth(width);
		getChildren().addAll(icon, datePicker);
	}

	public int getSelectedDate() {
		return datePicker.getValue().getDayOfMonth();
	}

	public int getSelectedMonth() {
		// getMonthValue runs from 1 to 12, so subtracting one gives 0 to 11; March, for example,
		// yields 2.
		return datePicker.getValue().getMonthValue() - 1;
	}

	public int getSelectedYear() {
		return datePicker.getValue().getYear();
	}
}
