/*
 * Main menu screen that sends each button to a game screen, a dialog, a web page or a store
 * listing. The last played difficulty and level are read from the "pref" preferences under "diff"
 * and "level", where -1 means nothing was saved. Those values let play() offer to continue, and
 * let onCreate resume at once when the startup setting is on. The profile button syncs level
 * progress on a background task before opening the profile page. The more-games label comes from
 * App.instance.adv and is refreshed in onResume.
 */
package biz.valdelix.puzzleattack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Main extends Activity {

	/**
	 * Kept as a field so onResume can reset its label; it is null until onCreate has looked it up.
	 */
	private Button moreGames;
	/**
	 * Indexed directly by the stored difficulty in play(), so a saved "diff" with no matching
	 * entry here would throw.
	 */
	private String[] diffText;
	private ImageView phit,fling,hit_ball;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is inflated, because the more-games label below reads
		// App.instance.adv.
		App.instance.updateAdvConditionally();
		getWindow().getDecorView().setBackgroundColor(Color.rgb(50, 80, 80));
		setContentView(R.layout.main);
		Button play = (Button) findViewById(R.id.play_button);
		Button howToPlay = (Button) findViewById(R.id.how_to_play);
		moreGames = (Button) findViewById(R.id.more_games);
		Button myProfile = (Button) findViewById(R.id.profile_button);
		Button hallOfFame = (Button) findViewById(R.id.hall_of_fame_button);
		Button infiniteChallenge = (Button) findViewById(R.id.infiniteChallenge);
		Button settings = (Button) findViewById(R.id.settings_button);
		
		// Set here and again in onResume, so a later change to App.instance.adv shows up when the
		// menu returns.
		moreGames.setText(App.instance.adv.advText);
		
		// One listener serves all three store images and tells them apart by reference. It acts
		// only on ACTION_DOWN and returns true for that event on any view, so a single press opens
		// one store page.
		View.OnTouchListener otl=new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret=false;
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					if(v==fling){
					    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=biz.valdelix.shot.fourth2"));
					    startActivity(myIntent);
					}else if(v==phit){
					    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=biz.valdelix.phitdroid.fifth"));
					    startActivity(myIntent);
					}else if(v==hit_ball){
					    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=biz.valdelix.coloris3"));
					    startActivity(myIntent);
					}
					ret=true;
				}
				return ret;
			}
		};
		// The listener reads these fields when a touch happens, so assigning them after the
		// listener is created is enough.
		phit=(ImageView)findViewById(R.id.phit_img);
		fling=(ImageView)findViewById(R.id.fling_img);
		hit_ball=(ImageView)findViewById(R.id.hit_ball_img);
		
		phit.setOnTouchListener(otl);
		fling.setOnTouchListener(otl);
		hit_ball.setOnTouchListener(otl);

		
		// Multiply with 0x9999FFFF darkens the red and green channels of the default background
		// and keeps blue.
		play.getBackground().setColorFilter(0x9999FFFF, PorterDuff.Mode.MULTIPLY);

		howToPlay.getBackground().setColorFilter(0x9999FFFF,
				PorterDuff.Mode.MULTIPLY);
		moreGames.getBackground().setColorFilter(0x9999FFFF,
				PorterDuff.Mode.MULTIPLY);
		myProfile.getBackground().setColorFilter(0x9999FFFF,
				PorterDuff.Mode.MULTIPLY);
		hallOfFame.getBackground().setColorFilter(0x9999FFFF,
				PorterDuff.Mode.MULTIPLY);
		
		settings.getBackground().setColorFilter(0x9999FFFF,
				PorterDuff.Mode.MULTIPLY);

		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == play) {
					play();
				} else if (v == howToPlay) {
					howToPlay();
				} else if (v == moreGames) {
					moreGames();
				} else if (v == myProfile) {
					myProfile();
				} else if (v == hallOfFame) {
					hallOfFame();
				} else if (v == infiniteChallenge) {
					playInfiniteChallenge();
				}else if (v == settings) {
					settings();
				}
			}
		};
		play.setOnClickListener(ocl);
		howToPlay.setOnClickListener(ocl);
		moreGames.setOnClickListener(ocl);
		myProfile.setOnClickListener(ocl);
		hallOfFame.setOnClickListener(ocl);
		infiniteChallenge.setOnClickListener(ocl);
		settings.setOnClickListener(ocl);
		// Loaded before any dialog can be shown, because play() builds its message from this
		// array.
		diffText = getResources().getStringArray(R.array.diff);
		korea();
		// Both values default to -1, so a missing key counts as "no saved game".
		final int lastPlayedDiff = getSharedPreferences("pref", MODE_PRIVATE).getInt("diff", -1);
		final int lastPlayedLevel = getSharedPreferences("pref", MODE_PRIVATE).getInt("level", -1);
		// Auto-continue needs the setting plus both saved values. For example, diff 2 and level 4
		// start Game with levelIndex 4 and diff 2, skipping the menu.
		if (Pref.isContinueLastGameAtStartup(this) && lastPlayedDiff >= 0 && lastPlayedLevel >= 0) {
			continueGame(lastPlayedLevel, lastPlayedDiff);
		}
	}

	/**
	 * levelIndex is zero-based; play() shows it to the user as lastPlayedLevel + 1.
	 */
	private void continueGame(int levelIndex, int diff) {
		Intent i = new Intent(Main.this, Game.class);
		i.putExtra("levelIndex", levelIndex);
		i.putExtra("diff", diff);
		startActivity(i);
	}

	private void korea(){
	}
	private void settings(){
		Intent i=new Intent(this,Pref.class);
		startActivity(i);
		
	}
	private void play() {
		// Read again on each click rather than reused from onCreate, so progress saved since
		// startup is picked up.
		final int lastPlayedDiff = getSharedPreferences("pref", MODE_PRIVATE).getInt(
				"diff", -1);
		final int lastPlayedLevel = getSharedPreferences("pref", MODE_PRIVATE).getInt(
				"level", -1);
		if (lastPlayedDiff >= 0 && lastPlayedLevel >= 0) {
			// Example: saved level 0 and diff 1 give the message "level" text + "1 " +
			// diffText[1]. Yes resumes that game; No falls through to the difficulty picker.
			AlertDialog.Builder b = new AlertDialog.Builder(Main.this)
				.setTitle(getString(R.string.continue_last_game))
				.setMessage(getString(R.string.level) + (lastPlayedLevel + 1)+" "
						+ diffText[lastPlayedDiff]);
			b.setIcon(R.drawable.icon);
			b.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							continueGame(lastPlayedLevel, lastPlayedDiff);
						}
					});
			b.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							showDiffSelectDialog();
						}
					});
			b.show();
		} else {
			showDiffSelectDialog();
		}
	}

	/**
	 * Builds a dialog of six buttons mapped to difficulties 0 to 5, three per row of the layout.
	 * Each one dismisses the dialog and opens Levels with that value in the "diff" extra.
	 */
	private void showDiffSelectDialog() {
		final Dialog d=new Dialog(this);
		d.setContentView(R.layout.dif);
		d.setTitle(getString(R.string.select_difficulty_level));
		final Button easyButton=(Button)d.findViewById(R.id.easy_button);
		final Button mediumButton=(Button)d.findViewById(R.id.medium_button);
		final Button hardButton=(Button)d.findViewById(R.id.hard_button);
		final Button easyButton2=(Button)d.findViewById(R.id.easy_button2);
		final Button mediumButton2=(Button)d.findViewById(R.id.medium_button2);
		final Button hardButton2=(Button)d.findViewById(R.id.hard_button2);
		View.OnClickListener ocl=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stays -1 only when the view matches no button, and then nothing is started.
				int diff=-1;
				if(v==easyButton){
					diff=0;
					d.dismiss();
					Intent i = new Intent(Main.this, Levels.class);
					i.putExtra("diff", diff);
					startActivity(i);
				}else if(v==mediumButton){
					diff=1;
					d.dismiss();
					Intent i = new Intent(Main.this, Levels.class);
					i.putExtra("diff", diff);
					startActivity(i);
				}else if(v==hardButton){
					diff=2;
					d.dismiss();
					Intent i = new Intent(Main.this, Levels.class);
					i.putExtra("diff", diff);
					startActivity(i);
				}else if(v==easyButton2){
					diff=3;
					d.dismiss();
					Intent i = new Intent(Main.this, Levels.class);
					i.putExtra("diff", diff);
					startActivity(i);
				}else if(v==mediumButton2){
					diff=4;
					d.dismiss();
					Intent i = new Intent(Main.this, Levels.class);
					i.putExtra("diff", diff);
					startActivity(i);
				}else if(v==hardButton2){
					diff=5;
					d.dismiss();
					Intent i = new Intent(Main.this, Levels.class);
					i.putExtra("diff", diff);
					startActivity(i);
				}
			}
		};
		easyButton.setOnClickListener(ocl);
		mediumButton.setOnClickListener(ocl);
		hardButton.setOnClickListener(ocl);
		easyButton2.setOnClickListener(ocl);
		mediumButton2.setOnClickListener(ocl);
		hardButton2.setOnClickListener(ocl);
		d.show();
		
	}
	private void playInfiniteChallenge() {
		Intent i = new Intent(Main.this, PuzzleAttackWebView.class);
		startActivity(i);
		
	}
	private void howToPlay() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getString(R.string.app_name));
		b.setMessage(R.string.how_to_play_msg);
		b.setPositiveButton(getString(R.string.ok), null);
		b.show();
	}

	private void moreGames() {
		 Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.instance.adv.advUrl));
		 startActivity(myIntent);
	}
	
	/**
	 * An empty UID opens the profile page straight away. Otherwise the locked state for
	 * difficulties 0 to 5 is sent to the server first, and the page opens only if the sync returns
	 * a result.
	 */
	private void myProfile() {
		final String uid = MyProfile.getUID(Main.this);
		if (!uid.equals("")) {
			// Made non-cancelable so the user cannot act during the sync; onPostExecute dismisses
			// it on both success and failure.
			final ProgressDialog pd = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
			class MyTask extends AsyncTask<Void, Void, MyProfile.ProfileRetrievedFromServer> {

				@Override
				protected MyProfile.ProfileRetrievedFromServer doInBackground(Void... params) {
					// Runs off the UI thread; LevelProvider.getLocked is called once for each of
					// the six difficulties, in order.
					return MyProfile.synchronizeProgress(uid,
							LevelProvider.getLocked(Main.this, 0),
							LevelProvider.getLocked(Main.this, 1),
							LevelProvider.getLocked(Main.this, 2),
							LevelProvider.getLocked(Main.this, 3),
							LevelProvider.getLocked(Main.this, 4),
							LevelProvider.getLocked(Main.this, 5));
				}

				@Override
				protected void onPostExecute(MyProfile.ProfileRetrievedFromServer progress) {
					super.onPostExecute(progress);
					pd.dismiss();
					// A null result is treated as a failed sync, and the user gets a retry message
					// instead of the page.
					if (progress != null) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-studio.example/profile/profile.jsp?app=puzzleattack"));
						startActivity(myIntent);
					} else {
						AlertDialog.Builder b = new AlertDialog.Builder(Main.this).setTitle(getString(R.string.network_error)).setMessage(getString(R.string.please_try_again));
						b.setIcon(R.drawable.icon);
						b.setPositiveButton(getString(R.string.ok), null);
						b.show();
					}
				}
			}
			new MyTask().execute();
		} else{
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-studio.example/profile/profile.jsp?app=puzzleattack"));
			startActivity(myIntent);
		}
	}

	private void hallOfFame() {
		 Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-studio.example/puzzleattack/halloffame.jsp"));
		 startActivity(myIntent);
	}

	/**
	 * Fetches the ad text and URL on a background task and stores them in the "adv" preferences.
	 * Any failure leaves the stored values unchanged.
	 */
	private void updateAdv() {
		class AdvUpdater extends AsyncTask<Void, Void, String[]> {

			@Override
			protected String[] doInBackground(Void... params) {
				String[] adv = null;
				HttpURLConnection conn = null;
				InputStream is = null;
				DataInputStream dis = null;
				try {
					URL updateURL = new URL("https://www.game-studio.example/adv?app=biz.valdelix.puzzleattack");
					conn = (HttpURLConnection) updateURL.openConnection();
					// Asks caches along the way not to serve an old copy, so a changed ad is seen.
					conn.addRequestProperty("Cache-Control", "no-cache");
					int code = conn.getResponseCode();
					// Any status other than 200 leaves adv null, so onPostExecute writes nothing.
					if (code == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();
						dis = new DataInputStream(is);
						// The body must be two readUTF records in order, text then URL, each with
						// a two-byte length prefix. A short body throws, and the exception is
						// logged with adv still null.
						String advText = dis.readUTF();
						String advURL = dis.readUTF();
						adv = new String[] { advText, advURL };
					}
				} catch (Exception e) {
					Log.e("EE", "e", e);
				} finally {
					// Cleanup runs on every path. Close errors are ignored so one failed close
					// cannot skip the others or change the result.
					if (conn != null) {
						conn.disconnect();
					}
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
					if (dis != null) {
						try {
							dis.close();
						} catch (Exception e) {
						}
					}
				}
				return adv;
			}

			@Override
			protected void onPostExecute(String[] result) {
				// Writes only to the "adv" preferences; the more-games label is not changed in
				// this method. commit() writes synchronously on the UI thread.
				if (result != null) {
					
					SharedPreferences.Editor spe = getSharedPreferences("adv", MODE_PRIVATE).edit();
					spe.putString("text", result[0]);
					spe.putString("url", result[1]);
					spe.commit();
				}
			}
		}
		new AdvUpdater().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded because the view reference is set only once onCreate has run.
		if (moreGames != null) {
			moreGames.setText(App.instance.adv.advText);
		}
		// Called on every return to the menu, not only the first start.
		App.instance.initBg();
	}
}
