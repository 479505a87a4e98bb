/*
 * Keeps one long-lived TCP connection to the road server: it sends location, voice and
 * nearby-count frames and turns incoming frames into EventBus events. Writes, connects and closes
 * all run on the single sender thread, so socket and out are changed in order without locks. Each
 * connection also gets its own reader thread. sendMessage connects lazily, and a failed send
 * closes the link so the next send reconnects. When a reader hits end of stream or an error, it
 * queues a close of its own socket on the sender thread.
 */
package com.ahedy.app.im.socket;

import android.os.Message;

import com.ahedy.app.im.protocol.LV;
import com.ahedy.app.im.protocol.road.LocationMsg;
import com.ahedy.app.im.protocol.road.NearUserNumRcvMsg;
import com.ahedy.app.im.protocol.road.NearUserNumReq;
import com.ahedy.app.im.protocol.road.RoadInfoRcvMsg;
import com.ahedy.app.im.protocol.road.RoadVoiceSendMsg;
import com.ahedy.app.im.protocol.road.UserEnterRcvMsg;
import com.ahedy.app.im.protocol.road.VoiceRoadRcvMsg;
import com.fm1031.app.event.road.RcvNearUserNumEvent;
import com.fm1031.app.event.road.RcvRoadInfoEvent;
import com.fm1031.app.event.road.RcvRoadVoiceEvent;
import com.fm1031.app.event.road.RcvUserEnterEvent;
import com.fm1031.app.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * 路况socket：发送位置（13）、语音（14）、附近用户数请求（20）；收到的消息以 EventBus 事件发出
 * 帧：int 长度 + byte what + 字段（int 大端；LV 为 byte 类型 + UTF 字符串）
 * 13 devNo lat lon speed direction byte:type；14 devNo byte:voicelen LV byte:rcver；20 devId lat lon
 * 收：15 车友进入 devNo UTF:userName sex lat lon；16 路友语音 LV；17 路况信息 LV；21 附近用户数 count
 */
public class NewSocketManage {

    private static final String TAG = "NewSocketManage";
    private static final int USER_ENTER = 15;
    private static final int ROAD_VOICE = 16;
    private static final int ROAD_INFO = 17;
    private static final int NEAR_USER_NUM = 21;

    /**
     * One worker thread serializes all socket work, so frames from successive sendMessage calls go
     * out in call order.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Null means not connected; it is set and cleared only by code running on the sender thread.
     */
    private static Socket socket;
    private static DataOutputStream out;

    /** 路况服务器地址 host:port，可由系统属性 road.server 指定 */
    private static String address() {
        // connect splits this value on ':' and uses the first part as host and the second as port.
        return System.getProperty("road.server", "road.carapp.example:8800");
    }

