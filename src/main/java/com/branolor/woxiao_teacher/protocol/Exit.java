/*
 * Builds the exit request: the header followed by the session key in a 36-byte ASCII field.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

public class Exit {

	private String session_Key; // 会话标示
	public PacketHead head;

	/**
	 * 
	 * @param session_Key
	 *            会话标示
	 */
	public Exit(String session_Key) {
		super();
		this.session_Key = session_Key;
		// 0x30 is 48, which is 12 more than the 36-byte key field; command ID 11.
		head = new PacketHead(0x30, 11, Sequence.getOne());
	}
	
	
	public byte[] getBytes()
	{
		BytesConcat bc = new BytesConcat(head.getPacketLength());
		bc.Concat(head.getBytes(), head.getBaseLength());
		bc.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()),36);
		return bc.getBytes();
	}

	public String getSession_Key() {
		return session_Key;
	}

	public void setSession_Key(String session_Key) {
		this.session_Key = session_Key;
	}
	
}
