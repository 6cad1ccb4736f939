package cxro.common.device.motion;

import cxro.common.io.GalilComm;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Galil Controller class.
 */
public final class GalilController extends AbstractStageIndependentAxes {

    // LOGGER
    /** Logger */
    private static final Logger logger = Logger.getLogger(GalilController.class.getName());
    // PARAMETERS
    /** Device parameters. */
    private final GalilDeviceParameters galilDeviceParams;
    /** Axes parameters. */
    private final GalilAxisParameters[] galilAxisParams;
    // DEVICE SPECIFICS
    /** Communication Object. */
    private GalilComm comm = null;
    /** Last commanded destination of each axis, in raw units. */
    private double[] destinationRaw;

    /**
     * Each axis gets its own parameter set built from its own preference node. The last commanded
     * destination starts at 0 for every axis.
     */
    public GalilController(String nodeName, String locator, int size) throws IOException {
        super(nodeName, size);
        galilDeviceParams = new GalilDeviceParameters(devicePrefs);
        galilDeviceParams.setLocator(locator);
        galilAxisParams = new GalilAxisParameters[size];
        destinationRaw = new double[size];
        for (int i = 0; i < size; i++) {
            galilAxisParams[i] = new GalilAxisParameters(axesPrefs[i], i);
            destinationRaw[i] = 0;
        }
        // This runs last, because loadConfigsSpi walks galilAxisParams and needs every element in
        // place.
        loadConfigs();
    }

    public String getLocator() {
        return galilDeviceParams.getLocator();
    }

    /**
     * Device Parameters. The parameters shared by all the axes.
     * @return parameters of the device.
     */
    public GalilDeviceParameters getGalilDeviceParameters() {
        return galilDeviceParams;
    }

    /**
     * Axes parameters, one for each axis on the device.
     * @return the axes parameters.
     */
    public GalilAxisParameters[] getGalilAxisParameters() {
        // This returns the internal array itself, so changes a caller makes to its elements are
        // seen by this controller.
        return galilAxisParams;
    }

    @Override
    protected void loadConfigsSpi() {
        galilDeviceParams.loadConfigs();
        for (GalilAxisParameters a : galilAxisParams) {
            a.loadConfigs();
        }
    }

    @Override
    protected void saveConfigsSpi() {
        galilDeviceParams.saveConfigs();
        for (GalilAxisParameters a : galilAxisParams) {
            a.saveConfigs();
        }
    }

    @Override
    protected boolean pingSpi() throws IOException {
        // Any reply without "?" counts as alive. A failed exchange throws from sar instead of
        // returning false.
        sar("NO\r"); // this will return immediately regardless of controller hang state.
        return (true);
    }

    @Override
    protected final boolean connectSpi() throws IOException {
        // Closing first means the controller never holds more than one open link.
        disconnectSpi(); // get rid of any prior connection.
        comm = new GalilComm(galilDeviceParams.getLocator()); // establish the new one.
        return true;
    }

    @Override
    protected final void disconnectSpi() throws IOException {
        if (comm != null) {
            comm.close();
            // Clearing the field makes isConnectedSpi report false and makes a second disconnect
            // do nothing.
            comm = null;
        }
    }

    @Override
    protected final synchronized boolean resetSpi() throws IOException {
        sar("RS\r");
        return true;
    }

    @Override
    protected final Result disableSpi(final int axis) throws IOException {
        // The axis is stopped before the motor is switched off.
        stopMoveSpi(axis);
        // The axis letter is 'A' + axis, so axis 0 is 'A' and axis 2 is 'C'.
        sar(String.format("MO %c\r", (char) ('A' + axis)));
        return Result.OK;
    }

    @Override
    protected final Result enableSpi(final int axis) throws IOException {
        sar(String.format("SH %c\r", (char) ('A' + axis)));
        return Result.OK;
    }

    @Override
    protected double getAccelerationRawSpi(final int axis) throws IOException {
        final String rsp = sar(String.format("MG _AC%c\r", (char) ('A' + axis)));
        return Double.parseDouble(rsp);
    }

    @Override
    protected void setAccelerationRawSpi(final int axis, double rawAccel) throws IOException {
        // The sign is dropped and the fraction cut off, so -1500.7 is sent as 1500.
        sar(String.format("AC%c=%d\r", (char) ('A' + axis), (int) Math.abs(rawAccel)));
    }

