/*
 * Wraps an AesCipher for string encryption, deriving its key and IV from a fixed string inside
 * init. init must run first; until it succeeds, encrypt and decrypt throw SyncException. encrypt
 * declares that exception, while decrypt throws it undeclared through rethrow.
 */
package com.privofen.smartnetsync.database;

import android.content.Context;

import com.privofen.smartnetsync.core.AesCipher;
import com.privofen.smartnetsync.core.SyncException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {
    private AesCipher cipher = null;
    private String secretKey = "";
    private String secretIv = "";
    private String hashedKey = "";

    /**
     * Set only at the very end of a successful init.
     */
    private boolean initialized = false;

    public String encrypt(String sourceString) throws SyncException {
        if(this.initialized == false) {
            throw new SyncException("You must call EncryptUtil.init() method first.");
        }

        String encodedStr = "";
        try {
            encodedStr = cipher.encrypt(sourceString);
        } catch (Exception err) {
            // Only the message of the cipher's exception is kept; its type and stack trace are
            // lost.
            throw new SyncException(err.getMessage());
        }

        return encodedStr;
    }

    public void init(Context context) throws SyncException {
        int hashLen = "YOUR_DATABASE_KEY".length();
        try {
            // "SHA" selects SHA-1, giving a 20-byte digest.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update("YOUR_DATABASE_KEY".getBytes(), 0, hashLen);
            // Signum 1 reads the digest as a positive number and toString writes it in decimal, so
            // the key text is made of digits.
            hashedKey = new BigInteger(1, md.digest()).toString();
            // Padding applies only when the decimal text is under 16 characters, so the substring
            // below never runs short.
            if(hashedKey.length() < 16) {
                hashedKey += "YOUR_KEY_PADDING";
            }
            secretKey = hashedKey.substring(0, 16);

            // The IV is the key in reverse order.
            char[] rawKey = secretKey.toCharArray();
            char[] newKey = new char[rawKey.length];
            // Example: key "1234567890123456" gives IV "6543210987654321".
            for(int cnt = rawKey.length - 1; cnt >= 0; cnt--) {
                newKey[rawKey.length - 1 - cnt] = rawKey[cnt];
            }
            secretIv = String.valueOf(newKey);

            cipher = new AesCipher(secretKey, secretIv);
        } catch (NoSuchAlgorithmException nae) {
            throw new SyncException(nae.getMessage());
        } catch (Exception err) {
            throw new SyncException(err.getMessage());
        }

        this.initialized = true;
    }

    public String decrypt(String encodedStr) {
        try {
            if(this.initialized == false) {
                throw new SyncException("You must call EncryptUtil.init() method first.");
            }

            String sourceStr = "";
            try {
                sourceStr = cipher.decrypt(encodedStr);
            } catch (Exception err) {
                throw new SyncException(err.getMessage());
            }

            return sourceStr;
        } catch (SyncException err) {
            // Rethrown without being declared, so callers need no checked handling.
            throw EncryptUtil.<RuntimeException>rethrow(err);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased at run time, so
     * the original SyncException is thrown unchanged with no throws clause; the return type only
     * lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
