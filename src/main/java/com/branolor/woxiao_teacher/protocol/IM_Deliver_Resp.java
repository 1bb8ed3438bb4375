/*
 * Builds the receipt packet for a delivered message, and only getBytes produces its wire form.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 即时消息接收回执
 */
public class IM_Deliver_Resp {

	public PacketHead head;
	private byte[] msgIDBytes = new byte[8];
	private int status;

	public IM_Deliver_Resp(byte[] msg_ID, int status, int seqID) {
		// The caller's array is kept, not copied, and it should hold the 8 ID bytes.
		this.msgIDBytes = msg_ID;
		this.status = status;
		// 8 message ID bytes and 1 status byte.
		head = new PacketHead(9, 16, seqID);
	}

	public byte[] getBytes() {
		BytesConcat bc = new BytesConcat(head.getPacketLength());
		bc.Concat(head.getBytes(), head.getBaseLength());
		bc.Concat(msgIDBytes, 8);
		// status is cast to one byte, so only its low 8 bits are sent.
		bc.Concat(new byte[] { (byte) status }, 1);
		return bc.getBytes();
	}
}
