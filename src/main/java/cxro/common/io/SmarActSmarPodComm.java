/*
 * Wraps the SmarPod native library for Java through JNA direct mapping. A static initializer binds
 * the private native prototypes. Each instance holds a locator, a model and, after a successful
 * open or reset, the system id that the per-system calls pass. Public methods check that the
 * instance is open, call one native function with one-element buffers or a pose structure as
 * out-parameters, and turn a nonzero status into an IOException whose text comes from the
 * library's status lookup. The configure, calibrate, reference and move calls instead hand the raw
 * status back. Setters whose native call needs two values read the current pair and write it back
 * with one part changed.
 */
package cxro.common.io;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JNA binding for the SmarAct SmarPod native library.
 */
public final class SmarActSmarPodComm implements Library {  // ---- Class -----

  // Load logger.
  private static final Logger logger = 
          Logger.getLogger(SmarActSmarPodComm.class.getName());
  
  public static final int DEFAULT_PORT = 5000;

  // Native library name.
  private static final String JNA_LIBRARY_NAME = "smarpod";

  /**
   * JNA resolves the bare name "smarpod" to the platform's library file name. If the library
   * cannot be found, loading this class fails with an error, so no instance can be made. This
   * field must be declared before the static block below, because static initializers run in
   * textual order and Native.register needs the loaded library.
   */
  private static final NativeLibrary JNA_NATIVE_LIB =
          NativeLibrary.getInstance(JNA_LIBRARY_NAME);

  // Class static initializer.
  static {
    // Direct mapping binds every static native method of this class to the library function of the
    // same name. Renaming a prototype therefore breaks its link to the native function.
    Native.register(SmarActSmarPodComm.class, JNA_NATIVE_LIB);
  }

  // API VERSION
  public static final int SMARPOD_API_VERSION_MAJOR = 1;
  public static final int SMARPOD_API_VERSION_MINOR = 5;
  public static final int SMARPOD_API_VERSION_UPDATE = 17;

  // ERROR CODES
  public static final int SMARPOD_OK = 0;
  /**
   * Every native call returns one of these codes. checkOk treats any value other than SMARPOD_OK
   * as failure. Methods that return a raw status let callers compare it against these constants.
   */
  public static final int SMARPOD_OTHER_ERROR = (1);
  public static final int SMARPOD_SYSTEM_NOT_INITIALIZED_ERROR = (2);
  public static final int SMARPOD_NO_SYSTEMS_FOUND_ERROR = (3);
  public static final int SMARPOD_INVALID_PARAMETER_ERROR = (4);
  public static final int SMARPOD_COMMUNICATION_ERROR = (5);
  public static final int SMARPOD_UNKNOWN_PROPERTY_ERROR = (6);
  public static final int SMARPOD_RESOURCE_TOO_OLD_ERROR = (7);
  public static final int SMARPOD_FEATURE_UNAVAILABLE_ERROR = (8);
  public static final int SMARPOD_INVALID_SYSTEM_LOCATOR_ERROR = (9);
  public static final int SMARPOD_QUERYBUFFER_SIZE_ERROR = (10);
  public static final int SMARPOD_COMMUNICATION_TIMEOUT_ERROR = (11);
  public static final int SMARPOD_DRIVER_ERROR = (12);
  public static final int SMARPOD_STATUS_CODE_UNKNOWN_ERROR = (500);
  public static final int SMARPOD_INVALID_ID_ERROR = (501);
  public static final int SMARPOD_INITIALIZED_ERROR = (502);
  public static final int SMARPOD_HARDWARE_MODEL_UNKNOWN_ERROR = (503);
  public static final int SMARPOD_WRONG_COMM_MODE_ERROR = (504);
  public static final int SMARPOD_NOT_INITIALIZED_ERROR = (505);
  public static final int SMARPOD_INVALID_SYSTEM_ID_ERROR = (506);
  public static final int SMARPOD_NOT_ENOUGH_CHANNELS_ERROR = (507);
  public static final int SMARPOD_INVALID_CHANNEL_ERROR = (508);
  public static final int SMARPOD_CHANNEL_USED_ERROR = (509);
  public static final int SMARPOD_SENSORS_DISABLED_ERROR = (510);
  public static final int SMARPOD_WRONG_SENSOR_TYPE_ERROR = (511);
  public static final int SMARPOD_SYSTEM_CONFIGURATION_ERROR = (512);
  public static final int SMARPOD_SENSOR_NOT_FOUND_ERROR = (513);
  public static final int SMARPOD_STOPPED_ERROR = (514);
  public static final int SMARPOD_BUSY_ERROR = (515);
  public static final int SMARPOD_NOT_REFERENCED_ERROR = (550);
  public static final int SMARPOD_POSE_UNREACHABLE_ERROR = (551);
  public static final int SMARPOD_COMMAND_OVERRIDDEN_ERROR = (552);
  public static final int SMARPOD_ENDSTOP_REACHED_ERROR = (553);
  public static final int SMARPOD_NOT_STOPPED_ERROR = (554);
  public static final int SMARPOD_COULD_NOT_REFERENCE_ERROR = (555);

