/*
 * Cling action callback that asks a UPnP service to run SelectPreset for instance 0 or a given
 * instance, with the preset name as input. Success does nothing, so subclasses only need to supply
 * failure handling.
 */
package com.syvorix.asus2;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SelectPreset extends ActionCallback {
	
	public SelectPreset(Service<?, ?> service, String preset) {
		this(new UnsignedIntegerFourBytes(0), service, preset);
	}
	
	public SelectPreset(UnsignedIntegerFourBytes instanceId, Service<?, ?> service, String preset){
		super(new ActionInvocation(service.getAction("SelectPreset")));
		getActionInvocation().setInput("InstanceID", instanceId);
		getActionInvocation().setInput("PresetName", preset);
	}

   @Override
   public void success(ActionInvocation invocation) {
   }
    
}
