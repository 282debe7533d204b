/*
 * Holds the Level currently in play for the game.
 */
package biz.valdelix.puzzleattack.model;

public class Model {
	public Level level;
	
	public Model(Level level){
		this.level =level;
	}
}