  // PROPERTY KEYS
  public static final int SMARPOD_DEFAULT = (0);
  public static final int SMARPOD_FREF_METHOD = (1000);
  public static final int SMARPOD_FREF_ZDIRECTION = (1002);
  public static final int SMARPOD_FREF_XDIRECTION = (1003);
  public static final int SMARPOD_FREF_YDIRECTION = (1004);
  public static final int SMARPOD_PIVOT_MODE = (1010);
  public static final int SMARPOD_FREF_AND_CAL_FREQUENCY = (1020);

  // PROPERTY VALUES
  // flags for pivot commands
  public static final int SMARPOD_X = (1);
  /**
   * The axis flags are distinct bits, so they can be OR-ed together: SMARPOD_X | SMARPOD_Z gives
   * 5.
   */
  public static final int SMARPOD_Y = (2);
  public static final int SMARPOD_Z = (4);
  // FREF_DIRECTION (Property keys SMARPOD_FREF_ZDIRECTION, 
  //                    SMARPOD_FREF_XDIRECTION, SMARPOD_FREF_YDIRECTION)
  public static final int SMARPOD_POSITIVE = (256);
  public static final int SMARPOD_NEGATIVE = (512);
  public static final int SMARPOD_REVERSE = (4096);
  // PIVOT_MODE (Property key SMARPOD_PIVOT_MODE)
  public static final int SMARPOD_PIVOT_RELATIVE = (0);
  public static final int SMARPOD_PIVOT_FIXED = (1);
  // FREF_METHOD (Property key SMARPOD_FREF_METHOD)
  public static final int SMARPOD_METHOD_SEQUENTIAL = (1);
  public static final int SMARPOD_METHOD_ZSAFE = (2);
  public static final int SMARPOD_METHOD_XYSAFE = (3);

  // SENSORMODE
  public static final int SMARPOD_SENSORS_DISABLED = (0);
  public static final int SMARPOD_SENSORS_ENABLED = (1);
  public static final int SMARPOD_SENSORS_POWERSAVE = (2);

  public static final int SMARPOD_HOLDTIME_INFINITE = (60000);

  // MOVE STATUS
  public static final int SMARPOD_STOPPED = (0);
  public static final int SMARPOD_HOLDING = (1);
  public static final int SMARPOD_MOVING = (2);
  public static final int SMARPOD_CALIBRATING = (3);
  public static final int SMARPOD_REFERENCING = (4);

  // limit property value
  public static final int SMARPOD_MAX_FREQUENCY = (18500);

  // ---- Native method prototypes -----

  private static native int Smarpod_GetDLLVersion(
          IntBuffer major, IntBuffer minor, IntBuffer update);

  /**
   * The library stores a pointer to a C string in info; getStatusInfo reads that string back into
   * Java.
   */
  private static native int Smarpod_GetStatusInfo(
          int errorcode, PointerByReference info);

  private static native int Smarpod_GetModels(
          IntBuffer pModelList, IntBuffer pListSize);

  private static native int Smarpod_GetModelName(
          int model, PointerByReference pModelName);

  /**
   * On return, the library writes the new system id into the first slot of pSystemId. The wrappers
   * read that slot even when the status is SMARPOD_SYSTEM_CONFIGURATION_ERROR.
   */
  private static native int Smarpod_Open(
          IntBuffer pSystemId, int model, String locator, String options);

  private static native int Smarpod_Close(int systemId);

  private static native int Smarpod_GetSystemLocator(
          int systemId, ByteBuffer pLocator, IntBuffer pLocatorSize);

  private static native int Smarpod_ConfigureSystem(int systemId);

