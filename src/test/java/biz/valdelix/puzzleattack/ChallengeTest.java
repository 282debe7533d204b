package biz.valdelix.puzzleattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.google.ads.AdSpec;
import com.google.ads.GoogleAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	private PuzzleAttackGame game;

	@Before
	@After
	public void serversUp() throws Exception {
		Servers.start();
	}

	/** Opens the game as the challenge page's link does; weights pick the layout (index 1: AdSense). */
	private void open(String session, String d, String guest, byte[] adWeights) throws InterruptedException {
		// Saved before the activity is built, so the game starts with these weights: { 1, 0 } for
		// plain play and { 0, 1 } for the AdSense test below.
		App.Adv.save(App.instance, new App.Adv("ad", "http://ad.example/", adWeights, "puzzle"));
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("puzzleattack://game?JSESSIONID=" + session + "&d=" + d + "&guest=" + guest));
		// Fails the test if the manifest would route this custom-scheme link to any activity other
		// than PuzzleAttackGame.
		assertEquals(PuzzleAttackGame.class.getName(),
				App.instance.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		game = Robolectric.buildActivity(PuzzleAttackGame.class, link).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog is captured first, so the wait tracks that dialog even when an error
		// alert becomes the latest dialog, as it does with the servers down.
		Helpers.waitUntil(() -> !loading.isShowing());
	}

	private String movesText() {
		return ((TextView) game.findViewById(R.id.movesLeftTextView)).getText().toString();
	}

	/** Plays the first easy level, which each new session is served first: . 3 2 2 over . 2 3 3 */
	private void playFirstEasyLevel() throws InterruptedException {
		PuzzleAttackGamePanel panel = (PuzzleAttackGamePanel) game.findViewById(R.id.panel);
		// Moves the ball at column 1, row 6 to column 0, which clears three of the six balls and
		// uses one of the two moves.
		Helpers.swipe(panel, panel.shiftX, panel.model.level, 1, 6, 0);
		assertEquals("1 Moves left", movesText());
		assertEquals(3, panel.model.level.balls.size());
		// On this screen back is undo: it restores both moves and all six balls, and the exit
		// button stays hidden because the level is not done.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("2 Moves left", movesText());
		assertEquals(6, panel.model.level.balls.size());
		assertEquals(View.GONE, game.findViewById(R.id.exit).getVisibility());
		// These two swipes solve the level. After them the exit button appears and the moves text
		// changes to the completion message.
		Helpers.swipe(panel, panel.shiftX, panel.model.level, 1, 6, 0);
		Helpers.swipe(panel, panel.shiftX, panel.model.level, 0, 6, 1);
		assertEquals(View.VISIBLE, game.findViewById(R.id.exit).getVisibility());
		// The online screen writes "Moves left" with a capital M, while Game writes "moves left".
		assertEquals("Level completed!", movesText());
	}

	/**
	 * Main's infinite challenge button starts the web view activity, and that activity loads the
	 * challenge page first.
	 */
	@Test
	public void webViewOpensTheChallengeAndForwardsGameLinks() {
		Helpers.adConfigFresh();
		Main main = Robolectric.setupActivity(Main.class);
		main.findViewById(R.id.infiniteChallenge).performClick();
		PuzzleAttackWebView page = Robolectric
				.buildActivity(PuzzleAttackWebView.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://www.game-site.example/puzzleattack/game.jsp", shadow.getLastLoadedUrl());
		String link = "puzzleattack://game?JSESSIONID=abc&d=easy&guest=true";
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(page).getNextStartedActivity().getDataString());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.game-site.example/puzzleattack/rules.jsp");
		// After the rules page link, back does not call goBack even though the web view reports it
		// could go back.
		shadow.setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, shadow.getGoBackInvocations());
		// An outside link is loaded into the web view itself. From then on back calls goBack once
		// and reports the key as handled.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
		assertEquals("http://elsewhere.example/", shadow.getLastLoadedUrl());
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadow.getGoBackInvocations());
	}

	/**
	 * A non-guest session sends one result for the finished level, keyed by its session id, and
	 * the exit button then closes the screen.
	 */
	@Test
	public void onlineGameSendsTheResultOfAPlayer() throws Exception {
		open("player-session", "easy", "false", new byte[] { 1, 0 });
		assertEquals("2 Moves left", movesText());
		playFirstEasyLevel();
		Helpers.waitUntil(() -> Servers.results.containsKey("player-session"));
		// The sent string is compared whole, so any change in what the game posts for this play
		// breaks the test.
		assertEquals("x4FcAP 283whe 9331 312314 1324322", Servers.results.get("player-session"));
		game.findViewById(R.id.exit).performClick();
		assertTrue(game.isFinishing());
	}

	/**
	 * A guest sends nothing, so there is no result to wait for. The fixed sleep gives an unwanted
	 * post time to arrive before the check.
	 */
	@Test
	public void onlineGameOfAGuestSendsNothing() throws Exception {
		open("guest-session", "easy", "true", new byte[] { 1, 0 });
		playFirstEasyLevel();
		Thread.sleep(300);
		assertFalse(Servers.results.containsKey("guest-session"));
		// Menu item 2 closes the online game screen, as it does in Game.
		shadowOf(game).clickMenuItem(2);
		assertTrue(game.isFinishing());
	}

	/**
	 * The level served for d=medium starts with 3 moves and the level for d=hard with 4, against 2
	 * for easy.
	 */
	@Test
	public void difficultySetsTheMoves() throws Exception {
		open("medium-session", "medium", "true", new byte[] { 1, 0 });
		assertEquals("3 Moves left", movesText());
		open("hard-session", "hard", "true", new byte[] { 1, 0 });
		assertEquals("4 Moves left", movesText());
	}

	@Test
	public void onlineGameWithTheServerDown() throws Exception {
		// With the servers stopped, the level fetch fails and a Network error alert appears
		// instead of a board. Its OK button finishes the activity once the main looper has run.
		Servers.stop();
		open("down-session", "easy", "false", new byte[] { 1, 0 });
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network error", shadowOf(error).getTitle().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());

		// the error dismissed with back, then back once more: the screen closes
		open("down-again", "easy", "false", new byte[] { 1, 0 });
		// Cancelling the alert, as back does on a dialog, leaves the screen open. One more back
		// press, sent as down then up, closes it.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}

	/**
	 * Flattens ad parameters to "name=value" text so lists compare as strings; for example, client
	 * "client" becomes "client=client".
	 */
	private static List<String> names(List<AdSpec.Parameter> parameters) {
		List<String> names = new ArrayList<String>();
		for (AdSpec.Parameter p : parameters) {
			names.add(p.name + "=" + p.value);
		}
		return names;
	}

	@Test
	public void adSensePathPassesItsSpecToTheAdView() throws Exception {
		open("ad-session", "easy", "true", new byte[] { 0, 1 });
		// The AdSense view gets its parameters after the level loads, so the test polls until they
		// are set.
		Helpers.waitUntil(() -> ((GoogleAdView) game.findViewById(R.id.adview)).parameters != null);
		List<String> sent = names(((GoogleAdView) game.findViewById(R.id.adview)).parameters);
		assertTrue(sent.contains("client=YOUR_ADSENSE_CLIENT_ID"));
		assertTrue(sent.contains("keywords=puzzle"));
		// No country was given for the game's spec, so no gl parameter is sent.
		assertFalse(sent.toString().contains("gl="));
		assertEquals("2 Moves left", movesText());

		ExtendedAdSenseSpec spec = new ExtendedAdSenseSpec("client");
		assertEquals("[client=client]", names(spec.generateParameters(game)).toString());
		// The setters return the spec, so they chain. Country and city are added as gl and gcs
		// only once set, after client and in that order.
		spec.setUserCountry("SI").setUserCity("Ljubljana");
		assertEquals("[client=client, gl=SI, gcs=Ljubljana]", names(spec.generateParameters(game)).toString());
	}

	/**
	 * Game hands itself to its AdWhirl layout as the callback and caps the ad at 320 by 50 dp. The
	 * cap is scaled by densityFactor and truncated, so a factor of 1.5 gives 480 by 75.
	 */
	@Test
	public void gameSetsUpItsAdWhirlLayout() {
		Game level = Robolectric.buildActivity(Game.class,
				new Intent(App.instance, Game.class).putExtra("diff", 0).putExtra("levelIndex", 0)).setup().get();
		AdWhirlLayout ads = (AdWhirlLayout) level.findViewById(R.id.adwhirl_layout);
		assertSame(level, ads.adWhirlInterface);
		assertEquals((int) (320 * App.instance.densityFactor), ads.maxWidth);
		assertEquals((int) (50 * App.instance.densityFactor), ads.maxHeight);
	}
}
