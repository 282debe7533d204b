package biz.valdelix.puzzleattack.model;

import java.io.Serializable;

/**
 * A cell on the board. x and y change as the item moves, so items compare by identity.
 */
public class Coordinate implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte x;
	public byte y;

	public Coordinate(byte x, byte y) {
		this.x = x;
		this.y = y;
	}
}
