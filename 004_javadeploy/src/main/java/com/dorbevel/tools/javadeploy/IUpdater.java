/*
 * Contract for one update run, given launcher and updater settings.
 */
package com.dorbevel.tools.javadeploy;

import java.util.Properties;

public interface IUpdater {
	
	public void executeUpdate(Properties launcherProperties,Properties updaterProperties) throws Exception;
	
}
