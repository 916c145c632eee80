/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.DeviceDetails (Cling is not served): wraps
 * jupnp's device details.
 */
package org.teleal.cling.model.meta;

import java.net.URI;

public class DeviceDetails {

    private final org.jupnp.model.meta.DeviceDetails details;

    public DeviceDetails(org.jupnp.model.meta.DeviceDetails details) {
        this.details = details;
    }

    public String getFriendlyName() {
        return details.getFriendlyName();
    }

    public ManufacturerDetails getManufacturerDetails() {
        return new ManufacturerDetails(details.getManufacturerDetails());
    }

    public URI getPresentationURI() {
        return details.getPresentationURI();
    }
}
