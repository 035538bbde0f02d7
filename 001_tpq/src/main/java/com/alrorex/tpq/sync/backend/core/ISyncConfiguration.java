/*
 * Settings of one sync backend: remote root folders keyed by Long, data room, login, local root
 * folder and a global sync flag. It also offers an immutable mode and cloning.
 */
package com.alrorex.tpq.sync.backend.core;

import java.io.File;
import java.util.Map;

/**
 * Configuration of synch backend instances.
 * 
 * 
 */
public interface ISyncConfiguration {

	Map<Long, String> getSyncRemoteRootFolders();

	String getDatenraumName();

	String getDatenraumUrl();

	String getEmail();

	String getPasswort();

	boolean isPasswortMerken();

	File getRootFolder();

	boolean isGlobaleSynchronisation();

	void makeImmutable();

	boolean isImmutable();

	ISyncConfiguration clone();
}
