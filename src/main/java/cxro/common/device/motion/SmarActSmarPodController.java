/*
 * Drives a six-axis stage through a SmarActSmarPodComm link by filling in the SPI hooks of
 * AbstractStageSynchronizedAxes. Locator, model, hold time, pivot mode and sensor mode are kept in
 * a SmarActSmarPodDeviceParameters object built on the device preferences. connectSpi pushes the
 * stored sensor and pivot modes to the hardware after opening the link. Moves first record the
 * requested pose in destinationRaw, then send a waiting or non-waiting move with the stored hold
 * time. Status, ready and moving are derived from the link's move status plus a local enabled
 * flag, and the acceleration and speed hooks throw UnsupportedOperationException.
 */
package cxro.common.device.motion;

import cxro.common.io.SmarActSmarPodComm;

import java.io.IOException;
import java.util.logging.Logger;

public class SmarActSmarPodController extends AbstractStageSynchronizedAxes {

  private static final Logger logger = Logger.getLogger(SmarActSmarPodController.class.getName());

  protected final SmarActSmarPodComm comm;

  protected final SmarActSmarPodDeviceParameters spDeviceParams;

  private boolean enabled;

  private double[] destinationRaw;

  /**
   * Builds the link from the given locator and model and stores both in the parameters, and
   * saveConfigs persists them so the one-argument constructor can read them back later.
   */
  public SmarActSmarPodController(String nodeName, String locator, int model) throws IOException {
    super(nodeName, 6);
    comm = new SmarActSmarPodComm(locator, model);
    spDeviceParams = new SmarActSmarPodDeviceParameters(devicePrefs);
    spDeviceParams.setLocator(locator);
    spDeviceParams.setModel(model);
    enabled = true;
    destinationRaw = new double[size];
    for (int i = 0; i < size; i++) {
      destinationRaw[i] = 0.0;
    }
    saveConfigs();
  }
  
  public SmarActSmarPodController(String nodeName) throws IOException {
    super(nodeName, 6);
    // Locator and model come from the saved parameters, so this constructor depends on an earlier
    // save, such as the one the other constructor makes; the parameters must therefore exist
    // before the link is built.
    spDeviceParams = new SmarActSmarPodDeviceParameters(devicePrefs);
    comm = new SmarActSmarPodComm(spDeviceParams.getLocator(), spDeviceParams.getModel());
    enabled = true;
    destinationRaw = new double[size];
    for (int i = 0; i < size; i++) {
      destinationRaw[i] = 0.0;
    }
    saveConfigs();
  }

  final public SmarActSmarPodDeviceParameters getSmarActSmarPodDeviceParameters() {
    return spDeviceParams;
  }

  final public String getlocator() {
    return spDeviceParams.getLocator();
  }

  final public int getHoldTime() {
    return spDeviceParams.getHoldTime();
  }

  final public void setHoldTime(int holdTime) {
    spDeviceParams.setHoldTime(holdTime);
  }

  // pivot mode 1 is fixed, 0 is relative
  final public boolean isPivotFixed() throws IOException {
    // Queries the controller on every call and caches the answer, so the stored setting follows
    // the hardware rather than the other way round.
    spDeviceParams.setPivotFixed(comm.getPivotMode() == SmarActSmarPodComm.SMARPOD_PIVOT_FIXED);
    return spDeviceParams.isPivotFixed();
  }
  
  final public void setPivotFixed(boolean pivotFixed) throws IOException {
    // The mode is sent first, and the cached value changes only if that command does not throw.
    comm.setPivotMode(pivotFixed ? SmarActSmarPodComm.SMARPOD_PIVOT_FIXED : SmarActSmarPodComm.SMARPOD_PIVOT_RELATIVE);
    spDeviceParams.setPivotFixed(pivotFixed);
  }

  // sensor mode 2 is power-save, 1 is enabled
  final public boolean isSensorPowersave() throws IOException {
    spDeviceParams.setSensorPowersave(comm.getSensorMode() == SmarActSmarPodComm.SMARPOD_SENSORS_POWERSAVE);
    return spDeviceParams.isSensorPowersave();
  }
  
