/*
 * Builds the read receipt packet, command 31, for one message: a head carrying the caller's
 * sequence ID, then the 8-byte message ID and a 1-byte type.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 消息已读回执
 */
public class Message_Readed {

	public PacketHead head;
	private long msg_ID;
	private int message_Type; // 1:学校通知

	public Message_Readed(long msg_ID, int message_Type, int sequenceID) {
		this.msg_ID = msg_ID;
		this.message_Type = message_Type;
		// 8 message ID bytes and 1 type byte.
		head = new PacketHead(9, 31, sequenceID);
	}

	public byte[] getBytes() {
		BytesConcat bc = new BytesConcat(head.getPacketLength());
		bc.Concat(head.getBytes(), head.getBaseLength());
		bc.Concat(BitConverter.long2Bytes(msg_ID), 8);
		// Only the low 8 bits of message_Type are written.
		bc.Concat(new byte[] { (byte) message_Type }, 1);
		return bc.getBytes();
	}
}
