/*
 * A board cell: its position via Coordinate, a color byte and two boolean flags.
 */
package biz.valdelix.puzzleattack.model;

public class Item extends Coordinate{
	private static final long serialVersionUID = -6112785613693227489L;
	public byte color;
	public boolean isFalling;	
	public boolean toRemove;
	public Item(byte x, byte y,byte color){
		super(x,y);
		this.color=color;
	}
}