  final public void setSensorPowersave(boolean sensorPowersave) throws IOException {
    // Any false value selects fully enabled sensors; there is no third choice from this method.
    if (sensorPowersave) {
      comm.setSensorMode(SmarActSmarPodComm.SMARPOD_SENSORS_POWERSAVE);
    } else {
      comm.setSensorMode(SmarActSmarPodComm.SMARPOD_SENSORS_ENABLED);
    }
    spDeviceParams.setSensorPowersave(sensorPowersave);
  }

  final protected SmarActSmarPodDeviceParameters getSpDeviceParams() {
    return spDeviceParams;
  }

  @Override
  protected void loadConfigsSpi() {
    spDeviceParams.loadConfigs();
  }

  @Override
  protected void saveConfigsSpi() {
    spDeviceParams.saveConfigs();
  }

  @Override
  protected boolean pingSpi() throws IOException {
    return comm.isOpen();
  }
  
  @Override
  final protected boolean connectSpi() throws IOException {
    // The link is opened first because both setters send commands; reapplying the stored modes
    // makes the hardware match the saved settings on each connect.
    comm.open();
    setSensorPowersave(spDeviceParams.isSensorPowersave());
    setPivotFixed(spDeviceParams.isPivotFixed());
    return true;
  }

  @Override
  final protected void disconnectSpi() throws IOException {
    // Skips close when the link is not open, so a second disconnect does nothing.
    if (comm.isOpen()) {
      comm.close();
    }
  }

  @Override
  final protected synchronized boolean resetSpi() throws IOException {
    // After the reset only the sensor mode is resent from the stored setting; the pivot mode is
    // not sent here.
    comm.reset();
    if (spDeviceParams.isSensorPowersave()) {
      comm.setSensorMode(SmarActSmarPodComm.SMARPOD_SENSORS_POWERSAVE);
    } else {
      comm.setSensorMode(SmarActSmarPodComm.SMARPOD_SENSORS_ENABLED);
    }
    return true;
  }

  @Override
  final protected Result disableSpi() throws IOException {
    // Only a local flag changes: isReadySpi then returns false and status bit 4 is cleared.
    enabled = false;
    return Result.OK;
  }

  @Override
  final protected Result enableSpi() throws IOException {
    enabled = true;
    return Result.OK;
  }

  @Override
  protected double[] getAccelerationRawSpi() throws IOException {
    throw new UnsupportedOperationException("getAccelerationRawSpi not supported");
  }

  @Override
  protected void setAccelerationRawSpi(double[] rawAccel) throws IOException {
    throw new UnsupportedOperationException("setAccelerationRawSpi not supported");
  }

  @Override
  protected double[] getSpeedRawSpi() throws IOException {
    throw new UnsupportedOperationException("getSpeedRawSpi not supported");
  }

  @Override
  protected void setSpeedRawSpi(double[] rawSpeed) throws IOException {
    throw new UnsupportedOperationException("setSpeedRawSpi not supported");
  }

  @Override
  protected byte[] getSwitchesSpi() throws IOException {
    // No switches are read; the result is one zero per axis.
    byte[] result = new byte[size];
    for (int i = 0; i < size; i++) {
      result[i] = 0;
    }
    return result;
  }

  // move status 0 is stopped, 1 is holding; a hold time of 60000 or more holds continuously.
  // status bits: 1 ready, 2 stopped, 4 enabled, 8 initialized
  @Override
  final protected Status getStatusSpi() throws IOException {
    // Example: the device is holding, the hold time is at or above the infinite threshold, and the
    // stage is enabled and referenced; this gives bits 1, 4 and 8 (13), with bit 2 clear because
    // the status is not stopped.
    int value = 0;
    int spStatus = comm.getMoveStatus();
    boolean stopped = (spStatus == SmarActSmarPodComm.SMARPOD_STOPPED);
    boolean holding = (spStatus == SmarActSmarPodComm.SMARPOD_HOLDING);
    boolean holdContinuous = (spDeviceParams.getHoldTime() >= SmarActSmarPodComm.SMARPOD_HOLDTIME_INFINITE);
    if (stopped || (holding && holdContinuous)) {
      value |= 1;
    }
    if (stopped) {
      value |= 2;
    }
    if (isEnabledSpi()) {
      value |= 4;
    }
    if (isInitializedSpi()) {
      value |= 8;
    }
    return new Status(value);
  }

  @Override
  protected boolean isAtLimitSpi() throws IOException {
    // Always false; no limit state is queried.
    return false;
  }

