/*
 * Stand-in for Cling 1.0's org.teleal.cling.transport.Router (Cling is not served). The network
 * work is done by the jupnp router behind AndroidUpnpServiceImpl; this type only names it.
 */
package org.teleal.cling.transport;

public interface Router {
}
