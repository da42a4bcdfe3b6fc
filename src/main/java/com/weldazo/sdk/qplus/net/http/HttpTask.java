/*
 * Runs one HTTP GET or POST with up to three attempts and reports the result to an
 * HttpInputStreamProcessor. _doTask builds each request from url and the HttpCommand params,
 * executes it, and lets the processor check the headers and consume the body. The fields error,
 * stateCode and errorInfo carry the last attempt's outcome to _doError, which calls onCancel,
 * onFailed or onSuccess. The task runs either as an AsyncTask, reporting from onPostExecute, or
 * synchronously through excuteInBlock. cancel marks isCancel and aborts the current request.
 */
package com.weldazo.sdk.qplus.net.http;

import android.os.AsyncTask;

import com.weldazo.sdk.qplus.net.PacketQueue;
import com.weldazo.sdk.qplus.net.http.command.HttpCommand;
import com.weldazo.sdk.qplus.utils.Log;
import com.weldazo.sdk.qplus.utils.SecurityUtil;
import com.weldazo.sdk.qplus.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public class HttpTask extends AsyncTask<Void, Void, Void> {
	public static final String TAG = HttpTask.class.getSimpleName();
	public static final int POST = 1, GET = 0;
	/**
	 * Counts down across every _doTask call on this object, so the loop allows three attempts in
	 * total.
	 */
	private int retry = 3;
	private int method = POST;// 0get 1post
	private String url;
	HttpRequestBase req;
	HttpInputStreamProcessor processor;
	HttpCommand params;
	boolean error = false;
	private String errorInfo = "";
	private boolean isCancel = false;
	int stateCode;

	/**
	 * With this constructor params stays null, so _doError logs the url and no command headers are
	 * added.
	 */
	public HttpTask(String url, HttpInputStreamProcessor processor) {
		this.method = GET;
		this.url = url;
		this.processor = processor;
	}

	/**
	 * TIMEOUT is 10 * 1000 * 3 = 30000 ms and is applied as the connection timeout.
	 */
	final static int SUCCESS_CODE = 200, TIMEOUT = 10 * 1000 * 3;

	public HttpTask(String url, HttpCommand params,
			HttpInputStreamProcessor processor, int method) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.processor = processor;
	}

	@Override
	protected Void doInBackground(Void... args) {
		_doTask();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Despite its name, it reports every outcome, here on the UI thread.
		_doError();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (req != null) {
			req.abort();
		}
		// Only cancel() sets isCancel, so AsyncTask.cancel called directly aborts the request
		// without notifying the processor.
		if (isCancel && processor != null) {
			processor.onCancel();
		}
	}

	/**
	 * Runs every attempt and the report on the calling thread and blocks until they finish;
	 * processor callbacks run on that thread.
	 */
	public void excuteInBlock() {
		_doTask();

		_doError();
	}

	private void _doError() {
		String command = params != null ? params.getCommand() : url;
		// Cancel is checked first, so a cancelled task never reports failure even if its last
		// attempt errored.
		if (isCancel) {
			if (processor != null) {
				processor.onCancel();
			}
		} else if (error) {
			if (processor != null) {
				processor.onFailed(stateCode, errorInfo);
			}
			Log.d(TAG, "http failed " + command + ":" + errorInfo);
		} else {
			if (stateCode != 401) {// 401 表示未登录，此处不回调
				if (processor != null) {
					processor.onSuccess(stateCode);
				}
				Log.d(TAG, "http success " + command);
			}
		}
	}

	private void _doTask() {
		// Each attempt resets the outcome fields so only the last attempt is reported; a cancelled
		// task starts no further attempt.
		while (retry-- > 0 && !isCancelled()) {
			error = false;
			stateCode = 0;
			errorInfo = null;
			if (processor != null)
				processor.onStart();

			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					TIMEOUT);

			try {

				switch (method) {
				case GET:
					// For GET, params, if any, contribute only headers, and the url is used as
					// given.
					req = new HttpGet(url);
					break;
				case POST:
					Log.d(TAG, "post url " + url + params.getCommand() + "?"
							+ params.toString());

					// The command is appended directly to url to form the endpoint.
					req = new HttpPost(url + params.getCommand());
					HttpPost p = ((HttpPost) req);
					// An entity prebuilt by the command takes precedence over both the encrypted
					// and the form body.
					if (params.getEntity() != null) {
						p.setEntity(params.getEntity());
					} else {
						if (params.isEncrypt()) {
							p.addHeader(new BasicHeader("ENCRYPT", "AES"));
							String encryptString = params.toString();
							byte[] args = StringUtil.getBytes(encryptString);
							// Zero-pads to the next multiple of 8 and always adds at least one
							// byte: 13 bytes get 3 to make 16, while 16 bytes get a full 8 to make
							// 24.
							int padding = 8 - (args.length % 8);
							byte[] paddingbyte = new byte[args.length + padding];
							System.arraycopy(args, 0, paddingbyte, 0,
									args.length);
							args = SecurityUtil.encryptMode(PacketQueue.getKey(),
									paddingbyte, 0, padding);

							ByteArrayEntity entity = new ByteArrayEntity(args);
							p.setEntity(entity);
						} else {
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
									params.getParams(), "UTF-8");
							p.setEntity(entity);
						}
					}
					break;
				}
				// params setHeaders
				if (params != null) {
					ArrayList<BasicHeader> hs = params.getHeaders();
					if (hs.size() > 0) {
						for (BasicHeader h : hs) {
							req.addHeader(h);
						}
					}
				}
				HttpResponse res = client.execute(req);
				StatusLine statusLine = res.getStatusLine();
				stateCode = statusLine.getStatusCode();
				Log.d(TAG, "state code = " + stateCode);

				if (processor != null) {

					// A processor that rejects headers fails the attempt; its stream is not read.
					error = !processor.processHeader(res.getAllHeaders());

					if (error) {
						errorInfo = "请求解析错误";
					}
				}
				// A non-200 status fails the attempt whatever the processor returned, and
				// errorInfo becomes the response body text.
				if (stateCode != SUCCESS_CODE) {
					error = true;

					ByteArrayOutputStream outstream = new ByteArrayOutputStream();

					res.getEntity().writeTo(outstream);

					byte[] responseBody = outstream.toByteArray();
					errorInfo = StringUtil.getString(responseBody);

				} else {
					if (processor != null && !error)
						error = !processor
								.processInputStream(res.getEntity());

					if (error) {
						errorInfo = "请求解析错误";
					}
				}

				// Only an attempt without error stops the loop; otherwise another runs while
				// attempts remain.
				if (!error) {
					break;
				}

			} catch (Exception e) {
				
				e.printStackTrace();
				// Any exception, including one caused by an abort, fails the attempt; the loop
				// then retries unless the task is cancelled.
				error = true;
				if (error) {
					errorInfo = "请求解析错误";
				}
			} finally {
				// Each attempt's client is shut down here, whether it succeeded, failed or threw.
				client.getConnectionManager().shutdown();
			}
		}

	}

	public void cancel() {
		isCancel = true;

		try {
			// Exceptions from cancel are ignored; isCancel is already set so the result is
			// reported as cancelled. Aborting the request ends an attempt still in progress.
			cancel(true);
			if (req != null) {
				req.abort();
			}
		} catch (Exception e) {
		}
	}
}