  /**
   * The _ui, _i and _d variants differ only in the value type. The key is one of the PROPERTY KEYS
   * constants above.
   */
  private static native int Smarpod_Set_ui(
          int systemId, int key, int val);

  private static native int Smarpod_Set_i(
          int systemId, int key, int val);

  private static native int Smarpod_Set_d(
          int systemId, int key, double val);

  /**
   * The getters follow one pattern: the caller passes a one-element buffer, the library fills it,
   * and the wrapper reads index 0 after checking the status.
   */
  private static native int Smarpod_Get_ui(
          int systemId, int key, IntBuffer pVal);

  private static native int Smarpod_Get_i(
          int systemId, int key, IntBuffer pVal);

  private static native int Smarpod_Get_d(
          int systemId, int key, DoubleBuffer pVal);

  private static native int Smarpod_SetSensorMode(int systemId, int mode);

  private static native int Smarpod_GetSensorMode(int systemId, 
          IntBuffer pMode);

  private static native int Smarpod_SetMaxFrequency(int systemId, 
          int frequency);

  private static native int Smarpod_GetMaxFrequency(int systemId, 
          IntBuffer pFrequency);

  private static native int Smarpod_SetSpeed(int systemId, 
          int speedcontrol, double speed);

  private static native int Smarpod_GetSpeed(int systemId, 
          IntBuffer pSpeedcontrol, DoubleBuffer pSpeed);

  private static native int Smarpod_SetAcceleration(int systemId, 
          int accelerationcontrol, double acceleration);

  private static native int Smarpod_GetAcceleration(int systemId, 
          IntBuffer pAccelerationcontrol, 
          DoubleBuffer pAcceleration);

  private static native int Smarpod_FindReferenceMarks(int systemId);

  private static native int Smarpod_Calibrate(int systemId);

  private static native int Smarpod_IsReferenced(int systemId, IntBuffer pVal);

  /**
   * The array is passed as a pointer to its three doubles, in the order x, y, z.
   */
  private static native int Smarpod_SetPivot(int systemId, double[] pivot);

  private static native int Smarpod_GetPivot(int systemId, 
          DoubleBuffer pPivot);

  /**
   * A Structure parameter that is not a ByValue subclass is passed by reference. JNA writes the
   * Java fields to native memory before the call.
   */
  private static native int Smarpod_IsPoseReachable(int systemId, 
          Smarpod_Pose pose, 
          IntBuffer pVal);

  /**
   * After the call, JNA reads the native memory back into the pose fields, which getPose then
   * copies out.
   */
  private static native int Smarpod_GetPose(int systemId, Smarpod_Pose pPose);

  private static native int Smarpod_GetMoveStatus(int systemId, 
          IntBuffer pMoveStatus);

  /**
   * The wait argument is 1 in moveWait and 0 in moveNoWait.
   */
  private static native int Smarpod_Move(int systemId, 
          Smarpod_Pose pose, int holdTime, int wait);

  private static native int Smarpod_Stop(int systemId);

  private static native int Smarpod_StopAndHold(int systemId, int holdTime);

  // ---- Instance fields -----
  private final String locator;
  /**
   * The model is fixed at construction and passed to every open. getModelName also uses it,
   * without needing an open system.
   */
  private final int model;
  /**
   * Set only from the buffer filled by Smarpod_Open. It is meaningful only while opened is true,
   * except briefly on the configuration-error path, where it is closed again at once.
   */
  private int id;

  /**
   * checkOpened tests this flag before every per-system call. open and reset set it; close and a
   * failed reopen clear it.
   */
  private boolean opened;

  /**
   * Constructor. <p> A typical value for "locator" is "USB::<serial number>"
   *
   * @param locator The system locator used to open the device.
   * @param model The SmarPod model.
   */
  public SmarActSmarPodComm(String locator, int model) {
    // No native call happens here; open or reset must run before any method that calls
    // checkOpened.
    this.locator = locator;
    this.model = model;
  }

  /**
   * @param status The error status returned from a SmarPod function
   * @return A status message associated with status
   */
  public String getStatusInfo(int status) {

    PointerByReference statusInfo = new PointerByReference();
    // A failed lookup returns a composed text instead of throwing, so checkOk and checkOpened can
    // always build their exception message.
    int st = Smarpod_GetStatusInfo(status, statusInfo);
    if (st != SMARPOD_OK) {
      return "getStatusInfo failed, error = " + st + "status = " + status;
    }
    return statusInfo.getValue().getString(0);
  }

