/*
 * Shows a banner ad to users without the pro product and hides it for the others. On creation it
 * checks both the cached flag and the billing client, loads an ad with keyword targeting and
 * connects the location client. Once connected, the ad is reloaded with the last known location
 * and stays hidden until that ad loads. onResume hides the banner again if the pro flag has turned
 * true since creation.
 */
package de.lr.intellitime;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class AdEnabledActivity extends NavigationDrawerActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	protected AdView adView;
	private GoogleApiClient googleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();

		// The layout holding this banner must already be set by the superclass, or findViewById
		// returns null and the calls below fail.
		adView = (AdView) findViewById(R.id.activity_main_ad_banner);

		// The flag is set only from billing callbacks, which may not have run yet, so the billing
		// client is asked directly as well.
		if (!isProVersion && !billingProcessor.isPurchased(AbsFabricActivity.productId_pro)) {
			AdRequest.Builder builder = new AdRequest.Builder();

			builder.addKeyword("time tracking");
			builder.addKeyword("time recording");
			builder.addKeyword("freelancer");

			adView.loadAd(builder.build());
			// Connected only here, so the location reload in onConnected never reaches a pro user.
			googleApiClient.connect();
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isProVersion) {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Reload the banner with the last known location; it is shown again by the listener
		Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		if (location != null) {
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.setLocation(location);
			// If the location request never loads, the banner stays hidden rather than showing the
			// earlier keyword ad.
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}
			});
			adView.loadAd(builder.build());
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnectionSuspended(int i) {

	}
}
