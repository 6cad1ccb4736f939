package cxro.common.device.motion;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * A motion stage of one or more axes. Positions, destinations and distances are in user units
 * (mm for a linear axis, mrad for a rotary one); the stage converts them to the device's raw
 * units with each axis's scale and offset. Moves and initialization run asynchronously and report
 * their Result through a Future.
 */
public interface Stage {

  /**
   * The device as a whole: size, connection and reset.
   */
  public int getSize() throws IOException;

  public boolean connect() throws IOException;

  public void disconnect() throws IOException;

  public boolean isConnected() throws IOException;

  public boolean ping() throws IOException;

  public boolean reset() throws IOException;

  public String getDeviceName() throws IOException;

  /**
   * Enable, disable and names. The Axes forms address every axis, the Axis forms one axis by its
   * index.
   */
  public Result enableAxes() throws IOException;

  public Result enableAxis(int axis) throws IOException;

  public Result disableAxes() throws IOException;

  public Result disableAxis(int axis) throws IOException;

  public boolean getAxesIsEnabled() throws IOException;

  public boolean getAxisIsEnabled(int axis) throws IOException;

  public String[] getAxesNames() throws IOException;

  public String getAxisName(int axis) throws IOException;

  public boolean[] getAxesIsLinear() throws IOException;

  public boolean getAxisIsLinear(int axis) throws IOException;

  /**
   * Position and destination. Setting the position changes the axis offset, not the device.
   */
  public double[] getAxesPosition() throws IOException;

  public double getAxisPosition(int axis) throws IOException;

  public void setAxesPosition(double[] pos) throws IOException;

  public void setAxisPosition(int axis, double pos) throws IOException;

  public double[] getAxesDestination() throws IOException;

  public double getAxisDestination(int axis) throws IOException;

  /**
   * State of the axes.
   */
  public Status[] getAxesStatus() throws IOException;

  public Status getAxisStatus(int axis) throws IOException;

  public byte[] getAxesSwitches() throws IOException;

  public byte getAxisSwitches(int axis) throws IOException;

  public boolean getAxesIsAtLimit() throws IOException;

  public boolean getAxisIsAtLimit(int axis) throws IOException;

  public boolean getAxesIsBusy() throws IOException;

  public boolean getAxisIsBusy(int axis) throws IOException;

  public boolean getAxesIsInitialized() throws IOException;

  public boolean getAxisIsInitialized(int axis) throws IOException;

  public boolean getAxesIsMoving() throws IOException;

  public boolean getAxisIsMoving(int axis) throws IOException;

  public boolean getAxesIsReachable(double[] dest) throws IOException;

  public boolean getAxisIsReachable(int axis, double dest) throws IOException;

  public boolean getAxesIsReady() throws IOException;

  public boolean getAxisIsReady(int axis) throws IOException;

  /**
   * Initialization and moves.
   */
  public Future<Result> initializeAxes() throws IOException;

  public Future<Result> initializeAxis(int axis) throws IOException;

  public Future<Result> moveAxesAbsolute(double[] dest) throws IOException;

  public Future<Result> moveAxisAbsolute(int axis, double dest) throws IOException;

  public Future<Result> moveAxesRelative(double[] dist) throws IOException;

  public Future<Result> moveAxisRelative(int axis, double dist) throws IOException;

  public Result setAxesDestination(double[] dest) throws IOException;

  public Result setAxisDestination(int axis, double dest) throws IOException;

  public Result stopAxesMove() throws IOException;

  public Result stopAxisMove(int axis) throws IOException;

  public Result abortAxesMove() throws IOException;

  public Result abortAxisMove(int axis) throws IOException;

}
