package cxro.common.device.motion;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Implements generic parts of StageControllers with multiple coordinated axes.
 * Initialization and moves are run asynchronously in a worker thread and
 * report their results through a Future, so that the user thread is not
 * blocked. A lock prevents a new operation from starting while one is in
 * progress.
 */

public abstract class AbstractStageSynchronizedAxes implements
        StageController {

    protected final String nodeName;
    protected final int size;
    protected final Preferences devicePrefs;
    protected final Preferences[] axesPrefs;
    protected DeviceParameters deviceParams;
    protected AxisParameters[] axisParams;
    /**
     * Set by stopMove and abortMove, and polled by the worker tasks so they end early. Cleared
     * when a new initialize, a checked move or setDestinationRaw starts.
     */
    protected volatile boolean stopFlag = false;
    private static final Logger logger = Logger.getLogger(
            AbstractStageSynchronizedAxes.class.getName());
    /**
     * Worker threads for initialize and move tasks; the cached pool creates a thread when none is
     * idle.
     */
    private final ExecutorService exec = Executors.newCachedThreadPool();
    /**
     * Held by a worker while an initialize or move runs, and by setDestinationRaw. The busy
     * queries and the submit methods test whether it is locked.
     */
    private final ReentrantLock rLock = new ReentrantLock();
    /**
     * The most recently submitted operation, read only by stopMove and abortMove to cancel it. It
     * stays null until the first submission.
     */
    private Future<Result> m_op = null;

    /**
     * AbstractStageSynchronizedAxes constructor
     *
     * @param nodeName A String describing the device preferences node. Axis
     * preferences are relative children of this node.
     * @param size Number of axes
     */
    protected AbstractStageSynchronizedAxes(String nodeName, int size) {
        // A zero or negative axis count is rejected before any preferences node is created.
        if (size <= 0) {
            throw new IllegalArgumentException(
                    "size must be positive integer");
        }
        this.size = size;
        this.nodeName = nodeName;
        // Device settings live at nodeName under the system preferences root. Axis i uses the node
        // nodeName + "/" + i; for a two-axis device named "stage" these are "stage/0" and
        // "stage/1".
        devicePrefs = Preferences.systemRoot().node(nodeName);
        deviceParams = new DeviceParameters(devicePrefs);

        axesPrefs = new Preferences[size];
        axisParams = new AxisParameters[size];
        for (int i = 0; i < size; i++) {
            axesPrefs[i] = Preferences.systemRoot().node(
                    nodeName + "/" + i);
            axisParams[i] = new AxisParameters(axesPrefs[i]);
        }
    }

    /**
     * Get NodeName String describing the device preferences node. Axis
     * preferences are relative children of this node.
     *
     * @return the node name
     */
    public final String getNodeName() {
        return nodeName;
    }

    /**
     * Return the number of axes
     *
     * @return Integer number of axes
     * @throws IOException on IO error
     */
    @Override
    public final int getSize() throws IOException {
        return size;
    }

    public DeviceParameters getDeviceParameters() {
        return deviceParams;
    }

    public AxisParameters[] getAxisParameters() {
        return axisParams;
    }

    /**
     * Connects to the device
     *
     * @return <code>true</code> if successful
     * @throws IOException on IO error
     */
    @Override
    public final boolean connect() throws IOException {
        return connectSpi();
    }

    /**
     * Close any open communication ports to the device
     */
    @Override
    public final void disconnect() throws IOException {
        disconnectSpi();
    }

    /**
     * Checks if connections to the device are open
     *
     * @return <code>true</code> if connected
     * @throws IOException on IO error
     */
    @Override
    public final boolean isConnected() throws IOException {
        return isConnectedSpi();
    }

    /**
     * Ping the device to verify connection
     *
     * @return true if response received
     * @throws IOException on IO error
     */
    @Override
    public boolean ping() throws IOException {
        // When not connected, a ping tries to connect instead and returns the result of that
        // attempt.
        if (!isConnectedSpi()) {
            return connectSpi();
        } else {
            return pingSpi();
        }
    }

    /**
     * Resets the device
     *
     * @return <code>true</code> if successful
     * @throws IOException on IO error
     */
    @Override
    public boolean reset() throws IOException {
        return resetSpi();
    }

    /**
     * Aborts axes in a way to preserve position deadreckoning in devices that
     * support it. If not interrupted, the asynchronous initializeAxes method
     * will report STOPPED instead of OK.
     *
     * @return {@link Result }
     * @throws IOException on IO error
     */
    @Override
    public final Result abortAxesMove() throws IOException {
        return abortMove();
    }

    /**
     * Aborts requested axis in a way to preserve position deadreckoning in
     * devices that support it
     *
     * @param axis integer axis number
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final Result abortAxisMove(int axis) throws IOException {
        // The index is only validated. abortMoveSpi has no per-axis form, so every axis is
        // aborted.
        checkIndex(axis);
        return abortMove();
    }

    /**
     * Enables the axes driver. If supported, enabled motors can be locked
     * against movement
     *
     * @return {@link Result }
     * @throws IOException on IO error
     */
    @Override
    public Result enableAxes() throws IOException {
        return enableSpi();
    }

    /**
     * Enables the requested axis drive. If supported, enabled motors can be
     * locked against movement
     *
     * @param axis integer axis number
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public Result enableAxis(int axis) throws IOException {
        // The index is only validated; enableSpi enables the whole device.
        checkIndex(axis);
        return enableSpi();
    }

    /**
     * Disables the axes driver. If supported, disabled motors can be freely
     * rotated
     *
     * @return {@link Result }
     * @throws IOException on IO error
     */
    @Override
    public Result disableAxes() throws IOException {
        return disableSpi();
    }

    /**
     * Disables the requested axis drive. If supported, disabled motors can be
     * freely rotated
     *
     * @param axis axis integer number
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public Result disableAxis(int axis) throws IOException {
        // The index is only validated; disableSpi disables the whole device.
        checkIndex(axis);
        return disableSpi();
    }

    /**
     * True if axes drives are enabled
     *
     * @return <code>true</code> if enabled
     * @throws IOException on IO error
     */
    @Override
    public boolean getAxesIsEnabled() throws IOException {
        return isEnabledSpi();
    }

    /**
     * True if requested axis drive is enabled
     *
     * @param axis axis integer number
     * @return <code>true</code> if enabled
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public boolean getAxisIsEnabled(int axis) throws IOException {
        // Reports the device-wide enabled state for any valid index.
        checkIndex(axis);
        return isEnabledSpi();
    }

    /**
     * Get the current destination for each axis
     *
     * @return Array of doubles with positions in axes userunits
     * @throws IOException on IO error
     */
    @Override
    public double[] getAxesDestination() throws IOException {
        double[] destination = new double[size];
        double[] destinationRaw = getDestinationRawSpi();
        for (int i = 0; i < size; i++) {
            // Raw values become user units as slope * (raw - offset). This inverts the raw = scale
            // * user + offset used by the move methods only when slope is 1/scale. With scale
            // 1000, offset 500 and slope 0.001, raw 2500 reads as 2.0.
            destination[i] =
                    axisParams[i].getSlope() * (destinationRaw[i]
                    - axisParams[i].getOffset());
        }
        return destination;
    }

    /**
     * Get the current destination for requested axis
     *
     * @param axis axis integer number
     * @return Position in axis userunits
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public double getAxisDestination(int axis) throws IOException {
        checkIndex(axis);
        double[] destinationRaw = getDestinationRawSpi();
        // The device returns all destinations; only this axis is converted.
        return axisParams[axis].getSlope()
                * (destinationRaw[axis] - axisParams[axis].getOffset());
    }

    /**
     * Get the names of axes from the axis parameters.
     *
     * @return Array of Strings
     * @throws IOException on IO error
     */
    @Override
    public final String[] getAxesNames() throws IOException {
        String[] axisNames = new String[size];

        for (int i = 0; i < size; i++) {
            axisNames[i] = axisParams[i].getName();
        }
        return axisNames;
    }

    /**
     * Get the name of one axis
     *
     * @param axis axis integer number
     * @return String
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public String getAxisName(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].getName();
    }

    /**
     * Set the names of axes TODO: Send name change to the device.
     *
     * @param names array of String names
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public void setAxesNames(String[] names) throws IOException {
        checkLength(names.length);
        for (int i = 0; i < names.length; i++) {
            axisParams[i].setName(names[i]);
        }
    }

    /**
     * Set the name of requested axis TODO: Send name change to the device.
     *
     * @param axis axis integer number
     * @param name String
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public void setAxisName(int axis, String name) throws IOException {
        checkIndex(axis);
        axisParams[axis].setName(name);
    }

    /**
     * Return stage controller name from the device parameters.
     *
     * @return String
     * @throws IOException on IO error
     */
    @Override
    public final String getDeviceName() throws IOException {
        return deviceParams.getName();
    }

    /**
     * Sets the stage controller preferences name
     *
     * @param deviceName String
     */
    public final void setDeviceName(String deviceName) {
        deviceParams.setName(deviceName);
    }

    /**
     * Get the positions of each axis
     *
     * @return Array of doubles with positions in axes userunits
     * @throws IOException on IO error
     */
    @Override
    public final double[] getAxesPosition() throws IOException {
        double[] position = new double[size];
        double[] positionRaw = getPositionRawSpi();
        for (int i = 0; i < size; i++) {
            position[i] =
                    axisParams[i].getSlope() * (positionRaw[i]
                    - axisParams[i].getOffset());
        }
        return position;
    }

    /**
     * Get the position for requested axis
     *
     * @param axis axis integer number
     * @return Position in axis userunits
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final double getAxisPosition(int axis) throws IOException {
        checkIndex(axis);
        double[] positionRaw = getPositionRawSpi();
        return axisParams[axis].getSlope()
                * (positionRaw[axis] - axisParams[axis].getOffset());
    }

    /**
     * Set the offset values for each axis to achieve the requested positions.
     *
     * @param pos array of requested positions
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public void setAxesPosition(double[] pos) throws IOException {
        checkLength(pos.length);
        // Solves raw = scale * pos + offset for the offset, so the current raw position now reads
        // as pos. Raw 2500, scale 1000 and pos 1.0 give offset 1500. Only the stored offsets
        // change; the device does not move.
        double[] positionRaw = getPositionRawSpi();
        for (int i = 0; i < size; i++) {
            axisParams[i].setOffset(positionRaw[i]
                    - axisParams[i].getScale() * pos[i]);
        }
    }

    /**
     * Set the offset value for a requested axis to achieve the requested
     * position.
     *
     * @param axis requested axis
     * @param pos requested position
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public void setAxisPosition(int axis, double pos) throws IOException {
        checkIndex(axis);
        // Same calculation as setAxesPosition for a single axis; the other offsets are unchanged.
        double[] positionRaw = getPositionRawSpi();
        axisParams[axis].setOffset(positionRaw[axis]
                - axisParams[axis].getScale() * pos);
    }

    /**
     * Get Status of axes
     *
     * @return {@link Status}
     * @throws IOException on IO error
     */
    @Override
    public Status[] getAxesStatus() throws IOException {
        // The device reports one status for all axes. Each element is a separate Status built from
        // that same value.
        Status value = getStatusSpi();
        Status[] result = new Status[size];
        for (int i = 0; i < size; i++) {
            result[i] = new Status(value.getValue());
        }
        return result;
    }

    /**
     * Get Status of requested axis
     *
     * @param axis axis integer number
     * @return {@link Status}
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final Status getAxisStatus(int axis) throws IOException {
        checkIndex(axis);
        // Reports the device-wide status for any valid index.
        return getStatusSpi();
    }

    /**
     * Get status of limit switches of axes
     *
     * @return Array of switch bits, 1=High, 0=Low
     * @throws IOException on IO error
     */
    @Override
    public byte[] getAxesSwitches() throws IOException {
        return getSwitchesSpi();
    }

    /**
     * Get status of limit switches of requested axis
     *
     * @param axis axis integer number
     * @return byte with switch bits, 1=High, 0=Low
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final byte getAxisSwitches(int axis) throws IOException {
        checkIndex(axis);
        // Switches are read for all axes, and the array is indexed by axis number.
        byte[] switches = getSwitchesSpi();
        return switches[axis];
    }

    /**
     * Initialize the axes. This is an asynchronous routine In some devices,
     * you must initialize the axes before motion can begin.
     *
     * @return {@link Result}
     * @throws IOException on IO error
     */
    @Override
    public synchronized Future<Result> initializeAxes()
            throws IOException {
        // Only a running worker or setDestinationRaw holds the lock, so this check sees only
        // operations already in progress. A task submitted while another is queued but not yet
        // started gets LOCKED from its worker instead. Initialization reports LOCKED here, where
        // the move methods report BUSY.
        if (rLock.isLocked()) {
            // An ImmediateFuture does not replace m_op, so a later stop or abort still cancels the
            // operation that is actually running.
            return new ImmediateFuture(Result.LOCKED);
        } else {
            try {
                // submit throws RejectedExecutionException when the executor refuses the task and
                // NullPointerException for a null task. Both reach the caller as IOException.
                m_op = exec.submit(new InitializeStage());
                return m_op;
            } catch (RejectedExecutionException | NullPointerException ex) {
                throw new IOException(ex);
            }
        }
    }

    /**
     * Initializes requested axis. This is an asynchronous routine In some
     * devices, you must initialize an axis before motion can begin.
     *
     * @param axis axis integer number
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public Future<Result> initializeAxis(int axis)
            throws IOException {
        checkIndex(axis);
        // Initializes every axis, not only the requested one.
        return initializeAxes();
    }

    /**
     * Returns true if any axis is at the corresponding limits.
     *
     * @return <code>true</code> if any axis is at the user limit
     * @throws IOException on IO error
     */
    @Override
    public boolean getAxesIsAtLimit() throws IOException {
        return isAtLimitSpi();
    }

    /**
     * Returns true if requested axis is at the corresponding limits.
     *
     * @param axis axis integer number
     * @return true if axis is at the user limit
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public boolean getAxisIsAtLimit(int axis) throws IOException {
        checkIndex(axis);
        return isAtLimitSpi();
    }

    /**
     * Checks if some axis is in motion or a method is in process
     *
     * @return <code>true</code> if some axis is busy
     * @throws IOException on IO error
     */
    @Override
    public boolean getAxesIsBusy() throws IOException {
        // Also true while a worker or setDestinationRaw holds the lock, even if the device itself
        // reports idle.
        return rLock.isLocked() || isBusySpi();
    }

    /**
     * Checks if requested axis is in motion or a method is in process
     *
     * @param axis axis integer number
     * @return true if controller is busy
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public boolean getAxisIsBusy(int axis) throws IOException {
        checkIndex(axis);
        return rLock.isLocked() || isBusySpi();
    }

    /**
     * Returns true if all axes are initialized
     *
     * @return <code>true</code> if all axes are initialized
     * @throws IOException on IO error
     */
    @Override
    public boolean getAxesIsInitialized() throws IOException {
        return isInitializedSpi();
    }

    /**
     * Returns true if requested axis is initialized Does not invoke the
     * stopFlag
     *
     * @param axis axis integer number
     * @return <code>true</code> if axis is initialized
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final boolean getAxisIsInitialized(int axis) throws IOException {
        checkIndex(axis);
        return isInitializedSpi();
    }

    /**
     * Returns true if any axis is in motion
     *
     * @return <code>true</code> if any axes is moving
     * @throws IOException on IO error
     */
    @Override
    public boolean getAxesIsMoving() throws IOException {
        return isMovingSpi();
    }

    /**
     * Returns true if requested axis is In motion
     *
     * @param axis axis integer number
     * @return <code>ture</code> if axis is moving
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public boolean getAxisIsMoving(int axis) throws IOException {
        checkIndex(axis);
        return isMovingSpi();
    }

    /**
     * Returns true if all axes can reach the requested positions.
     *
     * @param dest Array of double with requested positions in user units
     * @return <code>true</code> if position is reachable
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public boolean getAxesIsReachable(double[] dest) throws IOException {
        checkLength(dest.length);
        double[] destRaw = new double[size];
        for (int i = 0; i < size; i++) {
            // User positions become raw as scale * user + offset. With scale 1000 and offset 500,
            // a position of 2.0 becomes 2500.
            destRaw[i] =
                    axisParams[i].getScale() * dest[i] + axisParams[i].getOffset();
        }
        return isReachableRawSpi(destRaw);
    }

    /**
     * Checks if the requested position of a single axis is reachable
     *
     * @param axis axis integer number
     * @param dest requested position in user units
     * @return <code>true</code> if position is reachable
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public synchronized boolean getAxisIsReachable(int axis, double dest)
            throws IOException {
        checkIndex(axis);
        // The other axes keep their current raw destinations, so the test covers the full target
        // the device would see with only this axis changed. The array returned by
        // getDestinationRawSpi is written into directly.
        double[] destRaw = getDestinationRawSpi();
        destRaw[axis] =
                axisParams[axis].getScale() * dest + axisParams[axis].getOffset();
        return isReachableRawSpi(destRaw);
    }

    /**
     * Checks if all axes are ready
     *
     * @return <code>true</code> if ready
     * @throws IOException on IO error
     */
    @Override
    public boolean getAxesIsReady() throws IOException {
        return isReadySpi();
    }

    /**
     * Checks if requested axis is ready
     *
     * @param axis axis integer number
     * @return <code>true</code> if ready
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final boolean getAxisIsReady(int axis) throws IOException {
        checkIndex(axis);
        return isReadySpi();
    }

    /**
     * Load the configurations from the backing store
     */
    public final void loadConfigs() {
        // Common parameters load first, so loadConfigsSpi sees the loaded device and axis values.
        deviceParams.loadConfigs();
        for (AxisParameters a : axisParams) {
            a.loadConfigs();
        }
        loadConfigsSpi();
    }

    /**
     * Save configurations to the backing store
     */
    public final void saveConfigs() {
        // Common parameters are saved before the device-specific ones.
        deviceParams.saveConfigs();
        for (AxisParameters a : axisParams) {
            a.saveConfigs();
        }
        saveConfigsSpi();
    }

    /**
     * Move axes to the requested absolute positions. This is an asynchronous
     * routine
     *
     * @param dest Array of double with position in user units
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public final synchronized Future<Result> moveAxesAbsolute(double[] dest)
            throws IOException {
        checkLength(dest.length);
        // Returns BUSY without submitting when an operation holds the lock. m_op keeps pointing at
        // the running operation.
        if (rLock.isLocked()) {
            return new ImmediateFuture(Result.BUSY);
        }
        try {
            double[] destRaw = new double[size];
            for (int i = 0; i < size; i++) {
                destRaw[i] = axisParams[i].getScale() * dest[i]
                        + axisParams[i].getOffset();
            }
            // ABSOLUTE moves are checked in the worker for initialization and reachability before
            // the device moves.
            m_op = exec.submit(new MoveStage(destRaw, MoveStage.ABSOLUTE));
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
        return m_op;
    }

    /**
     * Move requested axis to requested absolute position. This is an
     * asynchronous routine
     *
     * @param axis axis integer number
     * @param dest Double with requested position in user units
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final synchronized Future<Result> moveAxisAbsolute(int axis, double dest)
            throws IOException {
        checkIndex(axis);
        if (rLock.isLocked()) {
            return new ImmediateFuture(Result.BUSY);
        }
        try {
            // The other axes are sent their current destinations, so only this axis moves.
            double[] destRaw = getDestinationRawSpi();
            destRaw[axis] = axisParams[axis].getScale() * dest
                    + axisParams[axis].getOffset();
            m_op = exec.submit(new MoveStage(destRaw, MoveStage.ABSOLUTE));
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
        return m_op;
    }

    /**
     * Move axes to the requested absolute positions without checking for
     * reachability. This is an asynchronous routine.
     *
     * @param dest Array of double with position in user units
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    public final synchronized Future<Result> moveAbsoluteNoCheck(double[] dest)
            throws IOException {
        checkLength(dest.length);
        if (rLock.isLocked()) {
            return new ImmediateFuture(Result.BUSY);
        }
        try {
            double[] destRaw = new double[size];
            for (int i = 0; i < size; i++) {
                destRaw[i] = axisParams[i].getScale() * dest[i]
                        + axisParams[i].getOffset();
            }
            // ABSOLUTE_NOCHECK skips the initialization and reachability tests and does not clear
            // stopFlag.
            m_op = exec.submit(new MoveStage(destRaw, MoveStage.ABSOLUTE_NOCHECK));
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
        return m_op;
    }

    /**
     * Move axes by requested amount This is an asynchronous routine.
     *
     * @param dist Array of double with requested displacement in user
     * units
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public final synchronized Future<Result> moveAxesRelative(double[] dist)
            throws IOException {
        checkLength(dist.length);
        if (rLock.isLocked()) {
            return new ImmediateFuture(Result.BUSY);
        }
        try {
            double[] distRaw = new double[size];
            for (int i = 0; i < size; i++) {
                // Displacements use only the scale, because the offset cancels in a difference.
                // With scale 1000, 0.5 user units becomes 500 raw.
                distRaw[i] = axisParams[i].getScale() * dist[i];
            }
            m_op = exec.submit(new MoveStage(distRaw, MoveStage.RELATIVE));
            return m_op;
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Move requested axis by requested amount This is an asynchronous routine.
     *
     * @param axis axis integer number
     * @param dist double requested displacement in user units
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final synchronized Future<Result> moveAxisRelative(int axis, double dist)
            throws IOException {
        checkIndex(axis);
        if (rLock.isLocked()) {
            return new ImmediateFuture(Result.BUSY);
        }
        try {
            double[] distRaw = new double[size];
            for (int i = 0; i < size; i++) {
                distRaw[i] = 0;
            }
            // Every other axis gets a zero displacement.
            distRaw[axis] = axisParams[axis].getScale() * dist;
            m_op = exec.submit(new MoveStage(distRaw, MoveStage.RELATIVE));
            return m_op;
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Move axes by requested amount without checking for reachability. This
     * is an asynchronous routine.
     * @param dist Array of double requested displacement in user units
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    public final synchronized Future<Result> moveRelativeNoCheck(double[] dist)
            throws IOException {
        checkLength(dist.length);
        if (rLock.isLocked()) {
            return new ImmediateFuture(Result.BUSY);
        }
        try {
            double[] distRaw = new double[size];
            for (int i = 0; i < size; i++) {
                distRaw[i] = axisParams[i].getScale() * dist[i];
            }
            // RELATIVE_NOCHECK skips the initialization and reachability tests and does not clear
            // stopFlag.
            m_op = exec.submit(new MoveStage(distRaw, MoveStage.RELATIVE_NOCHECK));
            return m_op;
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Set the destination for each axis without moving.
     *
     * @param dest Array of double requested position/displacement in user
     * units
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public final synchronized Result setAxesDestination(double[] dest)
            throws IOException {
        checkLength(dest.length);
        double[] destRaw = new double[size];
        for (int i = 0; i < size; i++) {
            destRaw[i] = axisParams[i].getScale() * dest[i]
                    + axisParams[i].getOffset();
        }
        // Unlike the move methods, this runs synchronously in the caller's thread and returns the
        // result directly.
        return setDestinationRaw(destRaw);
    }

    /**
     * Set the destination for one axis without moving
     *
     * @param axis axis integer number
     * @param dest double requested position in user units
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final synchronized Result setAxisDestination(int axis, double dest)
            throws IOException {
        checkIndex(axis);
        // Starts from the current destinations, so only this axis changes.
        double[] destRaw = getDestinationRawSpi();
        destRaw[axis] = axisParams[axis].getScale() * dest
                + axisParams[axis].getOffset();
        return setDestinationRaw(destRaw);
    }

    /**
     * Stop motion of axes. This will result in normal deccelleration
     *
     * @return {@link Result }
     * @throws IOException on IO error
     */
    @Override
    public final Result stopAxesMove() throws IOException {
        return stopMove();
    }

    /**
     * Stop motion of requested axis. This will result in normal deccelleration
     *
     * @param axis axis integer number
     * @return {@link Result }
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final synchronized Result stopAxisMove(int axis) throws IOException {
        checkIndex(axis);
        return stopMove();
    }

    /**
     * Get the linearity of each axis If linear, device will take only the axis
     * position into account when doing a move.
     *
     * @return array with axis linearity
     * @throws IOException on IO error
     */
    @Override
    public final boolean[] getAxesIsLinear() throws IOException {
        boolean[] linear = new boolean[size];
        for (int i = 0; i < linear.length; i++) {
            linear[i] = axisParams[i].isLinear();
        }
        return linear;
    }

    /**
     * Get the linearity of requested axis
     *
     * @param axis axis integer number
     * @return <code>true</code> if axis linear
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final boolean getAxisIsLinear(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].isLinear();
    }

    /**
     * Set the linearity of each axis If linear, device will take only the axis
     * position into account when doing a move.
     *
     * @param linear array with axis linearities
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public void setAxesIsLinear(boolean[] linear)
            throws IOException {
        checkLength(linear.length);
        for (int i = 0; i < size; i++) {
            axisParams[i].setLinear(linear[i]);
        }
    }

    /**
     * Set the linearity of requested axis If linear, device will take only the
     * axis position into account when doing a move.
     *
     * @param axis axis integer number
     * @param linear <code>true</code> if axis is linear
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public void setAxisIsLinear(int axis, boolean linear)
            throws IOException {
        checkIndex(axis);
        axisParams[axis].setLinear(linear);
    }

    /**
     * Get the accelerations in user units/sec2
     *
     * @return double array with each axes acceleration
     * @throws IOException on IO error
     */
    @Override
    public final double[] getAxesAcceleration() throws IOException {
        double[] accel = new double[size];
        double[] accelRaw = getAccelerationRawSpi();
        for (int i = 0; i < size; i++) {
            // Acceleration is a rate, so only the slope applies, not the offset.
            accel[i] = axisParams[i].getSlope() * accelRaw[i];
        }
        return accel;
    }

    /**
     * Get the acceleration of requested axis in user units/sec2
     *
     * @param axis axis integer number
     * @return double with requested axes acceleration
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final double getAxisAcceleration(int axis) throws IOException {
        checkIndex(axis);
        double[] accelRaw = getAccelerationRawSpi();
        return axisParams[axis].getSlope() * accelRaw[axis];
    }

    /**
     * Set the accelerations of the axes in user units/sec2 TODO: Correct with
     * linearity.
     *
     * @param accel double array with each axes acceleration
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public final void setAxesAcceleration(double[] accel)
            throws IOException {
        checkLength(accel.length);
        double[] accelRaw = new double[size];
        for (int i = 0; i < size; i++) {
            // Only the scale applies: with scale 1000, an acceleration of 2.5 becomes 2500 raw.
            accelRaw[i] = axisParams[i].getScale() * accel[i];
        }
        setAccelerationRawSpi(accelRaw);
    }

    /**
     * Set the acceleration of requested axis in user units/sec2 TODO: Correct
     * with linearity.
     *
     * @param axis axis integer number
     * @param accel double requested acceleration
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public final void setAxisAcceleration(int axis, double accel)
            throws IOException {
        checkIndex(axis);
        // Reads all raw accelerations, replaces one, and writes the whole array back.
        double[] accelRaw = getAccelerationRawSpi();
        accelRaw[axis] = axisParams[axis].getScale() * accel;
        setAccelerationRawSpi(accelRaw);
    }

    /**
     * Get the axes offsets
     *
     * @return double array with each axes offset
     * @throws IOException on IO error
     */
    @Override
    public double[] getAxesOffset() throws IOException {
        double[] offsets = new double[size];
        for (int i = 0; i < size; i++) {
            offsets[i] = axisParams[i].getOffset();
        }
        return offsets;
    }

    /**
     * Get the offset of requested axis
     *
     * @param axis axis integer number
     * @return double with axis offset
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public double getAxisOffset(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].getOffset();
    }

    /**
     * Set the axes offsets
     *
     * @param offset double array with each axes offset in raw units
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public void setAxesOffset(double[] offset) throws IOException {
        checkLength(offset.length);
        for (int i = 0; i < size; i++) {
            // Offsets are in raw units and are stored without conversion.
            axisParams[i].setOffset(offset[i]);
        }
    }

    /**
     * Set the requested axis offset
     *
     * @param axis axis integer number
     * @param offset double axis offset in raw units
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public void setAxisOffset(int axis, double offset) throws IOException {
        checkIndex(axis);
        axisParams[axis].setOffset(offset);
    }

    /**
     * Get the axes scales
     *
     * @return double array with each axes scale
     * @throws IOException on IO error
     */
    @Override
    public double[] getAxesScale() throws IOException {
        double[] scales = new double[size];
        for (int i = 0; i < size; i++) {
            scales[i] = axisParams[i].getScale();
        }
        return scales;
    }

    /**
     * Get requested axis scale
     *
     * @param axis axis integer number
     * @return double
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public double getAxisScale(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].getScale();
    }

    /**
     * Set the axes scales.
     *
     * @param scales double array with each axes scale
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public void setAxesScale(double[] scales) throws IOException {
        checkLength(scales.length);
        for (int i = 0; i < size; i++) {
            axisParams[i].setScale(scales[i]);
        }
    }

    /**
     * Set requested axis scale
     *
     * @param axis axis integer number
     * @param scale double
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public void setAxisScale(int axis, double scale) throws IOException {
        checkIndex(axis);
        axisParams[axis].setScale(scale);
    }

    /**
     * Get the speed or velocity of each axis.
     *
     * @return double array with each axes speed in user units/second.
     * @throws IOException on IO error
     */
    @Override
    public double[] getAxesSpeed() throws IOException {
        double[] speeds = new double[size];
        double[] speedsRaw = getSpeedRawSpi();
        for (int i = 0; i < size; i++) {
            // Speed is a rate, so only the slope applies, not the offset.
            speeds[i] = axisParams[i].getSlope() * speedsRaw[i];
        }
        return speeds;
    }

    /**
     * Get the speed or velocity of requested axis.
     *
     * @param axis axis integer number
     * @return double axis speed in user units/second.
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public double getAxisSpeed(int axis) throws IOException {
        checkIndex(axis);
        double[] speedRaw = getSpeedRawSpi();
        return axisParams[axis].getSlope() * speedRaw[axis];
    }

    /**
     * Set the speed or velocity of each axis.
     *
     * @param speed double array with each axes speed in user units/second.
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper array length
     */
    @Override
    public void setAxesSpeed(double[] speed) throws IOException {
        checkLength(speed.length);
        double[] speedRaw = new double[size];
        for (int i = 0; i < size; i++) {
            // Only the scale applies: with scale 1000, a speed of 2.5 becomes 2500 raw.
            speedRaw[i] = axisParams[i].getScale() * speed[i];
        }
        setSpeedRawSpi(speedRaw);
    }

    /**
     * Set the speed or velocity of requested axis.
     *
     * @param axis axis integer number
     * @param speed double axis speed in user units/second.
     * @throws IOException on IO error
     * @throws IllegalArgumentException on improper axis index
     */
    @Override
    public void setAxisSpeed(int axis, double speed) throws IOException {
        checkIndex(axis);
        double[] speedRaw = getSpeedRawSpi();
        // Reads all raw speeds, replaces one, and writes the whole array back.
        speedRaw[axis] = axisParams[axis].getScale() * speed;
        setSpeedRawSpi(speedRaw);
    }
/*
 * Some protected methods for subclasses
 */
    
    /**
     * Get the devicePrefs field
     */
    protected final Preferences getDevicePrefs() {
        return devicePrefs;
    }

    /**
     * Get the axesPrefs field
     */
    protected final Preferences[] getAxesPrefs() {
        return axesPrefs;
    }

    /*
     * Below here are methods meant to be overridden in subclasses
     */
    /**
     * Loads device specific configurations from the backing store
     */
    abstract protected void loadConfigsSpi();

    /**
     * Saves device specific configurations to the backing store
     */
    abstract protected void saveConfigsSpi();

    /**
     * Pings the device
     *
     * @return true if ping successful.
     * @throws IOException on IO error
     */
    abstract protected boolean pingSpi() throws IOException;

    /**
     * Device specific implementation of connect
     */
    abstract protected boolean connectSpi() throws IOException;

    /**
     * Device specific implementation of disconnect
     */
    abstract protected void disconnectSpi() throws IOException;

    /**
     * SPI reset
     *
     * @return <code>true</code> if successful
     * @throws IOException on IO error
     */
    abstract protected boolean resetSpi() throws IOException;

    /**
     * SPI enable
     *
     * @return {@link Result}
     * @throws IOException on IO error
     */
    abstract protected Result enableSpi() throws IOException;

    /**
     * SPI disable
     *
     * @return {@link Result}
     * @throws IOException on IO error
     */
    abstract protected Result disableSpi() throws IOException;

    /**
     * SPI GetAccelerationRaw
     *
     * @return device-dependant raw acceleration
     * @throws IOException on IO error
     */
    abstract protected double[] getAccelerationRawSpi() throws IOException;

    /**
     * SPI setAccelerationRaw
     *
     * @param accelRaw double
     * @throws IOException on IO error
     */
    abstract protected void setAccelerationRawSpi(double[] accelRaw)
            throws IOException;

    /**
     * SPI GetDestinationRaw
     *
     * @return double array with current destinations
     * @throws IOException on IO error
     */
    abstract protected double[] getDestinationRawSpi() throws IOException;

    /**
     * SPI setDestinationRaw
     *
     * @param destRaw double array with destinations.
     * @throws IOException on IO error
     */
    abstract protected void setDestinationRawSpi(double[] destRaw)
            throws IOException;

    /**
     * SPI getPositionRaw
     *
     * @return double array with raw positions
     * @throws IOException on IO error
     */
    abstract protected double[] getPositionRawSpi() throws IOException;

    /**
     * SPI getSpeedRaw
     *
     * @return double array with raw speeds
     * @throws IOException on IO error
     */
    abstract protected double[] getSpeedRawSpi() throws IOException;

    /**
     * SPI setSpeedRaw
     *
     * @param speedRaw double
     * @throws IOException on IO error
     */
    abstract protected void setSpeedRawSpi(double[] speedRaw)
            throws IOException;

    /**
     * SPI getStatus
     *
     * @return Status
     * @throws IOException on IO error
     */
    abstract protected Status getStatusSpi() throws IOException;

    /**
     * SPI Get Switches
     */
    abstract protected byte[] getSwitchesSpi() throws IOException;

    /**
     * SPI IsAtLimit
     */
    abstract protected boolean isAtLimitSpi() throws IOException;

    /**
     * SPI IsBusy
     */
    abstract protected boolean isBusySpi() throws IOException;

    /**
     * SPI IsConnected
     *
     * @return true if connected
     * @throws IOException on IO error
     */
    abstract protected boolean isConnectedSpi() throws IOException;

    /**
     * SPI isEnabled
     *
     * @return <code>true</code> if enabled
     * @throws IOException on IO error
     */
    abstract protected boolean isEnabledSpi() throws IOException;

    /**
     * SPI IsInitialized
     *
     * @return <code>true</code> if initialized
     * @throws IOException on IO error
     */
    abstract protected boolean isInitializedSpi() throws IOException;

    /**
     * SPI IsMoving
     *
     * @return <code>true</code> if moving
     * @throws IOException on IO error
     */
    abstract protected boolean isMovingSpi() throws IOException;

    /**
     * SPI IsReachableRaw
     *
     * @param destRaw double
     * @return <code>true</code> if destination is reachable
     * @throws IOException on IO error
     */
    abstract protected boolean isReachableRawSpi(double[] destRaw)
            throws IOException;

    /**
     * SPI IsReady
     *
     * @return <code>true</code> if ready
     * @throws IOException on IO error
     */
    abstract protected boolean isReadySpi() throws IOException;

    /**
     * Device Specific Implementation of Initialize
     *
     * @throws InterruptedException on interrupt
     * @throws IOException on IO error
     */
    abstract protected void initializeSpi() throws IOException,
            InterruptedException;

    /**
     * SPI MoveAbsoluteRaw
     *
     * @param destRaw Array of double with requested positions in raw units
     * @throws IOException on IO error
     */
    abstract protected void moveAbsoluteRawSpi(double[] destRaw)
            throws IOException, InterruptedException;

    /**
     * SPI MoveRelativeRaw
     *
     * @param distRaw Array of double with requested displacements in raw units
     * @throws IOException on IO error
     */
    abstract protected void moveRelativeRawSpi(double[] distRaw)
            throws IOException, InterruptedException;

    /**
     * SPI AbortMove
     *
     * @throws IOException on IO error
     */
    abstract protected void abortMoveSpi()
            throws IOException, InterruptedException;

    /**
     * SPI StopMove
     *
     * @throws IOException on IO error
     */
    abstract protected void stopMoveSpi()
            throws IOException, InterruptedException;
        
    // Internal checks that can throw RuntimeExceptions when need arises
    private void checkLength(int length) {
        // Every array argument must have exactly one entry per axis.
        if (length != size) {
            throw new IllegalArgumentException(
                    "array length must equal size: " + size);
        }
    }

    private void checkIndex(int axis) {
        // Valid indexes run from 0 to size - 1.
        if ((axis < 0) || (size <= axis)) {
            throw new IllegalArgumentException(
                    "axis must be in range 0.." + (size - 1));
        }
    }
    
    /**
     * Shared by abortAxesMove and abortAxisMove, so aborting one axis aborts all of them. It is
     * synchronized on the same monitor as the submit methods, so it cannot interleave with a
     * submission. It does not wait for the worker, which never holds that monitor.
     */
    private synchronized Result abortMove() throws IOException {
        // While stopFlag is still set from an earlier stop or abort, a repeated call returns
        // STOPPED without sending anything to the device. The flag is cleared only when a new
        // initialize, a checked move or setDestinationRaw starts.
        if (stopFlag) {
            return Result.STOPPED;
        }

        // Will signal the Callable worker to return even if busy
        // and pull the lock
        stopFlag = true;
        // cancel(false) does not interrupt the worker. It marks the Future returned to the caller
        // as cancelled, so its get throws CancellationException. The worker itself returns at its
        // next stopFlag check, and its result is discarded.
        if ((m_op != null) && !m_op.isDone()) {
            m_op.cancel(false);
        }

        try {
            abortMoveSpi();
            return Result.OK;
        } catch (InterruptedException | RejectedExecutionException | NullPointerException ex) {
            logger.log(Level.SEVERE, "abortMoveSpi failed", ex);
            throw new IOException(ex);
        }
    }

    /**
     * Same sequence as abortMove, but ends with stopMoveSpi. Shared by stopAxesMove and
     * stopAxisMove, so stopping one axis stops all of them.
     */
    private synchronized Result stopMove() throws IOException {
        if (stopFlag) {
            return Result.STOPPED;
        }

        // Will signal the Callable worker to return even if busy
        // and pull the lock
        stopFlag = true;
        if ((m_op != null) && !m_op.isDone()) {
            m_op.cancel(false);
        }

        try {
            stopMoveSpi();
            return Result.OK;
        } catch (InterruptedException | RejectedExecutionException | NullPointerException ex) {
            logger.log(Level.SEVERE, "stopMoveSpi failed", ex);
            throw new IOException(ex);
        }
    }

    /**
     * Runs in the caller's thread and takes the same lock as the workers. While an initialize or
     * move is in progress it returns LOCKED at once without touching the device; tryLock never
     * waits.
     */
    private Result setDestinationRaw(double[] destRaw) throws IOException {
        if (rLock.tryLock()) {
            try {
                // Clearing the flag here means the next stop or abort reaches the device again,
                // and checked moves no longer see an old stop.
                stopFlag = false;
                // The checks run in this order and the first failing one decides the result.
                // getAxesIsEnabled and getAxesIsInitialized can be overridden, and overriding them
                // changes these checks.
                if (!isConnected()) {
                    return Result.DISCONNECTED;
                }

                if (!getAxesIsEnabled()) {
                    return Result.DISABLED;
                }

                if (!getAxesIsInitialized()) {
                    return Result.UNINITIALIZED;
                }

                if (!isReachableRawSpi(destRaw)) {
                    return Result.UNREACHABLE;
                }

                setDestinationRawSpi(destRaw);
            } catch (IOException ex) {
                throw new IOException(ex);
            } finally {
                // Early returns also pass through here, so the lock is released on every path.
                rLock.unlock();
            }
            // Reached only after setDestinationRawSpi returned without an exception.
            return Result.OK;
        }
        return Result.LOCKED;
    }
    
    private class InitializeStage implements Callable<Result> {

        /**
         * Clears stopFlag in the caller's thread before submission, so a stop issued after
         * construction still ends this task.
         */
        public InitializeStage() {
            stopFlag = false;
        }

        @Override
        public Result call() throws IOException {
            // As in MoveStage.call, the lock is taken only in the worker and released in finally
            // by this thread. A concurrent operation makes this task report LOCKED.
            if (rLock.tryLock()) {
                try {
                    if (!isConnectedSpi()) {
                        return Result.DISCONNECTED;
                    }

                    if (!isEnabledSpi()) {
                        return Result.DISABLED;
                    }

                    // A device that is not ready before initialization is reported as BUSY, not
                    // waited for.
                    if (!isReadySpi()) {
                        return Result.BUSY;
                    }

                    if (stopFlag) {
                        return Result.STOPPED;
                    }

                    initializeSpi();

                    // A stop that arrived during initializeSpi ends the task before polling.
                    if (stopFlag) {
                        return Result.STOPPED;
                    }

                    // Same 100 ms polling as MoveStage, also with no timeout.
                    while (!isReadySpi()) {
                        if (stopFlag) {
                            return Result.STOPPED;
                        }
                        Thread.sleep(100);
                    }

                } catch (InterruptedException ex) {
                    return Result.STOPPED;
                } catch (IOException ex) {
                    throw new IOException(ex);
                } finally {
                    rLock.unlock();
                }

                return Result.OK;
            }
            return Result.LOCKED;
        }
    }
    
    private class MoveStage implements Callable<Result> {
        // Parameters for which check to perform in worker thread

        static final int ABSOLUTE = 1;
        static final int RELATIVE = 2;
        static final int ABSOLUTE_NOCHECK = 3;
        static final int RELATIVE_NOCHECK = 4;
        boolean check = true;
        double[] value;
        int methodID;

        /**
         * This runs in the caller's thread, inside a synchronized submit method. ABSOLUTE and
         * RELATIVE clear stopFlag here, before submission, so a stop issued after this point but
         * before the worker starts is still seen by the worker. The NOCHECK variants leave
         * stopFlag as it is, so a flag left set by an earlier stop or abort makes them return
         * STOPPED at the first check.
         */
        public MoveStage(double[] value, int methodID) {
            this.value = value;
            this.methodID = methodID;
            switch (methodID) {
                case ABSOLUTE:
                case RELATIVE:
                    check = true;
                    stopFlag = false;
                    return;
                case ABSOLUTE_NOCHECK:
                case RELATIVE_NOCHECK:
                    check = false;
                    return;
            }
            // Reached only for a methodID other than the four constants. The submit methods catch
            // only RejectedExecutionException and NullPointerException, so this
            // IllegalArgumentException reaches their caller unwrapped.
            throw new IllegalArgumentException("Improper methodID");
        }

        @Override
        public Result call() throws IOException {
            // The lock is taken here, in the worker thread, not when the task is submitted. It is
            // held only while the move runs. If another operation already holds it, this task does
            // nothing and reports LOCKED. Every path below releases it in the finally block from
            // this same thread, which ReentrantLock requires.
            if (rLock.tryLock()) {
                try {
                    if (!isConnectedSpi()) {
                        return Result.DISCONNECTED;
                    }

                    if (!isEnabledSpi()) {
                        return Result.DISABLED;
                    }

                    if (!isReadySpi()) {
                        return Result.BUSY;
                    }

                    if (stopFlag) {
                        return Result.STOPPED;
                    }

                    // NOCHECK moves skip both the initialization test and the reachability test.
                    if (check) {
                        if (!isInitializedSpi()) {
                            return Result.UNINITIALIZED;
                        }
                        double[] dest = new double[size];
                        switch (methodID) {
                            case ABSOLUTE:
                                // ABSOLUTE tests the same array that is later passed to
                                // moveAbsoluteRawSpi.
                                dest = value;
                                break;
                            // A relative displacement is checked against the absolute target it
                            // produces. For example, raw position 1200 plus displacement 300 is
                            // tested as 1500.
                            case RELATIVE:
                                double[] pos = getPositionRawSpi();
                                for (int i = 0; i < size; i++) {
                                    dest[i] = value[i] + pos[i];
                                }
                                break;
                        }
                        if (!isReachableRawSpi(dest)) {
                            return Result.UNREACHABLE;
                        }
                    }

                    switch (methodID) {
                        case ABSOLUTE:
                        case ABSOLUTE_NOCHECK:
                            moveAbsoluteRawSpi(value);
                            break;
                        case RELATIVE:
                        case RELATIVE_NOCHECK:
                            moveRelativeRawSpi(value);
                            break;
                    }

                    // A stop that arrived while the move command was being sent ends the task
                    // before polling starts.
                    if (stopFlag) {
                        return Result.STOPPED;
                    }

                    // Polls every 100 ms until the device reports ready. There is no timeout, so
                    // the task ends only when the device becomes ready, stopFlag is set, or the
                    // thread is interrupted.
                    while (!isReadySpi()) {
                        if (stopFlag) {
                            return Result.STOPPED;
                        }
                        Thread.sleep(100);
                    }

                } catch (InterruptedException ex) {
                    // Interruption is reported as STOPPED rather than as an exception.
                    return Result.STOPPED;
                } catch (IOException ex) {
                    // The device error is kept as the cause. Future.get delivers it wrapped in an
                    // ExecutionException.
                    throw new IOException(ex);
                } finally {
                    rLock.unlock();
                }

                // Reached only when polling ended because the device became ready and no stop was
                // seen.
                return Result.OK;
            }
            return Result.LOCKED;
        }
    }
    
    /**
     * An already completed Future for results decided at submission time, such as BUSY or LOCKED.
     * isDone is always true, get never blocks or throws, and cancel has no effect.
     */
    private class ImmediateFuture implements Future<Result> {

        private final Result value;

        public ImmediateFuture(Result value) {
            this.value = value;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Result get() throws InterruptedException, ExecutionException {
            return value;
        }

        @Override
        public Result get(long timeout, TimeUnit unit) 
                throws InterruptedException, ExecutionException, TimeoutException {
            return value;
        }
    }
}
