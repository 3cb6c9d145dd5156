/*
 * Stand-in for the calling SDK's com.stringee.exception.StringeeError (com.stringee is not served
 * by any registry here): an error code and its message, handed to onError callbacks.
 */
package com.stringee.exception;

public class StringeeError {
    private final int code;
    private final String message;

    public StringeeError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
