/*
 * startRecord marks the static busy flag and runs run on a new thread; stopRecorder only sets a
 * flag that the loop checks before each read. Each pass reads 16-bit PCM into a buffer and encodes
 * every whole 160-sample frame. Any leftover samples are carried to the front of the buffer for
 * the next read. Each batch is written and flushed at once. The finally block releases the
 * AudioRecord and the encoder and clears busy. A listener must be set before startRecord, since
 * the loop calls it without a null check.
 */
package com.weldazo.sdk.qplus.api.codec;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.amr.codec.AmrEncoder;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records one voice clip from the microphone (8 kHz, mono, 16 bit), encodes it frame by frame to
 * AMR into a file under FileUtil.getVoiceFolder() and ends the file with the "#!AMR" trailer. The
 * listener hears onStartRecord once the clip reaches MIN_MS, so the clip can be sent while it grows;
 * a shorter clip is deleted and only onShortVoice is heard.
 */
public class RecorderTask implements Runnable {
	private static final String TAG = "RecorderTask";
	/**
	 * At 8000 Hz one 160-sample frame is 20 ms, which is why frames * 20 gives milliseconds. One
	 * read holds 800 samples, or 100 ms; MIN_MS is 50 frames.
	 */
	private static final int RATE = 8000, FRAME = 160, FRAMES_PER_READ = 5, MIN_MS = 1000;
	/**
	 * Static, so it spans every task; it is set on the caller's thread, so isOK turns false before
	 * the recording thread starts.
	 */
	private static volatile boolean busy = false;

	public interface RecordingListener {
		void onStartRecord(QPlusVoiceMessage msg);

		void onRecording(QPlusVoiceMessage msg, int net, int time);

		void onStopRecording(QPlusVoiceMessage msg);

		void onShortVoice();

		void onRecordError();
	}

	private final QPlusVoiceMessage voice = new QPlusVoiceMessage();
	private final Encoder encoder;
	private RecordingListener listener;
	private volatile boolean stop = false;

	public RecorderTask(Context context, int pitch, float tempo) {
		encoder = new AmrEncoder().getEncoder();
		encoder.enableSoundTouch(pitch, tempo);
	}

	/** False while another clip holds the microphone. */
	public static boolean isOK() {
		return !busy;
	}

	public QPlusVoiceMessage getVoice() {
		return voice;
	}

	public void setListener(RecordingListener listener) {
		this.listener = listener;
	}

	public void startRecord() {
		busy = true;
		new Thread(this, TAG).start();
	}

	public void stopRecorder() {
		stop = true;
	}

	@Override
	public void run() {
		AudioRecord record = null;
		FileOutputStream out = null;
		boolean started = false;
		try {
			File file = FileUtil.getVoiceFile(null);
			file.createNewFile();
			out = new FileOutputStream(file);
			voice.setResFile(file);
			int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME * FRAMES_PER_READ * 4));
			if (record.getState() != AudioRecord.STATE_INITIALIZED)
				throw new IOException("no microphone");
			record.startRecording();
			started = true;
			short[] pcm = new short[FRAME * FRAMES_PER_READ];
			byte[] amr = new byte[FRAMES_PER_READ * 32];
			int frames = 0, bytes = 0, have = 0;
			boolean announced = false;
			while (!stop) {
				// Reads into the free space after the samples carried over from the last pass.
				int n = record.read(pcm, have, pcm.length - have);
				if (n < 0)
					throw new IOException("read " + n);
				have += n;
				// For example, have = 790 gives whole = 640: four frames are encoded and 150
				// samples move to the front.
				int whole = have / FRAME * FRAME;
				if (whole == 0)
					continue;
				short[] r = encoder.encode(pcm, 0, amr, whole, whole, 0);
				// r[0] is counted as frames and r[1] as bytes written into amr, which holds 32
				// bytes per frame.
				out.write(amr, 0, r[1]);
				// Flushing each batch lets the file be read while it is still growing.
				out.flush();
				System.arraycopy(pcm, whole, pcm, 0, have - whole);
				have -= whole;
				frames += r[0];
				bytes += r[1];
				if (!announced && frames * 20 >= MIN_MS) {
					announced = true;
					listener.onStartRecord(voice);
				}
				// Listener calls run on the recording thread, not on the main thread.
				listener.onRecording(voice, bytes, frames * 20);
			}
			out.write("#!AMR".getBytes());
			out.close();
			out = null;
			voice.setDuration(frames * 20);
			if (frames * 20 < MIN_MS) {
				file.delete();
				listener.onShortVoice();
			} else
				listener.onStopRecording(voice);
		} catch (Exception e) {
			Log.e(TAG, "record failed: " + e);
			if (out != null) {
				try {
					// The trailer is written even on failure, so a reader of the growing file
					// still sees the end.
					out.write("#!AMR".getBytes());
					out.close();
				} catch (IOException e1) {
				}
			}
			if (listener != null)
				listener.onRecordError();
		} finally {
			if (record != null) {
				if (started)
					record.stop();
				record.release();
			}
			encoder.close();
			busy = false;
		}
	}
}
