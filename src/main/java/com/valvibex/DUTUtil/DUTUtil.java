/*
 * Wraps a native device utility library behind a Java class. Static methods reach natives that
 * need no session, such as device discovery, address conversion and error text. Instance methods
 * pass the native handle kept in hDUT, which stays zero until init stores the value returned by
 * the native init call; finalize hands that same value back for release when the object is
 * collected. Most methods return an int result code. Text getters append native text to a caller's
 * StringBuilder and read a status from a boxed Integer. HTTP tracking text reaches one listener
 * held in a static field that every instance shares.
 */
package com.valvibex.DUTUtil;

import java.util.ArrayList;

public class DUTUtil
{
	/**
	 * No method in this class checks arguments against these length limits; they are passed to
	 * native code unchanged.
	 */
	public final static int MAX_USERID_LENGTH = 64;
	public final static int MAX_PASSWD_LENGTH = 64;
	public final static int MAX_DNSNAME_LENGTH = 132;

	/**
	 * Result codes: zero is success, and each failure is a distinct negative value from -1 to -26,
	 * which strError can turn into text.
	 */
	public final static int DUT_RESULT_SUCCESS = 0;
	public final static int DUT_RESULT_FAILED = -1;
	public final static int DUT_RESULT_INVALID_HANDLE = -2;
	public final static int DUT_RESULT_INVALID_VALUE = -3;
	public final static int DUT_RESULT_UNABLE_PARSE_CONTENT = -4;
	public final static int DUT_RESULT_CURL_FAILED_INIT = -5;
	public final static int DUT_RESULT_URL_MALFORMAT = -6;
	public final static int DUT_RESULT_COULDNT_RESOLVE_PROXY = -7;
	public final static int DUT_RESULT_COULDNT_RESOLVE_HOST = -8;
	public final static int DUT_RESULT_COULDNT_CONNECT = -9;
	public final static int DUT_RESULT_REMOTE_ACCESS_DENIED = -10;
	public final static int DUT_RESULT_HTTP_RETURNED_ERROR = -11;
	public final static int DUT_RESULT_CURLE_OUT_OF_MEMORY = -12;
	public final static int DUT_RESULT_OPERATION_TIMEDOUT = -13;
	public final static int DUT_RESULT_HTTP_POST_ERROR = -14;
	public final static int DUT_RESULT_SSL_CONNECT_ERROR = -15;
	public final static int DUT_RESULT_LOGIN_DENIED = -16;
	public final static int DUT_RESULT_CURL_GOT_NOTHING = -17;
	public final static int DUT_RESULT_LOGIN_DUT_FAIL = -18;
	public final static int DUT_RESULT_LOGIN_DUT_EXECPTION = -19;
	public final static int DUT_RESULT_SOCKET_CREATE_ERROR = -20;
	public final static int DUT_RESULT_SOCKET_BIND_ERROR = -21;
	public final static int DUT_RESULT_SOCKET_SETOPT_ERROR = -22;
	public final static int DUT_RESULT_SOCKET_SENDTO_ERROR = -23;
	public final static int DUT_RESULT_INFOSV_INIT_FAILED = -24;
	public final static int DUT_RESULT_NOT_LOGGED = -25;
	public final static int DUT_RESULT_ASUSTOKEN_AUTH_FAILED = -26;

	/**
	 * Mode codes run 0 to 8 with no gaps, and UNKNOWN takes the last value.
	 */
	public final static int WLAN_MODE_11A = 0;
	public final static int WLAN_MODE_11AN = 1;
	public final static int WLAN_MODE_11AC = 2;
	public final static int WLAN_MODE_11B = 3;
	public final static int WLAN_MODE_11BG = 4;
	public final static int WLAN_MODE_11BGN = 5;
	public final static int WLAN_MODE_11G = 6;
	public final static int WLAN_MODE_11N = 7;
	public final static int WLAN_MODE_UNKNOWN = 8;

	public final static int WLAN_BAND_2GHZ = 0;
	public final static int WLAN_BAND_5GHZ = 1;

