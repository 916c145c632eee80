/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.action.ActionException (Cling is not served): the
 * failure of a UPnP action; ActionInvocation hands it on to jupnp's ActionException and back.
 */
package org.teleal.cling.model.action;

import org.teleal.cling.model.types.ErrorCode;

public class ActionException extends Exception {

    private final int errorCode;

    public ActionException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ActionException(ErrorCode errorCode, String message, Throwable cause) {
        this(errorCode.getCode(), message, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
