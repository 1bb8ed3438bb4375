/*
 * Encodes a teacher's notice to families into one request packet with command ID 27. The
 * constructors only store fields, so head stays null until getBytes runs. getBytes picks a layout
 * by whether imageIDs is empty, rebuilds head from the computed body length with a new sequence
 * number, then writes the fields in a fixed order. That order is session key, format byte, sender
 * ID, 40-byte name, length-prefixed target range and message, and a 17-byte placeholder. For
 * images it adds an 8-byte flag plus length-prefixed image IDs, and both layouts end with 8
 * reserve bytes.
 */
package com.branolor.woxiao_teacher.protocol;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 教师发送消息到家长所有者的请求数据包
 *
 */
public class Notice_TeacherToFamily {
    /**
     * 数据包头配置
     */
    public PacketHead head;

    /**
     * 教师发送消息到家长所有者的请求数据包实例化
     *
     * @param session_Key 身份验证Key
     * @param msg_Fmt     消息编码
     * @param send_UserID 发送者用户id
     * @param send_Range  发送对象
     * @param msg         消息正文
     * @param sdate       发送时间
     * @param reserve     保留字段
     */
    public Notice_TeacherToFamily(String session_Key,
                                  MsgFMTdeclare.MessageFormate msg_Fmt,
                                  int send_UserID,
                                  String send_UserName,
                                  String send_Range,
                                  String msg,
                                  String sdate,
                                  String reserve) {
        // Leaves imageIDs null, so getBytes takes the layout without the image section unless
        // setImageIDs is called later.
        this.session_Key = session_Key;
        this.msg_Fmt = msg_Fmt;
        this.send_UserID = send_UserID;
        this.send_UserName = send_UserName;
        this.send_Range = send_Range;
        this.msg = msg;
        this.sdate = sdate;
        this.reserve = reserve;
    }

