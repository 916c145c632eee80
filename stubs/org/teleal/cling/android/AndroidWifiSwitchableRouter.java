/*
 * Stand-in for Cling 1.0's org.teleal.cling.android.AndroidWifiSwitchableRouter (Cling is not
 * served): names the jupnp router of AndroidUpnpServiceImpl and the connectivity receiver that
 * the service registers. The stack runs on the loopback interface, which no connectivity change
 * takes away, so the receiver only re-enables the router if it was switched off.
 */
package org.teleal.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jupnp.transport.RouterException;
import org.teleal.cling.transport.Router;

public class AndroidWifiSwitchableRouter implements Router {

    private final org.jupnp.transport.Router router;

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!router.isEnabled())
                    router.enable();
            } catch (RouterException ex) {
                android.util.Log.w("AndroidWifiSwitchableRouter", "Can't enable the router: " + ex);
            }
        }
    };

    AndroidWifiSwitchableRouter(org.jupnp.transport.Router router) {
        this.router = router;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }
}
