package com.valvibex.aiwizardlibrary;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Wizard engine: counts the devices that setup discovery finds still at their factory defaults.
 * Discovery goes to the address of the setting DISCOVERY_ADDRESS_KEY (default shared preferences),
 * the broadcast address when it is not set.
 */
public class AiWizardEngine {

    public static final String DISCOVERY_ADDRESS_KEY = "wizardDiscoveryAddress";
    public static final String DISCOVERY_ADDRESS_DEFAULT = "255.255.255.255";

    private static AiWizardEngine instance = null;

    public static synchronized AiWizardEngine getInstance() {
        if (instance == null) {
            instance = new AiWizardEngine();
        }
        return instance;
    }

    /**
     * Runs one discovery (about a second) and counts the replies whose WebDAV block says the device
     * is still at its defaults, each device once by MAC address. Any failure, a missing native
     * library included, gives 0.
     */
    public int wizardGetUnconfiguredDeviceCount(Context context) {
        try {
            String address = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(DISCOVERY_ADDRESS_KEY, DISCOVERY_ADDRESS_DEFAULT);
            ArrayList<DUT_PKT_GET_INFO> infoList = new ArrayList<>();
            int result = DUTUtil.deviceDiscover(DUTUtil.inetAtoN(address), infoList);
            if (result != DUTUtil.DUT_RESULT_SUCCESS) {
                Log.i("AiWizardEngine", "deviceDiscover " + address + ": " + DUTUtil.strError(result));
                return 0;
            }

            HashSet<String> macAddresses = new HashSet<>();
            for (DUT_PKT_GET_INFO info : infoList) {
                if ((info.ExtendCap & DUT_PKT_GET_INFO.EXTEND_CAP_WEBDAV) != 0 && info.WebdavInfo.isNotDefault == 0) {
                    macAddresses.add(info.MacAddress);
                }
            }
            return macAddresses.size();
        } catch (Throwable e) {
            Log.i("AiWizardEngine", "deviceDiscover failed: " + e);
            return 0;
        }
    }
}
