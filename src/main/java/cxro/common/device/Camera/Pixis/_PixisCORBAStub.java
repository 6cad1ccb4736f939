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
 * Client-side stub of PixisCORBA: each method marshals its arguments into a two-way request,
 * invokes it and unmarshals the reply. A user exception other than a declared CamException
 * becomes an unchecked MARSHAL.
 */
public class _PixisCORBAStub extends ObjectImpl implements PixisCORBA {

    public boolean initCamera(int index) {
        InputStream in = null;
        try {
            OutputStream out = _request("initCamera", true);
            out.write_long(index);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return initCamera(index);
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean uninitCamera() {
        InputStream in = null;
        try {
            OutputStream out = _request("uninitCamera", true);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return uninitCamera();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean pixisCameraSettings(boolean powerOverride, long expTime, int hBin, int vBin, int numX, int startX, short numY, short startY) {
        InputStream in = null;
        try {
            OutputStream out = _request("pixisCameraSettings", true);
            out.write_boolean(powerOverride);
            out.write_longlong(expTime);
            out.write_long(hBin);
            out.write_long(vBin);
            out.write_long(numX);
            out.write_long(startX);
            out.write_short(numY);
            out.write_short(startY);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return pixisCameraSettings(powerOverride, expTime, hBin, vBin, numX, startX, numY, startY);
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean pixisStopCapture(int shutterClose) {
        InputStream in = null;
        try {
            OutputStream out = _request("pixisStopCapture", true);
            out.write_long(shutterClose);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return pixisStopCapture(shutterClose);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getCcsStatus() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getCcsStatus", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getCcsStatus();
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getShtrStatus() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getShtrStatus", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getShtrStatus();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean shtrOpenNever() {
        InputStream in = null;
        try {
            OutputStream out = _request("shtrOpenNever", true);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return shtrOpenNever();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean shtrOpenNormal() {
        InputStream in = null;
        try {
            OutputStream out = _request("shtrOpenNormal", true);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return shtrOpenNormal();
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getShtrOpenDly() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getShtrOpenDly", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getShtrOpenDly();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setShtrOpenDly(int newDly) {
        InputStream in = null;
        try {
            OutputStream out = _request("setShtrOpenDly", true);
            out.write_long(newDly);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setShtrOpenDly(newDly);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getShtrCloseDly() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getShtrCloseDly", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getShtrCloseDly();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setShtrCloseDly(int newDly) {
        InputStream in = null;
        try {
            OutputStream out = _request("setShtrCloseDly", true);
            out.write_long(newDly);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setShtrCloseDly(newDly);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getClearCycles() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getClearCycles", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getClearCycles();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setClearCycles(int newValue) {
        InputStream in = null;
        try {
            OutputStream out = _request("setClearCycles", true);
            out.write_long(newValue);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setClearCycles(newValue);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getClearStrips() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getClearStrips", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getClearStrips();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setClearStrips(int newValue) {
        InputStream in = null;
        try {
            OutputStream out = _request("setClearStrips", true);
            out.write_long(newValue);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setClearStrips(newValue);
        }
        finally {
            _releaseReply(in);
        }
    }

    public float getTmp() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getTmp", true);
            in = _invoke(out);
            float result = in.read_float();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getTmp();
        }
        finally {
            _releaseReply(in);
        }
    }

    public float getTmpSetpoint() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getTmpSetpoint", true);
            in = _invoke(out);
            float result = in.read_float();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getTmpSetpoint();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setTmpSetpoint(float newTemp) {
        InputStream in = null;
        try {
            OutputStream out = _request("setTmpSetpoint", true);
            out.write_float(newTemp);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setTmpSetpoint(newTemp);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getMaxGain() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getMaxGain", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getMaxGain();
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getGain() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getGain", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getGain();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setGain(int gainIndex) {
        InputStream in = null;
        try {
            OutputStream out = _request("setGain", true);
            out.write_long(gainIndex);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setGain(gainIndex);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getGainMultEnable() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getGainMultEnable", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getGainMultEnable();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setGainMultEnable(int enable) {
        InputStream in = null;
        try {
            OutputStream out = _request("setGainMultEnable", true);
            out.write_long(enable);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setGainMultEnable(enable);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getGainMultFactor() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getGainMultFactor", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getGainMultFactor();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setGainMultFactor(int factor) {
        InputStream in = null;
        try {
            OutputStream out = _request("setGainMultFactor", true);
            out.write_long(factor);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setGainMultFactor(factor);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getSpeed() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getSpeed", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getSpeed();
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getSpeedEntries() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getSpeedEntries", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getSpeedEntries();
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getReadoutPortEntries() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getReadoutPortEntries", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getReadoutPortEntries();
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getBits() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getBits", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getBits();
        }
        finally {
            _releaseReply(in);
        }
    }

    public short getSpeedMode() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getSpeedMode", true);
            in = _invoke(out);
            short result = in.read_short();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getSpeedMode();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setSpeedMode(short newSpeed) {
        InputStream in = null;
        try {
            OutputStream out = _request("setSpeedMode", true);
            out.write_short(newSpeed);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setSpeedMode(newSpeed);
        }
        finally {
            _releaseReply(in);
        }
    }

    public short getReadoutPort() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getReadoutPort", true);
            in = _invoke(out);
            short result = in.read_short();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getReadoutPort();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setReadoutPort(short newPort) {
        InputStream in = null;
        try {
            OutputStream out = _request("setReadoutPort", true);
            out.write_short(newPort);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setReadoutPort(newPort);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getRetries() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getRetries", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getRetries();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setRetries(int retries) {
        InputStream in = null;
        try {
            OutputStream out = _request("setRetries", true);
            out.write_long(retries);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setRetries(retries);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getTimeout() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getTimeout", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getTimeout();
        }
        finally {
            _releaseReply(in);
        }
    }

    public boolean setTimeout(int newMs) {
        InputStream in = null;
        try {
            OutputStream out = _request("setTimeout", true);
            out.write_long(newMs);
            in = _invoke(out);
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return setTimeout(newMs);
        }
        finally {
            _releaseReply(in);
        }
    }

    public int getFrameCapable() throws CamException {
        InputStream in = null;
        try {
            OutputStream out = _request("getFrameCapable", true);
            in = _invoke(out);
            int result = in.read_long();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals(CamExceptionHelper.id())) {
                throw CamExceptionHelper.read(in);
            }
            throw new MARSHAL(id);
        }
        catch (RemarshalException rm) {
            return getFrameCapable();
        }
        finally {
            _releaseReply(in);
        }
    }

    /**
     * Repository IDs of the interface and of the one it extends.
     */
    private static String[] __ids = {
        "IDL:cxro/common/device/Camera/Pixis/PixisCORBA:1.0",
        "IDL:cxro/common/device/Camera/CameraCORBA:1.0"
    };

    public String[] _ids() {
        return (String[]) __ids.clone();
    }
}
