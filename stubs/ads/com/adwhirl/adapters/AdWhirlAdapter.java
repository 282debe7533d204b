// Stand-in for the AdWhirl SDK, which no package registry serves: it only keeps the settings.
package com.adwhirl.adapters;

public class AdWhirlAdapter {
	public static String googleAdSenseAppName;
	public static String googleAdSenseChannel;
	public static String googleAdSenseCompanyName;
	public static String googleAdSenseExpandDirection;

	public static void setGoogleAdSenseAppName(String name) {
		googleAdSenseAppName = name;
	}

	public static void setGoogleAdSenseChannel(String channel) {
		googleAdSenseChannel = channel;
	}

	public static void setGoogleAdSenseCompanyName(String name) {
		googleAdSenseCompanyName = name;
	}

	public static void setGoogleAdSenseExpandDirection(String direction) {
		googleAdSenseExpandDirection = direction;
	}
}