    public static void sendMessage(Message msg) {
        // what and obj are read before queuing, so the task keeps only these two values, not the
        // Message.
        final int what = msg.what;
        final Object obj = msg.obj;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connect();
                    write(what, obj);
                } catch (IOException e) {
                    Log.w(TAG, "send " + what + " failed: " + e);
                    // Dropping the socket makes the next send open a new connection; the frame
                    // that failed is not retried.
                    close(socket);
                }
            }
        });
    }

    /** 登录后以新用户重新连接 */
    public static void reconnect() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // close ignores a null socket, so reconnect also works when nothing is connected
                // yet; connect then opens a fresh socket.
                close(socket);
                try {
                    connect();
                } catch (IOException e) {
                    Log.w(TAG, "connect failed: " + e);
                }
            }
        });
    }

    private static void connect() throws IOException {
        // Already connected: the existing socket and stream are reused.
        if (socket != null) {
            return;
        }
        String[] hostPort = address().split(":");
        // Blocks the sender thread until the connection succeeds or fails; queued sends wait
        // behind it.
        final Socket s = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
        socket = s;
        // Buffered, so write must flush after each frame or the bytes stay in memory.
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        // The reader captures s rather than the static field, so after a reconnect an old reader
        // can only end its own connection.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        // Each incoming frame starts with a four-byte big-endian length covering
                        // the what byte and fields; reading the whole frame first keeps the stream
                        // aligned on frame boundaries even if receive leaves bytes unread.
                        byte[] frame = new byte[in.readInt()];
                        in.readFully(frame);
                        receive(new DataInputStream(new ByteArrayInputStream(frame)));
                    }
                } catch (IOException e) {
                    Log.d(TAG, "socket closed: " + e);
                }
                // The close is queued on the sender thread instead of done here, so it cannot
                // interleave with a write that is using the socket.
                sender.execute(new Runnable() {
                    @Override
                    public void run() {
                        close(s);
                    }
                });
            }
        }).start();
    }

    private static void close(Socket s) {
        // Skips null and any socket that has already been replaced, so a stale reader's close does
        // not tear down a newer connection.
        if (s == null || s != socket) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            Log.w(TAG, "close: " + e);
        }
        // Cleared even when close threw, so the next connect always starts a new socket.
        socket = null;
    }

    private static void write(int what, Object obj) throws IOException {
        // The body is built in memory first so its size is known for the length prefix.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        // Only the low 8 bits of what are sent.
        d.writeByte(what);
        switch (what) {
            case 13:
                LocationMsg lm = (LocationMsg) obj;
                d.writeInt(lm.getDevNo());
                d.writeInt(lm.getLat());
                d.writeInt(lm.getLon());
                d.writeInt(lm.getSpeed());
                d.writeInt(lm.getDirection());
                d.writeByte(lm.getType());
                break;
            case 14:
                RoadVoiceSendMsg rvsm = (RoadVoiceSendMsg) obj;
                d.writeInt(rvsm.getDevNo());
                d.writeByte(rvsm.getVoicelen());
                // writeLV emits the type byte, then writeUTF's two-byte length and the modified
                // UTF-8 bytes of the string.
                writeLV(d, rvsm.getVoiceId());
                d.writeByte(rvsm.getRcver());
                break;
            case 20:
                NearUserNumReq nunr = (NearUserNumReq) obj;
                d.writeInt(nunr.getDevId());
                d.writeInt(nunr.getLat());
                d.writeInt(nunr.getLon());
                break;
            default:
                Log.w(TAG, "unknown what " + what);
                // Unknown kinds are logged and nothing is sent; returning before the prefix leaves
                // the socket stream untouched.
                return;
        }
        // Worked sizes: frame 20 has 1 what byte plus 3 ints, so the body is 13 bytes and the wire
        // carries int 13 and then those 13 bytes; frame 13 gives 1 + 5×4 + 1 = 22.
        out.writeInt(body.size());
        body.writeTo(out);
        out.flush();
    }

    private static void receive(DataInputStream d) throws IOException {
        // A signed byte; every handled kind is below 128, so it compares directly with the
        // constants.
        int what = d.readByte();
        switch (what) {
            case USER_ENTER:
                // Java evaluates the arguments left to right, so the reads follow the wire order
                // devNo, userName, sex, lat, lon; events are posted from the reader thread.
                EventBus.getDefault().post(new RcvUserEnterEvent(new UserEnterRcvMsg(d.readInt(), d.readUTF(),
                        d.readInt(), d.readInt(), d.readInt())));
                break;
            case ROAD_VOICE:
                EventBus.getDefault().post(new RcvRoadVoiceEvent(new VoiceRoadRcvMsg(readLV(d))));
                break;
            case ROAD_INFO:
                EventBus.getDefault().post(new RcvRoadInfoEvent(new RoadInfoRcvMsg(readLV(d))));
                break;
            case NEAR_USER_NUM:
                EventBus.getDefault().post(new RcvNearUserNumEvent(new NearUserNumRcvMsg(d.readInt())));
                break;
            default:
                Log.w(TAG, "unknown frame " + what);
        }
    }

    private static void writeLV(DataOutputStream d, LV lv) throws IOException {
        // The ordinal, truncated to its low byte, is the wire type that readLV maps back.
        d.writeByte(lv.getType().ordinal());
        d.writeUTF(lv.getMsgStr());
    }

    private static LV readLV(DataInputStream d) throws IOException {
        // The byte indexes MsgType by ordinal, mirroring writeLV; the type comes before the string
        // because that is the wire order.
        LV.MsgType type = LV.MsgType.values()[d.readByte()];
        return new LV(d.readUTF(), type);
    }
}
