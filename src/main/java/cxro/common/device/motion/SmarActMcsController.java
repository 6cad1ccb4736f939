/*
 * Drives a multi-channel positioner controller through one SmarActMcsComm connection by
 * implementing, per axis, the SPI hooks of its stage base class. Each logical axis maps to a
 * hardware channel through its SmarActMcsAxisParameters, and raw positions are device readings
 * minus that axis's offset. Axes with a sensor move by goto commands and read their position back
 * from the device. Axes without one move by step commands sent in chunks, and their position is
 * tracked only in positionRaw. Moves block, polling channel status every 100 ms until isMovingSpi
 * reports false, while enabled flags live only here and gate readiness.
 */
package cxro.common.device.motion;

import cxro.common.io.SmarActMcsComm;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controller for SmarAct Modular Control System family of multiaxis stage
 * controllers. Provides both generic Stage/MultiAxis level operations as well
 * as handling device-specific configuration options. Control communications are
 * integrated -- Client code should normally use the stage/multiaxis level API
 * exclusively -- details of communications to the specific device is handled at
 * this level.
 * <p>
 * Supports closed-loop as well as open-loop operation.
 * <p>
 * Note that movements for open-loop axes are handled by generating a sequence
 * of forward or reverse steps.
 *
 */
public final class SmarActMcsController extends AbstractStageIndependentAxes {

    private static final Logger logger = Logger.getLogger(SmarActMcsController.class.getName());

    /**
     * Used by the two-argument constructor and returned by getDefaultLocator.
     */
    private static final String DEFAULT_LOCATOR = "network:192.168.1.200:5000";

    /*
     * Returns the default locator string for device type.
     */
    public static String getDefaultLocator() {
        return DEFAULT_LOCATOR;
    }

    /**
     * Communications locator string.
     */
    private final String locator;

    /**
     * Properties describing SmarAct MCS hardware configuration. These are
     * represented separately from those representing logical (stage) layout of
     * controller
     */
    private final SmarActMcsDeviceParameters mcsDeviceParams;

    /**
     * Properties describing SmarAct MCS hardware axis configuration. These are
     * represented separately from those representing logical (stage) axis
     * parameters
     */
    private final SmarActMcsAxisParameters[] mcsAxisParams;

    /**
     * Connection to the SmarAct MCS controller unit.
     */
    private final SmarActMcsComm comm;

    /**
     * Track enabled status.
     */
    private boolean[] enabled;

    /**
     * Track raw destination positions.
     */
    private double[] destinationRaw;

    /**
     * Track raw de-translated position values.
     */
    private double[] positionRaw;

    /**
     * Creates a new instance of SmarActMcsController
     *
     * @param nodeName name to use for configuration info associated with this
     * stage
     * @param locator communications locator string in form specified by
     * SmarActMcsComm documentation.
     * @param size the number of axes directly supported by the hardware
     * @throws java.io.IOException
     */
    public SmarActMcsController(String nodeName, String locator, int size) throws IOException {
        // The base constructor runs first and supplies size, devicePrefs, axesPrefs and
        // axisParams, which the rest of this class reads.
        super(nodeName, size);

        // Connect to location provided
        this.locator = locator;
        // The connection object is created here but not opened; openSystem is called only in
        // connectSpi.
        this.comm = new SmarActMcsComm(locator);

        // Device-level and per-axis hardware parameters are backed by the inherited preference
        // nodes, so they persist separately from the logical stage settings.
        mcsDeviceParams = new SmarActMcsDeviceParameters(devicePrefs);
        mcsAxisParams = new SmarActMcsAxisParameters[size];

        enabled = new boolean[size];
        destinationRaw = new double[size];
        positionRaw = new double[size];

        // Create SmarActMcsAxisParameters objects 
        for (int ii = 0; ii < size; ii++) {
            // Axis index ii is passed in along with its preference node; the hardware channel used
            // in every comm call is read back later through getChan.
            mcsAxisParams[ii] = new SmarActMcsAxisParameters(axesPrefs[ii], ii);

            // Axes start enabled with raw position and destination at 0; for sensorless axes these
            // zeros stay the reference until a move or initialization changes them.
            enabled[ii] = true;
            destinationRaw[ii] = 0;
            positionRaw[ii] = 0;
        }

        // Runs last, once mcsAxisParams is fully populated, because loadConfigsSpi iterates that
        // array and would hit null entries earlier.
        loadConfigs();
    }

