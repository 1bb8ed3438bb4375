/*
 * Builds a homework message sent from a teacher with command 0x19. getBytes chooses between two
 * layouts depending on whether image IDs are present, and builds a new head sized for that layout
 * each time it is called. Both layouts write the header, session key, format byte, sender, section
 * and course, then a 4-byte length and the message text encoded in msg_Fmt's charset, then a
 * 17-byte ASCII date. The image layout then adds an 8-byte flag, a 4-byte length with the image-ID
 * bytes, and finally the 8-byte reserve. The plain layout goes straight from the date to the
 * reserve.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

public class HomeWrok_TeacherToFamily {

	public PacketHead head;
	private String session_Key;
	private MsgFMTdeclare.MessageFormate msg_Fmt;
	private int send_UserID;

	private int sectID;
	private int courseID;

	private String msg;
	private String sdate;
	private String reserve;
	/**
	 * Left null by the first constructor, which makes getBytes take the plain layout.
	 */
	private String imageIDs;


	public HomeWrok_TeacherToFamily(String session_Key,
			MsgFMTdeclare.MessageFormate msg_Fmt, int send_UserID, int sectID, int courseID,
			String msg, String sdate, String reserve) {
		super();
		this.session_Key = session_Key;
		this.msg_Fmt = msg_Fmt;
		this.send_UserID = send_UserID;
		this.sectID = sectID;
		this.courseID = courseID;
		this.msg = msg;
		this.sdate = sdate;
		this.reserve = reserve;
	}

	public HomeWrok_TeacherToFamily(String session_Key,
									MsgFMTdeclare.MessageFormate msg_Fmt, int send_UserID, int sectID, int courseID,
									String msg, String sdate, String imageIDs, String reserve) {
		super();
		this.session_Key = session_Key;
		this.msg_Fmt = msg_Fmt;
		this.send_UserID = send_UserID;
		this.sectID = sectID;
		this.courseID = courseID;
		this.msg = msg;
		this.sdate = sdate;
		this.reserve = reserve;
		this.imageIDs = imageIDs;
	}


	/**
	 * head is replaced on every call, so read head only after calling getBytes.
	 */
	public byte[] getBytes() {

		// Null or empty imageIDs both select the plain layout.
		if(imageIDs != null && !"".equals(imageIDs)) {

			// Lengths are counted in encoded bytes. Example: with UTF-8, a two-character Chinese
			// text is 6 bytes, so the plain layout passes 50 + 17 + 8 + 6 = 81.
			byte [] msgBytes = msg.getBytes(msg_Fmt.getCharset());
			// Image IDs use the same charset as the message; "12,34" is 5 bytes, giving 50 + 17 +
			// 8 + 4 + 5 + 8 + 6 = 98 with the text above.
			byte [] imageIDsBytes = imageIDs.getBytes(msg_Fmt.getCharset());

			head = new PacketHead(50
			+17 // 上课日期 固定长度
			+8 // 扩展标志 固定长度
			+4 // 图片id 长度
			+imageIDsBytes.length //图片id 内容
			+8 // 保留字段 长度

			+msgBytes.length, 0x19, Sequence.getOne());

			BytesConcat bc = new BytesConcat(head.getPacketLength());
			bc.Concat(head.getBytes(), head.getBaseLength());
			// The session key is encoded with the platform default charset, not ASCII.
			bc.Concat(session_Key.getBytes(), 36);
			bc.Concat(new byte[] { (byte) msg_Fmt.getValue() }, 1);
			bc.Concat(BitConverter.int2Bytes(send_UserID), 4);
			bc.Concat(BitConverter.int2Bytes(sectID), 4);
			bc.Concat(new byte[] { (byte) courseID }, 1);
			// Byte length of the encoded text, matching the count added to the head above.
			bc.Concat(BitConverter.int2Bytes(msgBytes.length), 4);

			bc.Concat(msgBytes, msgBytes.length);
			bc.Concat(sdate.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 17);

			byte [] ext_flag;
			// Fixed 8-byte flag written only in the image layout, directly before the image-ID
			// length.
			ext_flag = "10000000".getBytes();

			bc.Concat(ext_flag,8);

			bc.Concat(BitConverter.int2Bytes(imageIDsBytes.length),4); //图片id 长度

			bc.Concat(imageIDsBytes, imageIDsBytes.length);//图片id 内容

			// An empty reserve becomes 8 zero bytes; any other value is written as ASCII into the
			// 8-byte field, so reserve must not be null.
			bc.Concat(("".equals(reserve)) ? (new byte[8]) : (reserve
							.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset())),
					8);

			return bc.getBytes();
		}
		else {
			byte [] msgBytes = msg.getBytes(msg_Fmt.getCharset());

			// Same sum as above without the image block: 50 plus the 17-byte date, the 8-byte
			// reserve and the encoded text.
			head = new PacketHead(50
					+17 // 上课日期 固定长度
					+8 // 保留字段 长度
					+msgBytes.length, 0x19, Sequence.getOne());

			BytesConcat bc = new BytesConcat(head.getPacketLength());
			bc.Concat(head.getBytes(), head.getBaseLength());
			bc.Concat(session_Key.getBytes(), 36);
			bc.Concat(new byte[] { (byte) msg_Fmt.getValue() }, 1);
			bc.Concat(BitConverter.int2Bytes(send_UserID), 4);
			bc.Concat(BitConverter.int2Bytes(sectID), 4);
			bc.Concat(new byte[] { (byte) courseID }, 1);
			bc.Concat(BitConverter.int2Bytes(msgBytes.length), 4);

			bc.Concat(msgBytes, msgBytes.length);
			bc.Concat(sdate.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 17);
			bc.Concat(("".equals(reserve)) ? (new byte[8]) : (reserve
							.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset())),
					8);

			return bc.getBytes();
		}
	}

	public String getSession_Key() {
		return session_Key;
	}

	public void setSession_Key(String session_Key) {
		this.session_Key = session_Key;
	}

	public int getSend_UserID() {
		return send_UserID;
	}

	public void setSend_UserID(int send_UserID) {
		this.send_UserID = send_UserID;
	}

	public int getSectID() {
		return sectID;
	}

	public void setSectID(int sectID) {
		this.sectID = sectID;
	}

	public int getCourseID() {
		return courseID;
	}

	public void setCourseID(int courseID) {
		this.courseID = courseID;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public MsgFMTdeclare.MessageFormate getMSG_FMT() {
		return msg_Fmt;
	}

	public void setMSG_FMT(MsgFMTdeclare.MessageFormate MSG_FMT) {
		this.msg_Fmt = MSG_FMT;
	}
}
