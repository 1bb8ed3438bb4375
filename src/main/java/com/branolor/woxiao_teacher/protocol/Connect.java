/*
 * Builds the connect request. After the header it writes, in order: a 36-byte ASCII session key, a
 * constant 0x01 byte, a 10-byte right-aligned OS version, a 4-byte app version and a 1-byte user
 * type. It appends the extension block only when extendInfo_Length is above zero. The head's
 * length argument must match whichever layout getBytes writes, so setExtendInfo recomputes it
 * whenever the extension text changes.
 */
package com.branolor.woxiao_teacher.protocol;

import com.branolor.woxiao_teacher.util.BitConverter;
import com.branolor.woxiao_teacher.util.BytesConcat;

/**
 * 连接请求
 */

public class Connect {

	private String session_Key; // 会话标示
	private String os_Version; // 操作系统版本
	private int app_Version; // 应用版本
	private int userType; // 用户类型
	/**
	 * Byte count of extendInfo in UTF-8, not its character count; 0 means no extension block is
	 * written.
	 */
	private int extendInfo_Length = 0; // 扩展属性长度
	private String extendInfo; // 扩展属性
	public PacketHead head;

	public Connect(String session_Key, String os_Version, int app_Version,
			int userType) {
		super();
		this.session_Key = session_Key;
		this.os_Version = os_Version;
		this.app_Version = app_Version;
		this.userType = userType;
		// 0x40 is 64, which is 12 more than the 52 bytes of fixed fields written by getBytes;
		// command ID 3.
		head = new PacketHead(0x40, 3, Sequence.getOne());
	}

	public Connect(String session_Key, String os_Version, int app_Version,
			int userType, String extendInfo) {
		super();
		this.session_Key = session_Key;
		this.os_Version = os_Version;
		this.app_Version = app_Version;
		this.userType = userType;
		// head is set only through setExtendInfo here, so extendInfo must not be null.
		setExtendInfo(extendInfo);
	}

	public byte[] getBytes() {
		BytesConcat bc = new BytesConcat(head.getPacketLength());
		bc.Concat(head.getBytes(), head.getBaseLength());
		bc.Concat(session_Key.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 36);
		bc.Concat(new byte[] { 0x01 }, 1);
		bc.Concat(os_Version.getBytes(MsgFMTdeclare.MessageFormate.ASCII.getCharset()), 10,
				BytesConcat.StringAlign.right);
		bc.Concat(BitConverter.int2Bytes(app_Version), 4);
		bc.Concat(new byte[] { (byte) userType }, 1);
		// The extension block is a 4-byte length followed by that many UTF-8 bytes.
		if (extendInfo_Length > 0) {
			bc.Concat(BitConverter.int2Bytes(extendInfo_Length), 4);
			bc.Concat(extendInfo.getBytes(MsgFMTdeclare.MessageFormate.UTF8.getCharset()),
					extendInfo_Length); // UTF-8
		}
		return bc.getBytes();
	}

	public String getSession_Key() {
		return session_Key;
	}

	public void setSession_Key(String session_Key) {
		this.session_Key = session_Key;
	}

	public String getOs_Version() {
		return os_Version;
	}

	public void setOs_Version(String os_Version) {
		this.os_Version = os_Version;
	}

	public int getApp_Version() {
		return app_Version;
	}

	public void setApp_Version(int app_Version) {
		this.app_Version = app_Version;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
		this.extendInfo_Length = extendInfo
				.getBytes(MsgFMTdeclare.MessageFormate.UTF8.getCharset()).length;
		// 0x44 adds the 4-byte length field to the 0x40 of the plain form. Example: "ab" gives 2
		// bytes, so 0x46 (70).
		head = new PacketHead(0x44 + extendInfo_Length, 3, Sequence.getOne());
	}
}
