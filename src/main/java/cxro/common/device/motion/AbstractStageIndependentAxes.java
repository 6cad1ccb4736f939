package cxro.common.device.motion;

import java.io.IOException;
import java.util.ArrayList;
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
 * An abstract implementation of StageController that includes facilities
 * for maintaining configuration information for the stage. The information
 * is stored in two classes: DeviceParameters and AxisParameters. These
 * classes provide facilities for mapping raw values to scaled values, along
 * with facilities for maintaining these settings.
 * <p>
 * Stages should extend this class. 
 * Stages should provide data encoded as raw values. These values are
 * scaled and offset as floating point doubles as needed.
 **/
public abstract class AbstractStageIndependentAxes implements StageController {
    
    private static final Logger logger = Logger.getLogger(
            AbstractStageIndependentAxes.class.getName());

    /**
     * Provides a pool of thread to execute move commands asynchronously.
     */
    private final ExecutorService exec = Executors.newCachedThreadPool();
    
    /**
     * Locks are used to prevent two calls to exec at the same time, which
     * would potentially alter the state of m_ops twice during a given wait.
     */
    private final ReentrantLock[] rLock;
    

    /** 
     * Maintains references to futures of moves requested.
     */
    private final ArrayList<Future<Result>> m_ops;
    
    /**
     * The stage constructor uses the nodeName to specify a set of
     * preferences that describes configuration parameters for the stage
     * and the stage axes.
     */
    protected final String nodeName;
    
    /**
     * The number of stage axes, or number of independently controllable
     * components.
     */
    protected final int size;
    
    /**
     * Preferences for device are extracted based on this node.
     */
    protected final Preferences devicePrefs;
    
    /**
     * Preferences for each axis are extracted based on the nodes below
     * this node. Saved values as based at
     * "/nodeName/axisNumber" for each axis within this device.
     */
    protected final Preferences[] axesPrefs;
    
    /**
     * Contains parameters for this device.
     * Initially these are loaded from the device preferences during
     * the constructor, and then the preferences should be updated when
     * saveConfigs is called.
     */
    protected DeviceParameters deviceParams;
    
    /**
     * Contains collection of parameters for this device, one for each axis.
     */
    protected AxisParameters[] axisParams;

    /**
     * Stores a flag that tells the move task that it should stop, even
     * if the device was successfully moved. This flag is cleared when a
     * destination is set and when an initialize, absolute move or relative
     * move is requested; but is not cleared during direct
     * abortMove or stopMove commands.  During these direct commands, the
     * value is set to True. This avoids a race condition between the move
     * task and these direct commands, where the move task may not get
     * completed even if the direct command returns after the device is moved.
     */
    protected boolean[] stopFlag;
    
    /**
     * Load parameters for the device and for each axis and prepare to
     * asynchronously issue move commands.
     * @param nodeName name of preference node containing parameters for
     * this stage.
     * @param size number of independently controllable components or axes.
     * @throws IllegalArgumentException if size lest than or equal to zero.
     **/
    protected AbstractStageIndependentAxes(String nodeName, int size) {
        // Zero or negative sizes are refused before any preferences node is created.
        if (size <= 0)
            throw new IllegalArgumentException(
                    "size must be positive integer");
        
        this.size = size;
        this.nodeName = nodeName;

        rLock = new ReentrantLock[size];
        
        // Initialize operations array with null values
        m_ops = new ArrayList<Future<Result>>(size);
        stopFlag = new boolean[size];

        // load configurations
        devicePrefs = Preferences.systemRoot().node(nodeName);
        deviceParams = new DeviceParameters(devicePrefs);  
        axesPrefs = new Preferences[size];
        axisParams = new AxisParameters[size];
        // All per-axis arrays are filled in one pass, so index i names the same axis in axesPrefs,
        // axisParams, rLock, m_ops and stopFlag. m_ops gets one null per axis because set(i, ...)
        // in the move methods needs the entries to exist. The capacity passed to the list
        // constructor alone leaves it empty.
        for ( int i = 0; i < size; i++ ) {
            // Axis nodes are children of the device node, named by axis index. For example, axis 2
            // of node "stage" is stored under "stage/2".
            axesPrefs[i] = Preferences.systemRoot().node(nodeName + "/" + i);
            axisParams[i] = new AxisParameters(axesPrefs[i]);

            rLock[i] = new ReentrantLock();
            // no operation has been requested yet for this axis
            m_ops.add(i,null);
            stopFlag[i] = false;
        }        
    }
    
    /**
     * The stage constructor uses the nodeName to specify a set of
     * preferences that describes configuration parameters for the stage
     * and the stage axes.
     * @return name of preference node containing parameters for this device.
     **/
    public final String getNodeName() { return nodeName; }
    
    /**
     * The number of stage axes, or number of independently controllable
     * components.
     * @return number of independently controllable axes.
     **/
    @Override
    public final int getSize() throws IOException { return size; }

    /** 
     * Return the device parameters. 
     * @return the device parameters.
     **/
    public DeviceParameters getDeviceParameters() {
        return deviceParams;
    }

    /** 
     * Return the array of axis parameters. 
     * @return the array of axis parameters.
     **/
    public AxisParameters[] getAxisParameters() {
        return axisParams;
    }

    /**
     * Connect to the device. Calls connectSpi() to implement device-specific
     * operations.
     * @return true if connection succeeds.
     * @throws IOException if connection fails, or underlying device fails.
     **/
    @Override
    public final boolean connect() throws IOException { return connectSpi(); }
    
    /**
     * Disconnect from the device. Calls disconnectSpi() to implement
     * device-specific operations.
     * @throws IOException if disconnection fails, or underlying device fails.
     **/
    @Override
    public final void disconnect() throws IOException { disconnectSpi(); }
    
    /**
     * Returns whether or not the device is currently connected. Throws
     * IOException if communications to the device fail.  Calls 
     * isConnectedSpi() to implement device-specific operations.
     * @return true if the device is connected to this class.
     * @throws IOException if communications to the device fail.
     **/
    @Override
    public final boolean isConnected() throws IOException {
        return isConnectedSpi();
    }

    /**
     * Tests the communication with the stage. If the stage is not currently
     * connected, it attempts to commect to the device
     * If the communication fails, it returns false. Calls 
     * pingSpi() to implement device-specific operations.
     * @return true when communication is successful.
     * @throws IOException if communications to the device fail.
     **/    
    @Override
    public boolean ping() throws IOException {
        // When not connected, the result of connecting is returned and pingSpi() is not called.
        if (!isConnectedSpi()) return connectSpi();
        else return pingSpi();
    }
    
   /**
    * Resets the device by calling resetSpi(), for use when the device is
    * not able to reconnect and re-download the parameters.
    * @return boolean True if reconnection was successful.
    * @throws IOException if there is trouble reattaching to the device.
    */
    @Override
    public boolean reset() throws IOException {
        return resetSpi();
    }
    
