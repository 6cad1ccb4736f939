package cxro.met5.device.lsi.goniometer;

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
 * This class is used to set up the LSI goniometer.
 */
public class LsiGoniometer {

    private static final Logger logger;
    static {
        // get the logger
        logger = Logger.getLogger(LsiGoniometer.class.getName());

        // reset the level so that the level in logging.properties takes effect
        logger.setLevel(null);
    }

    /**
     * Indices into both parameter arrays. Both 0 and 1 are configured in setup(), so each array
     * needs at least two entries.
     */
    private static final int ROT_X = 0;
    private static final int ROT_Y = 1;

    private static final String DEFAULT_NODENAME = "/cxro/met5/device/lsigoniometer";
    private static final String DEFAULT_LOCATOR = "network:192.168.20.24:5000";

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
     * Create an LSI Goniometer Device object.
     * @param nodeName Nodename to advertise on the network.
     * @param locator Locator provided as an argument to the constructor.
     */
    public LsiGoniometer(final String nodeName,
                         final String locator) {

        this.nodeName = nodeName;
        this.locator = locator;
    }

    /**
     * Create an LSI Goniometer Device object with default values.
     */
    public LsiGoniometer() {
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

    private SmarActMcsController controller = null;

    /**
     * Get the LSI goniometer stage object.
     * @return LSI goniometer.
     */
    public synchronized Stage getStage() {
        // A controller is built only on the first call or after a failure cleared it. setup() runs
        // on every call, so each call disconnects, rewrites both axes and reconnects.
        if (controller == null) {
            logger.info("Attempting to connect to LsiGoniometer Stage ...");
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
            // Clearing the field makes the next call build a new controller. The caller gets null
            // on failure and must check for it.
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
        // Two axes are configured in setup(), at indices ROT_X and ROT_Y.
        controller = new SmarActMcsController(nodeName, locator, 2);
        return controller;
    }

    /*
     * Setup the device.
     */
    synchronized void setup() throws IOException {
        if ( controller == null ) getController();
        // Parameters for both axes are changed only while the controller is disconnected.
        controller.disconnect();

        final DeviceParameters deviceParams = controller.getDeviceParameters();
        final SmarActMcsDeviceParameters mcsDeviceParams = controller.getMcsDeviceParameters();
        final AxisParameters[] axisParams = controller.getAxisParameters();
        final SmarActMcsAxisParameters[] mcsAxisParams = controller.getMcsAxisParameters();

        // setup device parameters ...
        deviceParams.setName("LsiGoniometer");

        // setup mcs device parameters ...
        mcsDeviceParams.setSensorPowersave(false);

        // setup axis parameters ...
        axisParams[ROT_X].setName("RotX");
        // RotX and RotY differ only in name and channel. Every other value below is the same for
        // both axes.
        axisParams[ROT_X].setLinear(false);
        axisParams[ROT_X].setScale(57295.779513);
        axisParams[ROT_X].setOffset(0);
        axisParams[ROT_X].setDefaultSpeed(0.0);
        axisParams[ROT_X].setDefaultAcceleration(0.0);
        // The raw limits are symmetric here, -5100000 to 5100000, unlike the FM stage's range.
        axisParams[ROT_X].setLowerLimitRaw(-5100000);
        axisParams[ROT_X].setUpperLimitRaw(5100000);

        // setup mcs axis parameters ...
        mcsAxisParams[ROT_X].setChan(0);
        // RotX is on channel 0 and RotY on channel 1.
        mcsAxisParams[ROT_X].setHasSensor(true);
        mcsAxisParams[ROT_X].setHasReference(true);
        mcsAxisParams[ROT_X].setSafeDirection(1);
        mcsAxisParams[ROT_X].setInitializeDirection(1);
        // Both axes use a hold time of 60000, against 100 on the FM stage.
        mcsAxisParams[ROT_X].setHoldTime(60000);
        mcsAxisParams[ROT_X].setStepAmplitude(4095);
        mcsAxisParams[ROT_X].setStepFrequency(1000);
        // Both axes use the same MCS offset of 180000000.
        mcsAxisParams[ROT_X].setMcsOffset(180000000);

        // setup axis parameters ...
        axisParams[ROT_Y].setName("RotY");
        axisParams[ROT_Y].setLinear(false);
        axisParams[ROT_Y].setScale(57295.779513);
        axisParams[ROT_Y].setOffset(0);
        axisParams[ROT_Y].setDefaultSpeed(0.0);
        axisParams[ROT_Y].setDefaultAcceleration(0.0);
        axisParams[ROT_Y].setLowerLimitRaw(-5100000);
        axisParams[ROT_Y].setUpperLimitRaw(5100000);

        // setup mcs axis parameters ...
        mcsAxisParams[ROT_Y].setChan(1);
        mcsAxisParams[ROT_Y].setHasSensor(true);
        mcsAxisParams[ROT_Y].setHasReference(true);
        mcsAxisParams[ROT_Y].setSafeDirection(1);
        mcsAxisParams[ROT_Y].setInitializeDirection(1);
        mcsAxisParams[ROT_Y].setHoldTime(60000);
        mcsAxisParams[ROT_Y].setStepAmplitude(4095);
        mcsAxisParams[ROT_Y].setStepFrequency(1000);
        mcsAxisParams[ROT_Y].setMcsOffset(180000000);

        // connect() runs once, after both axes are fully set. An IOException here reaches
        // getStage, which clears the controller.
        controller.connect();
    }
}
