package com.weldazo.sdk.qplus.api.codec;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.shadows.ShadowAudioRecord;

/** The tests' microphone: Robolectric's AudioRecord reads a sine tone as fast as an 8 kHz device gives it. */
public final class Microphone {
	private Microphone() {
	}

	public static void install() {
		final AtomicLong samples = new AtomicLong();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					// 8 samples per millisecond at 8 kHz; a 160-sample read sleeps 20 ms.
					Thread.sleep(size / 8); // as fast as an 8 kHz microphone
				} catch (InterruptedException e) {
				}
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) (8000 * Math.sin(samples.getAndIncrement() / 10.0));
				return size;
			}
		});
	}
}
