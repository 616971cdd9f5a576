/*
 * Base of every request to the shop API. Subclasses fill the query, body, multipart-field and file
 * maps in their constructors, and execute() copies all four onto one Ion request, sends it with a
 * twenty-second timeout and hands the string response straight to the given CustomFutureCallBack.
 * The returned future is kept so that cancel() can stop the request. The working flag blocks a
 * second execute() while it is set; this class only sets it, and BaseFeed clears it from its own
 * completion handler.
 */
package com.lorbefen.zoheny.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseService {

	public Context context;
	private String url;

	private boolean working;
	private Map<String, Object> urlQueries;
	private Map<String, Object> bodyParams;
	private Map<String, Object> multipartParams;
	private Map<String, File> multipart;
	private Future<String> future;
	public Handler handler;
	public CustomFutureCallBack callback;

	public BaseService(Context context, String url) {
		this.context = context;
		this.url = url;
		working = false;
		urlQueries = new HashMap<String, Object>();
		bodyParams = new HashMap<String, Object>();
		multipartParams = new HashMap<String, Object>();
		// Insertion order is kept, so files are sent in the order the subclass put them.
		multipart = new LinkedHashMap<String, File>();
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Cancels the job assigned to this service
	 */
	public void cancel() {
		if (future != null) {
			// The callback then receives a CancellationException, which CustomFutureCallBack
			// treats as no failure and reports nothing for.
			future.cancel(true);
		}
	}

	/**
	 * Executes the service
	 */
	public void execute(final CustomFutureCallBack callback) {
		// Returns silently, so the new callback is never called.
		if (isWorking())
			return;

		this.callback = callback;
		Builders.Any.B request = Ion.with(context).load(getUrl());
		request.setTimeout(20000);
		for (String key : getUrlQueries().keySet()) {
			// Every value is sent through toString(), so a null value in any of these maps throws
			// a NullPointerException here; an Integer 42, for example, goes as "42".
			request.addQuery(key, getUrlQueries().get(key).toString());
		}
		for (String key : getBodyParams().keySet()) {
			request.setBodyParameter(key, getBodyParams().get(key).toString());
		}
		for (String key : getMultipartParams().keySet()) {
			request.setMultipartParameter(key, getMultipartParams().get(key).toString());
		}
		// Every file other than the thumbnail is sent under the shared "subimage[]" field, in the
		// order the files were put
		for (String key : getMultipart().keySet()) {
			// Only the key "thumbnail" keeps its own field name.
			if (!key.equals("thumbnail"))
				request.setMultipartFile("subimage[]", getMultipart().get(key));
			else
				request.setMultipartFile(key, getMultipart().get(key));
		}
		setWorking(true);
		// The caller's callback receives the raw result directly, so its onCompleted() alone
		// decides success or failure.
		setFuture(request.asString().setCallback(callback));

	}

	// ////////////////////////////////////////////////////
	// GETTERS AND SETTER METHODS
	// ////////////////////////////////////////////////////

	public Context getContext() {
		return context;
	}

	public void setApp(Context conext) {
		this.context = conext;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isWorking() {
		return working;
	}

	public void setWorking(boolean working) {
		this.working = working;
	}

	public Map<String, Object> getUrlQueries() {
		return urlQueries;
	}

	public void setUrlQueries(Map<String, Object> urlQueries) {
		this.urlQueries = urlQueries;
	}

	public Map<String, Object> getBodyParams() {
		return bodyParams;
	}

	public void setBodyParams(Map<String, Object> bodyParams) {
		this.bodyParams = bodyParams;
	}

	public Map<String, Object> getMultipartParams() {
		return multipartParams;
	}

	public void setMultipartParams(Map<String, Object> multipartParams) {
		this.multipartParams = multipartParams;
	}

	public Future getFuture() {
		return future;
	}

	public void setFuture(Future future) {
		this.future = future;
	}

	public Map<String, File> getMultipart() {
		return multipart;
	}

	public void setMultipart(Map<String, File> multipart) {
		this.multipart = multipart;
	}

}
