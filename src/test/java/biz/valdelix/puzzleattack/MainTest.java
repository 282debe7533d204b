package biz.valdelix.puzzleattack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Main open() {
		Waits.adConfigFresh();
		return Robolectric.setupActivity(Main.class);
	}

	private String moreGamesText(Main main) {
		return ((Button) main.findViewById(R.id.more_games)).getText().toString();
	}

	@Test
	public void startUsesDefaultAdConfigAndDarkBackground() {
		Main main = open();
		assertEquals("Awesome Surprise !", moreGamesText(main));
		assertEquals(R.drawable.bg,
				shadowOf(shadowOf(App.instance.background).getCreatedFromBitmap()).getCreatedFromResId());
	}

	@Test
	public void startKeepsStoredAdConfig() {
		App.Adv.save(App.instance, new App.Adv("Stored ad", "http://stored.example/", new byte[] { 1 }, "k"));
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
			main.findViewById(images[i]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertEquals("market://details?id=" + apps[i], shadow.getNextStartedActivity().getDataString());
		}
	}
}
