/*
 * Pages through one listing endpoint. Each execute() posts the current page number and page size
 * along with any URL queries and body parameters. When the callback reports success, the page
 * counter advances, so the next call fetches the following page. A working flag drops calls made
 * while a request is out, and reset() cancels any pending request and goes back to page 0.
 */
package com.lorbefen.zoheny.services;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.HashMap;

public abstract class BaseFeed extends BaseService {

	private int currentPage;
	private int pageSize;

	public BaseFeed(Context context, String URL, int pageSize) {
		super(context, URL);
		this.pageSize = pageSize;
		setUrlQueries(new HashMap<String, Object>());
		reset();
	}

	/**
	 * Starts again from the first page; a page request still running is cancelled first.
	 */
	public void reset() {
		cancel();
		currentPage = 0;
		setWorking(false);
	}

	public void getFeed(CustomFutureCallBack callback) {
		execute(callback);
	}

	@Override
	public void execute(final CustomFutureCallBack callback) {
		// A call made while a page is loading is dropped without reaching the callback, so the
		// same page is never requested twice at once.
		if (isWorking()) {
			return;
		}

		this.callback = callback;
		Builders.Any.B request = Ion.with(getContext()).load(getUrl());
		// Ten seconds, half the twenty-second timeout of the base execute().
		request.setTimeout(10000);
		request.setBodyParameter("page", Integer.toString(currentPage));
		request.setBodyParameter("rows", Integer.toString(pageSize));
		for (String key : getUrlQueries().keySet()) {
			request.addQuery(key, getUrlQueries().get(key).toString());
		}

		for (String key : getBodyParams().keySet()) {
			request.setBodyParameter(key, getBodyParams().get(key).toString());
		}

		setWorking(true);
		setFuture(request.asString().setCallback(new FutureCallback<String>() {

			@Override
			public void onCompleted(Exception e, String result) {
				// The callback runs first so that isSucccess() reflects this response: on page 2 a
				// success moves to page 3, while a failure or a cancel leaves page 2 to be asked
				// for again.
				callback.onCompleted(e, result);
				if (callback.isSucccess()) {
					currentPage++;
				}
				// Cleared only after the page counter is settled, so a call made from inside the
				// callback is still dropped.
				setWorking(false);
			}

		}));
	}

	// /////////////////////////////////////////////////////////
	// GETTER AND SETTER METHODS
	// /////////////////////////////////////////////////////////

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