    /**
     * Abort the moves of all axes without decelerating. The abortMoveSpi()
     * is called for each axis in an effort to abort all axes, even if
     * exceptions are received. Methods that are successful are collected
     * before exceptions are thrown. If any axis throws an exception, a
     * single unspecified IOException is thrown afterwards.  If any 
     * axis returns a value other than Result.OK, then Result.OTHER is
     * returned by this method. If all calls return Result.OK, then 
     * Result.OK is returned by this method.

     * Axes are aborted in order with the lowest indexed axis first.
     * @return status-dependent value (see above)
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public final Result abortAxesMove() throws IOException {
        boolean error = false;
        
        boolean exception = false;

        int i = 0;
        while ( i < size ) {
            try {
                // Goes through abortMove, so an axis whose stop flag is already set yields
                // Result.STOPPED, and the overall result becomes Result.OTHER. A failing axis does
                // not keep later axes from being aborted.
                if ( abortMove(i) != Result.OK )     error = true;
            }
            catch ( IOException x ) {
                exception = true; 
            }
            i++;
        }
        // Thrown only after every axis was tried. The individual causes are not attached.
        if (exception) {
            throw new IOException("Unspecified abortAxisMove exceptions.");
        }
        if (error)  return Result.OTHER;
        else return Result.OK;
    }
    
    /**
     * Abort the move on specified axis without decelerating. Issue the
     * abort move command to the destination axis.
     * Calls abortMoveSpi() to implement device-specific operations. A 
     * IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * @param axis numeric specifier of axis to abort.
     * @return Result.OK, or Result.STOPPED if the axis was already stopped.
     * @throws IOException if abortMoveSpi() fails.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final synchronized Result abortAxisMove(int axis) throws IOException {
        // Holding the object monitor here and in abortMove does not wait on running move tasks.
        // Those tasks run on pool threads and take only the axis lock, so an abort goes ahead
        // while a move is in progress.
        checkIndex(axis);
        return abortMove(axis);
    }
    
    /**
     * Enables all of the axes. If an axis fails to enable, the method
     * continues to attempt to enable all axes. If any axis throws an
     * exception, a single unspecified IOException is thrown afterwards.
     * Result.OK is returned only if every axis returns Result.OK
     * after enableSpi is called. Otherwise, Result.OTHER is returned.
     * @return status-dependent value.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public Result enableAxes() throws IOException {
        boolean error = false;
        boolean exception = false;

        int i = 0;
        while ( i < size ) {
            try {
                // Every axis is tried, even after one returns a result other than OK or throws.
                // The single IOException afterwards carries no cause.
                if ( enableSpi(i) != Result.OK )    error = true;
            }
            catch ( IOException x ) {
                exception = true; 
            }
            i++;
        }
        if (exception) {
            throw new IOException("Unspecified exception(s).");
        }
        if (error) return Result.OTHER;
        else return Result.OK;
    }

    /**
     * Enables the specified axis.
     * Calls enableSpi() to implement device-specific operations. A 
     * IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * @param axis index number.
     * @return the result reported by enableSpi().
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final Result enableAxis(int axis) throws IOException {
        checkIndex(axis);
        return enableSpi(axis);
    }

    /**
     * Disables all of the axes. If an axis fails to disable, the method
     * continues to attempt to disable all axes. If any axis throws an
     * exception, a single unspecified IOException is thrown afterwards.
     * Result.OK is returned only if every axis returns Result.OK
     * after disableSpi is called. Otherwise, Result.OTHER is returned.
     * @return status-dependent value.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public Result disableAxes() throws IOException { 
        boolean error = false;
        boolean exception = false;

        int i = 0;
        while ( i < size ) {
            try {
                // Same rule as enableAxes: all axes are tried before any exception is thrown.
                if ( disableSpi(i) != Result.OK )    error = true;
            }
            catch ( IOException x ) {
                exception = true; 
            }
            i++;
        }
        if (exception) {
            throw new IOException("Unspecified exception(s).");
        }
        if (error) return Result.OTHER;
        else return Result.OK;
    }
    
    /**
     * Disable an axis at a low level.
     * Calls disableSpi() to implement device-specific operations. A 
     * IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * @param axis index number.
     * @return the result reported by disableSpi().
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public Result disableAxis(int axis) throws IOException { 
        checkIndex(axis);
        return disableSpi(axis);
    }

    /**
     * Returns the axes enabled status. If all axes are enabled, returns
     * `true'. If the status is `false', at least one of the axes is
     * disabled.
     * Calls isEnabledSpi() to implement device-specific operations.
     * @return `true' if device is enabled.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public boolean getAxesIsEnabled() throws IOException { 
        boolean enabled = true;
        boolean exception = false;
        
        int i = 0;
        while ( i < size ) {
            try {
                // Keeps querying after finding a disabled axis, so an exception on any axis is
                // still reported.
                if (!isEnabledSpi(i)) enabled = false;
            }
            catch ( IOException x ) {
                exception = true; 
            }
            i++;
        }
        if (exception) {
            throw new IOException("Unspecified exception(s).");
        }
        return enabled;
    }
    
     /**
     * Returns axis enabled status.
     * Calls isEnabledSpi() to implement device-specific operations. 
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive. 
     * @param axis The axis to interrogate.
     * @return `true' if axis is enabled.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public boolean getAxisIsEnabled(int axis) throws IOException {
        checkIndex(axis);
        return isEnabledSpi(axis);
    }
    
    /**
     * Returns the last requested destinations for all axes.
     * Calls getDestinationRawSpi() to implement device-specific operations.
     * @return requested destination for each axis.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public double[] getAxesDestination() throws IOException { 
        double[] destination = new double[size];
        int i = 0;
        while ( i < size ) {
            double destinationRaw = getDestinationRawSpi( i );
            // Raw to user units is slope * (raw - offset). The raw-direction conversions use scale
            // instead of slope. Example: slope 0.001, offset 50 and raw 2550 give 2.5.
            destination[i] = axisParams[i].getSlope() * 
                (destinationRaw - axisParams[i].getOffset()); 
            i++;
        }
        return destination;
    }
    
    /**
     * Returns the last requested destination for specified axis.
     * Calls getDestinationRawSpi() to implement device-specific operations.
     * @param axis The axis to interrogate.
     * @return destination for specified axis.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public double getAxisDestination(int axis) throws IOException { 
        checkIndex(axis);
        double destinationRaw = getDestinationRawSpi(axis);
        return axisParams[axis].getSlope() * 
                (destinationRaw - axisParams[axis].getOffset());
    }

    /**
     * Returns stage axis names.
     * @return String array.
     */
    @Override
    public final String[] getAxesNames() throws IOException {
        String[] axisNames = new String[size];
        
        int i = 0;
        while ( i < size ) {
            axisNames[i] = axisParams[i].getName();
            i++;
        }
        return axisNames;
    }

    /**
     * Returns axis name.
     * @param axis The axis to interrogate.
     * @return name of the specified axis.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public String getAxisName(int axis) throws IOException { 
        checkIndex(axis);
        return axisParams[axis].getName();
    }
    
    /**
     * Sets names for all axes.
     * @param names name string for each axis.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public void setAxesNames(String[] names) throws IOException { 
        // Checked before any name is changed, so a wrong-length array leaves all names as they
        // were.
        checkLength(names.length);

        int i = 0;
        while ( i < names.length ) {
            axisParams[i].setName(names[i]);
            i++;
        }
    }

    /**
     * Sets name for specified axis.
     * @param axis specifies the axis of interest.
     * @param name name string for specified axis.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public void setAxisName(int axis, String name) throws IOException { 
        checkIndex(axis);
        axisParams[axis].setName(name);
    }

    /**
     * Return the device name.
     * @return a string containing the device name.
     **/
    @Override
    public final String getDeviceName() throws IOException { 
        return deviceParams.getName();
    }

    /**
     * Set the device name.
     * @param deviceName A string containing the device name.
     **/
    public final void setDeviceName(String deviceName) { 
        deviceParams.setName(deviceName);
    }

