package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Serves one servant of a CORBA server stand-in (DriftMonitorStandIn, CameraStandIn) on a
 * loopback port, at corbaloc:iiop:127.0.0.1:PORT/NAME, on the GlassFish ORB the library uses.
 */
public class CorbaStandIn implements AutoCloseable {

    private final ORB orb;
    private final int port;

    /**
     * @param port the port to listen on, or 0 for a free one
     * @param name the object key the corbaloc locator names
     */
    protected CorbaStandIn(int port, String name, Servant servant) throws Exception {
        // Java 17 needs this for the ORB's management layer (see the README).
        if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null) {
            System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
        }
        this.port = port != 0 ? port : freePort();
        Properties props = new Properties();
        props.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        props.setProperty("com.sun.corba.ee.ORBServerPort", Integer.toString(this.port));
        orb = ORB.init(new String[0], props);
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        ((com.sun.corba.ee.spi.orb.ORB) orb).register_initial_reference(name, root.servant_to_reference(servant));
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    public int getPort() {
        return port;
    }

    @Override
    public void close() {
        orb.shutdown(false);
        orb.destroy();
    }
}
