/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.action.ActionArgumentValue (Cling is not served):
 * wraps a jupnp argument value. A "ui4" value comes back as this package's UnsignedIntegerFourBytes;
 * other values come as jupnp gives them (String, Boolean, Integer, ...; toString() is their UPnP text).
 */
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class ActionArgumentValue<S extends Service> {

    private final org.jupnp.model.action.ActionArgumentValue<?> value;

    public ActionArgumentValue(org.jupnp.model.action.ActionArgumentValue<?> value) {
        this.value = value;
    }

    public Object getValue() {
        Object v = value.getValue();
        if (v instanceof org.jupnp.model.types.UnsignedIntegerFourBytes)
            return new UnsignedIntegerFourBytes(((org.jupnp.model.types.UnsignedIntegerFourBytes) v).getValue());
        return v;
    }
}
