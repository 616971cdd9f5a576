package com.lorbefen.zoheny.services;

import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.nebhale.jsonpath.JsonPath;

import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

public abstract class CustomFutureCallBack implements FutureCallback<String> {

	/**
	 * Called when the jsonString result has been received from a query
	 * 
	 * @param jsonString
	 */
	public abstract void onSuccess(String jsonString);

	/**
	 * Called when the jsonString result of the query has failed
	 * 
	 * @param errorMessage
	 */
	public abstract void onFail(String errorMessage);

	/**
	 * Always called at the end of a query
	 */
	public abstract void onPostExecute();

	private boolean succcess;

	@Override
	public void onCompleted(Exception exception, String result) {
		String error = "";

		if (exception != null) {
			// A cancelled request reports no failure
			if (exception.getClass() != CancellationException.class) {
				error = "Something went wrong";
				if (exception.getClass() == UnknownHostException.class)
					error = "Unable to connect to network. Please check your internet connection.";
				else if (exception.getClass() == TimeoutException.class)
					error = "Connection timed out. Please check your internet connection.";
				else if (exception.getMessage() != null)
					error = exception.getMessage();

				onFail(error);
			}
			setSucccess(false);
		} else {
			try {
				if (result.isEmpty() == true) {
					error = "Connection error. Please check your internet connection.";
					onFail(error);
					setSucccess(false);
				} else {
					JsonPath rootPath = JsonPath.compile("$.success");
					int success = rootPath.read(result, Integer.class);
					if (success == 1) {
						onSuccess(result);
						setSucccess(true);
					} else {
						JsonPath msg = JsonPath.compile("$.msg");
						error = msg.read(result, String.class);
						Log.d("CustomFutureCallback.onCompleted.error", result);
						onFail(error);
						setSucccess(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only a feed's answer, a bare JSON array, has no success field. Any other answer
				// without one, such as an error page, failed, as did a handler above that threw.
				if (result.trim().startsWith("[")) {
					onSuccess(result);
					setSucccess(true);
				} else {
					onFail("Something went wrong");
					setSucccess(false);
				}
			}
		}

		onPostExecute();
	}

	public boolean isSucccess() {
		return succcess;
	}

	public void setSucccess(boolean succcess) {
		this.succcess = succcess;
	}

}
