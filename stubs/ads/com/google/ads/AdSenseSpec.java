// Stand-in for the old AdSense for Mobile Apps SDK, which no package registry serves: the
// parameters of an ad request are the values its setters were given.
package com.google.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdSenseSpec implements AdSpec {
	public enum AdType { TEXT_IMAGE }

	public enum ExpandDirection { BOTTOM }

	private final List<Parameter> parameters = new ArrayList<Parameter>();

	public AdSenseSpec(String clientId) {
		set("client", clientId);
	}

	private AdSenseSpec set(String name, Object value) {
		parameters.add(new Parameter(name, String.valueOf(value)));
		return this;
	}

	public AdSenseSpec setCompanyName(String companyName) {
		return set("company_name", companyName);
	}

	public AdSenseSpec setAppName(String appName) {
		return set("app_name", appName);
	}

	public AdSenseSpec setKeywords(String keywords) {
		return set("keywords", keywords);
	}

	public AdSenseSpec setChannel(String channel) {
		return set("channel", channel);
	}

	public AdSenseSpec setAdType(AdType adType) {
		return set("ad_type", adType);
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
		return set("adtest", adTestEnabled ? "on" : "off");
	}

	public AdSenseSpec setExpandDirection(ExpandDirection expandDirection) {
		return set("expand_direction", expandDirection);
	}

	public AdSenseSpec setColorBackground(String color) {
		return set("color_bg", color);
	}

	public AdSenseSpec setColorBorder(String color) {
		return set("color_border", color);
	}

	@Override
	public List<Parameter> generateParameters(Context context) {
		return parameters;
	}
}
