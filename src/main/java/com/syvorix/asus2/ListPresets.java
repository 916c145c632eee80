/*
 * Cling action callback that calls the UPnP ListPresets action on a service and hands the
 * comma-style preset list string to the subclass through received. The service must define an
 * action with that name. If the output cannot be read, the invocation is marked failed and failure
 * is called instead of received.
 */
package com.syvorix.asus2;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class ListPresets extends ActionCallback {

    public ListPresets(Service<?, ?> service) {
        // Uses instance ID 0 when none is given.
        this(new UnsignedIntegerFourBytes(0), service);
    }

    public ListPresets(UnsignedIntegerFourBytes instanceId, Service<?, ?> service) {
        super(new ActionInvocation(service.getAction("ListPresets")));
        getActionInvocation().setInput("InstanceID", instanceId);
    }

    @Override
    public void success(ActionInvocation invocation) {
        String presetNameList = "";
        try {
            // Any error reading the CurrentPresetNameList output, including a missing output, goes
            // to the catch block.
            presetNameList = invocation.getOutput("CurrentPresetNameList").getValue().toString();
        } catch (Exception ex) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Can't parse ProtocolInfo response: " + ex, ex));
            // No response object is passed, so failure handlers must accept a null response.
            failure(invocation, null);
            return;
        }
        received(invocation, presetNameList);
    }

    public abstract void received(ActionInvocation actionInvocation, String output);

}
