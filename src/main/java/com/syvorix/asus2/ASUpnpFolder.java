package com.syvorix.asus2;

// Custom UPnP Folder and Item
public class ASUpnpFolder
{
	// UPnP folder and item profile data
	// -- This object can be folder or item
	public String name = "";
	public String description = "";
	public String type = "";
	public String iconURL = "";
	public String fileURL = "";
	/**
	 * A value of 0 is what ASXiiaLiveReceiver uses for live streams, which have no fixed length.
	 */
	public int fileDuration = 0;
	public String fileMimeType = "";
	public boolean fileIsLocal = false;

	// UPnP device data
	// -- This is UPnP server info
	public String udnString = "";
	public String hostString = "";
	public String portString = "";

	// UPnP server container navigation data
	// -- This is UPnP system ID
	public String containerID = "";
	public String itemID = "";

	// Constructor
	public ASUpnpFolder()
	{
	}
}
