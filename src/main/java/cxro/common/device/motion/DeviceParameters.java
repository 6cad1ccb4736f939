package cxro.common.device.motion;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/** Configuration shared by all axes of a device, stored in Preferences.
 * 
 */
public final class DeviceParameters {

	private static final Logger logger = Logger.getLogger(DeviceParameters.class.getName());

	private final Preferences prefs;

	private String name = "default";

	/**
	 * The constructor loads and then saves, so a new node ends up holding every key.
	 */
	public DeviceParameters(final Preferences p) {
		this.prefs = p;
		loadConfigs();
	}

	public final String getName() {
		return name;
	}

	/**
	 * The setter writes through to the node.
	 */
	public final void setName(String name) {
		this.name = name;
		saveConfigs();
	}

	public final void loadConfigs() {
		this.name = this.prefs.get("name", name);
		saveConfigs(); // create or update stored preferences
	}

	public final void saveConfigs() {
		try {
			this.prefs.put("name", this.name);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}
}
