/*
 * Builds the acknowledgement for a received homework packet: the header, the 8 raw message-ID
 * bytes and a one-byte status.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BytesConcat;

public class HomeWork_Resp {

	public PacketHead head;
	private long msg_ID;
	private byte[] msgIDBytes = new byte[8];
	private int status;
	
	public HomeWork_Resp(byte[] msg_ID,int status,int seqID)
	{
		this.msgIDBytes = msg_ID;
		this.status =status;
		// 21 is 12 more than the 8-byte ID plus the 1-byte status; command ID 18. The sequence ID
		// comes from the caller.
		head = new PacketHead(21,18,seqID);
	}
	
	public byte[] getBytes() {
		BytesConcat bc = new BytesConcat(head.getPacketLength());
		bc.Concat(head.getBytes(), head.getBaseLength());
		// Only msgIDBytes reaches the output; the long msg_ID field is not written.
		bc.Concat(msgIDBytes, 8);
		bc.Concat(new byte[] { (byte) status }, 1);
		return bc.getBytes();
	}


	public long getMsg_ID() {
		return msg_ID;
	}

	public void setMsg_ID(long msg_ID) {
		this.msg_ID = msg_ID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


}
