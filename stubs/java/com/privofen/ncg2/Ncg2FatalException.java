/*
 * Stand-in for the NCG2 DRM SDK's Ncg2FatalException (outside code, not available).
 */
package com.privofen.ncg2;

public class Ncg2FatalException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	public Ncg2FatalException(String message) {
		super(message);
	}

	public Ncg2FatalException(String message, Throwable cause) {
		super(message, cause);
	}
}
