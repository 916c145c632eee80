/*
 * Stand-in for Cling 1.0's org.teleal.cling.android.AndroidUpnpServiceImpl (Cling is not served):
 * an Android Service that runs a jupnp (org.jupnp) UPnP stack on the loopback interface only
 * (127.0.0.1, IPv4, HTTP on STREAM_PORT) and whose binder is the AndroidUpnpService.
 */
package org.teleal.cling.android;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;
import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.ControlPointImpl;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryImpl;
import org.teleal.cling.transport.Router;

public class AndroidUpnpServiceImpl extends Service {

    /** The HTTP port of this stack on 127.0.0.1. */
    public static final int STREAM_PORT = 50505;

    protected UpnpService upnpService;
    protected Binder binder = new Binder();

    private boolean listeningForConnectivityChanges;

    @Override
    public void onCreate() {
        super.onCreate();
        final org.jupnp.UpnpService jupnp = new UpnpServiceImpl(new LoopbackConfiguration(STREAM_PORT));
        jupnp.startup();
        final AndroidWifiSwitchableRouter router = new AndroidWifiSwitchableRouter(jupnp.getRouter());
        final Registry registry = new RegistryImpl(jupnp.getRegistry());
        final ControlPoint controlPoint = new ControlPointImpl(jupnp.getControlPoint());
        upnpService = new UpnpService() {
            public Registry getRegistry() {
                return registry;
            }

            public ControlPoint getControlPoint() {
                return controlPoint;
            }

            public Router getRouter() {
                return router;
            }

            public void shutdown() {
                jupnp.shutdown();
            }
        };
        // The receiver is registered on every create here, while Cling's onCreate first asks
        // isListeningForConnectivityChanges, so a subclass that returns false kept it
        // unregistered; here that override only skips the unregister in onDestroy.
        registerReceiver(router.getBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        listeningForConnectivityChanges = true;
    }

    protected boolean isListeningForConnectivityChanges() {
        return listeningForConnectivityChanges;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (isListeningForConnectivityChanges())
            unregisterReceiver(((AndroidWifiSwitchableRouter) upnpService.getRouter()).getBroadcastReceiver());
        upnpService.shutdown();
        super.onDestroy();
    }

    /**
     * This binder offers only the registry and the control point, while Cling's binder also hands
     * out the UpnpService itself and its configuration.
     */
    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        public Registry getRegistry() {
            return upnpService.getRegistry();
        }

        public ControlPoint getControlPoint() {
            return upnpService.getControlPoint();
        }
    }

    /**
     * jupnp's default configuration on the loopback interface, without its check for the runtime,
     * and with an HTTP server of its own (jupnp's Jetty container is one per JVM, shared by every
     * stack in it and stopped by the first one that shuts down). The stand-in devices run on it too.
     */
    public static class LoopbackConfiguration extends DefaultUpnpServiceConfiguration {

        public LoopbackConfiguration(int streamPort) {
            super(streamPort, NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT, false);
        }

        @Override
        protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
            return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
                @Override
                protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                    return iface.isUp() && iface.isLoopback();
                }

                @Override
                protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                    return address instanceof Inet4Address && address.isLoopbackAddress();
                }
            };
        }

        @Override
        public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
            return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(
                    new JettyContainer(), networkAddressFactory.getStreamListenPort()));
        }
    }

    /** One Jetty server for one stack. */
    static class JettyContainer implements ServletContainerAdapter {

        private final Server server = new Server();

        public synchronized void setExecutorService(ExecutorService executorService) {
            // Jetty keeps its own thread pool.
        }

        public synchronized int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        public synchronized void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            context.setContextPath(contextPath == null || contextPath.isEmpty() ? "/" : contextPath);
            context.addServlet(new ServletHolder(servlet), "/*");
            server.setHandler(context);
        }

        public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted() && !server.isStarting())
                    server.start();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        public synchronized void stopIfRunning() {
            try {
                if (!server.isStopped() && !server.isStopping())
                    server.stop();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
