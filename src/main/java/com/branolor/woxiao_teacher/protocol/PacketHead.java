/*
 * Holds the 12-byte header that starts every packet: total packet length including the header,
 * command ID and sequence ID, each as a 4-byte integer. The three-int constructor builds a header
 * for sending and caches the encoded bytes that getBytes concatenates. The byte-array constructor
 * parses a received header.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 数据包头配置
 *
 */
public class PacketHead {
    /**
     * Static copy of the header length, used when computing packetLength; getBaseLength returns
     * the instance constant, and both are 12.
     */
    public static int BaseLength = 12;
    private final int baseLength = 12;
    private int packetLength = 0;
    private int commandID = 0;
    private int sequenceID = 0;
    private byte[] packetlengthData = new byte[4];
    private byte[] commandData = new byte[4];
    private byte[] sequenceIDData = new byte[4];

    /**
     * 数据包头配置实例化
     *
     * @param bodyLength 数据体部分字节数组长度
     * @param commandID  数据包命令id
     * @param sequenceID 序列号
     */
    public PacketHead(int bodyLength, int commandID, int sequenceID) {
        // The stored length includes the header, so a 36-byte body gives 48.
        this.packetLength = BaseLength + bodyLength;
        this.commandID = commandID;
        this.sequenceID = sequenceID;
        this.packetlengthData = BitConverter.int2Bytes(packetLength);
        this.commandData = BitConverter.int2Bytes(this.commandID);
        this.sequenceIDData = BitConverter.int2Bytes(this.sequenceID);
    }

    /**
     * 返回基础长度
     *
     * @return
     */
    public int getBaseLength() {
        return this.baseLength;
    }

    /**
     * 返回字节数组
     *
     * @return
     */
    public byte[] getBytes() {
        BytesConcat bc = new BytesConcat(getBaseLength());
        bc.Concat(this.packetlengthData, 4);
        bc.Concat(this.commandData, 4);
        bc.Concat(this.sequenceIDData, 4);
        return bc.getBytes();
    }

    /**
     * byte数据转化为packetHead
     *
     * @param bytes 要转化的字节数组
     */
    public PacketHead(byte[] bytes) {
        // With fewer than 12 bytes nothing is parsed, and all three values stay 0.
        if (bytes.length >= getBaseLength()) {
            System.arraycopy(bytes, 0, packetlengthData, 0, 4);
            System.arraycopy(bytes, 4, commandData, 0, 4);
            System.arraycopy(bytes, 2 * 4, sequenceIDData, 0, 4);

            packetLength = BitConverter.bytes2Int(packetlengthData, 0);
            commandID = BitConverter.bytes2Int(commandData, 0);
            sequenceID = BitConverter.bytes2Int(sequenceIDData, 0);
        }
    }

    /**
     * 获取包长度
     *
     * @return
     */
    public int getPacketLength() {
        return this.packetLength;
    }

    /**
     * 获取命令ID
     *
     * @return
     */
    public int getCommandID() {
        return commandID;
    }

    /**
     * 获取包ID
     */
    public int getSequenceID() {
        return this.sequenceID;
    }

    /**
     * 验证数据包长度
     *
     * @param bytes 待验证的字节数组
     * @return
     */
    public static boolean PacketValidate(byte[] bytes) {
        // Reads the declared length from the first 4 bytes. It returns true only when the buffer
        // holds at least that many bytes and the declared length is at most 1024, so a length of
        // 48 declared in a 30-byte buffer fails.
        int packLength = BitConverter.bytes2Int(bytes, 0);//got packetlength
        return (bytes.length >= packLength && packLength <= 1024);
    }
}