  /**
   * @param maxListSize
   * @return The available models
   * @throws IOException
   */
  public int[] getModels(int maxListSize) throws IOException {

    // For a size of zero or less, this returns null without calling the library.
    if (maxListSize < 1) {
      return null;
    }
    IntBuffer modelList = IntBuffer.allocate(maxListSize);
    // ioListSize is an in/out count: it tells the library the capacity. The absolute put leaves
    // the buffer position at 0 for the native call.
    IntBuffer ioListSize = IntBuffer.allocate(1).put(0, maxListSize);
    int status = Smarpod_GetModels(modelList, ioListSize);
    checkOk(status);
    
    // The result is the whole backing array, so its length is always maxListSize. The count
    // written back into ioListSize is not consulted.
    return modelList.array();
  }

  /**
   * @return model for this device
   */
  public int getModel() {
    return model;
  }

  /**
   * @return The name of the current model
   * @throws IOException
   */
  public String getModelName() throws IOException {
    PointerByReference namePtr = new PointerByReference();
    // There is no checkOpened call here, because only the model number is needed; this works
    // before open.
    int status = Smarpod_GetModelName(model, namePtr);
    checkOk(status);
    return namePtr.getValue().getString(0);
  }

  /**
   * Find and open the device using locator passed to Constructor.
   *
   * @throws IOException
   */
  public synchronized void open() throws IOException {

    // Calling open on an instance that is already open does nothing, so repeated calls keep the
    // same id.
    if (!opened) {
      IntBuffer siBuf = IntBuffer.allocate(1);
      int status = Smarpod_Open(siBuf, model, locator, "");
      if (status != SMARPOD_OK) {
        // In this case the library has still produced a system id. It is read and closed before
        // throwing, so the instance stays closed and holds no id in use.
        if (status == SMARPOD_SYSTEM_CONFIGURATION_ERROR) {
          id = siBuf.get();
          Smarpod_Close(id);
          opened = false;
          throw new IOException(
                  "SmarPod open failed, "
                  + "SMARPOD_SYSTEM_CONFIGURATION_ERROR");
        } else {
          opened = false;
          throw new IOException(
                  "SmarPod open failed, " + getStatusInfo(status));
        }
      }
      // A relative get at position 0 reads the id written by Smarpod_Open.
      id = siBuf.get();
      opened = true;
      logger.log(Level.INFO, "SmarPod open succeeded: " 
              + id + " opened, location : " + locator);
    }
  }

  /**
   * Close the device.
   *
   * @throws IOException
   */
  public synchronized void close() throws IOException {

    // Closing an instance that is not open does nothing, and the status from Smarpod_Close is not
    // checked.
    if (opened) {
      try {
        Smarpod_Close(id);
        opened = false;
        // Every close blocks the calling thread for one second after opened is cleared.
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        // Restoring the interrupt flag lets the caller see the interruption. opened is already
        // false at this point, so the instance counts as closed.
        Thread.currentThread().interrupt();
      }
    }
  }

  public boolean isOpen() {
    return opened;
  }

  /**
   * Close then open the device.
   *
   * @throws IOException
   */
  public synchronized void reset() throws IOException {

    // Closing and pausing happen before the new open, so the library is never asked to open the
    // same locator while the old id is still open. opened is not cleared here; the open result
    // below decides its final value.
    if (opened) {
      try {
        Smarpod_Close(id);
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
      }
    }
    // This runs whether or not the instance was open before, so reset also works as a first open.
    IntBuffer siBuf = IntBuffer.allocate(1);
    int status = Smarpod_Open(siBuf, model, locator, "");
    if (status == SMARPOD_OK) {
      id = siBuf.get();
      opened = true;
      logger.log(Level.INFO, "SmarPod open succeeded: " + id 
              + " opened, location : " + locator);
    } else if (status == SMARPOD_SYSTEM_CONFIGURATION_ERROR) {
      id = siBuf.get();
      Smarpod_Close(id);
      opened = false;
      throw new IOException(
              "SmarPod open failed, "
              + "SMARPOD_SYSTEM_CONFIGURATION_ERROR");
    } else {
      opened = false;
      throw new IOException("SmarPod open failed, " 
              + getStatusInfo(status));
    }
  }

  /**
   * @return The locator passed in to the constructor.
   *
   * @throws IOException
   */
  public String getSystemLocator() throws IOException {

    // This returns the constructor argument without querying the library, so it works before open
    // and never throws.
    return locator;
  }

