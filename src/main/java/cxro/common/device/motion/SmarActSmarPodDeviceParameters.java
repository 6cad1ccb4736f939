package cxro.common.device.motion;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/** SmarAct SmarPod configuration, stored in Preferences. The constructor loads, so the locator and
 * model of an earlier session can rebuild the connection.
 */
public final class SmarActSmarPodDeviceParameters {

	private static final Logger logger = Logger.getLogger(SmarActSmarPodDeviceParameters.class.getName());

	private final Preferences prefs;

	private String locator = "";

	private int model = 0;

	/**
	 * Hold time in ms after a move; 60000 or more holds continuously.
	 */
	private int holdTime = 0;

	/**
	 * Pivot mode fixed (1) rather than relative (0).
	 */
	private boolean pivotFixed = false;

	/**
	 * Sensors in power-save mode (2) rather than enabled (1).
	 */
	private boolean sensorPowersave = false;

	public SmarActSmarPodDeviceParameters(final Preferences p) {
		this.prefs = p;
		loadConfigs();
	}

	public final String getLocator() {
		return locator;
	}

	public final void setLocator(String locator) {
		this.locator = locator;
		saveConfigs();
	}

	public final int getModel() {
		return model;
	}

	public final void setModel(int model) {
		this.model = model;
		saveConfigs();
	}

	public final int getHoldTime() {
		return holdTime;
	}

	public final void setHoldTime(int holdTime) {
		this.holdTime = holdTime;
		saveConfigs();
	}

	public final boolean isPivotFixed() {
		return pivotFixed;
	}

	public final void setPivotFixed(boolean pivotFixed) {
		this.pivotFixed = pivotFixed;
		saveConfigs();
	}

	public final boolean isSensorPowersave() {
		return sensorPowersave;
	}

	public final void setSensorPowersave(boolean sensorPowersave) {
		this.sensorPowersave = sensorPowersave;
		saveConfigs();
	}

	public final void loadConfigs() {
		this.locator         = this.prefs.get("locator", locator);
		this.model           = this.prefs.getInt("model", model);
		this.holdTime        = this.prefs.getInt("holdTime", holdTime);
		this.pivotFixed      = this.prefs.getBoolean("pivotFixed", pivotFixed);
		this.sensorPowersave = this.prefs.getBoolean("sensorPowersave", sensorPowersave);
		saveConfigs(); // create or update stored preferences
	}

	public final void saveConfigs() {
		try {
			this.prefs.put("locator", this.locator);
			this.prefs.putInt("model", this.model);
			this.prefs.putInt("holdTime", this.holdTime);
			this.prefs.putBoolean("pivotFixed", this.pivotFixed);
			this.prefs.putBoolean("sensorPowersave", this.sensorPowersave);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}
}
