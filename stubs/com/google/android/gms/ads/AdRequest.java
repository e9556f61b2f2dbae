// Stand-in for Google Mobile Ads' AdRequest: the keywords and location an ad is asked for with.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
	private final Set<String> keywords;
	private final Location location;

	private AdRequest(Builder builder) {
		keywords = builder.keywords;
		location = builder.location;
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public Location getLocation() {
		return location;
	}

	public static final class Builder {
		private final Set<String> keywords = new HashSet<String>();
		private Location location;

		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
