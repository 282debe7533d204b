/*
 * Holds one 6x7 puzzle as a grid of Items, with balls mirroring the occupied cells. read fills the
 * grid from packed level data, then synch rebuilds balls from it. store snapshots balls onto
 * history and spends a move; undo pops a snapshot and restore rebuilds the grid from it, refunding
 * the move. findAllBoomCoordinates collects every cell lying in a same-color run of three or more.
 */
package biz.valdelix.puzzleattack.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Level implements Serializable{
	private static final long serialVersionUID = 4384164381679446994L;
	public HashSet<Item> balls=new HashSet<Item>(); 
	public Item[][] board;
	public LinkedList<HashSet<Item>> history;
	public int moves;
	public int index;
	public final static int WIDTH=6;
	public final static int HEIGHT=7;
	/**
	 * Six cells pack into three bytes per row, so one level is 21 bytes and level 2 starts at byte
	 * 42.
	 */
	public final static int DATA_LENGTH=3*HEIGHT;
	
	public Level(){
		board=new Item[HEIGHT][WIDTH];
		balls=new HashSet<Item>();
		history = new LinkedList<HashSet<Item>>();
	}
	public void synch(){
		balls.clear();
		for( byte i = 0; i < HEIGHT; i++ ) {
			for( byte j = 0; j < WIDTH; j++ ) {
				if(board[i][j]!=null)
					balls.add(board[i][j]);
			}
		}
	}
	/**
	 * Call before changing the board: the snapshot copies position and color into new Items,
	 * dropping the flags.
	 */
	public void store(){
		moves--;
		HashSet<Item> i =new HashSet<Item>();
		for(Item b : balls){
			i.add(new Item(b.x,b.y,b.color));
		}
		history.addFirst(i);
	}
	/**
	 * With empty history nothing happens, and moves stays unchanged.
	 */
	public void undo(){
		if(history.size()>0){
			HashSet<Item> b=history.removeFirst();
			restore(b);
		}
	}
	/**
	 * The snapshot set itself becomes balls, so board and balls share its Items; clearing first
	 * leaves cells missing from the snapshot empty.
	 */
	public void restore(HashSet<Item> b){
		moves++;
		
		for( byte i = 0; i < HEIGHT; i++ ) {
			for( byte j = 0; j < WIDTH; j++ ) {
				board[i][j]=null;
			}
		}
		balls=b;
		for(Item i : b){
			board[i.y][i.x]=i;
		}
	}
	/**
	 * Null outside the board stops findBoomBlocks' walk at the edges.
	 */
	public Item get(int x, int y){
		if(x<0 || x>=WIDTH)return null;
		if(y<0 || y>=HEIGHT)return null;
		return board[y][x];
	}
	public boolean isDone(){
		if(balls.size()==0)
			return true;
		return false;
	}
	/**
	 * Runs found from different cells overlap; the set keeps each Item once, e.g. a cell in both a
	 * row and column run.
	 */
	public List<Item> findAllBoomCoordinates(){
		List<Item> result=new ArrayList<Item>();
		Set<Item> tmp=new HashSet<Item>();
		for(int i=0;i<HEIGHT;i++) {
			for(int j=0;j<WIDTH;j++){
				if(board[i][j]!=null){
					List<List<Item>> coordinates = findAllBoomBlocks(j,i);
					for( List<Item> co : coordinates ) {
						tmp.addAll(co);
					}
				}
			}
		}
		result.addAll(tmp);
		return result;
	}
	private List<List<Item>> findAllBoomBlocks(int coord_x, int coord_y){
		List<List<Item>> result=new ArrayList<List<Item>>();
		
		/* find horizontal, then vertical */
		List<Item> coordinates = findBoomBlocks(coord_x,coord_y,1,0);
		if(coordinates.size()>0) { result.add(coordinates); }
		coordinates = findBoomBlocks(coord_x,coord_y,0,1);
		if(coordinates.size()>0) { result.add(coordinates); }
		return result;
	}
	
	/*
	 * pozX, pozY: step per iteration along x and y
	 */
	private List<Item> findBoomBlocks(int start_x,int start_y,int pozX,int pozY){
		List<Item> result=new ArrayList<Item>();
		
		int coord_x=start_x;
		int coord_y=start_y;
		
		// Only right or down is walked, so from the second cell of a four-run a three-cell suffix
		// is found again.
		int color = board[coord_y][coord_x].color;
		if(color==0) throw new RuntimeException();
		/* walk in the given direction while the color matches */
		while( get(coord_x,coord_y) != null && get(coord_x, coord_y).color == color ) {
			result.add( get(coord_x,coord_y) );
			coord_x += pozX;
			coord_y += pozY;
		}
		// Fewer than three matches is no run: two reds then a blue yields empty.
		if(result.size()<3){
			result.clear();
		}
		return result;
	}
	
	/* each byte holds two cells: high nibble left, low nibble right */
	public void read(int index,byte[] lev ){
	    int z=index*DATA_LENGTH;
	    
	    for( int y=0;y<HEIGHT;y++ ) {
	      for( int m=0;m<WIDTH;m+=2 ) {
		    // Byte 0x31 gives color 3 at column m and color 1 at m+1; a zero nibble leaves that
		    // cell untouched.
		    int f = lev[z];
		    byte f1=(byte) (f>>4);
		    byte f2=(byte) (f&0x0F);
		    if(f1!=0) 	board[y][m]=new Item((byte)m,(byte)y, f1);
		    if(f2!=0)	board[y][m+1]=new Item((byte)(m+1),(byte)y,f2);
		    z++;
	      }
	    }
	    synch();
	    this.index=index;
	}

}
