/*
 * Holds one axis's MCS settings in memory and mirrors them into a Preferences node. The
 * constructor seeds the channel from the axis index and then loads; loadConfigs reads every key,
 * using the field's current value as the default, and then writes all keys back, so after
 * construction the node holds every key. Each setter changes its field and then saves the whole
 * set. If the node has been removed, saving only logs a warning, and the in-memory values still
 * change.
 */
package cxro.common.device.motion;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/** SmarAct MCS hardware configuration of a single axis, stored in Preferences beside the axis's
 * AxisParameters. Raw units are those of the MCS: nm for a linear channel and 1/1000000 degree
 * for a rotary one.
 */
public final class SmarActMcsAxisParameters {

	private static final Logger logger = Logger.getLogger(SmarActMcsAxisParameters.class.getName());

	private final Preferences prefs;

	/**
	 * MCS channel that drives the axis. It defaults to the axis index.
	 */
	private int chan;

	/**
	 * Default used only when the node has no such key; the fields below follow the same rule.
	 */
	private boolean hasSensor = true;

	private boolean hasReference = true;

	private int safeDirection = 0;

	private int initializeDirection = 0;

	/**
	 * Hold time in ms after a move; 60000 or more holds continuously.
	 */
	private int holdTime = 0;

	private int stepAmplitude = 4095;

	private int stepFrequency = 1000;

	/**
	 * Device reading that the axis calls raw position 0. Initialization sets the device position
	 * to it.
	 */
	private int mcsOffset = 0;

	/**
	 * The channel is assigned before loadConfigs so the axis index is its fallback. For axis 2 on
	 * a new node, chan becomes 2 and "chan"=2 is stored; if the node already holds chan 5, the
	 * stored 5 wins.
	 */
	public SmarActMcsAxisParameters(final Preferences p, final int axis) {
		this.prefs = p;
		this.chan = axis;
		loadConfigs();
	}

	public final int getChan() {
		return chan;
	}

	public final void setChan(int chan) {
		this.chan = chan;
		saveConfigs();
	}

	public final boolean getHasSensor() {
		return hasSensor;
	}

	public final void setHasSensor(boolean hasSensor) {
		this.hasSensor = hasSensor;
		saveConfigs();
	}

	public final boolean getHasReference() {
		return hasReference;
	}

	public final void setHasReference(boolean hasReference) {
		this.hasReference = hasReference;
		saveConfigs();
	}

	public final int getSafeDirection() {
		return safeDirection;
	}

	public final void setSafeDirection(int safeDirection) {
		this.safeDirection = safeDirection;
		saveConfigs();
	}

	public final int getInitializeDirection() {
		return initializeDirection;
	}

	public final void setInitializeDirection(int initializeDirection) {
		this.initializeDirection = initializeDirection;
		saveConfigs();
	}

	public final int getHoldTime() {
		return holdTime;
	}

	public final void setHoldTime(int holdTime) {
		this.holdTime = holdTime;
		saveConfigs();
	}

	public final int getStepAmplitude() {
		return stepAmplitude;
	}

	public final void setStepAmplitude(int stepAmplitude) {
		this.stepAmplitude = stepAmplitude;
		saveConfigs();
	}

	public final int getStepFrequency() {
		return stepFrequency;
	}

	public final void setStepFrequency(int stepFrequency) {
		this.stepFrequency = stepFrequency;
		saveConfigs();
	}

	public final int getMcsOffset() {
		return mcsOffset;
	}

	public final void setMcsOffset(int mcsOffset) {
		this.mcsOffset = mcsOffset;
		saveConfigs();
	}

	/**
	 * Because each default is the field's current value, a missing key keeps what is in memory:
	 * the initializer defaults on the first load, and the last value set on a later reload.
	 */
	public final void loadConfigs() {
		this.chan                = this.prefs.getInt("chan", chan);
		this.hasSensor           = this.prefs.getBoolean("hasSensor", hasSensor);
		this.hasReference        = this.prefs.getBoolean("hasReference", hasReference);
		this.safeDirection       = this.prefs.getInt("safeDirection", safeDirection);
		this.initializeDirection = this.prefs.getInt("initializeDirection", initializeDirection);
		this.holdTime            = this.prefs.getInt("holdTime", holdTime);
		this.stepAmplitude       = this.prefs.getInt("stepAmplitude", stepAmplitude);
		this.stepFrequency       = this.prefs.getInt("stepFrequency", stepFrequency);
		this.mcsOffset           = this.prefs.getInt("mcsOffset", mcsOffset);
		saveConfigs(); // create or update stored preferences
	}

	/**
	 * Every call writes all nine keys, so a single setter rewrites them all. Only
	 * IllegalStateException, which Preferences throws for a removed node, is caught; it is logged
	 * and not passed to the caller.
	 */
	public final void saveConfigs() {
		try {
			this.prefs.putInt("chan", this.chan);
			this.prefs.putBoolean("hasSensor", this.hasSensor);
			this.prefs.putBoolean("hasReference", this.hasReference);
			this.prefs.putInt("safeDirection", this.safeDirection);
			this.prefs.putInt("initializeDirection", this.initializeDirection);
			this.prefs.putInt("holdTime", this.holdTime);
			this.prefs.putInt("stepAmplitude", this.stepAmplitude);
			this.prefs.putInt("stepFrequency", this.stepFrequency);
			this.prefs.putInt("mcsOffset", this.mcsOffset);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}
}