  @Override
  protected boolean isBusySpi() throws IOException {
    // Busy is the negation of ready, so a disabled controller counts as busy even while stopped.
    return !isReadySpi();
  }

  @Override
  protected boolean isConnectedSpi() throws IOException {
    return comm.isOpen();
  }

  @Override
  final protected boolean isEnabledSpi() throws IOException {
    return enabled;
  }

  @Override
  final protected boolean isInitializedSpi() throws IOException {
    return comm.isReferenced();
  }

  @Override
  protected boolean isMovingSpi() throws IOException {
    // Matches the bit-1 logic in getStatusSpi: a continuous hold counts as not moving, while
    // holding with a finite hold time still counts as moving.
    int spStatus = comm.getMoveStatus();
    boolean stopped = (spStatus == SmarActSmarPodComm.SMARPOD_STOPPED);
    boolean holding = (spStatus == SmarActSmarPodComm.SMARPOD_HOLDING);
    boolean holdContinuous = (spDeviceParams.getHoldTime() >= SmarActSmarPodComm.SMARPOD_HOLDTIME_INFINITE);
    return !stopped && !(holding && holdContinuous);
  }

  @Override
  final protected boolean isReadySpi() throws IOException {
    return enabled && !isMovingSpi();
  }

  @Override
  final protected void abortMoveSpi() throws IOException {
    // Abort and stop send the same stop command.
    stopMoveSpi();
  }

  // status 0 is finished, 514 is stopped
  @Override
  final protected synchronized void initializeSpi() throws IOException {
    // A stopped search is accepted without error; any other non-OK status becomes an IOException
    // carrying the link's text for that code.
    int status = comm.findReferenceMarks();
    boolean finished = (status == SmarActSmarPodComm.SMARPOD_OK);
    boolean stopped = (status == SmarActSmarPodComm.SMARPOD_STOPPED_ERROR);
    if (!finished && !stopped) {
      throw new IOException(comm.getStatusInfo(status));
    }
  }

  @Override
  protected double[] getDestinationRawSpi() throws IOException {
    double[] result = new double[size];
    // Returns a copy so callers cannot alter the stored destination.
    System.arraycopy(destinationRaw, 0, result, 0, size);
    return result;
  }

  @Override
  protected double[] getPositionRawSpi() throws IOException {
    return comm.getPose();
  }
  
  @Override
  protected boolean isReachableRawSpi(double[] pose) throws IOException {
    return comm.isPoseReachable(pose);
  }
  
  @Override
  final protected void moveAbsoluteRawSpi(double[] dest) throws IOException, InterruptedException {
    // The destination is stored before the command, so it holds the requested pose even if the
    // move then fails; only dest's first size entries are used.
    System.arraycopy(dest, 0, destinationRaw, 0, size);
    int status = comm.moveWait(dest, spDeviceParams.getHoldTime());
    boolean finished = (status == SmarActSmarPodComm.SMARPOD_OK);
    boolean stopped = (status == SmarActSmarPodComm.SMARPOD_STOPPED_ERROR);
    if (!finished && !stopped) {
      throw new IOException(comm.getStatusInfo(status));
    }
  }

  @Override
  final protected void moveRelativeRawSpi(double[] dist) throws IOException, InterruptedException {
    // Example: pose x 1.0 plus dist x 0.5 gives dest x 1.5; the pose is read once and all axes are
    // offset before one absolute move.
    double[] dest = new double[size];
    double[] pose = comm.getPose();
    for (int i = 0; i < size; i++) {
      dest[i] = pose[i] + dist[i];
    }
    moveAbsoluteRawSpi(dest);
  }

  @Override
  final protected void setDestinationRawSpi(double[] rawDest) throws IOException {
    // Same bookkeeping and status handling as moveAbsoluteRawSpi, but it calls moveNoWait instead
    // of moveWait.
    System.arraycopy(rawDest, 0, destinationRaw, 0, size);
    int status = comm.moveNoWait(rawDest, spDeviceParams.getHoldTime());
    boolean finished = (status == SmarActSmarPodComm.SMARPOD_OK);
    boolean stopped = (status == SmarActSmarPodComm.SMARPOD_STOPPED_ERROR);
    if (!finished && !stopped) {
      throw new IOException(comm.getStatusInfo(status));
    }
  }

  @Override
  final protected void stopMoveSpi() throws IOException {
    comm.stop();
  }

}
