/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.types.ErrorCode (Cling is not served): the UPnP
 * action error code the project uses.
 */
package org.teleal.cling.model.types;

public enum ErrorCode {

    ACTION_FAILED(501);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
