/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.DeviceIdentity (Cling is not served): wraps
 * a jupnp device identity.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

public class DeviceIdentity {

    protected final org.jupnp.model.meta.DeviceIdentity identity;

    public DeviceIdentity(org.jupnp.model.meta.DeviceIdentity identity) {
        this.identity = identity;
    }

    public UDN getUdn() {
        return new UDN(identity.getUdn());
    }
}
