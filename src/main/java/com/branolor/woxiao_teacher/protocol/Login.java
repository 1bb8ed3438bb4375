/*
 * Builds the login request packet: the constructor stores the fields, measures the extension text
 * in UTF-8 bytes and sizes a PacketHead with command 1 and a fresh sequence number from Sequence.
 * getBytes then writes the head followed by fixed-width fields in one set order into a buffer of
 * exactly the head's packet length, so the byte count in the constructor and the fields written
 * here must stay in step.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 登录请求
 */
public class Login {

	private String loginName; // 登录名
	private String password; // 密码
	private String os_Version; // 操作系统版本
	private int app_Version; // 应用版本
	private int userType; // 用户类型
	/**
	 * Byte length of extendInfo in UTF-8; 0 leaves both the length field and the text out of the
	 * packet.
	 */
	private int extendInfo_Length = 0; // 扩展属性长度
	private String extendInfo; // 扩展属性
	public PacketHead head;

	public Login(String loginName, String password, String os_Version,
			int app_Version, int userType, String extendInfo) {
		this.loginName = loginName;
		this.password = password;
		this.os_Version = os_Version;
		this.app_Version = app_Version;
		this.userType = userType;
		this.extendInfo = extendInfo;
		// Counted in UTF-8 bytes, not characters, because the body is sized in bytes: two Chinese
		// characters give 6. A null extendInfo throws here.
		this.extendInfo_Length = extendInfo
				.getBytes(MsgFMTdeclare.MessageFormate.UTF8.getCharset()).length;
		// 36 + 16 + 1 + 10 + 4 + 1 = 68, plus the length field and the text when there is one.
		head = new PacketHead(68 + (extendInfo_Length > 0 ? 4 + extendInfo_Length : 0), 1,
				Sequence.getOne());
	}

	public byte[] getBytes() {
		BytesConcat bc = new BytesConcat(head.getPacketLength());
		bc.Concat(head.getBytes(), head.getBaseLength());
		bc.Concat(loginName.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
		bc.Concat(password.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 16);
		// The one-byte field after the password is always 0x01, whatever the constructor was
		// given.
		bc.Concat(new byte[] { 0x01 }, 1);
		bc.Concat(os_Version.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 10,
				BytesConcat.StringAlign.right);
		bc.Concat(BitConverter.int2Bytes(app_Version), 4);
		// Only the low 8 bits of userType reach the packet.
		bc.Concat(new byte[] { (byte) userType }, 1);
		// Must match the test in the constructor, or the bytes written would differ from the
		// length in the head.
		if (extendInfo_Length > 0) {
			bc.Concat(BitConverter.int2Bytes(extendInfo_Length), 4);
			bc.Concat(extendInfo.getBytes(MsgFMTdeclare.MessageFormate.UTF8.getCharset()),
					extendInfo_Length);
		}
		return bc.getBytes();
	}
}
