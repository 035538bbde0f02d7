/*
 * Checks that after init MutexHelper reports no other instance holding the workdir, and that a
 * second createLock on the same file returns null while the first lock is held.
 */
package com.dorbevel.tools.javadeploy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.channels.FileLock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MutexHelperTest {

	@Test
	void secondLockOnTheSameFolderIsRefused(@TempDir File dir) throws Exception {
		MutexHelper.init();
		assertFalse(MutexHelper.isWorkdirLockedByOtherInstance());

		File lockFile = new File(dir, ".lock.tmp");
		FileLock first = MutexHelper.createLock(lockFile);
		assertNotNull(first);
		assertNull(MutexHelper.createLock(lockFile));
		first.release();
	}
}
