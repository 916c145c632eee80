/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.types.UDAServiceType (Cling is not served): a
 * version 1 service type in the schemas-upnp-org namespace.
 */
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        super(new org.jupnp.model.types.UDAServiceType(type, 1));
    }
}
