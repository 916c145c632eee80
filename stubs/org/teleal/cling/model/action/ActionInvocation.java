/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.action.ActionInvocation (Cling is not served):
 * wraps a jupnp ActionInvocation. Input values are turned into the argument's UPnP datatype.
 */
package org.teleal.cling.model.action;

import org.jupnp.model.meta.ActionArgument;
import org.jupnp.model.types.Datatype;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;

public class ActionInvocation<S extends Service> {

    private final org.jupnp.model.action.ActionInvocation<org.jupnp.model.meta.Service> invocation;

    public ActionInvocation(Action<S> action) {
        this.invocation = new org.jupnp.model.action.ActionInvocation<org.jupnp.model.meta.Service>(
                action == null ? null : action.getJupnpAction());
    }

    public org.jupnp.model.action.ActionInvocation<org.jupnp.model.meta.Service> getJupnpInvocation() {
        return invocation;
    }

    public void setInput(String argumentName, Object value) {
        ActionArgument<?> argument = invocation.getAction().getInputArgument(argumentName);
        if (argument != null && value != null) {
            Datatype datatype = argument.getDatatype();
            if (!datatype.isHandlingJavaType(value.getClass()))
                value = datatype.valueOf(value.toString());
        }
        invocation.setInput(argumentName, value);
    }

    public ActionArgumentValue<S> getOutput(String argumentName) {
        org.jupnp.model.action.ActionArgumentValue<?> value = invocation.getOutput(argumentName);
        return value == null ? null : new ActionArgumentValue<S>(value);
    }

    public ActionException getFailure() {
        org.jupnp.model.action.ActionException failure = invocation.getFailure();
        if (failure == null)
            return null;
        // Each call builds a new exception from jupnp's, so two calls on a failed invocation give
        // different objects, while Cling returns the one exception it stored.
        return new ActionException(failure.getErrorCode(), failure.getMessage(), failure.getCause());
    }

    public void setFailure(ActionException failure) {
        invocation.setFailure(failure == null ? null
                : new org.jupnp.model.action.ActionException(failure.getErrorCode(), failure.getMessage(), failure.getCause()));
    }
}