    /**
     * Creates a new instance of SmarActMcsController using the default locator
     *
     * @throws java.io.IOException
     */
    public SmarActMcsController(String nodeName, int size) throws IOException {
        this(nodeName, DEFAULT_LOCATOR, size);
    }

    /**
     * Get communications locator 
     */
    public String getLocator() {
        return locator;
    }

    /**
     * Get MCS-specific device configuration parameter object
     */
    public SmarActMcsDeviceParameters getMcsDeviceParameters() {
        return mcsDeviceParams;
    }

    /**
     * Get SmarAct Communications object
     */
    public SmarActMcsComm getComm() {
        return comm;
    }

    /**
     * Get MCS-specific axis configuration parameter objects
     */
    public SmarActMcsAxisParameters[] getMcsAxisParameters() {
        return mcsAxisParams;
    }

    @Override
    protected void loadConfigsSpi() {
        // Device parameters load first, then each axis in index order; saveConfigsSpi mirrors this
        // order.
        mcsDeviceParams.loadConfigs();

        for (SmarActMcsAxisParameters axisParam : mcsAxisParams) {
            axisParam.loadConfigs();
        }
    }

    @Override
    protected void saveConfigsSpi() {
        mcsDeviceParams.saveConfigs();

        for (SmarActMcsAxisParameters axisParam : mcsAxisParams) {
            axisParam.saveConfigs();
        }
    }

    @Override
    protected boolean pingSpi() throws IOException {
        // Only reports whether the connection object is open and sends nothing to the controller,
        // so it matches isConnectedSpi.
        return comm.isOpen();
    }

    @Override
    protected final boolean connectSpi() throws IOException {
        // The system is opened before any channel command, then the sensor mode and the per-axis
        // default speed and acceleration are pushed to the hardware.
        comm.openSystem();

        // Powersave mode is chosen when the device parameters ask for it; otherwise sensors stay
        // fully enabled.
        if (mcsDeviceParams.isSensorPowersave()) {
            comm.setSensorEnabled(SmarActMcsComm.SA_SENSOR_POWERSAVE);
        } else {
            comm.setSensorEnabled(SmarActMcsComm.SA_SENSOR_ENABLED);
        }

        // Defaults come from the logical axisParams, not the hardware parameters, and are applied
        // to every axis on each connect.
        for (int ii = 0; ii < size; ii++) {
            setAxisSpeed(ii, axisParams[ii].getDefaultSpeed());
            setAxisAcceleration(ii, axisParams[ii].getDefaultAcceleration());
        }
        return true;
    }

    @Override
    protected final void disconnectSpi() throws IOException {
        // Closing is skipped when the connection is not open, so calling disconnect twice issues
        // no second close.
        if (comm.isOpen()) {
            comm.closeSystem();
        }
    }

    @Override
    protected boolean resetSpi() throws IOException {
        // After a controller reset the sensor mode is applied again, in the same way as in
        // connectSpi; speeds and accelerations are not re-sent here.
        comm.reset();

        if (mcsDeviceParams.isSensorPowersave()) {
            comm.setSensorEnabled(SmarActMcsComm.SA_SENSOR_POWERSAVE);
        } else {
            comm.setSensorEnabled(SmarActMcsComm.SA_SENSOR_ENABLED);
        }

        return true;
    }

    @Override
    protected final Result disableSpi(int axis) throws IOException {
        // Disabling only clears the local flag and sends no command; the channel can still be
        // driven, but isReadySpi and bit 4 of the status report it as disabled.
        enabled[axis] = false;
        return Result.OK;
    }

    @Override
    protected final Result enableSpi(int axis) throws IOException {
        enabled[axis] = true;
        return Result.OK;
    }

    @Override
    protected double getAccelerationRawSpi(int axis) throws IOException {
        // The device value is scaled up by 1000 on read, the inverse of setAccelerationRawSpi.
        return 1000. * comm.getClosedLoopMoveAcceleration(mcsAxisParams[axis].getChan());
    }

    @Override
    protected void setAccelerationRawSpi(int axis, double accel) throws IOException {
        // The sign is dropped and the value is divided by 1000 and truncated, e.g. -2500 gives 2
        // and 999 gives 0, so reading back may not return the value written.
        int rawAccel = (int) Math.abs(accel / 1000.);
        comm.setClosedLoopMoveAcceleration(mcsAxisParams[axis].getChan(), rawAccel);
    }

    @Override
    protected double getSpeedRawSpi(int axis) throws IOException {
        // Speed is passed through unscaled, unlike acceleration.
        return comm.getClosedLoopMoveSpeed(mcsAxisParams[axis].getChan());
    }

