/*
 * Shows a 265 by 200 pixel tree of online folders for the wizard's online folder step, loaded from
 * a remote folder browser built from the given config. The main panel reads the selection and the
 * global sync flag back from it.
 */
package com.alrorex.tpq.sync.gui.controls.assistent.wiederkehrend;

import com.alrorex.tpq.sync.backend.core.RemoteStorageImpl;
import com.alrorex.tpq.sync.backend.core.SyncConfigurationImpl;
import com.alrorex.tpq.sync.gui.controls.assistent.AbstractAssistentView;
import com.alrorex.tpq.sync.gui.controls.sync.onlineFolderTree.OnlineFolderTreeView;

import java.util.Map;

public class ViewChooseOnlineFolder extends AbstractAssistentView {

	private OnlineFolderTreeView folderTreeList;

	public ViewChooseOnlineFolder(SyncConfigurationImpl config) {
		super(ESyncAssistentWiederkehrendView.CHANGEONLINEFOLDER.getCaption(), null, false, null);

		// The field is always null here, so a new tree is always built.
		if (folderTreeList == null)
			folderTreeList = new OnlineFolderTreeView();

		folderTreeList.setMinWidth(265);
		folderTreeList.setMaxWidth(265);
		folderTreeList.setMinHeight(200);
		folderTreeList.setMaxHeight(200);
		super.getChildren().add(folderTreeList);

		// The tree loads its content last, after layout, using a browser created from config. Any
		// exception from this call propagates out of the constructor to whoever builds the view.
		folderTreeList.init(RemoteStorageImpl.createRemoteFolderBrowser(config, null), config, false);
	}


	/**
	 * Returns the tree's selection unchanged; the main panel passes it straight on to the backend
	 * together with the global flag.
	 */
	public Map<Long, String> getSelectedFolder() {
		return folderTreeList.getSelectedFolder();
	}

	public boolean isGlobalSync() {
		return this.folderTreeList.isGlobalSync();
	}
}
