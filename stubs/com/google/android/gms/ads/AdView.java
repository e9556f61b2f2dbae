// Stand-in for Google Mobile Ads' AdView: a banner-sized placeholder (the word "Ad" on a solid
// background) that serves no ad; loadAd takes the request and reports a load to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		setBackgroundColor(0xFFE0E0E0);
		setTextColor(0xFF424242);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null)
			adListener.onAdLoaded();
	}
}
