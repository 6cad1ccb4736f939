package cxro.common.device.motion;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/** SmarAct MCS hardware configuration of a whole controller, stored in Preferences.
 * 
 */
public final class SmarActMcsDeviceParameters {

	private static final Logger logger = Logger.getLogger(SmarActMcsDeviceParameters.class.getName());

	private final Preferences prefs;

	/**
	 * Sensors in power-save mode (sensor mode 2) rather than always enabled (mode 1).
	 */
	private boolean sensorPowersave = false;

	public SmarActMcsDeviceParameters(final Preferences p) {
		this.prefs = p;
		loadConfigs();
	}

	public final boolean isSensorPowersave() {
		return sensorPowersave;
	}

	public final void setSensorPowersave(boolean sensorPowersave) {
		this.sensorPowersave = sensorPowersave;
		saveConfigs();
	}

	public final void loadConfigs() {
		this.sensorPowersave = this.prefs.getBoolean("sensorPowersave", sensorPowersave);
		saveConfigs(); // create or update stored preferences
	}

	public final void saveConfigs() {
		try {
			this.prefs.putBoolean("sensorPowersave", this.sensorPowersave);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}
}
