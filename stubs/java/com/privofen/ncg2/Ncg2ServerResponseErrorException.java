/*
 * Stand-in for the NCG2 DRM SDK's Ncg2ServerResponseErrorException (outside code, not available):
 * the licence server answered with an error code.
 */
package com.privofen.ncg2;

public class Ncg2ServerResponseErrorException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;
	private final int serverErrorCode;

	public Ncg2ServerResponseErrorException(String message, int serverErrorCode) {
		super(message, serverErrorCode);
		this.serverErrorCode = serverErrorCode;
	}

	public int getServerErrorCode() {
		return serverErrorCode;
	}
}
