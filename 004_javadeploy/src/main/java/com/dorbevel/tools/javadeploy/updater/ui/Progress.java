/*
 * Mutable progress state for a run of file transfers: the totals for files and bytes, the current
 * file's number, name and sizes, and a running byte sum. There is no synchronization.
 * SplashFactory.updateProgress reads the totals, the current number and name, and the sum.
 */
package com.dorbevel.tools.javadeploy.updater.ui;

public class Progress {

	private int totalCount;

	private long totalBytes;

	private int currentFileNum;

	private String currentFileName;

	private long currentFileBytes;

	private long currentFileBytesDone;

	private long bytesSum;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public int getCurrentFileNum() {
		return currentFileNum;
	}

	public void setCurrentFileNum(int currentFileNum) {
		this.currentFileNum = currentFileNum;
	}

	public String getCurrentFileName() {
		return currentFileName;
	}

	public void setCurrentFileName(String currentFileName) {
		this.currentFileName = currentFileName;
	}

	public void setCurrentFileBytes(long currentFileBytes) {
		this.currentFileBytes = currentFileBytes;
	}

	public void setCurrentFileBytesDone(long currentFileBytesDone) {
		this.currentFileBytesDone = currentFileBytesDone;
	}

	public long getBytesSum() {
		return bytesSum;
	}

	/**
	 * Adds to the running sum. Nothing here resets it, so a new run starts from a new instance.
	 */
	public void addBytesToSum(long bytes) {
		this.bytesSum += bytes;
	}
}
