/*
 * Encrypts a device identifier with an RSA public key kept in a key store under a fixed alias, and
 * decrypts it back with the matching private key. The ciphertext travels as Base64 text.
 * initialize must run first. It stores the context, obtains and loads the key store, and either
 * reuses an existing entry under the alias or makes one through createKeyPair. convert and resolve
 * both read that entry from the shared keyStore field on every call and wrap any failure in
 * Ncg2CryptoException. isSupported and initialize report failure by returning false instead.
 */
package com.privofen.ncg2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

@SuppressLint("NewApi")
class DeviceIdEncryptor extends PlatformProbe {
	/**
	 * createKeyPair branches on this value. With any other type it generates a 1024-bit key itself
	 * and stores it with a fixed certificate instead of letting the provider create the entry.
	 */
	private String keyStoreType = "AndroidKeyStore";
	/**
	 * convert, resolve, isSupported and createKeyPair all use this one alias, so they always work
	 * on the same single entry.
	 */
	private String keyAlias = "Inka_NCG_Device_ID";
	
	/**
	 * Stays null until initialize runs. Calling convert or resolve earlier fails inside their try
	 * blocks and surfaces as Ncg2CryptoException, while isSupported returns false.
	 */
	private KeyStore keyStore;
	/**
	 * Needed only by KeyPairGeneratorSpec.Builder in createKeyPair.
	 */
	private Context context;
	
