/*
 * Parses an incoming school notice at fixed offsets, all in the constructor, and the getters just
 * return what it found. The ID sits at 12, a format byte at 20 picks the charset for the sender
 * name, text and image IDs, the name fills 21 to 60, a 4-byte text length at 61 is followed by the
 * text, then a 17-byte ASCII date and an optional image block.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;

/**
 * 教师接收学校通知
 */
public class Notice_TeacherRecvFromSchool {
	public PacketHead head;
	private int sequenceID;
	private long MSG_ID;
	private byte[] msgIDBytes = new byte[8];
	private String send_UserName;
	private String MSG;
	private String sDate;
	private String imageIDs; // "|" separated, null when the packet has none

	public Notice_TeacherRecvFromSchool(byte[] bytes) {
		head = new PacketHead(bytes);
		sequenceID = head.getSequenceID();
		MSG_ID = BitConverter.bytes2Long(bytes, 12);
		// The same 8 ID bytes are also kept raw, copied from the end of the head.
		System.arraycopy(bytes, head.getBaseLength(), msgIDBytes, 0, 8);
		MsgFMTdeclare.MessageFormate messageFormate = MsgFMTdeclare.MessageFormate
				.getMessageFormate(bytes[20]);
		// The name is right-aligned in its 40-byte slot; trim drops the NUL padding.
		send_UserName = new String(bytes, 21, 40, messageFormate.getCharset()).trim();
		int msgLength = BitConverter.bytes2Int(bytes, 61);
		MSG = new String(bytes, 65, msgLength, messageFormate.getCharset());
		// p tracks the read position past the variable-length text: a msgLength of 30 puts the
		// date at 95 and p at 112 after it.
		int p = 65 + msgLength;
		sDate = new String(bytes, p, 17, MsgFMTdeclare.MessageFormate.ASCII.getCharset());
		p += 17;
		// The image block follows the date only when the 8-byte flag "10000000" is there.
		if (bytes.length >= p + 8 + 4 + 8
				&& "10000000".equals(new String(bytes, p, 8, MsgFMTdeclare.MessageFormate.ASCII.getCharset()))) {
			// Reached only when at least 20 bytes remain after the date (8 flag, 4 length, 8
			// more); otherwise imageIDs stays null. The length sits just after the flag, and the
			// IDs start at p + 12.
			int imageLength = BitConverter.bytes2Int(bytes, p + 8);
			imageIDs = new String(bytes, p + 12, imageLength, messageFormate.getCharset());
		}
	}

	public int getSequenceID() {
		return sequenceID;
	}

	public long getMSG_ID() {
		return MSG_ID;
	}

	public byte[] getMsgIDBytes() {
		return msgIDBytes;
	}

	public String getSend_UserName() {
		return send_UserName;
	}

	public String getMSG() {
		return MSG;
	}

	public String getsDate() {
		return sDate;
	}

	public String getImageIDs() {
		return imageIDs;
	}
}
