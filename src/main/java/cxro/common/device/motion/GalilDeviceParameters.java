package cxro.common.device.motion;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/** Galil controller configuration, stored in Preferences.
 * 
 */
public final class GalilDeviceParameters {

	private static final Logger logger = Logger.getLogger(GalilDeviceParameters.class.getName());

	private final Preferences prefs;

	/**
	 * "host" or "host:port" of the controller's command port.
	 */
	private String locator = "";

	public GalilDeviceParameters(final Preferences p) {
		this.prefs = p;
		loadConfigs();
	}

	public final String getLocator() {
		return locator;
	}

	/**
	 * Writes through, so a later loadConfigs keeps this locator.
	 */
	public final void setLocator(String locator) {
		this.locator = locator;
		saveConfigs();
	}

	public final void loadConfigs() {
		this.locator = this.prefs.get("locator", locator);
		saveConfigs(); // create or update stored preferences
	}

	public final void saveConfigs() {
		try {
			this.prefs.put("locator", this.locator);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}
}
