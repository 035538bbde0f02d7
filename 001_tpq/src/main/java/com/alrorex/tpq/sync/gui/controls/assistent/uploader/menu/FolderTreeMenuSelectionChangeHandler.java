/*
 * Callback told which folder button is now selected, or null when a click clears the selection.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.uploader.menu;

public interface FolderTreeMenuSelectionChangeHandler {

    public void onFolderTreeMenuSelectionChange(UploaderTreeMenuFolderButton uploaderTreeMenuFolderButton);
}
