package cxro.common.io;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps one MCS system reached through the locator given to the constructor. The static natives
 * are bound straight to the "mcscontrol" library through JNA. Instance methods check that the
 * system is open and that the channel index is in range in Java, before any native call is made.
 */
public final class SmarActMcsComm implements Library{
	
	
	
	private static final Logger logger = Logger.getLogger(SmarActMcsComm.class.getName());
	
	//
	//  constant
	//
	public static final int DEFAULT_PORT = 5000;
	
	//
	//  JNA static initializer
	//

	private static final  String JNA_LIBRARY_NAME = "mcscontrol";
	/**
	 * This field initializer runs before the static block below, because static initializers run
	 * in textual order. The library is therefore loaded by the time Native.register binds it. If
	 * the library cannot be found, class initialization fails and no instance can be created.
	 */
	private static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(JNA_LIBRARY_NAME);
	static {		
		// Binds every static native method declared in this class to a symbol of the same name in
		// the library. A declared native without a matching symbol fails here.
		Native.register(SmarActMcsComm.class, JNA_NATIVE_LIB);
	}	
	
	//
	//  MCS constant
	//
	/*
	* Version of this header file.
	*/
	public static final int SA_MCSCONTROL_VERSION_MAJOR = 2;
	public static final int SA_MCSCONTROL_VERSION_MINOR = 0;
	public static final int SA_MCSCONTROL_VERSION_UPDATE = 11;	
	
	/* Error codes:*/
	public static final int SA_OK = 0;
	public static final int SA_INITIALIZATION_ERROR = 1;
	public static final int SA_NOT_INITIALIZED_ERROR = 2;
	public static final int SA_NO_SYSTEMS_FOUND_ERROR = 3;
	public static final int SA_TOO_MANY_SYSTEMS_ERROR = 4;
	public static final int SA_INVALID_SYSTEM_INDEX_ERROR = 5;
	public static final int SA_INVALID_CHANNEL_INDEX_ERROR = 6;
	public static final int SA_TRANSMIT_ERROR = 7;
	public static final int SA_WRITE_ERROR = 8;
	public static final int SA_INVALID_PARAMETER_ERROR = 9;
	public static final int SA_READ_ERROR = 10;
	public static final int SA_INTERNAL_ERROR = 12;
	public static final int SA_WRONG_MODE_ERROR = 13;
	public static final int SA_PROTOCOL_ERROR = 14;
	public static final int SA_TIMEOUT_ERROR = 15;
	public static final int SA_ID_LIST_TOO_SMALL_ERROR = 17;
	public static final int SA_SYSTEM_ALREADY_ADDED_ERROR = 18;
	public static final int SA_WRONG_CHANNEL_TYPE_ERROR = 19;
	public static final int SA_CANCELED_ERROR = 20;
	public static final int SA_INVALID_SYSTEM_LOCATOR_ERROR = 21;
	public static final int SA_INPUT_BUFFER_OVERFLOW_ERROR = 22;
	public static final int SA_QUERYBUFFER_SIZE_ERROR = 23;
	public static final int SA_DRIVER_ERROR = 24;
	public static final int SA_NO_SENSOR_PRESENT_ERROR = 129;
	public static final int SA_AMPLITUDE_TOO_LOW_ERROR = 130;
	public static final int SA_AMPLITUDE_TOO_HIGH_ERROR = 131;
	public static final int SA_FREQUENCY_TOO_LOW_ERROR = 132;
	public static final int SA_FREQUENCY_TOO_HIGH_ERROR = 133;
	public static final int SA_SCAN_TARGET_TOO_HIGH_ERROR = 135;
	public static final int SA_SCAN_SPEED_TOO_LOW_ERROR = 136;
	public static final int SA_SCAN_SPEED_TOO_HIGH_ERROR = 137;
	public static final int SA_SENSOR_DISABLED_ERROR = 140;
	public static final int SA_COMMAND_OVERRIDDEN_ERROR = 141;
	public static final int SA_END_STOP_REACHED_ERROR = 142;
	public static final int SA_WRONG_SENSOR_TYPE_ERROR = 143;
	public static final int SA_COULD_NOT_FIND_REF_ERROR = 144;
	public static final int SA_WRONG_END_EFFECTOR_TYPE_ERROR = 145;
	public static final int SA_MOVEMENT_LOCKED_ERROR = 146;
	public static final int SA_RANGE_LIMIT_REACHED_ERROR = 147;
	public static final int SA_PHYSICAL_POSITION_UNKNOWN_ERROR = 148;
	public static final int SA_OUTPUT_BUFFER_OVERFLOW_ERROR = 149;
	public static final int SA_COMMAND_NOT_PROCESSABLE_ERROR = 150;
	public static final int SA_WAITING_FOR_TRIGGER_ERROR = 151;
	public static final int SA_COMMAND_NOT_TRIGGERABLE_ERROR = 152;
	public static final int SA_COMMAND_QUEUE_FULL_ERROR = 153;
	public static final int SA_INVALID_COMPONENT_ERROR = 154;
	public static final int SA_INVALID_SUB_COMPONENT_ERROR = 155;
	public static final int SA_INVALID_PROPERTY_ERROR = 156;
	public static final int SA_PERMISSION_DENIED_ERROR = 157;
	public static final int SA_UNKNOWN_COMMAND_ERROR = 240;
	public static final int SA_OTHER_ERROR = 255;
	
	/* Undefined handle */
	public static final int SA_UNDEFINED = 0;
	
	/* Booleans */
	public static final int SA_FALSE = 0;
	public static final int SA_TRUE = 1;
	
	/* Enabled/disabled */
	public static final int SA_DISABLED = 0;
	public static final int SA_ENABLED = 1;
	
	/* Trigger edges */
	public static final int SA_FALLING_EDGE = 0;
	public static final int SA_RISING_EDGE = 1;
	
	/* Move directions */
	public static final int SA_FORWARD = 0;
	public static final int SA_BACKWARD = 1;
	
	/* Channel components (see ::SA_GetComponent) */
	public static final int SA_GENERAL = 1;
	public static final int SA_DIGITAL_IN = 2;
	public static final int SA_ANALOG_IN = 3;
	public static final int SA_COUNTER = 4;
	public static final int SA_CAPTURE_BUFFER = 5;
	public static final int SA_COMMAND_QUEUE = 6;
	public static final int SA_SOFTWARE_TRIGGER = 7;
	public static final int SA_SENSOR = 8;
	public static final int SA_MONITOR = 9;
	
	/* General channel properties */
	public static final int SA_EMERGENCY_STOP = 1;
	/**
	 * Property numbers mean something only together with their component. SA_POSITION_CONTROL and
	 * SA_VALUE are both 5, and SA_EMERGENCY_STOP and SA_OPERATION_MODE are both 1. Keys must
	 * therefore be built with SA_EPK from component, sub-component and property, never from the
	 * property alone.
	 */
	public static final int SA_LOW_VIBRATION = 2;
	public static final int SA_BROADCAST_STOP = 4;
	public static final int SA_POSITION_CONTROL = 5;
	public static final int SA_POWER_SUPPLY = 11;
	public static final int SA_SCALE = 22;
	
	/* Digital input channel properties */
	public static final int SA_OPERATION_MODE = 1;
	public static final int SA_ACTIVE_EDGE = 2;
	
	/* Analog and digital input channel properties */
	public static final int SA_TRIGGER_SOURCE = 3;
	
	/* Capture buffer channel properties */
	public static final int SA_SIZE = 4;
	
	/* Capture buffer and counter channel properties */
	public static final int SA_VALUE = 5;
	
	/* Command queue channel properties */
	public static final int SA_CAPACITY = 6;
	