  /**
   * Configure a SmarPod that has already been opened.
   *
   * @return Status
   * @throws IOException
   */
  public int configureSystem() throws IOException {

    checkOpened();
    // The native status is returned rather than checked, so the caller must compare it with
    // SMARPOD_OK.
    return Smarpod_ConfigureSystem(id);
  }

  /**
   * Calibrate an open SmarPod.
   *
   * @return status
   * @throws IOException
   */
  public int calibrate() throws IOException {

    checkOpened();
    return Smarpod_Calibrate(id);
  }

  /**
   * Set a SmartPod property for how to search for reference positions.
   *
   * @param property Can be one of: SMARPOD_FREF_METHOD,
   * SMARPOD_FREF_AND_CAL_FREQUENCY
   * @param value Property value
   * @throws IOException
   */
  public void setFindReferenceProperty(int property, int value)
          throws IOException {

    // The open check runs before argument validation, so an unopened instance reports IOException
    // even for an illegal property.
    checkOpened();

    switch (property) {

      case SMARPOD_FREF_METHOD:
        // Only SMARPOD_DEFAULT and the three METHOD constants, values 0 to 3, are passed through;
        // any other value is rejected before the native call.
        switch (value) {
          case SMARPOD_DEFAULT:
          case SMARPOD_METHOD_SEQUENTIAL:
          case SMARPOD_METHOD_ZSAFE:
          case SMARPOD_METHOD_XYSAFE:
            int status = Smarpod_Set_ui(id, property, value);
            checkOk(status);
            break;
          default:
            throw new IllegalArgumentException(
                    "FREF_METHOD: Illegal value: " + value);
        }
        break;

      case SmarActSmarPodComm.SMARPOD_FREF_AND_CAL_FREQUENCY:
        // scan frequency used for calibration and finding reference marks
        if ((value < 0) || (value > SmarActSmarPodComm.SMARPOD_MAX_FREQUENCY)) {
          throw new IllegalArgumentException("Frequency must be in range "
                  + "0.." + SmarActSmarPodComm.SMARPOD_MAX_FREQUENCY);
        }
        int status = Smarpod_Set_ui(id, property, value);
        checkOk(status);
        break;
      default:
        throw new IllegalArgumentException("Illegal property: " + property);
    }
  }

  /**
   * Get a SmartPod property for how to search for reference positions.
   *
   * @param property Can be one of: SMARPOD_FREF_METHOD,
   * SMARPOD_FREF_AND_CAL_FREQUENCY
   * @return The property value
   * @throws IOException
   */
  public int getFindReferenceProperty(int property) throws IOException {

    checkOpened();

    // Only the two keys accepted by setFindReferenceProperty can be read back here; any other key
    // throws before the native call.
    switch (property) {

      case SMARPOD_FREF_METHOD:
      case SmarActSmarPodComm.SMARPOD_FREF_AND_CAL_FREQUENCY:
        IntBuffer valueBuf = IntBuffer.allocate(1);
        int status = Smarpod_Get_ui(id, property, valueBuf);
        checkOk(status);
        return valueBuf.get(0);
      default:
        throw new IllegalArgumentException("Illegal property: " + property);
    }
  }

  /**
   * Find the reference marks using the properties set with
   * setFindReferenceProperty.
   *
   * @return Status
   * @throws IOException
   */
  public int findReferenceMarks() throws IOException {
    checkOpened();
    // The raw status is returned. The method, direction and frequency set beforehand through
    // setFindReferenceProperty are taken from the library's stored properties.
    return Smarpod_FindReferenceMarks(id);
  }

  /**
   * @return true if SmarPod has been referenced
   * @throws IOException
   */
  public boolean isReferenced() throws IOException {
    checkOpened();
    IntBuffer valueBuf = IntBuffer.allocate(1);
    int status = Smarpod_IsReferenced(id, valueBuf);
    checkOk(status);
    // Only a stored value of exactly 1 counts as referenced; 0 or any other value gives false.
    return valueBuf.get(0) == 1;
  }
  
  /**
   * The mode is passed through unchecked. The SMARPOD_SENSORS_* constants are the values listed
   * for it.
   */
  public void setSensorMode(int mode) throws IOException {
    checkOpened();
    int status = Smarpod_SetSensorMode(id, mode);
    checkOk(status);
  }

