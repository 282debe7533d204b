/*
 * Holds process-wide state for the game: the screen size in portrait order, the display density, a
 * theme background bitmap scaled to the full screen, and the current ad record. onCreate publishes
 * the instance in a static field and loads the stored ad record. It then measures the display and
 * builds the background, which must come after the sizes are known. updateAdvConditionally
 * throttles a background download that parses a binary reply into an Adv. On the UI thread it
 * stores that Adv both in memory and in a private file for the next launch.
 */
package biz.valdelix.puzzleattack;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class App extends Application {
	/**
	 * Set in onCreate; Bg, Game and Adv.save read it, so they depend on the Application having
	 * been created first.
	 */
	public static App instance;

	public static int screenWidth;
	public static int screenHeight;

	public Bitmap background;

	static public final boolean KOREA = false;

	public Adv adv;

	public float densityFactor;

	private String currentTheme;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		adv = Adv.load(this);

		final Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		final DisplayMetrics m = getResources().getDisplayMetrics();
		densityFactor = m.density;
		// Width takes the shorter side and height the longer, so an 800x480 landscape reading
		// still gives 480x800.
		screenWidth = Math.min(d.getWidth(), d.getHeight());
		screenHeight = Math.max(d.getWidth(), d.getHeight());

		initBg();
	}

	public void initBg() {
		final String s = Pref.getTheme(this);
		// Decoding and scaling happen only on the first call or after the stored theme changes;
		// any theme other than light gets the default image.
		if (currentTheme == null || !s.equals(currentTheme)) {
			currentTheme = s;
			if (s.equals("light")) {
				background = BitmapFactory.decodeResource(getResources(), R.drawable.bg2);
				background = Bitmap.createScaledBitmap(background, screenWidth, screenHeight, true);
			} else {
				background = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
				background = Bitmap.createScaledBitmap(background, screenWidth, screenHeight, true);
			}
		}
	}

	private Bitmap loadBitmap(final int resId, final int width, final int height) {
		final Drawable d = getResources().getDrawable(resId);
		d.setBounds(0, 0, width, height);
		final Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(b);
		d.draw(c);
		return b;
	}

	public void updateAdvConditionally() {
		final SharedPreferences p = getSharedPreferences("app_adv", MODE_PRIVATE);
		final long lt = p.getLong("lastUpdateTime", 0);
		// 3 minutes is 180000 ms. The timestamp is written before the download starts, so a failed
		// fetch also waits out the full interval.
		if (lt + 1000 * 60 * 3 < System.currentTimeMillis()) {
			p.edit().putLong("lastUpdateTime", System.currentTimeMillis()).commit();
			updateAdv();
		}
	}

	private void updateAdv() {
		new AsyncTask<Void, Void, Adv>() {
			@Override
			protected Adv doInBackground(final Void... params) {
				// Stays 0 if the package lookup fails, and is still sent in the query.
				int curVersion = 0;
				try {
					final PackageInfo pi = getPackageManager().getPackageInfo("biz.valdelix.puzzleattack",
							0);
					curVersion = pi.versionCode;
				} catch (final Exception e) {
				}
				HttpURLConnection conn = null;

				InputStream is = null;
				DataInputStream d = null;
				try {
					final URL updateURL = new URL("https://ads-server.example/adv?app=biz.valdelix.puzzleattack&v="
							+ curVersion + "&korea=" + KOREA);

					conn = (HttpURLConnection) updateURL.openConnection();

					conn.addRequestProperty("Cache-Control", "no-cache");
					final int responseCode = conn.getResponseCode();
					// Reply layout is the ad text and URL as modified-UTF strings, one signed byte
					// count N, N weight bytes, then the keyword string; non-200 responses fall
					// through to the null return.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						d = new DataInputStream(is);

						final String advText = d.readUTF();
						final String advUrl = d.readUTF();
						final byte len = d.readByte();
						// A signed byte caps the count at 127; zero or negative counts reject the
						// reply.
						if (len <= 0) {
							return null;
						}
						final byte[] adsDiv = new byte[len];

						boolean hasWeight = false;
						for (int i = 0; i < len; i++) {
							adsDiv[i] = d.readByte();
							if (adsDiv[i] > 0) {
								hasWeight = true;
							}
						}
						// At least one positive weight is required, so Adv.rnd never draws from an
						// empty list for a downloaded record.
						if (!hasWeight) {
							return null;
						}
						final String keywords = d.readUTF();

						return new Adv(advText, advUrl, adsDiv, keywords);
					}
				} catch (final Exception e) {
					Log.e("EE", "e", e);
				} finally {

					if (conn != null) {
						conn.disconnect();
					}
					if (is != null) {
						try {
							is.close();
						} catch (final Exception e) {
						}
					}
					if (d != null) {
						try {
							d.close();
						} catch (final Exception e) {
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Adv result) {
				// Runs on the UI thread; a null result keeps the current Adv unchanged.
				if (result != null) {
					Adv.save(App.this, result);
				}
			}
		}.execute();
	}

	public static class Adv implements Serializable {
		/**
		 * Transient, so it is rebuilt lazily from adsDiv after deserialization.
		 */
		private transient ArrayList<Byte> rnd;

		public final String advText;
		public final String advUrl;
		private final byte[] adsDiv;
		public final String keywords;

		public Adv(final String advText, final String advUrl, final byte[] adsDiv, final String keywords) {
			this.advText = advText;
			this.advUrl = advUrl;
			this.adsDiv = adsDiv;
			this.keywords = keywords;
		}

		/**
		 * Weighted random pick of an index into adsDiv. Each index j appears adsDiv[j] times in
		 * the list, which is shuffled before its head is taken. With adsDiv {1,3} the list is
		 * [0,1,1,1], so 1 comes back with chance 3/4.
		 */
		public byte rnd() {
			if (rnd == null) {
				rnd = new ArrayList<Byte>(10);
				for (byte j = 0; j < adsDiv.length; j++) {
					for (int i = 0; i < adsDiv[j]; i++) {
						rnd.add(j);
					}
				}
			}
			Collections.shuffle(rnd);
			return rnd.get(0);
		}

		/**
		 * Reads the serialized Adv from the private file adv; any failure, such as no file yet or
		 * bad data, falls back to a built-in record with two equal weights.
		 */
		static public Adv load(final Context context) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;

			try {
				fis = context.openFileInput("adv");
				ois = new ObjectInputStream(fis);
				return (Adv) ois.readObject();
			} catch (final Exception e) {
			} finally {
				try {
					fis.close();
				} catch (final Exception e) {
				}
				try {
					ois.close();
				} catch (final Exception e) {
				}
			}

			return new Adv("Awesome Surprise !",
					"market://search?q=pname:(biz.valdelix.phitdroid.third OR biz.valdelix.shot.third)",
					new byte[] { 1, 1 },
					"puzzle+games,free+puzzle+games,brain+games,brain+teaser,free+kids+games,free+games,free+game");
		}

		public static void save(final Context context, final Adv advertisement) {
			// The in-memory copy is replaced before writing, so it changes even if the file write
			// fails; App.instance must already be set.
			App.instance.adv = advertisement;

			FileOutputStream fos = null;
			ObjectOutputStream oos = null;

			try {
				fos = context.openFileOutput("adv", Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(advertisement);
				oos.flush();
			} catch (final Exception e) {
			} finally {
				try {
					fos.close();
				} catch (final Exception e) {
				}
				try {
					oos.close();
				} catch (final Exception e) {
				}
			}
		}
	}
}