	/* Software trigger channel properties */
	public static final int SA_DIRECTION = 7;
	public static final int SA_SETPOINT = 8;
	public static final int SA_P_GAIN = 9;
	public static final int SA_P_RIGHT_SHIFT = 10;
	public static final int SA_I_GAIN = 11;
	public static final int SA_I_RIGHT_SHIFT = 12;
	public static final int SA_D_GAIN = 13;
	public static final int SA_D_RIGHT_SHIFT = 14;
	public static final int SA_ANTI_WINDUP = 15;
	public static final int SA_PID_LIMIT = 16;
	public static final int SA_FORCED_SLIP = 17;
	public static final int SA_THRESHOLD = 38;
	
	/* Sensor channel properties */
	public static final int SA_DEFAULT_OPERATION_MODE = 45;
	public static final int SA_OFFSET = 47;
	
	/* Operation modes (see SA_SetChannelProperty(2-3)) */
	public static final int SA_ESM_NORMAL = 0;
	public static final int SA_ESM_RESTRICTED = 1;
	public static final int SA_ESM_DISABLED = 2;
	public static final int SA_ESM_AUTO_RELEASE = 3;
	
	/* Initialization modes (see SA_SetInitializationMode) */
	public static final int SA_SYNCHRONOUS_COMMUNICATION = 0;
	public static final int SA_ASYNCHRONOUS_COMMUNICATION = 1;
	public static final int SA_HARDWARE_RESET = 2;
	
	/* Initialization states (see SA_GetInitializationState) */
	public static final int SA_INIT_STATE_NONE = 0;
	public static final int SA_INIT_STATE_SYNC = 1;
	public static final int SA_INIT_STATE_ASYNC = 2;
	
	/* Channel types (see SA_GetChannelType) */
	public static final int SA_POSITIONER_CHANNEL_TYPE = 0;
	public static final int SA_END_EFFECTOR_CHANNEL_TYPE = 1;
	
	/* HCM modes (see SA_SetHCMEnabled) */
	public static final int SA_HCM_DISABLED = 0;
	public static final int SA_HCM_ENABLED = 1;
	public static final int SA_HCM_CONTROLS_DISABLED = 2;
	
	/* Buffer modes (see ::SA_SetBufferEnabled) */
	public static final int SA_UNBUFFERED_OUTPUT = 0;
	public static final int SA_BUFFERED_OUTPUT = 1;
	
	/* Step while scan modes (see SA_SetStepWhileScan) */
	public static final int SA_NO_STEP_WHILE_SCAN = 0;
	public static final int SA_STEP_WHILE_SCAN = 1;
	
	/* Accumulation modes (see SA_SetAccumulateRelativePositions) */
	public static final int SA_NO_ACCUMULATE_RELATIVE_POSITIONS = 0;
	public static final int SA_ACCUMULATE_RELATIVE_POSITIONS = 1;
	
	/* Sensor enabling constants (see SA_SetSensorEnabled) */
	public static final int SA_SENSOR_DISABLED = 0;
	public static final int SA_SENSOR_ENABLED = 1;
	public static final int SA_SENSOR_POWERSAVE = 2;
	
	/* Search directions (Values see ::SA_SearchReferenceMark) */
	public static final int SA_FORWARD_DIRECTION = 0;
	public static final int SA_BACKWARD_DIRECTION = 1;
	public static final int SA_FORWARD_BACKWARD_DIRECTION = 2;
	public static final int SA_BACKWARD_FORWARD_DIRECTION = 3;
	public static final int SA_FORWARD_DIRECTION_ABORT_ON_ENDSTOP = 4;
	public static final int SA_BACKWARD_DIRECTION_ABORT_ON_ENDSTOP = 5;
	public static final int SA_FORWARD_BACKWARD_DIRECTION_ABORT_ON_ENDSTOP = 6;
	public static final int SA_BACKWARD_FORWARD_DIRECTION_ABORT_ON_ENDSTOP = 7;
	
	/* Position zeroing setting (see SA_SearchReferenceMark) */
	public static final int SA_NO_AUTO_ZERO = 0;
	public static final int SA_AUTO_ZERO = 1;
	
	/* Physical position known flags (see SA_GetReferencePositionKnown) */
	public static final int SA_PHYSICAL_POSITION_UNKNOWN = 0;
	public static final int SA_PHYSICAL_POSITION_KNOWN = 1;
	
	/* Infinite timeout */
	
	private static final long SA_TIMEOUT_INFINITE = 0xFFFFFFFFL;
	
	/* Sensor chip types (see SA_GetSensorType) */
	public static final int SA_NO_SENSOR_TYPE = 0;
	public static final int SA_S_SENSOR_TYPE = 1;
	public static final int SA_SR_SENSOR_TYPE = 2;
	public static final int SA_ML_SENSOR_TYPE = 3;
	public static final int SA_MR_SENSOR_TYPE = 4;
	public static final int SA_SP_SENSOR_TYPE = 5;
	public static final int SA_SC_SENSOR_TYPE = 6;
	public static final int SA_M25_SENSOR_TYPE = 7;
	public static final int SA_SR20_SENSOR_TYPE = 8;
	public static final int SA_M_SENSOR_TYPE = 9;
	public static final int SA_GC_SENSOR_TYPE = 10;
	public static final int SA_GD_SENSOR_TYPE = 11;
	public static final int SA_GE_SENSOR_TYPE = 12;
	public static final int SA_RA_SENSOR_TYPE = 13;
	public static final int SA_GF_SENSOR_TYPE = 14;
	public static final int SA_RB_SENSOR_TYPE = 15;
	public static final int SA_G605S_SENSOR_TYPE = 16;
	public static final int SA_G775S_SENSOR_TYPE = 17;
	public static final int SA_SC500_SENSOR_TYPE = 18;
	public static final int SA_G955S_SENSOR_TYPE = 19;
	public static final int SA_SR77_SENSOR_TYPE = 20;
	public static final int SA_SD_SENSOR_TYPE = 21;
	public static final int SA_R20ME_SENSOR_TYPE = 22;
	public static final int SA_SR2_SENSOR_TYPE = 23;
	public static final int SA_SCD_SENSOR_TYPE = 24;
	public static final int SA_SRC_SENSOR_TYPE = 25;
	public static final int SA_SR36M_SENSOR_TYPE = 26;
	public static final int SA_SR36ME_SENSOR_TYPE = 27;
	public static final int SA_SR50M_SENSOR_TYPE = 28;
	public static final int SA_SR50ME_SENSOR_TYPE = 29;
	public static final int SA_G1045S_SENSOR_TYPE = 30;
	public static final int SA_G1395S_SENSOR_TYPE = 31;
	public static final int SA_MD_SENSOR_TYPE = 32;
	public static final int SA_G935M_SENSOR_TYPE = 33;
	public static final int SA_SHL20_SENSOR_TYPE = 34;
	public static final int SA_SCT_SENSOR_TYPE = 35;
	
	/* End effector types (see SA_GetEndEffectorType) */
	public static final int SA_ANALOG_SENSOR_END_EFFECTOR_TYPE = 0;
	public static final int SA_GRIPPER_END_EFFECTOR_TYPE = 1;
	public static final int SA_FORCE_SENSOR_END_EFFECTOR_TYPE = 2;
	public static final int SA_FORCE_GRIPPER_END_EFFECTOR_TYPE = 3;
	
