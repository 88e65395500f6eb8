/*
 * Wraps the platform Base64 codec with NO_WRAP, so encoded text carries no line breaks. On decode,
 * null or malformed input becomes a checked Base64DecoderException.
 */
package com.ixbevia.tools.algorithm;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) throws Base64DecoderException {
        if (data == null) {
            throw new Base64DecoderException("null input");
        }
        try {
            return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
