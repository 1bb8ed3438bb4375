/*
 * Parses one delivered instant-message packet entirely in the constructor. After the head come an
 * 8-byte message ID, the sender and target, the content, an image ID and a 17-character ASCII
 * date, each at a fixed or length-prefixed offset. The getters only return what the constructor
 * decoded.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;

/**
 * 服务器下发的即时消息
 */
public class IM_Deliver {
	public PacketHead head;
	private long msg_ID;
	/**
	 * The same 8 bytes that are parsed into msg_ID, kept in raw form. IM_Deliver_Resp takes
	 * exactly such an 8-byte ID.
	 */
	private byte[] msgIDBytes = new byte[8];
	private int sourceType; // 0:家长 1:老师
	private int from_UserID;
	private int target_UserID;
	private int msg_SendType; // 0:文字 1:图片 2:语音
	private String msg = "";
	private byte[] imageMSG = new byte[0];
	private String imageID;
	private String sDate;

	public IM_Deliver(byte[] bytes) {
		head = new PacketHead(bytes);
		msg_ID = BitConverter.bytes2Long(bytes, 12);
		System.arraycopy(bytes, head.getBaseLength(), msgIDBytes, 0, 8);
		sourceType = bytes[20];
		from_UserID = BitConverter.bytes2Int(bytes, 21);
		target_UserID = BitConverter.bytes2Int(bytes, 25);
		msg_SendType = bytes[29];
		MsgFMTdeclare.MessageFormate messageFormate = MsgFMTdeclare.MessageFormate
				.getMessageFormate(bytes[30]);
		// The content starts at offset 35, after its 4-byte length at offset 31, and the image
		// ID's length field follows the content.
		int contentLength = BitConverter.bytes2Int(bytes, 31);
		// Text is decoded in the packet's charset; an image or voice keeps its raw bytes.
		if (msg_SendType == 0) {
			msg = new String(bytes, 35, contentLength, messageFormate.getCharset());
		} else {
			imageMSG = new byte[contentLength];
			System.arraycopy(bytes, 35, imageMSG, 0, contentLength);
		}
		// Worked offsets: a content length of 5 puts the image ID length at 40..43 and the ID
		// itself from 44. With an ID length of 0, the 17-byte date then runs from 44 to 60.
		int p = 35 + contentLength;
		int imageIDLength = BitConverter.bytes2Int(bytes, p);
		imageID = new String(bytes, p + 4, imageIDLength,
				MsgFMTdeclare.MessageFormate.ASCII.getCharset());
		p += 4 + imageIDLength;
		sDate = new String(bytes, p, 17, MsgFMTdeclare.MessageFormate.ASCII.getCharset());
	}

	public PacketHead getHead() {
		return head;
	}

	public long getMsg_ID() {
		return msg_ID;
	}

	public byte[] getMsgIDBytes() {
		return msgIDBytes;
	}

	public int getSourceType() {
		return sourceType;
	}

	public int getFrom_UserID() {
		return from_UserID;
	}

	public int getTarget_UserID() {
		return target_UserID;
	}

	public int getMsg_SendType() {
		return msg_SendType;
	}

	public String getMsg() {
		return msg;
	}

	public byte[] getImageMSG() {
		return imageMSG;
	}

	public String getImageID() {
		return imageID;
	}

	public String getsDate() {
		return sDate;
	}
}
