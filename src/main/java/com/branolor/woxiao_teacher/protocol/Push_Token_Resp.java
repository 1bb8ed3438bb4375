/*
 * Parses the reply to a push-token submission: the header from the first 12 bytes and the status
 * from the signed byte at index 12.
 */
package com.branolor.woxiao_teacher.protocol;

/**
 * 提交push的token的服务器响应数据包
 *
 */
public class Push_Token_Resp {
    /**
     * 数据包头配置
     */
    public PacketHead head;

    /**
     * 提交push的token的服务器响应数据包实例化
     *
     * @param bytes 响应字节数组
     */
    public Push_Token_Resp(byte[] bytes) {
        this.head = new PacketHead(bytes);
        this.status = bytes[12];
    }

    /**
     * 服务器返回状态
     */
    private int status;

    public int getStatus() {
        return this.status;
    }

}
