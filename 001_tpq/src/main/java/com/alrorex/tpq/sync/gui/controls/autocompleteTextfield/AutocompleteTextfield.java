/*
 * A JavaFX control that stacks a text field above a list view and shows up to listLimit entries of
 * data whose text starts with the typed text, ignoring case. Any change of the text, data, limit
 * or filter mode rebuilds the list. Choosing an entry writes its text into the field, which
 * refilters the list in turn.
 */
package com.alrorex.tpq.sync.gui.controls.autocompleteTextfield;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

/**
 * Textfeld mit einer Vorschlagsliste, die nach der Eingabe gefiltert wird.
 */
public class AutocompleteTextfield<T> extends Control implements AutocompleteTextfieldFactory<T> {

	private ObservableList<T> data = FXCollections.observableArrayList();
	private final ListView<T> listview = new ListView<T>();
	private final TextField textbox = new TextField();
	private int listLimit = 10;
	private boolean filterMode = true;

	public AutocompleteTextfield() {
		textbox.textProperty().addListener((observable, oldValue, newValue) -> updateList());
		listview.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, selected) -> {
			if (selected != null) {
				textbox.setText(selected.toString());
			}
		});
	}

	private void updateList() {
		ObservableList<T> items = FXCollections.observableArrayList();
		// With "ab" typed, the entries "Abc" and "xab" give only "Abc".
		String text = textbox.getText() == null ? "" : textbox.getText().toLowerCase();
		for (T item : data) {
			// The limit caps the entries shown, not the entries scanned; a limit of 0 or less
			// shows nothing.
			if (items.size() >= listLimit) {
				break;
			}
			// With filterMode off, the first listLimit entries are shown unfiltered;
			// String.valueOf makes a null entry compare as "null".
			if (!filterMode || String.valueOf(item).toLowerCase().startsWith(text)) {
				items.add(item);
			}
		}
		listview.setItems(items);
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new SkinBase<AutocompleteTextfield<T>>(this) {
			{
				getChildren().add(new VBox(textbox, listview));
			}
		};
	}

	@Override
	public void setData(ObservableList<T> items) {
		// The given list is kept, not copied; because no listener is attached to it, later changes
		// to it show only at the next rebuild.
		this.data = items;
		updateList();
	}

	@Override
	public ObservableList<T> getData() {
		return data;
	}

	@Override
	public ListView<T> getListview() {
		return listview;
	}

	@Override
	public TextField getTextbox() {
		return textbox;
	}

	@Override
	public void setListLimit(int limit) {
		this.listLimit = limit;
		updateList();
	}

	@Override
	public int getListLimit() {
		return listLimit;
	}

	@Override
	public void setFilterMode(boolean mode) {
		this.filterMode = mode;
		updateList();
	}

	@Override
	public boolean getFilterMode() {
		return filterMode;
	}

}
