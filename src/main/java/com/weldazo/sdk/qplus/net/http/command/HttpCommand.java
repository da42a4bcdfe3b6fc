package com.weldazo.sdk.qplus.net.http.command;

import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.net.http.HttpInputStreamProcessor;
import com.weldazo.sdk.qplus.net.http.HttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * One API command: its name (the URL suffix after QPlusLoginInfo.API_URL), form parameters and
 * headers. HttpTask posts it, encrypted unless isEncrypt() says no.
 */
public class HttpCommand {
	private String command;
	/**
	 * Parameters go out in the order they were added; a repeated name is kept each time.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();

	public HttpCommand(String command) {
		this.command = command;
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void addParams(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void addParams(String name, long value) {
		addParams(name, String.valueOf(value));
	}

	public String getCommand() {
		return command;
	}

	/** A body of its own; null sends the parameters as a form (encrypted or not). */
	public HttpEntity getEntity() {
		return null;
	}

	/** Commands are sent encrypted with the session key unless they opt out. */
	public boolean isEncrypt() {
		return true;
	}

	public List<? extends NameValuePair> getParams() {
		return params;
	}

	public ArrayList<BasicHeader> getHeaders() {
		return headers;
	}

	/** The URL-encoded form k=v&k2=v2. */
	@Override
	public String toString() {
		// Covers the parameters only; headers and any custom entity are left out.
		return URLEncodedUtils.format(params, "UTF-8");
	}

	public HttpTask executeUsingPost(HttpInputStreamProcessor processor) {
		return executeUsingPost(QPlusLoginInfo.API_URL, processor);
	}

	/** Runs in the background; the processor's results arrive on the main thread. */
	public HttpTask executeUsingPost(String url, HttpInputStreamProcessor processor) {
		// A new HttpTask on each call, so the same command can be posted again.
		HttpTask task = new HttpTask(url, this, processor, HttpTask.POST);
		task.execute();
		return task;
	}

	public HttpTask executeInBlock(HttpInputStreamProcessor processor) {
		return executeInBlock(QPlusLoginInfo.API_URL, processor);
	}

	/** Runs on the caller's thread. */
	public HttpTask executeInBlock(String url, HttpInputStreamProcessor processor) {
		HttpTask task = new HttpTask(url, this, processor, HttpTask.POST);
		// The same POST as executeUsingPost, but run on the caller's thread.
		task.excuteInBlock();
		return task;
	}
}
