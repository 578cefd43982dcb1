/*
 * Stand-in for the NCG2 DRM SDK's Ncg2InvalidLicenseException (outside code, not available).
 */
package com.privofen.ncg2;

public class Ncg2InvalidLicenseException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	public Ncg2InvalidLicenseException(String message) {
		super(message);
	}

	public Ncg2InvalidLicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}
