/*
 * Supplies TLS sockets to the Apache HTTP client through LayeredSocketFactory. Each instance
 * lazily builds one SSLContext, backed by DefaultTrustManager over the default trust store, on
 * first use. connectSocket optionally binds, connects within the connection timeout, applies the
 * read timeout and verifies the host name. createSocket can also layer TLS over an existing
 * socket, with the same host name check. All instances compare equal and share one hash code.
 */
package com.privofen.smartnetsync.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory {
	private SSLContext sslContext = null;

	private static SSLContext createTlsContext() throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered; a null SecureRandom leaves
			// the default source in place.
			ctx.init(null, new TrustManager[] { new DefaultTrustManager(null) }, null);
			return ctx;
		} catch (Exception ex) {
			// Any setup failure is rethrown as an IOException carrying only the message, which
			// fits the throws clauses of the socket methods.
			throw new IOException(ex.getMessage());
		}
	}

	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createTlsContext();
		}
		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		try {
		// Binding happens only when a local address or a positive port is given; a negative port
		// becomes 0, meaning any free port.
		if ((localAddress != null) || (localPort > 0)) {
			if (localPort < 0) {
				localPort = 0;
			}
			InetSocketAddress isalocal = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isalocal);
		}

		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		// The browser-compatible verifier compares the host with the server certificate and throws
		// an SSLException on mismatch, which the catch below treats like any IOException.
		org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
		} catch (IOException ex) {
			// Only a socket created here is closed on failure; a socket passed in by the caller is
			// left for the caller to close.
			if (sock == null) {
				try {
					sslsock.close();
				} catch (IOException ignore) {
				}
			}
			throw ex;
		}
		return sslsock;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket sock, String host, int port, boolean autocl) throws IOException {
		SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(sock, host, port, autocl);
		org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
		return sslsock;
	}

	@Override
	public boolean equals(Object o) {
		return (o != null)
				&& (o.getClass().equals(TlsSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return TlsSocketFactory.class.hashCode();
	}

	@Override
	public boolean isSecure(Socket sock) {
		return true;
	}
}
