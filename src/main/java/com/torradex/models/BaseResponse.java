/*
 * Common part of a server reply that Gson maps directly: the error_code field, where 0 means the
 * request was accepted. Replies with more fields extend this class.
 */
package com.torradex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    @SerializedName("error_code")
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
