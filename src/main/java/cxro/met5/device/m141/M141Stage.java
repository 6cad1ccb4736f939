/*
 * Builds a controller for a single linear axis and hands it out as a Stage. getStage creates the
 * controller only when the field is null, and calls setup on every call. setup disconnects, writes
 * the device parameters and both the generic and the controller-specific parameters for axis
 * LIN_X, then reconnects. All access to the shared controller field is synchronized on the
 * instance. On an IOException getStage logs it, clears the field and returns null.
 */
package cxro.met5.device.m141;

import cxro.common.device.motion.AxisParameters;
import cxro.common.device.motion.DeviceParameters;
import cxro.common.device.motion.SmarActMcsAxisParameters;
import cxro.common.device.motion.SmarActMcsController;
import cxro.common.device.motion.SmarActMcsDeviceParameters;
import cxro.common.device.motion.Stage;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class M141Stage {

    private final static Logger logger
            = Logger.getLogger(M141Stage.class.getName());

    /**
     * Index of the only configured axis, used in both the generic and the controller-specific
     * parameter arrays.
     */
    private static final int LIN_X = 0;

    private static final String DEFAULT_NODENAME = "/cxro/met5/device/M141Stage";
    private static final String DEFAULT_LOCATOR = "network:192.168.10.20:5000";

    public static String getDefaultNodename() {
        return DEFAULT_NODENAME;
    }

    public static String getDefaultLocator() {
        return DEFAULT_LOCATOR;
    }

    private final String nodeName;
    private final String locator;

    private SmarActMcsController controller = null;

    static {
        // A null level makes this logger inherit its level from its parent logger.
        logger.setLevel(null);
    }

    public M141Stage(String nodeName, String locator) {
        this.nodeName = nodeName;
        this.locator = locator;
    }

    public M141Stage() {
        this(DEFAULT_NODENAME, DEFAULT_LOCATOR);
    }

    /**
     * IOException is swallowed, so this never fails on a broken link. It does nothing before a
     * controller has been built.
     */
    synchronized public void disconnect() {
        if (controller != null) {
            try {
                controller.disconnect();
            }
            catch (IOException e) {}
        }
    }

    /**
     * If setup throws IOException, the controller is disconnected and dropped. A caller that
     * receives null can therefore retry, and the retry builds a new controller.
     */
    public synchronized Stage getStage() {

        if (controller == null) {
            logger.info("Attempting to connect to M141Stage Stage ...");
            try {
                getController();
            }
            catch(IOException ex) {
                controller = null;
                logger.log(Level.SEVERE, null, ex);
                return null;
            }
        }


        try {
            setup();
        }
        catch(IOException ex) {
            disconnect();
            controller = null;
            logger.log(Level.SEVERE, null, ex);
            return null;
        }

        return controller;
    }

    synchronized SmarActMcsController getController() throws IOException {

        controller = new SmarActMcsController(nodeName, locator, 1);
        return controller;
    }

    synchronized void setup() throws IOException {

        if (controller == null) {
            getController();
        }

        // Parameters are changed only while disconnected. The connect at the end of this method is
        // what brings the controller back online.
        controller.disconnect();

        DeviceParameters deviceParams = controller.getDeviceParameters();
        SmarActMcsDeviceParameters mcsDeviceParams =
                controller.getMcsDeviceParameters();
        AxisParameters[] axisParams = controller.getAxisParameters();
        // Both parameter arrays are indexed with LIN_X (0), so each must have at least one entry.
        // An index error here is not an IOException and passes through getStage.
        SmarActMcsAxisParameters[] mcsAxisParams =
                controller.getMcsAxisParameters();


        // Device parameters
        deviceParams.setName("M141Stage");
        mcsDeviceParams.setSensorPowersave(true);

        // Axis parameters
        axisParams[LIN_X].setName("LinX");
        axisParams[LIN_X].setLinear(true);
        axisParams[LIN_X].setScale(1E06);
        axisParams[LIN_X].setOffset(-50E06);
        axisParams[LIN_X].setDefaultSpeed(0);
        axisParams[LIN_X].setDefaultAcceleration(0);
        // Raw limits run from -51E6 to 51E6, which is 102E6 raw units wide.
        axisParams[LIN_X].setLowerLimitRaw(-51E6);
        axisParams[LIN_X].setUpperLimitRaw(51E6);

        // MCS axis parameters
        mcsAxisParams[LIN_X].setChan(0);
        mcsAxisParams[LIN_X].setHasSensor(true);
        mcsAxisParams[LIN_X].setHasReference(true);
        mcsAxisParams[LIN_X].setSafeDirection(1);
        mcsAxisParams[LIN_X].setInitializeDirection(1);
        mcsAxisParams[LIN_X].setHoldTime(100);
        mcsAxisParams[LIN_X].setStepAmplitude(4095);
        mcsAxisParams[LIN_X].setStepFrequency(1000);


        // Finally, connect to the controller.
        controller.connect();
    }
}
