package com.syvorix.asus2;

import java.util.ArrayList;

// Custom UPnP Playlist
public class ASUpnpPlaylist
{
	// UPnP playlist profile data
	// -- This object is a collection of playlist items
	public String name = "";
	/**
	 * Starts empty, not null, so items can be added at once.
	 */
	public ArrayList<ASUpnpFolder> items = new ArrayList<ASUpnpFolder>();

	// Constructor
	public ASUpnpPlaylist()
	{
	}
}
