import cxro.common.device.motion.Result;
import cxro.common.device.motion.Stage;
import cxro.met5.device.m141.M141Stage;

/**
 * Gets the M141 stage on this machine's MCS stand-in, initializes it, moves it to the position
 * given in mm and prints the position read back. See the README for the command that runs it.
 */
public class M141Move {

    public static void main(String[] args) throws Exception {
        double position = Double.parseDouble(args[0]);
        M141Stage m141 = new M141Stage(M141Stage.getDefaultNodename(), "network:127.0.0.1:5000");
        Stage stage = m141.getStage();
        if (stage == null) {
            System.err.println("M141 stage not reachable");
            System.exit(1);
        }
        Result result = stage.initializeAxes().get();
        if (result == Result.OK) {
            result = stage.moveAxisAbsolute(0, position).get();
        }
        System.out.println(result + ": " + stage.getAxisName(0) + " at "
                + stage.getAxisPosition(0) + " " + (stage.getAxisIsLinear(0) ? "mm" : "mrad"));
        m141.disconnect();
        // the stage's move threads would keep the JVM alive for a minute
        System.exit(result == Result.OK ? 0 : 1);
    }
}
