/*
 * Runs one puzzle level that is opened from a data URI. onCreate reads the session id, difficulty
 * and guest flag from the URI's query parameters and downloads the serialized level bytes on a
 * background task. It then builds the layout (with or without an ad view), the Level and the
 * Model, and hands them to the game panel. The panel calls back into refreshMovesLeftText after
 * each move and into levelCompleted once the board is cleared. levelCompleted posts to the same
 * server endpoint on its own thread when the guest flag is "false", and the back key undoes a move
 * once a model exists.
 */
package biz.valdelix.puzzleattack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.valdelix.puzzleattack.model.Level;
import biz.valdelix.puzzleattack.model.Model;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PuzzleAttackGame extends Activity {

	private static final String COMPANY_NAME = "Example Games";
	private static final String APP_NAME = "Puzzle Attack";
	private static final String CHANNEL_ID = "YOUR_AD_CHANNEL_ID";
	private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";

	private PuzzleAttackGamePanel panel;
	/**
	 * Assigned only after the level has loaded, so refreshMovesLeftText must not run before that
	 * point.
	 */
	public TextView moveLeftTextView;
	private Model model;
	private Display display;
	private Imgs imgs;
	private Level level;

	/**
	 * Sent as a Cookie header on both the level download and the result upload.
	 */
	private String JSESSIONID;
	private String difficulty;

	/**
	 * Compared against "false" in levelCompleted; any other value, or a missing parameter, skips
	 * the upload.
	 */
	private String guest;

	private AsyncTask<Void, Void, byte[]> task;
	private Button exitButton;
	private GoogleAdView googleAdView;

	private static final String rpc = "https://www.game-server.example/puzzleattack/game/SS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		final Activity activity = this;

		// Without a data URI no content view is set and model stays null, so the back key falls
		// through to the default handling.
		if (getIntent().getData() == null)
			return;
		JSESSIONID = getIntent().getData().getQueryParameter("JSESSIONID");
		difficulty = getIntent().getData().getQueryParameter("d");
		guest = getIntent().getData().getQueryParameter("guest");
		task = null;
		final ProgressDialog pd = ProgressDialog.show(activity,
				"Please wait...", "Loading...");
		pd.setCancelable(true);
		// task is reset to null above and only assigned after the dialog is shown, so a cancel
		// before the task exists leaves the activity open; after that, cancelling finishes it.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					try {
						activity.finish();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		});
		pd.show();

		task = new AsyncTask<Void, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Void... p) {
				HttpURLConnection conn = null;
				InputStream is = null;
				ObjectInputStream ois = null;
				byte[] data = null;
				try {
					URL url = new URL(rpc + "?d=" + difficulty);

					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("Cookie", "JSESSIONID="
							+ JSESSIONID + ";");

					is = conn.getInputStream();
					// resolveClass rejects every class descriptor except byte[], so the response
					// must be a single serialized byte array; anything else raises
					// InvalidClassException, which the catch below turns into null.
					ois = new ObjectInputStream(is) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc)
								throws IOException, ClassNotFoundException {
							if (!byte[].class.getName().equals(desc.getName()))
								throw new InvalidClassException(desc.getName(),
										"Unexpected class in level data");
							return super.resolveClass(desc);
						}
					};
					data = (byte[]) ois.readObject();
				} catch (Exception e) {
					data = null;
				} finally {
					if (conn != null)
						conn.disconnect();

					if (is != null)
						try {
							is.close();
						} catch (Exception e1) {
						}
					if (ois != null)
						try {
							ois.close();
						} catch (Exception e) {
						}
				}
				return data;
			}

			@Override
			protected void onPostExecute(byte[] data) {
				pd.dismiss();

				if (data != null) {
					getWindow().getDecorView().setBackgroundColor(Color.BLACK);
					imgs = Imgs.getInstance(getApplicationContext(), display
							.getWidth(), display.getHeight() - 48 - 32);

					// Both branches must provide views with the ids panel, movesLeftTextView and
					// exit, because the lookups after this if/else are shared by both layouts.
					if (App.instance.adv.rnd() == 1) {
						gad();
					} else {
						setContentView(R.layout.puzzle_attack_game);
						exitButton = (Button) findViewById(R.id.exit);
						exitButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}

					level = new Level();
					level.read(0, data);
					model = new Model(level);
					// The move budget is set after read, so these values override whatever the
					// level data set: easy 2, medium 3, hard 4; any other difficulty keeps the
					// value from the data.
					if (difficulty.equals("easy"))
						level.moves = 2;
					else if (difficulty.equals("medium"))
						level.moves = 3;
					else if (difficulty.equals("hard"))
						level.moves = 4;

					panel = (PuzzleAttackGamePanel) findViewById(R.id.panel);
					FrameLayout.LayoutParams panelLayout = (FrameLayout.LayoutParams) panel
							.getLayoutParams();
					panel.setKeepScreenOn(true);
					panel.imgs = imgs;
					panel.model = model;
					panel.game = PuzzleAttackGame.this;
					panel.setBackgroundColor(Color.BLACK);
					// The panel is Level.HEIGHT cells tall, and shiftX centres the board: for
					// example, a 480-pixel display with 60-pixel cells and a board 6 cells wide
					// gives (480 - 360) / 2 = 60.
					panelLayout.height = Imgs.width * Level.HEIGHT;
					panel.shiftX = (display.getWidth() - Imgs.width * Level.WIDTH) / 2f;

					moveLeftTextView = (TextView) findViewById(R.id.movesLeftTextView);

					Util.showMsg(PuzzleAttackGame.this,
							"Press menu button and see options", Util.MSG_GAME_MENU);

					// Called last, because it needs both level and moveLeftTextView to be
					// assigned.
					refreshMovesLeftText();
				} else {
					// On a null download the dialog's OK button closes the activity, since nothing
					// was set up to play.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity).setTitle("Network error").setMessage(
							"Please try again...");
					builder.setIcon(R.drawable.icon);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									activity.finish();
								}
							});
					builder.show();
				}
			}
		};
		task.execute();
	}

	/**
	 * Uses the ad layout and wires its exit button, then builds the ad request on the UI thread in
	 * onPostExecute with whatever address list the background step returns.
	 */
	private void gad() {
		setContentView(R.layout.puzzle_attack_game_g);
		googleAdView = (GoogleAdView) findViewById(R.id.adview);
		exitButton = (Button) findViewById(R.id.exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		AsyncTask<Void, Void, List<Address>> task = new AsyncTask<Void, Void, List<Address>>() {
			@Override
			protected List<Address> doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(List<Address> result) {
				// Masking with 0xffffff drops the alpha byte, so the colours become the RGB
				// strings "606000" and "ffffaa".
				ExtendedAdSenseSpec adSenseSpec = (ExtendedAdSenseSpec) new ExtendedAdSenseSpec(
						CLIENT_ID).setCompanyName(COMPANY_NAME).setAppName(
						APP_NAME).setKeywords(App.instance.adv.keywords)
						.setChannel(CHANNEL_ID)
						.setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
						.setAdTestEnabled(false).setColorBackground(
								Long.toHexString(0xff606000 & 0xffffff))
						.setColorBorder(
								Long.toHexString(0xffffffaa & 0xffffff))
						.setExpandDirection(AdSenseSpec.ExpandDirection.BOTTOM);

				String cc = null;
				String ct = null;

				// Each address overwrites cc and ct when it has a value, and spaces in the area
				// become "+"; the loop stops as soon as both are known.
				if (result != null) {
					for (Address a : result) {
						Log.e("", "CC TRY " + cc + " " + a);
						if (a.getCountryCode() != null)
							cc = a.getCountryCode();
						if (a.getAdminArea() != null)
							ct = a.getAdminArea().replaceAll(" ", "\\+");

						if (cc != null && ct != null)
							break;
					}
				}

				Log.e("", "CC " + cc + " " + ct);

				if (cc != null)
					adSenseSpec.setUserCountry(cc);
				if (ct != null)
					adSenseSpec.setUserCity(ct);

				// Ads refresh every 180 seconds.
				googleAdView.setAutoRefreshSeconds(3 * 60);
				googleAdView.showAds(adSenseSpec);
			}
		};
		task.execute();
	}

	/**
	 * isDone is checked first, so a cleared board shows the completion message even when no moves
	 * are left; otherwise zero moves turns the text red with an undo hint, and any other count is
	 * shown in grey.
	 */
	public void refreshMovesLeftText() {
		if (level.isDone()) {
			moveLeftTextView.setTextColor(Color.GREEN);
			moveLeftTextView.setText("Level completed!");
		} else if (level.moves == 0) {
			moveLeftTextView.setTextColor(Color.RED);
			moveLeftTextView.setText(level.moves
					+ " Moves left\nPress back button (arrow) to undo");
		} else {
			moveLeftTextView.setText(level.moves + " Moves left");
			moveLeftTextView.setTextColor(Color.LTGRAY);
		}
	}

	/**
	 * Called from the panel's removal animation, so it runs on the UI thread; it reveals the exit
	 * button before refreshing the text.
	 */
	public void levelCompleted() {
		exitButton.setVisibility(View.VISIBLE);
		refreshMovesLeftText();

		// The upload runs on a new thread because a blocking HTTP call cannot run on the UI
		// thread.
		if ("false".equals(guest)) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					URL url;
					HttpURLConnection conn = null;
					DataOutputStream dos = null;
					try {
						url = new URL(rpc);

						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestProperty("Cookie", "JSESSIONID="
								+ JSESSIONID + ";");
						conn.setDoOutput(true);
						dos = new DataOutputStream(conn.getOutputStream());

						// The body is a fixed sequence of two modified-UTF-8 strings followed by
						// three 8-byte longs, written in this order.
						dos.writeUTF("x4FcAP");
						dos.writeUTF("283whe");
						dos.writeLong(9331l);
						dos.writeLong(312314l);
						dos.writeLong(1324322l);

						// getResponseCode sends the request and waits for the reply; the status is
						// only logged.
						int code = conn.getResponseCode();
						Log.e("", code + " " + conn.getResponseMessage());
					} catch (IOException e) {
						// Toast must be shown on the UI thread, so the error is posted there from
						// this worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PuzzleAttackGame.this, "Network error, the result was not sent",
										Toast.LENGTH_LONG).show();
							}
						});
					} finally {
						if (conn != null)
							conn.disconnect();
						if (dos != null)
							try {
								dos.close();
							} catch (Exception e) {
							}
					}

				}
			};
			Thread t = new Thread(r);
			t.start();
		}
	}

	/**
	 * Adds a single Exit item with id 2; onOptionsItemSelected finishes the activity for that id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem exit = menu.add(0, 2, 0, "Exit");
		exit.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			finish();
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the level is still loading or failed to load, back keeps its default
			// behaviour; otherwise it undoes one move, updates the text, redraws the board and
			// consumes the key.
			if (model == null)
				return super.onKeyDown(keyCode, event);
			model.level.undo();
			refreshMovesLeftText();
			panel.invalidate();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
