/*
 * Client-side calls to a Pixis camera server over CORBA. Each public method pairs a lambda that
 * writes its arguments with a method reference that reads its result, and hands both to invoke or
 * invokeCam. invokeCam builds the request, sends it, reads the reply and releases the reply
 * stream. invoke wraps invokeCam for operations whose signature declares no CamException. The only
 * shared state is the static NONE writer and the repository ID array. Both are read-only, so calls
 * need no set order.
 */
package cxro.common.device.Camera.Pixis;

import cxro.common.device.Camera.CamException;
import cxro.common.device.Camera.CamExceptionHelper;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Client-side stub of PixisCORBA: each operation marshals its arguments into a two-way request,
 * invokes it and unmarshals the reply, through invoke or invokeCam.
 */
public class _PixisCORBAStub extends ObjectImpl implements PixisCORBA {

    /** Writes the in arguments of a request. */
    private interface Arguments {
        /**
         * Must write the values in the IDL parameter order and with the matching CORBA types,
         * because the server reads them back positionally.
         */
        void write(OutputStream out);
    }

    /** Reads the result from a reply. */
    private interface Reply<T> {
        /**
         * Called on the reply stream positioned at the return value, so it must read exactly one
         * value of the declared result type.
         */
        T read(InputStream in);
    }

    /**
     * Writes nothing, giving an empty request body for the operations that take no in arguments.
     */
    private static final Arguments NONE = out -> { };

    /**
     * Sends the request and reads its reply. A CamException from the server is thrown as such; any
     * other user exception becomes an unchecked MARSHAL carrying its repository ID.
     */
    private <T> T invokeCam(String operation, Arguments arguments, Reply<T> reply) throws CamException {
        // Stays null until a reply or exception stream exists, so the finally block gets only a
        // stream this call actually received.
        InputStream in = null;
        try {
            // true asks for a reply; the operation name must equal the IDL operation name the
            // server dispatches on.
            OutputStream out = _request(operation, true);
            arguments.write(out);
            in = _invoke(out);
            // The reader runs before the finally block releases the stream, so the value is fully
            // read while the stream is still held.
            return reply.read(in);
        }
        catch (ApplicationException ex) {
            // The reply stream starts at the exception's repository ID.
            in = ex.getInputStream();
            // The repository ID picks the exception type; here it is the only thing that tells a
            // CamException from another user exception.
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                // The helper skips the ID at the head of the stream and reads the message string
                // into a new CamException.
                throw CamExceptionHelper.read(in);
            }
            else {
                // MARSHAL is unchecked, so an unexpected user exception reaches callers without a
                // throws clause, carrying its ID as the message.
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            // The ORB wants the request sent again, for example after a location forward.
            return invokeCam(operation, arguments, reply);
        }
        finally {
            // On the remarshal path `in` is still null, because _invoke threw before assigning it;
            // the retried call releases its own reply.
            _releaseReply(in);
        }
    }

    /**
     * As invokeCam, for the operations that declare no user exception: every user exception
     * becomes a MARSHAL.
     */
    private <T> T invoke(String operation, Arguments arguments, Reply<T> reply) {
        try {
            // The operations routed here declare no checked exception, so a CamException cannot
            // pass through unchanged.
            return invokeCam(operation, arguments, reply);
        }
        catch (CamException ex) {
            // Only the CamException repository ID survives; the server's message text is dropped.
            throw new MARSHAL(CamExceptionHelper.id());
        }
    }

    public boolean initCamera(int index) {
        // An IDL long is 32 bits, so a Java int goes out with write_long.
        return invoke("initCamera", out -> out.write_long(index), InputStream::read_boolean);
    }

    public boolean uninitCamera() {
        return invoke("uninitCamera", NONE, InputStream::read_boolean);
    }

    /**
     * The parameters are written in declaration order, each with its own width: expTime as a
     * 64-bit longlong, the four ints as 32-bit longs, and numY and startY as 16-bit shorts.
     */
    public boolean pixisCameraSettings(boolean powerOverride, long expTime, int hBin, int vBin, int numX, int startX, short numY, short startY) {
        return invoke("pixisCameraSettings", out -> {
            out.write_boolean(powerOverride);
            // A Java long maps to IDL long long, hence write_longlong rather than write_long.
            out.write_longlong(expTime);
            out.write_long(hBin);
            out.write_long(vBin);
            out.write_long(numX);
            out.write_long(startX);
            out.write_short(numY);
            out.write_short(startY);
        }, InputStream::read_boolean);
    }

    /**
     * The shutter argument is sent as a plain int, so the server alone decides what each value
     * means.
     */
    public boolean pixisStopCapture(int shutterClose) {
        return invoke("pixisStopCapture", out -> out.write_long(shutterClose), InputStream::read_boolean);
    }

    /**
     * Getters go through invokeCam, so a CamException raised by the server reaches the caller as a
     * checked exception.
     */
    public int getCcsStatus() throws CamException {
        return invokeCam("getCcsStatus", NONE, InputStream::read_long);
    }

    public int getShtrStatus() throws CamException {
        return invokeCam("getShtrStatus", NONE, InputStream::read_long);
    }

    public boolean shtrOpenNever() {
        return invoke("shtrOpenNever", NONE, InputStream::read_boolean);
    }

