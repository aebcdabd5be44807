package com.valberex.architecture.component.network.network;

/**
 * Why a request failed: the HTTP status, and the server's error code and message from its error
 * body. Status 411 stands for "no connection to the server".
 */
public class RequestError {

    /** The status given to a request that did not reach the server. */
    public static final int STATUS_NO_CONNECTION = 411;

    private int statusCode;
    private Integer errorCode;
    private String message;

    public RequestError() {
    }

    public RequestError(int statusCode, Integer errorCode, String message) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RequestError{statusCode=" + statusCode + ", errorCode=" + errorCode + ", message='" + message + "'}";
    }
}