	/**
	 * As with the encryption codes below, UNKNOWN is the highest value in the run, 4.
	 */
	public final static int WLAN_AUTH_OPEN = 0;
	public final static int WLAN_AUTH_SHARED = 1;
	public final static int WLAN_AUTH_WPAPSK = 2;
	public final static int WLAN_AUTH_WPA2PSK = 3;
	public final static int WLAN_AUTH_UNKNOWN = 4;

	public final static int WLAN_ENCRYPT_NONE = 0;
	public final static int WLAN_ENCRYPT_WEP = 1;
	public final static int WLAN_ENCRYPT_TKIP = 2;
	public final static int WLAN_ENCRYPT_AES = 3;
	public final static int WLAN_ENCRYPT_UNKNOWN = 4;

	public final static int WLAN_WEP_TYPE_NONE = 0;
	public final static int WLAN_WEP_TYPE_64BIT = 1;
	public final static int WLAN_WEP_TYPE_128BIT = 2;

	public final static int WLAN_IF_STATE_DISCONNECTED = 0;
	public final static int WLAN_IF_STATE_CONNECTED = 1;

	/**
	 * These codes start at 1, so a zero value matches none of them.
	 */
	public final static int PAP_AUTH_ERR_WEP = 1;
	public final static int PAP_AUTH_CORRECT = 2;
	public final static int PAP_AUTH_ERR_WPA = 3;

	public static final int WEBDAV_PROTOCOLS_HTTP = 0;
	public static final int WEBDAV_PROTOCOLS_HTTPS = 1;
	public static final int WEBDAV_PROTOCOLS_BOTH = 2;

	//
	// WAN Type defination
	//
	public static final int WAN_TYPE_PPPOE = 0;
	/**
	 * WAN type codes; RT_setWanType passes its type argument through with no check against these
	 * values.
	 */
	public static final int WAN_TYPE_STATIC = 1;
	public static final int WAN_TYPE_DHCP = 2;

	public final static int PROTOCOL_TYPE_HTTP = 0;
	public final static int PROTOCOL_TYPE_HTTPS = 1;

	/**
	 * A BSSID is a 6-byte MAC address, which is where the byte count comes from.
	 */
	public final static int WLAN_MAX_SSID_LENGTH = 64;
	public final static int WLAN_MAX_WPAKEY_LENGTH = 64;
	public final static int WLAN_MAX_WEPKEY_LENGTH = 26;
	public final static int WLAN_MAX_BSSID_BYTES = 6;
	public final static int WLAN_MAX_WEPKEY_INDEX = 4;

	// Http Trace Info
	private final static int HTTPTRACK_INFO_TEXT           = 0x00;
	/**
	 * Private tracking codes 0 to 7; only the action strings below are public.
	 */
	private final static int HTTPTRACK_INFO_HEADER_IN      = 0x01;
	private final static int HTTPTRACK_INFO_HEADER_OUT     = 0x02;
	private final static int HTTPTRACK_INFO_DATA_IN        = 0x03;
	private final static int HTTPTRACK_INFO_DATA_OUT       = 0x04;
	private final static int HTTPTRACK_INFO_SSL_DATA_IN    = 0x05;
	private final static int HTTPTRACK_INFO_SSL_DATA_OUT   = 0x06;
	private final static int HTTPTRACK_INFO_END            = 0x07;

	/**
	 * Each action string is the package name followed by the name of its matching private code.
	 */
	public final static String HTTPTRACK_INFO_TEXT_ACTION         = "com.valvibex.DUTUtil.HTTPTRACK_INFO_TEXT";
	public final static String HTTPTRACK_INFO_HEADER_IN_ACTION    = "com.valvibex.DUTUtil.HTTPTRACK_INFO_HEADER_IN";
	public final static String HTTPTRACK_INFO_HEADER_OUT_ACTION   = "com.valvibex.DUTUtil.HTTPTRACK_INFO_HEADER_OUT";
	public final static String HTTPTRACK_INFO_DATA_IN_ACTION      = "com.valvibex.DUTUtil.HTTPTRACK_INFO_DATA_IN";
	public final static String HTTPTRACK_INFO_DATA_OUT_ACTION     = "com.valvibex.DUTUtil.HTTPTRACK_INFO_DATA_OUT";
	public final static String HTTPTRACK_INFO_SSL_DATA_IN_ACTION  = "com.valvibex.DUTUtil.HTTPTRACK_INFO_SSL_DATA_IN";
	public final static String HTTPTRACK_INFO_SSL_DATA_OUT_ACTION = "com.valvibex.DUTUtil.HTTPTRACK_INFO_SSL_DATA_OUT";
	public final static String HTTPTRACK_INFO_END_ACTION          = "com.valvibex.DUTUtil.HTTPTRACK_INFO_END";

