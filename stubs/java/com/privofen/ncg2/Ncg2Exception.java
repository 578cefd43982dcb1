/*
 * Stand-in for the NCG2 DRM SDK's base exception (outside code, not available).
 * Unchecked: the SDK's callers catch it around calls that do not declare it.
 */
package com.privofen.ncg2;

public class Ncg2Exception extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private int errorCode;

	public Ncg2Exception() {
		super();
	}

	public Ncg2Exception(String message) {
		super(message);
	}

	public Ncg2Exception(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public Ncg2Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public Ncg2Exception(Throwable cause) {
		super(cause);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
