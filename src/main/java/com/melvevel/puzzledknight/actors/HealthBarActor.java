/*
 * Replaces the inherited drawing with the puzzle screen's glow animation. It uses that screen's
 * alpha as the state time and draws 150 by 50 at this actor's position, so the puzzle screen must
 * exist before draw runs.
 */
package com.melvevel.puzzledknight.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.melvevel.puzzledknight.PuzzleKnightGame;

public class HealthBarActor extends AnimatedActor {

	private final PuzzleKnightGame game;

	public HealthBarActor(PuzzleKnightGame iGame, TextureAtlas animationAtlas, Vector2 position, Float state) {
		super(iGame, animationAtlas, position, state);
		this.game = iGame;
	}
	
	@Override
	public void draw() {
		game.batch.draw(game.puzzleScreen.glowAnimation.getKeyFrame(game.puzzleScreen.alpha, false), this.position.x, this.position.y, 150, 50);
	}
}
