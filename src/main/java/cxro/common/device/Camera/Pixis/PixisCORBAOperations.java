/*
 * Declares the Pixis-specific operations that PixisCORBA and its stubs add on top of the general
 * camera operations. Every getter here declares CamException. Each setter and command instead
 * returns a boolean and declares no exception, so callers must check that result rather than
 * catch. Twelve settings come as get/set pairs of matching type.
 */
package cxro.common.device.Camera.Pixis;

import cxro.common.device.Camera.CamException;
import cxro.common.device.Camera.CameraCORBAOperations;

/** 
 *	Operations for IDL interface  PixisCORBA 
 */
public interface PixisCORBAOperations
	extends CameraCORBAOperations
{
	/**
	 * Applies all eight settings in one call; expTime is a long, and the two row values are short
	 * while the column values are int, so callers must cast.
	 */
	boolean pixisCameraSettings(boolean powerOverride, long expTime, int hBin, int vBin, int numX, int startX, short numY, short startY);

	boolean pixisStopCapture(int shutterClose);

	int getCcsStatus() throws CamException;

	int getShtrStatus() throws CamException;

	boolean shtrOpenNever();

	boolean shtrOpenNormal();

	int getShtrOpenDly() throws CamException;

	boolean setShtrOpenDly(int newDly);

	int getShtrCloseDly() throws CamException;

	boolean setShtrCloseDly(int newDly);

	int getClearCycles() throws CamException;

	boolean setClearCycles(int newValue);

	int getClearStrips() throws CamException;

	boolean setClearStrips(int newValue);

	float getTmp() throws CamException;

	float getTmpSetpoint() throws CamException;

	boolean setTmpSetpoint(float newTemp);

	int getMaxGain() throws CamException;

	int getGain() throws CamException;

	boolean setGain(int gainIndex);

	int getGainMultEnable() throws CamException;

	boolean setGainMultEnable(int enable);

	int getGainMultFactor() throws CamException;

	boolean setGainMultFactor(int factor);

	int getSpeed() throws CamException;

	int getSpeedEntries() throws CamException;

	int getReadoutPortEntries() throws CamException;

	int getBits() throws CamException;

	short getSpeedMode() throws CamException;

	boolean setSpeedMode(short newSpeed);

	short getReadoutPort() throws CamException;

	boolean setReadoutPort(short newPort);

	int getRetries() throws CamException;

	boolean setRetries(int retries);

	int getTimeout() throws CamException;

	boolean setTimeout(int newMs);

	int getFrameCapable() throws CamException;

} // interface PixisCORBAOperations
