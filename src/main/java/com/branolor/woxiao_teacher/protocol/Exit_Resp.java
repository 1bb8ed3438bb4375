/*
 * Parses an exit reply: the header plus a one-byte status at offset 12.
 */
package com.branolor.woxiao_teacher.protocol;

public class Exit_Resp {
	public PacketHead head;
	private int status;
	
	public Exit_Resp(byte[] bytes)
	{
		head = new PacketHead(bytes);
		status = bytes[12];
	}

	public int getStatus() {
		return status;
	}

	
}
