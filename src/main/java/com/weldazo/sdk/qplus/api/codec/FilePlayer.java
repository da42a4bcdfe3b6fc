/*
 * Plays voice files one at a time through an 8 kHz mono 16-bit AudioTrack, using one shared
 * player. play() builds a PlayerThread, which opens the track and the decoder's frame stream. It
 * then stops the task held in PlayHandler.curPlay without a stop callback and queues the new task
 * to a background looper thread at audio priority, which runs it to the end. The run loop reads
 * frames, decodes them, writes the samples and reports the position. Stop requests set the task's
 * volatile stop flag and release its track and stream from the caller's thread, and listener
 * callbacks are posted to a Handler on the thread that built the player.
 */
package com.weldazo.sdk.qplus.api.codec;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.amr.codec.AmrDecoder;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class FilePlayer {

	public static final String TAG = FilePlayer.class.getSimpleName();


	/**
	 * Shared by every PlayerThread to schedule the idle timeout that sets stop once input has
	 * stayed empty for 20 seconds.
	 */
	private static Timer playTimer = new Timer("Play-Time");

	private static final int MSG_PLAY_START = 0;
	private static final int MSG_PLAYING = 1;
	private static final int MSG_PLAY_STOP = 2;
	private static final int MSG_ERROR = 3;

	PlayerThread curTask;
	private PlayListener listener;
	private Handler msgHandler;
	private PlayHandler backPlayHandler;

	private static FilePlayer instance = new FilePlayer();

	public static FilePlayer getInstance() {
		return instance;
	}

	public FilePlayer() {
		synchronized (this) {
			// The no-arg Handler binds to the looper of the constructing thread, so listener
			// callbacks run there; messages that arrive while no listener is set are dropped.
			msgHandler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					if (listener != null) {
						switch (msg.what) {
							case MSG_PLAY_START:
								listener.onPlayStart();
								break;
							case MSG_PLAYING:
								listener.onPlaying(msg.getData().getFloat("position"));
								break;
							case MSG_PLAY_STOP:
								listener.onPlayStop();
								break;
							case MSG_ERROR:
								listener.onError();
								break;
						}
					}
				}
			};

			if (backPlayHandler == null) {
				// All playback runs on this one thread, so a queued task starts only after the
				// running task's run() returns.
				HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_AUDIO);
				handlerThread.start();
				backPlayHandler = new PlayHandler(handlerThread.getLooper());
			}
		}
	}

	private PlayerThread play(File file, boolean headMark) {
		return new PlayerThread(null, file, headMark);
	}

	public void play(String path, boolean headMark) {
		if (TextUtils.isEmpty(path)) {
			Log.e(TAG, "play file path is empty.");
		} else {
			PlayerThread p = play(new File(path), headMark);

			Message msg = new Message();
			msg.what = MSG_PLAY_START;
			// The playback still running or queued is stopped first, so stop() always reaches the
			// one that plays. curPlay is set before the message is queued, so stop() can reach a
			// task that has not started running yet.
			stopWithoutCallBack();
			msg.obj = backPlayHandler.curPlay = p;
			backPlayHandler.sendMessage(msg);
		}
	}

	public void stop() {
		backPlayHandler.stopPlay();
	}

	public void stopWithoutCallBack() {
		backPlayHandler.stopPlayWithoutCallback();
	}

	/**
	 * 得到 AudioTrack
	 *
	 * @param size
	 * @return
	 */
	AudioTrack createAudioTrack(int size) {
		// The track takes 16-bit mono samples at 8000 Hz, and its buffer is four times the
		// platform minimum; for example, a 640-byte minimum gives 2560 bytes.
		AudioTrack realPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size * 4, AudioTrack.MODE_STREAM);
		Log.d(TAG, "buffer size : " + size);
		return realPlayer;
	}

	public static String toStrings(byte[] a, int start, int len) {
		if (a == null) {
			return "null";
		}
		int iMax = a.length - 1;
		if (iMax == -1) {
			return "[]";
		}

		// Capacity assumes about seven characters per element of the whole array; an empty array
		// returns "[]" whatever start and len are.
		StringBuilder b = new StringBuilder(a.length * 7);
		b.append('[');
		// Prints a[start] to a[len - 1]; len is the end index, not a count.
		for (int i = start; i < len; i++) {
			if (i > start)
				b.append(", ");
			b.append(a[i]);
		}
		b.append(']');
		return b.toString();
	}

	public PlayListener getListener() {
		return listener;
	}

	public void setListener(PlayListener listener) {
		this.listener = listener;
	}

	/**
	 * One playback: it is built on the caller's thread, run on the PlayHandler thread, and stopped
	 * from any thread through the stop flag and release().
	 */
	class PlayerThread implements Runnable {
		Decoder decoder;
		File curPlayFile;
		VoiceFileInputStream fin;
		AudioTrack realPlayer;
		boolean needCallback = true;

		public PlayerThread(Context context, File file, boolean headMark) {
			int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			realPlayer = createAudioTrack(bufferSize);
			// onPlayStart is posted here at construction, so it arrives even if opening the stream
			// then fails.
			msgHandler.sendEmptyMessage(MSG_PLAY_START);

			curPlayFile = file;
			if (decoder == null) {
				decoder = new AmrDecoder();
			}
			try {
				fin = decoder.createFileInputStream(file, "r", headMark);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// With stop already set, run() skips its loop and goes straight to cleanup, so
				// onPlayStop follows onError unless the task was stopped without callback.
				stop = true;
				msgHandler.sendEmptyMessage(MSG_ERROR);
			} catch (NullPointerException e) {
				Log.e(TAG, "file not found");
				stop = true;
				msgHandler.sendEmptyMessage(MSG_ERROR);
			}

		}

		volatile boolean stop = false;

		private TimerTask timerTask;

		@Override
		public void run() {
			try {
				short[] out = new short[8 * 10240];
				byte[] buffer = new byte[256];
				realPlayer.play();
				float lastPos = -1;
				int endCount = 3;
				boolean isEnd = false;
				Log.d(TAG, "start play");
				// result[0] starts at 0 so the first pass reads; after that, a positive value is
				// played, zero pauses and waits, and a negative value ends input.
				int[] result = new int[2];
				while (!stop) {
					// Position is in seconds, frames played over the sample rate; for example, a
					// head of 4000 at 8000 Hz gives 0.5, and a message goes out only when it
					// changes.
					float pos = 1.0f * realPlayer.getPlaybackHeadPosition() / realPlayer.getPlaybackRate();
					boolean moved = lastPos != pos;
					if (moved
							&& !stop
							) {
						Message msg = Message.obtain();
						msg.what = MSG_PLAYING;
						Bundle bundle = new Bundle();
						bundle.putFloat("position", pos);
						msg.setData(bundle);
						msgHandler.sendMessage(msg);
						lastPos = pos;
					}

					try {
						// Once input has ended or a read returned a negative count, no further
						// reads are made, so result[0] stays negative.
						if (!isEnd && result[0] >= 0) {
							result = fin.readFrame(buffer, 0, buffer.length);
						}
					} catch (EOFException eof) {
						result[0] = -1;
						isEnd = true;
					} catch (IOException ex) {
						result[0] = -1;
						isEnd = true;
					}
					if (result[0] > 0) {
						try {
							decoder.decode(buffer, out, 0, result[0]);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}

						try {
							if (realPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
								realPlayer.play();
							}
							// Data has arrived, so any pending 20-second idle stop is withdrawn.
							if (timerTask != null) {
								timerTask.cancel();
								playTimer.purge();
								timerTask = null;
							}
							// Writes 160 samples from out per unit of result[0]; for example, a
							// result of 2 writes 320 samples.
							realPlayer.write(out, 0, result[0] * 160);
						} catch (Exception ex) {
							Log.e(TAG, "" + ex.getMessage());
							break;
						}
						try {
							realPlayer.flush();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (result[0] == 0) {
							Log.d(TAG, "pause " + result[0] + " " + isEnd);
							// An empty read pauses output and arms the idle timer once, and the
							// loop then polls every 10 ms until data comes or the timer sets stop.
							if (realPlayer.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
								realPlayer.pause();
							}
							if (timerTask == null) {
								timerTask = new TimerTask() {
									@Override
									public void run() {
										stop = true;
									}
								};
								playTimer.schedule(timerTask, 20000);
							}
							try {
								// Waiting on this PlayerThread releases its monitor, so a
								// release() from another thread can run during the wait.
								synchronized (this) {
									wait(10);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							// After input ends, stop once the play position has stopped moving on
							// more than three 10 ms checks in a row.
							if (result[0] < 0) {
								endCount = moved ? 3 : endCount - 1;
								try {
									synchronized (this) {
										wait(10);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (endCount >= 0) {
									continue;
								}
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "" + ex.getMessage());
			} finally {
				// The idle timer is cancelled on every way out of the loop, including after an
				// exception.
				if (timerTask != null) {
					timerTask.cancel();
					playTimer.purge();
					timerTask = null;
				}
				// The stream is closed here even if stopPlay() already did so from another thread;
				// the track is released once.
				release(realPlayer, fin);
				decoder.close();
				// needCallback is cleared only by stopPlayWithoutCallback(), which play() uses
				// when a new file replaces this one.
				if (needCallback) {
					msgHandler.sendEmptyMessage(MSG_PLAY_STOP);
				} else {
					Log.d(TAG, "stop without callback");
				}
				Log.d(TAG, "stop..play");
			}
		}

		public void stopPlay() {
			// Sets the flag checked at each loop pass and releases the track and stream from the
			// calling thread; run() still posts onPlayStop when it exits.
			stop = true;
			release(realPlayer, fin);
		}

		public void stopPlayWithoutCallback() {
			// Cleared before stop is set so the finally block in run() skips MSG_PLAY_STOP.
			this.needCallback = false;
			this.stop = true;
			release(realPlayer, fin);
		}

		/**
		 * Synchronized on the task so two releases never overlap; fin is null when the stream
		 * failed to open.
		 */
		synchronized void release(AudioTrack realPlayer, VoiceFileInputStream fin) {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (realPlayer != null && realPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
				realPlayer.flush();
				realPlayer.stop();
				realPlayer.release();
			}
		}
	}

	class PlayHandler extends Handler {
		/**
		 * Holds the task most recently queued by play(); both stop methods clear it, so a second
		 * stop call does nothing.
		 */
		PlayerThread curPlay = null;

		public PlayHandler(Looper looper) {
			super(looper);
		}

		public void stopPlay() {
			if (curPlay != null) {
				curPlay.stopPlay();
				curPlay = null;
			}
		}

		public void stopPlayWithoutCallback() {
			if (curPlay != null) {
				curPlay.stopPlayWithoutCallback();
				curPlay = null;
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_PLAY_START:
					PlayerThread t = (PlayerThread) msg.obj;
					// run() executes inline on this looper thread and blocks it until playback
					// ends, so later start messages wait their turn.
					t.run();
					break;
			}
		}
	}
}
