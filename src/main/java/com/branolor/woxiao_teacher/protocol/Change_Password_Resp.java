/*
 * Parses a change-password reply: the packet header plus a one-byte status read at offset 12.
 */
package com.branolor.woxiao_teacher.protocol;

public class Change_Password_Resp {
	public PacketHead head;
	private int status;

	public Change_Password_Resp(byte[] bytes) {
		head = new PacketHead(bytes);
		status = bytes[12];
	}

	public int getStatus() {
		return status;
	}

}