    /**
     * 教师发送消息到家长所有者的请求数据包实例化
     *
     * @param session_Key 身份验证Key
     * @param msg_Fmt     消息编码
     * @param send_UserID 发送者用户id
     * @param send_Range  发送对象
     * @param msg         消息正文
     * @param sdate       发送时间
     * @param imageIDs    图片id
     * @param reserve     保留字段
     */
    public Notice_TeacherToFamily(String session_Key,
                                  MsgFMTdeclare.MessageFormate msg_Fmt,
                                  int send_UserID,
                                  String send_UserName,
                                  String send_Range,
                                  String msg,
                                  String sdate,
                                  String imageIDs,
                                  String reserve) {
        this.session_Key = session_Key;
        this.msg_Fmt = msg_Fmt;
        this.send_UserID = send_UserID;
        this.send_UserName = send_UserName;
        this.send_Range = send_Range;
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
        // A null or empty imageIDs selects the plain layout; any other value adds the ext flag and
        // the image list.
        if (imageIDs == null || StringUtil.isEmpty(imageIDs)) {
            // The message is encoded once with the chosen format's charset, so its byte count, not
            // its character count, feeds both the length prefix and the header.
            byte[] msgBytes = msg.getBytes(msg_Fmt.getCharset());
            // Body length is the sum of every field written below; for example a 3-char range and
            // a 6-byte message give 36+1+4+40+4+3+4+6+17+8 = 123, so the packet length is 135.
            // Each call draws a new sequence number and replaces head.
            this.head = new PacketHead(36
                    + 1 + 4
                    + 40 + 4
                    + send_Range.length() + 4
                    + msgBytes.length + 17
                    + 8, 27, Sequence.getOne());
            BytesConcat bc = new BytesConcat(head.getPacketLength());
            bc.Concat(head.getBytes(), head.getBaseLength());
            // The session key uses the platform default charset and gets a fixed 36-byte slot,
            // matching the 36 counted in the header.
            bc.Concat(session_Key.getBytes(), 36);
            bc.Concat(new byte[]{(byte) msg_Fmt.getValue()}, 1);
            bc.Concat(BitConverter.int2Bytes(send_UserID), 4);
            // The sender name is encoded with the message charset and placed right-aligned in a
            // fixed 40-byte slot, so the body size does not depend on the name.
            bc.Concat(send_UserName.getBytes(msg_Fmt.getCharset()), 40, BytesConcat.StringAlign.right);
            // The range is prefixed with its String length in characters, and the header sum uses
            // that same count.
            bc.Concat(BitConverter.int2Bytes(send_Range.length()), 4);
            bc.Concat(send_Range.getBytes(), send_Range.length());
            bc.Concat(BitConverter.int2Bytes(msgBytes.length), 4);
            bc.Concat(msgBytes, msgBytes.length);
            // 附件信息占位
            bc.Concat(new byte[17], 17);
            // An empty reserve becomes 8 zero bytes; any other value is encoded as ASCII into the
            // 8-byte slot, and a null reserve reaches that branch and throws NullPointerException.
            if ("".equals(reserve)) {
                bc.Concat(new byte[8], 8);
            } else {
                bc.Concat(reserve.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 8);
            }
            return bc.getBytes();
        } else {
            byte[] msgBytes = msg.getBytes(msg_Fmt.getCharset());
            // Image IDs use the message charset, and their byte count both sizes the header and
            // becomes the length prefix below.
            byte[] imageIDBytes = imageIDs.getBytes(msg_Fmt.getCharset());
            // Adds the 8-byte flag, the 4-byte image length and the image bytes to the plain sum.
            // With the same range and message plus 5 image bytes the body is 115+8+4+5+8 = 140,
            // giving a packet length of 152.
            this.head = new PacketHead(36
                    + 1 + 4
                    + 40 + 4
                    + send_Range.length() + 4
                    + msgBytes.length + 17
                    + 8
                    + 4 + imageIDBytes.length
                    + 8, 27, Sequence.getOne());
            BytesConcat bc = new BytesConcat(head.getPacketLength());
            bc.Concat(head.getBytes(), head.getBaseLength());
            bc.Concat(session_Key.getBytes(), 36);
            bc.Concat(new byte[]{(byte) msg_Fmt.getValue()}, 1);
            bc.Concat(BitConverter.int2Bytes(send_UserID), 4);
            bc.Concat(send_UserName.getBytes(msg_Fmt.getCharset()), 40, BytesConcat.StringAlign.right);
            bc.Concat(BitConverter.int2Bytes(send_Range.length()), 4);
            bc.Concat(send_Range.getBytes(), send_Range.length());
            bc.Concat(BitConverter.int2Bytes(msgBytes.length), 4);
            bc.Concat(msgBytes, msgBytes.length);
            // 附件信息占位
            bc.Concat(new byte[17], 17);
            // The flag is the eight characters of this literal in the default charset, written
            // right after the 17-byte placeholder and before the image list.
            byte[] ext_flag = "10000000".getBytes();
            bc.Concat(ext_flag, 8);
            bc.Concat(BitConverter.int2Bytes(imageIDBytes.length), 4);
            bc.Concat(imageIDBytes, imageIDBytes.length);
            if ("".equals(reserve)) {
                bc.Concat(new byte[8], 8);
            } else {
                bc.Concat(reserve.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 8);
            }
            return bc.getBytes();
        }
    }

    /**
     * 身份验证Key
     */
    private String session_Key;
    /**
     * 消息编码
     */
    private MsgFMTdeclare.MessageFormate msg_Fmt;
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

    public String getSend_Range() {
        return send_Range;
    }

    public void setSend_Range(String send_Range) {
        this.send_Range = send_Range;
    }

    public String getSend_UserName() {
        return send_UserName;
    }

    public void setSend_UserName(String send_UserName) {
        this.send_UserName = send_UserName;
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
     * 发送者用户id
     */
    private int send_UserID;
    /**
     * Target range sent as text; getBytes uses its character count as its byte length.
     */
    private String send_Range;
    private String send_UserName;
    /**
     * 消息正文
     */
    private String msg;
    /**
     * 发送时间
     */
    private String sdate;
    /**
     * 保留字段
     */
    private String reserve;
    /**
     * 图片id
     */
    private String imageIDs;
}
