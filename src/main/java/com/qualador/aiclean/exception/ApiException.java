package com.qualador.aiclean.exception;

public class ApiException extends Exception {
    /**
     * The request itself failed: no connection, a bad answer, or an exception in the chain.
     */
    public static final int CODE_REQUEST_FAILED = -1;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
