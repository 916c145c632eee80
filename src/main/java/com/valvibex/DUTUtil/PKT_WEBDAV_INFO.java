/*
 * Holds nine public fields of ports, flags, a host name and a WAN address; the constructor calls
 * reset so every number starts at zero and HostName is empty, and clone copies shallowly.
 */
package com.valvibex.DUTUtil;

public class PKT_WEBDAV_INFO implements Cloneable {

	public byte EnableWebDav;
	public byte HttpType;
	public short HttpPort;
	public byte EnableDDNS;
	public String HostName;
	public long WANIPAddr;
	public byte WANState;
	public byte isNotDefault;
	public short HttpsPort;

	public PKT_WEBDAV_INFO(){
		this.reset();
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	void reset(){
		EnableWebDav=0;
		HttpType=0;
		HttpPort=0;
		EnableDDNS=0;
		HostName="";
		WANIPAddr=0;
		WANState=0;
		isNotDefault=0;
		HttpsPort=0;
	}
}
