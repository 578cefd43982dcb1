/*
 * Wraps the first trust manager produced by the platform's default TrustManagerFactory for a given
 * key store and delegates client checks, server checks and accepted issuers to it. For a server
 * chain of exactly one certificate, that certificate's validity dates are checked first, and the
 * full delegated check still runs afterwards.
 */
package com.privofen.smartnetsync.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManager implements X509TrustManager {
	private X509TrustManager trustManager = null;

	public DefaultTrustManager(KeyStore ks) throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null key store makes the factory fall back to the system's default trust store, which
		// is how TlsSocketFactory uses it.
		trustManagerFactory.init(ks);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

		if (trustManagers.length == 0) {
			// Reported as NoSuchAlgorithmException so that callers need only the checked
			// exceptions this constructor already declares.
			throw new NoSuchAlgorithmException("no trust manager found");
		}

		trustManager = (X509TrustManager) trustManagers[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if ((chain != null) && (chain.length == 1)) {
			// Throws CertificateExpiredException or CertificateNotYetValidException, ending the
			// check before delegation.
			chain[0].checkValidity();
		}
		trustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
