package com.valvibex.DUTUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.valvibex.aiwizardlibrary.AiWizardEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import standin.SetupDiscoveryResponder;

/**
 * DUTUtil discovery and helpers through the native stand-in, and AiWizardEngine's count of
 * unconfigured devices. Runs inside the private network namespace.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	/**
	 * Both fields stay null unless the test that uses them sets them, and tearDown checks for
	 * that.
	 */
	private SetupDiscoveryResponder responder;
	private DatagramSocket fake;

	@After
	public void tearDown() {
		if (responder != null)
			responder.stop();
		if (fake != null)
			fake.close();
	}

	@Test
	public void deviceDiscoverFillsTheStandInDeviceAndHelpersConvert() throws Exception {
		responder = new SetupDiscoveryResponder();
		responder.start();

		long loopback = DUTUtil.inetAtoN("127.0.0.1");
		assertEquals(0x7F000001L, loopback);
		assertEquals("127.0.0.1", DUTUtil.inetNtoA(loopback));
		assertEquals("10.1.2.3", DUTUtil.inetNtoA(DUTUtil.inetAtoN("10.1.2.3")));

		ArrayList<DUT_PKT_GET_INFO> list = new ArrayList<DUT_PKT_GET_INFO>();
		// Discovery toward loopback adds one entry per answering device, and the responder yields
		// one entry with the WebDAV capability bit set and isNotDefault 0.
		assertEquals(DUTUtil.DUT_RESULT_SUCCESS, DUTUtil.deviceDiscover(loopback, list));
		assertEquals(1, list.size());
		DUT_PKT_GET_INFO info = list.get(0);
		assertEquals("02:00:00:00:99:01", info.MacAddress);
		assertEquals("SD-STANDIN", info.ProductID);
		assertEquals("1.0.0.1", info.FirmwareVersion);
		assertEquals(loopback, info.IPAddress);
		assertTrue((info.ExtendCap & DUT_PKT_GET_INFO.EXTEND_CAP_WEBDAV) != 0);
		assertEquals(0, info.WebdavInfo.isNotDefault);
		// clone must copy the nested WebdavInfo and TunnelInfo too: changing them on the copy
		// leaves the original's values as they were.
		DUT_PKT_GET_INFO copy = (DUT_PKT_GET_INFO) info.clone();
		copy.WebdavInfo.isNotDefault = 1;
		copy.TunnelInfo.AAEDeviceID = "changed";
		assertEquals(0, info.WebdavInfo.isNotDefault);
		assertEquals("", info.TunnelInfo.AAEDeviceID);

		// strError must give non-empty text that differs between success and a send error.
		String success = DUTUtil.strError(DUTUtil.DUT_RESULT_SUCCESS);
		assertFalse(success.isEmpty());
		assertNotEquals(success, DUTUtil.strError(DUTUtil.DUT_RESULT_SOCKET_SENDTO_ERROR));
		assertFalse(DUTUtil.libVersionText().isEmpty());
	}

	@Test
	public void unconfiguredCountTakesEachDefaultDeviceOnceAtTheSettingsAddress() throws Exception {
		// A device set at 127.0.0.2 that answers each query with five replies: A twice at defaults,
		// B configured, C without the WebDAV block, D at defaults.
		fake = new DatagramSocket(new InetSocketAddress("127.0.0.2", 9999));
		// The Runnable reads the socket through this final local; for each query it sends all five
		// replies to the query's source address.
		final DatagramSocket socket = fake;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Each row holds a MAC and a WebdavInfo.isNotDefault value; null leaves that line
				// out of the reply.
				String[][] replies = { { "02:00:00:00:00:0a", "0" }, { "02:00:00:00:00:0a", "0" },
						{ "02:00:00:00:00:0b", "1" }, { "02:00:00:00:00:0c", null }, { "02:00:00:00:00:0d", "0" } };
				byte[] buffer = new byte[1500];
				try {
					while (true) {
						DatagramPacket query = new DatagramPacket(buffer, buffer.length);
						socket.receive(query);
						for (String[] reply : replies) {
							// A reply is a "DUTUTIL-INFO 1" header followed by key=value lines,
							// encoded as US-ASCII.
							String text = "DUTUTIL-INFO 1\nMacAddress=" + reply[0] + "\nProductID=SD-FAKE\n"
									+ (reply[1] == null ? "" : "WebdavInfo.isNotDefault=" + reply[1] + "\n");
							byte[] data = text.getBytes(StandardCharsets.US_ASCII);
							socket.send(new DatagramPacket(data, data.length, query.getSocketAddress()));
						}
					}
				} catch (Exception e) {
					// closed in tearDown
				}
			}
		});
		// As a daemon, the thread cannot keep the JVM alive; it ends when closing the socket makes
		// receive throw.
		thread.setDaemon(true);
		thread.start();

		Application app = RuntimeEnvironment.getApplication();
		AiWizardEngine engine = AiWizardEngine.getInstance();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(AiWizardEngine.DISCOVERY_ADDRESS_KEY, "127.0.0.2").commit();
		assertEquals(2, engine.wizardGetUnconfiguredDeviceCount(app));

		// Nothing answers at 127.0.0.1, and the setting is what decides where the query goes.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(AiWizardEngine.DISCOVERY_ADDRESS_KEY, "127.0.0.1").commit();
		assertEquals(0, engine.wizardGetUnconfiguredDeviceCount(app));
	}
}
