/*
 * Read-only access to the login settings for a data room: URL, e-mail, password and the two
 * remember flags. It also holds the property key names for these settings.
 */
package com.alrorex.tpq.sync.backend.api;

public interface IConfigurationApi extends Cloneable {

	public static final String propertyLoginEMail = "login.email";
	public static final String propertyLoginDatenraum = "login.datenraum";
	public static final String propertyLoginDatenraumUrl = "login.datenraumUrl";
	public static final String propertyLoginPasswort = "login.password";
	public static final String propertyLoginPasswortMerken = "login.password.save";

	String getDatenraum();

	String getDatenraumUrl();

	String getEmail();

	boolean isPasswordMerken();

	String getPasswort();

	boolean isLoginDatesMerken();

}
