/*
 * Checks ProxySettings.fromProxyProperties: a manual configuration with credentials maps each key
 * to its getter, and null gives auto mode with no authentication.
 */
package com.dorbevel.tools.javadeploy.updater.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ProxySettingsTest {

	@Test
	void manualProxyWithPassword() throws Exception {
		Properties properties = new Properties();
		properties.load(new StringReader("mode=manual\nhost=proxy.example\nport=3128\nusername=max\npassword=geheim\n"));
		ProxySettings settings = ProxySettings.fromProxyProperties(properties);
		assertEquals(ProxySettings.ProxyMode.manual, settings.getProxyMode());
		assertEquals(ProxySettings.ProxyAuthMode.password, settings.getProxyAuthMode());
		assertEquals("proxy.example", settings.getHost());
		// The port is expected back as the string "3128", not as a parsed number.
		assertEquals("3128", settings.getPort());
		assertEquals("max", settings.getUsername());
		assertEquals("geheim", settings.getPassword());
	}

	@Test
	void missingFileMeansSystemSettings() {
		// Null stands for an absent proxy properties file, as the test name says.
		ProxySettings settings = ProxySettings.fromProxyProperties(null);
		assertEquals(ProxySettings.ProxyMode.auto, settings.getProxyMode());
		assertEquals(ProxySettings.ProxyAuthMode.none, settings.getProxyAuthMode());
	}
}
