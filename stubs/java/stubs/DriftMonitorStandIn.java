/*
 * Dispatches each incoming CORBA request by operation name in _invoke, which reads any arguments
 * from the stream, calls the matching synchronized method on the one Monitor, and writes either
 * the result or, when that method throws IOError, an exception reply; an unknown name raises
 * BAD_OPERATION. The connected and monitoring flags, calibration arrays, DMI zero and tick counter
 * are shared by all calls. monitorStart, getDriftData, getSampleData, getSampleDataAvg and
 * dmiResetPosition each advance the tick, so the values returned depend on the order of calls.
 * getDriftData needs connect and then monitorStart first, and clamps each drift to the short
 * range.
 */
package stubs;

import cxro.met5.device.mfdriftmonitor.DoubleSeqHelper;
import cxro.met5.device.mfdriftmonitor.IOError;
import cxro.met5.device.mfdriftmonitor.IOErrorHelper;
import cxro.met5.device.mfdriftmonitor.LongSeqHelper;
import cxro.met5.device.mfdriftmonitor.LongSeqHolder;
import cxro.met5.device.mfdriftmonitor.MfDriftMonitorCorbaHelper;
import cxro.met5.device.mfdriftmonitor.MfDriftMonitorCorbaOperations;
import cxro.met5.device.mfdriftmonitor.ShortSeqHelper;
import cxro.met5.device.mfdriftmonitor.ShortSeqHolder;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * STAND-IN for the drift monitor server, which drives height sensors (HS) and an interferometer
 * (DMI) that cannot be had here. A CORBA server on a loopback port, reachable at
 * corbaloc:iiop:127.0.0.1:PORT/MfDriftMonitor, that speaks the operations of
 * MfDriftMonitorCorbaOperations with the marshalling of _MfDriftMonitorCorbaStub.
 *
 * Its samples come from a simulated signal: HS_CHANNELS height readings that wobble around levels
 * of their own and DMI_AXES interferometer counts that drift, a new sample each call. Positions
 * are computed from the sample passed in with the current calibration; drift data is the change
 * of each channel since monitoring started. It raises IOError where a real server would refuse.
 *
 * Run it by itself with the test classpath: stubs.DriftMonitorStandIn PORT (see the README).
 */
public final class DriftMonitorStandIn extends CorbaStandIn {

    static final int HS_CHANNELS = 4;
    static final int DMI_AXES = 2;
    /** nm per DMI count. */
    static final double DMI_SCALE = 0.5;

    public DriftMonitorStandIn(int port) throws Exception {
        super(port, "MfDriftMonitor", new Monitor());
    }

