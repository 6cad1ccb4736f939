/*
 * Marshals each MfDriftMonitorCorba operation into a CORBA request on the delegate inherited from
 * ObjectImpl. Every method follows the same sequence: open a request by operation name with a
 * reply expected, write the arguments in declaration order, invoke, then read the results in the
 * order the server writes them. A user exception is decoded into IOError, and anything else
 * becomes MARSHAL. A RemarshalException makes the method call itself again with the same
 * arguments, and the finally block hands the reply stream back to the ORB on every path. Java
 * serialization stores the stub as a stringified object reference and rebuilds its delegate from
 * that string.
 */
package cxro.met5.device.mfdriftmonitor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Callers normally get an instance through narrowing rather than by construction, so the delegate
 * that carries the connection is already set when any operation runs.
 */
public class _MfDriftMonitorCorbaStub extends ObjectImpl implements MfDriftMonitorCorba {
    
    public String getDeviceName() throws IOError {
        InputStream in = null;
        try {
            // Passing true for responseExpected makes _invoke block for the reply. Without it the
            // call would be oneway, and neither a result nor an IOError could come back.
            OutputStream out = _request("getDeviceName", true);
            in = _invoke(out);
            // The reply body holds only the result string, so it is read directly from the stream
            // that _invoke returned.
            String result = in.read_string();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            // A user exception arrives as ApplicationException with the reply stream positioned at
            // its repository ID, which IOErrorHelper.read takes before the body. Only IOError is
            // declared, so its repository ID is the only one decoded; any other ID becomes an
            // unchecked MARSHAL.
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                // Carrying the unexpected repository ID as the MARSHAL message lets the caller see
                // which exception the server actually raised.
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            // The ORB raises RemarshalException when the request must be sent again, for example
            // after the target moves. Calling the method again builds a brand-new request, and its
            // result is returned unchanged.
            return getDeviceName();
        }
        finally {
            // The reply is released whether the method returned, threw or retried. In the retry
            // case the nested call has already released its own reply, and this one releases the
            // reply from the first attempt.
            _releaseReply(in);
        }
    }
    
    public void connect() throws IOError {
        InputStream in = null;
        try {
            // connect sends no arguments and reads no result, but it still waits for the reply so
            // that a server-side IOError can reach the caller.
            OutputStream out = _request("connect", true);
            in = _invoke(out);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            // A void operation has nothing to return from its retry, so control simply falls
            // through to the finally block once the nested call finishes.
            connect();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public void disconnect() throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("disconnect", true);
            in = _invoke(out);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            disconnect();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public boolean isConnected() throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("isConnected", true);
            in = _invoke(out);
            // A boolean reply is a single value with no sequence length in front of it.
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            return isConnected();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public boolean ping() throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("ping", true);
            in = _invoke(out);
            // The boolean read here is the server's answer to ping. A broken link does not produce
            // false; it surfaces as an unchecked CORBA system exception from _invoke.
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            return ping();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public void reset() throws IOError {
        InputStream in = null;
        try {
            // reset, monitorStart, monitorStop and dmiResetPosition share the argument-free,
            // result-free shape of connect and differ only in the operation name sent.
            OutputStream out = _request("reset", true);
            in = _invoke(out);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            reset();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public void monitorStart() throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("monitorStart", true);
            in = _invoke(out);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            monitorStart();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public void monitorStop() throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("monitorStop", true);
            in = _invoke(out);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            monitorStop();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public boolean isMonitoring() throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("isMonitoring", true);
            in = _invoke(out);
            // The monitoring flag is read fresh from the server on every call; the stub caches
            // nothing.
            boolean result = in.read_boolean();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            return isMonitoring();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    /**
     * The holder is purely an out-parameter: nothing is written to the request, and the caller
     * must pass a non-null holder to receive the decoded shorts.
     */
    public void getDriftData(ShortSeqHolder driftData) throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("getDriftData", true);
            in = _invoke(out);
            driftData.value = ShortSeqHelper.read(in);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            // The retry reuses the same holder, so after a remarshal its value holds the data from
            // the reply that finally succeeded.
            getDriftData(driftData);
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public void getSampleData(LongSeqHolder hsRawData, LongSeqHolder dmiRawData) throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("getSampleData", true);
            in = _invoke(out);
            // The two sequences are read back to back from one reply, HS first and then DMI.
            // Swapping these reads would assign each array to the wrong holder.
            hsRawData.value = LongSeqHelper.read(in);
            dmiRawData.value = LongSeqHelper.read(in);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            getSampleData(hsRawData, dmiRawData);
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public void getSampleDataAvg(int nSamples, LongSeqHolder hsRawData, LongSeqHolder dmiRawData) throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("getSampleDataAvg", true);
            // The argument must be written before _invoke, which sends whatever is in the buffer
            // at that moment. An IDL long is 32 bits, so the Java int maps to it exactly.
            out.write_long(nSamples);
            in = _invoke(out);
            hsRawData.value = LongSeqHelper.read(in);
            dmiRawData.value = LongSeqHelper.read(in);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            // The retry marshals nSamples again into a fresh request because the earlier buffer is
            // discarded.
            getSampleDataAvg(nSamples, hsRawData, dmiRawData);
        }
        finally {
            _releaseReply(in);
        }
    }

    public double[] hsGetCalibrationOffsets() throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("hsGetCalibrationOffsets", true);
            in = _invoke(out);
            // DoubleSeqHelper reads a length-prefixed sequence and returns it as a newly decoded
            // array.
            double[] result = DoubleSeqHelper.read(in);
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            return hsGetCalibrationOffsets();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public double[] hsGetCalibrationSlopes() throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("hsGetCalibrationSlopes", true);
            in = _invoke(out);
            double[] result = DoubleSeqHelper.read(in);
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            return hsGetCalibrationSlopes();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public void hsSetCalibrationOffsets(double[] offsets) throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("hsSetCalibrationOffsets", true);
            // The whole offsets array is marshalled into the request before invoking, so later
            // changes to the caller's array do not affect this call.
            DoubleSeqHelper.write(out, offsets);
            in = _invoke(out);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            hsSetCalibrationOffsets(offsets);
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public void hsSetCalibrationSlopes(double[] slopes) throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("hsSetCalibrationSlopes", true);
            // Slopes follow the same single-argument shape as offsets; only the operation name
            // differs.
            DoubleSeqHelper.write(out, slopes);
            in = _invoke(out);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            hsSetCalibrationSlopes(slopes);
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public double[] hsGetPositions(int[] hsRawData, int[] dmiRawData) throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("hsGetPositions", true);
            // The sample arrays are sent as IDL long sequences, HS before DMI, which is the same
            // order getSampleData reads them in. The server decodes them positionally.
            LongSeqHelper.write(out, hsRawData);
            LongSeqHelper.write(out, dmiRawData);
            in = _invoke(out);
            double[] result = DoubleSeqHelper.read(in);
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            return hsGetPositions(hsRawData, dmiRawData);
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public double hsGetzPosition(int[] hsRawData, int[] dmiRawData) throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("hsGetzPosition", true);
            LongSeqHelper.write(out, hsRawData);
            LongSeqHelper.write(out, dmiRawData);
            in = _invoke(out);
            // Unlike hsGetPositions, this operation replies with one double rather than a
            // sequence.
            double result = in.read_double();
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            return hsGetzPosition(hsRawData, dmiRawData);
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public void dmiResetPosition() throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("dmiResetPosition", true);
            in = _invoke(out);
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            dmiResetPosition();
        }
        finally {
            _releaseReply(in);
        }
    }
    
