/*
 * Wraps uploader content under a caption taken from the "uploader.caption" message key when the
 * panel is built.
 */
package com.alrorex.tpq.sync.gui.controls.upload;

import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.AbstractContentWrapper;

public class UploaderMainPanel extends AbstractContentWrapper {

	public UploaderMainPanel() {
		super(TranslationService.getInstance().translate("uploader.caption"));
	}
}
