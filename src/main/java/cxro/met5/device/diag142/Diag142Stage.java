package cxro.met5.device.diag142;

import cxro.common.device.motion.AxisParameters;
import cxro.common.device.motion.DeviceParameters;
import cxro.common.device.motion.GalilAxisParameters;
import cxro.common.device.motion.GalilController;
import cxro.common.device.motion.Stage;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to set up the Diag142Stage stage.
 */
public class Diag142Stage {

    private static final Logger logger;
    static {
        // get the logger
        logger = Logger.getLogger(Diag142Stage.class.getName());

        // reset the level so that the level in logging.properties takes effect
        logger.setLevel(null);
    }

    /**
     * Index into both parameter arrays. It is the only axis configured in setup().
     */
    private static final int AXIS = 0;

    private static final String DEFAULT_NODENAME = "/cxro/met5/device/diag142stage";
    private static final String DEFAULT_LOCATOR = "192.168.10.24";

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
     * Create a Diag142Stage device object.
     * @param nodeName Nodename to advertise on the network.
     * @param locator Locator provided as argument to the constructor.
     */
    public Diag142Stage(final String nodeName,
                        final String locator) {

        this.nodeName = nodeName;
        this.locator = locator;
    }

    /**
     * Create a Diag142Stage device object with default values.
     */
    public Diag142Stage() {
        this(DEFAULT_NODENAME, DEFAULT_LOCATOR);
    }

    /**
     * Disconnect from the device.
     */
    public synchronized void disconnect() {
        // An IOException from disconnect is ignored, so this call never throws it. With no
        // controller it does nothing.
        if (controller != null) try {
            controller.disconnect();
        } catch (IOException ex) { }
    }

    private GalilController controller = null;

    /**
     * Get the Diag142Stage Stage.
     * @return Diag142Stage Stage.
     */
    public synchronized Stage getStage() {
        // A controller is built only on the first call or after a failure cleared it. setup() runs
        // on every call, so each call disconnects, rewrites every parameter and reconnects.
        if (controller == null) {
            logger.info("Attempting to connect to Diag142Stage Stage ...");
            try {
                getController();
            } catch (IOException ex) {
                // Clearing the field makes the next call build a new controller. On any failure
                // the caller gets null and must check for it.
                controller = null;
                logger.log(Level.SEVERE, null, ex);
                return null;
            }
        }
        try {
            setup();
        } catch (IOException ex) {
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
    synchronized GalilController getController() throws IOException {
        controller = new GalilController(nodeName, locator, 1);
        return controller;
    }

    /*
     * Setup the device.
     */
    synchronized void setup() throws IOException {
        if (controller == null) getController();
        // Parameters are changed only while the controller is disconnected. connect() comes after
        // the last value is set.
        controller.disconnect();

        final DeviceParameters deviceParams = controller.getDeviceParameters();
        controller.getGalilDeviceParameters();
        final AxisParameters[] axisParams = controller.getAxisParameters();
        final GalilAxisParameters[] galilAxisParams = controller.getGalilAxisParameters();

        // setup device parameters ...
        deviceParams.setName("Diag142Stage");

        // setup axis parameters ...
        axisParams[AXIS].setName("AXIS-0");
        axisParams[AXIS].setLinear(true);
        axisParams[AXIS].setScale(40314.96);
        axisParams[AXIS].setOffset(0);
        axisParams[AXIS].setDefaultSpeed(1.27);
        axisParams[AXIS].setDefaultAcceleration(6.35);
        axisParams[AXIS].setLowerLimitRaw(-51200.0);

        // setup Galil axis parameters ...
        galilAxisParams[AXIS].setChan(0);
        galilAxisParams[AXIS].isStepper(true);
        galilAxisParams[AXIS].hasHardStop(true);
        galilAxisParams[AXIS].hasLimits(true);
        galilAxisParams[AXIS].hasHome(false);
        galilAxisParams[AXIS].hasIndex(false);
        galilAxisParams[AXIS].hasAuxEncoder(false);
        galilAxisParams[AXIS].setHomeOffset(120945);
        galilAxisParams[AXIS].setInitializeSpeedRaw(51200);

        // Speed and acceleration are sent only after connect and enableAxes. They read back the
        // defaults set above, 1.27 and 6.35.
        controller.connect();
        controller.enableAxes();
        controller.setAxisSpeed(AXIS, axisParams[AXIS].getDefaultSpeed());
        controller.setAxisAcceleration(AXIS, axisParams[AXIS].getDefaultAcceleration());
    }
}
