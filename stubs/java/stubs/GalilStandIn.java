package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for a Galil motion controller, which cannot be had on a machine without the hardware.
 * A small TCP server on a loopback port that answers the ASCII commands cxro.common.device.motion
 * .GalilController sends, in the controller's framing: the data, if any, then ":" when it accepts
 * a command, "?" when it refuses one, and "TC 1" gives the last error's number and text.
 *
 * Each axis (A to H) is a stepper on a travel of its own with a reverse limit switch at
 * REVERSE_LIMIT and a forward one at FORWARD_LIMIT (steps from where the axis starts); a move or
 * jog runs at its set speed and stops on the switch it runs into. It has no home switch and no
 * index. The controller's program variables AxisA to AxisH start at 0.
 *
 * Run it by itself with: java -cp target/test-classes stubs.GalilStandIn PORT
 */
public final class GalilStandIn implements AutoCloseable {

    static final double REVERSE_LIMIT = -20000;
    static final double FORWARD_LIMIT = 400000;
    /** Galil's default home speed, _HV. */
    private static final int HOME_SPEED = 256;
    private static final int MAX_SPEED = 22000000;
    private static final int MIN_ACCELERATION = 1024;
    private static final int MAX_ACCELERATION = 1073740800;

    private static final Pattern AXIS_COMMAND = Pattern.compile("(SH|MO|ST|TS|BG|RP|TP|TD|FE|FI) ([A-H])");
    private static final Pattern QUERY = Pattern.compile("MG _(AC|SP)([A-H])");
    private static final Pattern ASSIGN = Pattern.compile("(AC|SP|PA|PR|JG|DP|DE)([A-H])=(-?\\d+|_HV([A-H]))");
    private static final Pattern VARIABLE = Pattern.compile("(Axis[A-H])=(-?[\\d.]*)");

    /** What BG starts. */
    private enum Mode { POSITION, JOG, FIND }

    /** One axis. Positions are in steps of the physical travel; the reported ones are less zero. */
    private static final class Axis {
        boolean motorOn = false;
        boolean tracking = false;
        int speed = 25000;
        int acceleration = 256000;
        int jogSpeed = 0;
        Mode mode = Mode.POSITION;
        double target = 0;          // commanded physical target of the last PA or PR
        double zero = 0;            // physical position that reads 0
        // motion: position at t0, velocity in steps/s, and where it ends (NaN for a jog)
        double position = 0;
        long t0 = System.nanoTime();
        double velocity = 0;
        double end = Double.NaN;

        /** Brings the motion up to date. */
        double position() {
            if (velocity != 0) {
                long now = System.nanoTime();
                double p = position + velocity * (now - t0) / 1e9;
                if (!Double.isNaN(end) && (velocity > 0 ? p >= end : p <= end)) {
                    p = end;
                    velocity = 0;
                }
                if (p <= REVERSE_LIMIT && velocity < 0) {
                    p = REVERSE_LIMIT;
                    velocity = 0;
                } else if (p >= FORWARD_LIMIT && velocity > 0) {
                    p = FORWARD_LIMIT;
                    velocity = 0;
                }
                position = p;
                t0 = now;
            }
            return position;
        }

        boolean moving() {
            position();
            return velocity != 0;
        }

        void stop() {
            position();
            velocity = 0;
        }

        /** Starts toward a physical target at the set speed. */
        void moveTo(double physical) {
            position();
            target = physical;
            end = physical;
            velocity = physical == position ? 0 : Math.copySign(speed, physical - position);
            t0 = System.nanoTime();
        }

        int status() {
            double p = position();
            int ts = 0x02;                               // home inactive: there is no home switch
            if (velocity != 0) ts |= 0x80;
            if (!motorOn) ts |= 0x20;
            if (p < FORWARD_LIMIT) ts |= 0x08;
            if (p > REVERSE_LIMIT) ts |= 0x04;
            return ts;
        }
    }

    private final Axis[] axes = new Axis[8];
    private final Map<String, Double> variables = new HashMap<>();
    private int lastError = 0;
    private final ServerSocket server;

    /**
     * Listens on the loopback port given, or a free one for 0, and serves each connection on a
     * thread of its own.
     */
    public GalilStandIn(int port) throws IOException {
        for (int i = 0; i < axes.length; i++) {
            axes[i] = new Axis();
            variables.put("Axis" + (char) ('A' + i), 0.0);
        }
        server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "GalilStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "GalilStandIn connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            StringBuilder command = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0) {
                if (c != '\r') {
                    command.append((char) c);
                    continue;
                }
                String reply = answer(command.toString().trim());
                command.setLength(0);
                out.write(reply.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException closed) {
            // the client went away
        }
    }

    /** Answers one command, framed. */
    synchronized String answer(String command) {
        try {
            String data = execute(command);
            return data == null ? ":" : " " + data + "\r\n:";
        } catch (GalilError e) {
            lastError = e.code;
            return "?";
        }
    }

