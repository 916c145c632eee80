package com.valvibex.DUTUtil;

public class DUT_PKT_GET_INFO extends PKT_GET_INFO implements Cloneable
{
	/**
	 * Bit flags for ExtendCap; test with &, e.g. (ExtendCap & EXTEND_CAP_SYNC) != 0.
	 */
	public final static short EXTEND_CAP_WEBDAV = 0x0001;
	public final static short EXTEND_CAP_SYNC = 0x0002;
	public final static short EXTEND_CAP_MEDIA = 0x0004;
	public final static short EXTEND_CAP_AAE_BASIC = 0x0010;
	public final static short EXTEND_CAP_HWCTRL = 0x0020;
	public final static short EXTEND_CAP_SWCTRL = 0x0040;

	public final static byte OPERATION_MODE_WB = 0;
	public final static byte OPERATION_MODE_AP = 1;
	public final static byte OPERATION_MODE_GATEWAY = 2;
	public final static byte OPERATION_MODE_ROUTER = 3;
	public final static byte OPERATION_MODE_PAIRING = 4;

	public short ExtendCap;
	public long IPAddress;
	public PKT_TUNNEL_INFO TunnelInfo;
	public PKT_WEBDAV_INFO WebdavInfo;
	public PKT_SWCTRL_INFO SWCtrlInfo;
	public PKT_HWCTRL_INFO HWCtrlInfo;

	public DUT_PKT_GET_INFO() {
		reset();
	}

	/**
	 * Made public so callers can copy an entry, such as one taken from a discovery list. The
	 * nested info objects are copied too, so the copy shares none with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DUT_PKT_GET_INFO copy = (DUT_PKT_GET_INFO) super.clone();
		copy.TunnelInfo = (PKT_TUNNEL_INFO) TunnelInfo.clone();
		copy.WebdavInfo = (PKT_WEBDAV_INFO) WebdavInfo.clone();
		copy.SWCtrlInfo = (PKT_SWCTRL_INFO) SWCtrlInfo.clone();
		copy.HWCtrlInfo = (PKT_HWCTRL_INFO) HWCtrlInfo.clone();
		return copy;
	}

	/**
	 * Gives fresh nested objects, so none is null and none is shared with the ones replaced.
	 */
	@Override
	void reset()
	{
		ExtendCap = 0;
		IPAddress = 0;
		TunnelInfo = new PKT_TUNNEL_INFO();
		WebdavInfo = new PKT_WEBDAV_INFO();
		SWCtrlInfo = new PKT_SWCTRL_INFO();
		HWCtrlInfo = new PKT_HWCTRL_INFO();
	}
}
