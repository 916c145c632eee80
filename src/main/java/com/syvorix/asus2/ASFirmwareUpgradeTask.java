/*
 * Starts a firmware upgrade on a device and watches its outcome in the background. Status comes
 * first from the JSON endpoint, falling back to the text page, and that format is kept for all
 * polls. The upgrade command is sent only when the reported upgrade state is "2" or empty. Polling
 * then runs up to 150 times 2 seconds apart, publishing progress so the UI callback refreshes
 * mid-run, until success, failure or a lost reply. The outcome is left in firmwareUpgradeAvailable
 * for the callbacks to read.
 */
package com.syvorix.asus2;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a firmware upgrade and tracks it in firmwareUpgradeAvailable: "-1.5" failed, "1.75" in
 * progress, "1.9" no reply after progress, "2" succeeded. When the task ends, deviceEnabled is set
 * back to true.
 */
public class ASFirmwareUpgradeTask  extends AsyncTask<ASUpnpDevice, Integer, Boolean> {
	
	@Override
	protected Boolean doInBackground(ASUpnpDevice... device)
	{
		// The cancel checks return without setting firmwareUpgradeAvailable or deviceEnabled.
		if (isCancelled())
			return true;
		
		ASUpnpDevice d = device[0];
		String	results = "";
		boolean isGetByJSON = true;
		
		// Same fallback as the check task: an empty JSON reply switches to the text page for the
		// rest of the run.
		results = firmwareGetStatus(d, isGetByJSON);
		if (results == "") {
			isGetByJSON = false;
			results = firmwareGetStatus(d, isGetByJSON);
		}
		if (results == "") {
			// Neither endpoint answered, so the upgrade is marked failed and the device is enabled
			// again before returning.
			d.firmwareUpgradeAvailable = "-1.5"; // failed
			d.deviceEnabled = true;
			return true;
		}

		if (isCancelled())
			return true;
		if (isGetByJSON == true) {
			String st_upgrade;
			try {
				// A missing key throws JSONException, which counts as a failed upgrade.
				JSONObject json = new JSONObject(results);
				String st_update = json.getString("webs_state_update");	// 0 or 1 
				String st_error = json.getString("webs_state_error");	// 0 or 1 
				String st_info = json.getString("webs_state_info");	// firmware version
				st_upgrade = json.getString("webs_state_upgrade");
				String firmver = json.getString("firmver");
				Log.i("AiPlayer", st_update + " " +st_error + " " +st_info + " " +st_upgrade + " " +firmver);
			} catch (JSONException e) {
				e.printStackTrace();
				d.firmwareUpgradeAvailable = "-1.5"; // failed
				d.deviceEnabled = true;
				return true;
			}
			// start upgrade firmware
			if (st_upgrade.equals("2") || st_upgrade.equals(""))
				firmwareUpgrade(d);
			// The upgrade POST above is skipped for any other state, for example "1" while an
			// upgrade is already running, and the loop only watches. Polls run at most 150 times,
			// about 300 seconds.
			int i;
			for (i=0; i<150;i++){
				if (isCancelled())
					return true;
				
				results = firmwareGetStatus(d, isGetByJSON);
				// Once the device has reported progress, losing its reply becomes "1.9", which
				// leaves the outcome open. Before any progress, an empty reply ends polling as
				// a failed upgrade.
				if (results == "") {
					if (d.firmwareUpgradeAvailable == "1.75")
						d.firmwareUpgradeAvailable = "1.9"; // 韌體升級後回應等待時間已過。可能升級成功，或可能目前仍在啟動中。
					else
						d.firmwareUpgradeAvailable = "-1.5"; // failed
					break;
				}

				try {
					JSONObject json = new JSONObject(results);
					String st_update = json.getString("webs_state_update");	// 0 or 1 
					String st_error = json.getString("webs_state_error");	// 0 or 1 
					String st_info = json.getString("webs_state_info");	// firmware version
					String st_upgrade1 = json.getString("webs_state_upgrade");
					String firmver = json.getString("firmver");
					// A sequence "1"/"0", "1"/"0", "2" gives "1.75", "1.75", "2"; upgrade "1" with
					// error "1" fails at once, and any other upgrade value just polls again.
					if (st_upgrade1.equals("1")) {
						if (st_error.equals("0")) {
							// The value 75 is not read by onProgressUpdate; each call only
							// triggers a callback refresh.
							d.firmwareUpgradeAvailable = "1.75";

							// show progress
							publishProgress(75);
						}
						else if (st_error.equals("1")) {
							d.firmwareUpgradeAvailable = "-1.5"; // 韌體升級失敗。
							break;
						}
					}
					else if (st_upgrade1.equals("2")) {
						d.firmwareUpgradeAvailable = "2"; // 韌體升級成功！等待開始使用新韌體。
						break;
					}
				} catch (JSONException e) {
					// A malformed reply mid-run ends polling as a failure.
					e.printStackTrace();
					d.firmwareUpgradeAvailable = "-1.5"; // failed
					break;
				}

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
		}
		else {
			// The text branch checks for the same status key as the check task before doing
			// anything.
			if (results.indexOf("webs_state_update") == -1) {// not found
				d.firmwareUpgradeAvailable = "-1.5"; // failed
				d.deviceEnabled = true;
				return true;
			}
			// start upgrade firmware
			if (results.indexOf("webs_state_upgrade = '2'") != -1
					|| results.indexOf("webs_state_upgrade = ''") != -1)
				firmwareUpgrade(d);
			// Same gating as the JSON branch, matched on exact fragments such as
			// "webs_state_upgrade = '2'".
			int i;
			for (i=0; i<150;i++){
				if (isCancelled())
					return true;
				
				results = firmwareGetStatus(d, isGetByJSON);
				if (results == "") {
					if (d.firmwareUpgradeAvailable == "1.75")
						d.firmwareUpgradeAvailable = "1.9"; // 韌體升級後回應等待時間已過。可能升級成功，或可能目前仍在啟動中。
					else
						d.firmwareUpgradeAvailable = "-1.5"; // failed
					break;
				}

				if (results.indexOf("webs_state_upgrade = '1'") != -1) {
					if (results.indexOf("webs_state_error = '0'") != -1) {
						d.firmwareUpgradeAvailable = "1.75";
						
						// show progress
						publishProgress(75);
					}
					else if (results.indexOf("webs_state_error = '1'") != -1) {
						d.firmwareUpgradeAvailable = "-1.5"; // 韌體升級失敗。
						break;
					}
				}
				else if (results.indexOf("webs_state_upgrade = '2'") != -1) {
					d.firmwareUpgradeAvailable = "2"; // 韌體升級成功！等待開始使用新韌體。
					break;
				}
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// If all 150 polls pass without a final state, the field keeps its last value, such as
		// "1.75".
		d.deviceEnabled = true;
		return true;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		// Runs on the UI thread for each publishProgress, so listeners see "1.75" while polling
		// continues.
		AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
		dataEngine.showRefreshPlayersDoneState = 1;
		if (dataEngine.upnpCallbacks != null)
			dataEngine.upnpCallbacks.onUpnpDeviceChanged();
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
		dataEngine.showRefreshPlayersDoneState = 1;
		if (dataEngine.upnpCallbacks != null)
			dataEngine.upnpCallbacks.onUpnpDeviceChanged();
	}

	@Override
	protected void onCancelled(Boolean result)
	{
		super.onCancelled(result);
	}

	/**
	 * Same request as in the check task: GET, 5-second timeouts, lines joined with no separator,
	 * "" on any exception.
	 */
	public String firmwareGetStatus(ASUpnpDevice d, boolean isGetByJSON)
	{	
		String urlString = "http://" + d.hostString + "/ajax_detect_firmware_status.asp";
		if (isGetByJSON == true)
			urlString = "http://" + d.hostString + "/app_none.cgi?action_mode=GetAutoFwUpgradeStatus";
		HttpURLConnection urlConnection = null;
		try {
			URL Url = null;
			try {
				Url = new URL(urlString);
			} catch (Exception ex) {
				Log.i("AiPlayer", "firmwareGetStatus exception");
				ex.printStackTrace();
				return "";
			}

			try {
				urlConnection = (HttpURLConnection) Url.openConnection();
				urlConnection.setReadTimeout(5000);
				urlConnection.setConnectTimeout(5000);
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				BufferedReader rd  = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				String sResult = "";
				
				String line;
				while ((line = rd.readLine()) != null)
				{
					sResult += line;
				}
				rd.close();
				
				urlConnection.disconnect();
				return sResult;
				
			} catch (Exception e) {
				Log.i("AiPlayer", "firmwareGetStatus exception");
				e.printStackTrace();
				return "";
			}
		} finally
		{
			try {
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * POSTs webs_cmd=start_webs_upgrade to the same page the check task uses; the reply is read
	 * and discarded, and the return value is not used by doInBackground.
	 */
	public String firmwareUpgrade(ASUpnpDevice d)
	{
		String urlString = "http://" + d.hostString + "/ajax_detect_firmware.asp";
		String postData = "webs_cmd=start_webs_upgrade";
		HttpURLConnection urlConnection = null;
		try {
			URL Url = null;
			DataOutputStream wr = null;
			try {
				Url = new URL(urlString);
			} catch (Exception ex) {
				Log.i("AiPlayer", "firmwareUpgrade exception");
				ex.printStackTrace();
				return "";
			}

			try {
				urlConnection = (HttpURLConnection) Url.openConnection();
				urlConnection.setReadTimeout(5000);
				urlConnection.setConnectTimeout(5000);
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				wr = new DataOutputStream(urlConnection.getOutputStream());
				wr.writeBytes(postData);
				wr.flush();
				wr.close();
				urlConnection.connect();
				BufferedReader rd  = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
				String sResult = "";
				
				String line;
				while ((line = rd.readLine()) != null)
				{
					sResult += line;
				}
				rd.close();
				urlConnection.disconnect();
				
				return "YES";
				
			} catch (Exception e) {
				Log.i("AiPlayer", "firmwareUpgrade exception");
				e.printStackTrace();
				return "";
			}

		} finally
		{
			try {
				// Runs after every return above; an exception here, including one when
				// urlConnection was never assigned, is only printed.
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
