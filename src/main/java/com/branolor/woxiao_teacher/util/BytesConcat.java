/*
 * Builds a fixed-size byte buffer by appending fields in order, each padded to a declared width.
 * The constructor fixes the capacity, and each Concat call copies one field at the current
 * position and advances it. getBytes returns the whole backing array, including any unwritten
 * tail. Errors are printed rather than thrown to the caller.
 */
package com.branolor.woxiao_teacher.util;

public class BytesConcat {

	private int _maxLenth = 0;
	protected byte[] dataBytes;
	protected int _position = 0;

	public enum StringAlign {
		left, right
	}

	/**
	 * The capacity is set once; the buffer never grows.
	 */
	public BytesConcat(int Lengh) {
		_maxLenth = Lengh;
		dataBytes = new byte[_maxLenth];
	}

	/**
	 * 追加数据
	 * 
	 * @param bytes
	 * @param lenght
	 */
	public void Concat(byte[] bytes, int lenght) {
		Concat(bytes, lenght, StringAlign.left);
	}

	/**
	 * 追加数据
	 * 
	 * @param bytes
	 * @param lenght
	 * @param align
	 */
	public void Concat(byte[] bytes, int lenght, StringAlign align) {
		// The field takes exactly lenght bytes, and shorter input is zero-padded: after the data
		// for left, before it for right. For example, {1,2} with length 4 and right alignment
		// gives {0,0,1,2}. Input longer than lenght makes arraycopy throw
		// IndexOutOfBoundsException here, before the capacity checks.
		byte[] srcBytes = new byte[lenght];

		if (align == StringAlign.left) {
			System.arraycopy(bytes, 0, srcBytes, 0, bytes.length);
		} else {
			System.arraycopy(bytes, 0, srcBytes, lenght - bytes.length,
					bytes.length);
		}

		// throwBytesConcatException only logs, so execution continues to the copy, where an
		// oversized field throws IndexOutOfBoundsException and _position stays unchanged.
		if (_position >= _maxLenth)
			throwBytesConcatException("Space is full !");

		if ((_maxLenth - _position) < srcBytes.length)
			throwBytesConcatException("The space is not enough !");

		try {
			System.arraycopy(srcBytes, 0, dataBytes, _position,
					srcBytes.length);
			_position += srcBytes.length;
		} catch (ArrayStoreException ase) {
			throwBytesConcatException("ArrayStoreException: " + ase.getMessage());
		} catch (NullPointerException npe) {
			throwBytesConcatException("NullPointerException: " + npe.getMessage());
		}
	}

	/**
	 * 获得当前追加完的字节流
	 * 
	 * @return
	 */
	public byte[] getBytes() {
		// Returns the backing array itself at full length; getPosition tells how many leading
		// bytes were written.
		return dataBytes;
	}

	/**
	 * 获得当前位置
	 * 
	 * @return
	 */
	public int getPosition() {
		return _position;
	}

	/**
	 * 获得空间剩余字节数
	 * 
	 * @return
	 */
	public int getRemainig() {
		return _maxLenth - _position;
	}

	/**
	 * Creates the exception and catches it at once to print its stack trace, so callers never
	 * receive it.
	 */
	private void throwBytesConcatException(String msg) {
		try {
			throw new BytesConcatException(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
