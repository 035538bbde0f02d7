/*
 * Buttons of the assistant's bottom bar; each constant's lowercase name, such as "forward", serves
 * as the button's node id, and getById reverses that mapping, returning null for unknown ids.
 */
package com.alrorex.tpq.sync.gui.controls.assistent;

import com.alrorex.tpq.sync.gui.TranslationService;

/**
 * Enum für die Buttons des Continue-Dialogs.
 *
 */
public enum EAssistentContinueDialogButton {
	forward, finish, backward, cancel;

	public String getText() {
		return TranslationService.translateEnum(this);
	}

	public String getId() {
		return name().toLowerCase();
	}

	public static EAssistentContinueDialogButton getById(String id) {
		for (EAssistentContinueDialogButton btn : EAssistentContinueDialogButton.values()) {
			if (btn.getId().equals(id)) {
				return btn;
			}
		}
		return null;
	}
	
}
