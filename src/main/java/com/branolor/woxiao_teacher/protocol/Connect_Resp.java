/*
 * Parses a connect reply into status, session key, redirect target and minimum version, each read
 * at a fixed offset after the header.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;

public class Connect_Resp {
	public PacketHead head;
	private int sequenceID; // 命令序列ID
	private int status; // 连接响应状态
	private String session_Key; // 会话标示
	private int redirect; // 是否跳转

	private String redirect_IP; // 跳转服务器 IP
	private int redirect_Port; // 跳转服务器 端口
	private int min_Version;

	

	public Connect_Resp(byte[] bytes) {
		head = new PacketHead(bytes);
		sequenceID = head.getSequenceID();
		status = bytes[12];
		// Session key: 36 bytes from offset 13, decoded with the platform default charset; any
		// padding bytes stay in the string.
		session_Key = new String(bytes, 13, 36);
		redirect = bytes[49];
		redirect_IP = new String(bytes, 50, 15);
		// A 2-byte port at offset 65 and a 4-byte minimum version at 67, so the reply must be at
		// least 71 bytes long.
		redirect_Port = BitConverter.bytes2Shost(bytes, 65);
		min_Version = BitConverter.bytes2Int(bytes, 67);
	}

	public PacketHead getHead() {
		return head;
	}

	public int getSequenceID() {
		return sequenceID;
	}

	public int getStatus() {
		return status;
	}

	public String getSession_Key() {
		return session_Key;
	}

	public int getRedirect() {
		return redirect;
	}

	public String getRedirect_IP() {
		return redirect_IP;
	}

	public int getRedirect_Port() {
		return redirect_Port;
	}

	public int getMin_Version() {
		return min_Version;
	}
}
