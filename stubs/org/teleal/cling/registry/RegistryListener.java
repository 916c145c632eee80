/*
 * Stand-in for Cling 1.0's org.teleal.cling.registry.RegistryListener (Cling is not served): told
 * on jupnp's threads when a device on the network appears or goes away.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {

    void remoteDeviceAdded(Registry registry, RemoteDevice device);

    void remoteDeviceRemoved(Registry registry, RemoteDevice device);
}
