/*
 * Callback contract that folder buttons use to report a click selection, and a delete request
 * together with the deleted button's parent.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu;

public interface FolderTreeMenuButtonListener {

    public void onMenuButtonSelection(UploaderTreeMenuFolderButton uploaderTreeMenuFolderButton);

    public void onDeleteFolder(UploaderTreeMenuFolderButton uploaderTreeMenuFolderButton, UploaderTreeMenuFolderButton parentButton);
}
