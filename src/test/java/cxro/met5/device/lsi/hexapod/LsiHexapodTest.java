package cxro.met5.device.lsi.hexapod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cxro.common.device.motion.Result;
import cxro.common.device.motion.Stage;

import org.junit.Test;

public class LsiHexapodTest {

    @Test
    public void initializesAndMovesAllSixAxes() throws Exception {
        Stage stage = new LsiHexapod("/test/hexapod/move", "network:127.0.0.1:5000").getStage();
        assertNotNull(stage);
        assertEquals(Result.OK, stage.initializeAxes().get());
        double[] dest = {1, -2, 0.5, 10, -20, 30};
        assertEquals(Result.OK, stage.moveAxesAbsolute(dest).get());
        assertArrayEquals(dest, stage.getAxesPosition(), 1e-9);
    }
}