	@Override
	String convert(String deviceId) {
		try {
			// The cast assumes the alias holds a private-key entry. A missing entry gives null
			// here, and the resulting NullPointerException on the next line is caught by the final
			// catch and wrapped.
			KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);
			PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
			// ECB with PKCS#1 v1.5 padding encrypts a single RSA block, so the input must fit in
			// the modulus length minus 11 bytes. For example, a 1024-bit key takes at most 117
			// bytes. A longer id fails in doFinal and is wrapped below.
			Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
			
			// getBytes uses the platform default charset, and resolve rebuilds the string the same
			// way, so the round trip matches on one device.
			byte[] encDeviceId = inputCipher.doFinal(deviceId.getBytes());
			// Flag 0 is Base64.DEFAULT, which wraps long output with line breaks. resolve decodes
			// with the same flag.
			String encryptedDeviceId = Base64.encodeToString(encDeviceId, 0);
			return encryptedDeviceId;
		} catch (NoSuchAlgorithmException e) {
			throw new Ncg2CryptoException(e);
		} catch (UnrecoverableEntryException e) {
			throw new Ncg2CryptoException(e);
		} catch (KeyStoreException e) {
			throw new Ncg2CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new Ncg2CryptoException(e);
		} catch (InvalidKeyException e) {
			throw new Ncg2CryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new Ncg2CryptoException(e);
		} catch (BadPaddingException e) {
			throw new Ncg2CryptoException(e);
		} catch (Exception e) {
			throw new Ncg2CryptoException(e);
		}
	}
	
	@Override
	boolean isSupported() {
		// Stays false unless getEntry returns a non-null entry. Any exception, including a null
		// keyStore before initialization, is printed and also yields false.
		boolean  isSupported = false;
		KeyStore.Entry entry;
		
		try {
			// Null protection parameters match how createKeyPair stores the key, which is with a
			// null password.
			entry = keyStore.getEntry(keyAlias, null);
			
			if (entry != null) {
				isSupported = true;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnrecoverableEntryException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isSupported;
	}	
	
	@Override
	String resolve(String encDeviceID) {
		try {
			Log.d("DeviceIdEncryptor", "[decryptDeviceId] deviceID : " + encDeviceID);
			KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias,null);
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();

            // Uses the same flag convert encoded with. Malformed Base64 throws
            // IllegalArgumentException, which reaches the catch-all.
            byte[] decoded = Base64.decode(encDeviceID, 0);
            Log.d("DeviceIdEncryptor", "[decryptDeviceId] decoded : " + decoded.length);

            Cipher outputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Must use the same transformation as convert. A wrong key or corrupted data shows up
            // as BadPaddingException at doFinal.
            outputCipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] decryptedData = outputCipher.doFinal(decoded);
            Log.d("DeviceIdEncryptor", "[decryptDeviceId] decryptedData : " + decoded.length);

            String decryptedString = new String(decryptedData);
            Log.d("DeviceIdEncryptor", "[decryptDeviceId] decryptedString length : " + decryptedString.length());
            
            return decryptedString;
		} catch (NoSuchAlgorithmException e) {
			throw new Ncg2CryptoException(e);
		} catch (UnrecoverableEntryException e) {
			throw new Ncg2CryptoException(e);
		} catch (KeyStoreException e) {
			throw new Ncg2CryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new Ncg2CryptoException(e);
		} catch (InvalidKeyException e) {
			throw new Ncg2CryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new Ncg2CryptoException(e);
		} catch (BadPaddingException e) {
			throw new Ncg2CryptoException(e);
		} catch (Exception e) {
			throw new Ncg2CryptoException(e);
		}
	}

	/**
	 * Creates the key pair under keyAlias and returns false instead of throwing on any failure.
	 * After a failure the entry may be absent, so isSupported keeps returning false.
	 */
	boolean createKeyPair() {
		boolean isSuccessed = true;
		
		try {
			Calendar start = Calendar.getInstance();
			Date startDate = start.getTime();
			// add mutates start, so startDate has to be captured first. The validity then runs
			// from now to ten years ahead.
			start.add(Calendar.YEAR, 10);
			Date endDate = start.getTime();

			// compareTo returning 0 is an exact, case-sensitive match.
			if (keyStoreType.compareTo("AndroidKeyStore") == 0) {
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", keyStoreType);

				keyGen.initialize(
						new KeyPairGeneratorSpec.Builder(context)
						            .setAlias(keyAlias)
							        .setStartDate(startDate)
							        .setEndDate(endDate)
							        .setSerialNumber(BigInteger.valueOf(1))
							        .setSubject(new X500Principal("CN=test1"))
							        .build()
						);
				// With this provider, generateKeyPair itself stores the pair and a self-signed
				// certificate under the alias, so the returned pair need not be kept.
				keyGen.generateKeyPair();
			} else {
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
				keyGen.initialize(1024);
				KeyPair keyPair = keyGen.generateKeyPair();

				// Fixed certificate stored alongside the generated private key
				String cert = "-----BEGIN CERTIFICATE-----\nMIICZTCCAdICBQL3AAC2MA0GCSqGSIb3DQEBAgUAMF8xCzAJBgNVBAYTAlVTMSAw\nHgYDVQQKExdSU0EgRGF0YSBTZWN1cml0eSwgSW5jLjEuMCwGA1UECxMlU2VjdXJl\nIFNlcnZlciBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTAeFw05NzAyMjAwMDAwMDBa\nFw05ODAyMjAyMzU5NTlaMIGWMQswCQYDVQQGEwJVUzETMBEGA1UECBMKQ2FsaWZv\ncm5pYTESMBAGA1UEBxMJUGFsbyBBbHRvMR8wHQYDVQQKExZTdW4gTWljcm9zeXN0\nZW1zLCBJbmMuMSEwHwYDVQQLExhUZXN0IGFuZCBFdmFsdWF0aW9uIE9ubHkxGjAY\nBgNVBAMTEWFyZ29uLmVuZy5zdW4uY29tMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCB\niQKBgQCofmdY+PiUWN01FOzEewf+GaG+lFf132UpzATmYJkA4AEA/juW7jSi+LJk\nwJKi5GO4RyZoyimAL/5yIWDV6l1KlvxyKslr0REhMBaD/3Z3EsLTTEf5gVrQS6sT\nWMoSZAyzB39kFfsB6oUXNtV8+UKKxSxKbxvhQn267PeCz5VX2QIDAQABMA0GCSqG\nSIb3DQEBAgUAA34AXl3at6luiV/7I9MN5CXYoPJYI8Bcdc1hBagJvTMcmlqL2uOZ\nH9T5hNMEL9Tk6aI7yZPXcw/xI2K6pOR/FrMp0UwJmdxX7ljV6ZtUZf7pY492UqwC\n1777XQ9UEZyrKJvF5ntleeO0ayBqLGVKCWzWZX9YsXCpv47FNLZbupE=\n-----END CERTIFICATE-----\n";

				// The PEM text is parsed as X.509 so it can serve as the certificate chain for
				// setKeyEntry.
				ByteArrayInputStream bais = new ByteArrayInputStream(cert.getBytes());
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				Certificate certificate = cf.generateCertificate(bais);
				
				keyStore.setKeyEntry(keyAlias, keyPair.getPrivate(), null, new Certificate[] { certificate });
			}
		} catch (NoSuchAlgorithmException e) {
			isSuccessed = false;
		} catch (InvalidAlgorithmParameterException e) {
			isSuccessed = false;
		} catch (NoSuchProviderException e) {
			isSuccessed = false;
		} catch (CertificateException e) {
			isSuccessed = false;
		} catch (KeyStoreException e) {
			isSuccessed = false;
		} catch (Exception e) {
			isSuccessed = false;
		}

		return isSuccessed;
	}

	/**
	 * Returns true when the alias already has an entry or one was just created. It returns false
	 * if the key store type is unavailable, loading fails, or creation fails.
	 */
	boolean initialize(Context context) {
		boolean result = false;

		this.context = context;

		try {
			keyStore = getKeyStore(keyStoreType);
			if (keyStore != null) {
				// A KeyStore must be loaded before any entry access. Passing null loads it without
				// an input stream or password.
				keyStore.load(null);

				// Reusing an existing pair keeps ids encrypted on earlier runs decryptable.
				if (isSupported() == true) {
					result = true;
				} else {
					if (createKeyPair()) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns null rather than throwing when the type is unavailable, and initialize checks for
	 * that null.
	 */
	KeyStore getKeyStore (String type) {
		KeyStore keyStore = null;

		try {
			keyStore = KeyStore.getInstance(type);
		} catch (KeyStoreException e) {			
			e.printStackTrace();
		}

		return keyStore;
	}
}