	/* Event types in ::sa_event */
	public static final int SA_NO_PACKET_TYPE = 0;
	public static final int SA_ERROR_PACKET_TYPE = 1;
	public static final int SA_POSITION_PACKET_TYPE = 2;
	public static final int SA_COMPLETED_PACKET_TYPE = 3;
	public static final int SA_STATUS_PACKET_TYPE = 4;
	public static final int SA_ANGLE_PACKET_TYPE = 5;
	public static final int SA_VOLTAGE_LEVEL_PACKET_TYPE = 6;
	public static final int SA_SENSOR_TYPE_PACKET_TYPE = 7;
	public static final int SA_SENSOR_ENABLED_PACKET_TYPE = 8;
	public static final int SA_END_EFFECTOR_TYPE_PACKET_TYPE = 9;
	public static final int SA_GRIPPER_OPENING_PACKET_TYPE = 10;
	public static final int SA_FORCE_PACKET_TYPE = 11;
	public static final int SA_MOVE_SPEED_PACKET_TYPE = 12;
	public static final int SA_PHYSICAL_POSITION_KNOWN_PACKET_TYPE = 13;
	public static final int SA_POSITION_LIMIT_PACKET_TYPE = 14;
	public static final int SA_ANGLE_LIMIT_PACKET_TYPE = 15;
	public static final int SA_SAFE_DIRECTION_PACKET_TYPE = 16;
	public static final int SA_SCALE_PACKET_TYPE = 17;
	public static final int SA_MOVE_ACCELERATION_PACKET_TYPE = 18;
	public static final int SA_CHANNEL_PROPERTY_PACKET_TYPE = 19;
	public static final int SA_CAPTURE_BUFFER_PACKET_TYPE = 20;
	public static final int SA_TRIGGERED_PACKET_TYPE = 21;
	public static final int SA_INVALID_PACKET_TYPE = 255;
	
	/** Status of a positioner channel (see SA_GetChannelState) */
	public static final int SA_STOPPED_STATUS = 0;
	public static final int SA_STEPPING_STATUS = 1;
	public static final int SA_SCANNING_STATUS = 2;
	public static final int SA_HOLDING_STATUS = 3;
	public static final int SA_TARGET_STATUS = 4;
	public static final int SA_MOVE_DELAY_STATUS = 5;
	public static final int SA_CALIBRATING_STATUS = 6;
	public static final int SA_FINDING_REF_STATUS = 7;
	public static final int SA_OPENING_STATUS = 8;
	
	/* Report on complete flags */
	public static final int SA_NO_REPORT_ON_COMPLETE = 0;
	public static final int SA_REPORT_ON_COMPLETE = 1;
	
	/* Special hold time values */
	public static final int SA_HOLDING_OFF = 0;
	/**
	 * Matches the hold time of 60000 that the goto methods document as "holding activated
	 * unlimited". SA_HOLDING_OFF (0) turns holding off.
	 */
	public static final int SA_HOLDING_CONTINUOUS = 60000;
	
	//
	//
	//  MCS constant end
	
	
	
	
	
	//
	//
	//MCS Native call in/out
	
	private final String locator;
	/**
	 * System handle returned by SA_OpenSystem. It is passed as the first argument of every
	 * per-system native call and is meaningful only while opened is true.
	 */
	private int  si;
	/**
	 * Every public operation except getSystemLocator and getStatusInfo checks this flag first. It
	 * is set only after both the open call and the channel count query succeed.
	 */
	private boolean opened;
	/**
	 * Channel count read when the system was opened. It is the exclusive upper bound of every
	 * channel index check, and it is 0 before the first successful open.
	 */
	private int numchan;
	
	//SA_DSV                  : static void SA_DSV(int System, int *major, int *minor); 
	private static native void SA_DSV(int system, IntBuffer major, IntBuffer minor);
	// SA_EPK                  : static int SA_EPK(int Component, int SubComponent, int Property);    
	private static native int SA_EPK(int component, int subComponent, int property);
	// SA_ESV                  : static  int SA_ESV(int Component, int Value);
	private static native int SA_ESV(int component, int value);
	// SA_GetStatusInfo        : static int SA_GetStatusInfo(int statuscode, const char **info);
	private static native int SA_GetStatusInfo(int status, PointerByReference info);
	
	/**
	* SA_OpenSystem            
	* API:  static int SA_OpenSystem(int *si, char *locator, char *options);
	*/
	private static native int SA_OpenSystem(IntBuffer si, String locator, String options);
	
	/**
	 * SA_CloseSystem
	 * API: int SA_CloseSystem(int si);  
	 */
	private static native int SA_CloseSystem(int si);
	
	/**
	 * SA_FindSystems
	 */
	private static native int SA_FindSystems(String options, ByteBuffer systemLocators, IntBuffer bufferSize);
	
	/**
	 * SA_GetSystemLocator
	 * API: int SA_GetSystemLocator(int si, char *locator, size_t *bufferSize);	 
	 */
	private static native int SA_GetSystemLocator(int si, ByteBuffer locator, IntBuffer bufferSize);
	
	/**
	* SA_GetChannelType
	* C: int SA_GetChannelType(int si, int ch, int *pChannelType);
	*/
	private static native int SA_GetChannelType(int si, int ch, IntBuffer type);

	/**
	* int SA_GetDLLVersion(int *pVersion);
	*/
	private static native int SA_GetDLLVersion(IntBuffer version);
	
	/**
	* SA_GetNumberOfChannels
	* API: int SA_GetNumberOfChannels(int si, int *pChannelCount);
	*/
	private static native int SA_GetNumberOfChannels(int si, IntBuffer count);
		
	/**
	 * SA_SetHCMEnabled
	 * API: int SA_SetHCMEnabled(int SystemHnd, int HCMMode);
	 */
	private static native int SA_SetHCMEnabled(int si, int HCMMode);

	//
	// SA_X_S calls
	//
	/**
	* SA_GetAngleLimit_S
	*        static int SA_GetAngleLimit_S(int si, int ch, int *pLowerA, int *pLowerR, int *pUpperA, int *pUpperR);
	* 
	* @param System - system ID
	* @param Channel - channel number
	* @param lowerA
	* @param lowerR
	* @param upperA
	* @param upperR
	* @return error code
	*/
	private static native int SA_GetAngleLimit_S(int System, int Channel, IntBuffer lowerA, IntBuffer lowerR, IntBuffer upperA, IntBuffer upperR);
	
	/**
	* static int SA_GetChannelProperty_S(int si, int ch, int key, int *pValue); 
	*/
	private static native int SA_GetChannelProperty_S(int si, int ch, int key , IntBuffer value);
	
	/**
	* SA_GetClosedLoopMoveAcceleration_S
	* static int SA_GetClosedLoopMoveAcceleration_S(int si, int ch, int *pAcceleration);
	*/
	private static native int SA_GetClosedLoopMoveAcceleration_S(int si, int ch, IntBuffer acceleration);
	
	/**
	* SA_GetClosedLoopMoveSpeed_S
	* API: static int SA_GetClosedLoopMoveSpeed_S(int si, int ch, int *pSpeed);
	*/
	private static native int SA_GetClosedLoopMoveSpeed_S(int System, int Channel, IntBuffer speed);
	
	/**
	* SA_GetEndEffectorType_S
	* API: static int  SA_GetEndEffectorType_S(int si, int ch , int *pType, int *pChipType, int *pMaxForce);
	*/
	private static native int SA_GetEndEffectorType_S(int ss, int ch, IntBuffer type, IntBuffer chipType, IntBuffer maxForce); 
	
	/**
	* SA_GetPositionLimit_S
	* API: static int SA_GetPositionLimit_S(int si, int ch, int *pLower, int *pUpper);
	*/
	private static native int SA_GetPositionLimit_S(int si, int ch, IntBuffer lower, IntBuffer upper);
	
	/**
	* SA_GetSafeDirection_S
	* API: static int SA_GetSafeDirection_S(int si, int ch, int *pSafeDirection);
	*/
	private static native int SA_GetSafeDirection_S(int si, int ch, IntBuffer safeDirection);
	
	/**
	* SA_GetScale_S
	* API: static int SA_GetScale_S(int si, int ch, int *pOffset, int *pInverted);
	*/
	private static native int SA_GetScale_S(int si, int ch, IntBuffer offset, IntBuffer inverted);
	
