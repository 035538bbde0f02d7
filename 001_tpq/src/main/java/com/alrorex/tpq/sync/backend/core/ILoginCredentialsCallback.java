/*
 * Lets sync code request login data when it is missing, and report when a pre-login is accepted
 * and when login is done. Credentials keeps the data room URL as a plain string, and keeps e-mail,
 * password and remember-password as JavaFX properties that a form can bind to. requestCredentials
 * receives the current values and a reason, and returns the values to use.
 */
package com.alrorex.tpq.sync.backend.core;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * API for requesting credentials if not available.
 * 
 * 
 */
public interface ILoginCredentialsCallback {

	public static class Credentials {

		protected String datenraumUrl;
		protected StringProperty email;
		protected StringProperty passwort;
		protected BooleanProperty passwortMerken;
		/**
		 * Defaults to false. This class only stores the flag and returns it.
		 */
		protected boolean loginafterRequest;

		public Credentials() {
			super();
		}

		public boolean isLoginAfterRequest() {
			return loginafterRequest;
		}

		public void setLoginAfterRequest(boolean loginafterRequest) {
			this.loginafterRequest = loginafterRequest;
		}

		public String getDatenraumUrl() {
			return datenraumUrl;
		}

		public void setDatenraumUrl(String datenraumUrl) {
			this.datenraumUrl = datenraumUrl;
		}

		/**
		 * email property
		 * 
		 * @return
		 */
		public StringProperty emailProperty() {
			// The property is created on first access, so a form can bind to it before any value
			// is set. Later setEmail calls write into this same object instead of replacing it.
			if (this.email == null) {
				this.email = new SimpleStringProperty();
			}
			return this.email;
		}

		public String getEmail() {
			// Returns null while no property exists and does not create one, unlike emailProperty.
			return this.email == null ? null : this.email.get();
		}

		/**
		 * Replaces the held property object. A value set earlier stays in the old property and is
		 * not copied into the new one.
		 */
		public void setEmailProperty(StringProperty emailProperty) {
			this.email = emailProperty;
		}

		public void setEmail(String email) {
			if (this.email == null) {
				this.email = new SimpleStringProperty(email);
			} else {
				this.email.set(email);
			}
		}

		/**
		 * password property
		 * 
		 * @return
		 */
		public StringProperty passwordProperty() {
			if (this.passwort == null) {
				this.passwort = new SimpleStringProperty();
			}
			return this.passwort;
		}

		public String getPasswort() {
			return this.passwort == null ? null : this.passwort.get();
		}

		public void setPasswortProperty(StringProperty passwortProperty) {
			this.passwort = passwortProperty;
		}

		public void setPasswort(String passwort) {
			if (this.passwort == null) {
				this.passwort = new SimpleStringProperty(passwort);
			} else {
				this.passwort.set(passwort);
			}
		}

		/**
		 * passwort merken property
		 * 
		 * @return
		 */
		public BooleanProperty passwortMerkenProperty() {
			if (this.passwortMerken == null) {
				this.passwortMerken = new SimpleBooleanProperty();
			}
			return this.passwortMerken;
		}

		public Boolean isPasswortMerken() {
			// A boxed Boolean: null means the flag was never set or bound, which is different from
			// false.
			return this.passwortMerken == null ? null : this.passwortMerken.getValue();
		}

		public void setPasswortMerkenProperty(BooleanProperty passwortMerkenProperty) {
			this.passwortMerken = passwortMerkenProperty;
		}

		public void setPasswortMerken(boolean passwortMerken) {
			if (this.passwortMerken == null) {
				this.passwortMerken = new SimpleBooleanProperty(passwortMerken);
			} else {
				this.passwortMerken.set(passwortMerken);
			}
		}

		@Override
		public String toString() {
			// The password shows as three asterisks, or as null when it is unset. This keeps its
			// value out of log and print output.
			return "Credentials [datenraumUrl=" + getDatenraumUrl() + ", email=" + getEmail() //
					+ ", passwort=" + (getPasswort() == null ? null : "***") + ", passwortMerken=" + isPasswortMerken() + "]";
		}
	}

	/**
	 * Request credentials from user.
	 * 
	 * @param currentCredentials
	 * @param reason
	 * 
	 * @return
	 */
	public Credentials requestCredentials(Credentials currentCredentials, String reason);

	/**
	 * Call on successful pre-login with given configuration.
	 * 
	 * @param config
	 */
	public void credentialsAccepted(SyncConfigurationImpl config);

	public void loggedIn();
}
