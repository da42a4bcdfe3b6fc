package com.amr.codec;

import com.weldazo.sdk.qplus.api.codec.Encoder;

/**
 * A plain stand-in for the AMR-NB encoder (stubs/lib), since no served package does AMR in Java.
 * Each 160-sample PCM frame (20 ms at 8 kHz) becomes one valid AMR frame of the 12.2 kbit/s mode
 * (header 0x3C plus 31 bytes); the 31 bytes hold the frame's loudness in 31 slices (8 bits each), so
 * AmrDecoder gives back a coarse copy of the sound. Pitch and tempo changes are not done.
 */
public class AmrEncoder extends Encoder {
	static final int FRAME = 160, SLICES = 31, HEAD = 0x3C;

	@Override
	public void init() {
	}

	/**
	 * Encodes the whole frames of pcmData[offset, offset + pcmSize) into encodeOut.
	 *
	 * @return {frames written, bytes written}
	 */
	@Override
	public short[] encode(short[] pcmData, int offset, byte[] encodeOut, int pcmSize, int totalSize, int mark) {
		int frames = pcmSize / FRAME, o = 0;
		for (int f = 0; f < frames; f++) {
			encodeOut[o++] = (byte) HEAD;
			int base = offset + f * FRAME;
			for (int s = 0; s < SLICES; s++) {
				int from = s * FRAME / SLICES, to = (s + 1) * FRAME / SLICES;
				long sum = 0;
				for (int i = from; i < to; i++)
					sum += pcmData[base + i];
				encodeOut[o++] = (byte) Math.max(-128, Math.min(127, sum / (to - from) / 256));
			}
		}
		return new short[] { (short) frames, (short) o };
	}

	@Override
	public Encoder getEncoder() {
		return this;
	}

	@Override
	public void enableSoundTouch(int pitch, float tempo) {
	}

	@Override
	public void close() {
	}
}