	/**
	* SA_GetSensorEnabled_S
	* API: static int SA_GetSensorEnabled_S(int si, int *pEnabled);
	*/
	private static native int SA_GetSensorEnabled_S(int si, IntBuffer enabled);
	
	/**
	* SA_GetSensorType_S
	* API: static int SA_GetSensorType_S(int si, int ch, int *pType);
	*/
	private static native int SA_GetSensorType_S(int si, int ch, IntBuffer type);
	
	/**
	* SA_SetAccumulateRelativePositions_S
	* API: static int SA_SetAccumulateRelativePositions_S(int si, int ch, int enable);
	*/
	private static native int SA_SetAccumulateRelativePositions_S(int si, int ch, int enable);
	
	/**
	* SA_SetAngleLimit_S
	* API: static int SA_SetAngleLimit_S(int si, int ch, int lowerA, int lowerR, int upperA, int upperR);
	*/
	private static native int SA_SetAngleLimit_S(int si, int ch, int lowerA, int lowerR, int upperA, int upperR); 
	
	/**
	* SA_SetChannelProperty_S
	* API: static int SA_SetChannelProperty_S(int si, int ch, int key, int value);
	*/
	private static native int SA_SetChannelProperty_S(int si, int ch, int key, int value);
	
	/**
	* SA_SetClosedLoopMaxFrequency_S
	* API: static int SA_SetClosedLoopMaxFrequency_S(int si, int ch, int frequency);
	*/
	private static native int SA_SetClosedLoopMaxFrequency_S(int si, int ch, int frequency);
	
	/**
	* SA_SetClosedLoopMoveAcceleration_S
	* API: static int SA_SetClosedLoopMoveAcceleration_S(int si, int ch, int acceleration);
	*/
	private static native int SA_SetClosedLoopMoveAcceleration_S(int si, int ch, int acceleration);
	
	/**
	* SA_SetClosedLoopMoveSpeed_S
	* API: static int SA_SetClosedLoopMoveSpeed_S(int si, int ch, int speed);
	*/
	private static native int SA_SetClosedLoopMoveSpeed_S(int si, int ch, int speed);
	
	/**
	* SA_SetEndEffectorType_S
	* API: static int SA_SetEndEffectorType_S(int si, int ch , int Type, int ChipType, int MaxForce);
	*/
	private static native int SA_SetEndEffectorType_S(int si, int ch, int type, int chipType, int maxForce);
	
	/**
	* SA_SetPosition_S
	* API: static int SA_SetPosition_S(int si, int ch, int pos);
	*/
	private static native int SA_SetPosition_S(int si, int ch, int pos);
	
	/**
	* SA_SetPositionLimit_S
	* API: static int SA_SetPositionLimit_S(int si, int ch, int lower, int upper);
	*/
	private static native int SA_SetPositionLimit_S(int si, int ch, int lower, int upper);
	
	/**
	* SA_SetSafeDirection_S
	* API: static int SA_SetSafeDirection_S(int si, int ch, int safeDirection);
	*/
	private static native int SA_SetSafeDirection_S(int si, int ch, int safeDirection);
	
	/**
	* SA_SetSensorEnabled_S
	* API: static int SA_SetSensorEnabled_S(int si, int enabled);
	*/
	private static native int SA_SetSensorEnabled_S(int si, int enabled);
	
	/**
	* SA_SetSensorType_S
	* API: static int SA_SetSensorType_S(int si, int ch, int type);
	*/
	private static native int SA_SetSensorType_S(int si, int ch, int type);
	
	/**
	* SA_SetScale_S
	* API: static int SA_SetScale_S(int si, int ch , int Offset, int Inverted);
	*/
	private static native int SA_SetScale_S(int si, int ch, int Offset, int Inverted);
	
	/**
	* SA_SetStepWhileScan_S
	* API: static int SA_SetStepWhileScan_S(int si, int ch , int mode)	
	*/
	private static native int SA_SetStepWhileScan_S(int si, int ch, int mode);

	/**
	* SA_SetZeroForce_S
	* API: static int SA_SetZeroForce_S(int si, int ch);
	*/
	private static native int SA_SetZeroForce_S(int si, int ch);	

	/**
	* SA_CalibrateSensor_S
	* API: static int SA_CalibrateSensor_S(int si, int ch);
	*/
	private static native int SA_CalibrateSensor_S(int si, int ch);
	
	/**
	* SA_FindReferenceMark_S
	* API: static int SA_FindReferenceMark_S(int si, int ch, int direction, int holdTime, int autoZero);
	*/
	private static native int SA_FindReferenceMark_S(int si, int ch, int direction, int holdTime, int autoZero);
	
	/**
	* SA_GotoAngleAbsolute_S
	* API: static int SA_GotoAngleAbsolute_S(int si, int ch , int AngleA, int AngleR, int HoldTime);
	*/
	private static native int SA_GotoAngleAbsolute_S(int si, int ch, int AngleA, int AngleR, int HoldTime);
	
	/**
	* SA_GotoAngleRelative_S
	* API: static int SA_GotoAngleRelative_S(int si, int ch, int AngleDiffA, int AngleDiffR, int HoldTime);
	*/
	private static native int SA_GotoAngleRelative_S(int si, int ch, int AngleDiffA, int AngleDiffR, int HoldTime);
	
	/**
	* SA_GotoGripperForceAbsolute_S
	* API: static int SA_GotoGripperForceAbsolute_S(int si, int ch , int ForceValue, int HoldTime, int AutoZero);
	*/
	private static native int SA_GotoGripperForceAbsolute_S(int si, int ch, int ForceValue, int HoldTime, int AutoZero);
	
	/**
	* SA_GotoGripperOpeningAbsolute_S
	* API: static int SA_GotoGripperOpeningAbsolute_S(int si, int ch, int Position, int HoldTime);
	*/
	private static native int SA_GotoGripperOpeningAbsolute_S(int si, int ch, int Position, int HoldTime);
	
	/**
	* SA_GotoGripperOpeningRelative_S
	* API: static int SA_GotoGripperOpeningRelative_S(int si, int ch, int Difference, int HoldTime);
	*/
	private static native int SA_GotoGripperOpeningRelative_S(int si, int ch, int Difference, int HoldTime);
	
	/**
	* SA_GotoPositionAbsolute_S	
	* API: static int SA_GotoPositionAbsolute_S(int si, int ch, int Position, int HoldTime);
	*/
	private static native int SA_GotoPositionAbsolute_S(int si, int ch, int Position, int HoldTime);
	
	/**
	* SA_GotoPositionRelative_S	
	* API: static int SA_GotoPositionRelative_S(int si, int ch, int Difference, int HoldTime);
	*/
	private static native int SA_GotoPositionRelative_S(int si, int ch, int Difference, int HoldTime);
	
	/** 
	* SA_ScanMoveAbsolute_S
	* API: static int SA_ScanMoveAbsolute_S(int si, int ch, int Position, int HoldTime);
	*/
	private static native int SA_ScanMoveAbsolute_S(int si, int ch, int Position, int HoldTime);

	/** 
	* SA_ScanMoveRelative_S
	* API: static int SA_ScanMoveRelative_S(int si, int ch, int Difference, int HoldTime);
	*/
	private static native int SA_ScanMoveRelative_S(int si, int ch, int Difference, int HoldTime);
	
	/**
	* SA_StepMove_S  
	* API: static int SA_StepMove_S(int si, int ch, int Steps, int Amplitude, int Frequency);
	*/
	private static native int SA_StepMove_S(int si, int ch, int Steps, int Amplitude, int Frequency);
	
	/**
	* SA_Stop_S
	* API: static int SA_Stop_S(int si, int ch);
	*/
	private static native int SA_Stop_S(int si, int ch);
	
	/** 
	* SA_GetAngle_S
	* API: static int SA_GetAngle_S(int si, int ch, int *pA, int *pR);
	*/
	private static native int SA_GetAngle_S(int si, int ch, IntBuffer angleA, IntBuffer angleR);
	
