/*
 * A serializable type that holds no data besides its serialVersionUID.
 */
package com.alrorex.tpq.base.ws;

import java.io.Serializable;

public class DateianhangInfoDto implements Serializable {
	private static final long serialVersionUID = 1L;
}
