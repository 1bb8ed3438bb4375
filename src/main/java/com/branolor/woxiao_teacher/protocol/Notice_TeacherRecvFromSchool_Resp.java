/*
 * Builds the acknowledgement sent after a school notice arrives. The constructor fixes the header
 * with command ID 65 and the caller's sequence number. getBytes lays out, in a buffer sized from
 * the header's packet length, the 12-byte header, the 8 message-ID bytes and one status byte.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 教师接收学校通知后的响应
 *
 */
public class Notice_TeacherRecvFromSchool_Resp {
    /**
     * 数据包头配置
     */
    public PacketHead head;
    private byte[] msgIDBytes = new byte[8];
    private long msg_ID;
    private int status;

    /**
     * 教师接收学校通知后的响应实例化
     *
     * @param msg_ID
     */
    public Notice_TeacherRecvFromSchool_Resp(byte[] msg_ID, int status, int sequenceID) {
        // Keeps the caller's array itself, not a copy, so changes made to it before getBytes show
        // up in the packet.
        this.msgIDBytes = msg_ID;
        this.status = status;
        this.head = new PacketHead(21, 65, sequenceID);

    }

    /**
     * 返回字节数组
     *
     * @return
     */
    public byte[] getBytes() {
        BytesConcat bc = new BytesConcat(head.getPacketLength());
        bc.Concat(head.getBytes(), head.getBaseLength());
        bc.Concat(msgIDBytes, 8);
        // Only the low 8 bits of status go out, so 256 is sent as 0.
        bc.Concat(new byte[]{(byte) status}, 1);
        return bc.getBytes();
    }

    public long getMsg_ID() {
        return this.msg_ID;
    }

    public void setMsg_ID(long msg_ID) {
        this.msg_ID = msg_ID;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
