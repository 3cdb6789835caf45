package com.dorsator.sdk.pay;

/**
 * Thrown when text given to Base64.decode is not Base64.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
