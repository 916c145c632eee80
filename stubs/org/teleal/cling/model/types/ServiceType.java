/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.types.ServiceType (Cling is not served): wraps a
 * jupnp ServiceType, which Device.findService matches.
 */
package org.teleal.cling.model.types;

public class ServiceType {

    private final org.jupnp.model.types.ServiceType type;

    public ServiceType(org.jupnp.model.types.ServiceType type) {
        this.type = type;
    }

    public org.jupnp.model.types.ServiceType getJupnpType() {
        return type;
    }
}
