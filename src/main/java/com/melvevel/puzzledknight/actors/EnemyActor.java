/*
 * A scene2d image carrying an opponent's combat stats and per-fight effect counters. hp starts
 * full at maxHp. The sprite name stays at the bronze knight large variant until setSpriteName
 * changes it.
 */
package com.melvevel.puzzledknight.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.screens.GameState;

public class EnemyActor extends Image {
	/**
	 * Enemy sprite with all relevant stats.
	 */

	public int hp;
	public int maxHp;
	public int level;
	public int intelligence;
	public int strength;
	public int defense;
	public int agility;
	
	public String type;
	public String spriteName;
	public int hitCount = 0;
	public int missCount = 0;
	public int comboCount = 0;
	public int flashCount = 0;	
	public int shakeCount = 0;
	public int pulseCount = 0;
	
	private final PuzzleKnightGame game;

	public EnemyActor(PuzzleKnightGame iGame, GameState gameState, TextureRegion enemyImage, int level,
			int intelligence, int strength, int defense, int agility, int maxHp) {
		super(enemyImage);
		this.game = iGame;
		this.spriteName = "bronzeKnightLarge";
		this.type = "Enemy";
		this.level = level;
		this.intelligence = intelligence;
		this.strength = strength;
		this.defense = defense;
		this.agility = agility;
		this.maxHp = maxHp;
		this.hp = this.maxHp;	
	}
	
	/**
	 * Both paths append "Large". With fromPreferences true, the argument is a key looked up in the
	 * loading screen's preferences; otherwise it is the base name itself.
	 */
	public void setSpriteName(String pName, boolean fromPreferences){
		if(fromPreferences){
			spriteName = game.loadingScreen.preferences.getString(pName) + "Large";
		}else{
			spriteName = pName + "Large";
		}
	}
	
	/**
	 * Zeroes the six per-fight counters and leaves hp and the stats unchanged.
	 */
	public void resetCounters(){
		hitCount = 0;
		missCount = 0;
		comboCount = 0;
		flashCount = 0;	
		shakeCount = 0;
		pulseCount = 0;
	}
}
