/*
 * Runs M143Stage's one stepper axis against a GalilStandIn server, with one controller shared by
 * all tests. initializeOnce starts the server on a free port, builds the stage and homes it once,
 * keeping the result and position for later checks; stop disconnects and closes the server after
 * the last test. Because the tests share the axis, several move to 0 first, and those that change
 * speed, acceleration or offset restore them in finally blocks. The scale is 40314.96 steps per
 * mm.
 */
package cxro.met5.device.m143;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cxro.common.device.motion.GalilController;
import cxro.common.device.motion.Result;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.GalilStandIn;

/**
 * M143Stage on the Galil controller stand-in (stubs/java/stubs/GalilStandIn.java). The stage is
 * initialized once: homing runs onto the reverse limit switch, 3 mm below the position it then
 * calls 0, and takes some seconds.
 */
public class M143StageTest {

    private static GalilStandIn galil;
    private static GalilController stage;
    /**
     * Kept so a test can check the homing result without homing again.
     */
    private static Result initialized;
    private static double positionAfterInitialize;

    @BeforeClass
    public static void initializeOnce() throws Exception {
        galil = new GalilStandIn(0);
        stage = (GalilController) new M143Stage("/test/m143", "127.0.0.1:" + galil.getPort()).getStage();
        assertNotNull(stage);
        // Blocks until homing ends, which takes some seconds.
        initialized = stage.initializeAxes().get();
        positionAfterInitialize = stage.getAxisPosition(0);
    }

    @AfterClass
    public static void stop() throws IOException {
        stage.disconnect();
        galil.close();
    }

    private static void waitWhileMoving() throws Exception {
        while (stage.getAxisIsMoving(0)) {
            Thread.sleep(20);
        }
    }

    /** Until the axis is stopped and its move task has ended. */
    private static void waitWhileBusy() throws Exception {
        // Busy lasts longer than moving: it also covers the move task, so the stop tests wait here
        // before reading the final position.
        while (stage.getAxisIsBusy(0)) {
            Thread.sleep(20);
        }
    }

    @Test
    public void getStageConnectsEnablesAndSetsTheDefaultSpeedAndAcceleration() throws Exception {
        assertTrue(stage.isConnected());
        assertTrue(stage.getAxisIsEnabled(0));
        assertEquals("M143Stage", stage.getDeviceName());
        // 1.27 mm/s and 6.35 mm/s² are 51200 steps/s and 256000 steps/s² at 40314.96 steps per mm.
        assertEquals(1.27, stage.getAxisSpeed(0), 1e-4);
        assertEquals(6.35, stage.getAxisAcceleration(0), 1e-4);
    }

    @Test
    public void initializeHomesAndZeroesThePosition() throws Exception {
        assertEquals(Result.OK, initialized);
        assertEquals(0.0, positionAfterInitialize, 1e-4);
        assertTrue(stage.getAxisIsInitialized(0));
    }

