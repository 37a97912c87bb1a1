/* Stand-in for the cloud SDK's ACException: an error with the cloud's error code. */
package com.bradalin.service;

public class ACException extends Exception {
    public static final int NO_LOGIN = 1001;
    public static final int INVALID_PARAMETERS = 1002;
    public static final int INTERNAL_ERROR = 1003;
    public static final int CHECK_CRC_FAILURE = 1004;
    public static final int MARSHALLER_EMPTY = 1005;
    public static final int MARSHAL_ERROR = 1006;
    public static final int UNMARSHAL_ERROR = 1007;

    private final int errorCode;

    public ACException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ACException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ACException[" + errorCode + "]: " + getMessage();
    }
}
