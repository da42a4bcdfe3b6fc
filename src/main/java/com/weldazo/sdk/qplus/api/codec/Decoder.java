package com.weldazo.sdk.qplus.api.codec;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class Decoder {

	/**
	 * init() runs from the base constructor, before any subclass field initializers, so an
	 * override must not rely on them.
	 */
	public Decoder() {
		init();
	}

	public abstract void init();

	public abstract VoiceFileInputStream createFileInputStream(File file, String mod, boolean headMark) throws FileNotFoundException;

	/**
	 * @param codes       编码后的数据
	 * @param decodes    解码后的PCM数据
	 * @param offset     编码的起始偏移
	 * @param packetSize 编码的包大小(注意，不是buffer大小)
	 * @return 解码后的大小
	 */
	public abstract int decode(byte[] codes, short[] decodes, int offset, int packetSize);

	public abstract void close();

}
