// Stand-in for Google Play services' PendingResult: the answer of an API call, handed to the
// callback set on it. The stand-in's calls answer at once, so the result is already there.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
