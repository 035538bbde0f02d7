/*
 * Callback told the path of a folder whose checkbox became checked or unchecked.
 */
package com.alrorex.tpq.sync.gui.controls.sync.onlineFolderTree;

public interface ISyncOnlineFolderTreeItemSelectionHandler {

	public void onItemSelect(String folderPath);

	public void onItemUnSelect(String folderPath);
}
