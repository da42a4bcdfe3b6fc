/*
 * Downloads voice files by task ID through a shared instance. downloadFile queues a holder and
 * submits a Task, and the Task runs a GetFileCommand for the holder at the head of the queue. The
 * command's success or failure callback then removes that holder and notifies its listener. Every
 * Task shares the one queue, so the head changes only after removeTask runs.
 */
package com.weldazo.sdk.qplus.utils;

import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.net.SingleExecutor;
import com.weldazo.sdk.qplus.net.http.command.GetFileCommand;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public final class OffVoiceFileDownloader {

	private static final String TAG =OffVoiceFileDownloader.class.getSimpleName();
	/**
	 * Guards the duplicate check and insertion in downloadFile against concurrent removal in
	 * removeTask.
	 */
	private Object lock = new Object();
	private static OffVoiceFileDownloader instance = new OffVoiceFileDownloader();
	private LinkedBlockingQueue<Holder> tasks = new LinkedBlockingQueue<OffVoiceFileDownloader.Holder>();
	private SingleExecutor pool;
	
	static class Holder{
		String taskID;
		Object attach;
		FileDownloadListner listener;
	}

	public static interface FileDownloadListner {
		public void onVoiceFileDownloaded(boolean success, File downFile,
				int duration, String taskID, Object attach);
	}

	/**
	 * Creates the instance again if finalize has set it to null.
	 */
	public static OffVoiceFileDownloader getInstance() {
		synchronized (OffVoiceFileDownloader.class) {
			if (instance == null) {
				instance = new OffVoiceFileDownloader();
			}
			return instance;
		}
	}

	public OffVoiceFileDownloader() {
		synchronized (this) {
			if(pool == null){
				pool = new SingleExecutor();
			}
		}
	}

	public void downloadFile(String taskID, FileDownloadListner listener,
			Object attach) {
		synchronized (lock) {
			if (taskID == null) {
				return;
			}
			// A task ID that is already queued is ignored, and its new listener is never called.
			if (queued(taskID) != null) {
				Log.d(TAG, "aready in downloading..");
				return;
			}
			Holder hold = new Holder();
			hold.attach = attach;
			hold.listener = listener;
			hold.taskID = taskID;
			try {
				tasks.put(hold);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Each submitted Task handles whatever holder is at the head when it runs, which is
			// not necessarily the holder just added.
			Task task = new Task();
			task.tasks = tasks;
			pool.submit(task);
		}
	}
	
	/**
	 * When no holder matches, null is passed to remove, and the queue stays unchanged.
	 */
	private void removeTask(String taskID){
		synchronized (lock) {
			Log.d(TAG,"remove task : "+taskID);
			if(taskID != null){
				tasks.remove(queued(taskID));
	    	}
		}
	}

	/** The holder queued for this task id, or null; downloadFile queues one at most. */
	private Holder queued(String taskID) {
		for (Holder h : tasks) {
			if (taskID.equals(h.taskID))
				return h;
		}
		return null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(tasks != null){
			tasks.clear();
			tasks = null;
		}
		if(pool != null){
			pool.dispose();
			pool = null;
		}
		instance =null;
	}

	class Task implements Callable{
		 LinkedBlockingQueue<Holder> tasks;
		
		 /**
		  * Kept as a field so the command's callbacks can read the holder.
		  */
		 Holder hold = null;
		public Object call() throws Exception {
			// The holder stays queued while its file downloads; removeTask takes it out at the end.
			hold = tasks.peek();
			if (hold == null) {
					return null;
			}
			if(tasks == null){
				return null;
			}
			Log.d(TAG,"start down file...");
			// The file is saved in the voice folder with the task ID as its name.
			String path = FileUtil.getVoiceFolder().getAbsolutePath() + "/"
					+ hold.taskID;
			// Built from the login UID, UKEY and API address held in QPlusLoginInfo.
			GetFileCommand command = new GetFileCommand("" + QPlusLoginInfo.UID, QPlusLoginInfo.UKEY, path) {
				private File downFile = null;
				private int duration = 0;

				public void onGetRes(File file, int cost) {
					super.onGetRes(file, cost);
					downFile = file;
					duration = cost;
				}

				public void onSuccess(int code) {
					super.onSuccess(code);
					removeTask(hold.taskID);
					// A reported success with no existing file reaches the listener as a failure.
					if (downFile == null || !downFile.exists()) {
						hold.listener.onVoiceFileDownloaded(false,
								downFile, duration, hold.taskID,
								hold.attach);
					} else {
						hold.listener.onVoiceFileDownloaded(
								true, downFile, duration,
								hold.taskID, hold.attach);
					}
				}

				public void onFailed(int code, String errMsg) {
					super.onFailed(code, errMsg);
					removeTask(hold.taskID);
					hold.listener.onVoiceFileDownloaded(
							false, downFile, duration,
							hold.taskID, hold.attach);
				}
			};
			command.set(hold.taskID);
			command.executeInBlock(QPlusLoginInfo.API_URL, command);
			return null;
		}
	}
}
