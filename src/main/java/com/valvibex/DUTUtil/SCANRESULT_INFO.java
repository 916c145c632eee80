package com.valvibex.DUTUtil;

public class SCANRESULT_INFO implements Cloneable{

	public SCANRESULT_INFO(){
	}
}