    public boolean shtrOpenNormal() {
        return invoke("shtrOpenNormal", NONE, InputStream::read_boolean);
    }

    public int getShtrOpenDly() throws CamException {
        return invokeCam("getShtrOpenDly", NONE, InputStream::read_long);
    }

    public boolean setShtrOpenDly(int newDly) {
        return invoke("setShtrOpenDly", out -> out.write_long(newDly), InputStream::read_boolean);
    }

    public int getShtrCloseDly() throws CamException {
        return invokeCam("getShtrCloseDly", NONE, InputStream::read_long);
    }

    public boolean setShtrCloseDly(int newDly) {
        return invoke("setShtrCloseDly", out -> out.write_long(newDly), InputStream::read_boolean);
    }

    public int getClearCycles() throws CamException {
        return invokeCam("getClearCycles", NONE, InputStream::read_long);
    }

    public boolean setClearCycles(int newValue) {
        return invoke("setClearCycles", out -> out.write_long(newValue), InputStream::read_boolean);
    }

    public int getClearStrips() throws CamException {
        return invokeCam("getClearStrips", NONE, InputStream::read_long);
    }

    public boolean setClearStrips(int newValue) {
        return invoke("setClearStrips", out -> out.write_long(newValue), InputStream::read_boolean);
    }

    /**
     * Temperature comes back as an IDL float, read with read_float.
     */
    public float getTmp() throws CamException {
        return invokeCam("getTmp", NONE, InputStream::read_float);
    }

    public float getTmpSetpoint() throws CamException {
        return invokeCam("getTmpSetpoint", NONE, InputStream::read_float);
    }

    public boolean setTmpSetpoint(float newTemp) {
        return invoke("setTmpSetpoint", out -> out.write_float(newTemp), InputStream::read_boolean);
    }

    public int getMaxGain() throws CamException {
        return invokeCam("getMaxGain", NONE, InputStream::read_long);
    }

    public int getGain() throws CamException {
        return invokeCam("getGain", NONE, InputStream::read_long);
    }

    public boolean setGain(int gainIndex) {
        return invoke("setGain", out -> out.write_long(gainIndex), InputStream::read_boolean);
    }

    public int getGainMultEnable() throws CamException {
        return invokeCam("getGainMultEnable", NONE, InputStream::read_long);
    }

    public boolean setGainMultEnable(int enable) {
        return invoke("setGainMultEnable", out -> out.write_long(enable), InputStream::read_boolean);
    }

    public int getGainMultFactor() throws CamException {
        return invokeCam("getGainMultFactor", NONE, InputStream::read_long);
    }

    public boolean setGainMultFactor(int factor) {
        return invoke("setGainMultFactor", out -> out.write_long(factor), InputStream::read_boolean);
    }

    public int getSpeed() throws CamException {
        return invokeCam("getSpeed", NONE, InputStream::read_long);
    }

    public int getSpeedEntries() throws CamException {
        return invokeCam("getSpeedEntries", NONE, InputStream::read_long);
    }

    public int getReadoutPortEntries() throws CamException {
        return invokeCam("getReadoutPortEntries", NONE, InputStream::read_long);
    }

    public int getBits() throws CamException {
        return invokeCam("getBits", NONE, InputStream::read_long);
    }

    /**
     * Speed mode and readout port travel as IDL shorts, so both the getter and the setter use the
     * short read and write calls.
     */
    public short getSpeedMode() throws CamException {
        return invokeCam("getSpeedMode", NONE, InputStream::read_short);
    }

    public boolean setSpeedMode(short newSpeed) {
        return invoke("setSpeedMode", out -> out.write_short(newSpeed), InputStream::read_boolean);
    }

    public short getReadoutPort() throws CamException {
        return invokeCam("getReadoutPort", NONE, InputStream::read_short);
    }

    public boolean setReadoutPort(short newPort) {
        return invoke("setReadoutPort", out -> out.write_short(newPort), InputStream::read_boolean);
    }

    public int getRetries() throws CamException {
        return invokeCam("getRetries", NONE, InputStream::read_long);
    }

    public boolean setRetries(int retries) {
        return invoke("setRetries", out -> out.write_long(retries), InputStream::read_boolean);
    }

    public int getTimeout() throws CamException {
        return invokeCam("getTimeout", NONE, InputStream::read_long);
    }

    /**
     * The new timeout is sent as a 32-bit long, like the other int setters.
     */
    public boolean setTimeout(int newMs) {
        return invoke("setTimeout", out -> out.write_long(newMs), InputStream::read_boolean);
    }

    public int getFrameCapable() throws CamException {
        return invokeCam("getFrameCapable", NONE, InputStream::read_long);
    }

    /**
     * Repository IDs of the interface and of the one it extends.
     */
    private static String[] __ids = {
        "IDL:cxro/common/device/Camera/Pixis/PixisCORBA:1.0",
        "IDL:cxro/common/device/Camera/CameraCORBA:1.0"
    };

    /**
     * Lists the Pixis interface first and then the CameraCORBA interface it extends, so an is_a
     * check against either ID matches this object.
     */
    public String[] _ids() {
        // A clone is returned so callers cannot change the shared static array.
        return (String[]) __ids.clone();
    }
}
