package com.branolor.woxiao_teacher.protocol;

import java.nio.charset.Charset;

/**
 * 消息编码声明
 */
public class MsgFMTdeclare {

	/**
	 * Message format byte of a packet and the charset its text is written in.
	 */
	public enum MessageFormate {
		/**
		 * The number is the format byte carried in a packet.
		 */
		ASCII(0, "US-ASCII"), UTF8(8, "UTF-8");

		private final int value;
		private final Charset charset;

		MessageFormate(int value, String charsetName) {
			this.value = value;
			// Both names are charsets that every Java platform must support, so this lookup cannot
			// fail at class load.
			this.charset = Charset.forName(charsetName);
		}

		public int getValue() {
			return value;
		}

		public Charset getCharset() {
			return charset;
		}

		/**
		 * The format named by a packet's format byte; an unknown code throws.
		 */
		public static MessageFormate getMessageFormate(int value) {
			// Linear scan over the two formats.
			for (MessageFormate f : values()) {
				if (f.value == value) {
					return f;
				}
			}
			throw new IllegalArgumentException("unknown message format " + value);
		}
	}
}
