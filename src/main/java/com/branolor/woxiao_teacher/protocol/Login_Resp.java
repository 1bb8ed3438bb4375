package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;

/**
 * 登录响应
 */
public class Login_Resp {
	public PacketHead head;
	private int status; // 登录响应状态
	private String session_Key; // 会话标示
	private int userID; // 用户ID

	public Login_Resp(byte[] bytes) {
		head = new PacketHead(bytes);
		// Java bytes are signed, so a status byte above 127 reads as negative.
		status = bytes[12];
		// The key fills a 36-byte slot; the NUL padding is trimmed when it is stored.
		session_Key = new String(bytes, 13, 36, MsgFMTdeclare.MessageFormate.ASCII.getCharset());
		// 49 = 13 + 36: the user ID follows the key's slot.
		userID = BitConverter.bytes2Int(bytes, 49);
	}

	public int getStatus() {
		return status;
	}

	public String getSession_Key() {
		return session_Key;
	}

	public int getUserID() {
		return userID;
	}
}
