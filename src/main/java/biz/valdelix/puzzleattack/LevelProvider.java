/*
 * Serves level data for six difficulty slots, 0 to 5, and caches one provider per slot in a static
 * map keyed by the strings "0" to "5". Each provider deserializes a single byte array from a raw
 * resource and cuts Level objects out of it by index. Per-slot progress is the highest completed
 * level index, stored in the "phitdroid" preferences under "locked" plus the slot key, with -1
 * meaning nothing completed. levelComplete raises and saves that value, then pushes all six values
 * to MyProfile on a background thread when a user id exists.
 */
package biz.valdelix.puzzleattack;

import android.content.Context;
import android.util.Log;

import biz.valdelix.puzzleattack.model.Level;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

public class LevelProvider {
    private byte[] data;
    /**
     * Keyed by the string from getDiffKey, which for the six known resources equals the diff
     * number as text.
     */
    private static HashMap<String, LevelProvider> providers = new HashMap<String, LevelProvider>();   
    
    /**
     * Highest completed level index for this slot, or -1 when none is stored.
     */
    private int locked;
    private long lastSaved;
    /**
     * Set by getInstance after the lookup and used by getLevel to choose the move count.
     */
    private int diff;
    private String key;
    /**
     * Any diff outside 0 to 5 returns null.
     */
    public static synchronized LevelProvider getInstance(Context c,  int diff) {
    	LevelProvider lp;
    	switch (diff) {
		case 0:
			lp = LevelProvider.getInstanceHelper(c, R.raw.lev0_dat);
			lp.diff = diff;
			break;
		case 1:
			lp = LevelProvider.getInstanceHelper(c, R.raw.lev1_dat);
			lp.diff = diff;
			break;
		case 2:
			lp = LevelProvider.getInstanceHelper(c, R.raw.lev2_dat);
			lp.diff = diff;
			break;
		case 3:
			lp = LevelProvider.getInstanceHelper(c, R.raw.lev0_2_dat);
			lp.diff = diff;
			break;
		case 4:
			lp = LevelProvider.getInstanceHelper(c, R.raw.lev1_2_dat);
			lp.diff = diff;
			break;
		case 5:
			lp = LevelProvider.getInstanceHelper(c, R.raw.lev2_2_dat);
			lp.diff = diff;
			break;
		default:
			lp =  null;
		} 
    	return lp;
    }
    
    /**
     * Emptying the cache makes the next getInstance reread both the resource and the stored
     * progress.
     */
    public static void clear() {
    	providers.clear();
    }
    
    private static synchronized LevelProvider getInstanceHelper(Context c, int datId) {
    	String k = getDiffKey(datId);
    	LevelProvider instance = providers.get(k);
    	if (instance == null) {
    		instance = new LevelProvider(c, datId);
    		providers.put(instance.key, instance);
    	}
    	return instance;    	
    }
    
    
    /**
     * An unrecognized resource id yields "".
     */
    private static String getDiffKey(int datId) {
    	String k = "";
    	switch (datId) {
			case R.raw.lev0_dat:
				k = "0";
				break;
			case R.raw.lev1_dat:
				k = "1";
				break;				
			case R.raw.lev2_dat:
				k = "2";
				break;
			case R.raw.lev0_2_dat:
				k = "3";
				break;
			case R.raw.lev1_2_dat:
				k = "4";
				break;
			case R.raw.lev2_2_dat:
				k = "5";
				break;				
    	}
    	return k;
    }
    
    /**
     * The default of -1 means only level 0 can be played.
     */
    public static int getLocked(Context c, int diff) {
    	String k = "" + diff;
    	int locked = c.getSharedPreferences("phitdroid", Context.MODE_PRIVATE).getInt("locked" + k, -1);
    	return locked;
    }
    