    @Override
    protected void setSpeedRawSpi(int axis, double speed) throws IOException {
        // The sign is dropped and the fraction truncated, e.g. -150.9 is sent as 150.
        int rawSpeed = (int) Math.abs(speed);
        comm.setClosedLoopMoveSpeed(mcsAxisParams[axis].getChan(), rawSpeed);
    }

    @Override
    protected byte getSwitchesSpi(int axis) throws IOException {
        // No switch inputs are read from the hardware, so every axis reports 0 here and false from
        // isAtLimitSpi.
        return 0;
    }

    @Override
    protected final Status getStatusSpi(int axis) throws IOException {
        // Map controller channel status to stage/multiaxis Status bits
        int value = 0;
        // One status query per call; a channel that is holding with a finite hold time counts as
        // still moving, matching isMovingSpi.
        int status = comm.getStatus(mcsAxisParams[axis].getChan());
        boolean hasStopped = (status == SmarActMcsComm.SA_STOPPED_STATUS);
        boolean inHoldState = (status == SmarActMcsComm.SA_HOLDING_STATUS);
        boolean continuousHold = (mcsAxisParams[axis].getHoldTime() >= SmarActMcsComm.SA_HOLDING_CONTINUOUS);
        // Bit 1 is set when the channel is stopped, or holding with a hold time at or above the
        // continuous value; this is the inverse of isMovingSpi.
        if (hasStopped || (inHoldState && continuousHold)) {
            value |= 1;
        }
        // Bit 2 is set only for a true stopped status, never for a hold.
        if (hasStopped) {
            value |= 2;
        }
        // Bit 4 reflects the local enabled flag, and bit 8 may need another device query when the
        // axis has a sensor.
        if (isEnabledSpi(axis)) {
            value |= 4;
        }
        if (isInitializedSpi(axis)) {
            value |= 8;
        }
        return new Status(value);
    }

    @Override
    protected boolean isAtLimitSpi(int axis) throws IOException {
        return false;
    }

    @Override
    protected boolean isBusySpi(int axis) throws IOException {
        // Busy is the negation of ready, so a disabled axis reads as busy even when it is not
        // moving.
        return !isReadySpi(axis);
    }

    @Override
    protected boolean isConnectedSpi() throws IOException {
        return comm.isOpen();
    }

    @Override
    protected final boolean isEnabledSpi(int axis) throws IOException {
        return enabled[axis];
    }

    @Override
    protected final boolean isInitializedSpi(int axis) throws IOException {
        // For sensor axes, initialized means the controller reports a known physical position;
        // sensorless axes always count as initialized.
        if (mcsAxisParams[axis].getHasSensor()) {
            return comm.getPhysicalPositionKnown(mcsAxisParams[axis].getChan());
        } else {
            return true;
        }
    }

    @Override
    protected boolean isMovingSpi(int axis) throws IOException {
        // Moving is any status other than stopped, except a hold whose configured hold time is
        // continuous; such a hold never ends by itself, so move loops would otherwise wait
        // forever.
        int status = comm.getStatus(mcsAxisParams[axis].getChan());
        boolean hasStopped = (status == SmarActMcsComm.SA_STOPPED_STATUS);
        boolean inHoldState = (status == SmarActMcsComm.SA_HOLDING_STATUS);
        boolean continuousHold = (mcsAxisParams[axis].getHoldTime() >= SmarActMcsComm.SA_HOLDING_CONTINUOUS);
        return !hasStopped && !(inHoldState && continuousHold);
    }

    @Override
    protected final boolean isReadySpi(int axis) throws IOException {
        // Needs both the local enabled flag and a channel that isMovingSpi reports as not moving,
        // which costs one status query.
        return enabled[axis] && !isMovingSpi(axis);
    }

    @Override
    protected final void abortMoveSpi(int axis) throws IOException {
        // Aborting issues the same channel stop command as stopMoveSpi.
        stopMoveSpi(axis);
    }

