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
	 * Keys and defaults here must match R.xml.pre: vibration on, theme "dark", no continue at
	 * startup.
	 */
	public static boolean isVibraOn(Context c) {
		boolean b = PreferenceManager.getDefaultSharedPreferences(c).getBoolean("vibra", true);
		return b;
	}
	
	public static String getTheme(Context c) {
		String b = PreferenceManager.getDefaultSharedPreferences(c).getString("theme", "dark");
		return b;
	}

	public static boolean isContinueLastGameAtStartup(Context c) {
		boolean b = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(
				"continue_last_game_at_startup", false);
		return b;
	}
}
