/*
 * Stand-in for Cling 1.0's org.teleal.cling.controlpoint.ActionCallback (Cling is not served): the
 * result of one UPnP action. A jupnp ActionCallback does the call and reports back here, on jupnp's
 * thread: success(invocation), or failure(invocation, response), which hands on to the 3-argument
 * failure with a message made from the invocation's failure.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * Unlike Cling's ActionCallback, this one is no Runnable and has no constructor that takes a
 * control point, so it runs only when passed to ControlPoint.execute.
 */
public abstract class ActionCallback {

    protected final ActionInvocation actionInvocation;

    private final org.jupnp.controlpoint.ActionCallback callback;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
        this.callback = new org.jupnp.controlpoint.ActionCallback(actionInvocation.getJupnpInvocation()) {
            @Override
            public void success(org.jupnp.model.action.ActionInvocation invocation) {
                ActionCallback.this.success(ActionCallback.this.actionInvocation);
            }

            @Override
            protected void failure(org.jupnp.model.action.ActionInvocation invocation,
                    org.jupnp.model.message.UpnpResponse operation) {
                ActionCallback.this.failure(ActionCallback.this.actionInvocation,
                        operation == null ? null : new UpnpResponse(operation));
            }

            @Override
            public void failure(org.jupnp.model.action.ActionInvocation invocation,
                    org.jupnp.model.message.UpnpResponse operation, String defaultMsg) {
                ActionCallback.this.failure(ActionCallback.this.actionInvocation,
                        operation == null ? null : new UpnpResponse(operation), defaultMsg);
            }
        };
    }

    org.jupnp.controlpoint.ActionCallback getJupnpCallback() {
        return callback;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    public abstract void success(ActionInvocation invocation);

    protected void failure(ActionInvocation invocation, UpnpResponse operation) {
        String message = "Error: ";
        ActionException exception = invocation.getFailure();
        if (exception != null)
            message += exception.getMessage();
        if (operation != null)
            message += " (HTTP response was: " + operation.getStatusCode() + " " + operation.getStatusMessage() + ")";
        failure(invocation, operation, message);
    }

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
