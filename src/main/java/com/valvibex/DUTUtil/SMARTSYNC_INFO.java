package com.valvibex.DUTUtil;

public class SMARTSYNC_INFO implements Cloneable{

	public SMARTSYNC_INFO(){
	}
}
