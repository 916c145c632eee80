/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.Action (Cling is not served): wraps a jupnp
 * action of a service.
 */
package org.teleal.cling.model.meta;

public class Action<S extends Service> {

    private final org.jupnp.model.meta.Action<?> action;

    public Action(org.jupnp.model.meta.Action<?> action) {
        this.action = action;
    }

    @SuppressWarnings("unchecked")
    public org.jupnp.model.meta.Action<org.jupnp.model.meta.Service> getJupnpAction() {
        return (org.jupnp.model.meta.Action<org.jupnp.model.meta.Service>) action;
    }
}
