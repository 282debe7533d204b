// Stand-in for the old AdSense for Mobile Apps SDK, which no package registry serves: it asks
// the spec for its parameters as an ad request would, keeps them, and shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class GoogleAdView extends View {
	public int autoRefreshSeconds;
	public List<AdSpec.Parameter> parameters;

	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoRefreshSeconds(int seconds) {
		autoRefreshSeconds = seconds;
	}

	public void showAds(AdSpec spec) {
		parameters = spec.generateParameters(getContext());
	}
}
