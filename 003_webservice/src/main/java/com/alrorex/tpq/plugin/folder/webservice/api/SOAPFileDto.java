/*
 * A serializable type with no fields or methods.
 */
package com.alrorex.tpq.plugin.folder.webservice.api;

import java.io.Serializable;

public class SOAPFileDto implements Serializable {
}
