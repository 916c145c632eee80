/*
 * Stand-in for Cling 1.0's control point implementation (Cling is not served): hands searches and
 * actions on to a jupnp control point, which runs them on its own threads.
 */
package org.teleal.cling.controlpoint;

public class ControlPointImpl implements ControlPoint {

    private final org.jupnp.controlpoint.ControlPoint controlPoint;

    public ControlPointImpl(org.jupnp.controlpoint.ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public void search() {
        controlPoint.search();
    }

    @Override
    public void execute(ActionCallback callback) {
        controlPoint.execute(callback.getJupnpCallback());
    }
}
