/*
 * Uploads one file as a multipart POST to the login API's UploadPhoto endpoint while a modal
 * progress dialog is shown, then hands the returned URL to overridable hooks. onPreExecute shows
 * the dialog on the UI thread. doInBackground builds the request, streams the file and records the
 * outcome in state. onPostExecute dismisses the dialog and calls onFailed or onSuccess according
 * to that state. Cancelling the dialog cancels the task, and onCancelled aborts the shared
 * httpPost so a blocked execute returns.
 */
package com.weldazo.sdk.qplus.net.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {
	static final String TAG = HttpMultipartPost.class.getSimpleName();
	String filePath;
	static final String RETURN_CODE = "retCode";
	static final String RETURN_URL = "retUrl";
	interface UpState {
		final static int CANCEL = 0;
		final static int ERROR = 1;
		final static int SUCCESS = 2;
	}
	
	long totalSize;
	Context ctx;
	/**
	 * Stays -1 until doInBackground records ERROR or SUCCESS; onPostExecute treats every value
	 * other than ERROR as success.
	 */
	int state = -1;
	long userID;
	String sid;

	public HttpMultipartPost(Context ctx, String filePath) {
		this.filePath = filePath;
		this.ctx = ctx;
	}

	ProgressDialog loading;
	HttpPost httpPost;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		loading = new ProgressDialog(ctx);
		loading.setMessage("正在上传图片...");
		loading.setCanceledOnTouchOutside(false);
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the dialog's
		// listener calls onCancelUp itself to report the cancel.
		loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				HttpMultipartPost.this.cancel(true);

				onCancelUp();
			}
		});
		loading.setIndeterminate(true);
		loading.show();

	}

	@Override
	protected String doInBackground(HttpResponse... args) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();

		String actionUrl = QPlusLoginInfo.API_URL;

		Log.d("", "upload=" + actionUrl);

		httpPost = new HttpPost(actionUrl + "UploadPhoto");
		// The credentials are read from static login fields when the task runs, not when it is
		// constructed.
		httpPost.addHeader("UID", String.valueOf(QPlusLoginInfo.UID));
		httpPost.addHeader("UKEY", QPlusLoginInfo.UKEY);
		String line = null;

		BufferedReader reader = null;
		try {

			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new CustomMultiPartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Float division keeps the fraction: 512 of 2048 bytes gives 0.25, so
							// 25, where integer division would give 0 until the end.
							int progress = (int) ((num / (float) totalSize) * 100);
							// onUpdateProgress is called directly from the listener, while
							// publishProgress delivers the same value to onProgressUpdate on the
							// UI thread.
							onUpdateProgress(progress);
							publishProgress(progress);
						}
					});

			multipartContent.addPart("uploaded_file", new FileBody(new File(
					filePath)));

			// Read before execute so the listener has a denominator once bytes start flowing.
			totalSize = multipartContent.getContentLength();
			// Send it
			httpPost.setEntity(multipartContent);

			HttpResponse response = httpClient.execute(httpPost, httpContext);

			// 取得返回数据
			InputStream in = response.getEntity().getContent();
			// 然后把Stream转换成string
			Log.d("HttpMultipartPost", "完了1");
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			Log.d(TAG, "===" + statusCode);

			reader = new BufferedReader(new InputStreamReader(in));

			// The whole body is read before the status is checked, so error replies are logged
			// too.
			StringBuffer returnstr = new StringBuffer();
			while ((line = reader.readLine()) != null)
				returnstr.append(line);

			Log.d("HttpMultipartPost", "return " + returnstr);
			reader.close();

			// On a non-200 reply onFailed runs once, in onPostExecute on the UI thread.
			if (statusCode != HttpStatus.SC_OK) {
				state = UpState.ERROR;

				Log.d("HttpMultipartPost", "resp code = " + statusCode);
				return null;
			} else {
				state = UpState.SUCCESS;

				// A 200 body must be JSON with a URL key; a parse failure or a missing key throws
				// into the catch, which sets state to ERROR.
				JSONObject reJason = new JSONObject(returnstr.toString());

				return reJason.getString("URL");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + "");
			e.printStackTrace();

			if (state != UpState.CANCEL) {
				state = UpState.ERROR;
			}

		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			// Runs on every path, shutting down the client created for this task.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		onUIUpdate(values[0]);
	}

	public void onUIUpdate(int progress) {
		loading.setProgress(progress);
	}

	@Override
	protected void onPostExecute(String resopnse) {
		loading.dismiss();

		if (state == UpState.CANCEL) {
			Log.d(TAG, "取消上传" + state);
		}

		// Only ERROR reaches onFailed; SUCCESS and any other state call onSuccess, with a null
		// argument when no URL was read.
		if (state == UpState.ERROR) {
			Log.d(TAG, "上传失败" + state);
			onFailed();

		} else {
			Log.d(TAG, "上传成功1" + state);
			onSuccess(resopnse);
		}

	}

	/**
	 * Hooks left empty here; overriding them is how a caller learns of cancel, result, failure and
	 * progress.
	 */
	public void onCancelUp() {

	}

	public void onSuccess(String res) {

	}

	public void onFailed() {

	}

	public void onUpdateProgress(int progress) {

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.d("", "cancel upload");
		// httpPost is null when the cancel comes before doInBackground has created it.
		if (httpPost != null) {
			httpPost.abort();
		}
	}
}
