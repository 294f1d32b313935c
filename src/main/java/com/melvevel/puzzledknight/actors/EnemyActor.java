package com.melvevel.puzzledknight.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.screens.GameState;

public class EnemyActor extends Image {
	/**
	 * Enemy sprite with all relevant stats.
	 */

	public int currentXp;
	public int xpReward;
	public int level;
	public int attack;
	public int defense;
	public int speed;
	public int goldReward;
	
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
			int attack, int defense, int speed, int goldReward, int xpReward) {
		super(enemyImage);
		this.game = iGame;
		this.spriteName = "bronzeKnightLarge";
		this.type = "Enemy";
		this.level = level;
		this.attack = attack;
		this.defense = defense;
		this.speed = speed;
		this.goldReward = goldReward;
		this.xpReward = xpReward;
		this.currentXp = this.xpReward;	
	}
	
	public void setSpriteName(String pName, boolean fromPreferences){
		if(fromPreferences){
			spriteName = game.loadingScreen.preferences.getString(pName);
			spriteName = spriteName + "Large";
		}else{
			spriteName = pName + "Large";
		}
	}
	
	public void resetCounters(){
		hitCount = 0;
		missCount = 0;
		comboCount = 0;
		flashCount = 0;	
		shakeCount = 0;
		pulseCount = 0;
	}
}
