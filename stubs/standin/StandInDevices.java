/*
 * Stand-in for the real devices on the network, which this machine lacks. It runs, on 127.0.0.1
 * only: a UPnP MediaServer that serves a folder (StandInContentDirectory), a UPnP MediaRenderer
 * (StandInAVTransport, StandInRenderingControl) whose presentationURL points at the renderer's own
 * HTTP API (StandInDeviceApi, LED and firmware), an HTTP server for the files and that API, and the
 * setup-discovery answer (SetupDiscoveryResponder). More renderers, without that API, come with
 * addRenderer.
 *
 * Tests and the launcher: StandInDevices devices = StandInDevices.start(folder); ... devices.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class StandInDevices {
    /** jupnp's own HTTP port (descriptors, actions, events); the app's UPnP service uses another. */
    public static final int STREAM_PORT = 8201;
    /** The files of the folder (/files/...) and the renderer's HTTP API (its presentationURL). */
    public static final int HTTP_PORT = 8202;
    public static final String HOST = "127.0.0.1";

    public final File folder;
    public final UpnpService upnpService;
    public final LocalDevice server;
    public final LocalDevice renderer;
    public final StandInContentDirectory contentDirectory = new StandInContentDirectory();
    public final StandInAVTransport transport = new StandInAVTransport();
    public final StandInRenderingControl renderingControl = new StandInRenderingControl();
    public final StandInDeviceApi deviceApi = new StandInDeviceApi();
    private final HttpServer httpServer;
    private final ExecutorService httpExecutor = Executors.newCachedThreadPool();
    private final SetupDiscoveryResponder responder = new SetupDiscoveryResponder();

    public static StandInDevices start(File folder) throws Exception {
        return new StandInDevices(folder);
    }

    private StandInDevices(File folder) throws Exception {
        this.folder = folder.getAbsoluteFile();
        String baseUrl = "http://" + HOST + ":" + HTTP_PORT + "/";
        contentDirectory.root = this.folder;
        contentDirectory.baseUrl = baseUrl;

        responder.start();
        httpServer = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        httpServer.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        httpServer.createContext("/", deviceApi);
        httpServer.setExecutor(httpExecutor);
        httpServer.start();

        upnpService = new UpnpServiceImpl(new AndroidUpnpServiceImpl.LoopbackConfiguration(STREAM_PORT));
        upnpService.startup();

        server = new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes("standin-media-server".getBytes("UTF-8")))),
                new UDADeviceType("MediaServer", 1),
                new DeviceDetails("Stand-in Library", new ManufacturerDetails("Stand-in"), new ModelDetails("Stand-in Media Server")),
                new LocalService[] { bind(StandInContentDirectory.class, contentDirectory) });
        renderer = new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes("standin-media-renderer".getBytes("UTF-8")))),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails("Stand-in Player", new ManufacturerDetails("Stand-in"), new ModelDetails("Stand-in Media Renderer"),
                        URI.create(baseUrl)),
                new LocalService[] { bind(StandInAVTransport.class, transport), bind(StandInRenderingControl.class, renderingControl) });
        upnpService.getRegistry().addDevice(server);
        upnpService.getRegistry().addDevice(renderer);
    }

    @SuppressWarnings("unchecked")
    private static <T> LocalService<T> bind(Class<T> serviceClass, final T implementation) {
        LocalService<T> service = new AnnotationLocalServiceBinder().read(serviceClass);
        // jupnp's DefaultServiceManager normally builds its own service object from serviceClass
        // by reflection; overriding createServiceInstance makes the actions run on the given
        // implementation instead, so the public fields (transport, renderingControl and each
        // AVTransport that addRenderer returns) are the very objects whose state a test reads and
        // sets.
        service.setManager(new DefaultServiceManager<T>(service, serviceClass) {
            @Override
            protected T createServiceInstance() {
                return implementation;
            }
        });
        return service;
    }

    /**
     * One more MediaRenderer with the given friendly name: its own AVTransport and RenderingControl,
     * no presentationURL (so no device HTTP API). Returns its AVTransport.
     */
    public StandInAVTransport addRenderer(String name) throws Exception {
        StandInAVTransport added = new StandInAVTransport();
        upnpService.getRegistry().addDevice(new LocalDevice(
                new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(("standin-renderer-" + name).getBytes("UTF-8")))),
                new UDADeviceType("MediaRenderer", 1), new DeviceDetails(name),
                new LocalService[] { bind(StandInAVTransport.class, added),
                        bind(StandInRenderingControl.class, new StandInRenderingControl()) }));
        return added;
    }

    /** The renderer leaves the network: the registry sends its byebye. */
    public void removeRenderer() {
        upnpService.getRegistry().removeDevice(renderer);
    }

    public void stop() {
        responder.stop();
        upnpService.shutdown();
        httpServer.stop(0);
        httpExecutor.shutdownNow();
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = contentDirectory.fileOf(path);
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", StandInContentDirectory.mimeType(file.getName()));
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        InputStream in = new FileInputStream(file);
        OutputStream out = exchange.getResponseBody();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } finally {
            in.close();
            exchange.close();
        }
    }

    /** The duration in ms of the WAV data in the stream (from its RIFF header), or 0 if it is no WAV. */
    public static long wavDurationMs(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] id = new byte[4];
        in.readFully(id);
        if (!new String(id, "US-ASCII").equals("RIFF"))
            return 0;
        readIntLE(in);
        in.readFully(id);
        if (!new String(id, "US-ASCII").equals("WAVE"))
            return 0;
        long byteRate = 0;
        while (true) {
            in.readFully(id);
            long size = readIntLE(in) & 0xffffffffL;
            String chunk = new String(id, "US-ASCII");
            if (chunk.equals("data"))
                return byteRate > 0 ? size * 1000 / byteRate : 0;
            long skip = size + (size & 1);
            if (chunk.equals("fmt ")) {
                readIntLE(in);  // format and channels
                readIntLE(in);  // sample rate
                byteRate = readIntLE(in) & 0xffffffffL;
                skip -= 12;
            }
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) {
                    in.readByte();
                    skipped = 1;
                }
                skip -= skipped;
            }
        }
    }

    public static long wavDurationMs(File file) {
        return wavDurationMs(file.toURI().toString());
    }

    public static long wavDurationMs(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            try {
                return wavDurationMs(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte(), b2 = in.readUnsignedByte(), b3 = in.readUnsignedByte();
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    /** "H:MM:SS.mmm", the form of res@duration and of the AVTransport times. */
    public static String formatTime(long ms) {
        return String.format("%d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** Parses "H:MM:SS" with an optional fraction of a second; -1 if it is not that form. */
    public static long parseTime(String time) {
        try {
            String[] parts = time.trim().split(":");
            if (parts.length != 3)
                return -1;
            return Long.parseLong(parts[0]) * 3600000 + Long.parseLong(parts[1]) * 60000
                    + Math.round(Double.parseDouble(parts[2]) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
