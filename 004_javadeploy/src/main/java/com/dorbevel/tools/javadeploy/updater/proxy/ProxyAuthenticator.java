/*
 * Answers only proxy authentication requests, with the fixed user and password; server requests
 * get null. A null password is sent as an empty char array.
 */
package com.dorbevel.tools.javadeploy.updater.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class ProxyAuthenticator extends Authenticator {

	private final String user;

	private final String password;

	public ProxyAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() != RequestorType.PROXY)
			return null;
		return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
	}
}
