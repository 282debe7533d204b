package biz.valdelix.puzzleattack;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import biz.valdelix.puzzleattack.model.Item;
import biz.valdelix.puzzleattack.model.Level;

import java.util.function.BooleanSupplier;

/** What the tests do as a user, or wait for as one would. */
final class Helpers {
	/** Lets background work (AsyncTask, threads, the stand-in servers) finish and its results post. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Marks the ad config as just fetched, so opening Main stays offline. */
	static void adConfigFresh() {
		App.instance.getSharedPreferences("app_adv", 0).edit().putLong("lastUpdateTime", System.currentTimeMillis())
				.commit();
	}

	/** Drags the ball at (x, y) to column toX, then lets the board's animations run out. */
	static void swipe(View panel, float shiftX, Level level, int x, int y, int toX) throws InterruptedException {
		float w = Imgs.width;
		float cy = (y + 0.5f) * w;
		touch(panel, MotionEvent.ACTION_DOWN, shiftX + (x + 0.5f) * w, cy);
		touch(panel, MotionEvent.ACTION_MOVE, shiftX + (toX + 0.5f) * w, cy);
		touch(panel, MotionEvent.ACTION_UP, shiftX + (toX + 0.5f) * w, cy);
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// The board animates on the wall clock: a fall takes 75 ms, a removal 250 ms.
		boolean moving = true;
		for (int i = 0; i < 30 && moving; i++) {
			Thread.sleep(260);
			panel.draw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
			moving = false;
			for (Item b : level.balls) {
				moving |= b.isFalling || b.toRemove;
			}
		}
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
