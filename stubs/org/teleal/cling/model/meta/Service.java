/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.Service (Cling is not served): wraps a jupnp
 * service.
 */
package org.teleal.cling.model.meta;

public abstract class Service<D extends Device, S extends Service> {

    protected final org.jupnp.model.meta.Service<?, ?> service;

    protected Service(org.jupnp.model.meta.Service<?, ?> service) {
        this.service = service;
    }

    public Action<S> getAction(String name) {
        org.jupnp.model.meta.Action<?> action = service.getAction(name);
        return action == null ? null : new Action<S>(action);
    }
}
