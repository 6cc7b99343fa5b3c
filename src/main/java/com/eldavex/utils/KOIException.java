/*
 * An exception that carries an error code string besides its message; the code is
 * "Unknown_Exception" when the exception is built with a cause instead of a code.
 */
package com.eldavex.utils;

public class KOIException extends Exception {

    private static final long serialVersionUID = 4664456874499611218L;

    private String errorCode = "Unknown_Exception";

    public KOIException(String detail, String errorCode) {
        super(detail);
        this.errorCode = errorCode;
    }

    public KOIException(String detail, Throwable throwable) {
        super(detail, throwable);
    }

    public String getErrorCode() {
        return errorCode;
    }

}
