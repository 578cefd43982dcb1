/*
 * Wraps one JCE AES/CBC/PKCS7Padding cipher whose key and IV are the UTF-8 bytes of the two
 * constructor strings, turning plaintext strings into Base64 ciphertext and back through
 * Base64Codec. The constructor builds the Cipher, key and IV once. Every encrypt or decrypt call
 * re-initialises that same Cipher object in its own mode before doFinal, so the object's cipher
 * state is shared by all calls. AES needs a 16, 24 or 32 byte key and a 16 byte IV, so a string of
 * another UTF-8 length passes the constructor but fails at init.
 */
package com.privofen.smartnetsync.core;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private Cipher cipher;
    private SecretKeySpec secretKey;
    private IvParameterSpec ivSpec;

    public AesCipher(String key, String iv) throws Exception {
        if (key == null || key.equals("")) {
            throw new Exception("The key can not be null or an empty string.");
        }

        if (iv == null || iv.equals("")) {
            throw new Exception("The initial vector can not be null or an empty string.");
        }

        this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        this.secretKey = new SecretKeySpec(key.getBytes("UTF8"), "AES");
        this.ivSpec = new IvParameterSpec(iv.getBytes("UTF8"));
    }

    public String encrypt(String value) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        String toBeEncrypted = value;

        // A null value becomes "", which PKCS7 pads to one full 16-byte block; Base64 then gives
        // 24 characters ending in "==".
        if (toBeEncrypted == null) {
            toBeEncrypted = "";
        }

        // Re-initialising with the same key and IV resets CBC state, so equal plaintexts always
        // produce equal ciphertexts.
        this.cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, this.ivSpec);

        byte[] data = toBeEncrypted.getBytes("UTF8");

        byte[] encryptedBytes = this.cipher.doFinal(data);

        return Base64Codec.encodeBase64(encryptedBytes);
    }

    public String decrypt(String cipherString) throws Exception {
        // Unlike encrypt, an empty input is rejected here; the 24-character ciphertext of "" still
        // decrypts back to "".
        if (cipherString == null || cipherString.equals("")) {
            throw new Exception("The cipher string can not be null or an empty string.");
        }

        this.cipher.init(Cipher.DECRYPT_MODE, this.secretKey, this.ivSpec);

        byte[] data = Base64Codec.decodeBase64(cipherString);
        byte[] decryptedBytes = this.cipher.doFinal(data);

        return new String(decryptedBytes, "UTF8");
    }
}
