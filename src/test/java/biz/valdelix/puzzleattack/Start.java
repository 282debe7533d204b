package biz.valdelix.puzzleattack;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;

/** The README's start command: opens the launcher activity the way Android would and lists its buttons. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// With no arguments, start keeps the current ad settings, and it returns at once if a
		// server is already running in this JVM.
		Servers.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("biz.valdelix.puzzleattack");
		// If no launcher activity is declared, launch is null and this throws; setup() runs the
		// activity's lifecycle up to visible, so its layout is inflated before the walk.
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(App.instance.getString(R.string.app_name) + " opened " + main.getLocalClassName());
		print(main.getWindow().getDecorView());
	}

	/**
	 * Depth-first walk in child order: Buttons print their text, other leaf views print nothing.
	 */
	private void print(View v) {
		if (v instanceof Button) {
			System.out.println("[" + ((Button) v).getText() + "]");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
