/*
 * Shows a question dialog that stays on top of other windows and returns the chosen option.
 * createDialog makes a modal dialog, so setVisible blocks until it closes. When it closes without
 * a choice, the pane's value is not an Integer and CLOSED_OPTION is returned.
 */
package com.dorbevel.tools.javadeploy.updater.ui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AlwaysOnTopOptionPane {

	public static int showConfirmDialog(Component parentComponent, String message, String title, int optionType) {
		JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, optionType);
		JDialog dialog = pane.createDialog(parentComponent, title);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
		Object value = pane.getValue();
		if (value instanceof Integer)
			return (Integer) value;
		return JOptionPane.CLOSED_OPTION;
	}
}
