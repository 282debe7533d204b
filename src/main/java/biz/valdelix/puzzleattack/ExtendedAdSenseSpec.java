/*
 * Adds optional user country and city to AdSense ad requests. The chaining setters store them, and
 * generateParameters appends gl and gcs entries for whichever values are non-null.
 */
package biz.valdelix.puzzleattack;

import android.content.Context;

import com.google.ads.AdSenseSpec;
import com.google.ads.AdSpec;

import java.util.ArrayList;
import java.util.List;

public class ExtendedAdSenseSpec extends AdSenseSpec {
	private String mUserCountry;
	private String mUserCity;

	public ExtendedAdSenseSpec(String clientId) {
		super(clientId);
	}

	public String getUserCountry() {
		return mUserCountry;
	}

	public String getUserCity() {
		return mUserCity;
	}

	public ExtendedAdSenseSpec setUserCountry(String userCountry) {
		mUserCountry = userCountry;
		return this;
	}

	public ExtendedAdSenseSpec setUserCity(String userCity) {
		mUserCity = userCity;
		return this;
	}

	@Override
	public List<AdSpec.Parameter> generateParameters(Context context) {
		// The base list is copied into a new ArrayList so entries can be appended to it.
		List<AdSpec.Parameter> parameters = new ArrayList<AdSpec.Parameter>(super.generateParameters(context));

		if (mUserCountry != null) {
			parameters.add(new AdSpec.Parameter("gl", mUserCountry));
		}
		if (mUserCity != null) {
			parameters.add(new AdSpec.Parameter("gcs", mUserCity));
		}
		return parameters;
	}
}
