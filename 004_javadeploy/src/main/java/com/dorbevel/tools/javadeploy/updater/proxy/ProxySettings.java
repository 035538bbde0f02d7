package com.dorbevel.tools.javadeploy.updater.proxy;

import java.util.Properties;

/**
 * Proxyeinstellungen aus proxy.properties im Arbeitsverzeichnis.
 * Schlüssel: mode (auto, manual oder none; Vorgabe auto), host, port,
 * username und password (nur bei manual; mit username wird der Proxy per Passwort angemeldet).
 * Fehlt die Datei (null), gelten die Systemeinstellungen (auto).
 */
public class ProxySettings {

	public enum ProxyMode {
		auto, manual, none
	}

	public enum ProxyAuthMode {
		none, password
	}

	private ProxyMode proxyMode = ProxyMode.auto;

	private String host;

	private String port;

	private String username;

	private String password;

	public static ProxySettings fromProxyProperties(Properties properties) {
		ProxySettings settings = new ProxySettings();
		if (properties != null) {
			// The mode is trimmed but case-sensitive, so a value like "Manual" throws
			// IllegalArgumentException. With null properties, mode stays auto and all other fields
			// stay null.
			settings.proxyMode = ProxyMode.valueOf(properties.getProperty("mode", "auto").trim());
			settings.host = properties.getProperty("host");
			settings.port = properties.getProperty("port");
			settings.username = properties.getProperty("username");
			settings.password = properties.getProperty("password");
		}
		return settings;
	}

	public ProxyMode getProxyMode() {
		return proxyMode;
	}

	public ProxyAuthMode getProxyAuthMode() {
		// A blank username means no authentication, even when a password is set.
		if (username == null || username.trim().isEmpty())
			return ProxyAuthMode.none;
		return ProxyAuthMode.password;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
