/*
 * Stand-in for the NCG2 DRM SDK's Ncg2HttpException (outside code, not available).
 */
package com.privofen.ncg2;

public class Ncg2HttpException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	public Ncg2HttpException(String message) {
		super(message);
	}

	public Ncg2HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
