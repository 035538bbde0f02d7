/*
 * Lets upload code request cancellation and check whether it was requested.
 */
package com.alrorex.tpq.plugin.folder.webservice.backend;

public interface ICancelManager {
	void cancel();
	
	void checkCanceled();
	
	boolean isCanceled();
}
