/*
 * Extends Stage with per-axis configuration: names, acceleration, speed, linearity, scale and
 * offset. Each has a whole-array form and an indexed single-axis form, and every call may throw
 * IOException.
 */
package cxro.common.device.motion;

import java.io.IOException;

public interface StageController extends Stage {

  public void setAxesNames(String[] newNames) throws IOException;

  public double[] getAxesAcceleration() throws IOException;

  public void setAxesAcceleration(double[] newAccel) throws IOException;

  public double[] getAxesSpeed() throws IOException;

  public void setAxesSpeed(double[] newSpeed) throws IOException;

  public void setAxesIsLinear(boolean[] newIsLinear) throws IOException;

  /**
   * Scale and offset have getters here, while names and linearity have only setters in this
   * interface.
   */
  public double[] getAxesScale() throws IOException;

  public void setAxesScale(double[] newScale) throws IOException;

  public double[] getAxesOffset() throws IOException;

  public void setAxesOffset(double[] newOffset) throws IOException;

  public void setAxisName(int axis, String newName) throws IOException;

  public double getAxisAcceleration(int axis) throws IOException;

  public void setAxisAcceleration(int axis, double newAccel) throws IOException;

  public double getAxisSpeed(int axis) throws IOException;

  public void setAxisSpeed(int axis, double newSpeed) throws IOException;

  public void setAxisIsLinear(int axis, boolean newIsLinear) throws IOException;

  public double getAxisScale(int axis) throws IOException;

  public void setAxisScale(int axis, double newScale) throws IOException;

  public double getAxisOffset(int axis) throws IOException;

  public void setAxisOffset(int axis, double newOffset) throws IOException;

}
