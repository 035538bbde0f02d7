package com.dorbevel.tools.javadeploy;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;

/**
 * Both locks are taken once in the static initializer on first use of the class and held in static
 * fields. They are never released in this class, so they last as long as the process.
 */
public class MutexHelper {

	protected static FileLock workdirLock;

	protected static FileLock userdirLock;

	static {
		String globalMutexName = System.getProperty("dorbevel.launcher.globalmutex", null);
		if (globalMutexName == null || globalMutexName.trim().length() == 0) {
			// Without the property, the name is the outermost frame of the loading thread. For a
			// start via Launcher.main this gives "com.dorbevel.tools.javadeploy.Launcher.main".
			StackTraceElement[] stes = new Throwable().getStackTrace();
			StackTraceElement ste = stes[stes.length -1];
			globalMutexName = ste.getClassName() + "."+ ste.getMethodName();
		}
		String hash = hash(globalMutexName);

		String temp = System.getProperty("java.io.tmpdir");
		String home = System.getProperty("user.home");
		String localapp = System.getenv("LOCALAPPDATA");
		String userdir;
		// A temp dir below the user's home counts as per-user. Otherwise LOCALAPPDATA is used,
		// then the home directory.
		if (temp != null && temp.startsWith(home)) {
			userdir = temp;
		} else if (localapp != null) {
			userdir = localapp;
		} else {
			userdir = home;
		}

		workdirLock = createLock(new File(".lock.tmp"));
		// All apps with the same mutex name share this file, because its name is the hash.
		userdirLock = createLock(new File(userdir, "."+ hash +".lock.tmp"));
	}

	public static void init() {
		// no-op
	}

	/**
	 * Try to create a lock and return null if it fails.
	 */
	protected static FileLock createLock(File target) {
		try {
			if (target.exists() || target.createNewFile()) {
				// Try to hide the file (Windows only)
				try {
					if (System.getProperty("os.name").toLowerCase().indexOf("windows") > -1) {
						Runtime.getRuntime().exec(new String[]{"attrib", "+H", target.getAbsolutePath()}).waitFor();
					}
				} catch (Exception ignore) {}
				FileChannel channel = new RandomAccessFile(target, "rw").getChannel();
				// On success the channel stays open, since closing it would release the lock. A
				// null result means another process holds it.
				FileLock lock = channel.tryLock();
				if (lock == null) {
					channel.close();
				}
				return lock;
			} else {
				return null;
			}
		} catch (Exception ex) {
			return null;
		}
	}

	protected static String hash(String name) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("sha1");
			byte[] hash = sha1.digest(name.getBytes("utf-8"));
			final String HEXES = "0123456789ABCDEF";
			StringBuilder hex = new StringBuilder(2 * hash.length);
			for (byte b : hash) {
				// Each byte becomes two uppercase hex digits, e.g. 0x3A gives "3A". SHA-1 yields
				// 40 characters.
				hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
			}
			return hex.toString();
		} catch (Exception ex) {
			// hashCode may be negative, giving e.g. "mutex.-1234".
			return "mutex."+ name.hashCode();
		}
	}

	/**
	 * Returns true if there is probably another instance of THIS java deploy app
	 * running.<br />
	 * Might return an invalid answer if the user deleted the hidden lock files.
	 */
	public static boolean isWorkdirLockedByOtherInstance() {
		// Null also results from any failure to create or open the file, not only from a held
		// lock.
		return workdirLock == null;
	}

	/**
	 * Returns true if there is probably another instance of ANY java deploy app
	 * running.<br />
	 * Might return an invalid answer if the user deleted the hidden lock files.
	 */
	public static boolean isUserdirLockedByOtherInstance() {
		return userdirLock == null;
	}

}