    /**
     * Each slot is committed separately, in order 0 to 5.
     */
    public static void setProgress(Context c, int easy, int medium, int hard, int easy2, int medium2, int hard2) {
    	String k = "" + 0;
    	c.getSharedPreferences("phitdroid", Context.MODE_PRIVATE).edit().putInt("locked" + k, easy).commit();
    	k = "" + 1;
    	c.getSharedPreferences("phitdroid", Context.MODE_PRIVATE).edit().putInt("locked" + k, medium).commit();
    	k = "" + 2;
    	c.getSharedPreferences("phitdroid", Context.MODE_PRIVATE).edit().putInt("locked" + k, hard).commit();
    	
    	k = "" + 3;
    	c.getSharedPreferences("phitdroid", Context.MODE_PRIVATE).edit().putInt("locked" + k, easy2).commit();
    	k = "" + 4;
    	c.getSharedPreferences("phitdroid", Context.MODE_PRIVATE).edit().putInt("locked" + k, medium2).commit();
    	k = "" + 5;
    	c.getSharedPreferences("phitdroid", Context.MODE_PRIVATE).edit().putInt("locked" + k, hard2).commit();
    }
    
    
	private LevelProvider(Context c, int datId) {
		// The key has to be set before the preference read, because it forms the preference name.
		key = getDiffKey(datId);
		lastSaved = 0;
		locked = c.getSharedPreferences("phitdroid", Context.MODE_PRIVATE).getInt("locked" + key, -1);
		loadFromRes(c, datId);
	}

	public int getNumberOfLevels() {
		// each level takes 21 bytes
		return data.length / Level.DATA_LENGTH;
	}
	
	/**
	 * An IOException becomes a RuntimeException without a message, and both streams are closed in
	 * the finally block either way.
	 */
	private void loadFromRes(Context c, int datId) {
    	InputStream is = null;
    	ObjectInputStream ois = null;
    	try {
	        is = c.getResources().openRawResource(datId);
	        ois = new ObjectInputStream(is);
	        data = loadData(ois);
    	} catch (IOException e) {
    		throw new RuntimeException();
    	} finally{
    		if (is != null ){
    			try { is.close();} catch (Exception ex) {}
    		}
    		if (ois != null ){
    			try { ois.close();} catch (Exception ex) {}
    		}    		
    	}
	}	

	public static synchronized void saveLevelLocked(Context c, LevelProvider lp) {
			c.getSharedPreferences("phitdroid", Context.MODE_PRIVATE).edit().putInt("locked" + lp.key, lp.locked).commit();
			Log.e("", "SAVE LL locked" +  lp.key + " " + lp.locked);
	}

	/**
	 * Lower or equal indices do nothing, so replaying an earlier level never lowers progress. For
	 * example, with locked at 4, completing 7 sets it to 7 and unlocks up to 8.
	 */
	public void levelComplete(int index, Context c) {
		if (index > locked) {
			locked = index;
	        saveLevelLocked(c, this);
	        String uid = MyProfile.getUID(c);
	        // All six values are read back after the save, so this slot reports its new value.
	        final int easy = LevelProvider.getLocked(c, 0);
	        final int medium = LevelProvider.getLocked(c, 1);
	        final int hard = LevelProvider.getLocked(c, 2);
	        final int easy2 = LevelProvider.getLocked(c, 3);
	        final int medium2 = LevelProvider.getLocked(c, 4);
	        final int hard2 = LevelProvider.getLocked(c, 5);
	        Log.e("EE", "EEEEE" +index +" " + easy + " " + medium +" " + hard);
	        if (uid != null && uid.length() > 0) {
	        	final String uid1 = uid;
	        	// The profile sync runs on its own thread, so the caller does not wait for it.
	        	Thread t = new Thread(){
					public void run() {
						MyProfile.synchronizeProgress(uid1, easy, medium, hard, easy2, medium2 , hard2);
					}
	        	};
	        	t.start();
	        }
		}
	}

	public boolean canPlay(int index) {
		// A level is playable when it is at most one past the highest completed level. With locked
		// at -1, only index 0 passes.
		return (locked + 1 >= index) ;
	}
	
	public Level getLevel(int i) {  
		Level l = new Level();
		l.read(i, data);
		switch (diff) {
			case 0:
			case 3:
				// Difficulty slots pair as 0/3, 1/4 and 2/5, giving 2, 3 and 4 moves.
				l.moves = 2;
			break;
			case 1:
			case 4:
				l.moves = 3;
			break;
			case 2:
			case 5:
				l.moves = 4;
			break;
		}
		return l;
	}
	
	private static byte[] loadData(ObjectInputStream dis) throws IOException {
		byte[] bs = null;
		try {
			// A ClassNotFoundException is swallowed here, which leaves the result null.
			bs = (byte[]) dis.readObject();
		} catch (ClassNotFoundException e) {
		}
		return bs;
	}
}
