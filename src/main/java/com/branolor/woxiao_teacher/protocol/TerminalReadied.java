/*
 * Builds the terminal-ready request: a 12-byte header with command ID 36 followed by the ASCII
 * session key in a 36-byte slot.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 终端准备就绪
 *
 */
public class TerminalReadied {
    /**
     * 数据包头配置
     */
    public PacketHead head;

    /**
     * 终端准备就绪实例化
     *
     * @param session_Key 用户登录返回的回话密钥
     */
    public TerminalReadied(String session_Key) {
        this.session_Key = session_Key;
        // The body is just the 36-byte key, so the packet length is 48; the sequence number is
        // drawn once here, and every getBytes call reuses it.
        this.head = new PacketHead(36, 36, Sequence.getOne());
    }

    /**
     * 返回字节数组
     *
     * @return
     */
    public byte[] getBytes() {
        BytesConcat bc = new BytesConcat(head.getPacketLength());
        bc.Concat(head.getBytes(), head.getBaseLength());
        bc.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
        return bc.getBytes();
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    /**
     * 回话密钥
     */
    private String session_Key;
}
