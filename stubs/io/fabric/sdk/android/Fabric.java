// Stand-in for Fabric: with(..) starts nothing and nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	private static final Fabric singleton = new Fabric();

	private Fabric() {
	}

	public static Fabric with(Context context, Kit... kits) {
		return singleton;
	}
}
