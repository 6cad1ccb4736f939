package cxro.common.device.motion;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

//	AxisParameters is the set of parameters for
//	scaling and translating raw position data to engineering units.
//	unit's are either mrad or mm depending on if rotational or linear.
//

/** Configuration for single axis, stored in Preferences.
 * 
 */
public final class AxisParameters {

	private static final Logger logger = Logger.getLogger(AxisParameters.class.getName());

	private final Preferences prefs;

	private String name = "default";

	private boolean linear = true;

	private double scale = 1.0;

	/**
	 * slope = 1/scale
	 */
	private double slope = 1.0;

	private double offset = 0.0;

	/**
	 * default absolute value
	 */
	private double defaultSpeed = 1.0;

	/**
	 * default absolute value
	 */
	private double defaultAcceleration = 1.0;
	
	/**
	 * Lower position limit in raw motor units
	 */
	private double lowerLimitRaw = Double.NEGATIVE_INFINITY;
	
	/**
	 * Upper position limit in raw motor units
	 */
	private double upperLimitRaw = Double.POSITIVE_INFINITY;
	
	/**
	 * The constructor loads and then saves, so a new node ends up holding every key, with default
	 * values.
	 */
	public AxisParameters(final Preferences p) {			
		this.prefs = p;
		loadConfigs();
	}
	
	public final Preferences getPrefs() {
		return this.prefs;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
		// Every setter updates the field first. If the node has been removed, the
		// IllegalStateException is only logged, and the in-memory value still changes.
		try {
			this.prefs.put("name", this.name);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}

	/**
	 * If linear is true the unit is mm, otherwise mrad. */
	public final boolean isLinear() {
		return linear;
	}

	/**
	 * @param linear the linear to set
	 */
	public final void setLinear(boolean linear) {
		this.linear = linear;
		try {
			this.prefs.putBoolean("linear", this.linear);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}
	
	/**
	 * returns mm for linear and mrad for rotary
	 * @return the unit
	 */
	public final String getUnit() {
		// The unit depends only on linear. Scale and offset are not converted when it changes.
		if(this.linear)	return "mm";
		else			return "mrad";
	}

	/**
	 * @return the scale
	 */
	public final double getScale() {
		return scale;
	}

	/**
	 * @param scale the scale to set
	 */
	public final void setScale(double scale) {
		this.scale = scale;
		
		// Scale is never left at zero, so slope never divides by zero. For example, 0 is stored as
		// 1e-6 and gives slope 1e6, while scale 2.0 gives slope 0.5.
		if(this.scale == 0.0){
			this.scale = 1.0e-6;
			this.slope = 1.0e6;
		} else
			this.slope = 1.0 / this.scale;
		
		try {
			this.prefs.putDouble("scale", this.scale);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}

	/**
	 * @return the slope
	 */
	public final double getSlope() {
		return slope;
	}

	/**
	 * @return the offset
	 */
	public final double getOffset() {
		return offset;
	}

	/**
	 * @param offset the offset to set
	 */
	public final void setOffset(double offset) {
		this.offset = offset;
		try {
			this.prefs.putDouble("offset", this.offset);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}

	public double getDefaultSpeed() {
		return defaultSpeed;
	}

	public void setDefaultSpeed(double defaultSpeed) {
		// Only the magnitude is kept: -2.5 is stored as 2.5.
		this.defaultSpeed = Math.abs(defaultSpeed);
		try {
			this.prefs.putDouble("defaultSpeed", this.defaultSpeed);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}

	public double getDefaultAcceleration() {
		return defaultAcceleration;
	}

	public void setDefaultAcceleration(double defaultAcceleration) {
		this.defaultAcceleration = Math.abs(defaultAcceleration);
		try {
			this.prefs.putDouble("defaultAcceleration", this.defaultAcceleration);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}

	/**
	 * @return the lowerLimitRaw
	 */
	public double getLowerLimitRaw() {
		return lowerLimitRaw;
	}

	/**
	 * @param lowerLimitRaw the lowerLimitRaw to set
	 */
	public void setLowerLimitRaw(double lowerLimitRaw) {
		this.lowerLimitRaw = lowerLimitRaw;
		try {
			this.getPrefs().putDouble("lowerLimitRaw", this.lowerLimitRaw);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.getPrefs().absolutePath() + " does not exist.", ex);
		}
	}

	/**
	 * @return the upperLimitRaw
	 */
	public double getUpperLimitRaw() {
		return upperLimitRaw;
	}

	/**
	 * @param upperLimitRaw the upperLimitRaw to set
	 */
	public void setUpperLimitRaw(double upperLimitRaw) {
		this.upperLimitRaw = upperLimitRaw;
		try {
			this.getPrefs().putDouble("upperLimitRaw", this.upperLimitRaw);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.getPrefs().absolutePath() + " does not exist.", ex);
		}
	}

	
	public final void loadConfigs() {
		this.name                = this.prefs.get("name", name);
		this.linear              = this.prefs.getBoolean("linear", linear);
		// Each key is read with the current field as its default, so a missing key keeps the
		// field's value.
		this.scale               = this.prefs.getDouble("scale", scale);
		this.offset              = this.prefs.getDouble("offset", offset);

		// Values read back are not passed through Math.abs. Only the setters take the absolute
		// value.
		defaultAcceleration = this.getPrefs().getDouble("defaultAcceleration", defaultAcceleration);
		defaultSpeed        = this.getPrefs().getDouble("defaultSpeed", defaultSpeed);
		// The infinite defaults round-trip: putDouble stores "Infinity" or "-Infinity", and
		// getDouble parses them back.
		lowerLimitRaw = this.getPrefs().getDouble("lowerLimitRaw", lowerLimitRaw);
		upperLimitRaw = this.getPrefs().getDouble("upperLimitRaw", upperLimitRaw);
		
		// Slope is derived here rather than stored, so it always follows the loaded scale.
		if(this.scale == 0.0){
			this.scale = 1.0e-6;
			this.slope = 1.0e6;
		} else
			this.slope = 1.0 / this.scale;
		
		// Writing back fills in any keys that were missing from the node.
		saveConfigs(); // create or update stored preferences
	}
	
	public final void saveConfigs() {
		try {
			// Slope is recomputed before saving so that it matches whatever scale is saved.
			if(this.scale == 0.0){
				this.scale = 1.0e-6;
				this.slope = 1.0e6;
			} else
				this.slope = 1.0 / this.scale;

			this.prefs.put("name", this.name);
			this.prefs.putBoolean("linear", this.linear);
			this.prefs.putDouble("scale", this.scale);
			this.prefs.putDouble("offset", this.offset);
			this.prefs.putDouble("defaultAcceleration", this.defaultAcceleration);
			this.prefs.putDouble("defaultSpeed", this.defaultSpeed);
			this.prefs.putDouble("lowerLimitRaw", this.lowerLimitRaw);
			this.prefs.putDouble("upperLimitRaw", this.upperLimitRaw);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}
}
