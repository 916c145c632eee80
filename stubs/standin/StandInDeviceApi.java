/*
 * Stand-in for the real devices: the HTTP API of the stand-in media renderer (StandInDevices), at
 * its presentationURL. It answers in the forms that ASLedControlThread, ASFirmwareCheckTask and
 * ASFirmwareUpgradeTask parse, and keeps its state:
 *   GET  /app_none.cgi?action_mode=CtrlAudioLed            {"audio_led_list":"a,b,..","audio_led_type":"<index>"}
 *   POST /app_none.cgi?action_mode=CtrlAudioLed  type=<n>  switches the LED mode
 *   GET  /app_none.cgi?action_mode=GetAutoFwUpgradeStatus  firmware state as JSON (webs_state_*, firmver)
 *   GET  /ajax_detect_firmware_status.asp                  the same state as "var webs_state_x = '..';" lines
 *   POST /ajax_detect_firmware.asp  webs_cmd=start_webs_update   starts a check (done after CHECK_MS)
 *   POST /ajax_detect_firmware.asp  webs_cmd=start_webs_upgrade  starts an upgrade (running, then done
 *                                                                after UPGRADE_MS with the new version)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StandInDeviceApi implements HttpHandler {
    public static final String LED_LIST = "Off,Rhythm,Breathing,Static";
    static final long CHECK_MS = 3000;
    static final long UPGRADE_MS = 8000;

    private int ledType = 1;

    // Versions in the device's 5-character form ("30043" is shown as 3.0.0.43).
    private String firmver = "30043";
    /**
     * A check always finds this one fixed version, even when the device already runs it, so a
     * check made after an upgrade offers it again.
     */
    private final String latestFirmware = "30052";
    private String stateUpdate = "0";
    private String stateError = "0";
    private String stateInfo = "";
    private String stateUpgrade = "";
    private long checkStartedAt = -1;
    private long upgradeStartedAt = -1;

    public synchronized String getLedName() {
        return LED_LIST.split(",")[ledType];
    }

    public synchronized String getFirmwareVersion() {
        advance();
        return firmver;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        boolean post = exchange.getRequestMethod().equals("POST");
        Map<String, String> form = post ? parseForm(readBody(exchange.getRequestBody())) : new HashMap<String, String>();
        String action = query.get("action_mode");
        String answer = null;
        synchronized (this) {
            advance();
            if (path.equals("/app_none.cgi") && "CtrlAudioLed".equals(action)) {
                if (post) {
                    answer = setLed(form.get("type"));
                } else {
                    answer = ledJson();
                }
            } else if (path.equals("/app_none.cgi") && "GetAutoFwUpgradeStatus".equals(action) && !post) {
                answer = "{\"webs_state_update\":\"" + stateUpdate + "\",\"webs_state_error\":\"" + stateError
                        + "\",\"webs_state_info\":\"" + stateInfo + "\",\"webs_state_upgrade\":\"" + stateUpgrade
                        + "\",\"firmver\":\"" + firmver + "\"}";
            } else if (path.equals("/ajax_detect_firmware_status.asp") && !post) {
                answer = "var webs_state_update = '" + stateUpdate + "';\nvar webs_state_error = '" + stateError
                        + "';\nvar webs_state_info = '" + stateInfo + "';\nvar webs_state_upgrade = '" + stateUpgrade + "';\n";
            } else if (path.equals("/ajax_detect_firmware.asp") && post) {
                answer = firmwareCommand(form.get("webs_cmd"));
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/html");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        exchange.close();
    }

    private String ledJson() {
        return "{\"audio_led_list\":\"" + LED_LIST + "\",\"audio_led_type\":\"" + ledType + "\"}";
    }

    private String setLed(String type) {
        try {
            int index = Integer.parseInt(type);
            if (index < 0 || index >= LED_LIST.split(",").length)
                return null;
            ledType = index;
            return ledJson();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String firmwareCommand(String command) {
        long now = System.currentTimeMillis();
        if ("start_webs_update".equals(command)) {
            stateUpdate = "0";
            stateError = "0";
            stateInfo = "";
            checkStartedAt = now;
        } else if ("start_webs_upgrade".equals(command)) {
            stateUpgrade = "1";
            if (stateInfo.isEmpty()) {
                // Nothing was found to install.
                stateError = "1";
            } else {
                stateError = "0";
                upgradeStartedAt = now;
            }
        } else {
            return null;
        }
        return "OK";
    }

    /** Finishes a running check or upgrade once its time has passed. */
    private void advance() {
        long now = System.currentTimeMillis();
        // A started check never fails: it always ends after CHECK_MS with update state 1, and an
        // upgrade likewise always ends with state 2 and the new version.
        if (checkStartedAt >= 0 && now - checkStartedAt >= CHECK_MS) {
            stateUpdate = "1";
            stateInfo = latestFirmware;
            checkStartedAt = -1;
        }
        if (upgradeStartedAt >= 0 && now - upgradeStartedAt >= UPGRADE_MS) {
            firmver = stateInfo;
            stateUpgrade = "2";
            upgradeStartedAt = -1;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0)
            bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (text == null)
            return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }
}
