/*
 * An animated actor with nothing added to the base: it draws its atlas frame at 50 by 50.
 */
package com.melvevel.puzzledknight.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.melvevel.puzzledknight.PuzzleKnightGame;

public class HeroActor extends AnimatedActor {

	public HeroActor(PuzzleKnightGame iGame, TextureAtlas animationAtlas, Vector2 position, Float state) {
		super(iGame, animationAtlas, position, state);
	}
}
