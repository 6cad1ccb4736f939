package cxro.met5.device.lsi;

import cxro.common.device.Camera.PixisCamera;
import cxro.common.device.Camera.PixisCorbaProxy;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.ORB;

/**
 * This class is used to set up the LSI camera.
 */
public class LsiCamera {
    
    private static final Logger logger;
    static {
        // get the logger
        logger = Logger.getLogger(LsiCamera.class.getName());
        
        // reset the level so that the level in logging.properties takes effect
        logger.setLevel(null);
    }
    
    private static final String DEFAULT_NODENAME = "/cxro/met5/device/lsicamera";
    private static final String DEFAULT_LOCATOR  = "corbaloc:iiop:192.168.20.27:2027/LsiCamera";
    
    /**
     * Get the default Nodename.
     * @return Default Nodename.
     */
    public static String getDefaultNodename() { return DEFAULT_NODENAME; }

    /**
     * Get the default Locator.
     * @return Default Locator.
     */
    public static String getDefaultLocator() { return DEFAULT_LOCATOR; }
    
    private final String nodeName;
    private final String locator;

    /**
     * Create a LSI Camera device object.
     * @param nodeName Nodename to advertise on the network.
     * @param locator Locator provided as argument to the constructor.
     */
    public LsiCamera(final String nodeName, 
                     final String locator) {
        
        this.nodeName = nodeName;
        this.locator  = locator;
    }

    /**
     * Create a LSI Camera device object with default values.
     */
    public LsiCamera() {
        this(DEFAULT_NODENAME, DEFAULT_LOCATOR);
    }

    /**
     * Disconnect from the device.
     */
    public synchronized void disconnect() {
        // uninitCamera is called without a try, so anything it throws reaches the caller. With no
        // controller nothing happens.
        if (controller != null) controller.uninitCamera();
    }

    private PixisCorbaProxy controller = null;
    private ORB orb = null;

    /**
     * Get the LSI camera controller.
     * @return LSI camera controller.
     */
    public synchronized PixisCamera getLsiCamera() {
        // A proxy is built only on the first call or after a failure cleared it. initCamera(0)
        // runs on every call, even when the camera is already initialized.
        if (controller == null) {
            logger.info("Attempting to connect to LsiCamera ...");
            try {
                getController();
            } catch (IOException ex) {
                controller = null;
                logger.log(Level.SEVERE, null, ex);
                return null;
            }            
        }
        try {
            setup();
        } catch (IOException ex) {
            // Clearing the field makes the next call resolve the locator again. The caller gets
            // null on failure.
            controller = null;
            logger.log(Level.SEVERE, null, ex);
            return null;
        }                
        return controller;
    }

    /*
     * Create the device controller.
     */
    synchronized PixisCorbaProxy getController() throws IOException {
        final String args[] = {""};
        // Passing null properties selects the platform's default ORB. A new ORB is created every
        // time this method runs, and the one of the run before is destroyed.
        if (orb != null) orb.destroy();
        orb = ORB.init(args, null);
        // The locator must be a string the ORB can turn into an object reference, such as the
        // corbaloc URL in DEFAULT_LOCATOR.
        final org.omg.CORBA.Object service = orb.string_to_object(locator);
        controller = new PixisCorbaProxy("LsiCamera", service);
        return controller;
    }

    /*
     * Setup the device.
     */
    synchronized void setup() throws IOException {
        if (controller == null) getController();
        // No uninitCamera call comes first, so repeated calls initialize again over the existing
        // session.
        controller.initCamera(0);
    }
}
