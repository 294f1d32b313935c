/*
 * Base class for actors that draw one frame of an atlas animation at a fixed position through the
 * game's shared batch. That batch must already be between begin and end when draw is called.
 */
package com.melvevel.puzzledknight.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.melvevel.puzzledknight.PuzzleKnightGame;

public abstract class AnimatedActor {
	/**
	 * Parent with all functionality common to actors which use animation.
	 */
	
	public Vector2 position;
	private Animation<TextureRegion> animation;
	private final PuzzleKnightGame game;
	
	private float stateTime;
	
	public AnimatedActor(PuzzleKnightGame pGame, TextureAtlas animationAtlas, Vector2 pPosition, Float fState) {
		this.position = pPosition;
		this.game = pGame;
		this.stateTime = fState;
		
		// Each atlas region becomes a frame lasting 1/30 s. Because looping is off, a state time
		// beyond the last frame keeps showing the last frame.
		this.animation = new Animation<TextureRegion>(1 / 30f, animationAtlas.getRegions());
	}
	
	public void draw() {
		this.game.batch.draw(this.animation.getKeyFrame(stateTime, false), this.position.x, this.position.y, 50, 50);
	}
	

}
