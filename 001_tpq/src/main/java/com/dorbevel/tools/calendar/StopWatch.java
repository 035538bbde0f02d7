package com.dorbevel.tools.calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Einfache Zeitmessung: stop() protokolliert die seit dem letzten start() vergangene Zeit.
 */
public class StopWatch {

	protected static Log LOG = LogFactory.getLog(StopWatch.class);

	/**
	 * The start time is shared by every caller, so any start() resets the time that the next
	 * stop() logs.
	 */
	private static long startTime;

	public static void start() {
		startTime = System.currentTimeMillis();
	}

	public static void stop() {
		LOG.info("StopWatch: " + (System.currentTimeMillis() - startTime) + " ms");
	}
}
