/*
 * Checked exception that carries only a message; getMessage returns the superclass message
 * unchanged.
 */
package com.branolor.woxiao_teacher.util;

/**
 * BytesConcat 相关的异常
 */
public class BytesConcatException extends Exception {

	private static final long serialVersionUID = 1L;

	public BytesConcatException(String message) {
		super(message);
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}

}
