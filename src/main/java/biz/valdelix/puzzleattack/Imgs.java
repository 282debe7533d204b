/*
 * Builds tile bitmaps for each brick color index once per process and hands them out through a
 * lazy singleton. The constructor stores the screen size in static fields, and init derives the
 * tile side `width` from it. That value then sizes every other bitmap, so init must run before
 * initOld and initOld2. Each init method renders a drawable strip five tiles wide into a temporary
 * bitmap and cuts it into square tiles. Slot 0 of every array stays null, because the loops fill
 * only indices 1 to 5.
 */
package biz.valdelix.puzzleattack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import biz.valdelix.puzzleattack.model.Level;

public class Imgs {
	/**
	 * The length of this array sets the slot count of all four bitmap arrays, so six colors give
	 * slots 0 to 5.
	 */
	public static final int[] colors = { Color.DKGRAY, Color.RED, -3342592, -16711834, -16750849, -3407617 };
	public Bitmap[] imgs = new Bitmap[colors.length];
	public Bitmap[] imgsSmall = new Bitmap[colors.length];
	public Bitmap[] imgs2 = new Bitmap[colors.length];
	public Bitmap[] imgs3 = new Bitmap[colors.length];
	private static Imgs instance;
	/**
	 * Tile side in pixels, written by init and read by the other init methods and by other classes
	 * through this static field.
	 */
	public static int width;
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * The first call fixes the dimensions, and later calls return the cached instance whatever
	 * sizes they pass.
	 */
	public static synchronized Imgs getInstance(Context c, int screenWidth, int screenHeight) {
		if (instance == null) {
			instance = new Imgs(c, screenWidth, screenHeight);
		}
		return instance;
	}
	
	private Imgs(Context c, int screenWidth, int screenHeight) {
		Imgs.screenWidth = screenWidth;
		Imgs.screenHeight = screenHeight;
		init(c);
		initOld(c); 
		initOld2(c);
	}
	
	private void init(Context context) {
		// The tile side is the largest square that lets the whole level grid fit both across and
		// down the screen.
		width = Math.min(screenWidth / Level.WIDTH, screenHeight / Level.HEIGHT);
        Drawable bricks = context.getResources().getDrawable(R.drawable.bricks5);
        bricks.setBounds(0, 0, width * 5, width);
        Bitmap tmp = Bitmap.createBitmap(width * 5, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmp);
        bricks.draw(canvas);
        // Source tile i, at x offset width*i in the strip, goes to slot i+1.
        for (int i = 0; i < imgs.length - 1; i ++) {
	        imgs[i + 1] = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(imgs[i + 1]);
	        c.drawBitmap(tmp, new Rect(width * i, 0, (i + 1) * width, width), new Rect(0, 0, width, width), null);
	        imgsSmall[i + 1] = Bitmap.createBitmap((int)(16 * App.instance.densityFactor), (int)(16 * App.instance.densityFactor), Bitmap.Config.ARGB_8888);
	        Canvas c1 = new Canvas(imgsSmall[i + 1]);
	        // The source and destination rectangles are the same size, so this crops the top-left
	        // corner of tile i without scaling it. At a density factor of 1.5, a 24-pixel square
	        // is copied.
	        c1.drawBitmap(tmp, new Rect(width * i, 0, (int) (width * i + 16 * App.instance.densityFactor), (int)(16 * App.instance.densityFactor)), new Rect(0, 0, (int)(16 * App.instance.densityFactor), (int)(16 * App.instance.densityFactor)), null);
        }
	}
	
	private void initOld(Context context) {
		int rid;
		// The strip is picked by tile size, so a width of 60 selects the 80 strip. The chosen
		// strip is still drawn at exactly width*5 by width.
		if (width <= 53) {
			rid = R.drawable.bricks3_53;
		} else if (width <= 80){
			rid = R.drawable.bricks3_80;
		} else if (width <= 100) {
			rid = R.drawable.bricks3_100;
		} else {
			rid = R.drawable.bricks3_128; 
		}
        Drawable bricks = context.getResources().getDrawable(rid);
        bricks.setBounds(0, 0, width * 5, width);
        Bitmap tmp = Bitmap.createBitmap(width * 5, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmp);
        bricks.draw(canvas);
        for (int i = 0; i < imgs.length - 1; i ++) {
	        imgs2[i + 1] = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(imgs2[i + 1]);
	        c.drawBitmap(tmp, new Rect(width * i, 0, (i + 1) * width, width), new Rect(0, 0, width, width), null);
        }
	}

	private void initOld2(Context context) {
		int rid = R.drawable.bricks3;
        Drawable bricks = context.getResources().getDrawable(rid);
        bricks.setBounds(0, 0, width * 5, width);
        Bitmap tmp = Bitmap.createBitmap(width * 5, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmp);
        bricks.draw(canvas);
        for (int i = 0; i < imgs.length - 1; i ++) {
	        imgs3[i + 1] = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(imgs3[i + 1]);
	        c.drawBitmap(tmp, new Rect(width * i, 0, (i + 1) * width, width), new Rect(0, 0, width, width), null);
        }
	}

}
