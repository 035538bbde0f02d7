/*
 * Lays out the three sync modes as radio rows: periodic first with an interval combo box right
 * under it, then manual and automatic, in either a normal or a compact size. All three rows share
 * one ToggleGroup. Choosing the periodic mode enables the combo box, and any other mode disables
 * it. Changes are reported to the ISyncModusChangeHandler set through setModusChangedEventHandler:
 * a mode change calls onModusChanged, and a new interval calls onSyncIntervalTimeChanged.
 * Selections made while the constructor runs reach no handler, since none is set yet and the
 * listeners are attached after the initial selection.
 */
package com.alrorex.tpq.sync.gui.controls.sync.modus;

import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModus;
import com.alrorex.tpq.sync.backend.core.SyncConstants.ESyncModusIntervalTime;
import com.alrorex.tpq.sync.gui.controls.sync.modus.SyncModusIcon.EIconSize;
import com.alrorex.tpq.sync.gui.controls.tooltip.TpqSyncTooltip;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class SyncModusChooser extends VBox {
	public static enum ESyncModusChooserDisplayState {normal, small};
	/**
	 * Pixel sizes for the normal and small layouts; the margins indent the combo box so it sits
	 * under the periodic row's label rather than its radio button.
	 */
	private static final int contentWidth = 380;
	private static final int contentWidthSmall = 155;
	private static final int comboBoxWidth = 260;
	private static final int comboBoxWidthSmall = 210;
	private static final int labelWidth = 320;
	private static final int labelWidthSmall = 180;
	private static final int comboBoxMarginSmall = 53;
	private static final int comboBoxMarginNormal = 60;


	private  ModusWrapperWithCheckBox manuellSyncModusItem;
	private  ModusWrapperWithCheckBox autoSyncModusItem;
	private  ModusWrapperWithCheckBox regelmassigSyncModusItem;
	/**
	 * Created by the first row built and shared by all three rows, which makes their radio buttons
	 * mutually exclusive.
	 */
	private ToggleGroup modusRadioButtonToggleGroup;
	private ComboBox<ESyncModusIntervalTime> cBoxSyncModusIntervallTime;

	/**
	 * Null until setModusChangedEventHandler is called; every callback checks for null.
	 */
	protected ISyncModusChangeHandler modusChangeHandler;

	/**
	 * Attached as the combo box action, which JavaFX fires when the box value changes, including
	 * changes made through update; it pairs the new interval with whichever mode is selected.
	 */
	private EventHandler<ActionEvent> actionHandler = new EventHandler<ActionEvent>() {


		public void handle(ActionEvent e) {
			if(modusChangeHandler != null) {
				ESyncModusIntervalTime intervalTime = ((ComboBox<ESyncModusIntervalTime>)e.getSource()).getSelectionModel().getSelectedItem();
				modusChangeHandler.onSyncIntervalTimeChanged(getSelectedModus(), intervalTime);
			}
		}
	};

	public SyncModusChooser(ESyncModus selectedModus, ESyncModusIntervalTime intervalTime, ESyncModusChooserDisplayState displayState) {
		super();
		int usedContentWidth;
		int usedComboBoxWidth;
		int usedComboBoxMargin;
		int usedLabelWidth;
		EIconSize usedIconSize;
		boolean showThinLabel;

		// Any state other than normal, null included, gets the small layout: 155 px content, a 210
		// px combo box indented 53 px, 180 px labels, 16 px icons and no info line.
		if(displayState == ESyncModusChooserDisplayState.normal) {
			usedContentWidth = contentWidth;
			usedComboBoxWidth = comboBoxWidth;
			usedComboBoxMargin = comboBoxMarginNormal;
			usedLabelWidth = labelWidth;
			usedIconSize = EIconSize.normal;
			showThinLabel = true;
		}else {
			usedContentWidth = contentWidthSmall;
			usedComboBoxWidth = comboBoxWidthSmall;
			usedComboBoxMargin = comboBoxMarginSmall;
			usedLabelWidth = labelWidthSmall;
			usedIconSize = EIconSize.small;
			showThinLabel = false;
		}


		getStyleClass().add("ModusChooser");
		// A missing mode falls back to periodic, so the periodic row starts selected.
		if(selectedModus == null) {
			selectedModus = ESyncModus.REGELMASSIG;
		}
		setSpacing(5);

		// This row is built first, so its constructor creates the shared ToggleGroup that the
		// later rows and the listener below rely on.
		regelmassigSyncModusItem = new ModusWrapperWithCheckBox(ESyncModus.REGELMASSIG, selectedModus == ESyncModus.REGELMASSIG, usedContentWidth, usedLabelWidth, showThinLabel, usedIconSize);
		getChildren().add(regelmassigSyncModusItem);

		cBoxSyncModusIntervallTime = new ComboBox<ESyncModusIntervalTime>();
		cBoxSyncModusIntervallTime.getItems().addAll(ESyncModusIntervalTime.values());
		// Runs before the action handler is attached, so setting the starting interval does not
		// fire it.
		updateIntervaltime(selectedModus, intervalTime);
		cBoxSyncModusIntervallTime.setMinWidth(usedComboBoxWidth);
		cBoxSyncModusIntervallTime.setMaxWidth(usedComboBoxWidth);
		VBox.setMargin(cBoxSyncModusIntervallTime, new Insets(0,0,0,usedComboBoxMargin));

		VBox comboBoxWrapper = new VBox();
		comboBoxWrapper.setMinWidth(usedContentWidth);
		comboBoxWrapper.setMaxWidth(usedContentWidth);
		comboBoxWrapper.getChildren().add(cBoxSyncModusIntervallTime);
		getChildren().add(comboBoxWrapper);

		manuellSyncModusItem = new ModusWrapperWithCheckBox(ESyncModus.MANUELL, selectedModus == ESyncModus.MANUELL, usedContentWidth, usedLabelWidth ,showThinLabel, usedIconSize);
		autoSyncModusItem = new ModusWrapperWithCheckBox(ESyncModus.AUTO, selectedModus == ESyncModus.AUTO, usedContentWidth, usedLabelWidth ,showThinLabel, usedIconSize);
		getChildren().addAll(manuellSyncModusItem, autoSyncModusItem);


		// Attached only after all rows exist and the initial radio selection is made, so
		// construction triggers no mode callback.
		modusRadioButtonToggleGroup
				.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
					public void changed(ObservableValue<? extends Toggle> observable, Toggle old_toggle, Toggle new_toggle) {
						// Periodic: enable the combo box, select the first interval if none is
						// chosen, and report the mode with the current interval. Other modes
						// disable the box and report a null interval.
						if(new_toggle.getUserData().equals(ESyncModus.REGELMASSIG)) {
							cBoxSyncModusIntervallTime.setDisable(false);
							if(cBoxSyncModusIntervallTime.getSelectionModel().getSelectedIndex()<0){
								cBoxSyncModusIntervallTime.getSelectionModel().select(0);
							}else {
								cBoxSyncModusIntervallTime.getSelectionModel().select(cBoxSyncModusIntervallTime.getSelectionModel().getSelectedIndex());
							}
							if(modusChangeHandler != null) {
								modusChangeHandler.onModusChanged( (ESyncModus) modusRadioButtonToggleGroup.getSelectedToggle().getUserData(), cBoxSyncModusIntervallTime.getSelectionModel().getSelectedItem());
							}
						}else {
							cBoxSyncModusIntervallTime.setDisable(true);
							if(modusChangeHandler != null) {
								modusChangeHandler.onModusChanged((ESyncModus) new_toggle.getUserData(), null);
							}
						}
					}
				});


		cBoxSyncModusIntervallTime.setOnAction(actionHandler);

		TpqSyncTooltip.installTranslate(cBoxSyncModusIntervallTime, "tpq.sync.tooltip.intervallTime");



	}


	/**
	 * Inner class so it can create and join the chooser's ToggleGroup; update reads its radio
	 * button directly.
	 */
	class ModusWrapperWithCheckBox extends HBox {

		private RadioButton radioButton;
		private ModusWrapperWithCheckBox(ESyncModus modus, boolean isSelected, double usedContentWidth, double usedLabelWidth,
										 boolean showThinLabel, EIconSize usedIconSize) {
			setMaxWidth(usedContentWidth);
			setMaxWidth(usedContentWidth);
			setSpacing(10);

			setAlignment(Pos.TOP_CENTER);

			// The radio button has no text of its own; the icon and labels beside it carry the
			// caption.
			radioButton = new RadioButton(null);
			if(modusRadioButtonToggleGroup == null) {
				modusRadioButtonToggleGroup = new ToggleGroup();
			}

			radioButton.setUserData(modus);
			HBox.setMargin(radioButton, new Insets(0,10,0,0));
			radioButton.setToggleGroup(modusRadioButtonToggleGroup);
			radioButton.setSelected(isSelected);
			Label labelbold = new Label(modus.getLabel());
			labelbold.setLabelFor(radioButton);
			labelbold.getStyleClass().add("modusLabelBold");

			VBox labelWrapper = new VBox();
			labelWrapper.setMinWidth(usedLabelWidth);
			labelWrapper.setMaxWidth(usedLabelWidth);

			HBox.setMargin(labelWrapper, new Insets(0,0,0,10));
			labelWrapper.getChildren().add(labelbold);
			// The info line in parentheses appears only in the normal layout.
			if(showThinLabel) {
				Label labelThin = new Label("(" + modus.getInfo() + ")");
				labelThin.setLabelFor(radioButton);
				labelThin.getStyleClass().add("modusLabelThin");
				labelThin.setWrapText(true);
				labelWrapper.getChildren().addAll(labelThin);
			}

			// Icon edge is 16 px for the small size and 25 px otherwise.
			int size = usedIconSize == EIconSize.small ? 16 : 25;
			HBox LabelIconWrapper = new HBox();
			LabelIconWrapper.getChildren().addAll(new SyncModusIcon(modus,  usedIconSize,  size, size), labelWrapper);
			// Clicking the icon or labels fires the radio button, selecting this mode just as a
			// click on the button itself would.
			LabelIconWrapper.setOnMouseClicked(
					new EventHandler<MouseEvent>() {
						@Override
						public void handle(MouseEvent event) {
							radioButton.fire();
						}
					});

			getChildren().addAll(radioButton, LabelIconWrapper);
			radioButton.setUserData(modus);
			initTooltip(modus);

		}

		/**
		 * Both the row and its radio button show the mode's label and info joined by a dash.
		 */
		private void initTooltip(ESyncModus modus) {
			TpqSyncTooltip.install(this, modus.getLabel() + " - " + modus.getInfo());
			TpqSyncTooltip.install(radioButton, modus.getLabel() + " - " + modus.getInfo());

		}
	}
	/**
	 * Null when no toggle is selected or its user data is not an ESyncModus.
	 */
	public ESyncModus getSelectedModus() {
		if(modusRadioButtonToggleGroup.getSelectedToggle() == null) {
			return null;
		}
		if(modusRadioButtonToggleGroup.getSelectedToggle().getUserData() instanceof ESyncModus){
			return (ESyncModus)modusRadioButtonToggleGroup.getSelectedToggle().getUserData();
		}else {
			return null;
		}
	}

	/**
	 * Returns the combo box selection even while the box is disabled, so it can be non-null for a
	 * non-periodic mode.
	 */
	public ESyncModusIntervalTime getCBoxSyncModusIntervallTimeSelectedItem(){
		return cBoxSyncModusIntervallTime.getSelectionModel().getSelectedItem();
	}

	public void setModusChangedEventHandler(final ISyncModusChangeHandler handler) {
		modusChangeHandler = handler;
	}

	/**
	 * Selecting a radio button here triggers the toggle listener, so a handler that is set gets
	 * onModusChanged when the mode actually changes. A null mode leaves the radio buttons as they
	 * are and disables the combo box.
	 */
	public void update(ESyncModus modus, ESyncModusIntervalTime intervalTime) {
		if(modus == ESyncModus.AUTO) {
			autoSyncModusItem.radioButton.setSelected(true);
		}else if(modus == ESyncModus.REGELMASSIG) {
			regelmassigSyncModusItem.radioButton.setSelected(true);
		}else if(modus == ESyncModus.MANUELL) {
			manuellSyncModusItem.radioButton.setSelected(true);
		}
		updateIntervaltime(modus, intervalTime);
	}

	/**
	 * For periodic mode, enables the combo box and selects the given interval, or Stunde when none
	 * is given; for any other mode, only disables it and keeps its selection.
	 */
	private void updateIntervaltime(ESyncModus modus, ESyncModusIntervalTime intervalTime) {
		if(modus == ESyncModus.REGELMASSIG) {
			cBoxSyncModusIntervallTime.setDisable(false);
			cBoxSyncModusIntervallTime.getSelectionModel().select(intervalTime == null ? ESyncModusIntervalTime.Stunde : intervalTime);
		}else {
			cBoxSyncModusIntervallTime.setDisable(true);
		}
	}
}
