/*
 * Keeps an AesCipher built once in the constructor from the key and IV, and routes encrypt and
 * decrypt through it when it exists. Any exception from the cipher is rethrown as SchemeException,
 * so callers handle one checked type for both directions.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

public class CipherWrapper {
	private AesCipher cipher;
	private String key;
	private String iv;
	
	public CipherWrapper(Context context, String encoded, String initialVector, String zipCode) 
	{
		this.key = encoded;
		this.iv  = initialVector;
		try {
			
			// Null key or IV become empty strings so the isEmpty checks below do not throw.
			if(key == null) {
				key = "";
			}
			
			if(iv == null) {
				iv = "";
			}
			
			// without both key and iv, values are passed through unchanged
			if(!this.key.isEmpty() && !this.iv.isEmpty()) {
				cipher = new AesCipher(this.key, this.iv);	
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public String encrypt(String value) throws SchemeException {
		try {
			if(cipher != null) {
				return cipher.encrypt(value);
			}
			
			return value;
		} catch(Exception e) {	
			throw new SchemeException(e);
		}
	}
	
	public String decrypt(String value) throws SchemeException {
		try {
			if(cipher != null) {
				return cipher.decrypt(value);
			}
			
			return value;
		} catch(Exception e) {
			throw new SchemeException(e);
		}		
	}
}