	/**
	* SA_GetForce_S
	* API: static int SA_GetForce_S(int si, int ch, int *pForce);
	*/
	private static native int SA_GetForce_S(int si, int ch, IntBuffer force);
	
	/**
	* SA_GetGripperOpening_S
	* API: static int SA_GetGripperOpening_S(int si, int ch, int *pOpening);
	*/
	private static native int SA_GetGripperOpening_S(int si, int ch, IntBuffer opening);
	
	/**
	* SA_GetPhysicalPositionKnown_S
	* API: static int SA_GetPhysicalPositionKnown_S(int si, int ch, int *pKnown);
	*/
	private static native int SA_GetPhysicalPositionKnown_S(int si, int ch, IntBuffer known);

	/**
	* SA_GetPosition_S
	* API: static int SA_GetPosition_S(int si, int ch, int *pPos);
	*/
	private static native int SA_GetPosition_S(int si, int ch, IntBuffer position);

	/**     
	* SA_GetStatus_S
	* API: int SA_GetStatus_S(int si, int ch, int *pStatus)
	*/
	private static native int SA_GetStatus_S(int si, int ch, IntBuffer status);
	
	/**
	* SA_GetVoltageLevel_S
	* API: static int SA_GetVoltageLevel_S(int si, int ch, int *pLevel); 
	*/ 
	private static native int SA_GetVoltageLevel_S(int si, int ch, IntBuffer level);
	
	
	
	// end of native call in/out
	//
	//
	//
	 
	
	/**
	 *
	 * @param locator - system locator such as "usb:id:" or "net:ip:port"
	 */
	public SmarActMcsComm(String locator) {
		// Only stores the locator. Nothing is opened or sent to the device until openSystem or
		// reset is called.
		this.locator=locator;
	}
	
	/**
	 * Open MCS-System
	 * @throws IOException
	 */
	public synchronized final void openSystem() throws IOException {
		// Opening is idempotent: a second call on an open instance neither touches the device nor
		// rereads the channel count.
		if(!this.opened) {
			// Cleared first, so that if opening fails, no stale count from an earlier session
			// stays behind.
			numchan = 0;
			IntBuffer outBuf = IntBuffer.allocate(1);
			// An empty options string requests a normal open. reset passes "reset" here instead.
			int status = SA_OpenSystem(outBuf, this.locator, "");
			if(status != SA_OK)
				throw new IOException("OpenSystem failed, " + this.getStatusInfo(status));
			// get(0) is absolute and leaves the buffer position alone. The value written at index
			// 0 is read regardless of position.
			si = outBuf.get(0);
			// Reuses the same one-element buffer for the channel count. Index 0 is overwritten by
			// the next call.
			outBuf.clear();
			status = SA_GetNumberOfChannels(si,outBuf);
			if (status != SA_OK) {
				// The handle just obtained is closed again here. The reason is that opened stays
				// false, so closeSystem would never release this handle.
				SA_CloseSystem(si);
				throw new IOException("GetNumberOfChannels failed, " + getStatusInfo(status));
			}
			numchan = outBuf.get(0);			
			// Set only after both native calls have succeeded.
			opened = true;
			logger.log(Level.INFO, "MCS System: " + si + " opened,    locator : "+ locator );
			logger.log(Level.INFO, "MCS System: " + si + " number of channels : " + numchan);
		}
	}

	/**
	 * Close MCS-System
	 * @throws IOException
	 */
	public synchronized final void closeSystem() throws IOException {
		if(this.opened) {
			try {
				SA_CloseSystem(si);
				opened = false;
				// The one-second pause after SA_CloseSystem means a following open cannot start
				// sooner than that. opened is cleared before it, as the handle is already closed.
				Thread.sleep(1000); 
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}	
		}
	}
	
	public final boolean isOpen() {
		return opened;
	}

	/**
	 * Returns the locator string of this MCS system, at which the MCS system can be found. 
	 */
    public final String getSystemLocator() throws IOException {
        
            // Returns the string given to the constructor. It does not ask the device, so it works
            // whether or not the system is open.
            return locator;
        
    }
	
