// Stand-in for the AdWhirl SDK, which no package registry serves: it only keeps the settings.
package com.adwhirl;

public class AdWhirlTargeting {
	public static String keywords;
	public static boolean testMode;

	public static void setKeywords(String keywords) {
		AdWhirlTargeting.keywords = keywords;
	}

	public static void setTestMode(boolean testMode) {
		AdWhirlTargeting.testMode = testMode;
	}
}
