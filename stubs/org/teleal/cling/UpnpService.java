/*
 * Stand-in for Cling 1.0's org.teleal.cling.UpnpService (Cling is not served): the UPnP stack as
 * the project sees it. AndroidUpnpServiceImpl implements it over a jupnp (org.jupnp) service.
 */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public interface UpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();

    Router getRouter();

    void shutdown();
}
