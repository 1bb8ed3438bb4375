/*
 * Parses the terminal-ready reply: the header from the first 12 bytes and a signed status byte at
 * index 12.
 */
package com.branolor.woxiao_teacher.protocol;

/**
 * 终端准备就绪服务器响应数据包
 *
 */
public class TerminalReadied_Resp {
    /**
     * 数据包头配置
     */
    public PacketHead head;

    /**
     * 终端准备就绪服务器响应数据包实例化
     *
     * @param bytes 服务器响应返回的字节数组
     */
    public TerminalReadied_Resp(byte[] bytes) {
        this.head = new PacketHead(bytes);
        // Input shorter than 13 bytes throws ArrayIndexOutOfBoundsException.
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
