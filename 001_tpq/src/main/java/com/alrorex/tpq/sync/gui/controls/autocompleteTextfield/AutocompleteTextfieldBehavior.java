package com.alrorex.tpq.sync.gui.controls.autocompleteTextfield;

import com.sun.javafx.scene.control.behavior.BehaviorBase;

/**
 * Behaviour für Autocomplete Textbox
 */
public class AutocompleteTextfieldBehavior<T> extends
		BehaviorBase<AutocompleteTextfield<T>> {

	public AutocompleteTextfieldBehavior(AutocompleteTextfield<T> textBox) {
		super(textBox, null);
	}

}
