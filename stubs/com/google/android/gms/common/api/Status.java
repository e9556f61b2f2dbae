// Stand-in for Google Play services' Status: the status code of an API call (0 success, 16
// canceled) and its message.
package com.google.android.gms.common.api;

public final class Status implements Result {
	private static final int CANCELED = 16;

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}

	public boolean isCanceled() {
		return statusCode == CANCELED;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
