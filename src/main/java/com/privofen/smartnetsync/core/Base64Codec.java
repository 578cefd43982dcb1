/*
 * Standard Base64 with '=' padding, written by hand over the 64-character alphabet below.
 * encodeBase64 packs each 3 input bytes into four 6-bit indexes. decodeBase64 first checks the
 * length and characters, then sizes the output from the trailing '=' count and unpacks each
 * quadruple back into up to three bytes. Null or empty input yields "" or an empty array rather
 * than an error.
 */
package com.privofen.smartnetsync.core;

public final class Base64Codec {
    /**
     * A character's position here is its 6-bit value, so indexOf decodes and charAt encodes; '='
     * is not in the table and is only handled as padding.
     */
    private final static String BASE64_VALID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "abcdefghijklmnopqrstuvwxyz" +
            "0123456789" +
            "+/";

    public static String encodeBase64(byte[] bytes) {
        String encodedBase64 = "";

        if (bytes != null && bytes.length != 0) {
            // Each started 3-byte group takes 4 characters, e.g. 5 bytes give 1*4 = 4 plus 4 for
            // the 2 leftover bytes, 8 in all.
            int length = (bytes.length / 3) * 4;

            if (bytes.length % 3 > 0) {
                length += 4;
            }

            char[] encodedBase64Chars = new char[length];
            int i, j = 0, k = 0;
            int[] buffer = { 0, 0, 0 };

            for (i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255 so the unsigned shifts below
                // see no sign bits.
                buffer[k++] = bytes[i] & 0xFF;
                // A group is emitted when three bytes are buffered or, for a shorter last group,
                // at the final byte.
                if (k == 3 || i == bytes.length - 1) {
                    int t1 = buffer[0] >>> 2;
                    int t2 = ((buffer[0] & 0x03) << 4) | (buffer[1] >>> 4);
                    int t3 = ((buffer[1] & 0x0F) << 2) | (buffer[2] >>> 6);
                    int t4 = buffer[2] & 0x3F;

                    encodedBase64Chars[j++] = BASE64_VALID_CHARS.charAt(t1);
                    encodedBase64Chars[j++] = BASE64_VALID_CHARS.charAt(t2);
                    // k is the number of real bytes in the group: with k == 1 both trailing
                    // characters are '=', with k == 2 only the last, e.g. the single byte 0x4D
                    // gives t1 = 19 'T' and t2 = 16 'Q', so "TQ==".
                    encodedBase64Chars[j++] = (k > 1) ? BASE64_VALID_CHARS.charAt(t3) : '=';
                    encodedBase64Chars[j++] = (k > 2) ? BASE64_VALID_CHARS.charAt(t4) : '=';

                    // Clearing the buffer keeps bytes of the previous group out of t2 and t3 of a
                    // shorter last group.
                    for (int z = 0; z < buffer.length; z++) {
                        buffer[z] = 0;
                    }

                    k = 0;
                }
            }

            encodedBase64 = new String(encodedBase64Chars);
        }

        return encodedBase64;
    }

    public static byte[] decodeBase64(String base64) throws Exception {
        byte[] bytes;

        if (base64 != null && base64.length() != 0) {
            if (base64.length() % 4 != 0) {
                throw new Exception("The length of a Base64 string must be a multiple of 4.");
            }

            for (int i = 0; i < base64.length(); i++) {
                char currentChar = base64.charAt(i);

                // Validation stops at a final "=" or "=="; an '=' anywhere else is not in the
                // alphabet and is rejected below.
                if ((i == base64.length() - 1 && currentChar == '=') ||
                        (i == base64.length() - 2 && currentChar == '=' && base64.charAt(i + 1) == '=')) {
                    break;
                }

                if (BASE64_VALID_CHARS.indexOf(currentChar) == -1) {
                    throw new Exception("An invalid character is found in the Base64 string.");
                }
            }

            // Each quadruple gives 3 bytes, less one per trailing '=', e.g. "TQ==" gives 3 - 2 = 1
            // byte.
            int length = base64.length() / 4 * 3;

            if (base64.charAt(base64.length() - 1) == '=') {
                length--;
            }

            if (base64.charAt(base64.length() - 2) == '=') {
                length--;
            }

            bytes = new byte[length];

            int i, j = 0, k = 0;
            char[] quadruple = new char[4];

            for (i = 0; i < base64.length(); i++) {
                quadruple[j++] = (char) base64.charAt(i);

                if (j == 4) {
                    // The cast keeps the low 8 bits, so an index of 63 shifted to 252 is stored as
                    // the same bit pattern.
                    bytes[k] = (byte) (BASE64_VALID_CHARS.indexOf(quadruple[0]) << 2);
                    int t1 = BASE64_VALID_CHARS.indexOf(quadruple[1]);
                    bytes[k++] |= (t1 >>> 4);

                    // Padding can only sit in the last quadruple after validation, so breaking out
                    // of the loop here ends decoding with the array exactly filled.
                    if (quadruple[2] == '=') {
                        break;
                    } else {
                        bytes[k] = (byte) (((t1 & 0x0F) << 4));
                        int t2 = BASE64_VALID_CHARS.indexOf(quadruple[2]);
                        bytes[k++] |= (t2 >>> 2);

                        if (quadruple[3] == '=') {
                            break;
                        } else {
                            bytes[k] = (byte) (((t2 & 0x03) << 6));
                            int t3 = BASE64_VALID_CHARS.indexOf(quadruple[3]);
                            bytes[k++] |= t3;
                        }
                    }

                    j = 0;
                }
            }

        } else {
            bytes = new byte[0];
        }

        return bytes;
    }
}
