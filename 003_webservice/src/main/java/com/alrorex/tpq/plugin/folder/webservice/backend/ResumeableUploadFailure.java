/*
 * Wraps an upload failure with the server upload token it happened under; FileUploadHelper passes
 * null after the finishing phase.
 */
package com.alrorex.tpq.plugin.folder.webservice.backend;

public class ResumeableUploadFailure extends Exception {
	private static final long serialVersionUID = 1L;
	protected String uploadToken;
	
	public ResumeableUploadFailure(String uploadToken, Throwable cause) {
		super(cause);
		this.uploadToken = uploadToken;
	}

	public String getUploadToken() {
		return uploadToken;
	}
}
