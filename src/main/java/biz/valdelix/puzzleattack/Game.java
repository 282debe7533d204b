/*
 * Runs one puzzle level. It reads the difficulty and level index from the launching intent, builds
 * a Model from the Level supplied by LevelProvider, and hands imgs, model and itself to the Panel
 * view. The back key undoes a move instead of leaving. The options menu offers exit, next level,
 * settings and an undo hint. refreshMovesLeftText must follow each level change or undo to keep
 * the status line correct. Ads come from an AdWhirl layout. onPause saves the current level and
 * difficulty, and onResume maps the theme preference to the panel's themeMode.
 */
package biz.valdelix.puzzleattack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.valdelix.puzzleattack.model.Level;
import biz.valdelix.puzzleattack.model.Model;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.adapters.AdWhirlAdapter;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.util.List;

public class Game extends Activity implements AdWhirlLayout.AdWhirlInterface {

	private Display d;
	private Model model;
	private Level l;
	private Panel panel;
	private Imgs imgs;

	private Bg bg;

	public int diff;
	public TextView moveLeftTextView;

	private GoogleAdView googleAdView;

	private int levelIndex;

	/**
	 * Static handle to the most recently created Game, set in onCreate.
	 */
	static public Game game;

	private static final String COMPANY_NAME = "Example Studio";
	private static final String APP_NAME = "Puzzle Attack";
	private static final String CHANNEL_ID = "YOUR_CHANNEL_ID";
	private static final String CLIENT_ID = "ca-mb-app-pub-YOUR_PUBLISHER_ID";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		game = this;

		// adwhirl() calls setContentView, so it must run before any findViewById below.
		adwhirl();

		// The height passed is the display height minus 80 pixels.
		imgs = Imgs.getInstance(getApplicationContext(), d.getWidth(), d.getHeight() - 48 - 32);

		// getExtras() must be non-null: the intent has to carry both diff and levelIndex.
		diff = getIntent().getExtras().getInt("diff");
		final LevelProvider lp = LevelProvider.getInstance(getApplicationContext(), diff);
		levelIndex = getIntent().getExtras().getInt("levelIndex");
		l = lp.getLevel(levelIndex);
		model = new Model(l);

		this.panel = (Panel) findViewById(R.id.panel);
		final FrameLayout.LayoutParams panelLayout = (FrameLayout.LayoutParams) panel.getLayoutParams();

		panel.setKeepScreenOn(true);
		panel.imgs = imgs;
		panel.model = model;
		panel.game = this;

		// The panel is made exactly Imgs.width times Level.HEIGHT pixels tall.
		panelLayout.height = Imgs.width * Level.HEIGHT;

		// Centers the board horizontally: with a 480-pixel display and Imgs.width * Level.WIDTH
		// equal to 400, shiftX is 40.
		panel.shiftX = (d.getWidth() - Imgs.width * Level.WIDTH) / 2.0f;

		moveLeftTextView = (TextView) findViewById(R.id.movesLeftTextView);

		// The menu hint is shown only for level indices 0 to 2.
		if (levelIndex < 3)
		{
			final Toast t = Toast.makeText(this, getString(R.string.press_menu_button_and_see_options),
					Toast.LENGTH_LONG);
			t.show();
		}

		refreshMovesLeftText();

