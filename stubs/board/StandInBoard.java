/*
 * Stand-in for the gimbal controller board, a device that is not rebuilt here. It speaks the
 * app's serial frame protocol ('>' cmd len (cmd+len) payload sum(payload)) on any byte stream,
 * keeps its own state (version, five profiles of parameter blocks, profile names, current
 * profile, motors, axis angles) and computes every reply from that state. Plain JDK, so it runs
 * on its own: {@code java stubs/board/StandInBoard.java 127.0.0.1 5555} serves it over TCP.
 */
package board;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StandInBoard {

    private static final int PROFILES = 5;
    private static final int NAME_SIZE = 48;
    /** Payload length of each stored block, by the id of the command that reads it. */
    private static final int[][] BLOCKS = {{21, 134}, {33, 104}, {62, 151}, {43, 128}};
    /** Write command id to the read command id whose block it replaces. */
    private static final int[][] WRITES = {{22, 21}, {34, 33}, {63, 62}, {44, 43}};
    /** Menu command ids that select profiles 0..4 (payload of command 69). */
    private static final int[] PROFILE_MENU_CMDS = {1, 2, 3, 14, 15};
    private static final double ANGLE_UNIT = 0.021972656;  // degrees per angle unit
    private static final double SPEED_UNIT = 0.12207404;   // degrees per second per speed unit

    private final byte[] version = new byte[18];
    private final Map<Integer, byte[][]> blocks = new HashMap<>();
    private final byte[] names = new byte[PROFILES * NAME_SIZE];
    private int currentProfile;
    private boolean motorsOn;
    private final double[] angle = new double[3];   // degrees, roll pitch yaw
    private final double[] speed = new double[3];   // degrees per second
    private final int[] target = new int[3];        // last commanded angle, in angle units
    private long lastMove = System.nanoTime();

    private final Map<Integer, Integer> received = new HashMap<>();
    private final Map<Integer, byte[]> lastPayloads = new HashMap<>();
    private final Map<OutputStream, Parser> parsers = new HashMap<>();
    private final Map<OutputStream, ScheduledFuture<?>> streams = new HashMap<>();
    private final List<java.io.Closeable> openSockets = new ArrayList<>();
    private ScheduledExecutorService timer;
    private volatile boolean closed;

    public StandInBoard() {
        version[0] = 30;                          // board version: 30 and up use 134-byte profiles
        put16(version, 1, 2700);                  // firmware version
        put16(version, 4, 1);                     // features: 3-axis
        for (int[] b : BLOCKS) {
            byte[][] perProfile = new byte[PROFILES][b[1]];
            for (int id = 0; id < PROFILES; id++) {
                perProfile[id][0] = (byte) id;
            }
            blocks.put(b[0], perProfile);
        }
        String[] defaultNames = {"Video", "Photo", "Walk", "Car", "Tripod"};
        for (int id = 0; id < PROFILES; id++) {
            byte[] p = blocks.get(21)[id];
            for (int axis = 0; axis < 3; axis++) {
                int o = 1 + 6 * axis;
                p[o] = (byte) (10 + id);              // P
                p[o + 1] = 8;                         // I
                p[o + 2] = 20;                        // D
                p[o + 3] = (byte) 120;                // power
                p[o + 5] = 14;                        // motor poles
                int rc = 22 + 8 * axis;
                put16(p, rc, -90);                    // RC min angle
                put16(p, rc + 2, 90);                 // RC max angle
                p[rc + 5] = 5;                        // RC LPF
                p[rc + 6] = 20;                       // RC speed
                p[103 + axis] = 30;                   // follow speed
            }
            p[46] = 100;                              // gyro trust
            p[53] = 10;                               // RC deadband
            p[65] = 5;                                // follow deadband
            p[70] = 1;                                // axis top
            p[71] = 2;                                // axis right
            p[72] = 1;                                // frame IMU axis top
            p[73] = 2;                                // frame IMU axis right
            put16(p, 91, 1050);                       // battery alarm threshold, 0.01 V
            put16(p, 93, 1000);                       // battery motors-off threshold
            put16(p, 95, 1260);                       // battery compensation reference
            p[133] = (byte) id;
            byte[] ext = blocks.get(33)[id];
            for (int axis = 0; axis < 3; axis++) {
                put16(ext, 19 + 2 * axis, 200);       // LPF frequency
                put16(ext, 55 + 2 * axis, 256);       // motor gearing
            }
            ext[76] = 50;                             // beeper volume
            byte[] ext2 = blocks.get(62)[id];
            for (int axis = 0; axis < 3; axis++) {
                ext2[26 + axis] = 100;                // PID gain
            }
            ext2[31] = (byte) 128;                    // auto-PID gain
            byte[] name = defaultNames[id].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, names, id * NAME_SIZE, name.length);
        }
    }

    // region transports

    /** Serves one byte stream until it ends or fails. */
    public void serve(InputStream in, OutputStream out) {
        Parser parser = new Parser();
        byte[] buf = new byte[256];
        try {
            int n;
            while (!closed && (n = in.read(buf)) >= 0) {
                parser.feed(buf, n, out);
            }
        } catch (IOException e) {
            // the link is gone
        }
        stopStream(out);
    }

    /** Push-style input: bytes received from the app, in any chunking; replies go to out. */
    public void handle(byte[] data, int len, OutputStream out) {
        Parser parser;
        synchronized (parsers) {
            parser = parsers.get(out);
            if (parser == null) {
                parser = new Parser();
                parsers.put(out, parser);
            }
        }
        try {
            parser.feed(data, len, out);
        } catch (IOException e) {
            stopStream(out);
        }
    }

    /** Serves TCP on a background thread (port 0 picks a free one); returns the bound port. */
    public int listen(String host, int port) {
        final ServerSocket server;
        try {
            server = new ServerSocket(port, 5, InetAddress.getByName(host));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        synchronized (openSockets) {
            openSockets.add(server);
        }
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!closed) {
                    try {
                        final Socket client = server.accept();
                        synchronized (openSockets) {
                            openSockets.add(client);
                        }
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    serve(client.getInputStream(), client.getOutputStream());
                                    client.close();
                                } catch (IOException e) {
                                    // client gone
                                }
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return server.getLocalPort();
    }

    /** Stops the TCP server, its connections and every real-time stream. */
    public void close() {
        closed = true;
        synchronized (openSockets) {
            for (java.io.Closeable s : openSockets) {
                try {
                    s.close();
                } catch (IOException e) {
                    // already closed
                }
            }
            openSockets.clear();
        }
        synchronized (this) {
            for (ScheduledFuture<?> f : streams.values()) {
                f.cancel(false);
            }
            streams.clear();
            if (timer != null) {
                timer.shutdownNow();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 5555;
        StandInBoard board = new StandInBoard();
        System.out.println("Stand-in board listening on " + host + ":" + board.listen(host, port));
        Thread.currentThread().join();
    }

    // endregion

    // region state, for tests

    /** Copy of the current profile's block answered by read command 21, 33, 62 or 43. */
    public synchronized byte[] getBlock(int readCmdId) {
        return blocks.get(readCmdId)[currentProfile].clone();
    }

    public synchronized int getCurrentProfile() {
        return currentProfile;
    }

    public synchronized String getProfileName(int i) {
        int end = i * NAME_SIZE;
        while (end < (i + 1) * NAME_SIZE && names[end] != 0) {
            end++;
        }
        return new String(names, i * NAME_SIZE, end - i * NAME_SIZE, StandardCharsets.UTF_8);
    }

    public synchronized boolean isMotorsOn() {
        return motorsOn;
    }

    public synchronized int countReceived(int cmdId) {
        Integer n = received.get(cmdId);
        return n == null ? 0 : n;
    }

    public synchronized byte[] lastPayload(int cmdId) {
        byte[] p = lastPayloads.get(cmdId);
        return p == null ? null : p.clone();
    }

    // endregion

    // region protocol

    /** Collects bytes into frames; a bad header or checksum drops the '>' and resyncs. */
    private class Parser {
        private byte[] buf = new byte[512];
        private int n;

        synchronized void feed(byte[] data, int len, OutputStream out) throws IOException {
            if (n + len > buf.length) {
                buf = Arrays.copyOf(buf, Math.max(buf.length * 2, n + len));
            }
            System.arraycopy(data, 0, buf, n, len);
            n += len;
            while (true) {
                int start = 0;
                while (start < n && buf[start] != '>') {
                    start++;
                }
                drop(start);
                if (n < 4) {
                    return;
                }
                int cmd = buf[1] & 0xFF;
                int size = buf[2] & 0xFF;
                if (((cmd + size) & 0xFF) != (buf[3] & 0xFF)) {
                    drop(1);
                    continue;
                }
                if (n < size + 5) {
                    return;
                }
                byte[] payload = Arrays.copyOfRange(buf, 4, 4 + size);
                if ((sum(payload) & 0xFF) != (buf[4 + size] & 0xFF)) {
                    drop(1);
                    continue;
                }
                drop(size + 5);
                byte[] reply = respond(cmd, payload, out);
                if (reply.length > 0) {
                    write(out, reply);
                }
            }
        }

        private void drop(int count) {
            System.arraycopy(buf, count, buf, 0, n - count);
            n -= count;
        }
    }

    /** Applies one command to the state and returns the reply frames (possibly none). */
    private synchronized byte[] respond(int cmd, byte[] p, final OutputStream out) {
        Integer count = received.get(cmd);
        received.put(cmd, count == null ? 1 : count + 1);
        lastPayloads.put(cmd, p);
        switch (cmd) {
            case 86:
                return frame(86, version);
            case 21:
            case 33:
            case 62:
                int id = p.length > 0 && (p[0] & 0xFF) < PROFILES ? p[0] : currentProfile;
                return frame(cmd, blocks.get(cmd)[id]);
            case 43:
                return frame(43, blocks.get(43)[currentProfile]);
            case 28:
                return frame(28, names);
            case 22:
            case 34:
            case 63:
            case 44:
                for (int[] w : WRITES) {
                    if (w[0] == cmd) {
                        // 22, 34 and 63 carry the profile id first; 44 is for the current profile
                        int profile = cmd != 44 && p.length > 0 && (p[0] & 0xFF) < PROFILES
                                ? p[0] : currentProfile;
                        byte[] block = blocks.get(w[1])[profile];
                        System.arraycopy(p, 0, block, 0, Math.min(p.length, block.length));
                    }
                }
                return new byte[0];
            case 29:
                Arrays.fill(names, (byte) 0);
                System.arraycopy(p, 0, names, 0, Math.min(p.length, names.length));
                return confirm(cmd);
            case 69:
                for (int i = 0; i < PROFILES; i++) {
                    if (p.length > 0 && p[0] == PROFILE_MENU_CMDS[i]) {
                        currentProfile = i;
                    }
                }
                return confirm(cmd);
            case 85:
                startStream(p.length > 0 && p[0] == 23 ? 23 : 25,
                        p.length > 2 ? (p[1] & 0xFF) | (p[2] & 0xFF) << 8 : 0, out);
                return confirm(cmd);
            case 65:
            case 103:
            case 79:
                return confirm(cmd);
            case 77:
            case 109:
                motorsOn = cmd == 77;
                return new byte[0];
            case 67:
                control(p);
                return new byte[0];
            case 46:
                return frame(46, adjVarsState(p));
            default:
                return new byte[0];
        }
    }

    private byte[] confirm(int cmd) {
        return frame(67, new byte[]{(byte) cmd});
    }

    /** Modes per axis: 0 stop, 1 speed, 2 angle, 3 speed and angle, 4 RC (stick value as speed). */
    private void control(byte[] p) {
        if (p.length < 15) {
            return;
        }
        move();
        for (int axis = 0; axis < 3; axis++) {
            int mode = p[axis] & 0xFF;
            int s = get16(p, 3 + 4 * axis);
            int a = get16(p, 5 + 4 * axis);
            speed[axis] = 0;
            if (mode == 1) {
                speed[axis] = s * SPEED_UNIT;
            } else if (mode == 2 || mode == 3) {
                target[axis] = a;
                angle[axis] = a * ANGLE_UNIT;
            } else if (mode == 4) {
                speed[axis] = a * SPEED_UNIT;
            }
        }
    }

    /** Advances the angles by the commanded speeds, wrapping into -180..180 degrees. */
    private void move() {
        long now = System.nanoTime();
        double dt = (now - lastMove) / 1e9;
        lastMove = now;
        for (int axis = 0; axis < 3; axis++) {
            angle[axis] += speed[axis] * dt;
            angle[axis] = angle[axis] - 360 * Math.floor((angle[axis] + 180) / 360);
        }
    }

    /** Real-time data, 124 bytes (the first 63 are the short form of command 23). */
    private byte[] realTimeData() {
        move();
        byte[] d = new byte[124];
        double roll = Math.toRadians(angle[0]);
        double pitch = Math.toRadians(angle[1]);
        put16(d, 0, (int) (512 * Math.sin(roll)));                         // accelerometer, 512 = 1 g
        put16(d, 4, (int) (512 * Math.sin(pitch)));
        put16(d, 8, (int) (512 * Math.cos(roll) * Math.cos(pitch)));
        for (int axis = 0; axis < 3; axis++) {
            put16(d, 32 + 2 * axis, (int) Math.round(angle[axis] / ANGLE_UNIT));   // IMU angle
            put16(d, 44 + 2 * axis, target[axis]);                                // RC target
            put16(d, 63 + 2 * axis, (int) Math.round(angle[axis] / ANGLE_UNIT));  // motor angle
            d[60 + axis] = motorsOn ? blocks.get(21)[currentProfile][4 + 6 * axis] : 0;
        }
        put16(d, 50, 800);                  // cycle time, us
        put16(d, 55, 1230);                 // battery, 0.01 V
        d[57] = (byte) (motorsOn ? 1 : 0);  // flags: motors on
        d[58] = 1;                          // main IMU
        d[59] = (byte) currentProfile;
        return d;
    }

    /** Reply to 46: trigger and analog RC inputs are centred; values come from the 43 block. */
    private byte[] adjVarsState(byte[] p) {
        byte[] d = new byte[15];
        byte[] cfg = blocks.get(43)[currentProfile];
        int slot = p.length > 0 ? p[0] & 0xFF : 0;
        if (slot < 10) {
            d[2] = cfg[6 * slot + 3];       // centred input selects the middle action (Action3)
        }
        float value = 0;
        for (int a = 0; a < 15 && p.length > 2; a++) {
            int o = 60 + 4 * a;
            if (cfg[o] == p[1] && cfg[o + 1] == p[2]) {
                value = ((cfg[o + 2] & 0xFF) + (cfg[o + 3] & 0xFF)) / 2f;
                break;
            }
        }
        int bits = Float.floatToIntBits(value);
        for (int i = 0; i < 4; i++) {
            d[11 + i] = (byte) (bits >> (8 * i));
        }
        return d;
    }

    private void startStream(final int cmd, int interval, final OutputStream out) {
        ScheduledFuture<?> old = streams.remove(out);
        if (old != null) {
            old.cancel(false);
        }
        if (interval == 0 || closed) {
            return;
        }
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stand-in board stream");
                t.setDaemon(true);
                return t;
            });
        }
        long periodUs = interval * 800L;    // the interval counts 0.8 ms steps
        streams.put(out, timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                byte[] f;
                synchronized (StandInBoard.this) {
                    byte[] data = realTimeData();
                    f = frame(cmd, cmd == 23 ? Arrays.copyOf(data, 63) : data);
                }
                try {
                    write(out, f);
                } catch (IOException e) {
                    stopStream(out);
                }
            }
        }, periodUs, periodUs, TimeUnit.MICROSECONDS));
    }

    private synchronized void stopStream(OutputStream out) {
        ScheduledFuture<?> f = streams.remove(out);
        if (f != null) {
            f.cancel(false);
        }
    }

    // endregion

    private static void write(OutputStream out, byte[] data) throws IOException {
        synchronized (out) {
            out.write(data);
            out.flush();
        }
    }

    private static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = '>';
        f[1] = (byte) cmd;
        f[2] = (byte) payload.length;
        f[3] = (byte) (cmd + payload.length);
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 1] = (byte) sum(payload);
        return f;
    }

    private static int sum(byte[] data) {
        int s = 0;
        for (byte b : data) {
            s += b & 0xFF;
        }
        return s;
    }

    private static void put16(byte[] d, int at, int v) {
        d[at] = (byte) v;
        d[at + 1] = (byte) (v >> 8);
    }

    private static int get16(byte[] d, int at) {
        return (short) ((d[at] & 0xFF) | (d[at + 1] & 0xFF) << 8);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in board");
        t.setDaemon(true);
        t.start();
    }
}