    @Override
    protected double getSpeedRawSpi(final int axis) throws IOException {
        final String cmd = String.format("MG _SP%c\r", (char) ('A' + axis));
        final String rsp = sar(cmd, 1, TimeUnit.SECONDS);
        return Double.parseDouble(rsp);
    }

    @Override
    protected void setSpeedRawSpi(final int axis, double rawSpeed) throws IOException {
        sar(String.format("SP%c=%d\r", (char) ('A' + axis), (int) Math.abs(rawSpeed)));
    }

    @Override
    protected byte getSwitchesSpi(final int axis) throws IOException {
        byte result = 0;
        // tests for LO switches; check hardware configuration to see whether active LOW or HIGH.
        final String res = sar(String.format("TS %c\r", (char) ('A' + axis)));
        final int stat = Integer.parseInt(res);
        // A cleared bit counts as an active switch. Lower limit maps to 2, upper limit to 1 and
        // home to 4. For example, a reply of 12 (0x0C) gives only the home bit, which is 4.
        if ((stat & 0x4) == 0) {
            result += 2; // lower limit
        }
        if ((stat & 0x8) == 0) {
            result += 1; // upper limit
        }
        if ((stat & 0x2) == 0) {
            result += 4; // home
        }
        return result;
    }

    @Override
    protected final Status getStatusSpi(final int axis) throws IOException {
        int value = 0;
        final String res = sar(String.format("TS %c\r", (char) ('A' + axis)));
        final int stat = Integer.parseInt(res);
        // A reply of 0 gives 1|2|4 = 7. A reply of 0xA0 sets none of the low three bits.
        if ((stat & 0xa0) == 0) { // seems not at gen failure or kill state.
            value |= 1;
        }
        if ((stat & 0x80) == 0) { // seems off
            value |= 2;
        }
        if ((stat & 0x20) == 0) {
            value |= 4;
        }
        if ((stat & 0x8) != 0) {
            value |= 0x20;
        }
        if ((stat & 0x4) != 0) {
            value |= 0x10;
        }
        if ((stat & 0x2) != 0) {
            value |= 0x40;
        }
        // This is a second exchange with the controller, so the status is read from two separate
        // replies.
        if (isInitializedSpi(axis)) {
            value |= 8;
        }
        return new Status(value);
    }

    @Override
    protected boolean isAtLimitSpi(final int axis) throws IOException {
        // tests for LO switches; check hardware configuration to see whether active LOW or HIGH.
        final String res = sar(String.format("TS %c\r", (char) ('A' + axis)));
        final int stat = Integer.parseInt(res);
        // As in getSwitchesSpi, a cleared bit is an active switch: this is true when either bit
        // 0x4 or bit 0x8 is clear.
        return ((stat & 0xc) != 0xc);
    }

    @Override
    protected boolean isBusySpi(final int axis) throws IOException {
        return (!isReadySpi(axis));
    }

    @Override
    protected boolean isConnectedSpi() throws IOException {
        return (comm != null);
    }

    @Override
    protected final boolean isEnabledSpi(final int axis) throws IOException {
        final String res = sar(String.format("TS %c\r", (char) ('A' + axis)));
        final int stat = Integer.parseInt(res);
        return ((stat & 0x20) == 0); // not at gen failure or kill state
    }

    @Override
    protected final boolean isInitializedSpi(int axis) throws IOException {
        final String res = sar(String.format("Axis%c=\r", (char) ('A' + axis)));
        // The flag lives in a controller variable named after the axis letter and is written by
        // setInitialized as 1 or 0. It is parsed as a float, so a reply like "1.0000" still reads
        // as set.
        return Float.parseFloat(res) != 0;
    }

    @Override
    protected boolean isMovingSpi(final int axis) throws IOException {
        final String res = sar(String.format("TS %c\r", (char) ('A' + axis)));
        final int stat = Integer.parseInt(res);
        return ((stat & 0x80) != 0); // positioning busy
    }

    @Override
    protected final boolean isReadySpi(final int axis) throws IOException {
        final String res = sar(String.format("TS %c\r", (char) ('A' + axis)));
        final int stat = Integer.parseInt(res);
        return ((stat & 0xa0) == 0); // not busy, not at gen failure or kill state
    }

    @Override
    protected final void abortMoveSpi(int axis) throws IOException {
        sar(String.format("ST %c\r", (char) ('A' + axis)));
    }

