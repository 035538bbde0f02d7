/*
 * Builds an SSLSocketFactory whose trust rests on a fresh key store assembled on each call. That
 * store optionally holds the CA certificates the JVM's default trust managers accept, plus every
 * certificate added through loadCertificates. Certificates accumulate in customCertificates across
 * calls, so the factory must be requested after the loadCertificates calls; a factory obtained
 * earlier doesn't see later additions.
 */
package com.dorbevel.tools.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Vertraut den Zertifizierungsstellen des Java-Truststores und zusätzlich selbst geladenen CA-Zertifikaten.
 */
public class SSLCustomCaCertificateManager {

	/**
	 * Defaults to false, so unless it is set the factory trusts only the loaded certificates.
	 */
	protected boolean loadDefaultJavaKestore;

	protected final KeyStore customCertificates;

	public SSLCustomCaCertificateManager() throws GeneralSecurityException, IOException {
		customCertificates = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty in-memory key store, which must exist before entries
		// can be set.
		customCertificates.load(null, null);
	}

	public void setLoadDefaultJavaKestore(boolean loadDefaultJavaKestore) {
		this.loadDefaultJavaKestore = loadDefaultJavaKestore;
	}

	/**
	 * Lädt die X.509-Zertifikate (PEM oder DER) aus dem Stream.
	 */
	public void loadCertificates(InputStream in) throws GeneralSecurityException {
		for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
			// The alias uses the current entry count, so aliases run custom0, custom1 and so on
			// and don't overwrite each other.
			customCertificates.setCertificateEntry("custom" + customCertificates.size(), certificate);
		}
	}

	public SSLSocketFactory getSslSocketFactory() throws GeneralSecurityException, IOException {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		if (loadDefaultJavaKestore) {
			TrustManagerFactory defaults = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising with a null key store makes the factory use the JVM's default trust
			// store.
			defaults.init((KeyStore) null);
			for (TrustManager tm : defaults.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					for (X509Certificate ca : ((X509TrustManager) tm).getAcceptedIssuers()) {
						trusted.setCertificateEntry("default" + trusted.size(), ca);
					}
				}
			}
		}
		for (String alias : java.util.Collections.list(customCertificates.aliases())) {
			trusted.setCertificateEntry(alias, customCertificates.getCertificate(alias));
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered; a null SecureRandom uses the
		// default source.
		context.init(null, tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}
}
