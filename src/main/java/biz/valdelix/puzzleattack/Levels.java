/*
 * Shows a paged grid of level thumbnails for the difficulty passed in the "diff" extra, 100 levels
 * per page, with prev/next buttons and a range label. setCurrentPage sets firstItem and lastItem.
 * The adapter uses those fields both for its count and to turn grid positions into level indices.
 * Each cell is a LevelView that draws the level's board with small tiles, lightened if playable,
 * darkened if locked, and labelled with its 1-based number. Tapping a playable cell starts Game
 * with the level index and difficulty. Tapping a locked cell shows a dialog instead.
 */
package biz.valdelix.puzzleattack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import biz.valdelix.puzzleattack.model.Level;

public class Levels extends Activity {

	private Paint paint = new Paint();
	/**
	 * Side in pixels of one small tile in a thumbnail, recomputed from the density factor in
	 * onCreate.
	 */
	private static int w = 16;
	private static int h = 16;
	private TextView text;
	private int currentPage;
	private int firstItem;
	private int lastItem;
	private int itemsPerPage = 1 * 100;	
	private Imgs imgs;
	private GridView gridview;
	private LevelProvider levelProvider;
	private int diff;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                        
        imgs = Imgs.getInstance(this, App.screenWidth, App.screenHeight);
		
    	// This must match the imgsSmall tile size, because cells draw those bitmaps at multiples
    	// of w.
    	w = (int) (16 * App.instance.densityFactor);
    	h = w;
    	// Starting at -1 guarantees that setCurrentPage(0) sees a change and fills in the item
    	// range and label.
    	currentPage = -1;
	    diff = getIntent().getExtras().getInt("diff");
	    levelProvider = LevelProvider.getInstance(getApplicationContext(), diff);
    	
        setContentView(R.layout.levels);
        
        // PREV/NEXT / RANGE
	    text = (TextView) findViewById(R.id.TextView01);
        final Button prev = (Button) findViewById(R.id.prev);
        final Button next = (Button) findViewById(R.id.next);
        final View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == next ) {
					setCurrentPage(currentPage +1);
				} else 
				if (v == prev) {
					setCurrentPage(currentPage -1);					
				}
			}};
        prev.setOnClickListener(ocl);
		next.setOnClickListener(ocl);
    
        // LEVELS
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setColumnWidth(w * Level.WIDTH);
        gridview.setAdapter(new LevelsAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions restart at 0 on every page, so firstItem turns a position into an
                // absolute level index.
                if (levelProvider.canPlay(firstItem+ position)) {
                	play(firstItem + position);
                } else {
                	AlertDialog.Builder b = new AlertDialog.Builder(Levels.this);
                	b.setTitle(getString(R.string.level_locked));
                	// The tapped index is 0-based and cells show index+1, so this number is the
                	// label of the previous level. Tapping cell "8" reports 7.
                	b.setMessage(String.format(getString(R.string.complete_level_first), firstItem + position));
                	b.setIcon(R.drawable.icon);
                	b.setPositiveButton("OK", null);
                	b.show();
                }
            }
        });
        setCurrentPage(0);  
        // Index 4 is unplayable while locked is below 3, so this hint appears only early in a
        // difficulty.
        if (!levelProvider.canPlay(4)) {
            Toast t = Toast.makeText(this, getString(R.string.choose_level), Toast.LENGTH_SHORT);
            t.show();        	
        }
    }
    
    private void setCurrentPage(int page) {
    	LevelProvider levelProvider = LevelProvider.getInstance(getApplicationContext(), diff);
    	// The requested page is clamped between 0 and the last page. With 250 levels the last page
    	// is 249/100 = 2, so asking for page 5 gives 2.
    	int min = Math.min(Math.max(0, page), (levelProvider.getNumberOfLevels()-1) / (itemsPerPage));
    	if (min != currentPage) {
    		currentPage = min;
    		firstItem = currentPage * itemsPerPage;
    		lastItem = firstItem + itemsPerPage - 1;
    		// The final page can be short. In the 250-level case it covers indices 200 to 249 and
    		// shows "201 - 250".
    		lastItem = Math.min(lastItem, levelProvider.getNumberOfLevels() - 1); 
    		// Forces the grid to requery getCount and getView for the new range.
    		gridview.invalidateViews();
    		text.setText("" + (firstItem + 1) + " - " + (lastItem + 1));
    	}
    }    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Redraws the cells so that levels unlocked while Game was running show as playable on
    	// return.
    	gridview.invalidateViews();
    }
    
    private void play(int levelIndex) {
    	Intent i = new Intent(this, Game.class);
    	i.putExtra("levelIndex", levelIndex);
    	i.putExtra("diff", diff);
    	startActivity(i);
    }
    private class LevelView extends View {
    	public Level level;
		public LevelView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// The light wash is drawn before the tiles, while the dark wash is drawn after them so
			// it also covers the tiles.
			if (levelProvider.canPlay(level.index)) {
				canvas.drawARGB(96, 255, 255, 255);	
			}
			for (int y = 0; y < Level.HEIGHT; y ++ ) {
				for (int x = 0; x < Level.WIDTH; x ++ ) {
					if (level.board[y][x] != null) {
						canvas.drawBitmap(imgs.imgsSmall[level.board[y][x].color], w * x, w * y, null);
					}
				}
			}
			paint.setColor(Color.BLACK);
			paint.setTextSize(16 * App.instance.densityFactor);			
			if (!levelProvider.canPlay(level.index)) {
				canvas.drawARGB(96, 0, 0, 0);
			}
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);			
			canvas.drawText(Integer.toString(level.index + 1), 12 * App.instance.densityFactor, 16 * App.instance.densityFactor, paint);
			paint.setAntiAlias(true);			
		}
    }
    
    private class LevelsAdapter extends BaseAdapter {
        private Context c;
        public LevelsAdapter(Context c) {
            this.c = c;
        }
		@Override
		public int getCount() {
			// The count follows the current page range set by setCurrentPage.
			return (lastItem-firstItem) + 1;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            LevelView levelView;
            // Recycled views are reused, and only their level is replaced.
            if (convertView == null) {
            	levelView = new LevelView(c);
            	levelView.setLayoutParams(new AbsListView.LayoutParams( w * Level.WIDTH, h * Level.HEIGHT));
            } else {
            	levelView = (LevelView) convertView;
            }			
            // A new Level is decoded from the provider data each time a cell is bound.
            levelView.level = levelProvider.getLevel(firstItem + position);
            return levelView;
		}
    }
}
