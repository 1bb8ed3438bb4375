/*
 * Parses an incoming homework packet read at fixed offsets: message ID, format byte, sender,
 * school, section, course, student, then a length-prefixed message, a date and a reserve field.
 * The format byte picks the charset for the three text fields that follow it.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;

public class HomeWork {

	public PacketHead head;
	private int sequenceID;
	private long msg_ID;
	private byte[] msgIDBytes = new byte[8];
	private int msg_FMT;
	private int send_UserID;
	private String schoolName;
	private int sectID;
	private int courseID;
	private String studName;

	private int msg_length;
	private String MSG;

	private String sDate;
	private String reserve;

	public HomeWork(byte[] bytes) {
		head = new PacketHead(bytes);
		sequenceID = head.getSequenceID();
		msg_ID = BitConverter.bytes2Long(bytes, 12);// 消息ID
		// Raw copy of the same 8 ID bytes, in the byte[] form that HomeWork_Resp's constructor
		// accepts.
		System.arraycopy(bytes, head.getBaseLength(), msgIDBytes, 0, 8);

		// Format byte at offset 20, mapped through MessageFormate.getMessageFormate to the charset
		// used for school, student and message text.
		msg_FMT = bytes[20];
		MsgFMTdeclare.MessageFormate messageFormate = MsgFMTdeclare.MessageFormate
				.getMessageFormate(msg_FMT);

		send_UserID = BitConverter.bytes2Int(bytes, 21);
		schoolName = new String(bytes, 25, 30, messageFormate.getCharset());
		sectID = BitConverter.bytes2Int(bytes, 55);
		courseID = bytes[59];
		// School and student names are fixed 30-byte fields; any padding bytes remain in the
		// strings.
		studName = new String(bytes, 60, 30, messageFormate.getCharset());
		// Layout past here depends on this length. Example: a length of 10 puts the text at
		// 94-103, the date at 104-120 and the reserve at 121-128.
		msg_length = BitConverter.bytes2Int(bytes, 90);

		MSG = new String(bytes, 94, msg_length, messageFormate.getCharset());

		// Date and reserve use the platform default charset, not the message format.
		sDate = new String(bytes, 94 + msg_length, 17);

		reserve = new String(bytes, 94 + msg_length + 17, 8);
	}

	public int getSequenceID() {
		return sequenceID;
	}

	public long getMsg_ID() {
		return msg_ID;
	}

	public int getSend_UserID() {
		return send_UserID;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public int getSectID() {
		return sectID;
	}

	public int getCourseID() {
		return courseID;
	}

	public String getStudName() {
		return studName;
	}

	public String getMSG() {
		return MSG;
	}

	public String getsDate() {
		return sDate;
	}

	public String getReserve() {
		return reserve;
	}

	public byte[] getMsgIDBytes() {
		return msgIDBytes;
	}

	public void setMsgIDBytes(byte[] msgIDBytes) {
		this.msgIDBytes = msgIDBytes;
	}

}
