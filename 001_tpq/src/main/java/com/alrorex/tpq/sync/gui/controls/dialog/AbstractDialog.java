package com.alrorex.tpq.sync.gui.controls.dialog;

public abstract class AbstractDialog {

	/**
	 * Static, so every subclass shares it; it holds the last answer given in any dialog.
	 */
	protected static boolean value = false;

	/**
	 * @return boolean for yes or no (submit or cancel)
	 */
	public static boolean getValue() {
		return AbstractDialog.value;
	}

}
