package com.alrorex.tpq.sync.backend.core;

import java.util.Map;

/**
 * interface to browse remote folders
 * 
 */
public interface IFolderBrowser {

	/**
	 * The result maps a Long key to a String value for each subfolder.
	 */
	public Map<Long, String> listSubfolders(String parentPath);

}
