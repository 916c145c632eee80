/*
 * Reads a device's LED mode over HTTP and either pushes the app's preferred mode back to it or
 * records what it reports. init must come before start, since run exits at once without a device.
 * run takes JSON from ledGetStatus and resolves the current mode name from a list and an index. It
 * then either posts the preferred index via ledSetStatus or stores the name and list in
 * AiPlayerEngine singleton fields. Fetch and parse failures set the list to "FactoryDefaults".
 */
package com.syvorix.asus2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ASLedControlThread extends Thread {
    private ASUpnpDevice theDevice = null;

    public ASLedControlThread() {
    }

    public void init(ASUpnpDevice upnpDevice) {
        theDevice = upnpDevice;
    }

    @Override
    public void run() {
        if (theDevice == null) {
            return;
        }

        if (isInterrupted()) {
            return;
        }

        ASUpnpDevice upnpDevice = theDevice;
        AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();

        String jsonStr = ledGetStatus(upnpDevice);
        // ledGetStatus returns the literal "" on every failure and on an empty body, so both take
        // this fallback.
        if (jsonStr == "") {
            dataEngine.remotePlayerLedNameList = "FactoryDefaults";
            return;
        }

        if (isInterrupted()) {
            dataEngine.remotePlayerLedNameList = "FactoryDefaults";
        } else {
            JSONObject jsonObj;
            String audioLedList;
            String audioLedType;
            try {
                jsonObj = new JSONObject(jsonStr);
                audioLedList = jsonObj.getString("audio_led_list");
                audioLedType = jsonObj.getString("audio_led_type");
            } catch (JSONException e) {
                e.printStackTrace();
                dataEngine.remotePlayerLedNameList = "FactoryDefaults";
                return;
            }

            String currLedName = "";
            // audio_led_type indexes the comma-separated audio_led_list; for "Off,Rainbow,Pulse"
            // and "1", currLedName becomes "Rainbow". A non-numeric, negative or too-large index
            // leaves it empty.
            String[] ledNames = audioLedList.split(",");
            try {
                int index = Integer.valueOf(audioLedType);
                if (index < ledNames.length) {
                    currLedName = ledNames[index];
                }
            } catch (Exception e) {
            }

            // If the device runs a different LED mode than the preferred one, switch it back
            if (!currLedName.isEmpty() && !dataEngine.remotePlayerLedName.isEmpty()) {
                if (!dataEngine.remotePlayerLedName.equalsIgnoreCase(currLedName)) {
                    for (int i = 0; i < ledNames.length; i++) {
                        String ledName = ledNames[i];
                        if (ledName.equalsIgnoreCase(dataEngine.remotePlayerLedName)) {
                            // Returns without touching the engine fields, so the stored list is
                            // not refreshed on this path.
                            ledSetStatus(upnpDevice, String.valueOf(i));
                            return;
                        }
                    }
                }
            }

            // Reached when modes already match, a name is empty, or the preferred name is missing
            // from the list; in that last case the preferred name is replaced by the device's.
            if (!currLedName.isEmpty())
                dataEngine.remotePlayerLedName = currLedName;
            dataEngine.remotePlayerLedNameList = audioLedList;
        }
    }

    /**
     * GETs the status with 5-second connect and read timeouts; returns the body or "" on any
     * exception.
     */
    public String ledGetStatus(ASUpnpDevice upnpDevice) {
        HttpURLConnection httpConn = null;

        String httpUrl = "http://";
        httpUrl += upnpDevice.hostString;
        httpUrl += "/app_none.cgi?action_mode=CtrlAudioLed";

        try {
            URL url = null;
            try {
                url = new URL(httpUrl);
            } catch (Exception e) {
                throw e;
            }

            httpConn = (HttpURLConnection)url.openConnection();
            httpConn.setReadTimeout(5000);
            httpConn.setConnectTimeout(5000);
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));

            String jsonText = "";
            String strRead = null;
            while ((strRead = reader.readLine()) != null) {
                // readLine strips line terminators, so a multi-line body is joined into one line.
                jsonText += strRead;
            }

            reader.close();
            httpConn.disconnect();
            return jsonText;

        } catch (Exception e) {
            Log.i("AiPlayer", "ledGetStatus exception");
            e.printStackTrace();
        } finally {
            try {
                // Also runs after a successful return; if URL creation failed, httpConn is null,
                // this throws, and the inner catch yields "".
                httpConn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }

    /**
     * Posts "type=<index>" and returns "YES" only if the write and the full response read succeed,
     * otherwise ""; run ignores the result.
     */
    public String ledSetStatus(ASUpnpDevice upnpDevice, String audioLedType) {
        String httpUrl = "http://";
        httpUrl += upnpDevice.hostString;
        httpUrl += "/app_none.cgi?action_mode=CtrlAudioLed";

        String args = "type=";
        args += audioLedType;
        String retVal = "";

        {
            HttpURLConnection httpConn = null;
            try {
                URL url = null;
                try {
                    url = new URL(httpUrl);
                } catch (Exception e) {
                    throw e;
                }
                httpConn = (HttpURLConnection)url.openConnection();
                httpConn.setReadTimeout(5000);
                httpConn.setConnectTimeout(5000);
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);

                // Getting the output stream opens the connection, so the later connect call has no
                // further effect.
                DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
                dos.writeBytes(args);
                dos.flush();
                dos.close();
                httpConn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpConn.getInputStream(), "UTF-8"));
                String jsonText = "";
                String strRead = null;
                while ((strRead = reader.readLine()) != null) {
                    jsonText += strRead;
                }
                reader.close();
                httpConn.disconnect();

                retVal = "YES";
            } catch (Exception e) {
                Log.i("AiPlayer", "ledSetStatus exception");
                e.printStackTrace();
            } finally {
                try {
                    httpConn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }

        }

        return retVal;
    }

}
