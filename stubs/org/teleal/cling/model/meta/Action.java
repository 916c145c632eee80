/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.Action (Cling is not served): wraps a jupnp
 * action of a service.
 */
package org.teleal.cling.model.meta;

public class Action<S extends Service> {

    private final S service;
    private final org.jupnp.model.meta.Action<?> action;

    public Action(S service, org.jupnp.model.meta.Action<?> action) {
        this.service = service;
        this.action = action;
    }

    @SuppressWarnings("unchecked")
    public org.jupnp.model.meta.Action<org.jupnp.model.meta.Service> getJupnpAction() {
        return (org.jupnp.model.meta.Action<org.jupnp.model.meta.Service>) action;
    }

    public String getName() {
        return action.getName();
    }

    public S getService() {
        return service;
    }

    @Override
    public String toString() {
        return action.toString();
    }
}