		this.bg = (Bg) findViewById(R.id.bg);

	}

	private void adwhirl() {
		setContentView(R.layout.game_adwhirl);

		// 5 minutes is 300000 ms, used as the AdWhirl config expiry.
		final int refreshInterval = 5 * 60 * 1000;

		AdWhirlManager.setConfigExpireTimeout(refreshInterval);

		AdWhirlTargeting.setKeywords("online games gaming");
		AdWhirlTargeting.setTestMode(false);

		AdWhirlAdapter.setGoogleAdSenseAppName(APP_NAME);
		AdWhirlAdapter.setGoogleAdSenseChannel(CHANNEL_ID);
		AdWhirlAdapter.setGoogleAdSenseCompanyName(COMPANY_NAME);
		AdWhirlAdapter.setGoogleAdSenseExpandDirection("BOTTOM");

		final AdWhirlLayout adWhirlLayout = (AdWhirlLayout) findViewById(R.id.adwhirl_layout);

		adWhirlLayout.setAdWhirlInterface(this);

		// Set max ad size to 320x50
		final int MAX_WIDTH = 320;
		final int MAX_HEIGHT = 50;
		// The limit is in pixels scaled by density: at density 1.5 it becomes 480x75.
		adWhirlLayout.setMaxWidth((int) (MAX_WIDTH * App.instance.densityFactor));
		adWhirlLayout.setMaxHeight((int) (MAX_HEIGHT * App.instance.densityFactor));
	}

	/**
	 * Creates and starts the AdSense view on the first call only, then just makes it visible; the
	 * chained setters' result is cast back to ExtendedAdSenseSpec so the extra fields can be set.
	 */
	private void gad2() {

		if (googleAdView == null) {

			googleAdView = (GoogleAdView) findViewById(R.id.adview);
			final ExtendedAdSenseSpec adSenseSpec = (ExtendedAdSenseSpec) new ExtendedAdSenseSpec(CLIENT_ID).setCompanyName(COMPANY_NAME)
					.setAppName(APP_NAME).setKeywords(App.instance.adv.keywords)
					.setChannel(CHANNEL_ID)
					.setAdType(AdSenseSpec.AdType.TEXT_IMAGE).setAdTestEnabled(false)
					.setExpandDirection(AdSenseSpec.ExpandDirection.BOTTOM);

			googleAdView.setAutoRefreshSeconds(180);
			googleAdView.showAds(adSenseSpec);

		}
		googleAdView.setVisibility(View.VISIBLE);

	}

	private void gad() {
		setContentView(R.layout.game_g);

		googleAdView = (GoogleAdView) findViewById(R.id.adview);

		final AsyncTask<Void, Void, List<Address>> task = new AsyncTask<Void, Void, List<Address>>() {
			@Override
			protected List<Address> doInBackground(final Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(final List<Address> result) {

				final ExtendedAdSenseSpec adSenseSpec = (ExtendedAdSenseSpec) new ExtendedAdSenseSpec(CLIENT_ID).setCompanyName(COMPANY_NAME)
						.setAppName(APP_NAME).setKeywords(App.instance.adv.keywords)
						.setChannel(CHANNEL_ID)
						.setAdType(AdSenseSpec.AdType.TEXT_IMAGE).setAdTestEnabled(false)
						.setExpandDirection(AdSenseSpec.ExpandDirection.BOTTOM);

				String country = null;
				String city = null;

				// Takes the first non-null country code and admin area, with spaces turned into
				// '+', across the address list, stopping once both are found; a missing value
				// leaves that field unset on the spec.
				if (result != null) {
					for (final Address a : result) {
						if (a.getCountryCode() != null) {
							country = a.getCountryCode();
						}
						if (a.getAdminArea() != null) {
							city = a.getAdminArea().replaceAll(" ", "+");
						}
						if (country != null && city != null) {
							break;
						}
					}
				}

				if (country != null) {
					adSenseSpec.setUserCountry(country);
				}
				if (city != null) {
					adSenseSpec.setUserCity(city);
				}

				googleAdView.setAutoRefreshSeconds(180);
				googleAdView.showAds(adSenseSpec);
			}
		};

		task.execute();

	}

	/**
	 * Three states in priority order: completed in green, no moves left in red with an undo hint,
	 * otherwise the remaining count in white.
	 */
	public void refreshMovesLeftText() {
		if (l.isDone()) {
			moveLeftTextView.setTextColor(Color.GREEN);
			moveLeftTextView.setText(getString(R.string.level_completed_2));
		} else if (l.moves == 0) {
			moveLeftTextView.setTextColor(Color.RED);
			moveLeftTextView.setText(String.format(getString(R.string.moves_left), l.moves) + "\n"
					+ getString(R.string.press_back_to_undo));

		} else {
			moveLeftTextView.setText(String.format(getString(R.string.moves_left), l.moves));
			moveLeftTextView.setTextColor(Color.WHITE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(0, 2, 0, getString(R.string.exit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		final LevelProvider lp = LevelProvider.getInstance(this, diff);

		// Next level is offered only when the current level is not the last; item ids 2 to 5 match
		// the switch in onOptionsItemSelected.
		if (levelIndex < lp.getNumberOfLevels() - 1) {
			menu.add(0, 3, 0, getString(R.string.next_level)).setIcon(
					android.R.drawable.ic_menu_more);
		}

		menu.add(0, 5, 0, getString(R.string.settings)).setIcon(
				android.R.drawable.ic_menu_preferences);

		menu.add(0, 4, 0, getString(R.string.undo)).setIcon(
				android.R.drawable.ic_menu_revert);

		return true;
	}

	public void nextLevel() {
		final LevelProvider lp = LevelProvider.getInstance(this, diff);

		// Advances only if a next level exists and LevelProvider allows it to be played; otherwise
		// a dialog says either that it is locked or that no levels remain.
		if (levelIndex + 1 < lp.getNumberOfLevels() && lp.canPlay(levelIndex + 1)) {
			levelIndex++;
			l = lp.getLevel(levelIndex);
			model = new Model(l);
			panel.model = model;

			refreshMovesLeftText();

			panel.invalidate();
		} else {

			String title = getString(R.string.level_locked);
			String msg = String.format(getString(R.string.complete_level_first), levelIndex + 1);
			if (levelIndex + 1 >= lp.getNumberOfLevels()) {
				title = getString(R.string.no_more_levels);
				msg = title;
			}

			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(title).setMessage(msg);
			b.setIcon(R.drawable.icon);
			b.setPositiveButton(getString(R.string.ok), null);
			b.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case 2:
			finish();
			break;
		case 3:
			nextLevel();
			break;
		// Undo itself is on the back key; this item only shows how to use it.
		case 4:
			final Toast t = Toast.makeText(this, getString(R.string.back_button_to_undo), Toast.LENGTH_LONG);
			t.show();
			break;
		case 5:
			final Intent i = new Intent(this, Pref.class);
			startActivity(i);
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes back, so it never closes the activity; leaving goes through the
		// exit menu item.
		case KeyEvent.KEYCODE_BACK:
			model.level.undo();

			refreshMovesLeftText();

			panel.invalidate();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		storeLastGame();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// light maps to 1, dark to 2 and anything else to 3; initBg then reloads the background
		// only if the theme changed.
		if (Pref.getTheme(this).equals("light")) {
			panel.themeMode = 1;
		} else if (Pref.getTheme(this).equals("dark")) {
			panel.themeMode = 2;
		} else {
			panel.themeMode = 3;
		}

		App.instance.initBg();
	}

	private void storeLastGame() {
		final SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
		final SharedPreferences.Editor edit = settings.edit();
		// Both values go through the same editor, so the single commit writes them together.
		edit.putInt("level", levelIndex);
		edit.putInt("diff", diff).commit();
	}

	@Override
	public void adWhirlGeneric() {
	}

}
