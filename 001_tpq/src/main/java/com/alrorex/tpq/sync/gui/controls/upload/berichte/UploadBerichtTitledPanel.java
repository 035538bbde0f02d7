/*
 * The concrete report pane: initContent creates an UploadBerichtTitledPanelContent for the upload,
 * lets it grow vertically and makes it the pane's body.
 */
package com.alrorex.tpq.sync.gui.controls.upload.berichte;

import com.alrorex.tpq.sync.backend.old1.UploadDAO;

public class UploadBerichtTitledPanel extends AbstractBerichteTitledPanel {

    public UploadBerichtTitledPanel(UploadDAO uploadDao, boolean initContentAndStart) {
        super(uploadDao, initContentAndStart);
    }

    public void initContent(UploadDAO dao) {

        UploadBerichtTitledPanelContent titledPaneContent = new UploadBerichtTitledPanelContent(dao);
        titledPaneContent.setMaxHeight(Double.MAX_VALUE);

        setContent(titledPaneContent);
    }

}
