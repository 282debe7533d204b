// Stand-in for the AdWhirl SDK, which no package registry serves: it only keeps the setting.
package com.adwhirl;

public class AdWhirlManager {
	public static long configExpireTimeout;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}
}
