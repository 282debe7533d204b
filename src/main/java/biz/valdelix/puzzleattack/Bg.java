/*
 * Full-screen view that paints the shared App background bitmap at the top-left corner on each
 * draw, and draws nothing until the App instance exists.
 */
package biz.valdelix.puzzleattack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Bg extends View {
	public Bitmap background;

	public Bg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Bg(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public Bg(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas c) {
		if (App.instance != null) {
			c.drawBitmap(App.instance.background, 0, 0, null);
		}
	}
}
