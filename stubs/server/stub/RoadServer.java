// Stand-in for the app's road socket server, which can't be had here. A TCP server on loopback, started beside
// ApiServer and sharing its users: a driver is the user whose shortDevNum the frames carry. Frames as the app's
// NewSocketManage writes them: int length, byte what, then the fields (ints; a voice or road info is byte type + UTF).
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoadServer {
    /** Drivers within this many metres are near each other. */
    static final double NEAR = 5000;
    private final ApiServer s;
    private ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** Each driver's last position, by device number; out is null while the driver is not connected. */
    private final Map<Integer, Driver> drivers = new HashMap<>();
    /** Voice keys sent to the host (rcver 1), kept for the host. */
    public final List<String> hostVoices = new CopyOnWriteArrayList<>();

    private static class Driver {
        JsonObject user;
        int lat;
        int lon;
        DataOutputStream out;
    }

    RoadServer(ApiServer s) {
        this.s = s;
    }

    /** Starts on a free loopback port and returns it. */
    int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket c = server.accept();
                    clients.add(c);
                    new Thread(() -> serve(c)).start();
                }
            } catch (IOException stopped) {
                // the server socket was closed
            }
        }).start();
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
            for (Socket c : clients) {
                c.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(Socket c) {
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(c.getInputStream());
            out = new DataOutputStream(c.getOutputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                synchronized (s) { // the users are ApiServer's (login writes them); its lock first, as in roadInfo
                    handle(new DataInputStream(new ByteArrayInputStream(frame)), out);
                }
            }
        } catch (IOException closed) {
            gone(out);
        }
    }

    private synchronized void gone(DataOutputStream out) {
        for (Driver d : drivers.values()) {
            if (d.out == out) {
                d.out = null;
            }
        }
    }

    private synchronized void handle(DataInputStream in, DataOutputStream out) throws IOException {
        int what = in.readByte();
        int devNo = in.readInt();
        s.log.add("road/" + what + " " + devNo);
        Driver me = drivers.get(devNo);
        switch (what) {
            case 13: // location: tell the drivers near of me, and me of them when I arrive
                JsonObject user = user(devNo);
                if (user == null) {
                    return;
                }
                boolean arrived = me == null || me.out != out;
                if (me == null) {
                    me = new Driver();
                    drivers.put(devNo, me);
                }
                me.user = user;
                me.lat = in.readInt();
                me.lon = in.readInt();
                me.out = out;
                for (Driver other : near(me.lat, me.lon, devNo)) {
                    send(other, enter(me));
                    if (arrived) {
                        send(me, enter(other));
                    }
                }
                return;
            case 14: // voice: to the drivers near (rcver 0) or kept for the host (rcver 1)
                in.readByte();
                byte type = in.readByte();
                String key = in.readUTF();
                byte rcver = in.readByte();
                if (rcver == 1) {
                    hostVoices.add(key);
                } else if (rcver == 0 && me != null) {
                    for (Driver other : near(me.lat, me.lon, devNo)) {
                        send(other, (byte) 16, type, key);
                    }
                }
                return;
            case 20: // count of drivers near
                Driver asker = new Driver();
                asker.out = out;
                send(asker, (byte) 21, near(in.readInt(), in.readInt(), devNo).size());
                return;
            default:
        }
    }

    /** Sends road info (text, or an audio key) to every connected driver; returns how many got it. */
    public synchronized int roadInfo(boolean audio, String content) {
        int n = 0;
        for (Driver d : drivers.values()) {
            if (d.out != null) {
                send(d, (byte) 17, (byte) (audio ? 0 : 1), content);
                n++;
            }
        }
        return n;
    }

    private JsonObject user(int devNo) {
        for (JsonElement e : s.data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("shortDevNum").getAsString().equals("" + devNo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The connected drivers, other than devNo, within NEAR of the point (microdegrees). */
    private List<Driver> near(int lat, int lon, int devNo) {
        List<Driver> list = new ArrayList<>();
        for (Map.Entry<Integer, Driver> e : drivers.entrySet()) {
            Driver d = e.getValue();
            double north = (d.lat - lat) / 1e6 * 111320;
            double east = (d.lon - lon) / 1e6 * 111320 * Math.cos(Math.toRadians(lat / 1e6));
            if (e.getKey() != devNo && d.out != null && Math.hypot(north, east) <= NEAR) {
                list.add(d);
            }
        }
        return list;
    }

    private static Object[] enter(Driver d) {
        return new Object[]{(byte) 15, d.user.get("shortDevNum").getAsInt(), d.user.get("userName").getAsString(),
                d.user.get("sex").getAsInt(), d.lat, d.lon};
    }

    /** One frame of bytes, ints and strings; a driver gone meanwhile is skipped. */
    private static void send(Driver to, Object... fields) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            for (Object f : fields) {
                if (f instanceof Byte) {
                    d.writeByte((Byte) f);
                } else if (f instanceof Integer) {
                    d.writeInt((Integer) f);
                } else {
                    d.writeUTF((String) f);
                }
            }
            to.out.writeInt(b.size());
            b.writeTo(to.out);
            to.out.flush();
        } catch (IOException gone) {
            // the driver's connection closed meanwhile
        }
    }
}
