/*
 * Callback that receives the selected remote folders and the global-sync flag when the tree's
 * selection changes.
 */
package com.alrorex.tpq.sync.gui.controls.sync.onlineFolderTree;

import java.util.Map;

public interface ISyncOnlineFolderTreeChangedHandler {

	public void onRemoteFolderTreeChange(Map<Long, String> selectedFolder, boolean isGlobalSync);
}
