/*
 * Holds the setup data for one device as public mutable fields: identity, address and credentials,
 * Wi-Fi security type and key, software version, wait and retry counts, and setup mode. Supported
 * Wi-Fi bands are a bit mask in supportBand, which the two is…Supported methods test. The
 * constructor calls reset and then assigns all fourteen fields from its arguments.
 */
package com.valvibex.aiwizardlibrary;

public class DUTInfo {
    /**
     * These are bit flags combined with OR in supportBand. For example, 0x0003 means both bands.
     */
    public static final int WLAN_BAND_2GHZ = 0x0001;
    public static final int WLAN_BAND_5GHZ = 0x0002;

    /**
     * Model name strings compared against device names elsewhere.
     */
    public static final String ASUS_RP_AC52 = "RP-AC52";
    public static final String ASUS_RT_AC68U = "RT-AC68U";
    public static final String ASUS_RP_N14 = "RP-N14";
    public static final String ASUS_RP_N12 = "RP-N12";
    public static final String ASUS_WMP_N12 = "WMP-N12";
    public static final String ASUS_RP_AC56 = "RP-AC56";
    public static final String ASUS_RP_N53 = "RP-N53";

    /**
     * Values intended for setupMode.
     */
    public static final String SETUP_ROUTER = "SetupRouter";
    public static final String SETUP_REPEATER = "SetupRepeater";
    public static final String SETUP_CLIENTMODE = "SetupClientMode";

    public static final String WIFI_SECURITY_NONE = "NONE";
    public static final String WIFI_SECURITY_EAP = "EAP";
    public static final String WIFI_SECURITY_WEP = "WEP";
    public static final String WIFI_SECURITY_PSK = "PSK";

    // --------------------------------------------------------------------------------------------
    // ASUS router attribute
    // --------------------------------------------------------------------------------------------

    public String name = "";
    public String ssid = "";
    /**
     * Bit mask of the WLAN_BAND_ flags above. The default 0 means neither band test returns true.
     */
    public int supportBand = 0;

    public String ipaddress = "";
    public int port = 0;
    public String userid = "";
    public String password = "";
    /**
     * Starts as WIFI_SECURITY_NONE, the same value reset restores.
     */
    public String security = WIFI_SECURITY_NONE;
    public String securitykey = "";
    public String swversion = "";
    public int waitForReboot = 0;
    public int wifiConnectRetry = 0;
    public int infosvDiscoverRetry = 0;

    public String setupMode = "";

    // --------------------------------------------------------------------------------------------
    // functions
    // --------------------------------------------------------------------------------------------

    public DUTInfo(String name, String ssid, int supportBand, String ipaddress, int port, String userid, String password,
                   String security, String securitykey, String swversion, int waitForReboot, int wifiConnectRetry,
                   int infosvDiscoverRetry, String setupMode) {
        // reset runs first, but every field is then overwritten from the arguments. Values passed
        // in, including null strings, are stored as given.
        reset();
        this.name = name;
        this.ssid = ssid;
        this.supportBand = supportBand;
        this.ipaddress = ipaddress;
        this.port = port;
        this.userid = userid;
        this.password = password;
        this.security = security;
        this.securitykey = securitykey;
        this.swversion = swversion;
        this.waitForReboot = waitForReboot;
        this.wifiConnectRetry = wifiConnectRetry;
        this.infosvDiscoverRetry = infosvDiscoverRetry;
        this.setupMode = setupMode;
    }

    /**
     * Restores the field initializer values. It is private and is called only from the
     * constructor.
     */
    private void reset() {
        name = "";
        ssid = "";
        supportBand = 0;
        ipaddress = "";
        port = 0;
        userid = "";
        password = "";
        security = WIFI_SECURITY_NONE;
        securitykey = "";
        swversion = "";
        waitForReboot = 0;
        wifiConnectRetry = 0;
        infosvDiscoverRetry = 0;

        waitForReboot = 0;
        wifiConnectRetry = 0;
        infosvDiscoverRetry = 0;

        setupMode = "";
    }

    public boolean is5GHzBandSupported() {
        // The 5 GHz bit is tested with a mask. With supportBand 3, 3 & 2 gives 2, so the result is
        // true; with supportBand 1, 1 & 2 gives 0, so it is false.
        return ((supportBand & WLAN_BAND_5GHZ) == WLAN_BAND_5GHZ);
    }

    public boolean is2GHzBandSupported() {
        // The same mask test on the 2 GHz bit. A value of 2 gives 2 & 1 = 0, so 5 GHz alone
        // reports no 2 GHz support.
        return ((supportBand & WLAN_BAND_2GHZ) == WLAN_BAND_2GHZ);
    }
}
