/*
 * Builds a six-axis hexapod motion controller and hands it out as a Stage. getStage creates the
 * controller through getController when the field is empty, then calls setup. setup disconnects
 * the controller, rewrites the device and per-axis parameters, and connects again. Every method
 * that reads or replaces the shared controller field is synchronized on the instance, so one
 * caller's disconnect, configure and connect sequence cannot interleave with another's. getStage
 * reports failures by logging and returning null rather than by throwing.
 */
package cxro.met5.device.lsi.hexapod;

import cxro.common.device.motion.AxisParameters;
import cxro.common.device.motion.DeviceParameters;
import cxro.common.device.motion.SmarActSmarPodController;
import cxro.common.device.motion.SmarActSmarPodDeviceParameters;
import cxro.common.device.motion.Stage;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LsiHexapod {

    private final static Logger logger
            = Logger.getLogger(LsiHexapod.class.getName());

    private static final String DEFAULT_NODENAME = "/cxro/met5/device/lsihexapod";
    private static final String DEFAULT_LOCATOR = "network:192.168.20.25:5000";
    /**
     * Passed to the controller constructor in getController and exposed through getModel.
     */
    private static final int MODEL = 10013;

    public static int getModel() {
        return MODEL;
    }

    public static String getDefaultLocator() {
        return DEFAULT_LOCATOR;
    }

    public static String getDefaultNodename() {
        return DEFAULT_NODENAME;
    }

    private final String nodeName;
    private final String locator;

    /**
     * Null until getController runs. getStage resets it to null after a failed build or setup, so
     * the next call starts from a new controller.
     */
    private SmarActSmarPodController controller = null;

    public LsiHexapod(String nodeName, String locator) {
        this.nodeName = nodeName;
        this.locator = locator;
    }

    public LsiHexapod() {
        this(DEFAULT_NODENAME, DEFAULT_LOCATOR);
    }

    /**
     * An IOException from the controller is discarded, so this can be called during shutdown
     * without a try block. Before the first controller exists it does nothing.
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
     * Synchronized like getController and setup. Every call runs setup, so each call disconnects
     * and reconnects. On IOException from setup the controller is disconnected and cleared, and
     * null is returned, so the next call builds a new controller.
     */
    public synchronized Stage getStage() {
        
        if (controller == null) {
            logger.info("Attempting to connect to LsiHexapod Stage ...");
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

    synchronized SmarActSmarPodController getController() throws IOException {

        // Each call stores a brand-new controller in the field. getStage and setup call this only
        // while the field is null.
        controller = new SmarActSmarPodController(nodeName, locator, MODEL);
        return controller;
    }

    synchronized void setup() throws IOException {

        if (controller == null) {
            getController();
        }

        // Parameters are edited only between this disconnect and the connect at the end. This also
        // lets a repeated getStage call reconfigure a controller that is already connected.
        controller.disconnect();

        DeviceParameters deviceParams = controller.getDeviceParameters();
        SmarActSmarPodDeviceParameters spDeviceParams = controller.getSmarActSmarPodDeviceParameters();
        // Indices 0 through 5 are written below, so the controller must report at least six axes.
        // Otherwise an ArrayIndexOutOfBoundsException escapes, and getStage does not catch it
        // because it is not an IOException.
        AxisParameters[] axisParams = controller.getAxisParameters();


        // Device parameters
        deviceParams.setName("LsiHexapod");
        spDeviceParams.setHoldTime(500);

        // Axis parameters
        axisParams[0].setName("X");
        // Axes 0 to 2 are linear X, Y and Z, all with scale 0.001. Axes 3 to 5 are the matching
        // rotations and share a single rotary scale.
        axisParams[0].setLinear(true);
        axisParams[0].setScale(0.001);

        axisParams[1].setName("Y");
        axisParams[1].setLinear(true);
        axisParams[1].setScale(0.001);

        axisParams[2].setName("Z");
        axisParams[2].setLinear(true);
        axisParams[2].setScale(0.001);

        axisParams[3].setName("RotX");
        axisParams[3].setLinear(false);
        axisParams[3].setScale(0.057295779513);

        axisParams[4].setName("RotY");
        axisParams[4].setLinear(false);
        axisParams[4].setScale(0.057295779513);

        axisParams[5].setName("RotZ");
        axisParams[5].setLinear(false);
        axisParams[5].setScale(0.057295779513);


        // Finally, connect to the controller.
        controller.connect();
    }
}