    private static final class GalilError extends Exception {
        final int code;

        GalilError(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static String errorText(int code) {
        switch (code) {
            case 0: return "No error";
            case 1: return "Unrecognized command";
            case 6: return "Number out of range";
            case 20: return "Begin not valid with motor off";
            case 22: return "Begin not possible due to Limit Switch";
            default: return "Error";
        }
    }

    /** Runs one command; returns its data, or null when it has none. */
    private String execute(String command) throws GalilError {
        Matcher m;
        if (command.equals("NO")) {
            return null;
        }
        if (command.equals("RS")) {
            for (Axis a : axes) {
                a.stop();
            }
            return null;
        }
        if (command.equals("TC 1")) {
            String text = lastError + " " + errorText(lastError);
            lastError = 0;
            return text;
        }
        if (command.startsWith("PT")) {
            String[] flags = command.substring(2).trim().split(",", -1);
            for (int i = 0; i < flags.length && i < axes.length; i++) {
                if (!flags[i].trim().isEmpty()) {
                    axes[i].tracking = flags[i].trim().equals("1");
                }
            }
            return null;
        }
        if ((m = AXIS_COMMAND.matcher(command)).matches()) {
            return axisCommand(m.group(1), axes[m.group(2).charAt(0) - 'A']);
        }
        if ((m = QUERY.matcher(command)).matches()) {
            Axis a = axes[m.group(2).charAt(0) - 'A'];
            return String.format(Locale.ROOT, "%.4f", (double) (m.group(1).equals("AC") ? a.acceleration : a.speed));
        }
        if ((m = ASSIGN.matcher(command)).matches()) {
            Axis a = axes[m.group(2).charAt(0) - 'A'];
            int value = m.group(4) != null ? HOME_SPEED : parse(m.group(3));
            assign(m.group(1), a, value);
            return null;
        }
        if ((m = VARIABLE.matcher(command)).matches()) {
            if (m.group(2).isEmpty()) {
                return String.format(Locale.ROOT, "%.4f", variables.get(m.group(1)));
            }
            try {
                variables.put(m.group(1), Double.parseDouble(m.group(2)));
            } catch (NumberFormatException e) {
                throw new GalilError(1);
            }
            return null;
        }
        throw new GalilError(1);
    }

    private static int parse(String number) throws GalilError {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new GalilError(6);
        }
    }

    private String axisCommand(String op, Axis a) throws GalilError {
        switch (op) {
            case "SH": a.motorOn = true; return null;
            case "MO": a.stop(); a.motorOn = false; return null;
            case "ST": a.stop(); return null;
            case "TS": return Integer.toString(a.status());
            case "TP":
            case "TD": return Long.toString(Math.round(a.position() - a.zero));
            case "RP":
                boolean toTarget = a.moving() && a.mode == Mode.POSITION;
                return Long.toString(Math.round((toTarget ? a.target : a.position()) - a.zero));
            case "FE":
            case "FI": a.mode = Mode.FIND; return null;
            default: begin(a); return null;   // BG
        }
    }

    private void begin(Axis a) throws GalilError {
        if (!a.motorOn) {
            throw new GalilError(20);
        }
        int ts = a.status();
        switch (a.mode) {
            case JOG:
                if ((a.jogSpeed < 0 && (ts & 0x04) == 0) || (a.jogSpeed > 0 && (ts & 0x08) == 0)) {
                    throw new GalilError(22);
                }
                a.end = Double.NaN;
                a.velocity = a.jogSpeed;
                a.t0 = System.nanoTime();
                break;
            case POSITION:
                double p = a.position();
                if ((a.target < p && (ts & 0x04) == 0) || (a.target > p && (ts & 0x08) == 0)) {
                    throw new GalilError(22);
                }
                a.moveTo(a.target);
                break;
            default:
                // no home switch and no index to find: the search ends where it starts
                a.stop();
        }
    }

    private void assign(String op, Axis a, int value) throws GalilError {
        switch (op) {
            case "AC":
                if (value < MIN_ACCELERATION || value > MAX_ACCELERATION) throw new GalilError(6);
                a.acceleration = value;
                break;
            case "SP":
                if (value < 0 || value > MAX_SPEED) throw new GalilError(6);
                a.speed = value;
                break;
            case "JG":
                if (Math.abs(value) > MAX_SPEED) throw new GalilError(6);
                a.jogSpeed = value;
                a.mode = Mode.JOG;
                break;
            case "PA":
            case "PR":
                a.target = op.equals("PA") ? value + a.zero : a.position() + value;
                a.mode = Mode.POSITION;
                if (a.tracking && a.motorOn) {
                    a.moveTo(a.target);
                }
                break;
            default:                              // DP, DE: the position now reads value
                a.zero = a.position() - value;
        }
    }

    public static void main(String[] args) throws Exception {
        GalilStandIn standIn = new GalilStandIn(Integer.parseInt(args[0]));
        System.out.println("Galil stand-in listening on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }
}
