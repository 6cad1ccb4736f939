package cxro.common.device.motion;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/** Galil hardware configuration of a single axis, stored in Preferences beside the axis's
 * AxisParameters. The flags describe the hardware that homing can use; each has a getter and a
 * setter of the same name.
 */
public final class GalilAxisParameters {

	private static final Logger logger = Logger.getLogger(GalilAxisParameters.class.getName());

	private final Preferences prefs;

	/**
	 * Controller channel of the axis. It defaults to the axis index.
	 */
	private int chan;

	private boolean stepper = false;

	private boolean hardStop = false;

	private boolean limits = false;

	private boolean home = false;

	private boolean index = false;

	private boolean auxEncoder = false;

	/**
	 * Raw distance moved from the homing reference to the position that becomes 0.
	 */
	private double homeOffset = 0.0;

	/**
	 * Raw speed of the homing moves.
	 */
	private double initializeSpeedRaw = 0.0;

	/**
	 * Raw distance of the fixed seek used when no switch or hard stop can be found.
	 */
	private double homeSeekRaw = 0.0;

	/**
	 * Aux encoder counts per user unit, used to compare a stepper's motion with its encoder.
	 */
	private double auxEncoderScale = 1.0;

	public GalilAxisParameters(final Preferences p, final int axis) {
		this.prefs = p;
		this.chan = axis;
		loadConfigs();
	}

	public final void setChan(int chan) {
		this.chan = chan;
		saveConfigs();
	}

	public final boolean isStepper() {
		return stepper;
	}

	public final void isStepper(boolean stepper) {
		this.stepper = stepper;
		saveConfigs();
	}

	public final boolean hasHardStop() {
		return hardStop;
	}

	public final void hasHardStop(boolean hardStop) {
		this.hardStop = hardStop;
		saveConfigs();
	}

	public final boolean hasLimits() {
		return limits;
	}

	public final void hasLimits(boolean limits) {
		this.limits = limits;
		saveConfigs();
	}

	public final boolean hasHome() {
		return home;
	}

	public final void hasHome(boolean home) {
		this.home = home;
		saveConfigs();
	}

	public final boolean hasIndex() {
		return index;
	}

	public final void hasIndex(boolean index) {
		this.index = index;
		saveConfigs();
	}

	public final boolean hasAuxEncoder() {
		return auxEncoder;
	}

	public final void hasAuxEncoder(boolean auxEncoder) {
		this.auxEncoder = auxEncoder;
		saveConfigs();
	}

	public final double getHomeOffset() {
		return homeOffset;
	}

	public final void setHomeOffset(double homeOffset) {
		this.homeOffset = homeOffset;
		saveConfigs();
	}

	public final double getInitializeSpeedRaw() {
		return initializeSpeedRaw;
	}

	public final void setInitializeSpeedRaw(double initializeSpeedRaw) {
		this.initializeSpeedRaw = initializeSpeedRaw;
		saveConfigs();
	}

	public final double getHomeSeekRaw() {
		return homeSeekRaw;
	}

	public final double getAuxEncoderScale() {
		return auxEncoderScale;
	}

	public final void loadConfigs() {
		this.chan               = this.prefs.getInt("chan", chan);
		this.stepper            = this.prefs.getBoolean("stepper", stepper);
		this.hardStop           = this.prefs.getBoolean("hardStop", hardStop);
		this.limits             = this.prefs.getBoolean("limits", limits);
		this.home               = this.prefs.getBoolean("home", home);
		this.index              = this.prefs.getBoolean("index", index);
		this.auxEncoder         = this.prefs.getBoolean("auxEncoder", auxEncoder);
		this.homeOffset         = this.prefs.getDouble("homeOffset", homeOffset);
		this.initializeSpeedRaw = this.prefs.getDouble("initializeSpeedRaw", initializeSpeedRaw);
		this.homeSeekRaw        = this.prefs.getDouble("homeSeekRaw", homeSeekRaw);
		this.auxEncoderScale    = this.prefs.getDouble("auxEncoderScale", auxEncoderScale);
		saveConfigs(); // create or update stored preferences
	}

	public final void saveConfigs() {
		try {
			this.prefs.putInt("chan", this.chan);
			this.prefs.putBoolean("stepper", this.stepper);
			this.prefs.putBoolean("hardStop", this.hardStop);
			this.prefs.putBoolean("limits", this.limits);
			this.prefs.putBoolean("home", this.home);
			this.prefs.putBoolean("index", this.index);
			this.prefs.putBoolean("auxEncoder", this.auxEncoder);
			this.prefs.putDouble("homeOffset", this.homeOffset);
			this.prefs.putDouble("initializeSpeedRaw", this.initializeSpeedRaw);
			this.prefs.putDouble("homeSeekRaw", this.homeSeekRaw);
			this.prefs.putDouble("auxEncoderScale", this.auxEncoderScale);
		} catch (IllegalStateException ex) {
			logger.log(Level.WARNING, "Node: " + this.prefs.absolutePath() + " does not exist.", ex);
		}
	}
}
