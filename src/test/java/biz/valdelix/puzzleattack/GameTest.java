/*
 * Drives the offline Game activity and the Level model under it. The tests cover opening a level
 * by difficulty and index, swiping balls on the panel, undo with back, menu items, themes, line
 * detection, falls, undo history and level unlocking. LevelProvider keeps progress in a static
 * cache, so the cache is cleared before each test, and again inside tests that must read progress
 * back from storage. The board helper builds a Level from text rows, so model tests can run
 * without an activity.
 */
package biz.valdelix.puzzleattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.TextView;

import biz.valdelix.puzzleattack.model.Item;
import biz.valdelix.puzzleattack.model.Level;
import biz.valdelix.puzzleattack.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<Game> controller;
	private Game game;
	private Panel panel;

	@Before
	public void forgetCachedProgress() {
		// Without this, progress cached by an earlier test would carry over, and level unlocking
		// would depend on test order.
		LevelProvider.clear();
	}

	private void open(int diff, int levelIndex) {
		Intent i = new Intent(App.instance, Game.class).putExtra("diff", diff).putExtra("levelIndex", levelIndex);
		// setup runs create, start and resume, so the panel is laid out and takes touches as soon
		// as open returns.
		controller = Robolectric.buildActivity(Game.class, i).setup();
		game = controller.get();
		panel = (Panel) game.findViewById(R.id.panel);
	}

	private void swipe(int x, int y, int toX) throws InterruptedException {
		// The level is read from panel.model at call time, so swipes act on a model a test has
		// swapped in.
		Helpers.swipe(panel, panel.shiftX, panel.model.level, x, y, toX);
	}

	private String movesText() {
		return ((TextView) game.findViewById(R.id.movesLeftTextView)).getText().toString();
	}

	private void back() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void playingALevelThroughToTheNext() throws Exception {
		open(0, 0);
		// . 3 2 2 . .  over  . 2 3 3 . .
		assertEquals("2 moves left", movesText());
		// One swipe clears a line: three of six balls remain, and column 0 of the bottom row holds
		// color 2.
		swipe(1, 6, 0);
		assertEquals("1 moves left", movesText());
		assertEquals(3, panel.model.level.balls.size());
		assertEquals(2, panel.model.level.board[6][0].color);
		// Undo puts back the moves, all six balls and the color 2 ball at column 1.
		back();
		assertEquals("2 moves left", movesText());
		assertEquals(6, panel.model.level.balls.size());
		assertEquals(2, panel.model.level.board[6][1].color);

		swipe(1, 6, 0);
		swipe(0, 6, 1);
		assertTrue(panel.model.level.isDone());
		assertEquals("Level 1 completed!", ShadowToast.getTextOfLatestToast());
		// getLocked returns the highest completed index, so 0 means the first level is done. A
		// fresh difficulty starts at -1.
		assertEquals(0, LevelProvider.getLocked(game, 0));
		// The cache is cleared so that canPlay reads stored progress, which proves completion was
		// written.
		LevelProvider.clear();
		assertTrue(LevelProvider.getInstance(game, 0).canPlay(1));
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.next_level_question), shadowOf(next).getMessage());
		// Accepting loads index 1 in the same activity, and the moves count resets to that level's
		// 2.
		next.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, panel.model.level.index);
		assertEquals("2 moves left", movesText());

		// Pausing stores the current level and difficulty in "pref", which Main later offers to
		// continue.
		controller.pause();
		assertEquals(1, game.getSharedPreferences("pref", 0).getInt("level", -1));
		assertEquals(0, game.getSharedPreferences("pref", 0).getInt("diff", -1));
	}

	@Test
	public void menu() {
		open(0, 0);
		// Item 3 is next level. While level 2 is locked, it shows an alert naming the level to
		// finish, counted from 1.
		shadowOf(game).clickMenuItem(3);
		assertEquals(game.getString(R.string.level_locked), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Complete level 1 first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(game).clickMenuItem(4);
		assertEquals(game.getString(R.string.back_button_to_undo), ShadowToast.getTextOfLatestToast());
		shadowOf(game).clickMenuItem(5);
		assertEquals(Pref.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		shadowOf(game).clickMenuItem(2);
		assertTrue(game.isFinishing());

		// Once level 1 is complete, the same item moves to index 1 in place instead of alerting.
		LevelProvider.getInstance(App.instance, 0).levelComplete(0, App.instance);
		open(0, 0);
		shadowOf(game).clickMenuItem(3);
		assertEquals(1, panel.model.level.index);

		// On the last index, next level shows the no-more-levels alert.
		open(0, LevelProvider.getInstance(App.instance, 0).getNumberOfLevels() - 1);
		shadowOf(game).clickMenuItem(3);
		assertEquals(game.getString(R.string.no_more_levels), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void themeChosenInSettingsPicksBackgroundAndTiles() {
		// Themes map to themeMode 1, 2 and 3. Light uses bg2, and both dark themes use bg, checked
		// after the game opens.
		String[] themes = { "light", "dark", "dark2" };
		int[] backgrounds = { R.drawable.bg2, R.drawable.bg, R.drawable.bg };
		for (int i = 0; i < themes.length; i++) {
			Pref pref = Robolectric.setupActivity(Pref.class);
			((ListPreference) pref.findPreference("theme")).setValue(themes[i]);
			open(0, 0);
			assertEquals(i + 1, panel.themeMode);
			assertEquals(backgrounds[i],
					shadowOf(shadowOf(App.instance.background).getCreatedFromBitmap()).getCreatedFromResId());
		}
	}

	@Test
	public void hintShowsAtMostThreeTimesPerKey() {
		// Four calls under one key show three toasts, and a different key still has its own three.
		for (int i = 0; i < 4; i++) {
			Util.showMsg(App.instance, "hint", Util.MSG_UNDO);
		}
		assertEquals(3, ShadowToast.shownToastCount());
		Util.showMsg(App.instance, "other", Util.MSG_LEVEL_DONE);
		assertEquals(4, ShadowToast.shownToastCount());
	}

	private static Level board(String... rows) {
		Level l = new Level();
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				// Rows are listed top to bottom, and the last one lands on the bottom row. A
				// one-row board such as "12...." fills board[6]. A digit becomes its color and '.'
				// leaves the cell empty.
				int row = Level.HEIGHT - rows.length + y;
				if (rows[y].charAt(x) != '.') {
					l.board[row][x] = new Item((byte) x, (byte) row, (byte) (rows[y].charAt(x) - '0'));
				}
			}
		}
		// The board is filled directly, so synch runs before the level is used.
		l.synch();
		return l;
	}

	@Test
	public void linesOfThreeOrMoreInRowsAndColumns() {
		// Counts cells, not lines: 1111 gives 4 cells. An L of three down and three across shares
		// its corner, so it gives 5.
		assertEquals(0, board("1121..").findAllBoomCoordinates().size());
		assertEquals(4, board("1111..").findAllBoomCoordinates().size());
		assertEquals(3, board("2.....", "2.....", "2.....").findAllBoomCoordinates().size());
		assertEquals(5, board("1.....", "1.....", "111...").findAllBoomCoordinates().size());
	}

	@Test
	public void aFallThatMakesALineClearsItToo() throws Exception {
		open(0, 0);
		// These 13 balls sit in rows 3 to 6. Swapping the 3 and the 2 in row 4 clears three 2s.
		// The 1 above column 0 then falls onto two more 1s, which clears three more. That leaves 7
		// balls and an empty board[6][0].
		Level l = board("1.....", "2232..", "1345..", "1435..");
		l.moves = 1;
		// Swapping in a new Model makes the panel play this board, and one move is enough for the
		// swipe.
		panel.model = new Model(l);
		swipe(2, 4, 3);
		assertNull(l.board[6][0]);
		assertEquals(7, l.balls.size());
	}

	@Test
	public void undoStepsBackThroughSeveralMoves() {
		Level l = board("12....");
		l.moves = 3;
		// Each store saves a snapshot. The first undo returns to the second snapshot with moves 2,
		// and two more undos end at the first snapshot without throwing.
		l.store();
		l.board[6][0].color = 3;
		l.store();
		l.board[6][1].color = 4;
		l.undo();
		assertEquals(2, l.moves);
		assertEquals(3, l.board[6][0].color);
		assertEquals(2, l.board[6][1].color);
		l.undo();
		l.undo();
		assertEquals(3, l.moves);
		assertEquals(1, l.board[6][0].color);
	}

	@Test
	public void progressOnlyMovesForward() {
		LevelProvider lp = LevelProvider.getInstance(App.instance, 4);
		assertTrue(lp.canPlay(0));
		assertFalse(lp.canPlay(1));
		// Completing 5 and then 2 keeps 5, so levels up to index 6 become playable and 7 does not.
		lp.levelComplete(5, App.instance);
		lp.levelComplete(2, App.instance);
		assertTrue(lp.canPlay(6));
		assertFalse(lp.canPlay(7));
		assertEquals(5, LevelProvider.getLocked(App.instance, 4));
	}
}
