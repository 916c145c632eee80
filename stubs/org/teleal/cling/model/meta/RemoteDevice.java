/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.RemoteDevice (Cling is not served): wraps a
 * device that jupnp found on the network.
 */
package org.teleal.cling.model.meta;

import java.net.URI;
import java.net.URL;

import org.teleal.cling.model.types.ServiceType;

public class RemoteDevice extends Device<RemoteDeviceIdentity, RemoteDevice, RemoteService> {

    private final RemoteService[] services;

    public RemoteDevice(org.jupnp.model.meta.RemoteDevice device) {
        super(device);
        org.jupnp.model.meta.RemoteService[] found = device.getServices();
        services = new RemoteService[found == null ? 0 : found.length];
        for (int i = 0; i < services.length; i++)
            services[i] = new RemoteService(found[i]);
    }

    public org.jupnp.model.meta.RemoteDevice getJupnpDevice() {
        return (org.jupnp.model.meta.RemoteDevice) device;
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return new RemoteDeviceIdentity(getJupnpDevice().getIdentity());
    }

    @Override
    public RemoteService[] getServices() {
        // A copy comes back, so changing it leaves the device untouched, while Cling returns the
        // device's own array.
        return services.clone();
    }

    @Override
    public RemoteService findService(ServiceType serviceType) {
        org.jupnp.model.meta.RemoteService found = getJupnpDevice().findService(serviceType.getJupnpType());
        if (found == null)
            return null;
        for (RemoteService service : services)
            if (service.service == found)
                return service;
        // A service of an embedded device
        return new RemoteService(found);
    }

    public URL normalizeURI(URI relativeOrAbsoluteURI) {
        return getJupnpDevice().normalizeURI(relativeOrAbsoluteURI);
    }
}
