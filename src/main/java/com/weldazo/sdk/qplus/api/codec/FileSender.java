/*
 * Streams the frames of a voice file to a listener on a new background thread. startSend() starts
 * the thread only if the file exists. run() opens an AmrFileInputStream on it, reads into one
 * reused 256-byte buffer and hands each positive read to onBufferReady, polling every 100 ms on
 * empty reads. A negative count or a read error ends the loop, after which onSendComplete is
 * called and the stream is closed.
 */
package com.weldazo.sdk.qplus.api.codec;

import com.amr.codec.AmrFileInputStream;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileSender implements Runnable {

	public interface VoiceSendListener {
		public void onBufferReady(byte[] data, int offset, int length);

		public void onSendComplete();
	}

	static final String TAG = FileSender.class.getSimpleName();
	File mFile;
	VoiceSendListener listener;

	public FileSender(File file, VoiceSendListener listener) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException();
		}
		this.mFile = file;
		this.listener = listener;
	}

	public FileSender(String filePath, VoiceSendListener listener) throws FileNotFoundException {
		File file = new File(filePath);
		if (file == null || !file.exists()) {
			throw new FileNotFoundException();
		}
		this.mFile = file;
		this.listener = listener;
	}

	/**
	 * 开始发送
	 *
	 * @return 是否立即开始
	 */
	public boolean startSend() {
		// Each successful call starts a separate thread with its own stream on the same file.
		if (mFile == null || !mFile.exists()) {
			return false;
		}
		new Thread(this).start();
		return true;
	}

	@Override
	public void run() {
		// Each run reads through its own stream, so two sends of one sender do not share it.
		VoiceFileInputStream fin;
		try {
			fin = new AmrFileInputStream(mFile, "r", true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		int len = 256;
		int frames = 0;
		byte[] out = new byte[len];
		int offset = 0;
		// With no listener set, nothing is read and the stream is only closed.
		if (listener != null) {
			while (listener != null) {
				int[] result;
				try {
					result = fin.readFrame(out, offset, len);
				} catch (EOFException e) {
					e.printStackTrace();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				if (result[0] < 0) {
					break;
				}
				if (listener != null && result[0] > 0) {
					frames += result[0];
					// The buffer is overwritten by the next read, so the listener gets result[1]
					// as offset and result[0] as length and must use the data before returning.
					listener.onBufferReady(out, result[1], result[0]);
				} else {
					try {
						synchronized (this) {
							wait(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Any exception from onSendComplete is swallowed, so the stream below is still closed.
			try {
				Log.d(TAG, "send stop");
				if (listener != null) {
					listener.onSendComplete();
				}
				Log.d(TAG, "send frames : " + frames);
			} catch (Exception e) {
			}
		}
		try {
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
