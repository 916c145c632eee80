/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.Device (Cling is not served): wraps a jupnp
 * device.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

public abstract class Device<DI extends DeviceIdentity, D extends Device, S extends Service> {

    protected final org.jupnp.model.meta.Device<?, ?, ?> device;

    protected Device(org.jupnp.model.meta.Device<?, ?, ?> device) {
        this.device = device;
    }

    public abstract DI getIdentity();

    public abstract S[] getServices();

    public abstract S findService(ServiceType serviceType);

    public DeviceType getType() {
        return new DeviceType(device.getType());
    }

    public DeviceDetails getDetails() {
        return device.getDetails() == null ? null : new DeviceDetails(device.getDetails());
    }

    /**
     * Each call gives a new array of new wrappers, while Cling returns the device's own array.
     */
    public Icon[] getIcons() {
        org.jupnp.model.meta.Icon[] icons = device.getIcons();
        Icon[] result = new Icon[icons == null ? 0 : icons.length];
        for (int i = 0; i < result.length; i++)
            result[i] = new Icon(icons[i]);
        return result;
    }
}
