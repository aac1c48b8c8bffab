// Stand-in for the ads SDK's banner view, which the registries here do not serve: a plain,
// empty View that layouts can inflate. No ad is ever fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the request and loads nothing: there is no ad service here. */
	public void loadAd(AdRequest request) {
	}
}
