/*
 * Listens for connectivity broadcasts and tells the engine whether a network is connected or
 * connecting and whether it is Wi-Fi.
 */
package com.syvorix.asus2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//monitor network changes
public class ASNetworkReceiver extends BroadcastReceiver {
    public ASNetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is null, leaving both flags false, so the engine sees
        // a disconnected, non-Wi-Fi state.
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();

        boolean isConnected = false;
        boolean isWiFi = false;

        // test for connection
        if (netInfo != null) {
            isConnected = netInfo.isConnectedOrConnecting();
            // The type is checked even while the network is still connecting.
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) isWiFi = true;
        }

        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
        dataEngine.networkUpdateState(isConnected, isWiFi);
    }
}
