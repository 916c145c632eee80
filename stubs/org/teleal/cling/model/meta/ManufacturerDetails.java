/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.ManufacturerDetails (Cling is not served):
 * wraps jupnp's manufacturer details (which a device may lack).
 */
package org.teleal.cling.model.meta;

public class ManufacturerDetails {

    private final org.jupnp.model.meta.ManufacturerDetails details;

    public ManufacturerDetails(org.jupnp.model.meta.ManufacturerDetails details) {
        this.details = details;
    }

    public String getManufacturer() {
        return details == null ? null : details.getManufacturer();
    }
}
