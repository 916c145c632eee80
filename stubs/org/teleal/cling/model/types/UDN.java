/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.types.UDN (Cling is not served): wraps a jupnp
 * UDN. Made only from devices the stack found, so no system identifier is ever computed here.
 */
package org.teleal.cling.model.types;

public class UDN {

    private final org.jupnp.model.types.UDN udn;

    public UDN(org.jupnp.model.types.UDN udn) {
        this.udn = udn;
    }

    public String getIdentifierString() {
        return udn.getIdentifierString();
    }
}