    /** The servant: the operations and their dispatch. */
    static final class Monitor extends org.omg.PortableServer.Servant
            implements InvokeHandler, MfDriftMonitorCorbaOperations {

        private boolean connected = false;
        private boolean monitoring = false;
        private double[] offsets = new double[HS_CHANNELS];
        private double[] slopes = {1, 1, 1, 1};  // one per HS channel
        private int[] dmiZero = new int[DMI_AXES];
        private int tick = 0;
        private int[] monitorStart;

        /** The next sample of the simulated signal: HS channels, then DMI axes. */
        private int[] nextSample() {
            tick++;
            int[] sample = new int[HS_CHANNELS + DMI_AXES];
            for (int i = 0; i < HS_CHANNELS; i++) {
                sample[i] = 10000 * (i + 1) + (int) Math.round(40 * Math.sin(0.3 * tick + i));
            }
            sample[HS_CHANNELS] = 7 * tick;
            sample[HS_CHANNELS + 1] = -3 * tick;
            return sample;
        }

        private void checkConnected() throws IOError {
            if (!connected) {
                throw new IOError("drift monitor is not connected");
            }
        }

        private static void checkLength(String what, int expected, int length) throws IOError {
            if (length != expected) {
                throw new IOError(what + ": expected " + expected + " values, got " + length);
            }
        }

        private static int[] part(int[] sample, int from, int length) {
            int[] part = new int[length];
            System.arraycopy(sample, from, part, 0, length);
            return part;
        }

        public synchronized String getDeviceName() {
            return "MfDriftMonitor";
        }

        public synchronized void connect() {
            connected = true;
        }

        public synchronized void disconnect() {
            connected = false;
            monitoring = false;
        }

        public synchronized boolean isConnected() {
            return connected;
        }

        public synchronized boolean ping() {
            return connected;
        }

        public synchronized void reset() {
            monitoring = false;
            connected = true;
        }

        public synchronized void monitorStart() throws IOError {
            checkConnected();
            monitoring = true;
            monitorStart = nextSample();
        }

        public synchronized void monitorStop() throws IOError {
            checkConnected();
            monitoring = false;
        }

        public synchronized boolean isMonitoring() {
            return monitoring;
        }

        public synchronized void getDriftData(ShortSeqHolder driftData) throws IOError {
            checkConnected();
            if (!monitoring) {
                throw new IOError("drift monitor is not monitoring");
            }
            int[] sample = nextSample();
            driftData.value = new short[sample.length];
            for (int i = 0; i < sample.length; i++) {
                int drift = sample[i] - monitorStart[i];
                driftData.value[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, drift));
            }
        }

        public synchronized void getSampleData(LongSeqHolder hs, LongSeqHolder dmi) throws IOError {
            getSampleDataAvg(1, hs, dmi);
        }

        public synchronized void getSampleDataAvg(int samplesToAvg, LongSeqHolder hs, LongSeqHolder dmi)
                throws IOError {
            checkConnected();
            if (samplesToAvg < 1) {
                throw new IOError("samples to average must be at least 1, got " + samplesToAvg);
            }
            long[] sum = new long[HS_CHANNELS + DMI_AXES];
            for (int n = 0; n < samplesToAvg; n++) {
                int[] sample = nextSample();
                for (int i = 0; i < sum.length; i++) {
                    sum[i] += sample[i];
                }
            }
            int[] mean = new int[sum.length];
            for (int i = 0; i < sum.length; i++) {
                mean[i] = (int) Math.round((double) sum[i] / samplesToAvg);
            }
            hs.value = part(mean, 0, HS_CHANNELS);
            dmi.value = part(mean, HS_CHANNELS, DMI_AXES);
        }

        public synchronized double[] hsGetCalibrationOffsets() {
            return offsets.clone();
        }

        public synchronized double[] hsGetCalibrationSlopes() {
            return slopes.clone();
        }

        public synchronized void hsSetCalibrationOffsets(double[] offsets) throws IOError {
            checkLength("calibration offsets", HS_CHANNELS, offsets.length);
            this.offsets = offsets.clone();
        }

        public synchronized void hsSetCalibrationSlopes(double[] slopes) throws IOError {
            checkLength("calibration slopes", HS_CHANNELS, slopes.length);
            this.slopes = slopes.clone();
        }

        /** Per channel: slope times raw plus offset. */
        public synchronized double[] hsGetPositions(int[] hsData, int[] dmiData) throws IOError {
            checkLength("HS data", HS_CHANNELS, hsData.length);
            double[] positions = new double[HS_CHANNELS];
            for (int i = 0; i < HS_CHANNELS; i++) {
                positions[i] = slopes[i] * hsData[i] + offsets[i];
            }
            return positions;
        }

        /** The mean height of the calibrated channels. */
        public synchronized double hsGetzPosition(int[] hsData, int[] dmiData) throws IOError {
            double z = 0;
            for (double p : hsGetPositions(hsData, dmiData)) {
                z += p;
            }
            return z / HS_CHANNELS;
        }

        public synchronized void dmiResetPosition() throws IOError {
            checkConnected();
            dmiZero = part(nextSample(), HS_CHANNELS, DMI_AXES);
        }

