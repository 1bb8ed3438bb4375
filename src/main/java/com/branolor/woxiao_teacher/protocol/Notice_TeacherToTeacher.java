/*
 * Encodes a teacher-to-teacher notice into one request packet with command ID 62. It is built the
 * same way as the family notice but inserts a one-byte send mode after the 40-byte sender name. It
 * keeps the target list in send_TargetIDs, though the constructors take it as send_Range. getBytes
 * chooses a plain or image layout by whether imageIDs is null or empty, recomputes the body
 * length, replaces head with a new header and sequence number, and ends both layouts with 8
 * reserve bytes.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 教师发送消息到教师的请求数据包
 *
 */
public class Notice_TeacherToTeacher {

    /**
     * 教师发送消息到教师的请求数据包实例化
     *
     * @param session_Key  身份验证Key
     * @param msg_Fmt      消息编码
     * @param send_UserID  发送者用户id
     * @param send_Mode    发送模式
     * @param send_Range   发送对象组
     * @param msg          消息正文
     * @param sdate        发送时间
     * @param reserve      保留字段
     */
    public Notice_TeacherToTeacher(String session_Key,
                                   MsgFMTdeclare.MessageFormate msg_Fmt,
                                   int send_UserID,
                                   String send_UserName,
                                   int send_Mode,
                                   String send_Range,
                                   String msg,
                                   String sdate,
                                   String reserve) {
        // Stores fields only; no header is built here, so head is null until getBytes is called.
        this.session_Key = session_Key;
        this.msg_Fmt = msg_Fmt;
        this.send_UserID = send_UserID;
        this.send_UserName = send_UserName;
        this.send_Mode = send_Mode;
        this.send_TargetIDs = send_Range;
        this.msg = msg;
        this.sdate = sdate;
        this.reserve = reserve;
    }

    /**
     * 教师发送消息到教师的请求数据包实例化
     *
     * @param session_Key  身份验证Key
     * @param msg_Fmt      消息编码
     * @param send_UserID  发送者用户id
     * @param send_Mode    发送模式
     * @param send_Range   发送对象组
     * @param msg          消息正文
     * @param sdate        发送时间
     * @param imageIDs     图片id
     * @param reserve      保留字段
     */
    public Notice_TeacherToTeacher(String session_Key,
                                   MsgFMTdeclare.MessageFormate msg_Fmt,
                                   int send_UserID,
                                   String send_UserName,
                                   int send_Mode,
                                   String send_Range,
                                   String msg,
                                   String sdate,
                                   String imageIDs,
                                   String reserve) {
        this.session_Key = session_Key;
        this.msg_Fmt = msg_Fmt;
        this.send_UserID = send_UserID;
        this.send_UserName = send_UserName;
        this.send_Mode = send_Mode;
        // The send_Range argument is kept as send_TargetIDs, the field that getBytes writes and
        // that the getter and setter expose.
        this.send_TargetIDs = send_Range;
        this.msg = msg;
        this.sdate = sdate;
        this.reserve = reserve;
        this.imageIDs = imageIDs;
    }

