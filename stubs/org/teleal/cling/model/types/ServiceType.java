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

    public String getType() {
        return type.getType();
    }

    @Override
    public String toString() {
        return type.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceType && ((ServiceType) o).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