  public int getSensorMode() throws IOException {
    checkOpened();
    IntBuffer valueBuf = IntBuffer.allocate(1);
    int status = Smarpod_GetSensorMode(id, valueBuf);
    checkOk(status);
    return valueBuf.get(0);
  }

  public void setMaxFrequency(int frequency) throws IOException {
    // The lower bound here is 1, while the reference-search frequency in setFindReferenceProperty
    // accepts 0. The range check runs before checkOpened, so a bad value throws
    // IllegalArgumentException even when the instance is closed.
    if ((frequency < 1) || (frequency > SmarActSmarPodComm.SMARPOD_MAX_FREQUENCY)) {
      throw new IllegalArgumentException("Frequency must be in range " 
              + "1.." + SmarActSmarPodComm.SMARPOD_MAX_FREQUENCY);
    }
    checkOpened();
    int status = Smarpod_SetMaxFrequency(id, frequency);
    checkOk(status);
  }

  public int getMaxFrequency() throws IOException {
    checkOpened();
    IntBuffer frequencyBuf = IntBuffer.allocate(1);
    int status = Smarpod_GetMaxFrequency(id, frequencyBuf);
    checkOk(status);
    return frequencyBuf.get(0);
  }

  /**
   * Sets the systems SpeedControl value, keeping the current speed.
   *
   * @param speedControl The SpeedControl value
   * @throws IOException
   */
  public void setSpeedControl(int speedControl) throws IOException {
    checkOpened();
    IntBuffer speedControlBuf = IntBuffer.allocate(1);
    DoubleBuffer speedBuf = DoubleBuffer.allocate(1);
    // Smarpod_SetSpeed takes the control value and the speed together, so the current pair is read
    // first and the speed is written back unchanged. For example, a stored pair (1, 0.005) becomes
    // (0, 0.005) after setSpeedControl(0).
    int status = Smarpod_GetSpeed(id, speedControlBuf, speedBuf);
    checkOk(status);
    status = Smarpod_SetSpeed(id, speedControl, speedBuf.get(0));
    checkOk(status);
  }

  /**
   * @return The system SpeedControl value
   * @throws IOException
   */
  public int getSpeedControl() throws IOException {
    checkOpened();
    IntBuffer speedControlBuf = IntBuffer.allocate(1);
    DoubleBuffer speed = DoubleBuffer.allocate(1);
    // Both parts are fetched; only the control value is returned.
    int status = Smarpod_GetSpeed(id, speedControlBuf, speed);
    checkOk(status);
    return speedControlBuf.get(0);
  }

  /**
   * Sets the systems speed value
   *
   * @param speed The speed value
   * @throws IOException
   */
  public void setSpeed(double speed) throws IOException {
    checkOpened();
    IntBuffer speedModeBuf = IntBuffer.allocate(1);
    DoubleBuffer speedBuf = DoubleBuffer.allocate(1);
    int status = Smarpod_GetSpeed(id, speedModeBuf, speedBuf);
    checkOk(status);
    // This is the mirror of setSpeedControl: the stored control value is kept and only the speed
    // changes.
    status = Smarpod_SetSpeed(id, speedModeBuf.get(0), speed);
    checkOk(status);
  }

  /**
   * @return system speed value
   * @throws IOException
   */
  public double getSpeed() throws IOException {
    checkOpened();
    IntBuffer speedControlBuf = IntBuffer.allocate(1);
    DoubleBuffer speedBuf = DoubleBuffer.allocate(1);
    int status = Smarpod_GetSpeed(id, speedControlBuf, speedBuf);
    checkOk(status);
    return speedBuf.get(0);
  }

  /**
   * Sets the systems AccelerationControl value, keeping the current
   * acceleration.
   *
   * @param accelerationControl
   * @throws IOException
   */
  public void setAccelerationControl(int accelerationControl) throws IOException {
    checkOpened();
    IntBuffer accelerationControlBuf = IntBuffer.allocate(1);
    DoubleBuffer accelerationBuf = DoubleBuffer.allocate(1);
    // This is the same read-then-write pattern as the speed setters, because
    // Smarpod_SetAcceleration also needs both values.
    int status = Smarpod_GetAcceleration(id, accelerationControlBuf, accelerationBuf);
    checkOk(status);
    status = Smarpod_SetAcceleration(id, accelerationControl, accelerationBuf.get(0));
    checkOk(status);
  }

