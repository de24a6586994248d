/*
 * Carries a numeric error code and message for failed SDK requests; the constants are codes that
 * BootstrapTask and ApiResponse assign, and BootstrapTask also uses END_BOOTSTRAP_NO_REDIRECT as a
 * success response code.
 */
package com.torrivia.c4wsdk;

/**
 * C4W API Error
 */
public class ApiError {

    // Fields
    private int errorCode;
    private String message;

    public static final int REQUEST_EXECUTION_FAILED = 799;
    public static final int PORTAL_HTTP_ERROR = 705;
    public static final int END_BOOTSTRAP_NO_REDIRECT = 1001;
    // Constructor
    public ApiError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    // Getters
    public String getMessage() {
        return this.message;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    // Others
    @Override
    public String toString() {
        return "C4WError{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                '}';
    }

}
