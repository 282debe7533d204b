/*
 * Preference screen built from an XML resource, plus static readers that other classes call for
 * stored settings: vibration is on by default, the theme is "dark", and continuing the last game
 * at startup is off.
 */
package biz.valdelix.puzzleattack;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Pref extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		addPreferencesFromResource(R.xml.pre);

	}

	/**
	 * The default applies only while the key has never been stored.
	 */
	public static boolean isVibraOn(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("vibra", true);
	}
	
	public static String getTheme(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getString("theme", "dark");
	}

	public static boolean isContinueLastGameAtStartup(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(
				"continue_last_game_at_startup", false);
	}
}