    @Override
    protected final void initializeSpi(int axis) throws IOException {
        try {
            // Sensor without a stored reference: set the safe direction and calibrate, then find
            // the reference mark. Sensor with a reference: only find the mark. No sensor: neither
            // step runs.
            if (mcsAxisParams[axis].getHasSensor() && !mcsAxisParams[axis].getHasReference()) {

                // Set safe moving directions 
                comm.setSafeDirection(mcsAxisParams[axis].getChan(), mcsAxisParams[axis].getSafeDirection());
                // Initialize it
                comm.calibrateSensor(mcsAxisParams[axis].getChan());
                int status;
                // Polls every 100 ms until stopped, logging at FINE each status that is not
                // calibrating; no timeout exists, so a channel that never reports stopped blocks
                // this call.
                do {
                    Thread.sleep(100);
                    status = comm.getStatus(mcsAxisParams[axis].getChan());
                    if (status != SmarActMcsComm.SA_CALIBRATING_STATUS) {
                        logger.log(Level.FINE, "calibrateSensor, chan = {0} status = {1}", new Object[]{mcsAxisParams[axis].getChan(), status});
                    }
                } while (status != SmarActMcsComm.SA_STOPPED_STATUS);

                // Move to reference mark
                comm.findReferenceMark(mcsAxisParams[axis].getChan(), mcsAxisParams[axis].getInitializeDirection(), 1000, SmarActMcsComm.SA_NO_AUTO_ZERO);
                // The reference search is started without auto-zero and is polled in the same way
                // until the channel reports stopped.
                do {
                    Thread.sleep(100);
                    status = comm.getStatus(mcsAxisParams[axis].getChan());
                    if (status != SmarActMcsComm.SA_FINDING_REF_STATUS) {
                        logger.log(Level.FINE, "findReferenceMark, chan = {0} status = {1}", new Object[]{mcsAxisParams[axis].getChan(), status});
                    }
                } while (status != SmarActMcsComm.SA_STOPPED_STATUS);

            } else if (mcsAxisParams[axis].getHasSensor()) {

                // Move to reference mark
                comm.findReferenceMark(mcsAxisParams[axis].getChan(), mcsAxisParams[axis].getInitializeDirection(), 1000, SmarActMcsComm.SA_NO_AUTO_ZERO);
                // This branch skips calibration and goes straight to the reference-mark search.
                int status;
                do {
                    Thread.sleep(100);
                    status = comm.getStatus(mcsAxisParams[axis].getChan());
                    if (status != SmarActMcsComm.SA_FINDING_REF_STATUS) {
                        logger.log(Level.FINE, "findReferenceMark, chan = {0} status = {1}", new Object[]{mcsAxisParams[axis].getChan(), status});
                    }
                } while (status != SmarActMcsComm.SA_STOPPED_STATUS);
            }

            // Set current position to offset value
            comm.setPosition(mcsAxisParams[axis].getChan(), mcsAxisParams[axis].getMcsOffset());

            // The device position was just set to the axis offset, and getPositionRawSpi subtracts
            // that offset, so zero here agrees with the next read, e.g. offset 500 reads as 500 -
            // 500 = 0.
            positionRaw[axis] = 0;
            destinationRaw[axis] = 0;

        } catch (InterruptedException ex) {
            // An interrupt during polling is rethrown as an IOException, so callers only see I/O
            // failures.
            throw new IOException("Initialization Interrupted", ex);
        }
    }

    @Override
    protected double getDestinationRawSpi(int axis) throws IOException {
        // Returns the last commanded raw target, which may differ from where the axis actually
        // stopped.
        return destinationRaw[axis];
    }

    @Override
    protected double getPositionRawSpi(int axis) throws IOException {
        // Sensor axes are read fresh and cached; sensorless axes return the value left by the last
        // move or initialization.
        if (mcsAxisParams[axis].getHasSensor()) {
            if (axisParams[axis].isLinear()) {
                // Linear axes read a position and rotary axes an angle; both subtract the axis
                // offset, e.g. a device value of 1500 with offset 500 gives 1000.
                positionRaw[axis] = comm.getPosition(mcsAxisParams[axis].getChan()) - mcsAxisParams[axis].getMcsOffset();
            } else {
                positionRaw[axis] = comm.getAngle(mcsAxisParams[axis].getChan()) - mcsAxisParams[axis].getMcsOffset();
            }
        }
        return positionRaw[axis];
    }

    @Override
    protected boolean isReachableRawSpi(int axis, double position) throws IOException {
        // Both limits are excluded, so a position exactly on a limit is unreachable.
        return (position > axisParams[axis].getLowerLimitRaw()) && (position < axisParams[axis].getUpperLimitRaw());
    }

