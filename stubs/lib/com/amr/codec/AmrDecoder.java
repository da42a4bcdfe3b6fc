package com.amr.codec;

import com.weldazo.sdk.qplus.api.codec.Codec;
import com.weldazo.sdk.qplus.api.codec.Decoder;
import com.weldazo.sdk.qplus.api.codec.VoiceFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A plain stand-in for the AMR-NB decoder (stubs/lib), since no served package does AMR in Java.
 * Every frame gives 160 PCM samples (20 ms at 8 kHz): frames made by AmrEncoder give back their
 * 31 loudness slices, any other frame gives silence.
 */
public class AmrDecoder extends Decoder {

	@Override
	public void init() {
	}

	@Override
	public VoiceFileInputStream createFileInputStream(File file, String mod, boolean headMark)
			throws FileNotFoundException {
		return new AmrFileInputStream(file, mod, headMark);
	}

	/** Decodes packetSize frames starting at codes[offset] into decodes[0, packetSize * 160). */
	@Override
	public int decode(byte[] codes, short[] decodes, int offset, int packetSize) {
		int o = offset;
		for (int f = 0; f < packetSize; f++) {
			int head = codes[o] & 0xFF;
			int size = Codec.getAMRFrameSize(head);
			for (int i = 0; i < AmrEncoder.FRAME; i++) {
				int s = i * AmrEncoder.SLICES / AmrEncoder.FRAME;
				decodes[f * AmrEncoder.FRAME + i] = head == AmrEncoder.HEAD ? (short) (codes[o + 1 + s] * 256) : 0;
			}
			o += 1 + size;
		}
		return packetSize * AmrEncoder.FRAME;
	}

	@Override
	public void close() {
	}
}
