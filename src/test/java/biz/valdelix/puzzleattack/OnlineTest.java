package biz.valdelix.puzzleattack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private static final String PROFILE_PAGE = "http://www.game-studio.example/profile/profile.jsp?app=puzzleattack";

	@Before
	@After
	public void serversUp() throws Exception {
		Servers.start();
		LevelProvider.clear();
	}

	/** Waits for the work behind the "Please wait" dialog that is showing now. */
	private static void waitForLoading() throws InterruptedException {
		// Captured before waiting, so a later error alert does not replace the dialog being
		// watched.
		Dialog loading = ShadowDialog.getLatestDialog();
		Helpers.waitUntil(() -> !loading.isShowing());
	}

	private static void assertNetworkErrorShown() {
		assertEquals(App.instance.getString(R.string.network_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static MyProfile openProfileLink(String uid) throws InterruptedException {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("puzzleattack://profile?action=profile&uid=" + uid));
		assertEquals(MyProfile.class.getName(), App.instance.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		MyProfile profile = Robolectric.buildActivity(MyProfile.class, link).setup().get();
		// An empty uid starts no loading, so there is nothing to wait for; the resulting screen
		// has no profile form.
		if (!uid.isEmpty()) {
			waitForLoading();
		}
		return profile;
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void adConfigIsRefreshedAtMostOnceInThreeMinutes() throws Exception {
		Servers.start("Fresh ad", "http://fresh.example/", "1,1", "fresh");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Opening Main fetches the config in the background. The button text is checked after a
		// pause and resume.
		Helpers.waitUntil(() -> App.instance.adv.advText.equals("Fresh ad"));
		controller.pause().resume();
		Button moreGames = (Button) controller.get().findViewById(R.id.more_games);
		assertEquals("Fresh ad", moreGames.getText().toString());
		moreGames.performClick();
		assertEquals("http://fresh.example/", shadowOf(controller.get()).getNextStartedActivity().getDataString());

		Servers.start("Newer ad", "http://newer.example/", "1", "newer");
		SharedPreferences p = App.instance.getSharedPreferences("app_adv", 0);
		// A config 179 s old is not fetched again, so its timestamp is unchanged. One 181 s old is
		// fetched and replaces the config.
		long lastUpdate = System.currentTimeMillis() - 179 * 1000;
		p.edit().putLong("lastUpdateTime", lastUpdate).commit();
		Robolectric.setupActivity(Main.class);
		assertEquals(lastUpdate, p.getLong("lastUpdateTime", 0));
		p.edit().putLong("lastUpdateTime", lastUpdate - 2000).commit();
		Robolectric.setupActivity(Main.class);
		Helpers.waitUntil(() -> App.instance.adv.advText.equals("Newer ad"));
		assertEquals("http://newer.example/", App.instance.adv.advUrl);
	}

	@Test
	public void completingALevelSyncsProgressOnlyWithAUid() throws Exception {
		// completed with no uid: nothing is sent
		LevelProvider.getInstance(App.instance, 1).levelComplete(0, App.instance);
		// Storing a uid makes the next level completion sync all local progress.
		MyProfile.setUID(App.instance, "player-1");
		Intent i = new Intent(App.instance, Game.class).putExtra("diff", 0).putExtra("levelIndex", 0);
		Game game = Robolectric.buildActivity(Game.class, i).setup().get();
		Panel panel = (Panel) game.findViewById(R.id.panel);
		Helpers.swipe(panel, panel.shiftX, panel.model.level, 1, 6, 0);
		Helpers.swipe(panel, panel.shiftX, panel.model.level, 0, 6, 1);
		Helpers.waitUntil(() -> Servers.progress.containsKey("player-1"));
		// the medium level was completed before the uid was stored, and is sent now too
		assertArrayEquals(new int[] { 1, 1, 0, 0, 0, 0 }, Servers.progress.get("player-1"));
		assertFalse(Servers.progress.containsKey(""));
	}

	@Test
	public void progressTravelsShiftedByOne() {
		// Local -1, 0, 4 and 9 are sent as 0, 1, 5 and 10, and the reply is mapped back down by
		// one.
		MyProfile.ProfileRetrievedFromServer got = MyProfile.synchronizeProgress("shift", -1, 0, 4, -1, -1, 9);
		assertArrayEquals(new int[] { 0, 1, 5, 0, 0, 10 }, Servers.progress.get("shift"));
		assertEquals(-1, got.easy);
		assertEquals(4, got.hard);
		assertEquals(9, got.hard2);
		// A later upload that reports nothing done still returns hard 4, so a lower value does not
		// erase the stored one.
		assertEquals(4, MyProfile.synchronizeProgress("shift", -1, -1, -1, -1, -1, -1).hard);
	}

	@Test
	public void myProfileButton() throws Exception {
		Helpers.adConfigFresh();
		Main main = Robolectric.setupActivity(Main.class);
		// Without a uid, the button opens the profile page at once. With one, it syncs progress
		// first and opens the page after loading.
		main.findViewById(R.id.profile_button).performClick();
		assertEquals(PROFILE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());

		MyProfile.setUID(App.instance, "button");
		main.findViewById(R.id.profile_button).performClick();
		waitForLoading();
		assertEquals(PROFILE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(Servers.progress.containsKey("button"));

		Servers.stop();
		// With the servers down, a network error is shown and no page opens.
		main.findViewById(R.id.profile_button).performClick();
		waitForLoading();
		assertNetworkErrorShown();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void profileLinkUploadsLocalProgressAndSubmitsTheForm() throws Exception {
		LevelProvider.setProgress(App.instance, 4, -1, -1, -1, 2, -1);
		MyProfile profile = openProfileLink("new-player");
		// setProgress values 4 and 2 arrive as 5 and 3, and opening the link stores its uid.
		assertArrayEquals(new int[] { 5, 0, 0, 0, 3, 0 }, Servers.progress.get("new-player"));
		assertEquals("new-player", MyProfile.getUID(App.instance));
		((EditText) profile.findViewById(R.id.nick)).setText("Nick");
		((EditText) profile.findViewById(R.id.comment)).setText("Hello");
		((EditText) profile.findViewById(R.id.website)).setText("nick.example");
		// Saving finishes the activity, keeps the nick locally in "phit_droid_profile" and submits
		// in the background.
		profile.findViewById(R.id.saveAndSubmitButton).performClick();
		assertTrue(profile.isFinishing());
		assertEquals("Nick", App.instance.getSharedPreferences("phit_droid_profile", 0).getString("nick", null));
		Helpers.waitUntil(() -> Servers.profiles.containsKey("new-player"));
		MyProfile.ProfileRetrievedFromServer got = MyProfile.synchronizeProgress("new-player", -1, -1, -1, -1, -1, -1);
		assertEquals("Nick Hello nick.example", got.nickName + " " + got.comment + " " + got.website);
	}

	@Test
	public void profileLinkAdoptsTheServersHigherProgressAndProfile() throws Exception {
		// The server already holds easy 9 and a profile for this uid, so opening the link fills
		// the form and raises local easy progress to 9.
		MyProfile.synchronizeProgress("known", 9, -1, -1, -1, -1, -1);
		MyProfile.submitProfile("Ann", "Hi", "ann.example", "known");
		MyProfile.setUID(App.instance, "known");
		MyProfile profile = openProfileLink("known");
		assertEquals("Ann", text(profile, R.id.nick));
		assertEquals("Hi", text(profile, R.id.comment));
		assertEquals("ann.example", text(profile, R.id.website));
		assertEquals(9, LevelProvider.getLocked(App.instance, 0));
		Levels levels = Robolectric.buildActivity(Levels.class, new Intent(App.instance, Levels.class).putExtra("diff", 0))
				.setup().get();
		((GridView) levels.findViewById(R.id.gridview)).performItemClick(null, 10, 0);
		// With locked at 9, position 10, the next level, opens.
		assertEquals(10, shadowOf(levels).getNextStartedActivity().getIntExtra("levelIndex", -1));
	}

	@Test
	public void profileLinkWithTheServerDownOrNoUid() throws Exception {
		// With the servers down, the profile link shows a network error, and OK finishes the
		// activity.
		Servers.stop();
		MyProfile profile = openProfileLink("offline");
		assertNetworkErrorShown();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(profile.isFinishing());

		assertNull(openProfileLink("").findViewById(R.id.nick));
	}
}