    @Override
    protected final void initializeSpi(final int axis) throws IOException {
        try {
            // prepare for home find, by marking as uninitialized.
            setInitialized(axis, false);
            // Move to the home, within a home region if one exists otherwise set to a fixed seek.
            // Fixed seek could  be interrupted early by encoder final position which will complete initialization
            // if asked to, with the stage in an exact but undetermined position.
            findHome(axis, galilAxisParams[axis].getInitializeSpeedRaw());
            if (stopFlag[axis]) {
                return;
            }
            if (galilAxisParams[axis].hasIndex()) {
                // Move to an index mark within a home region.
                findIndex(axis, galilAxisParams[axis].getInitializeSpeedRaw());
                if (stopFlag[axis]) {
                    return;
                }
            }
            setInitialized(axis, true);
            destinationRaw[axis] = 0;
        } catch (InterruptedException ex) {
            throw new IOException("Move Interrupted", ex);
        }
    }

    @Override
    protected double getDestinationRawSpi(final int axis) throws IOException {
        final String rsp = sar(String.format("RP %c\r", (char) ('A' + axis)), 1, TimeUnit.SECONDS);
        // The reply must be integer text; a reply with a fraction makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(rsp);
    }

    @Override
    protected double getPositionRawSpi(final int axis) throws IOException {
        String rsp;
        // Stepper axes read the TD value and all others read TP. Both must come back as integers.
        if (galilAxisParams[axis].isStepper()) {
            rsp = sar(String.format("TD %c\r", (char) ('A' + axis)), 1, TimeUnit.SECONDS);
        } else {
            rsp = sar(String.format("TP %c\r", (char) ('A' + axis)), 1, TimeUnit.SECONDS);
        }
        return Integer.parseInt(rsp);
    }