	/**
	 * Each row pairs a code, written as decimal text, with its action string. Because the codes
	 * run 0 to 7 in order, the row index equals the code: HTTPTRACK_INFO_DATA_IN is 0x03, so row 3
	 * holds "3" and HTTPTRACK_INFO_DATA_IN_ACTION.
	 */
	private final static String[][] HTTPTRACK_INFO_MAP = {
		{ Integer.toString(HTTPTRACK_INFO_TEXT),           HTTPTRACK_INFO_TEXT_ACTION },
		{ Integer.toString(HTTPTRACK_INFO_HEADER_IN),      HTTPTRACK_INFO_HEADER_IN_ACTION },
		{ Integer.toString(HTTPTRACK_INFO_HEADER_OUT),     HTTPTRACK_INFO_HEADER_OUT_ACTION },
		{ Integer.toString(HTTPTRACK_INFO_DATA_IN),        HTTPTRACK_INFO_DATA_IN_ACTION },
		{ Integer.toString(HTTPTRACK_INFO_DATA_OUT),       HTTPTRACK_INFO_DATA_OUT_ACTION },
		{ Integer.toString(HTTPTRACK_INFO_SSL_DATA_IN),    HTTPTRACK_INFO_SSL_DATA_IN_ACTION },
		{ Integer.toString(HTTPTRACK_INFO_SSL_DATA_OUT),   HTTPTRACK_INFO_SSL_DATA_OUT_ACTION },
		{ Integer.toString(HTTPTRACK_INFO_END),            HTTPTRACK_INFO_END_ACTION }
	};

	/* Device discover callback */
	public interface OnInfosvDiscoverListener
	{
		void onInfosvDiscover(DUT_PKT_GET_INFO info, Object userData);
	}

	/* HTTP track callback */
	public interface OnHTTPTrackListener
	{
		/**
		 * Receives the two strings given to DUTUtil.onHTTPTracking unchanged, plus the userData of
		 * the DUTUtil instance that forwarded them.
		 */
		void onHTTPTracking(String info, String data, Object userData);
	}

	/**
	 * Native handle: zero until init succeeds, then passed as the first argument of every
	 * instance-level native call and finally to DUTUtil_freeHandle in finalize.
	 */
	private long hDUT;
	/**
	 * Per-instance value handed to the tracking listener; it is null until setUserData is called.
	 */
	private Object userData;
	/**
	 * Static, so one listener serves all instances; setting it through any instance replaces it
	 * for every other instance.
	 */
	static OnHTTPTrackListener mOnHTTPTrackListener;

	static { System.loadLibrary("DUTUtil-JNI"); }

	/**
	 * These natives resolve against the library loaded in the static block. If loading fails,
	 * class initialisation fails with UnsatisfiedLinkError and none of these methods can be
	 * reached.
	 */
	static native int DUTUtil_RT_getInfo(String IP, int iPort, int infoType, Object info);
	static native void DUTUtil_debug(int enable);
	static native int DUTUtil_deviceDiscover(long dstAddress, Object info);
	static native int DUTUtil_deviceDiscoverExt(int mode, long dstAddress, Object info);
	static native int DUTUtil_deviceDiscovers(long dstAddress, int count, Object info);
	static native int DUTUtil_deviceDiscoversExt(int mode, long dstAddress, int count, Object info);
	static native long DUTUtil_inetAtoN( String str);
	static native String DUTUtil_inetNtoA( long address);
	static native String DUTUtil_libVersionText();
	static native String DUTUtil_strError( int error );

