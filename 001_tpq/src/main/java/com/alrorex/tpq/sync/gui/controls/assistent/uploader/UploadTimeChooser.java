/*
 * Lets the user pick an hour and a minute with two NumberField spinners that start at the current
 * time. Each NumberField is a text field with increment and decrement icons. It accepts only
 * values from its list of allowed numbers and wraps around at both ends. The outer control adds a
 * disabled style class whenever it is disabled, and it takes on its fields' focus state. getHoure
 * and getMinute read the fields' current values.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader;

import com.dorbevel.tools.text.StringHelper;
import com.alrorex.tpq.sync.gui.resources.GuiResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

public class UploadTimeChooser extends VBox {

	public class NumberField extends GridPane {

		private TextField numberField;

		private ImageView decrement;

		private ImageView increment;

		private EventHandler<? super MouseEvent> incrementDecrementHandler;

		private List<Integer> allowedNumbers;

		public NumberField(List<Integer> allowedNumbers) {
			this.allowedNumbers = allowedNumbers;
			// Without a start text, the field shows no value until the user types or clicks.
			init(null);
		}

		public NumberField(String text, int width, int height, List<Integer> allowedNumbers) {
			setMinWidth(width);
			setMaxWidth(width);
			setPrefWidth(width);

			setMinHeight(height);
			setMaxHeight(height);
			setPrefHeight(height);

			this.allowedNumbers = allowedNumbers;
			init(text);
		}

		private void init(String text) {
			getStyleClass().add("numberfield");

			RowConstraints row1 = new RowConstraints();
			row1.setPercentHeight(50);
			RowConstraints row2 = new RowConstraints();
			row2.setPercentHeight(50);

			getRowConstraints().addAll(row1, row2);

			numberField = new TextField();
			// The text field spans both rows of the left column, and the two icons share the right
			// column, one per row.
			add(numberField, 0, 0, 1, 2);
			numberField.setText(text);

			numberField.focusedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					// Focus on the inner text field is passed to the outer chooser, so its styling
					// can react.
					UploadTimeChooser.this.setFocused(newValue);
				}
			});

			numberField.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					try {
						// Empty text is allowed while typing; getValue and the buttons treat it as
						// the first allowed number.
						if (StringHelper.isEmpty(newValue)) {
							return;
						}
						Integer number = Integer.valueOf(newValue);

						// Values not in the list, and any text that Integer.valueOf rejects, are
						// undone. Typing 24 into the hour field after 2 turns it back into 2. The
						// reset fires this listener again with the old, valid text, so the reset
						// stops there.
						if (!(allowedNumbers.contains(number))) {
							replaceLastInput(oldValue);
						}

					} catch (Exception e) {
						replaceLastInput(oldValue);
					}
				}

				private void replaceLastInput(String oldValue) {
					numberField.setText(oldValue);
				}
			});

			incrementDecrementHandler = new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					// The icons are told apart by their user data; events whose source is not an
					// ImageView are ignored.
					if (event.getSource() instanceof ImageView) {
						ImageView imageView = (ImageView) event.getSource();
						if ("increment".equals(imageView.getUserData())) {
							increment();
						} else if ("decrement".equals(imageView.getUserData())) {
							decrement();
						} else {
							throw new RuntimeException("BUG: userData weder increment noch decrement! " + event.getSource());
						}
					}
				}
			};

			increment = new ImageView(GuiResources.getLocation("images/icon-incrementButton.png"));
			increment.setUserData("increment");
			increment.setOnMouseClicked(incrementDecrementHandler);
			add(increment, 1, 0, 1, 1);

			decrement = new ImageView(GuiResources.getLocation("images/icon-decrementButton.png"));
			decrement.setUserData("decrement");
			decrement.setOnMouseClicked(incrementDecrementHandler);
			add(decrement, 1, 1, 1, 1);
		}

		protected void decrement() {
			// Empty text turns into the first allowed number.
			Integer number = allowedNumbers.get(0);

			if (!numberField.getText().isEmpty()) {
				number = Integer.valueOf(numberField.getText());

				// The value steps down by one and wraps from the first allowed value to the last,
				// so the hour field goes from 0 to 23.
				if (number == allowedNumbers.get(0)) {
					number = allowedNumbers.get(allowedNumbers.size() - 1);
				} else {
					number--;
				}
			}

			numberField.setText("" + number);

		}

		protected void increment() {
			Integer number = allowedNumbers.get(0);

			if (!numberField.getText().isEmpty()) {
				number = Integer.valueOf(numberField.getText());

				// The value steps up by one and wraps from the last allowed value to the first, so
				// minute 59 becomes 0.
				if (number == allowedNumbers.get(allowedNumbers.size() - 1)) {
					number = allowedNumbers.get(0);
				} else {
					number++;
				}
			}

			numberField.setText("" + number);
		}

		public int getValue() {
			if (StringHelper.isEmpty(numberField.getText())) {
				// An empty field counts as the first allowed number, 0 for both hours and minutes.
				return allowedNumbers.get(0);
			}
			return Integer.valueOf(numberField.getText());
		}
	}

	private NumberField	houreField;

	private NumberField	minuteField;

	public UploadTimeChooser() {
		getStyleClass().add("uploadTimeChooser");
		disableProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// The disabled style class follows the disable property, so the stylesheet can
				// grey the control out.
				if (newValue) {
					getStyleClass().add("disabled");
				} else {
					getStyleClass().remove("disabled");

				}
			}
		});

		HBox timeWrapper = new HBox();
		// The fields start at the current local hour of day (0 to 23) and minute, read once here.
		final Calendar calendar = new GregorianCalendar();

		List<Integer> hourse = new ArrayList<Integer>();
		// Hours are 0 to 23 and minutes 0 to 59, each a contiguous list, so stepping by one always
		// stays within the allowed values.
		for (int i = 0; i < 24; i++) {
			hourse.add(i);
		}

		houreField = new NumberField(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), 55, 25, hourse);
		List<Integer> minute = new ArrayList<Integer>();
		for (int i = 0; i < 60; i++) {
			minute.add(i);
		}

		minuteField = new NumberField(String.valueOf(calendar.get(Calendar.MINUTE)), 55, 25, minute);
		timeWrapper.setSpacing(10);
		Label dots = new Label(":");
		dots.getStyleClass().add("dots");
		timeWrapper.getChildren().addAll(houreField, dots, minuteField);
		getChildren().add(timeWrapper);

	}

	public int getHoure() {
		return houreField.getValue();
	}

	public int getMinute() {
		return minuteField.getValue();
	}

}
