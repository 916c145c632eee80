/*
 * Declares an empty Cloneable type whose public clone returns a shallow copy.
 */
package com.valvibex.DUTUtil;

public class PKT_HWCTRL_INFO implements Cloneable{

	public PKT_HWCTRL_INFO(){
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
