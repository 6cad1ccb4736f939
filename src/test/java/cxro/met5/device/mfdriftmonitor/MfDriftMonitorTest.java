package cxro.met5.device.mfdriftmonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.DriftMonitorStandIn;

/**
 * MfDriftMonitor on the drift monitor server stand-in (stubs/java/stubs/DriftMonitorStandIn.java),
 * which has 4 HS channels and 2 DMI axes.
 */
public class MfDriftMonitorTest {

    /**
     * Static so that one server and one client serve every test; stop closes the server after the
     * last test.
     */
    private static DriftMonitorStandIn server;
    private static MfDriftMonitor mfDriftMonitor;
    private static MfDriftMonitorI dm;

    @BeforeClass
    public static void connect() throws Exception {
        server = new DriftMonitorStandIn(0);
        mfDriftMonitor = new MfDriftMonitor("/test/mfdriftmonitor",
                "corbaloc:iiop:127.0.0.1:" + server.getPort() + "/MfDriftMonitor");
        dm = mfDriftMonitor.getMfDriftMonitor();
        assertNotNull(dm);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void deviceNamePingResetAndDisconnect() throws Exception {
        assertTrue(dm.isConnected());
        assertEquals("MfDriftMonitor", dm.getDeviceName());
        assertTrue(dm.ping());
        mfDriftMonitor.disconnect();
        assertFalse(dm.isConnected());
        assertTrue(dm.reset());
        assertTrue(dm.isConnected());
    }

    @Test
    public void monitoringStartsAndStops() throws Exception {
        dm.monitorStart();
        assertTrue(dm.isMonitoring());
        dm.monitorStop();
        assertFalse(dm.isMonitoring());
    }

    @Test
    public void driftDataSampleDataAndAveragedSampleData() throws Exception {
        dm.monitorStart();
        short[] drift = dm.getDriftData().getData();
        dm.monitorStop();
        assertEquals(4 + 2, drift.length);

        SampleData sample = dm.getSampleData();
        assertEquals(4, sample.getHsDataLength());
        assertEquals(2, sample.getDmiDataLength());
        SampleData average = dm.getSampleDataAvg(10);
        assertEquals(4, average.getHsDataLength());
        assertEquals(2, average.getDmiDataLength());
    }

    @Test
    public void calibrationIsSetReadBackAndAppliedToASample() throws Exception {
        double[] offsets = {1.5, -2, 0, 4};
        double[] slopes = {0.5, 1, 2, -1};
        dm.hsSetCalibrationOffsets(offsets);
        dm.hsSetCalibrationSlopes(slopes);
        assertArrayEquals(offsets, dm.hsGetCalibrationOffsets(), 0);
        assertArrayEquals(slopes, dm.hsGetCalibrationSlopes(), 0);

        int[] hs = {100, 200, 300, 400};
        SampleData sample = new SampleData(hs, new int[] {7, 8});
        // Slope times raw plus offset per channel: 0.5*100+1.5=51.5, 1*200-2=198, 2*300+0=600 and
        // -1*400+4=-396, and z is their mean.
        double[] expected = {51.5, 198, 600, -396};
        assertArrayEquals(expected, dm.hsGetPositions(sample), 1e-9);
        assertEquals((51.5 + 198 + 600 - 396) / 4, dm.hsGetzPosition(sample), 1e-9);
    }

    @Test
    public void dmiPositionIsTakenFromTheLastReset() throws Exception {
        dm.dmiResetPosition();
        double[] atReset = dm.dmiGetxyPosition(new SampleData(new int[4], new int[] {0, 0}));
        double[] moved = dm.dmiGetxyPosition(new SampleData(new int[4], new int[] {100, -40}));
        assertEquals(2, moved.length);
        // Subtracting the reading at the reset point cancels whatever zero dmiResetPosition
        // stored: (100-0)*0.5=50 and (-40-0)*0.5=-20.
        assertEquals(100 * 0.5, moved[0] - atReset[0], 1e-9);
        assertEquals(-40 * 0.5, moved[1] - atReset[1], 1e-9);
    }

    @Test
    public void anIOErrorFromTheServerReachesTheCallerWithItsMessage() throws Exception {
        try {
            dm.hsSetCalibrationSlopes(new double[] {1, 1});
            fail("two slopes for four channels");
        } catch (IOException expected) {
            assertEquals("calibration slopes: expected 4 values, got 2", expected.getMessage());
        }
        try {
            dm.getSampleDataAvg(0);
            fail("an average of no samples");
        } catch (IOException expected) {
            assertEquals("samples to average must be at least 1, got 0", expected.getMessage());
        }
    }
}
