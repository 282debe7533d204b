/*
 * Checks the level grid for difficulty 0, which shows 100 levels a page. Prev and next stop at the
 * first and last page. A tap on a playable level starts Game with its index and difficulty, and a
 * tap on a locked level shows an alert.
 */
package biz.valdelix.puzzleattack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
	@Test
	public void gridPagesAndOpensPlayableLevelsOnly() {
		LevelProvider.clear();
		Levels levels = Robolectric.buildActivity(Levels.class, new Intent(App.instance, Levels.class).putExtra("diff", 0))
				.setup().get();
		TextView range = (TextView) levels.findViewById(R.id.TextView01);
		GridView grid = (GridView) levels.findViewById(R.id.gridview);
		// The test expects exactly two pages, so difficulty 0 has between 101 and 200 levels.
		String lastPage = "101 - " + LevelProvider.getInstance(levels, 0).getNumberOfLevels();
		assertEquals("1 - 100", range.getText().toString());
		levels.findViewById(R.id.prev).performClick();
		assertEquals("1 - 100", range.getText().toString());
		levels.findViewById(R.id.next).performClick();
		assertEquals(lastPage, range.getText().toString());
		levels.findViewById(R.id.next).performClick();
		assertEquals(lastPage, range.getText().toString());
		levels.findViewById(R.id.prev).performClick();
		assertEquals("1 - 100", range.getText().toString());
		assertEquals(100, grid.getAdapter().getCount());

		// Position 0 is the only playable level with no progress stored.
		grid.performItemClick(null, 0, 0);
		Intent game = shadowOf(levels).getNextStartedActivity();
		assertEquals(Game.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("levelIndex", -1));
		assertEquals(0, game.getIntExtra("diff", -1));
		// Position 5 is level 6, so the alert names level 5, the one before it.
		grid.performItemClick(null, 5, 0);
		assertEquals("Complete level 5 first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
