/*
 * Holds a port, two byte values and an ID string; reset zeroes the numbers and empties the string,
 * and clone copies the fields shallowly.
 */
package com.valvibex.DUTUtil;

public class PKT_TUNNEL_INFO implements Cloneable{
	public short AppHttpPort;
	public byte AppAPILevel;
	public byte EnableAAE;
	public String AAEDeviceID;
	
	public PKT_TUNNEL_INFO(){
		this.reset();
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	void reset(){
		AppHttpPort=0;
		AppAPILevel=0;
		EnableAAE=0;
		AAEDeviceID="";
	}
}
