package biz.valdelix.puzzleattack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets background work (AsyncTask, threads, the stand-in servers) finish and its results post. */
final class Waits {
	static void until(BooleanSupplier done) throws InterruptedException {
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
}
