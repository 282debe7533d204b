/*
 * A custom View that draws the puzzle board from model.level and turns finger drags into ball
 * swaps, and that runs the falling and removal animations through a small state machine. A
 * horizontal drag in the wait state calls moveBall, which swaps two cells and then
 * findFallingItems. findFallingItems drops unsupported balls one row at a time, or, when nothing
 * falls, marks matched balls for removal. The draw methods animate the current phase from elapsed
 * wall-clock time and call findFallingItems again when it ends, so drops and removals repeat until
 * the board settles.
 */
package biz.valdelix.puzzleattack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import biz.valdelix.puzzleattack.model.Item;
import biz.valdelix.puzzleattack.model.Level;
import biz.valdelix.puzzleattack.model.Model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class Panel extends View {

	// balls stay whith no motion
	//
	private static final int STATE_WAIT = 0;
	// ball move to switch
	//
	private static final int STATE_MOVE = 1;
	// ball falling down...
	//
	private static final int STATE_FALLING_DOWN = 2;
	// ball removing if boom
	//
	private static final int STATE_REMOVE = 3;

	// dark ball
	//
	public static final int THEME_DARK = 2;

	// light ball
	//
	public static final int THEME_LIGHT = 1;

	/**
	 * Selects the third bitmap set, imgs3, in onDraw.
	 */
	public static final int THEME_DARK_2 = 3;

	/**
	 * Timestamp of the previous animation frame, used to advance step by real elapsed time instead
	 * of by frame count.
	 */
	private long lastUpdated;
	/**
	 * Progress of the current fall or removal phase, from 0 up to maxStep; it is reset to 0 when a
	 * phase ends.
	 */
	private double step = 0;
	private double maxStep = 1;

	/**
	 * Balls moved down one row by the latest findFallingItems pass; only its size is read, to
	 * decide between falling and removal.
	 */
	private LinkedList<Item> fallingItems = new LinkedList<Item>();
	/**
	 * Produces the random jitter that shakes balls while they are being removed.
	 */
	private Random r = new Random();

	public Imgs imgs;
	public Model model;
	public Game game;

	/**
	 * Compared with the THEME_ constants in onDraw; any other value makes the view draw nothing.
	 */
	public int themeMode;

	/**
	 * One paint is shared by every draw path, so each path sets its own alpha just before it draws
	 * with it.
	 */
	private Paint p = new Paint();

	// from index
	//
	private int dx, dy;

	// to index
	//
	private int mx, my;

	// move state
	//
	private int state;

	/**
	 * True while a drag that started on a non-empty cell may still swap; it is cleared after one
	 * swap, so each drag moves at most once.
	 */
	private boolean touch;
	private Item touched;
	public boolean oldGraphics = true;
	public boolean oldGraphics2 = true;
	private long lastMove;
	/**
	 * Horizontal pixel offset of the board, used both when drawing and when mapping touch points
	 * back to columns.
	 */
	public float shiftX;

	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Panel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init() {
		p = new Paint();
		p.setColor(Color.BLUE);
	}

	@Override
	protected void onDraw(Canvas c) {
		if (model != null) {
			// Each theme runs the same state machine and differs only in the bitmap array it
			// indexes by b.color.
			switch (themeMode) {
			case Panel.THEME_LIGHT:
				drawBalls(c);
				break;
			case Panel.THEME_DARK:
				drawBallsOld(c);
				break;
			case Panel.THEME_DARK_2:
				drawBallsOld2(c);
				break;
			}
		}
	}

	/**
	 * Draws one frame for the current state; the falling and remove branches also move the
	 * animation forward and change the state when their phase ends.
	 */
	private void drawBalls(Canvas c) {
		switch (state) {
		case STATE_WAIT:
			if (touch && touched != null) {
				for (Item b : model.level.balls) {
					if (b == touched) {
						// Draws the ball being held at half opacity so the player can see which
						// cell the drag started on.
						p.setAlpha(128);
						c.drawBitmap(imgs.imgs[b.color], shiftX + b.x * Imgs.width, b.y
								* Imgs.width, p);
					} else {
						c.drawBitmap(imgs.imgs[b.color], shiftX + b.x * Imgs.width, b.y
								* Imgs.width, null);
					}
				}
			} else {
				for (Item b : model.level.balls) {
					c.drawBitmap(imgs.imgs[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width,
							null);
				}
			}
			break;
		case STATE_FALLING_DOWN:
			long now = System.currentTimeMillis();
			double d = now - lastUpdated;
			// Dividing by 75 makes a one-row fall last about 75 ms whatever the frame rate is.
			d /= 75d;
			step += d;
			lastUpdated = now;
			step = Math.min(step, maxStep);
			// Falling balls already sit one row lower in the model, so the offset starts at minus
			// one cell and reaches 0 at the end; with a 60 px cell and step 0.5 the ball is drawn
			// 30 px above its new cell.
			float shiftY = (float) (Imgs.width * step - Imgs.width);
			for (Item b : model.level.balls) {
				if (b.isFalling) {
					c.drawBitmap(imgs.imgs[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width
							+ shiftY, null);
					if (step >= maxStep) {
						b.isFalling = false;
					}
				} else {
					c.drawBitmap(imgs.imgs[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width,
							null);
				}
			}
			// When the drop finishes, findFallingItems runs again, which either starts the next
			// one-row drop or starts removing matches.
			if (step >= maxStep) {
				step = 0;
				state = STATE_WAIT;
				findFallingItems();
			}
			// Asks for another frame so the animation keeps running until the state goes back to
			// wait.
			invalidate();
			break;
		case STATE_REMOVE:
			now = System.currentTimeMillis();
			// The removal phase lasts about 250 ms.
			d = (now - lastUpdated) / 250d;
			step += d;
			lastUpdated = now;
			step = Math.min(step, maxStep);
			Iterator<Item> iterator = model.level.balls.iterator();
			// One offset between -3 and 3 px on each axis is drawn per frame and shared by every
			// ball being removed, so they all shake together.
			int rndX = r.nextInt(7) - 3;
			int rndY = r.nextInt(7) - 3;
			while (iterator.hasNext()) {
				Item b = iterator.next();
				if (b.toRemove) {
					// Opacity fades from 255 at step 0 to 55 at step 1 instead of all the way to
					// 0.
					p.setAlpha((int) (255 - (step * 200)));
					c.drawBitmap(imgs.imgs[b.color], shiftX + b.x * Imgs.width + rndX, b.y
							* Imgs.width + rndY, p);
					if (step >= maxStep) {
						// Removal goes through the iterator so balls can leave the list while it
						// is being walked; the board cell is cleared too, so the list and the
						// board stay in step.
						iterator.remove();
						model.level.board[b.y][b.x] = null;
					}
				} else {
					c.drawBitmap(imgs.imgs[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width,
							null);
				}
			}
			// When the level reports done, it records the completion, shows a toast with the
			// 1-based level number, and asks whether to go on to the next level.
			if (model.level.isDone()) {
				LevelProvider.getInstance(game, game.diff).levelComplete(model.level.index, game);
				Toast t = Toast.makeText(game, String.format(game.getString(R.string.level_completed),
						model.level.index + 1), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.TOP, 0, 96);
				t.show();
				game.refreshMovesLeftText();
				AlertDialog.Builder b = new AlertDialog.Builder(game).setTitle(
						game.getString(R.string.app_name)).setMessage(
								game.getString(R.string.next_level_question));
				b.setIcon(R.drawable.icon);
				b.setPositiveButton(game.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						game.nextLevel();
					}
				});
				// A null listener means "no" only closes the dialog.
				b.setNegativeButton(game.getString(R.string.no), null);
				b.show();
			}
			if (step >= maxStep) {
				step = 0;
				state = STATE_WAIT;
				findFallingItems();
			}
			invalidate();
			break;
		}
	}

	/**
	 * Same steps as drawBalls, but draws from the imgs2 bitmaps.
	 */
	private void drawBallsOld(Canvas c) {
		switch (state) {
		case STATE_WAIT:
			if (touch && touched != null) {
				for (Item b : model.level.balls) {
					if (b == touched) {
						p.setAlpha(128);
						c.drawBitmap(imgs.imgs2[b.color], shiftX + b.x * Imgs.width, b.y
								* Imgs.width, p);
					} else {
						c.drawBitmap(imgs.imgs2[b.color], shiftX + b.x * Imgs.width, b.y
								* Imgs.width, null);
					}
				}
			} else {
				for (Item b : model.level.balls) {
					c.drawBitmap(imgs.imgs2[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width,
							null);
				}
			}
			break;
		case STATE_FALLING_DOWN:
			long now = System.currentTimeMillis();
			double d = now - lastUpdated;
			d /= 75d;
			step += d;
			lastUpdated = now;
			step = Math.min(step, maxStep);
			float shiftY = (float) (Imgs.width * step - Imgs.width);
			for (Item b : model.level.balls) {
				if (b.isFalling) {
					c.drawBitmap(imgs.imgs2[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width
							+ shiftY, null);
					if (step >= maxStep) {
						b.isFalling = false;
					}
				} else {
					c.drawBitmap(imgs.imgs2[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width,
							null);
				}
			}
			if (step >= maxStep) {
				step = 0;
				state = STATE_WAIT;
				findFallingItems();
			}
			invalidate();
			break;
		case STATE_REMOVE:
			now = System.currentTimeMillis();
			d = now - lastUpdated;
			d /= 250d;
			step += d;
			lastUpdated = now;
			step = Math.min(step, maxStep);
			Iterator<Item> iterator = model.level.balls.iterator();
			int rndX = r.nextInt(7) - 3;
			int rndY = r.nextInt(7) - 3;
			while (iterator.hasNext()) {
				Item b = iterator.next();
				if (b.toRemove) {
					p.setAlpha((int) (255 - (step * 200)));
					c.drawBitmap(imgs.imgs2[b.color], shiftX + b.x * Imgs.width + rndX, b.y
							* Imgs.width + rndY, p);
					if (step >= maxStep) {
						iterator.remove();
						model.level.board[b.y][b.x] = null;
					}
				} else {
					c.drawBitmap(imgs.imgs2[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width,
							null);
				}
			}
			if (model.level.isDone()) {
				LevelProvider.getInstance(game, game.diff).levelComplete(model.level.index, game);
				Toast t = Toast.makeText(game, String.format(game.getString(R.string.level_completed),
						model.level.index + 1), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.TOP, 0, 96);
				t.show();
				game.refreshMovesLeftText();
				AlertDialog.Builder b = new AlertDialog.Builder(game).setTitle(
						game.getString(R.string.app_name)).setMessage(
								game.getString(R.string.next_level_question));
				b.setIcon(R.drawable.icon);
				b.setPositiveButton(game.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						game.nextLevel();
					}
				});
				b.setNegativeButton(game.getString(R.string.no), null);
				b.show();
			}
			if (step >= maxStep) {
				step = 0;
				state = STATE_WAIT;
				findFallingItems();
			}
			invalidate();
			break;
		}
	}

	/**
	 * Same steps as drawBalls, but draws from the imgs3 bitmaps.
	 */
	private void drawBallsOld2(Canvas c) {
		switch (state) {
		case STATE_WAIT:
			if (touch && touched != null) {
				for (Item b : model.level.balls) {
					if (b == touched) {
						p.setAlpha(128);
						c.drawBitmap(imgs.imgs3[b.color], shiftX + b.x * Imgs.width, b.y
								* Imgs.width, p);
					} else {
						c.drawBitmap(imgs.imgs3[b.color], shiftX + b.x * Imgs.width, b.y
								* Imgs.width, null);
					}
				}
			} else {
				for (Item b : model.level.balls) {
					c.drawBitmap(imgs.imgs3[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width,
							null);
				}
			}
			break;
		case STATE_FALLING_DOWN:
			long now = System.currentTimeMillis();
			double d = now - lastUpdated;
			d /= 75d;
			step += d;
			lastUpdated = now;
			step = Math.min(step, maxStep);
			float shiftY = (float) (Imgs.width * step - Imgs.width);
			for (Item b : model.level.balls) {
				if (b.isFalling) {
					c.drawBitmap(imgs.imgs3[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width
							+ shiftY, null);
					if (step >= maxStep) {
						b.isFalling = false;
					}
				} else {
					c.drawBitmap(imgs.imgs3[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width,
							null);
				}
			}
			if (step >= maxStep) {
				step = 0;
				state = STATE_WAIT;
				findFallingItems();
			}
			invalidate();
			break;
		case STATE_REMOVE:
			now = System.currentTimeMillis();
			d = now - lastUpdated;
			d /= 250d;
			step += d;
			lastUpdated = now;
			step = Math.min(step, maxStep);
			Iterator<Item> iterator = model.level.balls.iterator();
			int rndX = r.nextInt(7) - 3;
			int rndY = r.nextInt(7) - 3;
			while (iterator.hasNext()) {
				Item b = iterator.next();
				if (b.toRemove) {
					p.setAlpha((int) (255 - (step * 200)));
					c.drawBitmap(imgs.imgs3[b.color], shiftX + b.x * Imgs.width + rndX, b.y
							* Imgs.width + rndY, p);
					if (step >= maxStep) {
						iterator.remove();
						model.level.board[b.y][b.x] = null;
					}
				} else {
					c.drawBitmap(imgs.imgs3[b.color], shiftX + b.x * Imgs.width, b.y * Imgs.width,
							null);
				}
			}
			if (model.level.isDone()) {
				LevelProvider.getInstance(game, game.diff).levelComplete(model.level.index, game);
				Toast t = Toast.makeText(game, String.format(game.getString(R.string.level_completed),
						model.level.index + 1), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.TOP, 0, 96);
				t.show();
				game.refreshMovesLeftText();
				AlertDialog.Builder b = new AlertDialog.Builder(game).setTitle(
						game.getString(R.string.app_name)).setMessage(
								game.getString(R.string.next_level_question));
				b.setIcon(R.drawable.icon);
				b.setPositiveButton(game.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						game.nextLevel();
					}
				});
				b.setNegativeButton(game.getString(R.string.no), null);
				b.show();
			}
			if (step >= maxStep) {
				step = 0;
				state = STATE_WAIT;
				findFallingItems();
			}
			invalidate();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches are handled only while the board is still; during an animation they go to the
		// default View handling.
		if (state == STATE_WAIT) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Once no moves are left, a press selects nothing but is still consumed.
				if (model.level.moves > 0) {
					// floor instead of an int cast keeps points left of shiftX out of column 0:
					// with a 60 px cell, an offset of -10 px gives floor(-0.17) = -1, which the
					// bounds check rejects.
					dx = (int) Math.floor((e.getX() - shiftX) / Imgs.width);
					dy = (int) (e.getY() / Imgs.width);
					if (dx >= 0 && dx < Level.WIDTH && dy >= 0 && dy < Level.HEIGHT) {
						touched = model.level.board[dy][dx];
						if (touched != null) {
							touch = true;
						} else {
							touch = false;
						}
						invalidate();
					} else {
						touched = null;
						touch = false;
					}
				}
				// Returning true on down is needed to keep getting the move and up events of the
				// same gesture.
				return true;
			case MotionEvent.ACTION_UP:
				touched = null;
				touch = false;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (touch) {
					mx = (int) Math.floor((e.getX() - shiftX) / Imgs.width);
					my = (int) (e.getY() / Imgs.width);
					if (mx >= 0 && mx < Level.WIDTH && my >= 0 && my < Level.HEIGHT) {
						int distX = Math.abs(dx - mx);
						int distY = Math.abs(dy - my);
						// Only a step of exactly one column in the same row swaps; vertical or
						// diagonal drags are ignored while the finger stays down.
						if (distX == 1 && distY == 0) {
							moveBall();
							touch = false;
							invalidate();
						}
					}
				} else {
					touch = false;
					touched = null;
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				touch = false;
				touched = null;
				invalidate();
				return true;
			}
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Exchanges the contents of two cells and rewrites each ball's own coordinates; either cell
	 * may be empty, so a ball can be pushed into a gap.
	 */
	private void swap(int x1, int y1, int x2, int y2) {
		Item i1 = model.level.get(x1, y1);
		Item i2 = model.level.get(x2, y2);
		if (i1 != null) {
			i1.x = (byte) x2;
			i1.y = (byte) y2;
		}
		if (i2 != null) {
			i2.x = (byte) x1;
			i2.y = (byte) y1;
		}
		model.level.board[y2][x2] = i1;
		model.level.board[y1][x1] = i2;
	}

	/**
	 * Runs one player move: saves the level state, refreshes the moves text, swaps the pressed and
	 * the dragged-to cells, then starts the settle loop.
	 */
	private void moveBall() {
		long lm = System.currentTimeMillis();
		// The undo hint appears at most once every 3 seconds; lastMove starts at 0, so the first
		// move always shows it.
		if (lm - lastMove > 3000) {
			Util.showMsg(game, game.getString(R.string.back_button_to_undo), Util.MSG_UNDO);
			lastMove = lm;

		}
		// The level is saved before the swap, so the stored state is the board as it was before
		// this move.
		model.level.store();
		game.refreshMovesLeftText();
		swap(dx, dy, mx, my);
		invalidate();
		findFallingItems();
	}

	/**
	 * Moves every unsupported ball down by one row, then either starts the falling animation or,
	 * on a settled board, marks matches for removal.
	 */
	private void findFallingItems() {
		fallingItems.clear();
		// Scanning upward from row 5 lets a ball whose support just moved drop in the same pass,
		// so a whole stack above a gap shifts one row; a dropped ball lands in a row already
		// scanned, so it moves only once. Reading row y + 1 needs at least seven rows.
		for (int y = 5; y >= 0; y--) {
			for (int x = 0; x < Level.WIDTH; x++) {
				Item item = model.level.board[y][x];
				if (item != null) {
					if (model.level.board[y + 1][x] == null) {
						item.isFalling = true;
						fallingItems.add(item);
						swap(item.x, item.y, item.x, item.y + 1);
					}
				}
			}
		}
		// Matches are looked for only when nothing fell, so balls are never removed while others
		// are still in mid-air.
		if (fallingItems.size() <= 0) {
			List<Item> toRemove = model.level.findAllBoomCoordinates();
			for (Item item : toRemove) {
				item.toRemove = true;
			}
			// With no matches and no falls, state stays wait and the board is settled.
			if (toRemove.size() > 0) {
				state = Panel.STATE_REMOVE;
				lastUpdated = System.currentTimeMillis();
				invalidate();
			}
		} else {
			state = STATE_FALLING_DOWN;
			lastUpdated = System.currentTimeMillis();
		}
	}
}
