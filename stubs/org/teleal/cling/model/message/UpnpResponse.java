/*
 * Stand-in for Cling 1.0's org.teleal.cling.model.message.UpnpResponse (Cling is not served): the
 * HTTP status of a UPnP response, wrapping jupnp's.
 */
package org.teleal.cling.model.message;

public class UpnpResponse {

    private final org.jupnp.model.message.UpnpResponse response;

    public UpnpResponse(org.jupnp.model.message.UpnpResponse response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.getStatusCode();
    }

    public String getStatusMessage() {
        return response.getStatusMessage();
    }
}
