// Stand-in for the old AdSense for Mobile Apps SDK, which no package registry serves.
package com.google.ads;

import android.content.Context;

import java.util.List;

public interface AdSpec {
	List<Parameter> generateParameters(Context context);

	public static class Parameter {
		public final String name;
		public final String value;

		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}
}
