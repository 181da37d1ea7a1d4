/*
 * Stand-in for a receipt printer (a device, which is not rebuilt): a plain stand-in that lets the
 * SDK's code run. It keeps every byte it receives, answers the queries the SDK's Printer sends
 * (DLE EOT status, print width get/set, battery) from its own state, sends what a test hands it
 * (miss-print frames, the print_end marker), and on UDP port 3289 answers the search query and the
 * cfg commands with a broadcast reply to the sender's port. Reached over TCP on a port the run
 * chooses, or over USB through ShadowPrinterUsbConnection.
 */
package standin.printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInPrinter implements Closeable {
    private static final byte[] WIDTH_KEY = {0x01, (byte) 0xCC, 0x00, 0x02}; // key 204, 2 bytes

    public volatile int status = 0x12;
    public volatile int printWidth = 384;
    public volatile int battery = 87;
    /** Search reply lines: model, sn, version, wifi mac, wifi ip, eth mac, eth ip, mask, gateway, mode, ssid. */
    public String[] info = {"SP-80", "SN20240001", "V1.0", "AA:BB:CC:00:11:22", "127.0.0.1",
            "AA:BB:CC:00:11:23", "0.0.0.0", "255.255.255.0", "0.0.0.0", "STA", "shop"};
    /** How many more UDP messages it answers; after that it is silent, as a printer that went away. */
    public volatile int answers = Integer.MAX_VALUE;
    /** cfg settings received over UDP: key -> value; do-commands are kept under key -1. */
    public final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private byte[] pending = new byte[0];
    private ServerSocket server;
    private DatagramSocket udp;
    private String broadcast;

    /** Listens for the SDK's WiFiOperator on 127.0.0.1; returns the port. */
    public int listenTcp() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                Socket s = server.accept();
                Thread writer = daemon(() -> {
                    OutputStream out = s.getOutputStream();
                    while (true) {
                        out.write(toHost.take());
                        out.flush();
                    }
                });
                daemon(() -> {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[65536];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        receive(Arrays.copyOf(buf, n));
                    }
                    writer.interrupt();
                    s.close();
                });
            }
        });
        return server.getLocalPort();
    }

    /** Answers on UDP 3289; replies go to broadcastAddress at the sender's port. */
    public void listenUdp(String broadcastAddress) throws Exception {
        broadcast = broadcastAddress;
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(3289));
        daemon(() -> {
            while (!udp.isClosed()) {
                DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                udp.receive(p);
                byte[] reply = answerUdp(Arrays.copyOfRange(p.getData(), 0, p.getLength()));
                if (reply != null && answers-- > 0) {
                    udp.send(new DatagramPacket(reply, reply.length, InetAddress.getByName(broadcast), p.getPort()));
                }
            }
        });
    }

    private byte[] answerUdp(byte[] d) {
        String text = new String(d, StandardCharsets.ISO_8859_1);
        if (text.equals("getval \"printer_message\"")) {
            return String.join("\r\n", info).getBytes(StandardCharsets.UTF_8);
        }
        int q = text.indexOf('"', 4);
        if (!text.startsWith("cfg\"") || q < 0 || d.length < q + 3) {
            return null; // not a command (e.g. this printer's own reply)
        }
        // cfg"<sn>"<sequence><action><checksum>; action: 01 <key lo hi> <length> <value> or a do-command
        byte[] action = Arrays.copyOfRange(d, q + 2, d.length - 1);
        if (action.length > 3 && action[0] == 1 && action[3] == action.length - 4) {
            settings.put((action[1] & 0xFF) | (action[2] & 0xFF) << 8, Arrays.copyOfRange(action, 4, action.length));
        } else {
            settings.put(-1, action);
        }
        return ("ok " + (d[q + 1] & 0xFF)).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** One write from the host (a TCP read or a USB OUT transfer): kept, and answered if it is a query. */
    public synchronized void receive(byte[] d) {
        received.write(d, 0, d.length);
        int n = d.length;
        for (int i = 0; i + 6 <= n; i++) { // width set: the key, then 2 bytes
            if (Arrays.equals(Arrays.copyOfRange(d, i, i + 4), WIDTH_KEY)) {
                printWidth = (d[i + 4] & 0xFF) | (d[i + 5] & 0xFF) << 8;
            }
        }
        if (n >= 4 && Arrays.equals(Arrays.copyOfRange(d, n - 4, n), WIDTH_KEY)) { // width query
            send(new byte[]{(byte) printWidth, (byte) (printWidth >> 8)});
        } else if (n >= 3 && d[n - 3] == 0x10 && d[n - 2] == 0x04) {
            send(new byte[]{(byte) status});
        } else if (new String(d, StandardCharsets.ISO_8859_1).endsWith("bat_ratio")) {
            send(new byte[]{(byte) battery});
        }
    }

    /** Sends bytes to the host: miss-print frames, or anything else a test hands it. */
    public void send(byte[] bytes) {
        toHost.add(bytes);
    }

    public void sendPrintEnd() {
        send("print_end".getBytes(StandardCharsets.US_ASCII));
    }

    /** A USB IN transfer: up to length bytes sent to the host, waiting at most timeout ms. */
    public int read(byte[] buffer, int offset, int length, long timeout) throws InterruptedException {
        synchronized (toHost) {
            return readPending(buffer, offset, length, timeout);
        }
    }

    private int readPending(byte[] buffer, int offset, int length, long timeout) throws InterruptedException {
        if (pending.length == 0) {
            byte[] next = toHost.poll(Math.max(timeout, 1), TimeUnit.MILLISECONDS);
            if (next == null) {
                return 0;
            }
            pending = next;
        }
        int n = Math.min(length, pending.length);
        System.arraycopy(pending, 0, buffer, offset, n);
        pending = Arrays.copyOfRange(pending, n, pending.length);
        return n;
    }

    /** Everything received so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** Everything received once no more has come for 150 ms (at most 5 s). */
    public byte[] awaitReceived() throws InterruptedException {
        byte[] last = received();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            Thread.sleep(150);
            byte[] now = received();
            if (now.length == last.length) {
                break;
            }
            last = now;
        }
        return last;
    }

    @Override
    public void close() {
        try {
            if (server != null) server.close();
            if (udp != null) udp.close();
        } catch (Exception ignored) {
        }
    }

    interface Body {
        void run() throws Exception;
    }

    private static Thread daemon(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }
}
