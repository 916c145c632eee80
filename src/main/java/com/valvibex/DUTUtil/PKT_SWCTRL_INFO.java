/*
 * Holds three byte-sized level values that the constructor sets to zero through reset; clone
 * returns a shallow field-by-field copy.
 */
package com.valvibex.DUTUtil;

public class PKT_SWCTRL_INFO implements Cloneable{
	public byte ROGAPILevel;
	public byte AiHOMEAPILevel;
	public byte AiProtectionAPILevel;

	public PKT_SWCTRL_INFO(){
		this.reset();
	}
	
	public Object clone() throws CloneNotSupportedException {
		return super.clone();  
	}
	
	void reset(){
		ROGAPILevel=0;
		AiHOMEAPILevel=0;
		AiProtectionAPILevel=0;
		
	}
}
