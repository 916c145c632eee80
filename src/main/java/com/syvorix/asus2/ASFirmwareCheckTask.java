/*
 * Asks a device over HTTP, in the background, whether newer firmware exists. The first status
 * request goes to a JSON endpoint; if that reply is empty it retries an older page whose reply is
 * scanned as text, and that choice of format holds for every later poll. After a readable first
 * status, it POSTs a command that starts the device's own check. It then polls status every 2
 * seconds, up to 30 times, until the device reports the check finished, and writes the versions
 * and a "0"/"1" availability flag onto the device object. onPostExecute then flags the engine's
 * refresh state and notifies the registered UPnP callback.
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

public class ASFirmwareCheckTask extends AsyncTask<ASUpnpDevice, Integer, Boolean> {
	
	@Override
	protected Boolean doInBackground(ASUpnpDevice... device)
	{
		// A cancelled AsyncTask skips onPostExecute, so a cancel at any of these checks also skips
		// the callback.
		if (isCancelled())
			return true;
		
		// Only the first device passed to execute is used; an empty argument array throws here.
		ASUpnpDevice d = device[0];
		String	results = "";
		boolean isGetByJSON = true;
		String	firmver;
		// firmwareGetStatus returns "" on any failure or an empty body; in that case the text page
		// is tried and isGetByJSON stays false from then on.
		results = firmwareGetStatus(d, isGetByJSON);
		if (results == "") {
			isGetByJSON = false;
			results = firmwareGetStatus(d, isGetByJSON);
		}
		if (results == "")
			return true; // failed
		
		if (isCancelled())
			return true;
		if (isGetByJSON == true) {	// JSON
			try {
				// getString throws JSONException when a key is missing, so a reply lacking any of
				// these five keys ends the task before the check is started.
				JSONObject json = new JSONObject(results);
				String st_update = json.getString("webs_state_update");	// 0 or 1 
				String st_error = json.getString("webs_state_error");	// 0 or 1 
				String st_info = json.getString("webs_state_info");	// firmware version
				String st_upgrade = json.getString("webs_state_upgrade");
				firmver = json.getString("firmver");
				Log.i("AiPlayer", "firmware " + d.name + " " +st_update + "," +st_error + "," +st_info + "," +st_upgrade + "," +firmver);
			} catch (JSONException e) {
				e.printStackTrace();
				return true; // failed
			}
			// start check firmware
			firmwareCheckUpdate(d);
			// At most 30 polls 2 seconds apart, about a minute, plus up to 5 + 5 seconds of
			// timeouts per request.
			int i;
			for (i=0; i<30;i++){
				if (isCancelled())
					return true;
				
				results = firmwareGetStatus(d, isGetByJSON);
				// An empty reply mid-poll stops polling and leaves the device fields as they were.
				if (results == "")
					break;
				try {
					JSONObject json = new JSONObject(results);
					String st_update = json.getString("webs_state_update");	// 0 or 1 
					String st_error = json.getString("webs_state_error");	// 0 or 1 
					String st_info = json.getString("webs_state_info");	// firmware version
					String st_upgrade = json.getString("webs_state_upgrade");
					firmver = json.getString("firmver");
					Log.i("AiPlayer", "firmware " + d.name + " " +st_update + "," +st_error + "," +st_info + "," +st_upgrade + "," +firmver);
					
					// Only webs_state_update "1" ends the loop; any other value sleeps and polls
					// again.
					if (st_update.equals("1")) {
						if (st_error.equals("0")) {
							// Both versions are stored before the availability decision, so they
							// are kept even when no upgrade is offered.
							d.firmwareUpgradeVersion = st_info;
							d.firmwareCurrentVersion = firmver;
							if (st_info.equals("")) {
								d.firmwareUpgradeAvailable = "0";
								break;
							}
							// Versions take the form "30043" (3.0.0.43): three one-digit parts, then
							// the build. With the same three parts, a longer build is the newer one;
							// otherwise the two are compared character by character.
							if (st_info.regionMatches(0, firmver, 0, 3) && st_info.length() != firmver.length()
									? st_info.length() > firmver.length() : st_info.compareTo(firmver) > 0)
								d.firmwareUpgradeAvailable = "1"; // available
							else
								d.firmwareUpgradeAvailable = "0"; // not available
							
							// With debugEnabled set, the comparison result is overridden and an
							// upgrade is always reported.
							AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
							if (dataEngine.debugEnabled)
								d.firmwareUpgradeAvailable = "1"; // available							
						}
						else if (st_error.equals("1"))
							Log.i("AiPlayer", "firmwareGetStatus 下載失敗");
						// Reached for every update "1" reply, so an error value other than "0"
						// ends polling without changing the device fields.
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return true; // failed
				}

				// An interrupt is only printed; the loop goes on to the next poll.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} 
		}
		else { // String
			// The text reply must at least mention webs_state_update, or the check is never
			// started.
			if (results.indexOf("webs_state_update") == -1) // not found
				return true;
			Log.i("AiPlayer", results);
			// start check firmware
			firmwareCheckUpdate(d);
			int i;
			for (i=0; i<30;i++){
				if (isCancelled())
					return true;
				
				results = firmwareGetStatus(d, isGetByJSON);
				if (results == "")
					break;
				// Matches exact fragments with spaces and single quotes, such as
				// "webs_state_update = '1'"; other spacing does not match.
				if (results.indexOf("webs_state_update = '1'") != -1) {
					if (results.indexOf("webs_state_error = '0'") != -1) {
						
						int	msg_index1;
						int	msg_index2;
						// 19 is the length of "webs_state_info = '", so the index lands on the
						// version's first character; in "webs_state_info = '30043';var
						// webs_state_upgrade" the substring is "30043".
						msg_index1 = results.indexOf("webs_state_info = '") + 19;
						msg_index2 = results.indexOf("';var webs_state_upgrade");
						String firmwareUpgradeVersion = "";
						if ((msg_index1 != -1) && (msg_index2 != -1) && (msg_index2 > msg_index1)) {
							firmwareUpgradeVersion = results.substring(msg_index1, msg_index2);
						}
						d.firmwareUpgradeVersion = firmwareUpgradeVersion;
						// The text reply carries no current version, so availability here depends
						// only on whether a version was extracted.
						d.firmwareCurrentVersion = "";

						Log.i("AiPlayer", "firmwareGetStatus 下載成功 " + firmwareUpgradeVersion);
						
						if (firmwareUpgradeVersion == "")
							d.firmwareUpgradeAvailable = "0"; // not available
						else
							d.firmwareUpgradeAvailable = "1"; // available
					}
					else if (results.indexOf("webs_state_error = '1'") != -1) {
						Log.i("AiPlayer", "firmwareGetStatus 下載失敗。");
					}
					break;
				}
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		AiPlayerEngine dataEngine = AiPlayerEngine.getInstance();
		// Runs on the UI thread after doInBackground returns, whatever path it took.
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
	 * Sends a GET with 5-second connect and read timeouts and joins the reply lines with no
	 * separator, so "a\nb" comes back as "ab".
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
				Log.i("AiPlayer", "firmware " + d.name + " " + "firmwareGetStatus exception");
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
				Log.i("AiPlayer", "firmware " + d.name + " " + "firmwareGetStatus exception");
				e.printStackTrace();
				return "";
			}
		} finally
		{
			try {
				// Runs after the returns above as well; if urlConnection was never assigned, the
				// exception here is only printed.
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * POSTs webs_cmd=start_webs_update; the reply body is read and discarded, and the "YES" or ""
	 * result is not used by doInBackground.
	 */
	public String firmwareCheckUpdate(ASUpnpDevice d)
	{
		String urlString = "http://" + d.hostString + "/ajax_detect_firmware.asp";
		String postData = "webs_cmd=start_webs_update";
		HttpURLConnection urlConnection = null;
		try {
			URL Url = null;
			DataOutputStream wr = null;
			try {
				Url = new URL(urlString);
			} catch (Exception ex) {
				Log.i("AiPlayer", "firmwareCheckUpdate exception");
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
				// getOutputStream opens the connection, so the body is sent here and the later
				// connect() has no further effect.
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
				Log.i("AiPlayer", "firmwareCheckUpdate exception");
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
}