    @Override
    protected boolean isReachableRawSpi(int axis, double destRaw) throws IOException {
        // Both bounds are inclusive and come from axisParams, not galilAxisParams.
        if (axisParams[axis].getLowerLimitRaw() <= destRaw && destRaw <= axisParams[axis].getUpperLimitRaw()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void moveAbsoluteRawSpi(int axis, double destRaw) throws IOException, InterruptedException {
        // Tracking mode is turned off before PA so that the move begins only on BG.
        setTrackingMode(axis, false);
        sar(String.format("PA%c=%d\r", (char) ('A' + axis), (int) destRaw));
        sar(String.format("BG %c\r", (char) ('A' + axis)));
        do {
            Thread.sleep(100);
        } while (!isReadySpi(axis) && !stopFlag[axis]);
        // This is recorded even if the stop flag ended the wait. In that case the settle loop
        // below does not run.
        destinationRaw[axis] = destRaw;
        while (!stopFlag[axis]) {
            // wait for the final position
            Thread.sleep(100);
            // The move is treated as settled within 2 raw units; for example, a destination of
            // 1000 with a position of 998 is done.
            double positionError = Math.abs(destinationRaw[axis] - getPositionRawSpi(axis));
            if (positionError <= 2) { // ??? should be pulse count threshold, not a constant!??
                break;
            }
        }
    }

    @Override
    protected final void moveRelativeRawSpi(final int axis, final double distRaw) throws IOException, InterruptedException {
        setTrackingMode(axis, false);
        sar(String.format("PR%c=%d\r", (char) ('A' + axis), (int) distRaw));
        sar(String.format("BG %c\r", (char) ('A' + axis)));
        do {
            Thread.sleep(100);
        } while (!isReadySpi(axis) && !stopFlag[axis]);
        // On a stop, destinationRaw keeps its old value.
        if (stopFlag[axis]) {
            return;
        }
        // The absolute target is read back from the controller, because only the relative distance
        // is known here.
        destinationRaw[axis] = getDestinationRawSpi(axis);
        while (!stopFlag[axis]) {
            // wait for the galil final position to be achieved
            Thread.sleep(100);
            double positionError = Math.abs(destinationRaw[axis] - getPositionRawSpi(axis));
            // ???? positionErrorLimit should be in pulse counts rather than a constant.
            if (positionError <= 2 ) {
                break;
            }
        }
    }

    @Override
    protected final void setDestinationRawSpi(final int axis, final double destRaw) throws IOException {
        // Tracking mode is on, and no BG is sent; the method returns without waiting for motion.
        setTrackingMode(axis, true);
        sar(String.format("PA%c=%d\r", (char) ('A' + axis), (int) destRaw));
        destinationRaw[axis] = destRaw;
    }

    @Override
    protected final void stopMoveSpi(final int axis) throws IOException {
        sar(String.format("ST %c\r", (char) ('A' + axis)));
    }

    // PRIVATES
    /**
     * Set the initialized status.
     * @param axis the axis to set the initialized status.
     * @param ready value to set status to.
     * @throws IOException Communication error.
     */
    private void setInitialized(final int axis, final boolean ready) throws IOException {
        sar(String.format("Axis%c=" + (ready ? "1" : "0") + "\r", (char) ('A' + axis)));
    }

    /**
     * Find home using the best method the axis hardware allows.
     * @param axis Find home for this axis.
     * @param rawspeed The speed of the seek on this axis.
     * @throws IOException Communication error.
     * @throws InterruptedException If stops during a move.
     */
    private final void findHome(final int axis, final double rawspeed) throws IOException, InterruptedException {
        // Methods are tried in this order: home sensor, then limit switches, then hard stop with
        // an encoder, then a fixed seek. A stepper goes to the hard stop only when it has an aux
        // encoder.
        if (galilAxisParams[axis].hasHome()) { // home sensor exists
            findHomeWithHome(axis, rawspeed);
        } else if (galilAxisParams[axis].hasLimits()) { // use switches
            findHomeWithLimits(axis, rawspeed);
        } else { // no switches
            if (galilAxisParams[axis].hasHardStop()) {
                if (galilAxisParams[axis].isStepper() && galilAxisParams[axis].hasAuxEncoder()) {
                    findHomeWithEncoder(axis, rawspeed);
                } else if (!galilAxisParams[axis].isStepper()) {
                    findHomeWithEncoder(axis, rawspeed);
                } else {
                    findHomeWithFixedSeek(axis, rawspeed);
                }
            } else {
                findHomeWithFixedSeek(axis, rawspeed);
            }
        }
        // This is reset to 0 even when a stop ended the search early.
        destinationRaw[axis] = 0;
    }

    /**
     * Move by the range distance. Consider this method may go past the home position.
     * @param axis Move this axis
     * @param rawspeed Speed in raw units.
     * @throws IOException Communication error.
     * @throws InterruptedException Move stopped early.
     */
    private void findHomeWithFixedSeek(final int axis, final double rawspeed) throws IOException, InterruptedException {
        setSpeedRawSpi(axis, rawspeed);
        moveRelativeRawSpi(axis, galilAxisParams[axis].getHomeSeekRaw());
        if (stopFlag[axis]) {
            return;
        }
        setSpeedRawSpi(axis, rawspeed);
        moveRelativeRawSpi(axis, galilAxisParams[axis].getHomeOffset());
        if (stopFlag[axis]) {
            return;
        }
        // The one-second pause comes before DP and DE zero the position.
        Thread.sleep(1000);
        sar(String.format("DP%c=0\r", (char) ('A' + axis)));
        sar(String.format("DE%c=0\r", (char) ('A' + axis)));
    }

    /**
     * Bump against the hard stop to set the home position.
     * It seems not helpful when using a servo with an encoder and index. In that case the  position changes
     * slightly as the current changes to hold the encoder-index position.
     *
     * @param axis Move this axis.
     * @param rawspeed Speed in raw units.
     * @throws IOException Communications error.
     * @throws InterruptedException Move stopped early.
     */
    private void findHomeWithEncoder(final int axis, final double rawspeed) throws IOException, InterruptedException {
        double halfExpectedChange;
        if (galilAxisParams[axis].isStepper()) {
            // number of steps = number of encoder counts * encoder scale / stepper scale.
            halfExpectedChange = rawspeed * (galilAxisParams[axis].getAuxEncoderScale() / getAxisScale(axis)) * 0.05;
        } else {
            halfExpectedChange = rawspeed * 0.05;
        }
        // exit if done (position change is below p = threshold)
        setTrackingMode(axis, false);
        // The jog is always negative, so lastPosition - currentPosition stays positive while the
        // axis moves.
        sar(String.format("JG%c=%d\r", (char) ('A' + axis), -(int) Math.abs(rawspeed)));
        sar(String.format("BG %c\r", (char) ('A' + axis)));
        // This gives the jog time to ramp up. A sample taken while still accelerating could fall
        // below the threshold and end the search early.
        Thread.sleep(500);
        double measuredChange;
        do {
            if (stopFlag[axis]) {
                return;
            }
            double lastPosition = Integer.parseInt(sar(String.format("TP %c\r", (char) ('A' + axis)), 1, TimeUnit.SECONDS));
            Thread.sleep(100);
            double currentPosition = Integer.parseInt(sar(String.format("TP %c\r", (char) ('A' + axis)), 1, TimeUnit.SECONDS));
            measuredChange = lastPosition - currentPosition;
        } while (measuredChange > halfExpectedChange);
        do {
            // ST is sent again every 200 ms until the axis reports ready or the stop flag is set.
            sar(String.format("ST %c\r", (char) ('A' + axis)));
            Thread.sleep(200);
        } while (!isReadySpi(axis) && !stopFlag[axis]);
        if (stopFlag[axis]) {
            return;
        }
        setSpeedRawSpi(axis, rawspeed);
        moveRelativeRawSpi(axis, galilAxisParams[axis].getHomeOffset());
        if (stopFlag[axis]) {
            return;
        }
        Thread.sleep(1000);
        sar(String.format("DP%c=0\r", (char) ('A' + axis)));
        sar(String.format("DE%c=0\r", (char) ('A' + axis)));
    }

    /**
     * Use the limit switches to set home.
     * @param axis Move this axis.
     * @param rawspeed Speed in raw units.
     * @throws IOException Communications error.
     * @throws InterruptedException Move stopped early.
     */
    private void findHomeWithLimits(final int axis, final double rawspeed) throws IOException, InterruptedException {
        findLowerLimit(axis, rawspeed);
        if (stopFlag[axis]) {
            return;
        }
        sar(String.format("SP%c=%d\r", (char) ('A' + axis), (int) Math.abs(rawspeed)));
        moveRelativeRawSpi(axis, galilAxisParams[axis].getHomeOffset());
        if (stopFlag[axis]) {
            return;
        }
        Thread.sleep(1000);
        sar(String.format("DP%c=0\r", (char) ('A' + axis)));
        sar(String.format("DE%c=0\r", (char) ('A' + axis)));
    }

    /**
     * Use the home sensor to set home.
     * @param axis Move this axis.
     * @param rawspeed Speed in raw units.
     * @throws IOException Communications error.
     * @throws InterruptedException Move stopped early.
     */
    private void findHomeWithHome(final int axis, final double rawspeed) throws IOException, InterruptedException {
        sar(String.format("SP%c=%d\r", (char) ('A' + axis), (int) Math.abs(rawspeed)));
        sar(String.format("FE %c\r", (char) ('A' + axis)));
        sar(String.format("BG %c\r", (char) ('A' + axis)));
        do {
            Thread.sleep(100);
        } while (!isReadySpi(axis) && !stopFlag[axis]);
        if (stopFlag[axis]) {
            return;
        }
        Thread.sleep(250);
        // The second pass runs at the speed held in the axis's _HV variable instead of rawspeed.
        sar(String.format("SP%c=_HV%c\r", (char) ('A' + axis), (char) ('A' + axis)));
        sar(String.format("FE %c\r", (char) ('A' + axis)));
        sar(String.format("BG %c\r", (char) ('A' + axis)));
        do {
            Thread.sleep(100);
        } while (!isReadySpi(axis) && !stopFlag[axis]);
        if (stopFlag[axis]) {
            return;
        }
        Thread.sleep(250);
        // Position is zeroed only after both passes finish and a 250 ms pause.
        sar(String.format("DP%c=0\r", (char) ('A' + axis)));
        sar(String.format("DE%c=0\r", (char) ('A' + axis)));
    }

    /**
     * Jog negative until the lower limit is reached.
     * @param axis Move this axis.
     * @param rawspeed Speed in raw units.
     * @throws IOException Communications error.
     * @throws InterruptedException Move stopped early.
     */
    private void findLowerLimit(final int axis, final double rawspeed) throws IOException, InterruptedException {
        // If the lower limit already reads active, no jog is started and the wait below returns at
        // once on a ready axis.
        if ((getSwitchesSpi(axis) & 2) == 0) {
            setTrackingMode(axis, false);
            sar(String.format("JG%c=%d\r", (char) ('A' + axis), -(int) Math.abs(rawspeed)));
            sar(String.format("BG %c\r", (char) ('A' + axis)));
        }
        do {
            Thread.sleep(100);
        } while (!isReadySpi(axis) && !stopFlag[axis]);
        if (stopFlag[axis]) {
            return;
        }
        Thread.sleep(1000);
    }

    /**
     * Jog positive until the upper limit is reached.
     * @param axis Move this axis.
     * @param rawspeed Speed in raw units.
     * @throws IOException Communications error.
     * @throws InterruptedException Move stopped early.
     */
    private void findUpperLimit(final int axis, final double rawspeed) throws IOException, InterruptedException {
        // If the upper limit already reads active, no jog is started.
        if ((getSwitchesSpi(axis) & 1) == 0) {
            setTrackingMode(axis, false);
            sar(String.format("JG%c=%d\r", (char) ('A' + axis), (int) Math.abs(rawspeed)));
            sar(String.format("BG %c\r", (char) ('A' + axis)));
        }
        do {
            Thread.sleep(100);
        } while (!isReadySpi(axis) && !stopFlag[axis]);
        if (stopFlag[axis]) {
            return;
        }
        Thread.sleep(1000);
    }

    /**
     * Find and index on the encoder.
     * @param axis Move this axis.
     * @param rawspeed Speed in raw units.
     * @throws IOException Communication error.
     * @throws InterruptedException Move stopped early.
     */
    private void findIndex(final int axis, final double rawspeed) throws IOException, InterruptedException {
        setTrackingMode(axis, false);
        // There is no abs here, so the sign of rawspeed sets the search direction.
        sar(String.format("JG%c=%d\r", (char) ('A' + axis), (int) rawspeed));
        sar(String.format("FI %c\r", (char) ('A' + axis)));
        sar(String.format("BG %c\r", (char) ('A' + axis)));
        do {
            Thread.sleep(100);
        } while (!isReadySpi(axis) && !stopFlag[axis]);
        if (stopFlag[axis]) {
            return;
        }
        destinationRaw[axis] = 0;
    }

    private void setTrackingMode(final int axis, boolean on) throws IOException {
        // TO DO: use axis offsets to generate the command so that the axes don't have to be contiguous or in order??
        switch (axis) {
            case 0:
                sar(String.format("PT %d \r", (on ? 1 : 0)));
                break;
            case 1:
                sar(String.format("PT ,%d \r", (on ? 1 : 0)));
                break;
            case 2:
                sar(String.format("PT ,,%d \r", (on ? 1 : 0)));
                break;
            case 3:
                sar(String.format("PT ,,,%d \r", (on ? 1 : 0)));
                break;
            case 4:
                sar(String.format("PT ,,,,%d \r", (on ? 1 : 0)));
                break;
            case 5:
                sar(String.format("PT ,,,,,%d \r", (on ? 1 : 0)));
                break;
            case 6:
                sar(String.format("PT ,,,,,,%d \r", (on ? 1 : 0)));
                break;
            case 7:
                sar(String.format("PT ,,,,,,,%d \r", (on ? 1 : 0)));
                break;
        }
    }

    /**
     * Synchronous Send-And-Receive.
     * @param command the command to send.
     * @return the first line of the reply.
     * @throws IOException Communication or controller error.
     */
    private synchronized String sar(String command) throws IOException {
        try {
            // The first ":" is removed, the reply is trimmed, and only its first line is kept. The
            // method is synchronized so that each reply pairs with its own command across threads.
            String[] res = comm.sar(command).replaceFirst(":", "").trim().split("\r", 2);
            // A "?" in the reply marks a rejected command. "TC 1" is then sent for the error text.
            if (res[0].contains("?")) {
                res = comm.sar("TC 1\r").trim().split("\r", 1);
                // With a limit of 1, split returns the string unsplit, so the whole text goes into
                // the message.
                throw new IOException("Galil Error: " + res[0] + ". Command:" + command.split("\r", 1)[0]);
            }
            return res[0];
        } catch (InterruptedException ex) {
            // An interrupt is surfaced as an IOException, so callers only need to catch one type.
            throw new IOException(ex); // translate to kinda stupid IOException rather than propogating a wild InterruptedException
        }
    }

    /**
     * Synchronous Send-And-Receive.
     * @param command the command to send.
     * @param timeOut how long to wait for the reply.
     * @param timeUnit unit of the time out.
     * @return the first line of the reply.
     * @throws IOException Communication or controller error.
     */
    private synchronized String sar(String command, int timeOut, TimeUnit timeUnit) throws IOException {
        try {
            // This matches sar(String), except the exchange waits at most timeOut. The "TC 1"
            // follow-up uses the overload without a timeout.
            String[] res = comm.sar(command, timeOut, timeUnit).replaceFirst(":", "").trim().split("\r", 2);
            if (res[0].contains("?")) {
                res = comm.sar("TC 1\r").trim().split("\r", 1);
                throw new IOException("Galil Error: " + res[0] + ". Command:" + command.split("\r", 1)[0]);
            }
            return res[0];
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
    }
}