	/**
	 * Each DUT_RT_ native takes the handle first. The ones returning String deliver their text as
	 * the return value and take an Object meant to receive the status.
	 */
	static native int DUT_RT_addSmartSync( long handle, byte type, String hostname, String sharedfolder, byte isdefault, String icon);
	static native int DUT_RT_changeLoginAccount( long handle, String userid, String passwd);
	static native String DUT_RT_clientList( long handle, Object result);
	static native int DUT_RT_delSmartSync(long handle);
	static native int DUT_RT_enableAiCloud( long handle, int enableToken, int asusUserType, String asusToken, int asusTokenSize);
	static native int DUT_RT_factoryDefault( long handle );
	static native String DUT_RT_getFTPService( long handle, Object result);
	static native String DUT_RT_getGuestWireless( long handle, Object result);
	static native int DUT_RT_getInfosvData( long handle, Object info);
	static native String DUT_RT_getParentalControl( long handle, Object result);
	static native String DUT_RT_getSambaService( long handle, Object result);
	static native int DUT_RT_getSmartSync( long handle, Object info);
	static native String DUT_RT_getSystemStatus( long handle, Object result);
	static native String DUT_RT_getWirelessConfig( long handle, Object result);
	static native String DUT_RT_securityAssessment( long handle, Object result);
	static native int DUT_RT_setDDNSService( long handle, int enable, String hostname);
	static native int DUT_RT_setFTPService( long handle, String value);
	static native int DUT_RT_setGuestWireless( long handle, String value);
	static native int DUT_RT_setParentalControl( long handle, String value);
	static native int DUT_RT_setSambaService( long handle, String value);
	static native int DUT_RT_setWanDHCP( long handle, int dev_index, String hostname, String mac );
	static native int DUT_RT_setWanPPPoE( long handle, int dev_index, String username, String password );
	static native int DUT_RT_setWanStaticIP( long handle, int dev_index, String ip, String netmask, String gateway, String dns1, String dns2 );
	static native int DUT_RT_setWanType( long handle, int dev_index, int type );
	static native int DUT_RT_setWebdavService( long handle, int protocols, int http_port, int https_port);
	static native int DUT_RT_setWirelessConfig( long handle, String value);
	static native int DUT_RT_systemReboot( long handle );

	static native int DUT_changeLoginAccount(long handle, String cur_user, String cur_passwd);
	static native int DUT_checkPAPAuth(long handle, int band, int timeout, Object data);
	static native int DUT_checkPAPAuthResult(long handle, Object result);
	static native int DUT_detectPAPConnected(long handle, Object result, Object status);
	static native int DUT_getAPList(long handle, Object apList);
	static native int DUT_getRadioOnOff(long handle, int band, Object status);
	static native int DUT_getRoamingAssist(long handle, int band, Object roamingassist);
	static native int DUT_linkQuality(long handle, Object quality, Object RSSI);
	static native int DUT_setRadioOnOff(long handle, int band, int status);
	static native int DUT_setRoamingAssist( long handle, int band, int roamingassist);
	static native int DUT_setupClientMode(long handle, Object papinfo, Object wan0, String ssid, String passwd);
	static native int DUT_setupRepeater(long handle, Object pap_info, Object ssid, Object pap_ap_info, Object br0_ip_info, String username, String password);

	native static int DUTUtil_authorization(long hDUT, String userid, String passwd);
	native static int DUTUtil_connectTimeout(long hDUT, int jTimeOut);
	native static long DUTUtil_init();
	native static int DUTUtil_httpTrack(long hDUT, int bOnOff, String actionName);
	native static int DUTUtil_getLastError(long hDUT, Object jError);
	native static int DUTUtil_freeHandle(long hDUT);
	native static int DUTUtil_hostAddress(long hDUT, String jURL, int jTimeout, int bNoCache);
	native static int DUTUtil_infosvDiscover(long hDUT, long dstAddress);
	native static int DUTUtil_infosvDiscoverExt(long hDUT, int applicationID, long dstAddress);
	native static int DUTUtil_infosvDiscovers(long hDUT, long dstAddress, int loop_times);
	native static int DUTUtil_infosvDiscoversExt(long hDUT, int applicationID, long dstAddress, int loop_times);
	native static int DUTUtil_readInfosvDiscover(long hDUT, Object info);

