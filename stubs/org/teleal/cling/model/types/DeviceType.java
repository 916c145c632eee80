/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.types.DeviceType (Cling is not served): wraps a
 * jupnp DeviceType.
 */
package org.teleal.cling.model.types;

public class DeviceType {

    private final org.jupnp.model.types.DeviceType type;

    public DeviceType(org.jupnp.model.types.DeviceType type) {
        this.type = type;
    }

    public String getType() {
        return type.getType();
    }

}