    @Override
    protected final void moveAbsoluteRawSpi(int axis, double dest) throws IOException, InterruptedException {
        // Recorded before any hardware command, so it holds even when the move fails or is
        // interrupted.
        destinationRaw[axis] = dest; // destination may not be reached! 
        try {

            // Without a sensor, the distance is taken from the tracked positionRaw, and its
            // fraction is dropped by the int cast.
            if (!mcsAxisParams[axis].getHasSensor()) {
                // Move w/o encoder conversion by stepping 
                int distRaw = (int) (dest - positionRaw[axis]);
                // Distances beyond ±29999 are sent as full 29999-step chunks; e.g. 70000 becomes
                // 29999, 29999 and a final 10002, waiting for each chunk to finish.
                while (distRaw < -29999 || distRaw > 29999) {
                    if (distRaw < 0) {
                        int status = comm.stepMove(mcsAxisParams[axis].getChan(), -29999,
                                mcsAxisParams[axis].getStepAmplitude(), mcsAxisParams[axis].getStepFrequency());
                        if (status != SmarActMcsComm.SA_OK) {
                            throw new IOException(comm.getStatusInfo(status));
                        }
                        do {
                            Thread.sleep(100);
                        } while (isMovingSpi(axis));
                        distRaw += 29999;
                    } else {
                        int status = comm.stepMove(mcsAxisParams[axis].getChan(), 29999,
                                mcsAxisParams[axis].getStepAmplitude(), mcsAxisParams[axis].getStepFrequency());
                        if (status != SmarActMcsComm.SA_OK) {
                            throw new IOException(comm.getStatusInfo(status));
                        }
                        do {
                            Thread.sleep(100);
                        } while (isMovingSpi(axis));
                        distRaw -= 29999;
                    }
                }
                // The remainder, between -29999 and 29999, is sent as one step command, and any
                // non-OK status is turned into an IOException with the controller's message.
                int status = comm.stepMove(mcsAxisParams[axis].getChan(), distRaw,
                        mcsAxisParams[axis].getStepAmplitude(), mcsAxisParams[axis].getStepFrequency());
                if (status != SmarActMcsComm.SA_OK) {
                    throw new IOException(comm.getStatusInfo(status));
                }
                do {
                    Thread.sleep(100);
                } while (isMovingSpi(axis));

                // With no sensor the position cannot be read back, so the requested destination is
                // stored as the position.
                positionRaw[axis] = dest;

            } else {
                // The offset is added back for the device command, e.g. dest 1000 with offset 500
                // targets 1500; linear targets are cast to int and angles to long.
                if (axisParams[axis].isLinear()) {
                    int status = comm.gotoPositionAbsolute(mcsAxisParams[axis].getChan(),
                            (int) (dest + mcsAxisParams[axis].getMcsOffset()), mcsAxisParams[axis].getHoldTime());
                    if (status != SmarActMcsComm.SA_OK) {
                        throw new IOException(comm.getStatusInfo(status));
                    }
                } else {
                    int status = comm.gotoAngleAbsolute(mcsAxisParams[axis].getChan(),
                            (long) (dest + mcsAxisParams[axis].getMcsOffset()), mcsAxisParams[axis].getHoldTime());
                    if (status != SmarActMcsComm.SA_OK) {
                        throw new IOException(comm.getStatusInfo(status));
                    }
                }

                // Blocks until the channel stops, or holds continuously, and only then reads the
                // actual position.
                do {
                    Thread.sleep(100);
                } while (isMovingSpi(axis));

                // The stored position comes from the device after the move, so it reflects where
                // the axis settled rather than dest.
                if (axisParams[axis].isLinear()) {
                    positionRaw[axis] = comm.getPosition(mcsAxisParams[axis].getChan()) - mcsAxisParams[axis].getMcsOffset();
                } else {
                    positionRaw[axis] = comm.getAngle(mcsAxisParams[axis].getChan()) - mcsAxisParams[axis].getMcsOffset();
                }
            }

        } catch (InterruptedException ex) {
            // Interrupts from any wait are wrapped as IOException even though InterruptedException
            // is declared.
            throw new IOException("Move Interrupted", ex);
        }
    }

