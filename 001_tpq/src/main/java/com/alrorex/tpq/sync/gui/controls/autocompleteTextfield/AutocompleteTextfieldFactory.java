package com.alrorex.tpq.sync.gui.controls.autocompleteTextfield;

import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

/**
 * Contract for a suggestion list tied to the text field that feeds it. The limit caps how many
 * entries the list shows, and filter mode chooses between filtered and full data.
 */
public interface AutocompleteTextfieldFactory<T> {

	/**
	 * Daten für die Liste setzen
	 * */
	void setData(ObservableList<T> items);

	/**
	 * Aktuelle Daten für die Liste liefern
	 * */
	ObservableList<T> getData();

	/**
	 * Liste welche für die Vorschläge verwendet wird
	 * */
	ListView<T> getListview();

	/**
	 * Die zur Liste zugehörige Textbox um die Eingabe zu tätigen
	 */
	TextField getTextbox();

	/**
	 * Max. Anzahl der Einträge in der Liste
	 * */
	void setListLimit(int limit);

	/**
	 * Max. Anzahl der Einträge in der Liste
	 * */
	int getListLimit();

	/**
	 * Nur gefilterte Daten anzeigen (=Wahr) oder die gesamte Liste
	 * abarbeiten (=Falsch)
	 * */
	void setFilterMode(boolean mode);

	/**
	 * Nur gefilterte Daten anzeigen (=Wahr) oder die gesamte Liste
	 * abarbeiten (=Falsch)
	 * */
	boolean getFilterMode();

}
