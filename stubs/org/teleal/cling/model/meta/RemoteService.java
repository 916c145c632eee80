/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.RemoteService (Cling is not served): a
 * service of a device found on the network.
 */
package org.teleal.cling.model.meta;

public class RemoteService extends Service<RemoteDevice, RemoteService> {

    public RemoteService(org.jupnp.model.meta.RemoteService service) {
        super(service);
    }
}
