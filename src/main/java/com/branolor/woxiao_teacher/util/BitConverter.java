/*
 * Converts int, long and short values to and from big-endian byte arrays, most significant byte
 * first. Each encoder fills a new array of the type's width, and each decoder copies that many
 * bytes from startIndex before assembling them, so a decoder reads back what the matching encoder
 * wrote. For example, int2Bytes(258) gives {0,0,1,2}, and bytes2Int on that array at index 0
 * returns 258.
 */
package com.branolor.woxiao_teacher.util;

public class BitConverter {

	/**
	 * 由int转换成byte[]
	 */
	public static byte[] int2Bytes(int num) {

		byte[] byteNum = new byte[4];
		// The arithmetic shift may copy the sign into high bits, but the byte cast keeps only the
		// low eight, so 0x80000000 yields the byte 0x80.
		byteNum[0] = (byte) ((num & 0xFF000000) >> 24);
		byteNum[1] = (byte) ((num & 0x00FF0000) >> 16);
		byteNum[2] = (byte) ((num & 0x0000FF00) >> 8);
		byteNum[3] = (byte) (num & 0x000000FF);
		return byteNum;
	}

	/**
	 * 由byte[]从startIndex起的4个字节转换成int
	 */
	public static int bytes2Int(byte[] bytes, int startIndex) {

		byte[] t = new byte[4];
		for (int i = 0; i < t.length; i++) {
			// Needs startIndex + 4 <= bytes.length, otherwise ArrayIndexOutOfBoundsException is
			// thrown.
			t[i] = bytes[startIndex + i];
		}

		// The masks stop sign extension from reaching the lower bytes. t[1] << 24 >>> 8 puts that
		// byte in bits 16-23 with zeros above, and t[0] << 24 supplies the sign, so
		// {0xFF,0xFF,0xFF,0xFE} decodes to -2.
		int re = (t[3] & 0xFF) | (t[2] << 8 & 0xFF00)
				| (t[1] << 24 >>> 8) | (t[0] << 24);
		return re;
	}

	/**
	 * 由long转换成byte[]
	 */
	public static byte[] long2Bytes(long num) {

		byte[] byteNum = new byte[8];
		byteNum[0] = (byte) ((num & 0xFF00000000000000L) >> 56);
		byteNum[1] = (byte) ((num & 0x00FF000000000000L) >> 48);
		byteNum[2] = (byte) ((num & 0x0000FF0000000000L) >> 40);
		byteNum[3] = (byte) ((num & 0x000000FF00000000L) >> 32);
		byteNum[4] = (byte) ((num & 0x00000000FF000000L) >> 24);
		byteNum[5] = (byte) ((num & 0x0000000000FF0000L) >> 16);
		byteNum[6] = (byte) ((num & 0x000000000000FF00L) >> 8);
		byteNum[7] = (byte) (num & 0x00000000000000FFL);
		return byteNum;
	}

	/**
	 * 由byte[]从startIndex起的8个字节转换成long
	 */
	public static long bytes2Long(byte[] bytes, int startIndex) {

		byte[] t = new byte[8];
		for (int i = 0; i < t.length; i++) {
			t[i] = bytes[startIndex + i];
		}

		// Each byte is widened to a long and masked to 0..255 before shifting, so a negative byte
		// cannot fill the higher positions with ones.
		long re = t[7] & 0xFFL | (t[6] & 0xFFL) << 8 | (t[5] & 0xFFL) << 16
				| (t[4] & 0xFFL) << 24 | (t[3] & 0xFFL) << 32
				| (t[2] & 0xFFL) << 40 | (t[1] & 0xFFL) << 48
				| (t[0] & 0xFFL) << 56;
		return re;
	}

	/**
	 * 由short转换成byte[]
	 */
	public static byte[] short2Bytes(short num) {

		byte[] byteNum = new byte[2];
		byteNum[0] = (byte) ((num & 0xFF00) >> 8);
		byteNum[1] = (byte) (num & 0x00FF);
		return byteNum;
	}

	/**
	 * 由byte[]从startIndex起的2个字节转换成short
	 */
	public static short bytes2Shost(byte[] bytes, int startIndex) {

		byte[] t = new byte[2];
		for (int i = 0; i < t.length; i++) {
			t[i] = bytes[startIndex + i];
		}

		// The int result is cast to short, so {0xFF,0xFE} decodes to -2.
		short re = (short) ((t[1] & 0xFF) | (t[0] & 0xFF) << 8);
		return re;
	}

}
