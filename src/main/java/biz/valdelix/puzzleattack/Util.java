/*
 * Shows hint toasts near the top of the screen, rationed by a per-key counter kept in private
 * preferences; the three constants serve as keys.
 */
package biz.valdelix.puzzleattack;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

public class Util {
	public static final String MSG_UNDO = "msg_undo";
	public static final String MSG_GAME_MENU = "msg_game_menu";
	public static final String MSG_LEVEL_DONE = "msg_level_done";

	/* shows the message at most three times per key */
	public static void showMsg(Context ctx, String msg, String key) {
		SharedPreferences pref = ctx.getSharedPreferences("hdos_msg", Context.MODE_PRIVATE);
		// A new key starts at 3 and is committed one lower before showing, so the fourth call
		// shows nothing.
		int i = pref.getInt(key, 3);
		if (i > 0) {
			i--;
			pref.edit().putInt(key, i).commit();
			Toast t = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
			t.setGravity(Gravity.TOP, 0, 96);
			t.show();
		}
	}
}