    /**
     * 返回字节数组
     *
     * @return
     */
    public byte[] getBytes() {
        // This uses a plain equals check, so only null or "" picks the layout without images.
        if(this.imageIDs == null || "".equals(this.imageIDs)){
            byte[] msgBytes = msg.getBytes(msg_Fmt.getCharset());
            // The extra 1 after the 40-byte name is the send mode. A 4-char target list and a
            // 10-byte message give 36+1+4+40+1+4+4+4+10+17+8 = 129, so the packet length is 141.
            this.head = new PacketHead(36
                    + 1 + 4
                    + 40
                    + 1 + 4
                    + send_TargetIDs.length() + 4
                    + msgBytes.length + 17
                    + 8, 62, Sequence.getOne());
            BytesConcat bc = new BytesConcat(head.getPacketLength());
            bc.Concat(head.getBytes(), head.getBaseLength());
            // The session key is encoded in the default charset and gets a 36-byte slot, matching
            // the 36 counted in the header.
            bc.Concat(session_Key.getBytes(), 36);
            bc.Concat(new byte[]{(byte) msg_Fmt.getValue()}, 1);
            bc.Concat(BitConverter.int2Bytes(send_UserID), 4);
            // Name bytes use the message charset and fill a fixed 40-byte slot, right-aligned.
            bc.Concat(send_UserName.getBytes(msg_Fmt.getCharset()), 40, BytesConcat.StringAlign.right);
            // The mode is cast to a byte, so only its low 8 bits are sent; this byte is absent
            // from the family layout.
            bc.Concat(new byte[]{(byte) send_Mode}, 1);
            // The prefix and the header sum both use the String length of the target list, and its
            // bytes come from the default charset.
            bc.Concat(BitConverter.int2Bytes(send_TargetIDs.length()), 4);
            bc.Concat(send_TargetIDs.getBytes(), send_TargetIDs.length());
            // The message prefix carries the encoded byte count, which can exceed the character
            // count for multi-byte text.
            bc.Concat(BitConverter.int2Bytes(msgBytes.length), 4);
            bc.Concat(msgBytes, msgBytes.length);
            // 附件信息占位
            bc.Concat(new byte[17], 17);
            // An empty reserve is sent as 8 zero bytes; other values go through ASCII into 8
            // bytes, and a null reserve throws NullPointerException here.
            if ("".equals(reserve)) {
                bc.Concat(new byte[8], 8);
            } else {
                bc.Concat(reserve.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 8);
            }
            return bc.getBytes();
        }else{
            // Message and image IDs are each encoded once up front, so the same byte counts drive
            // both the header and the prefixes.
            byte[] msgBytes = msg.getBytes(msg_Fmt.getCharset());
            byte[] imageIDBytes = imageIDs.getBytes(msg_Fmt.getCharset());
            // The image layout adds 8 flag bytes, a 4-byte image length and the image bytes. With
            // the example above plus 6 image bytes the body is 121+8+4+6+8 = 147, giving a packet
            // length of 159.
            this.head = new PacketHead(36
                    + 1 + 4
                    + 40
                    + 1 + 4
                    + send_TargetIDs.length() + 4
                    + msgBytes.length + 17
                    + 8
                    + 4 + imageIDBytes.length
                    + 8, 62, Sequence.getOne());
            BytesConcat bc = new BytesConcat(head.getPacketLength());
            bc.Concat(head.getBytes(), head.getBaseLength());
            bc.Concat(session_Key.getBytes(), 36);
            bc.Concat(new byte[]{(byte) msg_Fmt.getValue()}, 1);
            bc.Concat(BitConverter.int2Bytes(send_UserID), 4);
            bc.Concat(send_UserName.getBytes(msg_Fmt.getCharset()), 40, BytesConcat.StringAlign.right);
            bc.Concat(new byte[]{(byte) send_Mode}, 1);
            bc.Concat(BitConverter.int2Bytes(send_TargetIDs.length()), 4);
            bc.Concat(send_TargetIDs.getBytes(), send_TargetIDs.length());
            bc.Concat(BitConverter.int2Bytes(msgBytes.length), 4);
            bc.Concat(msgBytes, msgBytes.length);
            // 附件信息占位
            bc.Concat(new byte[17], 17);
            // The extended flag is this 8-character literal in the default charset, placed between
            // the 17-byte placeholder and the image length.
            byte[] ext_flag = "10000000".getBytes();
            bc.Concat(ext_flag,8);
            bc.Concat(BitConverter.int2Bytes(imageIDBytes.length), 4);
            bc.Concat(imageIDBytes, imageIDBytes.length);
            // The reserve slot comes last in both layouts, so the header sum ends with its 8
            // bytes.
            if("".equals(reserve)){
                bc.Concat(new byte[8],8);
            } else{
                bc.Concat(reserve.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()),8);
            }
            return bc.getBytes();
        }
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    public MsgFMTdeclare.MessageFormate getMsg_Fmt() {
        return msg_Fmt;
    }

    public void setMsg_Fmt(MsgFMTdeclare.MessageFormate msg_Fmt) {
        this.msg_Fmt = msg_Fmt;
    }

    public int getSend_UserID() {
        return send_UserID;
    }

    public void setSend_UserID(int send_UserID) {
        this.send_UserID = send_UserID;
    }

    public String getSend_UserName() {
        return send_UserName;
    }

    public void setSend_UserName(String send_UserName) {
        this.send_UserName = send_UserName;
    }

    public int getSend_Mode() {
        return send_Mode;
    }

    public void setSend_Mode(int send_Mode) {
        this.send_Mode = send_Mode;
    }

    public String getSend_TargetIDs() {
        return send_TargetIDs;
    }

    public void setSend_TargetIDs(String send_TargetIDs) {
        this.send_TargetIDs = send_TargetIDs;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getImageIDs() {
        return imageIDs;
    }

    public void setImageIDs(String imageIDs) {
        this.imageIDs = imageIDs;
    }

    /**
     * 保留字段
     */
    private String reserve;
    /**
     * 消息正文
     */
    private String msg;
    /**
     * 发送对象组
     */
    private String send_TargetIDs;
    /**
     * 发送模式
     */
    private int send_Mode;
    /**
     * 发送者用户名
     */
    private String send_UserName;
    /**
     * 发送者用户id
     */
    private int send_UserID;
    /**
     * 消息编码
     */
    private MsgFMTdeclare.MessageFormate msg_Fmt;
    /**
     * 身份验证Key
     */
    private String session_Key;
    /**
     *发送时间
     */
    private String sdate;
    /**
     * 数据包头配置
     */
    public PacketHead head;
    /**
     * 图片id
     */
    private String imageIDs;
}