  /**
   * @return The system AccelerationControl value
   * @throws IOException
   */
  public int getAccelerationControl() throws IOException {
    checkOpened();
    IntBuffer accelerationControlBuf = IntBuffer.allocate(1);
    DoubleBuffer acceleration = DoubleBuffer.allocate(1);
    int status = Smarpod_GetAcceleration(id, accelerationControlBuf, acceleration);
    checkOk(status);
    return accelerationControlBuf.get(0);
  }

  /**
   * Sets the systems acceleration value
   *
   * @param acceleration
   * @throws IOException
   */
  public void setAcceleration(double acceleration) throws IOException {
    checkOpened();
    IntBuffer accelerationControlBuf = IntBuffer.allocate(1);
    DoubleBuffer accelerationBuf = DoubleBuffer.allocate(1);
    int status = Smarpod_GetAcceleration(id, accelerationControlBuf, accelerationBuf);
    checkOk(status);
    // The stored control value is reused, so only the acceleration changes.
    status = Smarpod_SetAcceleration(id, accelerationControlBuf.get(0), acceleration);
    checkOk(status);
  }

  public double getAcceleration() throws IOException {
    checkOpened();
    IntBuffer accelerationControlBuf = IntBuffer.allocate(1);
    DoubleBuffer accelerationBuf = DoubleBuffer.allocate(1);
    int status = Smarpod_GetAcceleration(id, accelerationControlBuf, accelerationBuf);
    checkOk(status);
    return accelerationBuf.get(0);
  }

  /**
   * Use SMARPOD_PIVOT_RELATIVE or SMARPOD_PIVOT_FIXED 
   * @param mode
   * @throws IOException
   */
  public void setPivotMode(int mode) throws IOException {
    checkOpened();
    // The mode is not validated. Values other than SMARPOD_PIVOT_RELATIVE and SMARPOD_PIVOT_FIXED
    // reach the library as given.
    int status = Smarpod_Set_ui(id, SMARPOD_PIVOT_MODE, mode);
    checkOk(status);
  }

  public int getPivotMode() throws IOException {
    checkOpened();
    IntBuffer modeBuf = IntBuffer.allocate(1);
    int status = Smarpod_Get_ui(id, SMARPOD_PIVOT_MODE, modeBuf);
    checkOk(status);
    return modeBuf.get(0);
  }

  /**
   * Set the pivot point for positioning and rotation movements.
   * @param pivot First entry is x value, second is y, third is z.
   * @throws IOException
   */
  public void setPivot(double[] pivot) throws IOException {
    // The length is checked before the open check. A null array throws NullPointerException here.
    if (pivot.length != 3) {
      throw new IllegalArgumentException("pivot array must have length = 3");
    }
    checkOpened();
    int status = Smarpod_SetPivot(id, pivot);
    checkOk(status);
  }

  /**
   * @return A three element array defining the current pivot point for 
   * positioning and rotation movements.
   * @throws IOException
   */
  public double[] getPivot() throws IOException {
    checkOpened();
    // The three slots receive x, y and z. array() returns the backing array, so the caller gets
    // those same values.
    DoubleBuffer pivotBuf = DoubleBuffer.allocate(3);
    int status = Smarpod_GetPivot(id, pivotBuf);
    checkOk(status);
    return pivotBuf.array();
  }

  public boolean isPoseReachable(double[] pose) throws IOException {

    checkOpened();

    // The array must hold at least six values, ordered x, y, z, rotation x, y, z. A shorter array
    // throws ArrayIndexOutOfBoundsException before any native call, and extra elements are
    // ignored.
    Smarpod_Pose p = new Smarpod_Pose(pose[0], pose[1],
            pose[2], pose[3], pose[4], pose[5]);
    IntBuffer reachableBuf = IntBuffer.allocate(1);
    int status = Smarpod_IsPoseReachable(id, p, reachableBuf);
    checkOk(status);
    return reachableBuf.get(0) == 1;
  }

  public double[] getPose() throws IOException {

    checkOpened();
    Smarpod_Pose p = new Smarpod_Pose();
    int status = Smarpod_GetPose(id, p);
    checkOk(status);
    // The output order matches the input order of moveWait and isPoseReachable, so the result can
    // be passed straight back to them.
    double[] pose = {p.positionX, p.positionY, p.positionZ,
      p.rotationX, p.rotationY, p.rotationZ};
    return pose;
  }

