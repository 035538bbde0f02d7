/*
 * Reports main panel whose caption comes from the translation key. The constructor calls init,
 * which creates an Accordion that can shrink to zero width and grow without limit.
 */
package com.alrorex.tpq.sync.gui.controls.upload.berichte;

import com.alrorex.tpq.sync.gui.TranslationService;
import com.alrorex.tpq.sync.gui.controls.AbstractContentWrapper;

import javafx.scene.control.Accordion;

public class UploadBerichteMainPanel extends AbstractContentWrapper {

    public UploadBerichteMainPanel() {
        super(TranslationService.getInstance().translate("tpq.sync.mainpanel.caption.berichte"));
        init();
    }

    public void init() {
        Accordion accordion = new Accordion();
        accordion.setMinWidth(0);
        accordion.setMaxWidth(Double.MAX_VALUE);
    }

}
