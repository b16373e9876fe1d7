package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's error (not served here): error code 0 when no HTTP
 * response arrived (detail "connectionError"), else the HTTP status code with the server's body
 * (detail "responseFromServerError").
 */
public class ANError extends Exception {

    private int errorCode;
    private String errorBody;
    private String errorDetail;

    public ANError(Throwable cause) {
        super(cause);
        errorCode = 0;
        errorBody = null;
        errorDetail = "connectionError";
    }

    public ANError(int errorCode, String errorBody) {
        super("HTTP " + errorCode);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        errorDetail = "responseFromServerError";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
