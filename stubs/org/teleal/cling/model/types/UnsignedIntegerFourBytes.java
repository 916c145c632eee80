/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.types.UnsignedIntegerFourBytes (Cling is not
 * served): the UPnP "ui4" value. ActionInvocation.setInput turns it into jupnp's ui4 value.
 */
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {

    private final long value;

    public UnsignedIntegerFourBytes(long value) {
        if (value < 0 || value > 0xffffffffL)
            throw new IllegalArgumentException("Value out of range for ui4: " + value);
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
