/*
 * Lists the remote calls on the drift monitor, and every one of them can raise IOError. They cover
 * connection control, starting and stopping monitoring, and raw data retrieval through holder out
 * parameters. They also include calibration offsets and slopes as double arrays, and position
 * calculations from X and Y sample arrays.
 */
package cxro.met5.device.mfdriftmonitor;

public interface MfDriftMonitorCorbaOperations
{
  /* operations  */
  public String getDeviceName () throws cxro.met5.device.mfdriftmonitor.IOError;
  public void connect () throws cxro.met5.device.mfdriftmonitor.IOError;
  public void disconnect () throws cxro.met5.device.mfdriftmonitor.IOError;
  public boolean isConnected () throws cxro.met5.device.mfdriftmonitor.IOError;
  public boolean ping () throws cxro.met5.device.mfdriftmonitor.IOError;
  public void reset () throws cxro.met5.device.mfdriftmonitor.IOError;
  public void monitorStart () throws cxro.met5.device.mfdriftmonitor.IOError;
  public void monitorStop () throws cxro.met5.device.mfdriftmonitor.IOError;
  public boolean isMonitoring () throws cxro.met5.device.mfdriftmonitor.IOError;
  /**
   * Drift data comes back through the holder's value field rather than as a return value.
   */
  public void getDriftData (cxro.met5.device.mfdriftmonitor.ShortSeqHolder driftData) throws cxro.met5.device.mfdriftmonitor.IOError;
  /**
   * Both holders are filled on return, one with X samples and one with Y samples.
   */
  public void getSampleData (cxro.met5.device.mfdriftmonitor.LongSeqHolder samplesX, cxro.met5.device.mfdriftmonitor.LongSeqHolder samplesY) throws cxro.met5.device.mfdriftmonitor.IOError;
  /**
   * samplesToAvg sets how many samples are averaged, and the X and Y results come back through the
   * two holders.
   */
  public void getSampleDataAvg (int samplesToAvg, cxro.met5.device.mfdriftmonitor.LongSeqHolder samplesX, cxro.met5.device.mfdriftmonitor.LongSeqHolder samplesY) throws cxro.met5.device.mfdriftmonitor.IOError;
  public double[] hsGetCalibrationOffsets () throws cxro.met5.device.mfdriftmonitor.IOError;
  public double[] hsGetCalibrationSlopes () throws cxro.met5.device.mfdriftmonitor.IOError;
  public void hsSetCalibrationOffsets (double[] offsets) throws cxro.met5.device.mfdriftmonitor.IOError;
  public void hsSetCalibrationSlopes (double[] slopes) throws cxro.met5.device.mfdriftmonitor.IOError;
  /**
   * Takes X and Y sample arrays, such as those returned by getSampleData, and returns the computed
   * positions.
   */
  public double[] hsGetPositions (int[] xData, int[] yData) throws cxro.met5.device.mfdriftmonitor.IOError;
  public double hsGetzPosition (int[] xData, int[] yData) throws cxro.met5.device.mfdriftmonitor.IOError;
  public void dmiResetPosition () throws cxro.met5.device.mfdriftmonitor.IOError;
  /**
   * Uses the same X and Y input shape as the hs position calls and returns an array of positions.
   */
  public double[] dmiGetxyPosition (int[] xData, int[] yData) throws cxro.met5.device.mfdriftmonitor.IOError;
} // interface MfDriftMonitorCorbaOperations
