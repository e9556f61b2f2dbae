// Stand-in for Google Play services' GoogleApiClient: connect() reports onConnected to the
// client's callbacks from the main thread's queue, as the real client does once it is connected;
// disconnect() ends the client. The stand-in's connection never fails, so the failure listener
// is never told.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable connected = new Runnable() {
		@Override
		public void run() {
			if (connectionCallbacks != null)
				connectionCallbacks.onConnected(null);
		}
	};

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		connectionCallbacks = builder.connectionCallbacks;
	}

	public void connect() {
		handler.post(connected);
	}

	public void disconnect() {
		handler.removeCallbacks(connected);
	}

	public Context getContext() {
		return context;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private ConnectionCallbacks connectionCallbacks;

		public Builder(Context context) {
			this.context = context;
		}

		/** Every API of the stand-in is open to every client. */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks = callbacks;
			return this;
		}

		/** The stand-in's connection never fails, so the listener is not kept. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