	/**
	 * Runs only when the garbage collector finalises the object, at no set time. It passes hDUT
	 * even if init never stored a handle, in which case the value is zero.
	 */
	protected void finalize()
	{
		DUTUtil_freeHandle(hDUT);
	}

	/**
	 * Reads the static listener at call time, so tracking from any instance reaches the one
	 * current listener, paired with that instance's own userData. When no listener is set, the
	 * call does nothing.
	 */
	public void onHTTPTracking(String info, String data)
	{
		if (mOnHTTPTrackListener != null)
			mOnHTTPTrackListener.onHTTPTracking(info, data, userData);
	}

	/**
	 * Static, so it needs no init. It addresses the device by IP text and port, and the native
	 * call fills info.
	 */
	public static int RT_getInfo(String IP, int iPort, int infoType, DUT_PKT_GET_INFO info)
	{
		return DUTUtil_RT_getInfo(IP, iPort, infoType, info);
	}

	public static void debug(boolean enable)
	{
		// The native side takes an int flag, so true becomes 1 and false becomes 0.
		DUTUtil_debug((enable) ? 1 : 0);
	}

	/**
	 * The applicationID overload goes to the Ext native, where it is passed as the mode argument.
	 * Both overloads place their results in infoList and need no handle.
	 */
	public static int deviceDiscover(int applicationID, long dstAddress, ArrayList<DUT_PKT_GET_INFO> infoList)
	{
		return DUTUtil_deviceDiscoverExt(applicationID, dstAddress, infoList);
	}

	public static int deviceDiscover(long dstAddress, ArrayList<DUT_PKT_GET_INFO> infoList)
	{
		return DUTUtil_deviceDiscover(dstAddress, infoList);
	}

	/**
	 * loop_times is passed as the native count argument; the overload without applicationID calls
	 * the plain native instead of the Ext one.
	 */
	public static int deviceDiscovers(int applicationID, long dstAddress, int loop_times, ArrayList<DUT_PKT_GET_INFO> infoList)
	{
		return DUTUtil_deviceDiscoversExt(applicationID, dstAddress, loop_times, infoList);
	}

	public static int deviceDiscovers(long dstAddress, int loop_times, ArrayList<DUT_PKT_GET_INFO> infoList)
	{
		return DUTUtil_deviceDiscovers(dstAddress, loop_times, infoList);
	}

	/**
	 * Converts address text to the long form that the dstAddress parameters of the discover
	 * methods take; inetNtoA performs the reverse conversion.
	 */
	public static long inetAtoN(String address)
	{
		return DUTUtil_inetAtoN(address);
	}

	public static String inetNtoA(long address)
	{
		return DUTUtil_inetNtoA(address);
	}

	public static String libVersionText()
	{
		return DUTUtil_libVersionText();
	}

	/**
	 * Takes an int code, such as a DUT_RESULT_ value, and returns the native text for it.
	 */
	public static String strError(int dutError)
	{
		return DUTUtil_strError(dutError);
	}

	//DUT_RT*************
	public int RT_addSmartSync( byte type, String hostname, String sharedfolder, byte isdefault, String icon)
	{
		// type and isdefault are bytes and are passed unchanged, with no range check in Java.
		return DUT_RT_addSmartSync( hDUT, type, hostname, sharedfolder, isdefault, icon);
	}

	public int RT_changeLoginAccount( String userid, String passwd)
	{
		return DUT_RT_changeLoginAccount( hDUT, userid, passwd);
	}

