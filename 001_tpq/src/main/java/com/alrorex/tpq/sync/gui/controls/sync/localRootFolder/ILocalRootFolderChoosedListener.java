/*
 * Callback a folder chooser uses to pass on the local root folder the user picked.
 */
package com.alrorex.tpq.sync.gui.controls.sync.localRootFolder;

import java.io.File;

public interface ILocalRootFolderChoosedListener {
	/**
	 * D:\onedrive\huhu
	 */
	public void onLocalRootFolderChoosed(File localRootFolderPath);
}