    @Test
    public void movesAbsoluteAndRelativeInMillimetres() throws Exception {
        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 1.0).get());
        assertEquals(1.0, stage.getAxisPosition(0), 1e-4);
        assertEquals(Result.OK, stage.moveAxisRelative(0, -0.5).get());
        assertEquals(0.5, stage.getAxisPosition(0), 1e-4);
        assertEquals(0.5, stage.getAxisDestination(0), 1e-4);
    }

    @Test
    public void setDestinationStartsTheMoveAndReturns() throws Exception {
        // Starting from 0, the 1 mm move lasts long enough to be seen moving after
        // setAxisDestination returns.
        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 0.0).get());
        assertEquals(Result.OK, stage.setAxisDestination(0, 1.0));
        assertTrue(stage.getAxisIsMoving(0));
        assertEquals(1.0, stage.getAxisDestination(0), 1e-4);
        waitWhileMoving();
        assertEquals(1.0, stage.getAxisPosition(0), 1e-4);
    }

    @Test
    public void stopHaltsARunningMove() throws Exception {
        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 0.0).get());
        // At 1.27 mm/s the 4 mm move takes over 3 s, so after 500 ms the axis is about half a
        // millimetre out, inside the bounds asserted below.
        Future<Result> move = stage.moveAxisAbsolute(0, 4.0);
        Thread.sleep(500);
        assertEquals(Result.OK, stage.stopAxisMove(0));
        assertTrue(move.isCancelled());
        waitWhileBusy();
        double stoppedAt = stage.getAxisPosition(0);
        assertTrue("stopped at " + stoppedAt, stoppedAt > 0.05 && stoppedAt < 3.5);
    }

    @Test
    public void statusSwitchesAndLimitAtMidTravelAndOnTheReverseSwitch() throws Exception {
        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 0.0).get());
        assertEquals(0, stage.getAxisSwitches(0));
        assertFalse(stage.getAxisIsAtLimit(0));
        // 0x7f at mid travel; on the reverse switch getAxisSwitches gives 2 and status bit 0x10
        // clears.
        assertEquals(0x7f, stage.getAxisStatus(0).getValue());

        // past the configured lower limit, the axis runs onto the reverse switch and stays there
        Future<Result> move = stage.moveAbsoluteNoCheck(0, -5.0);
        // The pause lets the move start before getAxisIsMoving is polled.
        Thread.sleep(300);
        waitWhileMoving();
        assertEquals(-3.0, stage.getAxisPosition(0), 1e-4);
        assertEquals(2, stage.getAxisSwitches(0));
        assertTrue(stage.getAxisIsAtLimit(0));
        assertEquals(0x7f & ~0x10, stage.getAxisStatus(0).getValue());
        // The Future has not completed after the axis halts on the switch, so stopping cancels it.
        assertEquals(Result.OK, stage.stopAxisMove(0));
        assertTrue(move.isCancelled());
        waitWhileBusy();

        assertEquals(Result.OK, stage.disableAxis(0));
        assertFalse(stage.getAxisIsEnabled(0));
        assertEquals(Result.DISABLED, stage.moveAxisAbsolute(0, 0.0).get());
        assertEquals(Result.OK, stage.enableAxis(0));
        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 0.0).get());
    }

    @Test
    public void speedAndAccelerationReadBackInUserUnits() throws Exception {
        try {
            stage.setAxisSpeed(0, 2.0);
            assertEquals(2.0, stage.getAxisSpeed(0), 1e-4);
            stage.setAxisAcceleration(0, 10.0);
            assertEquals(10.0, stage.getAxisAcceleration(0), 1e-4);
        } finally {
            // Restores the defaults that other tests expect.
            stage.setAxisSpeed(0, 1.27);
            stage.setAxisAcceleration(0, 6.35);
        }
    }

    @Test
    public void configurationIsKeptInPreferences() throws Exception {
        Preferences device = Preferences.systemRoot().node("/test/m143");
        Preferences axis = device.node("0");
        assertEquals("127.0.0.1:" + galil.getPort(), device.get("locator", null));
        assertEquals("AXIS-0", axis.get("name", null));
        assertEquals(40314.96, axis.getDouble("scale", 0), 0);
        assertTrue(axis.getBoolean("stepper", false));
        // 120945 steps / 40314.96 = 3.0 mm, the distance from the reverse switch to the homed
        // zero.
        assertEquals(120945, axis.getDouble("homeOffset", 0), 0);

        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 1.0).get());
        try {
            // 1 mm is 40314.96 steps, and calling it 0 stores offset 40314, a whole number of
            // steps.
            stage.setAxisPosition(0, 0.0);
            assertEquals(0.0, stage.getAxisPosition(0), 1e-4);
            assertEquals(40314, axis.getDouble("offset", 0), 0);
        } finally {
            // Clears the offset so later tests keep the homed zero.
            stage.setAxisOffset(0, 0.0);
        }
    }

    @Test
    public void connectDisconnectPingAndReset() throws Exception {
        stage.disconnect();
        assertFalse(stage.isConnected());
        assertTrue(stage.ping()); // reconnects
        assertTrue(stage.isConnected());
        assertTrue(stage.ping());
        // reset is expected to leave the axis initialized, so later tests need no new homing.
        assertTrue(stage.reset());
        assertTrue(stage.getAxisIsInitialized(0));
    }

    @Test
    public void aDestinationBelowTheLowerRawLimitIsUnreachable() throws Exception {
        // -1.3 mm is about -52409 steps, below the lower raw limit, while -1.27 mm, -51200 steps,
        // is inside it.
        assertEquals(Result.UNREACHABLE, stage.setAxisDestination(0, -1.3));
        assertEquals(Result.UNREACHABLE, stage.moveAxisAbsolute(0, -1.3).get());
        assertTrue(stage.getAxisIsReachable(0, -1.27));
    }

    @Test
    public void aCommandTheControllerRefusesReachesTheCallerWithTheTC1Text() throws Exception {
        try {
            // 1000 mm/s is about 40.3 million steps/s, so the controller answers "?" and the stage
            // throws an IOException carrying the TC1 text.
            stage.setAxisSpeed(0, 1000.0);
            fail("the controller takes no speed above 22000000 steps/s");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("6 Number out of range"));
        }
        // The refused command leaves the speed at its previous value.
        assertEquals(1.27, stage.getAxisSpeed(0), 1e-4);
    }

    @Test
    public void aLocatorWhereNothingListensGivesNoStage() throws Exception {
        int port;
        // Binds a free loopback port and closes it at once, so nothing listens there when the
        // stage connects.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // A refused connection gives a null stage rather than an exception.
        assertNull(new M143Stage("/test/m143-nothing", "127.0.0.1:" + port).getStage());
    }
}
