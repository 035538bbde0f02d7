/*
 * Looks up GUI resources and returns them as a URL, an external-form string or an opened stream,
 * with both derived forms built on getUrl.
 */
package com.alrorex.tpq.sync.gui.resources;

import com.alrorex.tpq.sync.gui.TpqWindow;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GuiResources {

    protected static Log LOG = LogFactory.getLog(GuiResources.class);
    
	public static URL getUrl(final String name) {
		// The path is relative to the package of TpqWindow; a missing resource is logged and null
		// is passed on instead of an exception.
		final URL resource = TpqWindow.class.getResource("resources/" + name);
		if (resource == null) {
		    LOG.error("BUG: Fehlende Resource: "+name);
		}
		return resource;
	}

	public static String getLocation(final String name) {
		final URL resource = getUrl(name);
		return (resource == null) ? null : resource.toExternalForm();
	}

	public static InputStream getStream(final String name) throws IOException {
		final URL resource = getUrl(name);
		return (resource == null) ? null : resource.openStream();
	}

}
