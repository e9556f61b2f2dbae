// Stand-in for Google Mobile Ads' AdListener: told when an AdView has loaded an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
