/*
 * Shows a profile screen for a user id passed as query parameters of the launching intent's URI,
 * after first synchronizing level progress with a game server on a background task. The reply
 * decides whether local progress is replaced by the server's, stores the uid, and fills three text
 * fields with the server's nick, comment and website. Submitting saves those fields to the same
 * private preferences file that holds the uid and posts them to the server on a separate thread.
 * The fields are bound only in onPostExecute, so onSubmit depends on a successful load having run
 * first.
 */
package biz.valdelix.puzzleattack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MyProfile extends Activity {
	private EditText nickET;
	private EditText websiteET;
	private EditText commentET;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Uri uri = intent.getData();
		String action = uri == null ? null : uri.getQueryParameter("action");
		final String uid = uri == null ? null : uri.getQueryParameter("uid");
		
		// The screen is built only when the URI carries action=profile and a non-empty uid;
		// otherwise onCreate returns before any layout or network work.
		if( !"profile".equals(action) || uid == null || uid.length() <= 0 ) return;
		
		setContentView(R.layout.profile);
		getWindow().getDecorView().setBackgroundColor(Color.rgb(50, 80, 80));
		
		// Read before the sync starts, so it tells whether this device had a uid before this
		// visit; getUID yields an empty string when none is stored.
		final String oldUid = getUID(this);
		final ProgressDialog pd = ProgressDialog.show(this, "Please wait...", "Loading...");
		pd.setCancelable(false);
		pd.show();
		
		new AsyncTask<Void, Void, ProfileRetrievedFromServer>() {
			@Override
			protected ProfileRetrievedFromServer doInBackground(Void ... arg0) {
				// Without a stored uid the local progress is uploaded; otherwise only the server's progress is fetched
				return oldUid.equals("")
				? synchronizeProgress(
						uid,
						LevelProvider.getLocked(MyProfile.this, 0),
						LevelProvider.getLocked(MyProfile.this, 1),
						LevelProvider.getLocked(MyProfile.this, 2),
						LevelProvider.getLocked(MyProfile.this, 3),
						LevelProvider.getLocked(MyProfile.this, 4),
						LevelProvider.getLocked(MyProfile.this, 5))
				: synchronizeProgress(uid, -1, -1, -1, -1, -1, -1);
			}
			
			@Override
			protected void onPostExecute(final ProfileRetrievedFromServer progress) {
				super.onPostExecute(progress);
				pd.dismiss();
				
				if(progress != null) {
					// Server values win when a uid is stored, or when any of the six local levels
					// is below the server's. For example, local easy 3 against server easy 5
					// adopts all six server values, while a device with no uid whose levels all
					// meet or exceed the server's keeps its own.
					if(!getUID(MyProfile.this).equals("")
					|| LevelProvider.getLocked(MyProfile.this, 0) < progress.easy
					|| LevelProvider.getLocked(MyProfile.this, 1) < progress.medium
					|| LevelProvider.getLocked(MyProfile.this, 2) < progress.hard
					|| LevelProvider.getLocked(MyProfile.this, 3) < progress.easy2
					|| LevelProvider.getLocked(MyProfile.this, 4) < progress.medium2
					|| LevelProvider.getLocked(MyProfile.this, 5) < progress.hard2
					) {
						LevelProvider.setProgress(MyProfile.this, progress.easy, progress.medium, progress.hard, progress.easy2, progress.medium2, progress.hard2);
						LevelProvider.clear();
					}
				} else {
					AlertDialog.Builder b = new AlertDialog.Builder(MyProfile.this)
						.setTitle("Network error")
						.setMessage("Please try again...");
					b.setIcon(R.drawable.icon);
					b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					b.show();
					// Returning here skips setUID, so after a failed load no uid is stored, and if
					// none was stored before, the next visit uploads local progress again.
					return;
				}

				// Stored only after a successful sync, so later visits fetch progress instead of
				// uploading it.
				setUID(MyProfile.this, uid);
				
				final String nick = progress.nickName;
				final String comment = progress.comment;
				final String website = progress.website;
				
				final Button submit = (Button) findViewById(R.id.saveAndSubmitButton);
				nickET = (EditText)findViewById(R.id.nick);
				websiteET = (EditText)findViewById(R.id.website);
				commentET = (EditText)findViewById(R.id.comment);
				
				nickET.setText(nick);
				commentET.setText(comment);
				websiteET.setText(website);
				
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v == submit) onSubmit();
					}
				};

				submit.setOnClickListener(ocl);
			}
		}.execute();
		
	}
	
	/**
	 * The three fields go to the profile preferences first, so the local copy persists even if the
	 * upload fails. They are then sent on a plain thread, and the activity closes without waiting
	 * for the server's reply.
	 */
	private void onSubmit() {
		SharedPreferences.Editor spe = getSharedPreferences("phit_droid_profile", MODE_PRIVATE).edit();
		spe.putString("nick", nickET.getText().toString());
		spe.putString("comment", commentET.getText().toString());
		spe.putString("website", websiteET.getText().toString());
		spe.commit();
		Thread t = new Thread() {
			@Override
			public void run() {
				submitProfile(nickET.getText().toString(), commentET.getText().toString(), websiteET.getText().toString(), getUID(MyProfile.this));
			}
		};
		t.start();
		finish();
	}
	
	/**
	 * Holds one synchronization reply: six level values already shifted back by one, plus the
	 * profile texts.
	 */
	public static class ProfileRetrievedFromServer {
		public int easy, medium, hard, easy2, medium2, hard2;
		public String nickName;
		public String comment;
		public String website;
	}
	/**
	 * Sends a Java-serialized HashMap with the action, uid and six levels, then parses the reply
	 * with DataInputStream. Returns null on any IOException, including a reply cut short, which
	 * onPostExecute turns into the network error dialog.
	 */
	public static ProfileRetrievedFromServer synchronizeProgress(String uid, int easy, int medium, int hard, int easy2, int medium2, int hard2) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		ObjectOutputStream oos = null;
		InputStream is = null;
		DataInputStream dis = null;
		try {
			URL url = new URL("https://game-server.example/puzzleattack/SS");
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			os = conn.getOutputStream();
			oos = new ObjectOutputStream(os);
			// Level values travel shifted by one, so -1 is sent as 0
			HashMap<String,Object> map= new HashMap<String,Object>();
			map.put("action", "synchronizeProgress");
			map.put("uid", uid);
			map.put("easy", easy + 1);
			map.put("medium", medium + 1);
			map.put("hard", hard + 1);
			map.put("easy2", easy2 + 1);
			map.put("medium2", medium2 + 1);
			map.put("hard2", hard2 + 1);
			oos.writeObject(map);
			oos.flush();
			int c = conn.getResponseCode();
			Log.d("PROFILE", "response code " + c + " " + conn.getResponseMessage() + " " + easy + " " + medium + " " + hard);
			is = conn.getInputStream();
			dis = new DataInputStream(is);
			// The reply layout is fixed: three ints, three modified-UTF strings, then three more
			// ints. Reading them out of this order misaligns every later field. Each int is
			// decremented to undo the shift applied on sending, so a 0 from the server becomes -1.
			int easyFromServer = dis.readInt() - 1;
			int mediumFromServer = dis.readInt() - 1;
			int hardFromServer = dis.readInt() - 1;
			String nick = dis.readUTF();
			String comment = dis.readUTF();
			String website = dis.readUTF();
			int easy_2_FromServer = dis.readInt() - 1;
			int medium_2_FromServer = dis.readInt() - 1;
			int hard_2_FromServer = dis.readInt() - 1;
			ProfileRetrievedFromServer retval = new ProfileRetrievedFromServer();
			retval.easy = easyFromServer;
			retval.medium = mediumFromServer;
			retval.hard = hardFromServer;
			retval.easy2 = easy_2_FromServer;
			retval.medium2 = medium_2_FromServer;
			retval.hard2 = hard_2_FromServer;
			retval.nickName = nick;
			retval.comment = comment;
			retval.website = website;
			return retval;
		} catch (IOException e) {
			Log.e("LL", "", e);
			return null;
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
			if(os != null) {
				try { os.close(); } catch(Exception e) { }
			}
			if(oos != null) {
				try { oos.close(); } catch(Exception e) { }
			}
			if(is != null) {
				try { is.close(); } catch(Exception e) { }
			}
			if(dis != null) {
				try { dis.close(); } catch(Exception e) { }
			}
		}
	}
	
	/**
	 * Posts the profile with action "profile" in the same serialized-map format. The response code
	 * is only logged and IOExceptions are logged and dropped, so callers learn nothing about the
	 * outcome.
	 */
	public static void submitProfile(String nick, String comment, String website, String uid) {
		HttpURLConnection conn = null;
		OutputStream os = null;
		ObjectOutputStream oos = null;
		try {
			URL url = new URL("https://game-server.example/puzzleattack/SS");
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			os = conn.getOutputStream();
			oos = new ObjectOutputStream(os);
			HashMap<String,Object> map= new HashMap<String,Object>();
			map.put("action", "profile");
			map.put("nick", nick);
			map.put("comment", comment);
			map.put("website", website);
			map.put("uid", uid);
			oos.writeObject(map);
			oos.flush();
			int c = conn.getResponseCode();
			Log.d("PROFILE", "response code " + c + " " + conn.getResponseMessage());
		} catch (IOException e) {
			Log.e("LL", "", e);
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if(oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * An empty string means no uid has been stored yet, which onCreate treats as a device whose
	 * progress should be uploaded.
	 */
	public static String getUID(Context c) {
		return c.getSharedPreferences("phit_droid_profile", MODE_PRIVATE).getString("uid", "");
	}

	public static void setUID(Context c, String uid) {
		c.getSharedPreferences("phit_droid_profile", MODE_PRIVATE).edit().putString("uid", uid).commit();
	}
}