    public double[] dmiGetxyPosition(int[] hsRawData, int[] dmiRawData) throws IOError {
        InputStream in = null;
        try {
            OutputStream out = _request("dmiGetxyPosition", true);
            LongSeqHelper.write(out, hsRawData);
            // The request layout is the same as for hsGetPositions: the HS sequence first, then
            // the DMI sequence, followed by one double sequence in the reply.
            LongSeqHelper.write(out, dmiRawData);
            in = _invoke(out);
            double[] result = DoubleSeqHelper.read(in);
            return result;
        }
        catch (ApplicationException ex) {
            in = ex.getInputStream();
            String id = ex.getId();
            if (id.equals("IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0")) {
                throw IOErrorHelper.read(in);
            }
            else {
                throw new MARSHAL(id);
            }
        }
        catch (RemarshalException rm) {
            return dmiGetxyPosition(hsRawData, dmiRawData);
        }
        finally {
            _releaseReply(in);
        }
    }
    
    /**
     * The single repository ID lists the one interface this stub claims to support, and _ids
     * reports it.
     */
    private static String[] __ids = {
        "IDL:cxro/met5/device/mfdriftmonitor/MfDriftMonitorCorba:1.0"
    };
    
    public String[] _ids() {
        // Returning a clone stops a caller from altering the static array that every instance
        // shares.
        return (String[]) __ids.clone();
    }
    
    /**
     * readObject pairs with writeObject. The stream holds one UTF string with the stringified
     * reference, which a short-lived ORB resolves into an object whose delegate this stub adopts.
     */
    private void readObject(ObjectInputStream s) throws IOException {
        String str = s.readUTF();
        String[] args = null;
        Properties props = null;
        // Null arguments and properties start the ORB with its default configuration.
        ORB orb = ORB.init(args, props);
        try {
            org.omg.CORBA.Object obj = orb.string_to_object(str);
            // The resolved object is cast to ObjectImpl only to borrow its delegate, so that this
            // stub forwards calls to the same remote target.
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _set_delegate(delegate);
        }
        finally {
            // The ORB created for the conversion is destroyed in finally, so it is released even
            // when resolving or casting throws.
            orb.destroy();
        }
    }
    
    private void writeObject(ObjectOutputStream s) throws IOException {
        String[] args = null;
        Properties props = null;
        ORB orb = ORB.init(args, props);
        try {
            // Stringifying uses this stub's delegate to describe the remote target, so only an
            // instance that already has a delegate can be written.
            String str = orb.object_to_string(this);
            s.writeUTF(str);
        }
        finally {
            orb.destroy();
        }
    }
}
