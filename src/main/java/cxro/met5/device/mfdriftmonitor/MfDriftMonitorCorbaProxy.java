/*
 * Presents the remote drift-monitor service through the MfDriftMonitorI interface by forwarding
 * each call to one narrowed CORBA reference, dm, which is set in the constructor and shared by all
 * methods. Each method converts the remote IOError into java.io.IOException carrying only its
 * message. Remote out-parameters come back in holder objects: drift data arrives in a
 * ShortSeqHolder and is wrapped in DriftData, and sample data arrives in two LongSeqHolders and is
 * wrapped in SampleData. The position methods do the reverse and unpack a SampleData into its HS
 * and DMI arrays before sending it. The proxy keeps no device state of its own; connection and
 * monitoring state are queried on the remote object each time.
 */
package cxro.met5.device.mfdriftmonitor;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * CORBA implementation of MfDriftMonitorI.
 *
 */
public class MfDriftMonitorCorbaProxy implements MfDriftMonitorI {
    
    private static final Logger logger = Logger.getLogger(MfDriftMonitorCorbaProxy.class.getName());
    
    /** CORBA device interface reference. */
    private final MfDriftMonitorCorba dm;
    
    /**
     * Constructor.
     * @param service CORBA service
     */
    public MfDriftMonitorCorbaProxy(org.omg.CORBA.Object service) {
        // Narrowing turns the generic object reference into the typed interface that every method
        // calls through. The reference is final, so a proxy has to be rebuilt to reach a different
        // service.
        dm = MfDriftMonitorCorbaHelper.narrow(service);
    }
    
    @Override
    public String getDeviceName() throws IOException {
        try {
            return dm.getDeviceName();
        }
        catch (IOError ex) {
            // Only the declared IOError is translated, and only its message field survives.
            // Unchecked CORBA system exceptions, such as communication failures, pass through
            // every method here untranslated.
            throw new IOException(ex.message);
        }
    }

    @Override
    public boolean connect() throws IOException {
        try {
            dm.connect();
            // The remote connect returns nothing, so success is always reported as true, and any
            // failure arrives as an IOException rather than as false.
            return true;
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }

    @Override
    public void disconnect() throws IOException {
        try {
            dm.disconnect();
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public boolean isConnected() throws IOException{
        try {
            return dm.isConnected();
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public boolean ping() throws IOException {
        try {
            return dm.ping();
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public boolean reset() throws IOException {
        try {
            dm.reset();
            // As with connect, true only means that the remote reset completed without an IOError.
            return true;
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public void monitorStart() throws IOException {
        try {
            dm.monitorStart();
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public void monitorStop() throws IOException {
        try {
            dm.monitorStop();
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public boolean isMonitoring() throws IOException {
        try {
            return dm.isMonitoring();
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }

    @Override
    public DriftData getDriftData() throws IOException {
        DriftData res = new DriftData();
        // The holder's value stays null until the stub fills it from the reply. DriftData is built
        // only after a successful call, so a failed call never yields a partly filled result.
        ShortSeqHolder driftData = new ShortSeqHolder();
        try {
            dm.getDriftData(driftData);
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
        res.setData(driftData.value);
        return res;
    }
    
    @Override
    public SampleData getSampleData() throws IOException {
        LongSeqHolder hsRawData = new LongSeqHolder();
        LongSeqHolder dmiRawData = new LongSeqHolder();
        try {
            dm.getSampleData(hsRawData, dmiRawData);
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
        // SampleData stores the holder arrays themselves rather than copies, so the returned
        // object shares the arrays that the stub decoded.
        SampleData res = new SampleData(hsRawData.value, dmiRawData.value);
        return res;
    }
    
    @Override
    public SampleData getSampleDataAvg(final int nSamples) throws IOException {
        LongSeqHolder hsRawData = new LongSeqHolder();
        LongSeqHolder dmiRawData = new LongSeqHolder();
        try {
            // nSamples is forwarded without any range check here, so zero or negative counts reach
            // the remote side unchanged.
            dm.getSampleDataAvg(nSamples, hsRawData, dmiRawData);
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
        SampleData res = new SampleData(hsRawData.value, dmiRawData.value);
        return res;
    }
    
    @Override
    public double[] hsGetCalibrationOffsets() throws IOException {
        try {
            return dm.hsGetCalibrationOffsets();
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public double[] hsGetCalibrationSlopes() throws IOException {
        try {
            return dm.hsGetCalibrationSlopes();
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public void hsSetCalibrationOffsets(final double[] offsets) throws IOException {
        try {
            dm.hsSetCalibrationOffsets(offsets);
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public void hsSetCalibrationSlopes(final double[] slopes) throws IOException {
        try {
            dm.hsSetCalibrationSlopes(slopes);
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }

    @Override
    public double[] hsGetPositions(SampleData sample) throws IOException {
        try {
            // The HS array is passed before the DMI array to match the stub's write order. A null
            // sample throws NullPointerException before any request is sent.
            return dm.hsGetPositions(sample.getHsData(), sample.getDmiData());
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public double hsGetzPosition(SampleData sample) throws IOException {
        try {
            return dm.hsGetzPosition(sample.getHsData(), sample.getDmiData());
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }

    @Override
    public void dmiResetPosition() throws IOException {
        try {
            dm.dmiResetPosition();
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
    @Override
    public double[] dmiGetxyPosition(SampleData sample) throws IOException {
        try {
            return dm.dmiGetxyPosition(sample.getHsData(), sample.getDmiData());
        }
        catch (IOError ex) {
            throw new IOException(ex.message);
        }
    }
    
}
