/*
 * Adds a javax.activation DataHandler for binary content to the fields inherited from
 * DateianhangInfoDto; the getter returns the stored reference as is, and the setter replaces it,
 * null included.
 */
package com.alrorex.tpq.base.ws;

import javax.activation.DataHandler;

public class DateianhangDto extends DateianhangInfoDto {
	private static final long serialVersionUID = 1L;

	protected DataHandler contentDataHandler;

    /**
	 * @return the contentDataHandler
	 */
	public DataHandler getContentDataHandler() {
		return contentDataHandler;
	}

	/**
	 * @param aContentDataHandler the contentDataHandler to set
	 */
	public void setContentDataHandler(DataHandler aContentDataHandler) {
		this.contentDataHandler = aContentDataHandler;
	}
}
