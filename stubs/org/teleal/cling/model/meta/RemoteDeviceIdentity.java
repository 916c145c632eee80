/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.RemoteDeviceIdentity (Cling is not served):
 * the identity of a device found on the network, with the URL of its description.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

public class RemoteDeviceIdentity extends DeviceIdentity {

    public RemoteDeviceIdentity(org.jupnp.model.meta.RemoteDeviceIdentity identity) {
        super(identity);
    }

    public URL getDescriptorURL() {
        return ((org.jupnp.model.meta.RemoteDeviceIdentity) identity).getDescriptorURL();
    }
}
