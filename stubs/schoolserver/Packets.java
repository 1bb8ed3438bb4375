/*
 * Stands in for the school server (not to be had): byte helpers for its binary TCP protocol.
 * Big-endian integers, a 12-byte head (length incl. head, command id, sequence id), fixed-width
 * NUL-padded text fields.
 */
package schoolserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Packets {
    /** Format byte the server writes for UTF-8 text (MsgFMTdeclare.MessageFormate.UTF8). */
    static final int FMT_UTF8 = 8;
    static final String IMAGE_FLAG = "10000000";

    private Packets() {
    }

    static byte[] packet(int cmd, int seq, byte[] body) {
        Writer w = new Writer();
        w.int32(12 + body.length).int32(cmd).int32(seq).bytes(body);
        return w.toBytes();
    }

    static int int32(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    static long int64(byte[] b, int off) {
        return ((long) int32(b, off) << 32) | (int32(b, off + 4) & 0xffffffffL);
    }

    /** Text of a field with its NUL padding (either side) and blanks removed. */
    static String text(byte[] b, int off, int len) {
        if (off < 0 || len <= 0 || off >= b.length) {
            return "";
        }
        len = Math.min(len, b.length - off);
        return new String(b, off, len, StandardCharsets.UTF_8).replace("\0", "").trim();
    }

    /** UTF-8 bytes of s cut to at most width bytes without splitting a character. */
    static byte[] fit(String s, int width) {
        byte[] all = s.getBytes(StandardCharsets.UTF_8);
        if (all.length <= width) {
            return all;
        }
        int end = width;
        while (end > 0 && (all[end] & 0xc0) == 0x80) {
            end--;
        }
        byte[] cut = new byte[end];
        System.arraycopy(all, 0, cut, 0, end);
        return cut;
    }

    static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer int32(int v) {
            out.write(v >>> 24);
            out.write(v >>> 16);
            out.write(v >>> 8);
            out.write(v);
            return this;
        }

        Writer int64(long v) {
            return int32((int) (v >>> 32)).int32((int) v);
        }

        Writer int16(int v) {
            out.write(v >>> 8);
            out.write(v);
            return this;
        }

        Writer byte1(int v) {
            out.write(v);
            return this;
        }

        Writer bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        /** A field of exactly width bytes: the value left- (or right-) aligned, NULs elsewhere. */
        Writer fixed(String value, int width, boolean right) {
            byte[] v = fit(value, width);
            byte[] field = new byte[width];
            System.arraycopy(v, 0, field, right ? width - v.length : 0, v.length);
            return bytes(field);
        }

        /** An int32 byte count followed by the UTF-8 bytes. */
        Writer counted(String value) {
            byte[] v = value.getBytes(StandardCharsets.UTF_8);
            return int32(v.length).bytes(v);
        }

        byte[] toBytes() {
            return out.toByteArray();
        }
    }

    // ---- bodies of the packets the server sends (head added by packet())

    /** Login_Resp, cmd 2: 12 status 1 | 13 session 36 | 49 userID int. */
    static byte[] loginResp(int status, String sessionKey, int userID) {
        return new Writer().byte1(status).fixed(sessionKey, 36, false).int32(userID).toBytes();
    }

    /** Connect_Resp, cmd 4: 12 status | 13 session 36 | 49 redirect 1 | 50 IP 15 | 65 port short | 67 min version int. */
    static byte[] connectResp(int status, String sessionKey) {
        return new Writer().byte1(status).fixed(sessionKey, 36, false).byte1(0).fixed("", 15, false)
                .int16(0).int32(0).toBytes();
    }

    /** IM_Deliver, cmd 15. */
    static byte[] imDeliver(long msgID, int sourceType, int fromID, int targetID, String text, String date17) {
        return new Writer().int64(msgID).byte1(sourceType).int32(fromID).int32(targetID).byte1(0)
                .byte1(FMT_UTF8).counted(text).counted("").fixed(date17, 17, false).fixed("", 8, false).toBytes();
    }

    /** Notice_TeacherRecvFromSchool, cmd 64. */
    static byte[] schoolNotice(long msgID, String senderName, String text, String imageIDs, String date17) {
        Writer w = new Writer().int64(msgID).byte1(FMT_UTF8).fixed(senderName, 40, true).counted(text)
                .fixed(date17, 17, false);
        if (imageIDs != null && !imageIDs.isEmpty()) {
            w.fixed(IMAGE_FLAG, 8, false).counted(imageIDs);
        }
        return w.fixed("", 8, false).toBytes();
    }

    /** HomeWork, cmd 17 (the parser in protocol/HomeWork.java). */
    static byte[] homework(long msgID, int fromID, String schoolName, int classCode, int courseID, String studName,
                           String text, String date17) {
        return new Writer().int64(msgID).byte1(FMT_UTF8).int32(fromID).fixed(schoolName, 30, false).int32(classCode)
                .byte1(courseID).fixed(studName, 30, false).counted(text).fixed(date17, 17, false)
                .fixed("", 8, false).toBytes();
    }
}