	/**
	 * The native call returns the text and reports its status through jreturn. If native code
	 * leaves jreturn untouched, the result stays DUT_RESULT_FAILED. The same pattern is used
	 * by every StringBuilder getter below.
	 */
	public int RT_clientList( StringBuilder clientlist)
	{
		int result;
		// Starts as DUT_RESULT_FAILED, so the method reports failure unless native code sets
		// another status.
		Integer jreturn = new Integer(DUT_RESULT_FAILED);

		// append keeps whatever the builder already holds, so callers reusing a builder should
		// clear it first. If the native call returns null, StringBuilder.append adds the four
		// characters "null". The same applies to every StringBuilder getter below.
		clientlist.append(DUT_RT_clientList( hDUT, jreturn));
		result = jreturn.intValue();

		return result;
	}

	public int RT_delSmartSync()
	{
		return DUT_RT_delSmartSync( hDUT);
	}

	public int RT_enableAiCloud( int enableToken, int asusUserType, String asusToken, int asusTokenSize)
	{
		// asusTokenSize is passed as given. It is not derived from asusToken, so the caller must
		// keep the two consistent.
		return DUT_RT_enableAiCloud( hDUT, enableToken, asusUserType, asusToken, asusTokenSize);
	}

	public int RT_factoryDefault( )
	{
		return DUT_RT_factoryDefault( hDUT);
	}

	public int RT_getFTPService( StringBuilder ftpservice)
	{
		int result;
		Integer jreturn = new Integer(DUT_RESULT_FAILED);

		ftpservice.append(DUT_RT_getFTPService( hDUT, jreturn));
		result = jreturn.intValue();

		return result;
	}

	public int RT_getGuestWireless( StringBuilder guestwireless)
	{
		int result;
		Integer jreturn = new Integer(DUT_RESULT_FAILED);

		guestwireless.append(DUT_RT_getGuestWireless( hDUT, jreturn));
		result = jreturn.intValue();

		return result;
	}

	public int RT_getInfosvData( DUT_PKT_GET_INFO info)
	{
		// Fills info through the handle. Unlike the static RT_getInfo, it takes no IP or port, so
		// it depends on state held behind hDUT.
		return DUT_RT_getInfosvData( hDUT, info);
	}

	public int RT_getParentalControl( StringBuilder parentalcontrol)
	{
		int result;
		Integer jreturn = new Integer(DUT_RESULT_FAILED);

		parentalcontrol.append(DUT_RT_getParentalControl( hDUT, jreturn));
		result = jreturn.intValue();

		return result;
	}

	public int RT_getSambaService( StringBuilder sambaservice)
	{
		int result;
		Integer jreturn = new Integer(DUT_RESULT_FAILED);

		sambaservice.append(DUT_RT_getSambaService( hDUT, jreturn));
		result = jreturn.intValue();

		return result;
	}

	public int RT_getSmartSync( SMARTSYNC_INFO info)
	{
		// The native call writes into the caller's SMARTSYNC_INFO object and returns only the
		// result code.
		return DUT_RT_getSmartSync( hDUT, info);
	}

	public int RT_getSystemStatus( StringBuilder systemstatus)
	{
		int result;
		Integer jreturn = new Integer(DUT_RESULT_FAILED);

		systemstatus.append(DUT_RT_getSystemStatus( hDUT, jreturn));
		result = jreturn.intValue();

		return result;
	}

	public int RT_getWirelessConfig( StringBuilder wirelessconfig)
	{
		int result;
		Integer jreturn = new Integer(DUT_RESULT_FAILED);

		wirelessconfig.append(DUT_RT_getWirelessConfig( hDUT, jreturn));
		result = jreturn.intValue();

		return result;
	}

	public int RT_securityAssessment( StringBuilder securityassessment)
	{
		int result;
		Integer jreturn = new Integer(DUT_RESULT_FAILED);

		securityassessment.append(DUT_RT_securityAssessment( hDUT, jreturn));
		result = jreturn.intValue();

		return result;
	}

	public int RT_setDDNSService( boolean enable, String hostname)
	{
		// Converts the boolean to the 1 or 0 that the native call takes.
		return DUT_RT_setDDNSService( hDUT, (enable? 1 : 0), hostname);
	}

