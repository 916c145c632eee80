/*
 * Stand-in for Cling 1.0's org.teleal.cling.controlpoint.ControlPoint (Cling is not served): search
 * the network and run actions, both in the background. ControlPointImpl hands on to jupnp.
 */
package org.teleal.cling.controlpoint;

public interface ControlPoint {

    void search();

    void execute(ActionCallback callback);
}
