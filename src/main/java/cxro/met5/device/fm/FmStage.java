package cxro.met5.device.fm;

import cxro.common.device.motion.AxisParameters;
import cxro.common.device.motion.DeviceParameters;
import cxro.common.device.motion.SmarActMcsAxisParameters;
import cxro.common.device.motion.SmarActMcsController;
import cxro.common.device.motion.SmarActMcsDeviceParameters;
import cxro.common.device.motion.Stage;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to set up the FM stage.
 */
public class FmStage {
    
    private static final Logger logger;
    static {
        // get the logger
        logger = Logger.getLogger(FmStage.class.getName());
        
        // reset the level so that the level in logging.properties takes effect
        logger.setLevel(null);
    }
    
    /**
     * Index into both the generic and the MCS parameter arrays. It is the only axis configured in
     * setup().
     */
    private static final int FM = 0;
    
    private static final String DEFAULT_NODENAME = "/cxro/met5/device/FmStage";
    /**
     * The SmarAct locators here take the form "network:host:port", unlike the bare address used
     * for the Galil stage.
     */
    private static final String DEFAULT_LOCATOR  = "network:192.168.20.26:5000";
    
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
     * Create a FmStage device object.
     * @param nodeName Nodename to advertise on the network.
     * @param locator Locator provided as argument to the constructor.
     */
    public FmStage(final String nodeName, 
                   final String locator) {
        
        this.nodeName = nodeName;
        this.locator  = locator;
    }

    /**
     * Create a FmStage device object with default values.
     */
    public FmStage() {
        this(DEFAULT_NODENAME, DEFAULT_LOCATOR);
    }

    /**
     * Disconnect from the device.
     */
    public synchronized void disconnect() {
        // An IOException from disconnect is ignored, so this call never throws it. With no
        // controller it does nothing.
        if (controller != null) try { controller.disconnect(); } catch (IOException ex) { }
    }
    
    private SmarActMcsController controller = null;

    /**
     * Get the FmStage Stage.
     * @return FmStage Stage.
     */
    public synchronized Stage getStage() {
        // A controller is built only on the first call or after a failure cleared it. setup() runs
        // on every call, so each call disconnects, reconfigures and reconnects.
        if (controller == null) {
            logger.info("Attempting to connect to FmStage Stage ...");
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
            // Clearing the field makes the next call start over. The caller gets null on failure
            // and must check for it.
            disconnect();
            controller = null;
            logger.log(Level.SEVERE, null, ex);
            return null;
        }        
        return controller;
    }

    /*
     * Create the device controller.
     */
    synchronized SmarActMcsController getController() throws IOException {
        controller = new SmarActMcsController(nodeName, locator, 1);
        return controller;
    }
    
    /*
     * Setup the device.
     */
    synchronized void setup() throws IOException {
        if (controller == null) getController();
        // Parameters are changed only while the controller is disconnected.
        controller.disconnect();

        final DeviceParameters         deviceParams    = controller.getDeviceParameters();
        final SmarActMcsDeviceParameters mcsDeviceParams = controller.getMcsDeviceParameters();
        final AxisParameters[]         axisParams      = controller.getAxisParameters();
        final SmarActMcsAxisParameters[] mcsAxisParams   = controller.getMcsAxisParameters();
        
        // setup device parameters ...
        deviceParams.setName("FmStage");
        
        // setup mcs device parameters ...
        mcsDeviceParams.setSensorPowersave(true);

        // setup axis parameters ...
        axisParams[FM].setName("FM");
        axisParams[FM].setLinear(false);
        axisParams[FM].setScale(57295.779513);
        axisParams[FM].setOffset(0);
        // Default speed and acceleration are zero. Unlike the Galil stage, no speed or
        // acceleration is sent after connect.
        axisParams[FM].setDefaultSpeed(0.0);
        axisParams[FM].setDefaultAcceleration(0.0);
        // The raw range is not symmetric. The upper limit, 11796479999999, is one count below the
        // magnitude of the lower, -11796480000000.
        axisParams[FM].setLowerLimitRaw(-11796480000000.0);
        axisParams[FM].setUpperLimitRaw(11796479999999.0);

        // setup mcs axis parameters ...
        mcsAxisParams[FM].setChan(0);
        mcsAxisParams[FM].setHasSensor(true);
        mcsAxisParams[FM].setHasReference(true);
        mcsAxisParams[FM].setSafeDirection(1);
        mcsAxisParams[FM].setInitializeDirection(1);
        mcsAxisParams[FM].setHoldTime(100);
        mcsAxisParams[FM].setStepAmplitude(4095);
        mcsAxisParams[FM].setStepFrequency(1000);
        mcsAxisParams[FM].setMcsOffset(0);
        
        // connect() is the last step, after every parameter is set. An IOException here reaches
        // getStage, which clears the controller.
        controller.connect();
    }
}
