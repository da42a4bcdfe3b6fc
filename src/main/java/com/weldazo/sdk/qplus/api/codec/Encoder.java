package com.weldazo.sdk.qplus.api.codec;

public abstract class Encoder {

	/**
	 * init() runs before subclass fields are initialized, so an override cannot depend on them.
	 */
	public Encoder() {
		init();
	}

	public abstract void init();

	/**
	 * @param pcmData   原始编码数据
	 * @param offset    originalOffset
	 * @param encodeOut 编码后的输出byte[]
	 * @param pcmSize   原始数据的长度
	 * @param totalSize 总共的大小？
	 * @param mark      标识头
	 * @return
	 */
	public abstract short[] encode(short[] pcmData, int offset, byte[] encodeOut, int pcmSize, int totalSize, int mark);

	public abstract Encoder getEncoder();

	public abstract void enableSoundTouch(int pitch, float tempo);

	public abstract void close();
}
