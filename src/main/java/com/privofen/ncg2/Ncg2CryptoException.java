/*
 * An unchecked, crypto-specific subtype of Ncg2Exception. Each constructor only passes its
 * arguments to the matching superclass constructor.
 */
package com.privofen.ncg2;

class Ncg2CryptoException extends Ncg2Exception {
	private static final long serialVersionUID = 1L;

	public Ncg2CryptoException() {
		super();
	}
	
	public Ncg2CryptoException(String errMsg) {
		super(errMsg);
	}
	
	public Ncg2CryptoException(String errMsg, int errCode) {
		super(errMsg, errCode);
	}	

	public Ncg2CryptoException(String detailMsg, Throwable throwable) {
		super(detailMsg, throwable);
	}

	public Ncg2CryptoException(Throwable throwable) {
		super(throwable);
	}	
}
