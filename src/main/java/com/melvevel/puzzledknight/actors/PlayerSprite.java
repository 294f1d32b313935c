/*
 * Holds the player's character sheet as a sprite: level, experience, unspent points, four stats,
 * hp and per-fight streak counters, all starting at level-one values. CharacterScreen spends
 * pointsLeft on the four stats.
 */
package com.melvevel.puzzledknight.actors;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.screens.GameState;

public class PlayerSprite extends Sprite{
	/**
	 * Player sprite with all relevant stats to the character.
	 */
	public String avatarName;
	public String playerName;
	public int level = 1;
	public int experience = 0;
	public int experienceToNext = 100;
	public int pointsLeft = 0; //number of points available to spend on stats
	public int intelligence = 1;
	public int strength = 1; //attack
	public int defense = 1;
	public int agility = 1; 
	public int hp = 100;
	public int maxHp = 100;
	
	public int hitStreak = 0;
	public int missStreak = 0;
	public int comboCount = 0;
	public int blockCount = 0;
	public int dodgeCount = 0;
	public int healCount = 0;

	public PlayerSprite(PuzzleKnightGame iGame, GameState gameState) {
		super();
		this.setPosition(170, 715);

		// This needs the loading screen's preferences to be available. If nothing is stored, the
		// avatar falls back to "p1Large" and the name to "Player".
		avatarName = gameState.loadingScreen.preferences.getString("avatar", "p1Large"); //default just in case
		playerName = gameState.loadingScreen.preferences.getString("playerName", "Player");
	}
	
	/**
	 * Clears only the per-fight streak counters, keeping level, experience, stats and hp.
	 */
	public void resetCounters(){
		hitStreak = 0;
		missStreak = 0;
		comboCount = 0;
		blockCount = 0;
		dodgeCount = 0;
		healCount = 0;
	}
	
}
