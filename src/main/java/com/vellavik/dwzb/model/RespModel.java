/*
 * Serializable base response with a read-only int errorCode and errorMessage; errorCode stays 0 if
 * never assigned.
 */
package com.vellavik.dwzb.model;

import java.io.Serializable;

public class RespModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
