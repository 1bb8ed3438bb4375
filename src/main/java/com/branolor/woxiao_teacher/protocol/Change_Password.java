/*
 * Builds a change-password request: the packet header, then the session key, old password and new
 * password as ASCII in fixed 36-, 16- and 16-byte fields. getBytes writes exactly these fields in
 * this order.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

public class Change_Password {
	private String session_Key; // 会话标示
	private String old_Password; // 原密码
	private String new_Password; // 新密码
	public PacketHead head;

	/**
	 * 
	 * @param session_Key:
	 *            会话标示
	 * @param old_Password:原密码
	 * @param new_Password:
	 *            新密码
	 */
	public Change_Password(String session_Key, String old_Password,
			String new_Password) {
		super();
		this.session_Key = session_Key;
		this.old_Password = old_Password;
		this.new_Password = new_Password;
		// 0x50 is 80, which is 12 more than the 68 bytes of the three fields; 21 is the command
		// ID.
		head = new PacketHead(0x50, 21, Sequence.getOne());
	}

	public byte[] getBytes() {
		BytesConcat bc = new BytesConcat(head.getPacketLength());
		bc.Concat(head.getBytes(), head.getBaseLength());
		bc.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
		bc.Concat(old_Password.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 16);
		bc.Concat(new_Password.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 16);
		return bc.getBytes();
	}

	public String getSession_Key() {
		return session_Key;
	}

	public void setSession_Key(String session_Key) {
		this.session_Key = session_Key;
	}

	public String getOld_Password() {
		return old_Password;
	}

	public void setOld_Password(String old_Password) {
		this.old_Password = old_Password;
	}

	public String getNew_Password() {
		return new_Password;
	}

	public void setNew_Password(String new_Password) {
		this.new_Password = new_Password;
	}

}
