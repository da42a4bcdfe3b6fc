/*
 * Queues voice-message uploads and sends them one at a time on a single background thread, using a
 * lazily created shared instance. enqueueUpload starts that thread if it is not running and adds a
 * task. run takes each task and loops over rounds. In each round getUploadOffset asks the server
 * how many bytes it holds, and doUpload posts a multipart chunk from that offset. The server's
 * FileID is carried into the next round until the chunk result is -1, and then the listener is
 * told whether the upload succeeded. start and release set isRunning and runningThread under this
 * object's lock; run clears the queue and runningThread when it stops.
 */
package com.weldazo.sdk.qplus.api.codec;

import com.amr.codec.AmrFileInputStream;
import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Async file upload queue
 */
public class FileUploader extends LinkedBlockingQueue<FileUploader.UploaderTask> implements Runnable {
	private static final long serialVersionUID = 5692814883416501250L;
	private static final String TAG = "voiceUpload";
	
	public interface UploadListener
	{
		/**
		 * on file upload completed
		 * @param isOK - is updating completed successed
		 * @param mesg - message
		 */
		void onFileUpdateCompleted(boolean isOK, QPlusVoiceMessage mesg);
	}
	
	/**
	 * Shared instance, created on first call to getInstance.
	 */
	private static FileUploader instance = null;
	
	private boolean isRunning = false;
	private Thread runningThread = null;
	private UploadListener listener = null;
	
	private FileUploader()
	{
		
	}
	
	/**
	 * Synchronized on the class, so callers racing on first use still get one shared instance.
	 */
	public synchronized static FileUploader getInstance()
	{
		if (instance == null)
		{
			instance = new FileUploader();
		}
		return instance;
	}
	
	/**
	 * The thread is started even when mesg is null. A null message is not queued, so it never
	 * reaches a listener.
	 */
	public void enqueueUpload(QPlusVoiceMessage mesg, UploadListener listener)
	{
		start();
		if (mesg != null)
		{
			try {
				// The queue uses the default capacity from the implicit super() call, so put does
				// not wait for space in normal use.
				put(new UploaderTask(mesg,listener));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// isRunning is checked only between tasks. A running upload finishes its retry loop before
		// shutdown is seen.
		while(isRunning)
		{
			UploaderTask task = null;
			try {
				// get uploading file 
				task = take();
			} catch (InterruptedException ee) {
				// release interrupts take(), and the loop re-checks isRunning, so an interrupt
				// after release ends the thread.
				continue;
			}
			
			File uploadFile = task.mesg.getResFile();
			// A task whose file is null or missing is dropped without calling its listener.
			if (uploadFile != null && uploadFile.exists())
			{
				// Five attempts. Trace: retry starts at 5, and the first check leaves 4. An
				// in-progress reply does retry++ back to 5, so only failed rounds use up attempts.
				int retry = 5;
				String[] retValue =null;
				String id = null;
				long offset;
				while(retry-- > 0)
				{
					try
					{
						// get uploaded offset
						offset = getUploadOffset(id);
						// Offset lookup failed on a non-200 reply. This uses up one attempt with
						// no upload, and a partial result kept from before no longer counts.
						if (offset == -1)
						{
							retValue = null;
							continue;
						}
						
						int splitLen = -1;
						// Only the first round, with no FileID yet, sends a 4096 split length.
						// Later rounds pass -1 instead.
						if (id == null)
						{
							splitLen = 4096;
						}
					
						// do upload
						retValue = doUpload(task.mesg, uploadFile, offset, splitLen, id);
						// null means the upload got a non-200 reply. This uses up an attempt, and
						// retValue stays null.
						if (retValue == null)
						{
							continue;
						}
						// A non-numeric value throws NumberFormatException, which the catch below
						// counts as a failed attempt.
						int loadValue = Integer.parseInt(retValue[1]);
						if (loadValue == -1)
						{
							// upload completed
							id = retValue[0];
							task.mesg.setResID(id);
							break;
						}
						else
						{
							// still uploading, keep the file ID and retry without using up an attempt
							id =  retValue[0];
							retry++;
						}
					} catch (Exception e)
					{
						// Any network, file or JSON error ends the round as a failure.
						e.printStackTrace();
						retValue = null;
					}
				}

				// retValue is non-null here only after the completion break. Every other way out
				// of the last round, or out of running out of attempts, sets it to null.
				if (retValue == null)
				{
					// update failed
					if (task.listener != null)
					{
						task.listener.onFileUpdateCompleted(false, task.mesg);
					}
				}
				else
				{
					// update ok
					if (task.listener != null)
					{
						task.listener.onFileUpdateCompleted(true, task.mesg);
					}
				}
			}
		}
		
		// Tasks still queued at shutdown are discarded without listener calls.
		clear();
		
		// set thread instance as null for start again
		synchronized(this)
		{
			runningThread = null;
		}
	}
	
	/**
	 * Start require file uploading thread, see @com.weldazo.sdk.qplus.api.codec.FileUploader.UploadListener
	 */
	public boolean start()
	{
		// The lock makes concurrent start calls create at most one thread. Later calls return
		// false.
		synchronized(this)
		{
			if (isRunning)
			{
				Log.d(TAG, "aready start");
				return false;
			}
			isRunning = true;
			runningThread = new Thread(this);
			runningThread.start();
		}
		return true;
	}
	
	/**
	 * Release Uploader
	 */
	public void release()
	{
		synchronized(this)
		{
			// Clearing isRunning first means the interrupted run loop exits instead of waiting for
			// another task.
			isRunning = false;
			// interupt it 
			if (runningThread != null)
			{
				runningThread.interrupt();
				runningThread = null;
			}
		}
	}
	
	/**
	 * Do upload, see com.weldazo.sdk.qplus.api.codec.FileUploader.UploadListener
	 * @param mesg
	 * @param uploadFile
	 * @param position
	 * @param splitLen
	 * @param fileID
	 * @return String[] : result[0] = fileID , result[1] = upload return value (-1 when completed)
	 * @throws Exception
	 */
	private String[] doUpload(QPlusVoiceMessage mesg, File uploadFile, long position, long splitLen, String fileID) throws Exception
	{
		// Each call builds a fresh client, so no connection state carries between rounds.
		HttpClient httpClient = new DefaultHttpClient();  
		HttpContext localContext = new BasicHttpContext();  
		// uploading
		String url = QPlusLoginInfo.API_URL;
		Log.d("", "upload="+url);
		HttpPost httpPost = new HttpPost(url + "UploadFile");
		// add header
		httpPost.addHeader("UID", URLEncoder.encode(QPlusLoginInfo.UID+""));
		httpPost.addHeader("UKEY", QPlusLoginInfo.UKEY);
		// add form data
		AmrFileInputStream voiceIn = null;
		try {
			voiceIn = new AmrFileInputStream(uploadFile, "r", true);
		} catch(FileNotFoundException ee)
		{
			throw ee;
		}
		
		MultipartEntity reqEntity = new MultipartEntity();
		reqEntity.addPart("Ext", new StringBody("amr", Charset.forName(org.apache.http.protocol.HTTP.UTF_8)));
		reqEntity.addPart("Pos", new StringBody(String.valueOf(position), Charset.forName(org.apache.http.protocol.HTTP.UTF_8)));
		// FileID is sent only when a previous round got one, so the first round opens a new server
		// file.
		if (fileID != null)
		{
			reqEntity.addPart("FileID", new StringBody(fileID, Charset.forName(org.apache.http.protocol.HTTP.UTF_8)));
		}
		// File
		InputStreamBody streamData = new InputStreamBody(voiceIn, uploadFile.getName(), position, splitLen);
		reqEntity.addPart("uploaded_file", streamData);

		httpPost.setEntity(reqEntity);
		// The whole response body is read and logged before the status is checked.
		HttpResponse resp = httpClient.execute(httpPost, localContext);
		InputStream in = resp.getEntity().getContent();
		StatusLine respState = resp.getStatusLine();
		int statusCode = respState.getStatusCode();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));  
		StringBuffer sb = new StringBuffer("");  
		String line = "";  
		while((line = reader.readLine()) != null) {
			sb.append(line);  
		}

		Log.d(TAG, "return "+sb);
		reader.close();
		Log.d(TAG, "resp code = "+statusCode);
		if (statusCode != 200)
		{
			// null tells run the attempt failed, without a parsed result.
			return null;
		}
		// result is JSON with FileID
		try {
			JSONObject jo = new JSONObject(sb.toString());
			// A reply with no FileID key throws JSONException, which run catches as a failed
			// attempt.
			fileID = jo.getString("FileID");
		} catch (JSONException e) {
			throw e;
		}
		
		Log.d(TAG, "up count : "+streamData.getCount());

		// Element 1 is the body's return value as text. run compares it with -1 to decide whether
		// the upload is finished.
		return new String[]{fileID, streamData.getReturnValue()+""};
	}
	
