package cxro.met5.device.mfdriftmonitor;

import static org.junit.Assert.*;

import org.junit.Test;

import stubs.DriftMonitorStandIn;

public class MfDriftMonitorTest {

    @Test
    public void connects() throws Exception {
        try (DriftMonitorStandIn server = new DriftMonitorStandIn(0)) {
            MfDriftMonitorI dm = new MfDriftMonitor("/test/dm", "corbaloc:iiop:127.0.0.1:" + server.getPort() + "/MfDriftMonitor").getMfDriftMonitor();
            assertNotNull(dm);
            assertEquals("MfDriftMonitor", dm.getDeviceName());
            assertTrue(dm.isConnected());
            SampleData s = dm.getSampleData();
            assertEquals(4, s.getHsDataLength());
            try { dm.hsSetCalibrationSlopes(new double[2]); fail(); } catch (java.io.IOException e) { System.out.println("MSG " + e.getMessage()); }
        }
    }
}
