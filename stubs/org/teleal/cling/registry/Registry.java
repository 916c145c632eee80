/*
 * Stand-in for Cling 1.0's org.teleal.cling.registry.Registry (Cling is not served): the devices
 * the stack knows now, and the listeners told of changes. RegistryImpl hands on to jupnp.
 */
package org.teleal.cling.registry;

import java.util.Collection;

import org.teleal.cling.model.meta.Device;

public interface Registry {

    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    Collection<Device> getDevices();
}
