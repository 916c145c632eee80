/*
 * Stand-in for Cling 1.0's org.teleal.cling.android.AndroidUpnpService (Cling is not served): what
 * the binder of AndroidUpnpServiceImpl offers to the activity that binds it.
 */
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