        /** x and y in nm from the DMI counts less the reset position. */
        public synchronized double[] dmiGetxyPosition(int[] hsData, int[] dmiData) throws IOError {
            checkLength("DMI data", DMI_AXES, dmiData.length);
            return new double[] {DMI_SCALE * (dmiData[0] - dmiZero[0]), DMI_SCALE * (dmiData[1] - dmiZero[1])};
        }

        @Override
        public String[] _all_interfaces(POA poa, byte[] objectId) {
            return new String[] {MfDriftMonitorCorbaHelper.id()};
        }

        @Override
        public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
            try {
                OutputStream out;
                LongSeqHolder hs = new LongSeqHolder();
                LongSeqHolder dmi = new LongSeqHolder();
                switch (method) {
                    case "getDeviceName":
                        out = handler.createReply();
                        out.write_string(getDeviceName());
                        return out;
                    case "connect": connect(); return handler.createReply();
                    case "disconnect": disconnect(); return handler.createReply();
                    case "reset": reset(); return handler.createReply();
                    case "monitorStart": monitorStart(); return handler.createReply();
                    case "monitorStop": monitorStop(); return handler.createReply();
                    case "dmiResetPosition": dmiResetPosition(); return handler.createReply();
                    case "isConnected":
                    case "ping":
                    case "isMonitoring":
                        boolean answer = method.equals("isMonitoring") ? isMonitoring()
                                : method.equals("ping") ? ping() : isConnected();
                        out = handler.createReply();
                        out.write_boolean(answer);
                        return out;
                    case "getDriftData":
                        ShortSeqHolder drift = new ShortSeqHolder();
                        getDriftData(drift);
                        out = handler.createReply();
                        ShortSeqHelper.write(out, drift.value);
                        return out;
                    case "getSampleData":
                    case "getSampleDataAvg":
                        getSampleDataAvg(method.equals("getSampleData") ? 1 : in.read_long(), hs, dmi);
                        out = handler.createReply();
                        LongSeqHelper.write(out, hs.value);
                        LongSeqHelper.write(out, dmi.value);
                        return out;
                    case "hsGetCalibrationOffsets":
                    case "hsGetCalibrationSlopes":
                        double[] calibration = method.endsWith("Offsets") ? hsGetCalibrationOffsets()
                                : hsGetCalibrationSlopes();
                        out = handler.createReply();
                        DoubleSeqHelper.write(out, calibration);
                        return out;
                    case "hsSetCalibrationOffsets": hsSetCalibrationOffsets(DoubleSeqHelper.read(in)); return handler.createReply();
                    case "hsSetCalibrationSlopes": hsSetCalibrationSlopes(DoubleSeqHelper.read(in)); return handler.createReply();
                    case "hsGetPositions":
                    case "hsGetzPosition":
                    case "dmiGetxyPosition":
                        int[] hsData = LongSeqHelper.read(in);
                        int[] dmiData = LongSeqHelper.read(in);
                        if (method.equals("hsGetzPosition")) {
                            double z = hsGetzPosition(hsData, dmiData);
                            out = handler.createReply();
                            out.write_double(z);
                            return out;
                        }
                        double[] position = method.equals("hsGetPositions") ? hsGetPositions(hsData, dmiData)
                                : dmiGetxyPosition(hsData, dmiData);
                        out = handler.createReply();
                        DoubleSeqHelper.write(out, position);
                        return out;
                    default:
                        throw new BAD_OPERATION(method);
                }
            } catch (IOError e) {
                OutputStream out = handler.createExceptionReply();
                IOErrorHelper.write(out, e);
                return out;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        DriftMonitorStandIn standIn = new DriftMonitorStandIn(Integer.parseInt(args[0]));
        System.out.println("drift monitor stand-in at corbaloc:iiop:127.0.0.1:" + standIn.getPort() + "/MfDriftMonitor");
        Thread.currentThread().join();
    }
}
