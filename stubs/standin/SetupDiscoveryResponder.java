/*
 * Stand-in for a device answering setup discovery (the device side of the stand-in libDUTUtil-JNI,
 * stubs/DUTUtil-JNI.c). It listens on UDP port 9999 and answers each query "DUTUTIL-DISCOVER 1\n"
 * with one datagram "DUTUTIL-INFO 1\n" plus key=value lines (the field names of DUT_PKT_GET_INFO),
 * as one device still at its factory defaults (WebdavInfo.isNotDefault=0).
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SetupDiscoveryResponder {
	static final int PORT = 9999;
	static final String QUERY = "DUTUTIL-DISCOVER 1\n";

	private final String reply = "DUTUTIL-INFO 1\n"
			+ "MacAddress=02:00:00:00:99:01\n"
			+ "ProductID=SD-STANDIN\n"
			+ "FirmwareVersion=1.0.0.1\n"
			+ "IPAddress=127.0.0.1\n"
			+ "NetMask=255.0.0.0\n"
			+ "WebdavInfo.isNotDefault=0\n";

	private DatagramSocket socket;

	public synchronized void start() throws IOException {
		if (socket != null)
			return;
		final DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(PORT));
		socket = s;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serve(s);
			}
		}, "SetupDiscoveryResponder");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private void serve(DatagramSocket s) {
		byte[] buffer = new byte[1500];
		byte[] answer = reply.getBytes(StandardCharsets.US_ASCII);
		while (!s.isClosed()) {
			try {
				DatagramPacket query = new DatagramPacket(buffer, buffer.length);
				s.receive(query);
				String text = new String(query.getData(), query.getOffset(), query.getLength(), StandardCharsets.US_ASCII);
				if (!QUERY.equals(text))
					continue;
				s.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop(), or one bad datagram: the loop ends when the socket is closed
			}
		}
	}
}
