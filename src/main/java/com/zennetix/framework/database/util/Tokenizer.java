/*
 * Reads an input stream one byte at a time with one byte of lookahead: hasNext reads and caches a
 * byte, next returns that byte, and skip tests whether a string starts at the current byte.
 */
package com.zennetix.framework.database.util;

import java.io.IOException;
import java.io.InputStream;

public class Tokenizer {
	/** 流对象 */
	private final InputStream	mStream;
	
	/** 是否已预读当前值 */
	private boolean				mIsNext;
	
	/** 当前值 */
	private int					mCurrent;
	
	/**
	 * 构造函数.
	 * 
	 * @param is
	 *            输入流
	 */
	public Tokenizer(InputStream is) {
		mStream = is;
	}
	
	public boolean hasNext() throws IOException {
		boolean hasNext = true;
		if (!mIsNext) {
			mIsNext = true;
			mCurrent = mStream.read();
		}
		if (mCurrent == -1) {
			hasNext = false;
		}
		return hasNext;
	}
	
	public int next() throws IOException {
		if (!mIsNext) {
			mCurrent = mStream.read();
		}
		mIsNext = false;
		return mCurrent;
	}
	
	/**
	 * A null or empty string gives false. Once the first character matches the current byte, the
	 * stream is marked, and a mismatch in a later byte resets it to that mark. On success the
	 * matched bytes stay consumed.
	 */
	public boolean skip(String str) throws IOException {
		boolean hasNext = false;
		final int strCount = str == null ? 0 : str.length();
		if (strCount != 0 && str.charAt(0) == mCurrent) {
			mStream.mark(strCount - 1);
			for (int i = 1; i < strCount; i++) {
				int c = mStream.read();
				if (c != str.charAt(i)) {
					mStream.reset();
					return hasNext;
				}
			}
			hasNext = true;
		}
		return hasNext;
	}
	
}
