/*
 * Holds a message to send and turns it into a submit packet in getBytes. The packet is the head, a
 * 36-byte session key, the user and target types, the target ID and the format. Then come the
 * length-prefixed message in the format's charset, a 17-byte date and 8 reserve bytes.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 发送即时消息
 */
public class IM_Submit {

	public PacketHead head;
	private int userType;
	private int targetType;
	private String session_Key;
	private int targetID;
	private MsgFMTdeclare.MessageFormate msg_Fmt;
	private String msg;
	private String sdate; // yyyyMMdd HH:mm:ss
	private String reserve;

	public IM_Submit(int userType, int targetType, String session_Key, int targetID,
			MsgFMTdeclare.MessageFormate msg_Fmt, String msg, String sdate, String reserve) {
		this.userType = userType;
		this.targetType = targetType;
		this.session_Key = session_Key;
		this.targetID = targetID;
		this.msg_Fmt = msg_Fmt;
		this.msg = msg;
		this.sdate = sdate;
		this.reserve = reserve;
	}

	public byte[] getBytes() {
		// msg must be non-null. Its byte length in the chosen charset, not its character count,
		// sets both the length field and the size given to the head.
		byte[] msgBytes = msg.getBytes(msg_Fmt.getCharset());
		// 36 + 1 + 1 + 4 + 1 + 4 + message + 17 + 8
		head = new PacketHead(36 + 1 + 1 + 4 + 1 + 4 + msgBytes.length + 17 + 8, 13,
				Sequence.getOne());
		// Worked size: a 2-byte message makes the body length passed to the head 74.
		BytesConcat bc = new BytesConcat(head.getPacketLength());
		bc.Concat(head.getBytes(), head.getBaseLength());
		bc.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
		bc.Concat(new byte[] { (byte) userType }, 1);
		bc.Concat(new byte[] { (byte) targetType }, 1);
		bc.Concat(BitConverter.int2Bytes(targetID), 4);
		bc.Concat(new byte[] { (byte) msg_Fmt.getValue() }, 1);
		bc.Concat(BitConverter.int2Bytes(msgBytes.length), 4);
		bc.Concat(msgBytes, msgBytes.length);
		// "yyyyMMdd HH:mm:ss" is exactly 17 characters, which matches the 17-byte slot.
		bc.Concat(sdate.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 17);
		// An empty reserve is sent as 8 zero bytes. reserve must not be null, since null fails the
		// equals check and reaches reserve.getBytes.
		if ("".equals(reserve)) {
			bc.Concat(new byte[8], 8);
		} else {
			bc.Concat(reserve.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 8);
		}
		return bc.getBytes();
	}
}
