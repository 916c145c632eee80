/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.Service (Cling is not served): wraps a jupnp
 * service and knows the wrapper of its device.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceType;

public abstract class Service<D extends Device, S extends Service> {

    protected final D device;
    protected final org.jupnp.model.meta.Service<?, ?> service;

    protected Service(D device, org.jupnp.model.meta.Service<?, ?> service) {
        this.device = device;
        this.service = service;
    }

    @SuppressWarnings("unchecked")
    public Action<S> getAction(String name) {
        org.jupnp.model.meta.Action<?> action = service.getAction(name);
        return action == null ? null : new Action<S>((S) this, action);
    }

    public D getDevice() {
        return device;
    }

    public ServiceType getServiceType() {
        return new ServiceType(service.getServiceType());
    }

    @Override
    public String toString() {
        return service.toString();
    }
}
