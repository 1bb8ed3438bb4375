/*
 * Stands in for the school server (not to be had): one client connection speaking its binary
 * TCP protocol: login and re-login, heartbeat, exit, push token,
 * terminal ready, homework and notices, chat, receipts and read receipts, password change.
 */
package schoolserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.time.LocalDateTime;
import java.util.List;

final class TcpSession {
    private final SchoolServer server;
    private final SchoolData data;
    private final Socket socket;
    private final OutputStream out;
    private volatile int teacherID;
    private int seq;

    TcpSession(SchoolServer server, Socket socket) throws IOException {
        this.server = server;
        this.data = server.data;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    int teacherID() {
        return teacherID;
    }

    /** Reads packets until the client closes (only the length field counts; padding is skipped). */
    void run(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        try {
            while (true) {
                int len = din.readInt();
                if (len < 12 || len > (16 << 20)) return;
                byte[] p = new byte[len];
                p[0] = (byte) (len >>> 24);
                p[1] = (byte) (len >>> 16);
                p[2] = (byte) (len >>> 8);
                p[3] = (byte) len;
                din.readFully(p, 4, len - 4);
                handle(p);
            }
        } catch (EOFException e) {
            // the client closed
        } finally {
            server.offline(this);
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    void send(int cmd, int seqID, byte[] body) {
        synchronized (out) {
            try {
                out.write(Packets.packet(cmd, seqID, body));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    synchronized int nextSeq() {
        return ++seq;
    }

    /** Pushes a stored delivery on this connection. */
    void push(SchoolData.Delivery d) {
        d.sentOn = this;
        d.attempts++;
        send(d.cmd, nextSeq(), d.body);
    }

    private void handle(byte[] p) {
        int cmd = Packets.int32(p, 4);
        int seqID = Packets.int32(p, 8);
        String key = Packets.text(p, 12, 36);
        SchoolData.Teacher t;
        switch (cmd) {
            case 1: { // Login: 12 name 36 | 48 password 16 | 64 0x01 | 65 os 10 | 75 app version | 79 user type
                int userType = p.length > 79 ? p[79] : 1;
                int id = userType == 1 ? data.checkPassword(key, SchoolData.md5(Packets.text(p, 48, 16))) : -3;
                if (id > 0) {
                    String session = data.openSession(id);
                    online(id);
                    send(2, seqID, Packets.loginResp(0, session, id));
                } else {
                    send(2, seqID, Packets.loginResp(-id, "", 0));
                }
                return;
            }
            case 3: // Connect: re-login with a session key
                t = data.bySession(key);
                if (t != null) {
                    online(t.teacherID);
                    send(4, seqID, Packets.connectResp(0, key));
                    server.flush(t.teacherID);
                } else {
                    send(4, seqID, Packets.connectResp(1, ""));
                }
                return;
            case 5: // heartbeat
                send(5, seqID, new byte[0]);
                return;
            case 16: // IM_Deliver_Resp (also the duplicate receipt): 12 msgID 8 | 20 status
            case 18: // HomeWork_Resp
            case 65: // Notice_TeacherRecvFromSchool_Resp
                if (teacherID != 0 && p.length > 20) {
                    SchoolData.Delivery d = data.receipt(teacherID, Packets.int64(p, 12), p[20]);
                    // status 1 on a chat message: the client first fetched the unknown sender; send again
                    if (d != null && !d.delivered && d.cmd == 15 && d.attempts < 3) push(d);
                }
                return;
            case 31: // Message_Readed: 12 msgID 8 | 20 message type
                if (teacherID != 0 && p.length > 20) data.readed(teacherID, Packets.int64(p, 12));
                return;
            default:
                break;
        }
        t = data.bySession(key);
        switch (cmd) {
            case 11: // Exit
                if (t != null) data.closeSession(key);
                send(12, seqID, new byte[]{0});
                server.offline(this);
                return;
            case 13: // IM_Submit: 12 session | 48 user type | 49 target type | 50 target id | 54 fmt | 55 msgLen | 59 msg | date 17 | reserve 8
                send(14, seqID, new byte[]{(byte) imSubmit(t, p)});
                return;
            case 21: // Change_Password: 12 session | 48 old 16 | 64 new 16
                boolean changed = t != null && data.changePassword(t, Packets.text(p, 48, 16), Packets.text(p, 64, 16));
                send(22, seqID, new byte[]{(byte) (changed ? 0 : 1)});
                return;
            case 25: // HomeWrok_TeacherToFamily
                send(26, seqID, new byte[]{(byte) homework(t, p)});
                return;
            case 27: // Notice_TeacherToFamily
                send(28, seqID, new byte[]{(byte) notice(t, p, false)});
                return;
            case 62: // Notice_TeacherToTeacher
                send(63, seqID, new byte[]{(byte) notice(t, p, true)});
                return;
            case 29: // Push_Token: 12 session | 48 token 64 | 112 user type
                if (t != null) data.setPushToken(t.teacherID, Packets.text(p, 48, 64));
                send(30, seqID, new byte[]{(byte) (t != null ? 0 : 2)});
                return;
            case 36: // TerminalReadied: ready for pushes
                send(37, seqID, new byte[]{(byte) (t != null ? 0 : 1)});
                if (t != null && t.teacherID == teacherID) server.flush(teacherID);
                return;
            default:
                // unknown commands are ignored, as the client does
        }
    }

    private void online(int id) {
        teacherID = id;
        server.online(id, this);
    }

    /** Message text, image ids and reserve of a homework / notice body starting at the msgLen field. */
    private static String[] tail(byte[] p, int msgLenAt) {
        int msgLen = Packets.int32(p, msgLenAt);
        String msg = Packets.text(p, msgLenAt + 4, msgLen);
        int at = msgLenAt + 4 + msgLen + 17;
        String images = "";
        if (Packets.text(p, at, 8).equals(Packets.IMAGE_FLAG) && p.length >= at + 12) {
            int imgLen = Packets.int32(p, at + 8);
            images = Packets.text(p, at + 12, imgLen);
            at += 12 + imgLen;
        }
        return new String[]{msg, images, Packets.text(p, at, 8)};
    }

    /** 12 session | 48 fmt | 49 user id | 53 class code | 57 course 1 | 58 msgLen | 62 msg | 17 | [images] | reserve. */
    private int homework(SchoolData.Teacher t, byte[] p) {
        if (t == null || Packets.int32(p, 49) != t.teacherID) return 1;
        String[] m = tail(p, 58);
        return data.homework(t, Packets.int32(p, 53), p[57] & 0xff, m[0], m[1]);
    }

    /**
     * To families: 12 session | 48 fmt | 49 user id | 53 name 40 | 93 rangeLen | 97 range | msgLen ...
     * To teachers: ... | 93 mode 1 | 94 targetsLen | 98 targets | msgLen ...
     */
    private int notice(SchoolData.Teacher t, byte[] p, boolean toTeachers) {
        if (t == null || Packets.int32(p, 49) != t.teacherID) return 1;
        int lenAt = toTeachers ? 94 : 93;
        int rangeLen = Packets.int32(p, lenAt);
        String range = Packets.text(p, lenAt + 4, rangeLen);
        String[] m = tail(p, lenAt + 4 + rangeLen);
        boolean important = "999".equals(m[2]);
        if (!toTeachers) return data.noticeToFamilies(t, range, m[0], m[1], important);
        int[] status = new int[1];
        List<SchoolData.Delivery> ds = data.noticeToTeachers(t, p[93], range, m[0], m[1], important, status);
        if (ds != null) {
            for (SchoolData.Delivery d : ds) server.deliver(d);
        }
        return status[0];
    }

    private int imSubmit(SchoolData.Teacher t, byte[] p) {
        if (t == null) return 1;
        int targetType = p[49];
        int targetID = Packets.int32(p, 50);
        int msgLen = Packets.int32(p, 55);
        String msg = Packets.text(p, 59, msgLen);
        if (msg.isEmpty() || (targetType == 0 ? data.family(targetID) == null : targetType != 1 || data.teacher(targetID) == null)) {
            return 1;
        }
        String date;
        try {
            date = SchoolData.DATE19.format(LocalDateTime.parse(Packets.text(p, 59 + msgLen, 17), SchoolData.DATE17));
        } catch (RuntimeException e) {
            date = SchoolData.DATE19.format(LocalDateTime.now());
        }
        SchoolData.Delivery d = data.chat(1, t.teacherID, targetType, targetID, msg, date);
        if (d != null) server.deliver(d);
        return 0;
    }
}