	/**
	 * get file uploading offset
	 * @param fileID
	 * @return
	 * @throws Exception
	 */
	private long getUploadOffset(String fileID) throws Exception
	{
		// With no FileID yet, the offset is 0 and no request is sent.
		if (fileID == null)
			return 0;
		HttpClient httpClient = new DefaultHttpClient();  
		HttpContext localContext = new BasicHttpContext();
		String url = QPlusLoginInfo.API_URL;
		Log.d("", "GetFileInfo="+url);
		HttpPost httpPost = new HttpPost(url + "GetFileInfo");
		// add header
		httpPost.addHeader("UID", URLEncoder.encode(QPlusLoginInfo.UID+""));
		httpPost.addHeader("UKEY", QPlusLoginInfo.UKEY);
		List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("FileID",String.valueOf(fileID)));
		UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(values,"UTF-8");
		httpPost.setEntity(reqEntity);

		HttpResponse resp = httpClient.execute(httpPost, localContext);
		InputStream in = resp.getEntity().getContent();
		StatusLine respState = resp.getStatusLine();
		int statusCode = respState.getStatusCode();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));  
		StringBuffer sb = new StringBuffer("");  
		String line = "";  
		while((line = reader.readLine()) != null) {
			sb.append(line);  
		}

		Log.d(TAG, "return "+sb);
		reader.close();
		Log.d(TAG, "resp code = "+statusCode);
		if (statusCode != 200)
		{
			// -1 marks a non-200 reply. run treats it as a failed attempt.
			return -1;
		}

		// result is JSON with Length
		long length = 0;
		try {
			JSONObject jo = new JSONObject(sb.toString());
			// The server's stored Length becomes the Pos of the next chunk.
			length = jo.getLong("Length");
		} catch (JSONException e) {
			throw e;
		}
		
		return length;
	}

	/**
	 * Pairs a queued message with the listener that run notifies when its upload ends.
	 */
	class UploaderTask
	{
		private QPlusVoiceMessage mesg;
		private UploadListener listener;
		
		public UploaderTask(QPlusVoiceMessage mesg, UploadListener listener)
		{
			this.mesg = mesg;
			this.listener = listener;
		}
	}

	public UploadListener getListener() {
		return listener;
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}
}
