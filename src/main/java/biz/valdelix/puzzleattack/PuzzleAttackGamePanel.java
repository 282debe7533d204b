/*
 * Draws the puzzle board and drives a small state machine. In STATE_WAIT, a drag to the
 * horizontally adjacent cell swaps two cells through moveBall. findFallingItems then drops every
 * unsupported item one row and enters STATE_FALLING_DOWN; if nothing falls, it marks the level's
 * matches and enters STATE_REMOVE. Each animated state advances step by elapsed time inside onDraw
 * and calls invalidate to request the next frame. When step reaches maxStep the panel returns to
 * STATE_WAIT and runs findFallingItems again, so falls and removals chain until the board settles.
 * The activity must set model, imgs, game and shiftX before the first touch.
 */
package biz.valdelix.puzzleattack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import biz.valdelix.puzzleattack.model.Item;
import biz.valdelix.puzzleattack.model.Level;
import biz.valdelix.puzzleattack.model.Model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class PuzzleAttackGamePanel extends View {

	public Model model;
	public Imgs imgs;
	private Paint paint = new Paint();
	/**
	 * Animation progress, running from 0 up to maxStep and reset to 0 when an animation ends.
	 */
	private double step = 0;
	private double maxStep = 1;

	/**
	 * Timestamp of the previous animated frame, used to turn wall-clock time into step.
	 */
	private long lastUpdated;
	/**
	 * Time the undo hint was last shown.
	 */
	private long lastMove;

	public float shiftX;
	private boolean touch;
	private Item touched;
	/**
	 * dx/dy hold the cell where the touch started; mx/my hold the cell under the finger during a
	 * drag.
	 */
	private int dx;
	private int dy;
	private int mx;
	private int my;

	private static final int STATE_WAIT = 0;
	private static final int STATE_MOVE = 1;
	private static final int STATE_FALLING_DOWN = 2;
	private static final int STATE_REMOVE = 3;
	private int state;

	private LinkedList<Item> fallingItems = new LinkedList<Item>();
	private Random random = new Random();
	public PuzzleAttackGame game;

	public PuzzleAttackGamePanel(Context context) {
		super(context);
	}

	public PuzzleAttackGamePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PuzzleAttackGamePanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init() {
		paint = new Paint();
		paint.setColor(Color.BLUE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (model != null) {
			drawBalls(canvas);
		}
	}

	private void drawBalls(Canvas canvas) {
		switch (state) {
		case STATE_WAIT:
			// The touched item is drawn at half alpha through the shared paint; every other item
			// is drawn without a paint.
			if (touch && touched != null) {
				for (Item ball : model.level.balls) {
					if (ball == touched) {
						paint.setAlpha(128);
						canvas.drawBitmap(imgs.imgs[ball.color], shiftX
								+ ball.x * Imgs.width, ball.y * Imgs.width,
								paint);
					} else {
						canvas.drawBitmap(imgs.imgs[ball.color], shiftX
								+ ball.x * Imgs.width, ball.y * Imgs.width,
								null);
					}
				}
			} else {
				for (Item ball : model.level.balls) {
					canvas.drawBitmap(imgs.imgs[ball.color], shiftX
							+ ball.x * Imgs.width, ball.y * Imgs.width, null);
				}
			}

			break;

		case STATE_FALLING_DOWN:
			final long now = System.currentTimeMillis();
			// step grows by elapsed ms / 75, so a one-row fall takes about 75 ms. Falling items
			// have already moved down a row in the board, so sy runs from -Imgs.width to 0 to
			// slide them in from the row above; for example, step 0.5 with 60-pixel cells gives sy
			// = -30.
			final double elapsedTime = (now - lastUpdated) / 75.0;
			step += elapsedTime;
			lastUpdated = now;
			step = Math.min(step, maxStep);

			float sy = (float) (Imgs.width * step - Imgs.width);

			for (Item ball : model.level.balls) {
				if (ball.isFalling) {
					canvas.drawBitmap(imgs.imgs[ball.color], shiftX
							+ ball.x * Imgs.width, ball.y * Imgs.width + sy,
							null);
					if (step >= maxStep) {
						ball.isFalling = false;
					}
				} else {
					canvas.drawBitmap(imgs.imgs[ball.color], shiftX
							+ ball.x * Imgs.width, ball.y * Imgs.width, null);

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
			final long now1 = System.currentTimeMillis();
			// A removal lasts about 750 ms. Alpha fades from 255 to 55, and one random offset in
			// -3..3 per frame shakes all marked items together.
			final double elapsedTime1 = (now1 - lastUpdated) / 750.0;
			step += elapsedTime1;
			lastUpdated = now1;
			step = Math.min(step, maxStep);

			Iterator<Item> iterator = model.level.balls.iterator();
			int rndX = random.nextInt(7) - 3;
			int rndY = random.nextInt(7) - 3;
			while (iterator.hasNext()) {
				Item ball = iterator.next();
				if (ball.toRemove) {
					paint.setAlpha((int) (255 - step * 200));
					canvas.drawBitmap(imgs.imgs[ball.color], shiftX
							+ ball.x * Imgs.width + rndX, ball.y * Imgs.width
							+ rndY, paint);
					if (step >= maxStep) {
						// The item is removed through the iterator, to avoid a concurrent
						// modification of the list being walked, and its board cell is cleared on
						// the same frame.
						iterator.remove();
						model.level.board[ball.y][ball.x] = null;
					}
				} else {
					canvas.drawBitmap(imgs.imgs[ball.color], shiftX
							+ ball.x * Imgs.width, ball.y * Imgs.width, null);

				}
			}

			if (model.level.isDone()) {
				game.levelCompleted();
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
	public boolean onTouchEvent(MotionEvent event) {
		if (state == STATE_WAIT) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Touches are ignored when no moves are left, but they are still consumed.
				if (model.level.moves > 0) {
					// touch
					dx = (int) Math.floor((event.getX() - shiftX) / Imgs.width);
					dy = (int) (event.getY() / Imgs.width);
					if (dx >= 0 && dx < Level.WIDTH && dy >= 0 && dy < Level.HEIGHT) {
						touch = true;
						touched = model.level.board[dy][dx];
						invalidate();
					} else {
						touched = null;
						touch = false;
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				// touch up
				touched = null;
				touch = false;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (touch) {
					mx = (int) Math.floor((event.getX() - shiftX) / Imgs.width);
					my = (int) (event.getY() / Imgs.width);
					if (mx >= 0 && mx < Level.WIDTH && my >= 0 && my < Level.HEIGHT) {
						int distX = Math.abs(dx - mx);
						int distY = Math.abs(dy - my);
						// Only a drag of exactly one column on the same row swaps. touch is
						// cleared so that one gesture makes at most one swap.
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
		return super.onTouchEvent(event);
	}

	/**
	 * Either cell may be empty, so swapping with an empty cell simply moves the other item;
	 * coordinates are updated only on items that exist.
	 */
	private void swap(int x1, int y1, int x2, int y2) {
		Item item1 = model.level.get(x1, y1);
		Item item2 = model.level.get(x2, y2);
		if (item1 != null) {
			item1.x = (byte) x2;
			item1.y = (byte) y2;
		}
		if (item2 != null) {
			item2.x = (byte) x1;
			item2.y = (byte) y1;
		}
		model.level.board[y2][x2] = item1;
		model.level.board[y1][x1] = item2;
	}

	private void moveBall() {
		long lm = System.currentTimeMillis();
		// lastMove changes only when the hint is shown, so the hint reappears only after more than
		// 3000 ms have passed since it was last shown.
		if (lm - lastMove > 1000 * 3) {
			Util.showMsg(game, "back button (arrow) to undo", Util.MSG_UNDO);
			lastMove = lm;
		}

		// store state
		model.level.store();
		game.refreshMovesLeftText();

		swap(dx, dy, mx, my);
		invalidate();

		findFallingItems();
	}

	private void findFallingItems() {
		fallingItems.clear();
		// The scan runs bottom-up from row 5 while reading row y + 1. An item that moves down
		// lands in a row that has already been scanned, so each pass drops items by at most one
		// row.
		for (int y = 5; y >= 0; y--) {
			for (int x = 0; x < Level.WIDTH; x++) {
				Item item = model.level.board[y][x];
				if (item != null
						&& model.level.board[y + 1][x] == null) {
					item.isFalling = true;
					fallingItems.add(item);
					swap(item.x, item.y, item.x, item.y + 1);
				}
			}
		}

		if (fallingItems.size() > 0) {
			state = STATE_FALLING_DOWN;
			lastUpdated = System.currentTimeMillis();
		} else {
			// This is reached only when nothing fell, so matches are looked for only on a settled
			// board.
			List<Item> toBOOM = model.level.findAllBoomCoordinates();
			for (Item i : toBOOM)
				i.toRemove = true;
			if (toBOOM.size() > 0) {
				state = STATE_REMOVE;
				lastUpdated = System.currentTimeMillis();
				invalidate();
			}
		}
	}
}
