/*
 * Describes deliverable resources as a sorted map from a relative, slash-separated path to
 * "size|checksum". Only updater.jar and the app directory below the given root are included, and
 * subdirectories are walked recursively.
 */
package com.dorbevel.tools.javadeploy.deliver;

import com.dorbevel.tools.javadeploy.tools.ChecksumHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class DefaultResourceDeliverer {

	protected File resourceDir;

	public void setResourceDir(File resourceDir) {
		this.resourceDir = resourceDir.getAbsoluteFile();
	}

	public Map<String, String> getResourceInfo() throws IOException {
		return getResourceInfo(resourceDir);
	}

	/**
	 * The root comes from the parameter, so the map can be built without an instance, as
	 * DefaultUpdater does with the working directory. Keys are sorted because the map is a
	 * TreeMap.
	 */
	public static Map<String, String> getResourceInfo(File resourceDir)
			throws IOException {

		Map<String, String> result = new TreeMap<String, String>();

		File updater = new File(resourceDir, "updater.jar");
		String resDirName = resourceDir.getPath();
		// The prefix to cut is the root path plus one separator. For example, root "." gives 1 + 1
		// = 2, so "./app/a.jar" becomes "app/a.jar"; a root ending in "/" adds nothing.
		int trimDirLength = resDirName.length();
		if (resDirName.endsWith("/") == false)
			trimDirLength++;

		if (updater.exists() && updater.isFile() == true)
			addResource(updater, result, trimDirLength);

		File app = new File(resourceDir, "app");
		if (app.exists() && app.isDirectory() == true)
			addResource(app, result, trimDirLength);

		return result;
	}
	
	public static String checksum(File f) throws IOException {
		return ChecksumHelper.createChecksum(f);
	}

	/**
	 * Files become entries and directories recurse into their children. Anything that is neither,
	 * such as a missing path, is ignored.
	 */
	protected static void addResource(File resource,
			Map<String, String> dataMap, int trimDirLength) throws IOException {
		if (resource.isFile() == true)
		{
			String path = resource.getPath().substring(trimDirLength);
			if (File.separatorChar != '/')
				path = path.replace(File.separatorChar, '/');

			// The value holds the byte length and the Base64 SHA-1 from ChecksumHelper, joined by
			// "|". For example, a file of 1024 bytes gives "1024|<checksum>".
			dataMap.put(path, resource.length() + "|" + checksum(resource));
		} else if (resource.isDirectory() == true) {
			File[] children = resource.listFiles();
			// listFiles returns null on an I/O error, and such a directory then simply adds
			// nothing.
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					addResource(children[i], dataMap, trimDirLength);
				}
			}
		}
	}

}
