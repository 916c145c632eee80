/*
 * Android service for the Cling UPnP stack that changes only shutdown: on destroy it drops the
 * Wi-Fi connectivity receiver when one was registered, then shuts the UPnP service down on a
 * background AsyncTask so the network teardown runs off the main thread.
 */
package com.syvorix.asus2;

import android.os.AsyncTask;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.teleal.cling.model.ModelUtil;

public class ASUpnpServiceImpl extends AndroidUpnpServiceImpl
{
	@Override
	public void onDestroy() 
	{
        // The receiver is only registered on real devices that listen for connectivity changes, so
        // it is only unregistered under the same condition.
        if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges())
            unregisterReceiver(((AndroidWifiSwitchableRouter) upnpService.getRouter()).getBroadcastReceiver());

        new Shutdown().execute(upnpService);
    }

	// Clean asynchronous shutdown
    private class Shutdown extends AsyncTask<UpnpService, Integer, Void>
    {
        @Override
        protected Void doInBackground(UpnpService... services)
        {
            // Tolerates a null service, so shutdown is skipped if the stack never started.
            UpnpService svc = services[0];
            if (svc != null)
                svc.shutdown();
            return null;
        }
    }
}
