/*
 * Builds the request that submits a push token, with command ID 29 and a fixed 101-byte body of
 * session key, token and user type.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 提交push的token的请求数据包
 *
 */
public class Push_Token {
    /**
     * 数据包头配置
     */
    public PacketHead head;

    /**
     * Leaves head and all fields unset, so getBytes cannot run until head and the fields are
     * assigned.
     */
    public Push_Token() {

    }

    /**
     * 提交push的token的请求数据包实例化
     *
     * @param session_Key
     * @param token
     * @param userType
     */
    public Push_Token(String session_Key,
                      String token,
                      int userType) {
        this.session_Key = session_Key;
        this.token = token;
        this.userType = userType;
        // The body is fixed at 36 + 64 + 1 = 101 bytes, so the packet length is 113; the sequence
        // number is taken here, once per instance.
        this.head = new PacketHead(36
                + 64
                + 1, 29, Sequence.getOne());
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
        // Both the key and the token are encoded as ASCII and given fixed 36- and 64-byte slots.
        byte[] tmpToken = token.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset());
        bc.Concat(tmpToken, 64);
        // Only the low 8 bits of userType are sent.
        bc.Concat(new byte[]{(byte) userType}, 1);
        return bc.getBytes();
    }

    public String getSession_Key() {
        return session_Key;
    }

    public void setSession_Key(String session_Key) {
        this.session_Key = session_Key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * 回话密钥
     */
    private String session_Key;
    /**
     * token
     */
    private String token;

    /**
     * 用户类型
     */
    private int userType;
}