    /**
     * Calls getPositionRawSpi(), then scales and offsets the raw data.
     * @return position vector of all axes.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public final double[] getAxesPosition() throws IOException {
        double[] position = new double[size];
        int i = 0;
        while (i < size) {
            position[i] = axisParams[i].getSlope() *
                    (getPositionRawSpi(i) - axisParams[i].getOffset());
            i++;
        }
        return position;
    }

    /**
     * Calls getPositionRawSpi(), then scales and offsets the raw data.
     * @param axis specifies the axis of interest.
     * @return position of the specified axis.
     * @throws IOException if the method fails to return when called.
     **/
    @Override
    public final double getAxisPosition(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].getSlope() *
                (getPositionRawSpi(axis) - axisParams[axis].getOffset());
    }

    /**
     * Sets temporary position offset for all axes using the current scale,
     * as stored in the axis parameter.
     * Calls getPositionRawSpi() to interrogate each axis.
     * @param pos position for each axis.
     * @throws IOException if the communications with the device fails.
     **/
    @Override
    public void setAxesPosition(double[] pos) throws IOException {
        // The length is checked before any axis is touched, so a wrong-length array changes no
        // offset.
        checkLength(pos.length);

        int i = 0;
        while ( i < size ) {
            // Picks the offset that makes the present raw position read as pos. Example: raw
            // 10500, scale 1000 and pos 2 give offset 8500, and reading back slope * (10500 -
            // 8500) gives 2 when slope is 0.001. Axes are read and set in turn, so an IOException
            // leaves the earlier axes already changed.
            axisParams[i].setOffset( getPositionRawSpi(i) - 
                              axisParams[i].getScale() * pos[i] );
            i++;
        }
    }

    /**
     * Sets temporary position offset for a specified axis using the 
     * current scale, as stored in the axis parameter.
     * @param axis specifies the axis of interest.
     * @param pos position for the specified axis
     * @throws IOException if the communications with the device fails.
     **/
    @Override
   public void setAxisPosition(int axis, double pos) throws IOException {
        checkIndex(axis);
        // Same rule as setAxesPosition, for one axis: the new offset makes the present raw reading
        // map to pos under the current scale.
        axisParams[axis].setOffset(getPositionRawSpi(axis) - 
                               axisParams[axis].getScale() * pos);
    }

    /**
     * Returns the status for each axis.
     * Calls getStatusSpi() to do the work for each axis.
     * @return current status of each axis.
     * @throws IOException if the method fails to return when called.
     */    
    @Override
    public Status[] getAxesStatus() throws IOException {
        Status[] status = new Status[size];

        int i = 0;
        while ( i < size ) {
            status[i] = getStatusSpi( i );
            i++;
        }
        return status;
    }
    
    /**
     * Returns current status for a specified axis.
     * Calls getStatusSpi() to do the work for the specified axis
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * @param axis specifies the axis of interest.
     * @return current status of the specified axis.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */    
    @Override
    public Status getAxisStatus(int axis) throws IOException {
        checkIndex(axis);
        return getStatusSpi(axis);
    }

    /**
     * Returns switch status for all axes.
     * Calls getSwitchesSpi() to do the work for each axis.
     * @return switch settings enumerated by each axis.
     * @throws IOException if the method fails to return when called.
     */    
    @Override
    public byte[] getAxesSwitches() throws IOException {
        byte[] switches = new byte[size];

        int i = 0;
        while (i < switches.length) {
            switches[i] = getSwitchesSpi(i);
            i++;
        }
        return switches;
    }

    /**
     * Returns current switch settings for a specified axis.
     * Calls getSwitchesSpi() to do the work for a specified axis.
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * @param axis specifies the axis of interest.
     * @return switch settings enumerated by this axis.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public byte getAxisSwitches(int axis) throws IOException {
        checkIndex(axis);
        return getSwitchesSpi(axis);
    }

    /**
     * Initializes all axes asynchronously. Calls initializeSpi() for each
     * axis to implement device-specific operations, then polls every
     * 100 ms until the axis is ready. Returns Result.BUSY immediately if
     * any axis is locked.
     * @return Future giving the combined Result when all axes are done.
     * @throws IOException if the method fails to return when called.
     **/
    @Override
    public synchronized Future<Result> initializeAxes() throws IOException { 
        // Check if any of the axes are busy
        for (int i = 0; i < size; i++)
            if (rLock[i].isLocked()) return new ImmediateFuture(Result.BUSY);
        
        // Initialize each axis asynchronously
        for (int i = 0; i < size; i++)
            try {
                // Every axis was seen unlocked just above. Replacing the entry drops the previous
                // future, so later stop or abort calls can cancel only this newest task. If a
                // submit fails partway, the IOException is thrown while the tasks already
                // submitted for lower axes keep running.
                m_ops.set(i, exec.submit(new InitializeStage(i)));
            } catch (RejectedExecutionException | NullPointerException ex) {
                throw new IOException(ex);
            }
        
        // Return a CombinedFuture with aggregate results
        return new CombinedFuture(m_ops);
    }

    /**
     * Initializes the specified axis asynchronously.
     * Calls initializeSpi() to implement device-specific operations. 
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive. 
     * @param axis specifies the axis to be initialized.
     * @return Future giving the Result when initialization is complete.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public synchronized Future<Result> initializeAxis(int axis) throws 
            IOException {
        checkIndex(axis);
        
        // Return immediately if the axis is locked
        if (rLock[axis].isLocked()) return new ImmediateFuture(Result.LOCKED);
        
        // Initialize the axis asynchronously
        try {
            // A locked axis was already answered above with Result.LOCKED. initializeAxes and the
            // move methods answer the same case with Result.BUSY.
            m_ops.set(axis, exec.submit(new InitializeStage(axis)));
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
        
        // Return the future of this axis's operation
        return m_ops.get(axis);
    }

    /**
     * Tests state of limit sensors. Returns true if any axis is at a
     * limit.
     * Calls isAtLimitSpi() to implement device-specific operations.
     * @return `true' if any axis is at a limit.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public boolean getAxesIsAtLimit() throws IOException {
        // Stops at the first axis at a limit, and later axes are not queried.
        for ( int i = 0; i < size; i++ )
            if ( isAtLimitSpi( i ) )     return true;
        return false;
    }
    
    /**
     * Tests state of limit sensor.
     * Calls isAtLimitSpi() to implement device-specific operations. 
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive. 
     * @param axis The axis to interrogate.
     * @return `true' if axis is at one of the limits.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public boolean getAxisIsAtLimit(int axis) throws IOException {
        checkIndex(axis);
        return isAtLimitSpi(axis);
    }
    
    /**
     * Returns true if any axis is busy.
     * Calls isBusySpi() to implement device-specific operations. 
     * @return ‘true’ if any axis is busy.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public boolean getAxesIsBusy() throws IOException {
        // The lock test comes first, so an axis with a running task is reported busy without
        // asking the device. The loop stops at the first busy axis.
        for ( int i = 0; i < size; i++ )
            if ( rLock[i].isLocked() || 
                 isBusySpi( i ) )        return true;
        return false;
    }
    
    /**
     * Tests if axis is busy, either because an operation holds its lock
     * or because isBusySpi(axis) reports it busy. An
     * IllegalArgumentException is thrown 
     * if the axis specified is not within the range zero to size-1, 
     * inclusive. 
     * @param axis The axis to interrogate.
     * @return `true' if axis is busy.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final boolean getAxisIsBusy(int axis) throws IOException {
        checkIndex(axis);
        // Busy covers both a running task in this class and the device's own busy state.
        return ( rLock[axis].isLocked() || 
                 isBusySpi(axis) );        
    }
    
    /**
     * Tests if all axes are initialized.  Calls isInitializedSpi() for
     * each axis.
     * @return ‘true’ if stage has been initialized.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public boolean getAxesIsInitialized() throws IOException { 
        // Stops at the first uninitialized axis.
        for ( int i = 0; i < size; i++ )
            if ( !isInitializedSpi( i ) )   return false;
            
        return true;
    }

    /**
     * Tests if specified axis is initialized. Calls isInitializedSpi() 
     * to implement device-specific operations. An IllegalArgumentException 
     * is thrown if the axis specified is not within the range zero to size-1, 
     * inclusive.
     * @param axis specifies the axis to interrogate.
     * @return `true' if stage has been initialized.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final boolean getAxisIsInitialized(int axis) 
            throws IOException {
        checkIndex(axis);
        return isInitializedSpi(axis);
    }
    
    /**
     * Returns true if any axis is moving. Calls isMovingSpi() for each axis.
     * @return 'true' if any axis is moving.
     * @throws IOException if communication with the executor fails.
     **/
    @Override
    public boolean getAxesIsMoving() throws IOException {
        // Stops at the first moving axis.
        for ( int i = 0; i < size; i++ )
            if ( isMovingSpi(i) ) return true;
        
        return false;
    }

    /**
     * Returns true if an axis is moving. Calls isMovingSpi() for the axis.
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.  
     * @return 'true' if an axes specified by 'axis' is moving.
     * @throws IOException if communication with the executor fails.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    @Override
    public boolean getAxisIsMoving(int axis) throws IOException {
        checkIndex(axis);
        return isMovingSpi(axis);
    }
    
    /**
     * Tests if all axes are able to be moved to the specified destinations. 
     * Scales and offsets the specifed destinations and calls 
     * isReachableRawSpi(). Returns `true' if the stage reaches these
     * destinations.
     * @param dest Destination of interest for each axis.
     * @return `true' if stage reaches this destination.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public boolean getAxesIsReachable(double[] dest) throws IOException { 
        checkLength(dest.length);
        
        for ( int i = 0; i < size; i++ ) {
            // Uses the same scale * dest + offset conversion as the absolute moves. It therefore
            // tests the same raw target a move would use, as long as scale and offset are not
            // changed in between.
            double destRaw = axisParams[i].getScale() * dest[i] + 
                              axisParams[i].getOffset();
            // Stops at the first unreachable axis, and later axes are not queried.
            if ( !isReachableRawSpi( i, destRaw ) )    return false;
        }
        return true;
    }
    
    /**
     * Tests if axis is able to be moved to the specified destination. 
     * The current settings (scale and offset) for the axis are used to
     * compute the raw destination.
     * Returns `true' if the axis reaches this destination.
     * @param axis The axis to interrogate.
     * @param dest Destination of interest.
     * @return `true' if stage reaches this destination.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final boolean getAxisIsReachable(int axis, double dest) 
            throws IOException {
        checkIndex(axis);
        double destRaw = axisParams[axis].getScale() * dest + 
                          axisParams[axis].getOffset();
        return isReachableRawSpi(axis, destRaw);
    }
    
    /**
     * Tests if all axes are ready. Calls isReadySpi() for each axis.
     * @return ‘true' if all axes are ready.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public boolean getAxesIsReady() throws IOException { 
        // Stops at the first axis that is not ready.
        for ( int i = 0; i < size; i++ )
            if ( !isReadySpi(i) ) return false;
        return true;
    }

    /**
     * Tests if axis is ready. Calls isReadySpi()
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.  
     * @param axis specifies the axis to interrogate.
     * @return `true' if axis is ready.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final boolean getAxisIsReady(int axis) throws IOException {
        checkIndex(axis);
        return isReadySpi(axis);
    }

    /**
     * Loads the parameters from the device (base) preferences node first
     * and then from each of the axis (leaf) nodes, then calls
     * loadConfigsSpi().
     **/
    public final void loadConfigs() {
        // Load each of the classes that maintain parameters
        deviceParams.loadConfigs();
        // Device and axis parameters are loaded before loadConfigsSpi(), so the subclass hook
        // already sees the new values.
        for (AxisParameters axisParam : axisParams)
            axisParam.loadConfigs();
        // Load any device-specific specifications
        loadConfigsSpi();
    }

    /**
     * Saves the parameters for the device and for each axis into the
     * device (base) preferences node first and then each of the axis
     * (leaf) root.
     **/
    public final void saveConfigs() {
        deviceParams.saveConfigs();
        // Same order as loading: the shared parameters are saved first, then saveConfigsSpi()
        // runs.
        for (AxisParameters axisParam : axisParams)
            axisParam.saveConfigs();
        // Save any device-specific configurations
        saveConfigsSpi();
    }

    /**
     * Moves all axes to the specified positions scaling the inputs by the
     * scale factors. A move is submitted asynchronously for each axis;
     * returns Result.BUSY immediately if any axis is locked.
     * Calls moveAbsoluteRawSpi() to implement device-specific operations.
     * The currently selected model for each axis's
     * position is applied to compute these destinations. 
     * @param dest destination of all axes.
     * @return Future giving the combined Result when all moves are done.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public final synchronized Future<Result> moveAxesAbsolute(double[] dest) 
            throws IOException {
        checkLength(dest.length);
        
        // Check if any of the axes are busy
        for (int i = 0; i < size; i++)
            if (rLock[i].isLocked()) return new ImmediateFuture(Result.BUSY);

        // Move each axis asynchronously
        for (int i = 0; i < size; i++)
            try {
                // Converts user units to raw as scale * dest + offset, using the values in effect
                // now. Later changes to scale or offset do not alter a move that is already
                // submitted. Example: scale 1000, offset 50 and dest 2.5 give raw 2550.
                double destRaw = axisParams[i].getScale() * dest[i] + 
                                  axisParams[i].getOffset();
                // Same partial-failure rule as initializeAxes: if a submit throws, lower axes
                // already have moves under way when the IOException reaches the caller.
                m_ops.set(i, exec.submit(
                        new MoveStage(i, destRaw, MoveStage.ABSOLUTE)));
            } catch (RejectedExecutionException | NullPointerException ex) {
                throw new IOException(ex);
            }
        
        // Return a CombinedFuture with aggregate results
        return new CombinedFuture(m_ops);
    }
    
    /**
     * Moves the axis to the specified positions scaling the input by the
     * scale factors. An IllegalArgumentException is thrown if the axis 
     * specified is not within the range zero to size-1, inclusive.
     * Calls moveAbsoluteRawSpi() to implement device-specific operations.
     * The currently selected model for each axis's
     * position is applied to compute the destination.
     * @param axis Axis to move.
     * @param dest destination of specified axis.
     * @return Future giving the Result when the move is complete.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final synchronized Future<Result> moveAxisAbsolute(
            int axis, double dest) throws IOException {
        checkIndex(axis);
        
        // Return immediately if the axis is locked
        if (rLock[axis].isLocked()) return new ImmediateFuture(Result.BUSY);

        // Move the axis asynchronously
        try {
            double destRaw = axisParams[axis].getScale() * dest + 
                              axisParams[axis].getOffset();
            m_ops.set(axis, exec.submit(
                    new MoveStage(axis, destRaw, MoveStage.ABSOLUTE)));
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
        
        // Return the future of this axis's operation
        return m_ops.get(axis);
    }
    
    /**
     * Calls checkIndex(axis), scales and offsets the provided destination,
     * tests for locks, and then submits an absolute move that skips the
     * initialization and reachability checks.
     * @param axis Axis to move.
     * @param dest destination in specified (scaled, offset) units.
     * @return Future giving the Result when the move is complete.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    public final synchronized Future<Result> moveAbsoluteNoCheck(
            int axis, double dest) throws IOException {
        checkIndex(axis);

        // Return immediately if the axis is locked
        if (rLock[axis].isLocked()) return new ImmediateFuture(Result.BUSY);

        // Move the axis asynchronously
        try {
            double destRaw = axisParams[axis].getScale() * dest + 
                              axisParams[axis].getOffset();
            // ABSOLUTE_NOCHECK skips only the initialization and reachability tests.
            // MoveStage.call() still checks connection, enable, readiness and the stop flag, and
            // it does not clear a flag left by an earlier stop.
            m_ops.set(axis, exec.submit(
                    new MoveStage(axis, destRaw, MoveStage.ABSOLUTE_NOCHECK)));
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
        
        // Return the future of this axis's operation
        return m_ops.get(axis);
    }
        
    /**
     * Moves all axes by the specified amount scaling the input by the
     * scale factors. A move is submitted asynchronously for each axis;
     * returns Result.BUSY immediately if any axis is locked.
     * Calls moveRelativeRawSpi() to implement device-specific operations.
     * @param dist change in positions.
     * @return Future giving the combined Result when all moves are done.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public final synchronized Future<Result> moveAxesRelative(double[] dist) 
            throws IOException {
        checkLength(dist.length);
        
        // Check if any of the axes are busy
        for (int i = 0; i < size; i++)
            if (rLock[i].isLocked()) return new ImmediateFuture(Result.BUSY);

        // Move each axis asynchronously
        for (int i = 0; i < size; i++)
            try {
                // A distance is only scaled, with no offset, because the offset cancels in a
                // difference. Example: scale 1000 and dist 0.25 give 250 raw.
                double distRaw = axisParams[i].getScale() * dist[i];
                m_ops.set(i, exec.submit(
                        new MoveStage(i, distRaw, MoveStage.RELATIVE)));
            } catch (RejectedExecutionException | NullPointerException ex) {
                throw new IOException(ex);
            }
        
        // Return a CombinedFuture with aggregate results
        return new CombinedFuture(m_ops);
    }
    
    /**
     * Moves axis by the specified amount scaling the input by the
     * scale factors.
     * Calls moveRelativeRawSpi() to perform the device-specific operation.
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * @param axis axis or axes to move.
     * @param dist change in position.
     * @return Future giving the Result when the move is complete.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final synchronized Future<Result> moveAxisRelative(
            int axis, double dist) throws IOException {
        checkIndex(axis);
        
        // Return immediately if the axis is locked
        if (rLock[axis].isLocked()) return new ImmediateFuture(Result.BUSY);

        // Move the axis asynchronously
        try {
            double distRaw = axisParams[axis].getScale() * dist;
            m_ops.set(axis, exec.submit(
                    new MoveStage(axis, distRaw, MoveStage.RELATIVE)));
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
        
        // Return the future of this axis's operation
        return m_ops.get(axis);
    }
    
    /**
     * Calls checkIndex(axis), scales the provided distance argument, tests
     * for locks, and then submits a relative move that skips the
     * initialization and reachability checks.
     * @param axis Axis to move.
     * @param dist change in position in specified (scaled) units.
     * @return Future giving the Result when the move is complete.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    public final synchronized Future<Result> moveRelativeNoCheck(
            int axis, double dist) throws IOException {
        checkIndex(axis);
        
        // Return immediately if the axis is locked
        if (rLock[axis].isLocked()) return new ImmediateFuture(Result.BUSY);

        // Move the axis asynchronously
        try {
            double distRaw = axisParams[axis].getScale() * dist;
            // Same as moveAbsoluteNoCheck: only initialization and reachability are skipped, and
            // the stop flag is left as it is.
            m_ops.set(axis, exec.submit(
                    new MoveStage(axis, distRaw, MoveStage.RELATIVE_NOCHECK)));
        } catch (RejectedExecutionException | NullPointerException ex) {
            throw new IOException(ex);
        }
        
        // Return the future of this axis's operation
        return m_ops.get(axis);
    }
    
    /**
     * Sets stage destination for all axes. This does not move the device.
     * Setting destination to present position is recommended to avoid
     * the axis moving inadvertently when controllers come out of reset.
     * Calls setDestinationRaw() in ascending order.
     * @param dest destination for each axis.
     * @throws IOException if the method fails to return when called.
     **/
    @Override
    public final synchronized Result setAxesDestination(double[] dest) 
            throws IOException {
        checkLength(dest.length);
        
        Result[] results = new Result[size];
        for (int i = 0; i < size; i++) {
            double destRaw = axisParams[i].getScale() * dest[i] + 
                              axisParams[i].getOffset();
            // Each axis is handled on its own: a locked, disabled or unreachable axis does not
            // stop the others. An IOException from one axis leaves the earlier axes already set
            // and skips the later ones.
            results[i] = setDestinationRaw(i, destRaw);
        }
        
        return combinedResult(results);
    }
    
    /**
     * Sets destination for a specified axis. This does not move the device.
     * calls setDestinationRaw() to set destination for a particular axis.
     * Setting destination to present position is recommended to avoid
     * the axis moving inadvertently when controllers come out of reset.
     * @param axis specifies the axis to set destination.
     * @param dest requested destination of specified axis.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    @Override
    public final synchronized Result setAxisDestination(
            int axis, double dest) throws IOException { 
        checkIndex(axis);
        
        double destRaw = axisParams[axis].getScale() * dest + 
                          axisParams[axis].getOffset();
        return setDestinationRaw(axis, destRaw);
    }
    
    /**
     * Stops all axes moves with deceleration applied. The stopMoveSpi
     * command is called for each axis in an effort to stop all axes, even if
     * exceptions are received. Methods that are successful are collected
     * before exceptions are thrown. If any axis throws an exception, a
     * single unspecified IOException is thrown afterwards.  If any 
     * axis returns a value other than Result.OK, then Result.OTHER is
     * returned by this method. If all calls return Result.OK, then 
     * Result.OK is returned by this method.
     * Calls stopMoveSpi() to implement device-specific operations.
     * @return Result actual settings of each axis.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public final synchronized Result stopAxesMove() throws IOException {
        Result[] results = new Result[size];
        
        boolean exception = false;
        
        // Ask each axis to stop moving
        int i=0; 
        while (i<size) {
            try {
                // An axis that is already stopped returns Result.STOPPED, which makes
                // combinedResult give Result.OTHER. A throwing axis does not keep the later axes
                // from being stopped.
                results[i] = stopMove(i);
            }
            catch ( IOException x ) {
                exception = true;
            }
            i++; 
        }
        // Thrown only after every axis was tried. The individual causes are not kept.
        if (exception) {
            throw new IOException("Unspecified abortAxisMove exceptions.");
        }
        return combinedResult(results);
    }
    
    /**
     * Stops specified axis with deceleration.
     * Calls stopMoveSpi() to implement device-specific operations.
     * @param axis specifies the axis to stop move.
     * @return Result.OK, or Result.STOPPED if the axis was already stopped.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final synchronized Result stopAxisMove(int axis) throws IOException {
        checkIndex(axis);
        return stopMove(axis);
    }
    
    /**
     * Return boolean array representing circular and linear attributes. The
     * value `true' in any or all elements tells that the corresponding axis is
     * viewed as a linear axis otherwise when `false' the corresponding axis is 
     * a circular axis..
     * @return true for linear axis, false for circular axis.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public final boolean[] getAxesIsLinear() throws IOException {
        boolean[] linear = new boolean[size];
        for (int i = 0; i < size; i++) 
            linear[i] = axisParams[i].isLinear();
        return linear;
    }

    /**
     * Return whether the specified axis is linear or circular. The
     * value `true' tells that the axis is
     * viewed as a linear axis otherwise when `false' the axis is 
     * a circular axis.
     * @param axis specifies the axis of interest
     * @return true for linear axis, false for circular axis.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public final boolean getAxisIsLinear(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].isLinear();
    }
    
    /**
     * Set boolean array representing circular and linear attributes. The
     * value `true' in any or all elements tells that the corresponding axis is
     * viewed as a linear axis otherwise when `false' the corresponding axis is 
     * a circular axis.
     * @param linear set for linear axis, clear for circular axis.
     * @throws IOException if the method fails to return when called.
     */
    @Override
    public void setAxesIsLinear(boolean[] linear) throws IOException {
        checkLength(linear.length);
        for (int i = 0; i < size; i++) 
            axisParams[i].setLinear(linear[i]);
    }

    /**
     * Sets whether the specified axis is linear or circular. The
     * value `true' tells that the axis is
     * viewed as a linear axis otherwise when `false' the axis is 
     * a circular axis.
     * @param axis specifies the axis of interest.
     * @param linear set for linear axis, clear for circular axis.
     * @throws IOException if the method fails to return when called.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     */
    @Override
    public void setAxisIsLinear(int axis, boolean linear) throws IOException {
        checkIndex(axis);
        axisParams[axis].setLinear(linear);
    }
    
    /**
     * Returns lower limit for all axes. This method uses stored value
     * instead of interrogating the stage. The values may not be accurate if
     * the offset in the controller has changed.
     * Scales and offsets getLowerLimitRaw() to compute the lower limit.
     * @return Lower limit for each axis.
     **/
    public final double[] getAxesLowerLimit() throws IOException { 
        double[] limits = new double[size];
        int i = 0;
        while ( i < size ) {
            // Limits are stored in raw units, so the value returned follows the current offset.
            // Example: a lower limit of raw 1000 with slope 0.001 reads 0.5 at offset 500, but 0.2
            // once the offset becomes 800.
            limits[i] = axisParams[i].getSlope() * 
                (axisParams[i].getLowerLimitRaw() - axisParams[i].getOffset()); 
            i++;
        }
        return limits;
    }
    
    /**
     * Returns lower limit for a specified axis. This method uses stored value
     * instead of interrogating the stage. The value may be different if
     * the offset in the controller has changed.
     * Scales and offsets getLowerLimitRaw() to compute the lower limit.
     * @param axis The axis to interrogate.
     * @return Lower limit for specified axis.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    public final double getAxisLowerLimit(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].getSlope() * 
           (axisParams[axis].getLowerLimitRaw() - axisParams[axis].getOffset());
    }

    /**
     * Sets lower limit for all axes.
     * @param lowerLimit lower limit for each axis.
     **/
    public void setAxesLowerLimit(double[] lowerLimit) throws IOException {
        checkLength(lowerLimit.length);
        // The limit is stored raw with the scale and offset in effect now. A later change to
        // either one changes the limit as read back in user units.
        for ( int i = 0; i < size; i++ )
            axisParams[i].setLowerLimitRaw( axisParams[i].getScale() * 
                        lowerLimit[i] + axisParams[i].getOffset());
    }
    
    /**
     * Sets lower limit for specified axis.
     * @param axis specified axis.
     * @param lowerLimit new lower limit for specified axis.
     **/
    public void setAxisLowerLimit(int axis, double lowerLimit) 
            throws IOException {
        checkIndex(axis);
        axisParams[axis].setLowerLimitRaw( 
                axisParams[axis].getScale() * lowerLimit + 
                axisParams[axis].getOffset());
    }
    
    /**
     * Returns upper limit for all axes. This method uses stored value
     * instead of interrogating the stage. The value may be different if
     * the offset in the controller has changed.
     * Scales and offsets getUpperLimitRaw() to compute the upper limit.
     * @return Upper limit for each axis.
     **/
    public final double[] getAxesUpperLimit() throws IOException { 
        double[] limits = new double[size];
        int i = 0;
        while ( i < size ) {
            limits[i] = axisParams[i].getSlope() * 
           (axisParams[i].getUpperLimitRaw() - axisParams[i].getOffset()); 
            i++;
        }
        return limits;
    }
    
    /**
     * Returns upper limit for a specified axis. This method uses stored value
     * instead of interrogating the stage. The value may be different if
     * the offset in the controller has changed.
     * Scales and offsets getUpperLimitRaw() to compute the upper limit.
     * @param axis The axis to interrogate.
     * @return Upper limit for specified axis.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    public final double getAxisUpperLimit(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].getSlope() * 
         (axisParams[axis].getUpperLimitRaw() - axisParams[axis].getOffset());
    }

    /**
     * Sets upper limit for all axes.
     * @param upperLimit upper limit for each axis.
     **/
    public void setAxesUpperLimit(double[] upperLimit) throws IOException {
        checkLength(upperLimit.length);
        // Same raw storage as the lower limit: scale * upperLimit + offset, evaluated with the
        // current settings.
        for ( int i = 0; i < size; i++ )
            axisParams[i].setUpperLimitRaw( axisParams[i].getScale() * 
                        upperLimit[i] + axisParams[i].getOffset());
    }
    
    /**
     * Sets upper limit for specified axis.
     * @param axis specified axis.
     * @param upperLimit new upper limit for specified axis.
     **/
    public void setAxisUpperLimit(int axis, double upperLimit) 
            throws IOException {
        checkIndex(axis);
        axisParams[axis].setUpperLimitRaw( 
                axisParams[axis].getScale() * upperLimit + 
                axisParams[axis].getOffset());
    }

    /**
    * Returns a vector listing the accelerations of all axes.
    * Calls getAccelerationRawSpi() to implement device-specific operations.
    * @return Current acceleration for all axes
    * @throws IOException if communications with the device fails or if
    * method not implemented for any reason.
    **/
    @Override
    public final double[] getAxesAcceleration() throws IOException {
        double[] accel = new double[size];
        int i = 0;
        while (i < size) {
            // Acceleration is a rate, so only slope applies and the offset is not subtracted.
            accel[i] = axisParams[i].getSlope() * getAccelerationRawSpi(i);
            i++;
        }
        return accel;
    }

    /**
     * Returns the acceleration of a specified axis.
     * Calls getAccelerationRawSpi() to implement device-specific operations.
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * @param axis specifies the axis of interest.
     * @return Current acceleration setting for the specified axis
     * @throws IOException if communications with the device fails or if
     * method not implemented for any reason.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    @Override
    public final double getAxisAcceleration(int axis) 
            throws IOException {
        checkIndex(axis);
        return axisParams[axis].getSlope() * getAccelerationRawSpi(axis);
    }
    
    /**
    * Sets the acceleration rate of all axes.
    * Calls setAccelerationRawSpi() in ascending order to implement 
    * device-specific operations.
    * @param accel acceleration of each axis
    * @throws IOException if communications with the device fails or if
    * method not implemented for any reason.
    **/
    @Override
    public final void setAxesAcceleration(double[] accel) throws IOException {
        checkLength(accel.length);
        int i = 0;
        while (i < size) {
            // Only the scale applies, with no offset, the same rule as for distances. Example:
            // scale 1000 and accel 0.5 send 500 raw.
            setAccelerationRawSpi(i, axisParams[i].getScale() * accel[i]);
            i++;
        }
    }
    
    /**
     * Sets acceleration for a specified axis.
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * Calls setAccelerationRawSpi() to implement device-specific operations
     * @param axis specifies the axis of interest.
     * @param accel requested acceleration of the axis.
     * @throws IOException if communications with the device fails or if
     * method not implemented for any reason.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    @Override
    public final void setAxisAcceleration(int axis, double accel) 
            throws IOException {
        checkIndex(axis);
        setAccelerationRawSpi(axis, axisParams[axis].getScale() * accel);
    }
    
    /**
     * Returns offset for all axes. This method uses stored value
     * instead of interrogating the stage. The value may be different if
     * the offset in the controller has changed.
     * Calls axisParams[axis].getOffset() to compute each offset.
     * @return offset for each axis.
     **/
    @Override
    public double[] getAxesOffset() throws IOException { 
        double[] offsets = new double[size];
        int i = 0;
        while ( i < size ) {
            offsets[i] = axisParams[i].getOffset(); 
            i++;
        }
        return offsets;
    }
    
    /**
     * Returns offset for a specified axis. This method uses stored value
     * instead of interrogating the stage. The value may be different if
     * the offset in the controller has changed.
     * Calls axisParams[axis].getOffset() to compute each offset.
     * @param axis The axis to interrogate.
     * @return offset for the specified axis.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    @Override
    public double getAxisOffset(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].getOffset();
    }

    /**
     * Sets offset for all axes.
     * @param offset offset for each axis.
     **/
    @Override
    public void setAxesOffset(double[] offset) throws IOException {
        checkLength(offset.length);
        for ( int i = 0; i < size; i++ )
            axisParams[i].setOffset(offset[i]);
    }

    /**
     * Sets offset for a specified axis.
     * @param axis specified axis.
     * @param offset new offset for specified axis.
     **/
    @Override
    public void setAxisOffset(int axis, double offset) throws IOException {
        checkIndex(axis);
        axisParams[axis].setOffset(offset);
    }
    
    /**
     * Returns scale for all axes.
     * Calls AxisParameters.getScale() to compute each scale factor.
     * @return scale for each axis.
     **/
    @Override
    public double[] getAxesScale() { 
        double[] scales = new double[size];
        int i = 0;
        while ( i < size ) {
            scales[i] = axisParams[i].getScale(); 
            i++;
        }
        return scales;
    }
    
    /**
     * Returns scale for a specified axis.
     * Calls AxisParameters.getScale() to compute scale factor.
     * @param axis The axis to interrogate.
     * @return scale for specified axis.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    @Override
    public double getAxisScale(int axis) throws IOException {
        checkIndex(axis);
        return axisParams[axis].getScale();
    }

    /**
     * Sets scale for all axes.
     * @param scales scale for each axis.
     **/
    @Override
    public void setAxesScale(double[] scales) throws IOException {
        checkLength(scales.length);
        for ( int i = 0; i < size; i++ )
            axisParams[i].setScale(scales[i]);
    }

    /**
     * Sets scale for a specified axis.
     * @param axis specified axis.
     * @param scale new scale for specified axis.
     **/
    @Override
    public void setAxisScale(int axis, double scale) throws IOException {
        checkIndex(axis);
        axisParams[axis].setScale(scale);
    }
    
    /**
     * Retuns a vector listing the speed of all axes. 
     * Calls getSpeedRawSpi() to implement device-specific operations.
     * @return Current speed setting for each axis
     * @throws IOException if communications with the device fails or if
     * method not implemented for any reason.
     **/
    @Override
    public double[] getAxesSpeed() throws IOException {
        double[] speeds = new double[size];
        int i = 0;
        while (i < size) {
            // Speed is a rate, so only slope applies and the offset is ignored.
            speeds[i] = axisParams[i].getSlope() *  getSpeedRawSpi(i);
            i++;
        }
        return speeds;
    }
    
    /**
     * Returns the speed of a specified axis.
     * Calls getSpeedRawSpi() to implement device-specific operations.
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * @param axis specifies the axis of interest.
     * @return Current speed setting for the specified axis
     * @throws IOException if communications with the device fails or if
     * method not implemented for any reason.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    @Override
    public double getAxisSpeed(int axis) 
            throws IOException {
        checkIndex(axis);
        return axisParams[axis].getSlope() *  getSpeedRawSpi(axis);
    }
    
    /**
    * Sets the speed for all axes.
    * Calls setSpeedRawSpi() in ascending order.
    * @param speeds speed of each axis
    * @throws IOException if communications with the device fails or if
    * method not implemented for any reason.
    **/
    @Override
    public void setAxesSpeed(double[] speeds) throws IOException {
        checkLength(speeds.length);
        int i = 0;
        while (i < size) {
            // Only the scale applies, with no offset. Axes are set in ascending order, and an
            // IOException leaves the lower axes already changed.
            setSpeedRawSpi(i, axisParams[i].getScale() * speeds[i]);
            i++;
        }
    }
    
    /**
     * Sets the speed for a specified axis.
     * An IllegalArgumentException is thrown if the axis specified is not
     * within the range zero to size-1, inclusive.
     * Calls setSpeedRawSpi() to implement device-specific operations
     * @param axis specifies the axis of interest.
     * @param speed requested speed for the specified axis
     * @throws IOException if communications with the device fails or if
     * method not implemented for any reason.
     * @throws IllegalArgumentException if axis is less than 0 or is greater
     * than or equal to the number of stage axes.
     **/
    @Override
    public void setAxisSpeed(int axis, double speed) 
            throws IOException {
        checkIndex(axis);
        setSpeedRawSpi(axis, axisParams[axis].getScale() * speed);
    }

    /**
     * Returns the device preferences.
     * @return Device preferences node.
     */
    protected final Preferences getDevicePrefs() { return devicePrefs; }
    
    /**
     * Returns all axis preferences, one node per axis.
     * @return Array axes preferences, one per axis
     */
    protected final Preferences[] getAxesPrefs() { return axesPrefs; }

    /**
     * Load all configurations for this stage including DeviceParameters
     * and all AxisParameters. This method is called after each of
     * the parameters have been loaded. It allows additional steps to
     * loading to be taken. The subclass should load any preferences for
     * specific to this stage type.
     */
    protected abstract void loadConfigsSpi();
    
    /**
     * Save all configurations for this stage including DeviceParameters
     * and all AxisParameters. This method is called after each of
     * the parameters have been saved. It allows additional steps to
     * saving to be taken. The subclass should save any preferences for
     * specific to this stage type.
     */
    protected abstract void saveConfigsSpi();

    /**
     * Test the communications to the stage. This method simply confirms
     * that the stage is honoring simple communiations requests.
     * @return true if communications to the stage are successful.
     */    
    protected abstract boolean pingSpi() throws IOException;


    /**
     * Connect to the device.
     * @return true if connection succeeds.
     * @throws IOException if connection fails, or underlying device fails.
     **/
    protected abstract boolean connectSpi() throws IOException;
    
    /**
     * Disconnect from the device.
     * @throws IOException if disconnection fails, or underlying device fails.
     **/
    protected abstract void disconnectSpi() throws IOException;
    
    /**
     * Reset device. In the event exceptions in communications 
     * cause effectively disconnect, use this command to reattach.
    * @return boolean True if reconnection was successful.
     * @throws IOException if there is trouble reattaching to the device.
     */
    protected abstract boolean resetSpi() throws IOException;

    /**
     * enable an axis at a low level. If the method fails to return
     * Result.OK, then it may indicate the axis is not enabled.
     * @param axis index number.
     * @return Result.OK if device is successfully enabled.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract Result enableSpi(int axis) throws IOException; 

    /**
     * Disable an axis at a low level. If the method fails to return
     * Result.OK, then it may indicate the axis is not disabled.
     * @param axis index number.
     * @return Result.OK if device is successfully disabled.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract Result disableSpi(int axis) throws IOException; 

    /**
    * Returns the acceleration of a particular stage. The range of 
    * acceleration is dependent upon the device.
    * @param axis which axis to move
    * @return Current acceleration setting for this axis
    * @throws IOException if communications with the device fails or if
    * method not implemented for any reason.
    **/   
    protected abstract double getAccelerationRawSpi(int axis) throws IOException;
    
    /**
     * Sets acceleration rate of axis in raw (unscaled) units.
     * @param axis specifies the axis of interest.
     * @param accel acceleration in raw units.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract void setAccelerationRawSpi(int axis, double accel)
        throws IOException;

    /** 
     * Returns the requested destination of the specified axis. 
     * @param axis The axis to interrogate.
     * @return raw destination of the specified. 
     */
    protected abstract double getDestinationRawSpi(int axis) throws IOException;

    /**
     * Sets destination in raw (unscaled) units. This does not move the device.
     * Setting destination to present position is recommended to avoid
     * the axis moving inadvertently when controllers come out of reset.
     * @param axis specifies the axis of interest.
     * @param destRaw destination of specified axis in raw units.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract void setDestinationRawSpi(int axis, double destRaw)
            throws IOException;
    
    /**
     * Return unscaled encoder value for specified axis.
     * @param axis specifies the axis of interest
     * @return unscaled encoder position of axis.
     * @throws IOException if communication with the executor fails.
     **/
    protected abstract double getPositionRawSpi(int axis) throws IOException;
    
    /**
     * Returns the speed for a specified axis.
     * Returns speed in raw (unscaled) units.
     * @param axis The axis to interrogate.
     * @return speed for specified axis.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract double getSpeedRawSpi(int axis) throws IOException;
    
    /**
     * Sets speed for a specified axis.
     * Uses speed in raw (unscaled) units.
     * @param axis The axis to interrogate.
     * @param speed speed for specified axis.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract void setSpeedRawSpi(int axis, double speed) 
            throws IOException;
    
    /**
     * Returns current status for a specified axis.
     * @param axis specifies the axis of interest.
     * @return current status of the specified axis.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract Status getStatusSpi(int axis) throws IOException;
    
    /**
     * Returns current switch settings for a specified axis.
     * @param axis specifies the axis of interest.
     * @return switch settings enumerated by this axis.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract byte getSwitchesSpi(int axis) throws IOException;
    
    /**
     * Tests state of limit sensor.
     * @param axis The axis to interrogate.
     * @return `true' if axis is at one of the limits.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract boolean isAtLimitSpi(int axis) throws IOException;
    
    /**
     * Return true when specified axis is currently busy. This method
     * is intended for supporting getAxisIsBusy().
     * @return true if the axis is busy.
     */
    protected abstract boolean isBusySpi(int axis) throws IOException;

    /**
     * Returns true if the stage is connected.
     * @return true if the stag is connected.
     */
    protected abstract boolean isConnectedSpi() throws IOException;

    /**
     * Returns true if the specified axis of the stage is enabled.
     * @return true if the specified axis is enabled.
     */
    protected abstract boolean isEnabledSpi(int axis) throws IOException;

    /**
     * Tests if axis is initialized.
     * @param axis specifies the axis to interrogate.
     * @return `true' if axis is initialized.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract boolean isInitializedSpi(int axis) throws IOException;

    /**
     * Returns true if specified axis is moving.
     * Some controllers and stages do not actually monitor the axis
     * position while moving and may consider all to be not moving.
     * @return 'true' if specified axis is moving.
     * @throws IOException if communication with the controller or stage fails.
     **/
    protected abstract boolean isMovingSpi(int axis) throws IOException;

    /**
     * Tests if axis is able to be moved to the specified raw destination. 
     * @param axis The axis to interrogate.
     * @param destRaw Destination of interest in raw units.
     * @return `true' if axis of stage reaches this destination.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract boolean isReachableRawSpi(int axis, double destRaw) 
            throws IOException;

    /**
     * Returns true if a specified axis is ready. 
     * @return ‘true' if the axis is ready.
     * @throws IOException if the method fails to return when called.
     */
    protected abstract boolean isReadySpi(int axis) throws IOException;
    
    /**
     * Starts device-specific initialization of the specified axis.
     * The caller polls isReadySpi() afterwards to wait for completion.
     * @param axis specifies the axis to be initialized.
     * @throws IOException if the method fails to return when called.
     **/
    protected abstract void initializeSpi(int axis) 
            throws IOException,InterruptedException;
    
    /**
     * Moves the axis to the destination in raw units. 
     * @param axis Axis to move.
     * @param destRaw destination in raw or device's default units.
     * @throws IOException if the method fails to return when called.
     **/
    protected abstract void moveAbsoluteRawSpi(int axis, double destRaw) 
            throws IOException,InterruptedException;

    /**
     * Moves the axis by the distance in raw units.
     * @param axis Axis to move.
     * @param distRaw distance in raw or device's default units.
     * @throws IOException if the method fails to return when called.
     **/
    protected abstract void moveRelativeRawSpi(int axis, double distRaw) 
            throws IOException,InterruptedException;

    /**
     * Abort the move on specified axis without deceleration.
     * @param axis AXIS to move.
     * @throws IOException if the method fails to return when called.
     **/
    protected abstract void abortMoveSpi(int axis) 
            throws IOException,InterruptedException;
    
    /**
     * Stops the move on specified axis with deceleration. 
     * @param axis axis to move.
     * @throws IOException if the method fails to return when called.
     **/
    protected abstract void stopMoveSpi(int axis) 
            throws IOException,InterruptedException;

    /**
     * Checks the length of the input double[] array to make sure
     * it matches the stage size.
     * @param length length of input array.
     * @throws IllegalArgumentException if the length does not match
     */
    private void checkLength(int length) {
        // An exact match is required: a longer array is refused too, not truncated.
        if (length != size)
            throw new IllegalArgumentException("array length must equal size: "
                    + size);
    }
    
    /**
     * Checks whether index is within range 0 <= axis < size. An 
     * IllegalArgumentException is thrown if the axis specified is not 
     * within the range zero to size-1, inclusive.
     * @param axis specifies the axix of interest.
     */
    private void checkIndex(int axis) {
        if (axis < 0 || size <= axis)
            throw new IllegalArgumentException(
                    "axis must be in range 0.." + (size -1));
    }

    /**
     * Returns Result.OK if all Result objects in array are Result.OK.
     * Returns Result.OTHER is any of the Result values are not Result.OK.
     * @param results array to check for results
     * @return Result or Result.OTHER or Result.OK
     */
    private Result combinedResult(Result[] results) {
        // A null entry is not Result.OK, so it also gives Result.OTHER.
        for (Result result : results)
            if (result != Result.OK)
                return Result.OTHER;
        return Result.OK;
    }

    /**
     * Aborts the move on the specified axis immediately without decelerating.
     * This implemention returns immediately if the axis is aready stopped.
     * It sets the stop flag, attempts to cancel the asynchronous operation,
     * and then calls the abortMoveSpi method for the axis.
     * Synchronized to prevent concurrent calls.
     * @param axis The axis to abort
     * @return Result value as OK or STOPPED
     * @throws IOException If an exception occurs from abortMoveSpi
     */
    private synchronized Result abortMove(int axis) throws IOException {
        // Return if axis is already stopped
        if (stopFlag[axis]) return Result.STOPPED;
        // Set the stop flag
        stopFlag[axis] = true;
        // Attempt to cancel the asynchronous operation if it hasn't finished
        if ((m_ops.get(axis) != null) && !m_ops.get(axis).isDone())
            m_ops.get(axis).cancel(false);
        
        // Call the device-specific abortMoveSpi method
        try { abortMoveSpi(axis); }
        catch (InterruptedException | RejectedExecutionException | 
               NullPointerException ex) { 
            // Only interrupts and these unchecked failures are logged and wrapped here. An
            // IOException from abortMoveSpi passes straight out without logging. In both cases the
            // stop flag stays set.
            logger.log(Level.SEVERE, "abortMoveSpi(" + axis + ") failed", ex);
            throw new IOException(ex); 
        }

        // Result.OK means the flag was set, the newest pending future was asked to cancel without
        // interruption, and abortMoveSpi returned. A task that has not started yet is cancelled
        // outright, while a running one only sees the flag. While the flag stays set, later aborts
        // return Result.STOPPED and do not reach the device.
        return Result.OK;
    }

    /**
     * Stops the move on the specified axis with deceleration.
     * This implemention returns immediately if the axis is aready stopped.
     * It sets the stop flag, attempts to cancel the asynchronous operation,
     * and then calls the stopMoveSpi method for the axis.
     * Synchronized to prevent concurrent calls.
     * @param axis The axis to stop
     * @return Result value as OK or STOPPED
     * @throws IOException If an exception occurs from stopMoveSpi
     */
    private synchronized Result stopMove(int axis) throws IOException {
        // Return if axis is already stopped
        if (stopFlag[axis]) return Result.STOPPED;
        // Set the stop flag
        stopFlag[axis] = true;
        // Attempt to cancel the asynchronous operation if it hasn't finished
        if ((m_ops.get(axis) != null) && !m_ops.get(axis).isDone())
            m_ops.get(axis).cancel(false);
        
        // Call the device-specific stopMoveSpi method
        try { stopMoveSpi(axis); }
        catch (InterruptedException | RejectedExecutionException | 
               NullPointerException ex) { 
            // Only interrupts and these unchecked failures are logged and wrapped. An IOException
            // from stopMoveSpi passes straight out, and the stop flag remains set.
            logger.log(Level.SEVERE, "stopMoveSpi(" + axis + ") failed", ex);
            throw new IOException(ex); 
        }

        // As in abortMove: while the flag stays set, later stop requests for this axis return
        // Result.STOPPED and stopMoveSpi is not called again.
        return Result.OK;
    }
    
    /**
     * Sets the destination for the move immediately in raw units.  
     * This implemention returns immediately if the axis is locked.
     * It tests that the stage is connected, enabled,
     * and initialized. The the destination is tested for being reached.
     * Then setDestinationRawSpi is called to implement device-specific
     * setttings to prepare for the next move. The axis lock is released
     * afterwards.
     * @param axis The axis to alter
     * @param destRaw The destination value in raw units.
     * @return OK if success, otherwise an Result object with an explanation.
     * @throws IOException if communication with the device fails.
     */
    private Result setDestinationRaw(int axis, double destRaw) throws IOException {
        // Answers Result.LOCKED instead of waiting while a move or initialization task holds this
        // axis, so this path does not write a destination under a running move. The stop flag is
        // cleared under the lock before any check, so it is cleared even when a check below fails.
        if (rLock[axis].tryLock())
            try {
                // Clear the stop flag
                stopFlag[axis] = false;

                // Checks run in the order connection, enable, initialization, reachability. The
                // first failure is returned, and then setDestinationRawSpi is not called.
                if (!isConnected()) return Result.DISCONNECTED;
                if (!getAxisIsEnabled(axis)) return Result.DISABLED;
                // Return immediately if the axis cannot be moved
                if (!getAxisIsInitialized(axis)) return Result.UNINITIALIZED;
                // Return immediately if the stage cannot be moved to the requested location
                if (!isReachableRawSpi(axis, destRaw)) return Result.UNREACHABLE;
            
                // Call the device-specific setDestinationRawSpi method
                setDestinationRawSpi(axis, destRaw);
            } catch (IOException ex) {
                // The device's IOException becomes the cause of a new one. The lock is still
                // released by the finally block.
                throw new IOException(ex); 
            } finally {
                rLock[axis].unlock();
            }
        else return Result.LOCKED;
        
        return Result.OK;
    }
    
    /**
     * Runs one absolute or relative move for a single axis on the executor. value is already in
     * raw units, converted with the scale and offset in effect at submission. Every kind checks
     * connection, enable, readiness and the stop flag. Initialization and reachability are checked
     * only when check is true.
     */
    private class MoveStage implements Callable<Result> {
        // Options for moveType
        static final int ABSOLUTE = 1;
        static final int RELATIVE = 2;
        static final int ABSOLUTE_NOCHECK = 3;
        static final int RELATIVE_NOCHECK = 4;
        
        boolean check = true;
        
        // Arguments to moveTask
        int axis;
        double value;
        int methodID;
        
        public MoveStage(int axis, double value, int methodID) {
            this.axis = axis;
            this.value = value;
            this.methodID = methodID;
            // The checked kinds clear the stop flag on the caller's thread, inside the
            // synchronized submit method, before the task can run. A stop issued after
            // construction still wins, because call() reads the flag again.
            switch (methodID) {
                case ABSOLUTE:
                case RELATIVE:
                    check = true;
                    // Clear the stop flag
                    stopFlag[axis] = false;
                    break;
                case ABSOLUTE_NOCHECK:
                case RELATIVE_NOCHECK:
                    // The no-check kinds leave the stop flag as it is. After a stop or abort they
                    // return Result.STOPPED until a checked move, an initialization or a
                    // destination request clears the flag.
                    check = false;
                    break;
                default:
                    throw new IllegalArgumentException("Improper methodID");
            }            
        }
        
        @Override
        public Result call() throws IOException {
            
            // The lock is taken here, on the pool thread, and not when the task is submitted. The
            // isLocked() tests in the public methods only see tasks that are already running. This
            // tryLock is what turns an overlapping task for the same axis into Result.LOCKED
            // without touching the device.
            if (rLock[axis].tryLock())
                try {
                    // Tests run in a fixed order and return on the first failure: connection,
                    // enable, readiness, then the stop flag. A stop that arrives before the task
                    // starts is reported as Result.STOPPED only if the earlier tests pass.
                    if (!isConnected()) return Result.DISCONNECTED;
                    if (!isEnabledSpi(axis)) return Result.DISABLED;
                    // Return immediately if the axis is busy
                    if (!isReadySpi(axis)) return Result.BUSY;
                    // Return immediately if the move was previously stopped
                    if (stopFlag[axis]) return Result.STOPPED;
                    // All checks are complete if 'check' is false by this point
                    if (check) {
                        // Return immediately if the axis cannot be moved
                        if (!isInitializedSpi(axis))
                            return Result.UNINITIALIZED;
                        // Compute the destination
                        double dest = 0;
                        // Only ABSOLUTE and RELATIVE reach this switch, because check is true only
                        // for them. The computed dest is used only for the reachability test. The
                        // move call below still receives the unmodified value.
                        switch (methodID) {
                            case ABSOLUTE: dest = value; break;
                            case RELATIVE:
                                double pos = getPositionRawSpi(axis);
                                // Here value holds a raw distance, so the reachability test needs
                                // the absolute target. Example: a raw position of 4000 and a
                                // distance of 250 test 4250, while moveRelativeRawSpi is given
                                // 250.
                                dest = value + pos; 
                                break;
                        }
                        // Return immediately if the stage cannot be moved to the requested location
                        if (!isReachableRawSpi(axis, dest))
                            return Result.UNREACHABLE;
                    }
                
                    // Call the device-specific move method
                    switch (methodID) {
                        case ABSOLUTE:                        
                        case ABSOLUTE_NOCHECK:
                            moveAbsoluteRawSpi(axis, value); break;
                        case RELATIVE:
                        case RELATIVE_NOCHECK: 
                            moveRelativeRawSpi(axis, value); break;
                    }
                    
                    // Future.cancel(false) from stopMove or abortMove never interrupts this
                    // thread, so the stop flag is the only way a running move learns it was
                    // stopped. Checking it right after the move command returns Result.STOPPED
                    // instead of waiting for the axis to become ready.
                    if (stopFlag[axis]) return Result.STOPPED;
                    
                    // Wait for the axis to be available
                    while (!isReadySpi(axis)) {
                        if (stopFlag[axis]) return Result.STOPPED; 
                        // The axis is polled every 100 ms, so a stop or abort is noticed up to
                        // about 100 ms after the flag is set. The axis lock stays held for the
                        // whole wait, which keeps other moves and destination requests for this
                        // axis out until the axis reports ready.
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ex) {
                    // An interrupt, during the SPI move or the sleep, is reported as
                    // Result.STOPPED rather than as an exception. The finally block still releases
                    // the lock.
                    return Result.STOPPED; 
                } catch (IOException ex) {
                    throw new IOException(ex); 
                } finally {
                    // This runs on every path, including the early returns and exceptions. Without
                    // it the axis would stay locked, and every later request for it would be
                    // answered with Result.BUSY or Result.LOCKED.
                    rLock[axis].unlock();
                }
            else return Result.LOCKED;
            
            return Result.OK;
        }
    }
    
    /**
     * Runs device initialization for one axis on the executor. It checks connection, enable,
     * readiness and the stop flag, calls initializeSpi(), and then keeps the axis lock while
     * polling isReadySpi() every 100 ms.
     */
    private class InitializeStage implements Callable<Result> {        
        // Axis to initialize
        private final int axis;
        
        /**
         * Clears the stop flag on the submitting thread, so an earlier stop or abort does not
         * block this initialization. A stop issued after this point still ends it with
         * Result.STOPPED.
         */
        public InitializeStage(int axis) {
            this.axis = axis;
            
            // Clear the stop flag
            stopFlag[axis] = false;
        }
        
        @Override
        public Result call() throws IOException {
            
            // Same lock rule as in MoveStage: a task that starts while another task holds this
            // axis returns Result.LOCKED and does not call initializeSpi().
            if (rLock[axis].tryLock())
                try {
                    if (!isConnectedSpi()) return Result.DISCONNECTED;
                    if (!isEnabledSpi(axis)) return Result.DISABLED;
                    // Return immediately if the axis is busy
                    if (!isReadySpi(axis)) return Result.BUSY;
                    // Return immediately if the move was previously stopped
                    if (stopFlag[axis]) return Result.STOPPED;
                
                    // Call the device-specific initializeSpi method
                    initializeSpi(axis);
                    
                    // Return immediately if the move was previously stopped
                    if (stopFlag[axis]) return Result.STOPPED;
                    
                    // Wait for the axis to be available
                    while (!isReadySpi(axis)) {
                        if (stopFlag[axis]) return Result.STOPPED; 
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ex) {
                    return Result.STOPPED; 
                } catch (IOException ex) {
                    throw new IOException(ex); 
                } finally {
                    rLock[axis].unlock();
                }
            else return Result.LOCKED;
            
            return Result.OK;
        }
    }

    /**
     * An implementation of Future that provides an immediate value.
     */
    private class ImmediateFuture implements Future<Result> {
        private final Result value;
        
        /**
         * Reports a refusal without starting a task: it is already done, cannot be cancelled, and
         * get() never blocks.
         */
        public ImmediateFuture(Result value) { this.value = value; }

        @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }
        @Override public boolean isCancelled() { return false; }
        @Override public boolean isDone() { return true; }

        @Override
        public Result get() throws InterruptedException, ExecutionException {
           return value;
        }

        @Override
        public Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return value;
        }
    }

    /**
     * An implementation of Future that aggregates results from several Futures.
     */
    private class CombinedFuture implements Future<Result> {
        
        private final ArrayList<Future<Result>> values;
        
        /**
         * Keeps a copy of the list it is given. When built from m_ops, a later single-axis request
         * that replaces an entry does not change which future this object waits on. Every entry
         * must be non-null, which holds because callers build it only after every axis has been
         * submitted.
         */
        public CombinedFuture(ArrayList<Future<Result>> values) {
            this.values = new ArrayList<Future<Result>>(values);
        }

        /**
         * Returns true only if every future accepted the cancel. A future that has already
         * finished refuses, so one completed axis makes this false even though the others were
         * cancelled.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean result = true;
            for (Future<Result> future : values)
                if (!future.cancel(mayInterruptIfRunning))
                    result = false;
            return result;
        }

        /**
         * Reading this state has a side effect: once any axis is found cancelled, the remaining
         * ones are cancelled too, without interruption.
         */
        @Override
        public boolean isCancelled() {
            boolean result = false;
            for (Future<Result> future : values)
                if (future.isCancelled())
                    result = true;
            if (result) // If one was cancelled, then cancel the rest
                for (Future<Result> future : values)
                    future.cancel(false);
            return result;
        }

        /**
         * Done only when every axis is done, so the combined result is never ready earlier than
         * the slowest axis.
         */
        @Override
        public boolean isDone() {
            boolean result = true;
            for (Future<Result> future : values)
                if (!future.isDone())
                    result = false;
            return result;
        }

        @Override
        public Result get() throws InterruptedException, ExecutionException {
            InterruptedException interruptedEx = null;
            ExecutionException executionEx = null;
            Result result = Result.OK;
            
            // Waits on every axis in order, even after one fails, so get() does not return while
            // an axis task is pending. The exception is a cancelled future, whose get() throws
            // CancellationException at once.
            for (Future<Result> future : values)
                try {
                    // Any axis result other than Result.OK, including Result.STOPPED, Result.BUSY
                    // or Result.LOCKED, becomes Result.OTHER here, and the specific value is not
                    // passed on.
                    if (future.get() != Result.OK) result = Result.OTHER;
                }
                catch (InterruptedException ex) {
                    interruptedEx = ex;
                }
                catch (ExecutionException ex) {
                    executionEx = ex;
                }

            // An ExecutionException takes priority over an interrupt. Only the last exception of
            // each kind is kept, and earlier ones are dropped.
            if (executionEx != null)    throw executionEx;
            if (interruptedEx != null)  throw interruptedEx;
            return result;
        }

        @Override
        public Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            InterruptedException interruptedEx = null;
            ExecutionException executionEx = null;
            Result result = Result.OK;
            
            // The timeout applies to each future in turn, not to the whole set. With three axes
            // and a 1 s timeout this can wait about 3 s. A TimeoutException is not caught, so it
            // leaves at once without waiting on the later axes.
            for (Future<Result> future : values)
                try {
                    if (future.get(timeout, unit) != Result.OK)
                        result = Result.OTHER;
                }
                catch (InterruptedException ex) {
                    interruptedEx = ex;
                }
                catch (ExecutionException ex) {
                    executionEx = ex;
                }

            if (executionEx != null)    throw executionEx;
            if (interruptedEx != null)  throw interruptedEx;
            return result;
        }
    }
}