    @Override
    protected final void moveRelativeRawSpi(int axis, double dist) throws IOException, InterruptedException {
        // The target is computed from a fresh position read before moving; for sensorless axes
        // that read is the tracked positionRaw.
        destinationRaw[axis] = getPositionRawSpi(axis) + dist;

        try {

            // The same chunking as the absolute move applies directly to dist; e.g. -40000 becomes
            // -29999 and then -10001.
            if (!mcsAxisParams[axis].getHasSensor()) {
                // Move w/o encoder conversion by stepping 
                while (dist < -29999 || dist > 29999) {
                    if (dist < 0) {
                        int status = comm.stepMove(mcsAxisParams[axis].getChan(), -29999,
                                mcsAxisParams[axis].getStepAmplitude(), mcsAxisParams[axis].getStepFrequency());
                        if (status != SmarActMcsComm.SA_OK) {
                            throw new IOException(comm.getStatusInfo(status));
                        }
                        do {
                            Thread.sleep(100);
                        } while (isMovingSpi(axis));
                        dist += 29999;
                    } else {
                        int status = comm.stepMove(mcsAxisParams[axis].getChan(), 29999,
                                mcsAxisParams[axis].getStepAmplitude(), mcsAxisParams[axis].getStepFrequency());
                        if (status != SmarActMcsComm.SA_OK) {
                            throw new IOException(comm.getStatusInfo(status));
                        }
                        do {
                            Thread.sleep(100);
                        } while (isMovingSpi(axis));
                        dist -= 29999;
                    }
                }
                // The final remainder is truncated by the int cast, e.g. 10.7 becomes 10 steps,
                // but positionRaw is still set to the untruncated target below.
                int status = comm.stepMove(mcsAxisParams[axis].getChan(), (int) dist,
                        mcsAxisParams[axis].getStepAmplitude(), mcsAxisParams[axis].getStepFrequency());
                if (status != SmarActMcsComm.SA_OK) {
                    throw new IOException(comm.getStatusInfo(status));
                }
                do {
                    Thread.sleep(100);
                } while (isMovingSpi(axis));

                positionRaw[axis] = destinationRaw[axis];

            } else {
                if (axisParams[axis].isLinear()) {
                    // Relative gotos send only the distance, so no offset is applied; linear
                    // distances are cast to int and angles to long.
                    int status = comm.gotoPositionRelative(mcsAxisParams[axis].getChan(), (int) dist, mcsAxisParams[axis].getHoldTime());
                    if (status != SmarActMcsComm.SA_OK) {
                        throw new IOException(comm.getStatusInfo(status));
                    }
                } else {
                    int status = comm.gotoAngleRelative(mcsAxisParams[axis].getChan(), (long) dist, mcsAxisParams[axis].getHoldTime());
                    if (status != SmarActMcsComm.SA_OK) {
                        throw new IOException(comm.getStatusInfo(status));
                    }
                }

                do {
                    Thread.sleep(100);
                } while (isMovingSpi(axis));

                // After the axis settles, the position is read back from the device with the
                // offset removed, as in getPositionRawSpi.
                if (axisParams[axis].isLinear()) {
                    positionRaw[axis] = comm.getPosition(mcsAxisParams[axis].getChan()) - mcsAxisParams[axis].getMcsOffset();
                } else {
                    positionRaw[axis] = comm.getAngle(mcsAxisParams[axis].getChan()) - mcsAxisParams[axis].getMcsOffset();
                }
            }

        } catch (InterruptedException ex) {
            throw new IOException("Move Interrupted", ex);
        }
    }

    @Override
    protected final void setDestinationRawSpi(int axis, double dest) throws IOException {
        // Starts an absolute goto without waiting for it to finish, unlike moveAbsoluteRawSpi;
        // positionRaw is not updated here.
        if (mcsAxisParams[axis].getHasSensor()) {
            destinationRaw[axis] = dest;
            if (axisParams[axis].isLinear()) {
                int status = comm.gotoPositionAbsolute(mcsAxisParams[axis].getChan(),
                        (int) (dest + mcsAxisParams[axis].getMcsOffset()), mcsAxisParams[axis].getHoldTime());
                if (status != SmarActMcsComm.SA_OK) {
                    throw new IOException(comm.getStatusInfo(status));
                }
            } else {
                int status = comm.gotoAngleAbsolute(mcsAxisParams[axis].getChan(),
                        (long) (dest + mcsAxisParams[axis].getMcsOffset()), mcsAxisParams[axis].getHoldTime());
                if (status != SmarActMcsComm.SA_OK) {
                    throw new IOException(comm.getStatusInfo(status));
                }
            }
        } else {
            // Sensorless axes have only blocking step moves, so a non-waiting destination command
            // is refused.
            throw new UnsupportedOperationException("setDestination not supported for axes without feedback sensor");
        }
    }

    @Override
    protected final void stopMoveSpi(int axis) throws IOException {
        // Sends a stop for the axis's channel only; other channels keep moving.
        comm.stop(mcsAxisParams[axis].getChan());
    }
}
