/*
 * Converts bytes to Base64 text without line breaks and back through android.util.Base64. Decoding
 * turns null text or malformed input into a checked Base64DecoderException.
 */
package com.dorsator.sdk.pay;

/**
 * Base64 text of bytes and back, on the platform's codec.
 */
public class Base64 {
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        if (s == null) {
            throw new Base64DecoderException("null text");
        }
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