  public int getMoveStatus() throws IOException {

    checkOpened();
    IntBuffer moveStatusBuf = IntBuffer.allocate(1);
    int status = Smarpod_GetMoveStatus(id, moveStatusBuf);
    checkOk(status);
    // The value can be compared with SMARPOD_STOPPED through SMARPOD_REFERENCING.
    return moveStatusBuf.get(0);
  }

  /**
   * Move to the given pose and wait for move to complete.
   *
   * @param pose [X, Y, Z, RX, RY, RZ]
   * @param holdTime In ms
   * @return Status
   * @throws IOException
   */
  public int moveWait(double[] pose, int holdTime) throws IOException {

    checkOpened();
    Smarpod_Pose p = new Smarpod_Pose(pose[0], pose[1],
            pose[2], pose[3], pose[4], pose[5]);
    // Passing 1 makes the native call return only when the move is finished. The status is
    // returned unchecked, so a failed move does not throw.
    return Smarpod_Move(id, p, holdTime, 1);
  }

  /**
   * Initiate movement to the given pose but return immediately without
   * waiting for move to complete.
   *
   * @param pose
   * @param holdTime
   * @return Status
   * @throws IOException
   */
  public int moveNoWait(double[] pose, int holdTime) throws IOException {

    checkOpened();
    Smarpod_Pose p = new Smarpod_Pose(pose[0], pose[1],
            pose[2], pose[3], pose[4], pose[5]);
    // Passing 0 makes the native call return at once. Progress can then be followed with
    // getMoveStatus, and halted with stop or stopAndHold.
    return Smarpod_Move(id, p, holdTime, 0);
  }

  /**
   * Stop motion.
   *
   * @throws IOException
   */
  public void stop() throws IOException {

    checkOpened();
    int status = Smarpod_Stop(id);
    checkOk(status);
  }

  /**
   * Stop motion and hold position.
   *
   * @param holdTime In ms
   * @throws IOException
   */
  public void stopAndHold(int holdTime) throws IOException {

    checkOpened();
    // holdTime is in milliseconds; SMARPOD_HOLDTIME_INFINITE is one value that can be passed.
    int status = Smarpod_StopAndHold(id, holdTime);
    checkOk(status);
  }

  private void checkOk(int status) throws IOException {
    if (status != SMARPOD_OK) {
      // The exception text is whatever getStatusInfo returns, which includes its own fallback
      // message if the lookup itself fails.
      throw new IOException(getStatusInfo(status));
    }
  }

  private void checkOpened() throws IOException {
    if (!opened) {
      // The error code is used only to fetch a message. No system id is needed, so this works
      // while the instance is closed.
      throw new IOException(getStatusInfo(SMARPOD_SYSTEM_NOT_INITIALIZED_ERROR));
    }
  }

  // ---- Inner classes -----
  public static class Smarpod_Pose extends Structure {

    /**
     * The six public doubles form the native pose record. JNA lays them out in the order given by
     * getFieldOrder, not in declaration order.
     */
    public double positionX;
    public double positionY;
    public double positionZ;
    public double rotationX;
    public double rotationY;
    public double rotationZ;

    public Smarpod_Pose() {
      super();
    }

    @Override
    protected List<?> getFieldOrder() {
      // These names must match the field names exactly and follow the native struct order.
      // Renaming or reordering a field without updating this list breaks the mapping.
      return Arrays.asList(new String[]{"positionX", "positionY", "positionZ",
                "rotationX", "rotationY", "rotationZ"});
    }

    public Smarpod_Pose(double positionX, double positionY, double positionZ,
            double rotationX, double rotationY, double rotationZ) {
      super();
      this.positionX = positionX;
      this.positionY = positionY;
      this.positionZ = positionZ;
      this.rotationX = rotationX;
      this.rotationY = rotationY;
      this.rotationZ = rotationZ;
    }

    /**
     * This wraps existing native memory at peer instead of allocating new memory.
     */
    public Smarpod_Pose(Pointer peer) {
      super(peer);
    }

    /**
     * ByReference and ByValue are JNA marker subclasses that choose how a pose is passed where a
     * native signature needs that distinction.
     */
    public static class ByReference extends Smarpod_Pose
            implements Structure.ByReference {
    };

    public static class ByValue extends Smarpod_Pose
            implements Structure.ByValue {
    };
  }

}  // ---- End of SmarActSmarPodComm class -----
