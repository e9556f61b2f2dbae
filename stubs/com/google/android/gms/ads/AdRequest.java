// Stand-in for Google Mobile Ads' AdRequest: no ad is fetched, so keywords and location are only
// taken.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

	public static final class Builder {
		public Builder addKeyword(String keyword) {
			return this;
		}

		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