	/**
	 * Get the number of channels
	 * @return number of channels in the MCS system
	 * @throws IOException
	 */
	public final int getNumberOfChannels() throws IOException {
		// Queries the device on every call and does not update numchan. Channel checks keep using
		// the count read at open time.
		if(!opened) throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));
		IntBuffer ncBuf = IntBuffer.allocate(1);
		int status = SA_GetNumberOfChannels(si, ncBuf);
		if(status != SA_OK)
			throw new IOException(getStatusInfo(status));
		return ncBuf.get(0);
		
	}
	
	/**
	 * Reset of MCS system.
	 * Done over opening MCS system with option "reset" .
	 * And Reseting system closes and reopens communication connection.
	 * @throws IOException
	 */
	public synchronized final void reset() throws IOException {
		// Reset runs in three phases. First the current session is closed. Then the system is
		// opened with the "reset" option, and that handle is closed again. Finally it is reopened
		// normally and the channel count is reread. Each close is followed by a one-second pause.
		if(opened) {
			try {
				SA_CloseSystem(si);
				opened = false;
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// do nothing
			}	
		}
		 
		// From here until the count is reread, every channel index check fails, because numchan is
		// 0.
		numchan = 0;
		IntBuffer outBuf = IntBuffer.allocate(1);
		// This handle serves only to deliver the "reset" option. It is closed right after, and a
		// normal session is opened afterwards.
		int status = SA_OpenSystem(outBuf, this.locator, "reset");
		if(status != SA_OK)
			throw new IOException("OpenSystem failed, " + this.getStatusInfo(status));
		si = outBuf.get(0);
		
		try {
			// The device is not left in the session opened with "reset". The working handle comes
			// from the plain open below.
			SA_CloseSystem(si);
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// do nothing
		}	
		
		// Rewinds the shared buffer before reusing it for the next out value.
		outBuf.clear();
		status = SA_OpenSystem(outBuf, this.locator, "");
		if(status != SA_OK)
			throw new IOException("OpenSystem failed, " + this.getStatusInfo(status));
		si = outBuf.get(0);
		outBuf.clear();
		status = SA_GetNumberOfChannels(si,outBuf);
		if (status != SA_OK) {
			// Releases the fresh handle, because opened is not set on this path.
			SA_CloseSystem(si);
			throw new IOException("GetNumberOfChannels failed, " + getStatusInfo(status));
		}
		numchan = outBuf.get(0);			
		opened = true;
		logger.log(Level.INFO, "MCS System: " + si + " opened,    locator : "+ this.locator );
		logger.log(Level.INFO, "MCS System: " + si + " number of channels : " + numchan);
	}
	
	
	/**
	 * set channel Property. See SmarAct Manual for details.
	 * 
	 * @param chan - channel index
	 * @param component - component number
	 * @param subComponent - less definite description of component
	 * @param property - property identification
	 * @param value 
	 * @throws IOException
	 */
	public void setChannelProperty(final int chan, final int component, 
			final int subComponent, final int property, final int value) 
					throws IOException {
		if (!opened)
		  throw new IOException(this.getStatusInfo(SA_NOT_INITIALIZED_ERROR));
		// Valid indexes are 0 .. numchan-1; with numchan 3, that means 0, 1 and 2. A bad index
		// throws IllegalArgumentException instead of IOException. The same check is repeated in
		// every per-channel method below.
		if ((chan < 0) || (chan >= numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
   		                                   + "]");
		// Combines component, sub-component and property into the single key that the property
		// calls expect. For example, SA_GENERAL with SA_LOW_VIBRATION, and the sub-component the
		// device requires.
		int key = SA_EPK(component, subComponent,property);
		int stat = SA_SetChannelProperty_S(this.si, chan, key, value);
	    if (stat != SA_OK) {
	       throw new IOException(getStatusInfo(stat));
	    }
	} 

	/**
	 * get channel Property. See SmarAct Manual for details.
	 * 
	 * @param chan - channel index
	 * @param component - component number
	 * @param subComponent - less definite description of component
	 * @param property - property identification
	 * @return - property value
	 * @throws IOException 
	 */
	public int getChannelProperty(final int chan, final int component, 
			final int subComponent, final int property) 
					throws IOException {
		if (!opened) {
			throw new IOException(this.getStatusInfo(SA_NOT_INITIALIZED_ERROR));
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (this.numchan - 1) + "]");
		}
		// The key must be built exactly as in setChannelProperty, or the read addresses a
		// different property.
		int key = SA_EPK(component,subComponent,property);
		IntBuffer valueBuffer = IntBuffer.allocate(1);
		int status = SA_GetChannelProperty_S(this.si, chan,key, valueBuffer);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
		return valueBuffer.get(0);
	} 
	
	/**
	 * Set acceleration for closed loop movement
	 * @param chan - channel index
	 * @param accel - acceleration 
	 * @throws IOException
	 */
	public void setClosedLoopMoveAcceleration(int chan, int accel) throws IOException {
		if (!opened) {
	        throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));
	    }
        if ((chan < 0) || (chan >= numchan)) {
	        throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
			                               + "]");
        }
        // Both bounds are inclusive, and the range is checked in Java before the native call. 0
        // and 10000000 are accepted; 10000001 is rejected.
        if ((accel < 0) || (accel > 10000000)) {
            throw new IllegalArgumentException("acceleration must be in range [0 .. 10,000,000");
        }
	    int stat = SA_SetClosedLoopMoveAcceleration_S(this.si, chan, accel);  
	    if (stat != SA_OK) {
          throw new IOException(getStatusInfo(stat));
        }		
	}
	
	/**
	 * Get acceleration of closed loop movement
 	 * @param chan - channel index
	 * @return - acceleration 
	 * @throws IOException
	 */
	public int getClosedLoopMoveAcceleration(int chan) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));
	    }
		if ((chan < 0) || (chan >= numchan)) {
		    throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
        		                                   + "]");
		}
		IntBuffer accelBuffer = IntBuffer.allocate(1);
		int status = SA_GetClosedLoopMoveAcceleration_S(this.si, chan, accelBuffer);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
		return accelBuffer.get(0);
	}
	
	/**
	 * Set closed loop movement speed
	 * @param chan - channel number
	 * @param speed - move speed
	 * @throws IOException
	 */
	public void setClosedLoopMoveSpeed(int chan, int speed) throws IOException {
		if(!opened)
            throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));
		if((chan<0) || (chan>=this.numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                           + "]");
		}
		// Both bounds are inclusive: 0 .. 100000000. An out-of-range value never reaches the
		// device.
		if ((speed < 0) || (speed > 100000000)) {
		    throw new IllegalArgumentException("speed must be in range [0 .. 100,000,000");	
		}
		int status = SA_SetClosedLoopMoveSpeed_S(this.si, chan, speed);
		if (status != SA_OK) {
            throw new IOException(this.getStatusInfo(status));
 		}
	}
	
	/**
	 * Get closed loop move speed
	 * @param chan - channel index
	 * @return closed loop move speed
	 * @throws IOException
	 */
	public int getClosedLoopMoveSpeed(int chan) throws IOException {
		if(!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));
		}
		if((chan<0) || (chan>=numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
   		                                   + "]");
		}
		IntBuffer speedBuffer = IntBuffer.allocate(1);
		int stat = SA_GetClosedLoopMoveSpeed_S(si, chan, speedBuffer);
		if (stat != SA_OK) {
		    throw new IOException(getStatusInfo(stat));
	    }
		return speedBuffer.get(0);
	} 	

	/**
	 * Update of Actual Axis Position (typically 0) May be used generally for referencing because this call does not move nor hold nor needs a reference mark.
   	 * @param chan - channel number
	 * @param position new actual axis position
	 */
	public void setPosition(int chan, int position) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));
		if((chan<0) || (chan>=this.numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                           + "]");
		int status = SA_SetPosition_S(this.si, chan, position);
		if(status != SA_OK)
			throw new IOException(getStatusInfo(status));
	}
	
	/**
	 * Set safe Direction (movement uni directionally during startup)
	 * @param chan - channel index
	 * @param direction - safe direction 
	 * @throws IOException
	 */
	public void setSafeDirection(int chan, int direction) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                               + "]");
		}
		int status = SA_SetSafeDirection_S(this.si, chan, direction);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
	} 
	
	/**
	 * Get safe Direction 
	 * @param chan - channel index
	 * @return safe direction - safe direction of movement during Calibration  
	 * @throws IllegalArgumentException
	 */
	public int getSafeDirection(int chan) throws IOException {
        if (!opened) {         
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
				                               + "]");
		}
		IntBuffer outBuf = IntBuffer.allocate(1);
        int status = SA_GetSafeDirection_S(this.si, chan, outBuf);
	    if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		} 
		return outBuf.get(0);
	}
	
	/**
	 * set sensor enabled or not
	 * @param enabled 
	 * values : SA_SENSOR_DISABLED = 0, SA_SENSOR_ENABLED = 1, SA_SENSOR_POWERSAVE = 2
	 * @throws IOException
	 */
	public void setSensorEnabled(int enabled) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		// Applies to the whole system: there is no channel argument and no channel check. The
		// documented values are SA_SENSOR_DISABLED, SA_SENSOR_ENABLED and SA_SENSOR_POWERSAVE.
		int status = SA_SetSensorEnabled_S(this.si, enabled);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
	}
	
	/**
	 * Get sensor enabled status.
	 * @return 0 - Disabled, 1 - Enabled, 2 - Power save
	 * @throws IOException
	 */
	public int getSensorEnabled() throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		IntBuffer outBuf = IntBuffer.allocate(1);
		int status = SA_GetSensorEnabled_S(this.si, outBuf);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
		return outBuf.get(0);
	}
	
	/**
	 * Set sensor type
   	 * @param chan - channel number
	 * @param type - sensor type, e.g. S = 1,SR = 2, ML = 3, MR = 4, SP = 5, SC = 6, M25 = 7, SR20 = 8, M = 9, GC = 10, GD = 11, GE = 12,
	 *          RA = 13, GF = 14, RB = 15, G605S = 16, G775S = 17, SC500 = 18, G955S = 19, SR77 = 20, SD = 21
	 * @throws IOException
	 */
	public void setSensorType(int chan, int type) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                               + "]");
		}
		int status = SA_SetSensorType_S(this.si, chan, type);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
	}
	
	/**
	 * Get sensor type
   	 * @param chan - channel number
	 * @return- NO_SENSOR_TYPE = 0, S = 1,SR = 2, ML = 3, MR = 4, SP = 5, SC = 6, M25 = 7,
	 *                     SR20 = 8, M = 9, GC = 10, GD = 11, GE = 12, RA = 13, GF = 14, RB = 15, G605S = 16, 
	 *                     G775S = 17, SC500 = 18, G955S = 19, SR77 = 20, SD = 21, ...
	 * @throws IOException
	 */
	public int getSensorType(int chan) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));  
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                                + "]");
		}
		IntBuffer outBuf = IntBuffer.allocate(1);
		int status = SA_GetSensorType_S(this.si, chan, outBuf);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
		return outBuf.get(0);
	}

	/**
	 * setting offset of scale parameter via GetScale/SetScale
	 * @param chan - channel number
	 * @param offset - scale offset
	 * @throws IOException
	 */
	public void setSensorOffset(int chan, int offset) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
                                                   + "]");
		}
		IntBuffer offsetBuf = IntBuffer.allocate(1);
		IntBuffer invertedBuf = IntBuffer.allocate(1);
		// Read-modify-write. The current scale is read first so that the inverted flag can be
		// written back unchanged along with the new offset. If the read fails, nothing is written.
		int status = SA_GetScale_S(this.si, chan, offsetBuf, invertedBuf);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
       	// Only the offset changes. The inverted value passes through exactly as the device
       	// reported it.
       	status = SA_SetScale_S(this.si, chan, offset, invertedBuf.get(0));
       	if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
	}

	/**
	 * get Sensor offset via GetScale
	 * @param chan - channel number
	 * @return - sensor offset
	 * @throws IOException
	 */
	public int getSensorOffset(int chan) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
	                                                    + "]");
		}
		IntBuffer offsetBuf = IntBuffer.allocate(1);
		IntBuffer invertedBuf = IntBuffer.allocate(1);
		int status = SA_GetScale_S(this.si, chan, offsetBuf, invertedBuf);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
		return offsetBuf.get(0);
	}

	/**
	 * setting inverted status of scale parameter via GetScale/SetScale
	 * @param chan - channel number
	 * @param inverted - set or reset 
	 * @throws IOException
	 */
	public void setSensorInverted(int chan, boolean inverted) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
                                                + "]");
		}
		IntBuffer offsetBuf = IntBuffer.allocate(1);
		IntBuffer invertedBuf = IntBuffer.allocate(1);
		// The existing offset is read so that changing the inverted flag does not reset the
		// offset.
		int status = SA_GetScale_S(this.si, chan, offsetBuf, invertedBuf);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
       	// true is sent as SA_ENABLED (1) and false as SA_DISABLED (0).
       	status = SA_SetScale_S(this.si, chan, offsetBuf.get(0), (inverted ? SA_ENABLED : SA_DISABLED));
       	if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
	}

	/**
	 * get Sensor inverted status via GetScale
	 * @param chan - channel number
	 * @return - inverted status
	 * @throws IOException
	 */
	public boolean getSensorInverted(int chan) throws IOException {
		boolean ret = false;
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                               + "]");
		}
		IntBuffer offsetBuf = IntBuffer.allocate(1);
		IntBuffer invertedBuf = IntBuffer.allocate(1);
		int status = SA_GetScale_S(this.si, chan, offsetBuf, invertedBuf);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
		// Only a value equal to SA_ENABLED (1) counts as inverted. Any other value read back gives
		// false.
		if (invertedBuf.get(0) == SA_ENABLED) {
			ret = true;
		}
		return ret;
	}

	/**
	 * setting accumulate relative position
	 * @param chan - channel number
	 * @param accumulate : SA_NO_ACCUMULATE_RELATIVE_POSITIONS & SA_ACCUMULATE_RELATIVE_POSITIONS
	 * @throws IOException
	 */
	public void setAccumulateRelativePositions(int chan, int accumulate) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
	                                            + "]");
		
		int status = SA_SetAccumulateRelativePositions_S(this.si, chan, accumulate);
		if (status != SA_OK)
			throw new IOException(getStatusInfo(status));
	}

	/**
	 * Setting max frequency for closed loop movements
  	 * @param chan - channel number
	 * @param frequency limit
	 * @throws IOException
	 */
	public void setClosedLoopMaxFrequency(final int chan, final int frequency) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                                + "]");
		}
		int status = SA_SetClosedLoopMaxFrequency_S(this.si, chan, frequency);
		if (status != SA_OK) {
			throw new IOException(getStatusInfo(status));
		}
	}

	
	/**
	 * setting step while scan mode
	 * @param chan - channel number
	 * @param step : SA_NO_STEP_WHILE_SCAN & SA_STEP_WHILE_SCAN
	 * @throws IOException
	 */
	public void setStepWhileScan(int chan, int step) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
                                                    + "]");
		
		int status = SA_SetStepWhileScan_S(this.si, chan, step);
		if (status != SA_OK)
			throw new IOException(getStatusInfo(status));
	}

	/**
	 * Start sensor calibration.
	 * @return MCS status code of the calibration call
	 * @param chan - channel number
	 * @throws IOException
	 */
	public int calibrateSensor(int chan) throws IOException {
		if (!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                               + "]");
		}
		// Returns the raw MCS status instead of throwing. The caller must compare it with SA_OK;
		// getStatusInfo turns it into text.
		return SA_CalibrateSensor_S(this.si, chan); 
	}
	
	/**
	 * find Reference Mark is the function to setup HW homing.
	 * @return MCS status code of the find reference call
	 * @param chan - channel number
	 * @param direction - search direction
	 * @param holdTime - holdDelay [ms]
	 * @param autoZero - 1 bring to position 0
	 * @throws IOException - in case of error
	 */
	public int findReferenceMark(int chan, int direction, int holdTime, int autoZero) throws IOException {
		if (!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
                                                + "]");
		// direction takes one of the SA_*_DIRECTION search constants. autoZero takes
		// SA_NO_AUTO_ZERO or SA_AUTO_ZERO. Both are passed through unchecked. As in
		// calibrateSensor, a device error comes back as the return value, not as an exception.
		return SA_FindReferenceMark_S(this.si, chan, direction, holdTime, autoZero);  
	}
	
	/**
	 * NOTE: To bring angle to zero use SetPos(0) or FindRef() with autoZero on.
	 * Performs a closed loop movement to a specified absolute angle.
	 * The angle is split into an angle within one revolution (0 .. 359 999 999) and a revolution count.
	 * @param chan - channel number
	 * @param angle angle "parameter specification" :
	 * <table bgcolor="#CCCCFF" border="1">
	 * 	<tr><th>angle, A: angle [1/1 000 000 degree]</th></tr>
	 *	</table>
	 * @param holdTime : hold time [ms] : 1 .. 60000 0 := holding deactivated  60 000 := holding activated unlimited
	 * @throws IOException
	 */
	public int gotoAngleAbsolute(int chan, long angle, int holdTime) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
		                                                    + "]");
		}
		// The bounds are -32768 .. 32767 whole revolutions of 360000000 units each (32768 *
		// 360000000 = 11796480000000). The revolution count therefore stays within a signed 16-bit
		// range.
		if ((angle < -11796480000000L) || (angle > 11796479999999L )) {
			throw new IllegalArgumentException("Angle must be in range [-11796480000000 .. " 
					                                + "+11796479999999]");
		}
		// angleA is the angle within one revolution, always 0 .. 359999999. angleR is the signed
		// revolution count. Together they give angle = angleR * 360000000 + angleA.
		int angleA;
		int angleR;
		if (angle < 0) {
			// Java's % truncates toward zero, so for a negative angle the remainder lies in
			// -359999999 .. 0. Adding one revolution moves it into 0 .. 360000000, and angleR
			// gives that revolution back. For example, angle -1 gives angleA 359999999 and angleR
			// -1.
			angleA = (int)(angle % 360000000 + 360000000);
			angleR = (int)(angle / 360000000 - 1);
			// whole negative revolutions leave no remainder
			if (angleA == 360000000) {
				// A whole number of negative revolutions leaves remainder 0, which the shift above
				// turns into 360000000. For example, -360000000 would give angleA 360000000 and
				// angleR -2. That is folded to angleA 0 and angleR -1, which keeps angleA inside
				// one revolution.
				angleA = 0;
				angleR++;
			}
		} else {
			// For a non-negative angle, truncating division already gives the split. For example,
			// 400000000 gives angleA 40000000 and angleR 1.
			angleA = (int)(angle % 360000000);
			angleR = (int)(angle / 360000000);
		}
		return  SA_GotoAngleAbsolute_S(this.si, chan, angleA, angleR, holdTime);
	}
	
	/**
	 * Performs a closed loop movement by a relative angle.
	 * @param chan - channel number
	 * @param angleDiff - angle difference to be used [1/1 000 000 degree]
	 * @param holdTime - hold time [ms] :1 .. 60000 0 := holding deactivated 60 000 := holding activated unlimited
	 * @throws IOException
	 */
	public int gotoAngleRelative(int chan, long angleDiff, int holdTime) throws IOException {
		if (!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		}
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " +
		                                                     (numchan-1) + "]");
		}
		// Same bounds as the absolute angle: the difference must also fit -32768 .. 32767
		// revolutions.
		if ((angleDiff < -11796480000000L) || (angleDiff > 11796479999999L )) {
			throw new IllegalArgumentException("AngleDiff must be in range [-11796480000000 .. " 
                      + "+11796479999999]");
	    }
		int angleA;
		int angleR;
		if (angleDiff < 0) {
			// A negative difference is sent as negative revolutions plus a positive angle within
			// one revolution. For example, -90000000 (minus 90 degrees) gives angleA 270000000 and
			// angleR -1.
			angleA = (int)(angleDiff % 360000000 + 360000000);
			angleR = (int)(angleDiff / 360000000 - 1);
			// whole negative revolutions leave no remainder
			if (angleA == 360000000) {
				angleA = 0;
				angleR++;
			}
		} else {
			angleA = (int)(angleDiff % 360000000);
			angleR = (int)(angleDiff / 360000000);
		}
		return SA_GotoAngleRelative_S(this.si, chan, angleA, angleR, holdTime);
	}
	
	/** 
	 * Performs a closed loop movement to an absolute position.
	 * @param chan - channel number
	 * @param position - target position
	 * @param holdTime - hold time [ms] :1 .. 60000 0 := holding deactivated 60 000 := holding activated unlimited
	 * @throws IOException
	 */
	public int gotoPositionAbsolute(int chan, int position, int holdTime) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));
		if((chan<0) || (chan>=this.numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                           + "]");
		// position and holdTime go to the device unchecked, and the device status is returned
		// instead of thrown. The documented hold times are 0 (off), 1 .. 59999 ms, and 60000
		// (unlimited).
		return SA_GotoPositionAbsolute_S(this.si, chan, position, holdTime);  
	}
	
	/**
	 * Performs a closed loop movement by a relative position difference.
	 * @param chan - channel number
	 * @param diff - position increment
	 * @param holdTime : hold time [ms] :1 .. 60000 0 := holding deactivated 60 000 := holding activated unlimited
	 * @throws IOException
	 */
	public int gotoPositionRelative(int chan, int diff, int holdTime) throws IOException {
		if(!opened) {
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));
		}
		if((chan<0) || (chan>=this.numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
   		                                   + "]");
		}
		// diff and holdTime are not checked here. The result is the raw device status, to be
		// compared with SA_OK.
		return SA_GotoPositionRelative_S(this.si, chan, diff, holdTime);
	}
	
	/**
	 * Performs a number of steps with the given pulse amplitude and frequency.
	 * @param chan - channel number
	 * @param steps : expected steps
	 * @param amplitude : pulse amplitude
	 * @param frequency : pulse frequency
	 * @throws IOException
	 */
	public int stepMove(int chan, int steps, int amplitude, int frequency) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR));  
		if((chan<0) || (chan>=this.numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
                                                + "]");
		}
		// steps, amplitude and frequency are passed unchecked. Out-of-range values are reported
		// through the returned status (for example, the amplitude and frequency error codes), not
		// through an exception.
		return SA_StepMove_S(this.si, chan, steps, amplitude, frequency);
	}
	
	/**
	 * Stop positioning movement including holding
	 * @param chan - channel number
	 * @throws IOException
	 */
	public void stop(int chan) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan)) {
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
					                            + "]");
		}
		// Unlike the movement calls, stop throws on any non-OK status instead of returning it.
		int stat = SA_Stop_S(this.si, chan);
		if (stat != SA_OK)
			throw new IOException(getStatusInfo(stat));
	}
	
	/**
	 * Reports stepping, scanning, holding, etc.
	 * @param chan - channel number
	 * @return SA_STOPPED_STATUS = 0 , SA_STEPPING_STATUS = 1, SA_SCANNING_STATUS = 2
	 *      SA_HOLDING_STATUS = 3, SA_TARGET_STATUS = 4 , SA_MOVE_DELAY_STATUS = 5
	 *       SA_CALIBRATING_STATUS = 6, SA_FINDING_REF_STATUS = 7,SA_OPENING_STATUS = 8
	 * @throws IOException
	 */
	public int getStatus(int chan) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
                                                    + "]");
		IntBuffer outBuf = IntBuffer.allocate(1);
		int status = SA_GetStatus_S(this.si, chan, outBuf);
		if (status != SA_OK)
			throw new IOException(getStatusInfo(status));
		// The value is one of the SA_*_STATUS constants, for example SA_HOLDING_STATUS (3) while a
		// position is being held.
		return outBuf.get(0);	
	}
	
	/**
	 * Get reference Position Known
	 * @param chan - channel index able to get from
	 * @return reference position status
	 * @throws IOException
	 */
	public boolean getPhysicalPositionKnown(int chan) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
                                                    + "]");
		IntBuffer outBuf = IntBuffer.allocate(1);
		int stat = SA_GetPhysicalPositionKnown_S(this.si, chan, outBuf);
		if (stat != SA_OK)
			throw new IOException(getStatusInfo(stat));
		// Only exactly SA_PHYSICAL_POSITION_KNOWN (1) gives true.
		return outBuf.get(0) == SA_PHYSICAL_POSITION_KNOWN;
	}
	
	/**
	 * Get actual angle (revolutions and angle combined).
  	 * @param chan - channel index able to get from
	 * @return actual angle in 1/1 000 000 of a degree 
	 * @throws IOException
	 */
	public long getAngle(int chan) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
                                                + "]");
		IntBuffer angleABuf = IntBuffer.allocate(1);
		IntBuffer angleRBuf = IntBuffer.allocate(1);
		int status = SA_GetAngle_S(this.si, chan, angleABuf, angleRBuf);
		if (status != SA_OK)
			throw new IOException(getStatusInfo(status));
		// Revolutions are widened to long before multiplying, because a revolution count of 6
		// already gives 2160000000, beyond int range. For example, angleR 2 and angleA 5 give
		// 720000005. angleR -1 and angleA 359999999 give -1, which inverts the split in
		// gotoAngleAbsolute.
		return ((long)(angleRBuf.get(0))* 360000000 + angleABuf.get(0));
	}
	

	/**
	 * Returns the current position of one channel, as a single int from the device.
	 */
	public int getPosition(int chan) throws IOException {
		if(!opened)
			throw new IOException(getStatusInfo(SA_NOT_INITIALIZED_ERROR)); 
		if ((chan < 0) || (chan >= numchan))
			throw new IllegalArgumentException("channel number must be in range [0 .. " + (numchan-1) 
                                                + "]");
		IntBuffer outBuf = IntBuffer.allocate(1);
		int status = SA_GetPosition_S(this.si, chan, outBuf);
		if (status != SA_OK)
			throw new IOException(getStatusInfo(status));
		return outBuf.get(0);
		
	}
	
	/**
	 * Convert MCS error code into human readable string
	 * @param status - error code
	 * @return human readable string for given error code
	 */
	public String getStatusInfo(int status) {
		PointerByReference infoBuf = new PointerByReference();
		// Needs no open system and no handle, so it can also describe SA_NOT_INITIALIZED_ERROR
		// before any system exists. Every exception message in this class goes through here.
		int st = SA_GetStatusInfo(status, infoBuf);
		if(st != SA_OK)
			return "getStatusInfo failed, error = " + st + "status = " + status;
		// The library returns a pointer to a NUL-terminated C string. It is read from offset 0
		// into a Java String.
		return infoBuf.getValue().getString(0);
	}
	
}
