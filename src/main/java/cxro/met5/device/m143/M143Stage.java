/*
 * Builds a single-axis stepper stage controller and hands it out as a Stage. getStage creates the
 * controller only when the field is empty, then calls setup on every call. setup disconnects and
 * writes the generic and controller-specific parameters for axis AXIS. It then connects, enables
 * the axes and pushes the default speed and acceleration to the controller. The controller field
 * is shared state, and every method that touches it is synchronized on the instance. Failures end
 * in a logged error, a cleared field and a null return.
 */
package cxro.met5.device.m143;

import cxro.common.device.motion.AxisParameters;
import cxro.common.device.motion.DeviceParameters;
import cxro.common.device.motion.GalilAxisParameters;
import cxro.common.device.motion.GalilController;
import cxro.common.device.motion.Stage;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class M143Stage {

    private final static Logger logger
            = Logger.getLogger(M143Stage.class.getName());

    /**
     * Index of the one configured axis, used in both parameter arrays and in the speed and
     * acceleration calls.
     */
    private static final int AXIS = 0;

    private static final String DEFAULT_NODENAME = "/cxro/met5/device/M143Stage";
    private static final String DEFAULT_LOCATOR = "192.168.10.25";

    public static String getDefaultNodename() {
        return DEFAULT_NODENAME;
    }

    public static String getDefaultLocator() {
        return DEFAULT_LOCATOR;
    }

    private final String nodeName;
    private final String locator;

    private GalilController controller = null;

    static {
        // A null level makes this logger use its parent's level.
        logger.setLevel(null);
    }

    public M143Stage(String nodeName, String locator) {
        this.nodeName = nodeName;
        this.locator = locator;
    }

    public M143Stage() {
        this(DEFAULT_NODENAME, DEFAULT_LOCATOR);
    }

    /**
     * IOException is ignored, so shutdown code can call this without handling errors.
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
     * A failed setup disconnects the controller and clears the field, so the next call rebuilds it
     * from nodeName and locator.
     */
    public synchronized Stage getStage() {

        if (controller == null) {
            logger.info("Attempting to connect to M143Stage Stage ...");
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

    synchronized GalilController getController() throws IOException {

        controller = new GalilController(nodeName, locator, 1);
        return controller;
    }

    synchronized void setup() throws IOException {

        if (controller == null) {
            getController();
        }

        // Parameters are written only while the controller is disconnected. The connect further
        // down applies them.
        controller.disconnect();

        DeviceParameters deviceParams = controller.getDeviceParameters();
        controller.getGalilDeviceParameters();
        AxisParameters[] axisParams = controller.getAxisParameters();
        GalilAxisParameters[] galilAxisParams =
                controller.getGalilAxisParameters();


        // Device parameters
        deviceParams.setName("M143Stage");

        // Axis parameters
        axisParams[AXIS].setName("AXIS-0");
        axisParams[AXIS].setLinear(true);
        axisParams[AXIS].setScale(40314.96);
        axisParams[AXIS].setOffset(0.);
        axisParams[AXIS].setDefaultSpeed(1.27);
        axisParams[AXIS].setDefaultAcceleration(6.35);
        // The lower limit works out to -1.28 * 40000 = -51200 raw units.
        axisParams[AXIS].setLowerLimitRaw(-1.28*40E3);

        // Galil axis parameters
        galilAxisParams[AXIS].setChan(0);
        // Each flag is set by a call with a boolean argument. The resulting axis is a stepper with
        // a hard stop and limits, and has no home, index or auxiliary encoder.
        galilAxisParams[AXIS].isStepper(true);
        galilAxisParams[AXIS].hasHardStop(true);
        galilAxisParams[AXIS].hasLimits(true);
        galilAxisParams[AXIS].hasHome(false);
        galilAxisParams[AXIS].hasIndex(false);
        galilAxisParams[AXIS].hasAuxEncoder(false);

        // The home offset is 3 * 40315.0 = 120945, and the initialize speed is 1.28 * 40000 =
        // 51200 raw units.
        galilAxisParams[AXIS].setHomeOffset(3*40315.0);
        galilAxisParams[AXIS].setInitializeSpeedRaw(1.28*40E3);

        // Finally, connect to the controller.
        controller.connect();
        // Axes are enabled only after connect succeeds. Any IOException from these final calls
        // also sends getStage down its failure path.
        controller.enableAxes();

        // Apply the default speed and acceleration
        controller.setAxisSpeed(AXIS, axisParams[AXIS].getDefaultSpeed());
        controller.setAxisAcceleration(AXIS, axisParams[AXIS].getDefaultAcceleration());
    }
}
