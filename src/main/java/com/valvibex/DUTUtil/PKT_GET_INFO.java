/*
 * Holds one device-info record in public fields; the constructor calls reset so every string
 * starts empty and both byte fields start at zero, and clone makes a shallow copy.
 */
package com.valvibex.DUTUtil;

public class PKT_GET_INFO implements Cloneable {
	public String PrinterInfo;
	public String SSID;
	public String NetMask;
	public String ProductID;
	public String FirmwareVersion;
	public byte OperationMode;
	public String MacAddress;
	public byte Regulation;

	public PKT_GET_INFO(){
		this.reset();
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();  
	}
	
	void reset(){
		PrinterInfo="";
		SSID="";
		NetMask="";
		ProductID="";
		FirmwareVersion="";
		OperationMode=(byte)0;
		MacAddress="";
		Regulation=(byte)0;
	}
}
