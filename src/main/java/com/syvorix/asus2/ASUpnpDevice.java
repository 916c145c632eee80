/*
 * Plain holder for one discovered playback device: its profile strings, the Cling Device used to
 * reach its services, an enabled flag and, for Chromecast targets, a MediaRouter route. String
 * fields start empty rather than null, so callers can read them without null checks.
 */
package com.syvorix.asus2;

import android.graphics.Bitmap;
import android.support.v7.media.MediaRouter;

import org.teleal.cling.model.meta.Device;

// Custom UPnP Device
public class ASUpnpDevice
{
	// UPnP device profile data
	public String name = "";
	public String type = "";
	public String iconURL = "";
	public Bitmap iconBitmap = null;
	public String manufacturer = "";
	public String hostString = "";
	public String portString = "";
	public String firmwareUpgradeAvailable = "";
	public String firmwareUpgradeVersion = "";
	public String firmwareCurrentVersion = "";
	
	// UPnP device service data
	public String udnString = "";
	/**
	 * Set only for UPnP devices; a device reached through the Cast route keeps this null.
	 */
	public Device<?, ?, ?> device = null;
	public boolean deviceEnabled = false;

	// Chromecast device data
	public MediaRouter.RouteInfo castRouteInfo = null;

	// Constructor
	public ASUpnpDevice()
	{
	}
}
