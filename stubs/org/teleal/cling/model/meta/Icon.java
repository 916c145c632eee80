/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.meta.Icon (Cling is not served): wraps a jupnp
 * device icon.
 */
package org.teleal.cling.model.meta;

import java.net.URI;

public class Icon {

    private final org.jupnp.model.meta.Icon icon;

    public Icon(org.jupnp.model.meta.Icon icon) {
        this.icon = icon;
    }

    public URI getUri() {
        return icon.getUri();
    }
}
