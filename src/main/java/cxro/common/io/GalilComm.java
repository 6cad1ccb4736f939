package cxro.common.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * TCP link to a Galil motion controller. Commands are ASCII; the controller answers a command with
 * its data, if any, then ":" when it accepted the command or "?" when it refused it.
 */
public final class GalilComm {

    /**
     * Galil's command port, used when the locator names no port.
     */
    public static final int DEFAULT_PORT = 23;

    private final Socket socket;

    private final InputStream in;

    private final OutputStream out;

    /**
     * Opens the link at once.
     *
     * @param locator "host" or "host:port"
     * @throws IOException if the controller cannot be reached
     */
    public GalilComm(String locator) throws IOException {
        String host = locator;
        int port = DEFAULT_PORT;
        int colon = locator.lastIndexOf(':');
        if (colon >= 0) {
            host = locator.substring(0, colon);
            port = Integer.parseInt(locator.substring(colon + 1));
        }
        socket = new Socket(host, port);
        socket.setTcpNoDelay(true);
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    /**
     * Sends the command as given and waits for the whole reply.
     *
     * @param command the command, with its terminating carriage return
     * @return the reply up to and including its ":" or "?"
     * @throws IOException on a communication failure
     * @throws InterruptedException if the calling thread was interrupted
     */
    public String sar(String command) throws IOException, InterruptedException {
        return sar(command, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * As sar(command), but a reply that takes longer than timeOut throws a
     * SocketTimeoutException. A timeOut of 0 waits without limit.
     */
    public synchronized String sar(String command, int timeOut, TimeUnit timeUnit)
            throws IOException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        socket.setSoTimeout((int) timeUnit.toMillis(timeOut));
        out.write(command.getBytes(StandardCharsets.US_ASCII));
        out.flush();
        StringBuilder reply = new StringBuilder();
        int c;
        do {
            c = in.read();
            if (c < 0) {
                throw new EOFException("Galil closed the connection");
            }
            reply.append((char) c);
        } while (c != ':' && c != '?');
        return reply.toString();
    }

    public void close() throws IOException {
        socket.close();
    }
}
