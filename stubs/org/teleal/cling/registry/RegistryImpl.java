/*
 * Stand-in for Cling 1.0's registry implementation (Cling is not served): follows a jupnp registry
 * and keeps one wrapper per jupnp device, so that listeners get the same object for the same device.
 */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jupnp.registry.DefaultRegistryListener;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;

public class RegistryImpl implements Registry {

    private final org.jupnp.registry.Registry registry;
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
    private final Map<org.jupnp.model.types.UDN, RemoteDevice> devices = new HashMap<org.jupnp.model.types.UDN, RemoteDevice>();

    public RegistryImpl(org.jupnp.registry.Registry registry) {
        this.registry = registry;
        // Only remote additions and removals reach the listeners, whereas Cling's registry also
        // reports remote updates, discovery events and local device changes.
        registry.addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice device) {
                RemoteDevice wrapper = wrap(device);
                for (RegistryListener listener : listeners)
                    listener.remoteDeviceAdded(RegistryImpl.this, wrapper);
            }

            @Override
            public void remoteDeviceRemoved(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice device) {
                RemoteDevice wrapper;
                synchronized (devices) {
                    wrapper = devices.remove(device.getIdentity().getUdn());
                }
                if (wrapper == null)
                    wrapper = new RemoteDevice(device);
                for (RegistryListener listener : listeners)
                    listener.remoteDeviceRemoved(RegistryImpl.this, wrapper);
            }
        });
    }

    private RemoteDevice wrap(org.jupnp.model.meta.RemoteDevice device) {
        synchronized (devices) {
            RemoteDevice wrapper = devices.get(device.getIdentity().getUdn());
            if (wrapper == null || wrapper.getJupnpDevice() != device) {
                wrapper = new RemoteDevice(device);
                devices.put(device.getIdentity().getUdn(), wrapper);
            }
            return wrapper;
        }
    }

    @Override
    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Collection<Device> getDevices() {
        Collection<Device> result = new ArrayList<Device>();
        // Only remote devices are listed here, unlike Cling's getDevices, which also returns local
        // devices.
        for (org.jupnp.model.meta.RemoteDevice device : registry.getRemoteDevices())
            result.add(wrap(device));
        return result;
    }
}