	public int RT_setFTPService( String value)
	{
		return DUT_RT_setFTPService( hDUT, value);
	}

	public int RT_setGuestWireless( String value)
	{
		return DUT_RT_setGuestWireless( hDUT, value);
	}

	public int RT_setParentalControl( String value)
	{
		return DUT_RT_setParentalControl( hDUT, value);
	}

	public int RT_setSambaService( String value)
	{
		return DUT_RT_setSambaService( hDUT, value);
	}

	public int RT_setWanDHCP( int dev_index, String hostname, String mac)
	{
		// dev_index and all the strings pass straight through; any value checks happen in native
		// code.
		return DUT_RT_setWanDHCP( hDUT, dev_index, hostname, mac);
	}

	public int RT_setWanPPPoE( int dev_index, String username, String password)
	{
		return DUT_RT_setWanPPPoE( hDUT, dev_index, username, password);
	}

	public int RT_setWanStaticIP( int dev_index, String ip, String netmask, String gateway, String dns1, String dns2)
	{
		// The six strings reach native code in the same order as the parameters: ip, netmask,
		// gateway, dns1, dns2.
		return DUT_RT_setWanStaticIP( hDUT, dev_index, ip, netmask, gateway, dns1, dns2);
	}

	public int RT_setWanType( int dev_index, int type)
	{
		return DUT_RT_setWanType( hDUT, dev_index, type);
	}

	public int RT_setWebdavService( int protocols, int http_port, int https_port )
	{
		// protocols is not checked against the WEBDAV_PROTOCOLS_ values, and both port numbers are
		// sent whatever protocols holds.
		return DUT_RT_setWebdavService( hDUT, protocols, http_port, https_port);
	}

	public int RT_setWirelessConfig( String value)
	{
		return DUT_RT_setWirelessConfig( hDUT, value);
	}

	public int RT_systemReboot( )
	{
		return DUT_RT_systemReboot( hDUT);
	}

	//DUT_*************
	public int authorization( String userid, String passwd)
	{
		// userid and passwd are sent without checks against MAX_USERID_LENGTH or
		// MAX_PASSWD_LENGTH.
		return DUTUtil_authorization( hDUT, userid, passwd);
	}

	public int changeLoginAccount( String cur_user, String cur_passwd)
	{
		return DUT_changeLoginAccount( hDUT, cur_user, cur_passwd);
	}

	public int checkPAPAuth( int band, int timeout, PAP_INFO status)
	{
		// The caller's PAP_INFO object is passed as the native data argument, together with band
		// and timeout as given.
		return DUT_checkPAPAuth( hDUT, band, timeout, status);
	}

	public int checkPAPAuthResult( Integer result)
	{
		return DUT_checkPAPAuthResult( hDUT, result);
	}

	public int connectTimeout(int jTimeOut)
	{
		// The value passes through unchanged; its unit is decided by native code.
		return DUTUtil_connectTimeout( hDUT, jTimeOut);
	}

	public int detectPAPConnected( Integer result, Integer isPAPPlugin)
	{
		// Both Integer objects go to native code as its result and status arguments, in that
		// order.
		return DUT_detectPAPConnected( hDUT, result, isPAPPlugin);
	}

	public int getAPList( ArrayList<SCANRESULT_INFO> apList)
	{
		// The caller's list is handed to native code, which supplies the scan entries.
		return DUT_getAPList( hDUT, apList);
	}

	public int getLastError(Integer jError)
	{
		return DUTUtil_getLastError( hDUT, jError);
	}

	public int getRadioOnOff( int band, Integer status)
	{
		return DUT_getRadioOnOff( hDUT, band, status);
	}

	public int getRoamingAssist( int band, Integer roamingassist)
	{
		return DUT_getRoamingAssist( hDUT, band, roamingassist);
	}

	public int hostAddress(String jURL, int jTimeout, int bNoCache)
	{
		// bNoCache is already an int here, so callers pass 0 or 1 themselves, unlike the boolean
		// wrappers in this class.
		return DUTUtil_hostAddress( hDUT, jURL, jTimeout, bNoCache);
	}

