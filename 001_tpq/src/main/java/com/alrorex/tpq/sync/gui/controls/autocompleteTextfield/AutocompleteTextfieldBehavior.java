/*
 * Supplies the input behavior for an AutocompleteTextfield; the input map is built once, through
 * createInputMap, when the behavior is constructed, and getInputMap always returns that same
 * instance.
 */
package com.alrorex.tpq.sync.gui.controls.autocompleteTextfield;

import com.sun.javafx.scene.control.behavior.BehaviorBase;
import com.sun.javafx.scene.control.inputmap.InputMap;

/**
 * Behaviour für Autocomplete Textbox
 */
public class AutocompleteTextfieldBehavior<T> extends
		BehaviorBase<AutocompleteTextfield<T>> {

	private final InputMap<AutocompleteTextfield<T>> inputMap = createInputMap();

	public AutocompleteTextfieldBehavior(AutocompleteTextfield<T> textBox) {
		super(textBox);
	}

	@Override
	public InputMap<AutocompleteTextfield<T>> getInputMap() {
		return inputMap;
	}

}
