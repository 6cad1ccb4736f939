/*
 * Resolves a drift-monitor CORBA service from a locator string and hands out a connected proxy.
 * getMfDriftMonitor builds the proxy through getController when none exists, then calls setup,
 * which runs connect on the proxy. The ORB and proxy fields are shared state, and every method
 * that uses them is synchronized on the instance. Failures are logged and returned as null.
 */
package cxro.met5.device.mfdriftmonitor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.ORB;

public class MfDriftMonitor {

    private final static Logger logger
            = Logger.getLogger(MfDriftMonitor.class.getName());

    private static final int FM = 0;

    private static final String DEFAULT_NODENAME = "/cxro/met5/device/mfdriftmonitor";
    private static final String DEFAULT_LOCATOR = "corbaloc:iiop:192.168.20.22:2022/MfDriftMonitor";

    public static String getDefaultNodename() {
        return DEFAULT_NODENAME;
    }

    public static String getDefaultLocator() {
        return DEFAULT_LOCATOR;
    }

    private final String nodeName;
    private final String locator;

    /**
     * Returned to callers as MfDriftMonitorI. It is null before the first successful getController
     * and after a failed setup.
     */
    private MfDriftMonitorCorbaProxy controller = null;
    /**
     * Kept so that the next getController call can destroy this ORB before creating a new one.
     */
    private ORB orb = null;

    static {
        logger.setLevel(null);
    }

    public MfDriftMonitor(String nodeName, String locator) {
        this.nodeName = nodeName;
        this.locator = locator;
    }

    public MfDriftMonitor() {
        this(DEFAULT_NODENAME, DEFAULT_LOCATOR);
    }

    /**
     * IOException is logged at SEVERE instead of being silently dropped as in the other device
     * classes.
     */
    synchronized public void disconnect() {
        if (controller != null) {
            try {
                controller.disconnect();
            }
            catch (IOException e) {
                logger.log(Level.SEVERE, null, e);
            }
        }
    }

    public synchronized MfDriftMonitorI getMfDriftMonitor() {

        if (controller == null) {
            logger.info("Attempting to connect to MfDriftMonitor ...");
            try {
                getController();
            }
            catch(IOException ex) {
                controller = null;
                logger.log(Level.SEVERE, null, ex);
                return null;
            }
        }


        // setup runs on every call, so each call attempts connect again on the existing proxy. On
        // IOException the proxy is cleared, and the next call builds a new ORB and a new proxy.
        try {
            setup();
        }
        catch(IOException ex) {
            controller = null;
            logger.log(Level.SEVERE, null, ex);
            return null;
        }

        return controller;
    }

    synchronized MfDriftMonitorCorbaProxy getController() throws IOException {

        // Every call creates a new ORB and destroys the one of the call before. A malformed
        // locator makes string_to_object fail with an unchecked CORBA exception rather than
        // IOException, so getMfDriftMonitor's catch does not handle it.
        String args[] = {""};
        if (orb != null) orb.destroy();
        orb = ORB.init(args, null);
        org.omg.CORBA.Object service = orb.string_to_object(locator);
        controller = new MfDriftMonitorCorbaProxy(service);

        return controller;
    }

    synchronized void setup() throws IOException {

        if (controller == null) {
            getController();
        }

        // Finally, connect to the controller.
        controller.connect();
    }
}
