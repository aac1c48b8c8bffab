// Stand-in for the ads SDK's start-up call, which the registries here do not serve: there is
// no ad service to start, so it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationCode) {
	}
}