	public Object getSetUserData()
	{
		// Returns the object last given to setUserData, or null if it was never set.
		return userData;
	}

	public void setUserData(Object a_userData)
	{
		userData = a_userData;
	}

	public void setOnHTTPTrackListener(OnHTTPTrackListener a_onHTTPTrackListener)
	{
		// Writes the static field, so the new listener, or null to clear it, takes effect for
		// every DUTUtil instance.
		mOnHTTPTrackListener = a_onHTTPTrackListener;
	}

	public int httpTrack(boolean a_enable)
	{		
		// Passes the enable flag as 1 or 0. The action name given is the literal name of the
		// onHTTPTracking(String, String) method above, so renaming one without the other breaks
		// the match.
		return DUTUtil_httpTrack(hDUT, ((a_enable)? 1 : 0), "onHTTPTracking");
	}

	public int infosvDiscover(int applicationID, long dstAddress)
	{
		// Unlike the static deviceDiscover family, these calls pass hDUT and take no list;
		// readInfosvDiscover is the handle-based call in this class that fills a list of
		// DUT_PKT_GET_INFO.
		return DUTUtil_infosvDiscoverExt(hDUT, applicationID, dstAddress);
	}

	public int infosvDiscover(long dstAddress)
	{
		return DUTUtil_infosvDiscover(hDUT, dstAddress);
	}

	public int infosvDiscovers(int applicationID, long dstAddress, int loop_times)
	{
		// loop_times is forwarded unchanged; the overload without applicationID calls the plain
		// native instead of the Ext one.
		return DUTUtil_infosvDiscoversExt(hDUT, applicationID, dstAddress, loop_times);
	}

	public int infosvDiscovers(long dstAddress, int loop_times)
	{
		return DUTUtil_infosvDiscovers(hDUT, dstAddress, loop_times);
	}

	public int init()
	{
		// The assignment runs before the comparison, so hDUT is overwritten even when native init
		// returns zero. For example, a return of 0 leaves hDUT at 0 and yields -2, and any nonzero
		// value yields 0. Calling init again replaces the earlier handle, and finalize passes only
		// the current one.
		if ((hDUT = DUTUtil_init()) == 0) {
			return DUT_RESULT_INVALID_HANDLE;
		} else {
			return DUT_RESULT_SUCCESS;
		}
	}

	public int linkQuality( Integer quality, Integer RSSI)
	{
		// quality and RSSI are passed to native code as boxed Integer objects.
		return DUT_linkQuality( hDUT, quality, RSSI);
	}

	public int readInfosvDiscover( ArrayList<DUT_PKT_GET_INFO> infoList)
	{
		// infoList is passed to the handle-based native read, which supplies the discovered
		// entries.
		return DUTUtil_readInfosvDiscover( hDUT, infoList);
	}

	public int setRoamingAssist( int band, int roamingassist)
	{
		return DUT_setRoamingAssist( hDUT, band, roamingassist);
	}

	public int setupClientMode( PAP_INFO papinfo, PAP_INFO wan0)
	{
		// Sends null for the last two native arguments. The four-argument overload below puts
		// username and password in those positions.
		return DUT_setupClientMode( hDUT, papinfo, wan0, null, null);
	}

	public int setupClientMode( PAP_INFO papinfo, PAP_INFO wan0, String username, String password)
	{
		return DUT_setupClientMode( hDUT, papinfo, wan0, username, password);
	}

	public int setupRepeater( PAP_INFO pap_info, PAP_INFO ssid, AP_INFO pap_ap_info, AP_INFO br0_ip_info)
	{
		// Sends null for the username and password arguments. The overload below passes them
		// through.
		return DUT_setupRepeater(hDUT, pap_info, ssid, pap_ap_info, br0_ip_info, null, null);
	}

	public int setupRepeater( PAP_INFO pap_info, PAP_INFO ssid, AP_INFO pap_ap_info, AP_INFO br0_ip_info, String username, String password)
	{
		return DUT_setupRepeater(hDUT, pap_info, ssid, pap_ap_info, br0_ip_info, username, password);
	}
}
