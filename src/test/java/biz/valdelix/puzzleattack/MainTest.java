/*
 * Tests the start screen. Covered are the default and stored ad configs, buttons opening help, web
 * pages, settings, the challenge and other apps' market pages, the play button, and the
 * continue-at-startup setting. The play button offers to continue the game stored in "pref", or
 * else asks for a difficulty. open marks the ad config as fresh first, so Main starts without
 * fetching it.
 */
package biz.valdelix.puzzleattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Main open() {
		Helpers.adConfigFresh();
		return Robolectric.setupActivity(Main.class);
	}

	private String moreGamesText(Main main) {
		return ((Button) main.findViewById(R.id.more_games)).getText().toString();
	}

	@Test
	public void startUsesDefaultAdConfigAndDarkBackground() {
		Main main = open();
		// With no stored config, the default ad text is shown and the dark background bg is used.
		assertEquals("Awesome Surprise !", moreGamesText(main));
		assertEquals(R.drawable.bg,
				shadowOf(shadowOf(App.instance.background).getCreatedFromBitmap()).getCreatedFromResId());
	}

	@Test
	public void startKeepsStoredAdConfig() {
		App.Adv.save(App.instance, new App.Adv("Stored ad", "http://stored.example/", new byte[] { 1 }, "k"));
		// Clearing adv and rerunning App.onCreate makes the config load from storage, not from
		// memory.
		App.instance.adv = null;
		App.instance.onCreate();
		assertEquals("Stored ad", moreGamesText(open()));
	}

	@Test
	public void menuOpensItsPages() {
		Main main = open();
		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.how_to_play).performClick();
		assertEquals(main.getString(R.string.how_to_play_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		main.findViewById(R.id.more_games).performClick();
		assertEquals(App.instance.adv.advUrl, shadow.getNextStartedActivity().getDataString());
		main.findViewById(R.id.hall_of_fame_button).performClick();
		assertEquals("http://www.game-studio.example/puzzleattack/halloffame.jsp",
				shadow.getNextStartedActivity().getDataString());
		main.findViewById(R.id.settings_button).performClick();
		assertEquals(Pref.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.infiniteChallenge).performClick();
		assertEquals(PuzzleAttackWebView.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		int[] images = { R.id.phit_img, R.id.fling_img, R.id.hit_ball_img };
		String[] apps = { "biz.valdelix.phitdroid.fifth", "biz.valdelix.shot.fourth2", "biz.valdelix.coloris3" };
		for (int i = 0; i < images.length; i++) {
			// These images react to ACTION_DOWN, not to a click, and each opens the market details
			// page of its app.
			main.findViewById(images[i]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertEquals("market://details?id=" + apps[i], shadow.getNextStartedActivity().getDataString());
		}
	}

	private void storeLastGame(int levelIndex, int diff) {
		App.instance.getSharedPreferences("pref", 0).edit().putInt("level", levelIndex).putInt("diff", diff).commit();
	}

	private void assertOpensGame(Main main, int levelIndex, int diff) {
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		assertEquals(levelIndex, game.getIntExtra("levelIndex", -1));
		assertEquals(diff, game.getIntExtra("diff", -1));
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playAsksToContinueTheStoredGame() {
		storeLastGame(3, 4);
		Main main = open();
		main.findViewById(R.id.play_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Stored level 3 with diff 4 reads "Level 4 Medium, pack 2". The index is shown plus one,
		// and diffs 3 to 5 are pack 2's easy, medium and hard.
		assertEquals("Level 4 Medium, pack 2", shadowOf(ask).getMessage());
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertOpensGame(main, 3, 4);
		main.findViewById(R.id.play_button).performClick();
		// Declining opens the difficulty dialog.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(main.getString(R.string.select_difficulty_level), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void difficultyDialogOpensLevelsOfEachPack() {
		Main main = open();
		// Button order matches diff values 0 to 5, which is why the loop index is the expected
		// diff.
		int[] buttons = { R.id.easy_button, R.id.medium_button, R.id.hard_button, R.id.easy_button2, R.id.medium_button2,
				R.id.hard_button2 };
		for (int diff = 0; diff < buttons.length; diff++) {
			main.findViewById(R.id.play_button).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(buttons[diff]).performClick();
			Intent levels = shadowOf(main).getNextStartedActivity();
			assertEquals(Levels.class.getName(), levels.getComponent().getClassName());
			assertEquals(diff, levels.getIntExtra("diff", -1));
		}
	}

	@Test
	public void continueAtStartupOpensTheStoredGame() {
		Pref pref = Robolectric.setupActivity(Pref.class);
		((CheckBoxPreference) pref.findPreference("continue_last_game_at_startup")).setChecked(true);
		// With the setting on but no game stored, nothing starts. Once a game is stored, opening
		// Main starts Game directly.
		assertNull(shadowOf(open()).getNextStartedActivity());
		storeLastGame(7, 2);
		assertOpensGame(open(), 7, 2);
	}
}
