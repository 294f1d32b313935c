package com.melvevel.puzzledknight.battle;

import static com.melvevel.puzzledknight.battle.Battle.*;
import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.function.BooleanSupplier;

/** Job 7: the arcade battle, its intro overlay, the tutorial at level 0, and where a win or a loss leads. */
public class ArcadeBattleTest {

	@AfterAll
	public static void close() {
		stop();
	}

	@Test
	public void theIntroStartsBacksOutWithTheStaminaBackAndPicksAReplayLevelOrTheTutorial() {
		fresh();
		run(() -> game.playScreen.setLevel(7));
		intro("ARCADE");
		assertNotNull(find("ARCADE MODE"));
		assertNotNull(find("LEVEL 7"));
		// The intro has already charged 5 stamina (20 to 15); BACK gives it back.
		assertEquals(15, (int) call(() -> game.playScreen.getStamina()));
		tap("BACK");
		waitFor(() -> game.getScreen() == game.playScreen, 10);
		assertEquals(20, (int) call(() -> game.playScreen.getStamina()));

		tap("ARCADE");
		waitFor(() -> game.getScreen() == game.puzzleScreen, 10);
		tap("REPLAY A LEVEL");
		assertNotNull(find("Select Your Enemy"));
		// The icon has no text, so it is found through its GameScreen field.
		tap(call(() -> (Actor) field("bronzeKnightIcon")));
		// Lays out the level table before "Level 3" is looked up.
		frame();
		tap("Level 3");
		tap("PLAY");
		assertNotNull(find("LEVEL 3"));
		tap("TUTORIAL");
		assertNotNull(find("TUTORIAL"));
		tap("START");
		waitFor(() -> game.puzzleScreen.active, 10);
		// Level index 0 is the tutorial.
		assertEquals(0, (int) read("levelIndex"));
		assertEquals(20, (int) call(() -> game.playScreen.getStamina()), "the tutorial is free");
	}

	@Test
	public void aNewPlayersArcadeIsTheTutorialWhichLeadsThroughEachLessonToFreePlay() {
		fresh();
		intro("ARCADE");
		assertNotNull(find("TUTORIAL"));
		tap("START");
		waitFor(step(1), 10);
		// Moves the tile at (1,3) to (1,2), then waits for step 2.
		lesson(1, 3, 1, 2, 2);
		next(3);
		waitFor(step(4), 10); // after the enemy's turn
		next(5);
		next(6);
		int hp = call(() -> game.playScreen.enemy.hp);
		lesson(0, 2, 1, 2, 7); // three swords with a full attack bar
		int hit = call(() -> game.playScreen.enemy.hp);
		assertTrue(hit < hp);
		for (int step = 8; step <= 10; step++) next(step);
		lesson(0, 3, 0, 2, 11); // the enemy's full dodge bar cancels the attack
		assertEquals(hit, (int) call(() -> game.playScreen.enemy.hp));
		for (int step = 12; step <= 15; step++) next(step);
		lesson(1, 2, 1, 1, 16); // four swords
		next(17);
		lesson(1, 3, 1, 2, 18); // a corner
		next(19);
		// Touches go on until the vertical special has been given.
		touchUntil(() -> (Integer) field("vertCount") == 1); // a vertical special is given
		tap(call(() -> (Actor) field("vertImage")));
		waitFor(step(21), 10);
		next(22);
		// After the last lesson the board is unlocked for free play.
		assertFalse(Battle.<Boolean>read("boardLocked"));
	}

	private static BooleanSupplier step(int step) {
		// At least, not exactly: falling tiles can skip a step.
		return () -> (Integer) field("tutorialStep") >= step;
	}

	/** Swaps the lesson's highlighted tile as told, unless falling tiles already finished the lesson, and waits for the next lesson. */
	private static void lesson(int row, int col, int toRow, int toCol, int next) {
		waitFor(() -> game.puzzleScreen.animationStep == 0, 10);
		// If a cascade has already reached the next step, a swap now would land in a later lesson.
		if (!call(step(next)::getAsBoolean)) swap(row, col, toRow, toCol);
		waitFor(step(next), 10);
	}

	/** Taps on to the given step once the board has settled, as a player reading the card would. */
	private static void next(int step) {
		waitFor(() -> game.puzzleScreen.animationStep == 0, 10);
		touchUntil(step(step));
	}

	@Test
	public void aWinShowsTheLevelCompleteScreenAndRaisesTheLevel() {
		fresh();
		run(() -> game.playScreen.setLevel(1));
		intro("ARCADE");
		tap("START");
		playerTurn();
		run(() -> game.playScreen.player.strength = 1000); // one full attack bar is enough
		// Swords at (0,0), (1,0) and (2,1); the swap below makes three down column 0.
		build(1, new int[] {0, 0}, new int[] {1, 0}, new int[] {2, 1});
		swap(2, 1, 2, 0);
		waitFor(() -> (Boolean) field("firstSetComplete"), 10);
		assertEquals(0, (int) call(() -> game.playScreen.enemy.hp));
		assertNotNull(find("0/100")); // the enemy's HP
		touchUntil(() -> game.getScreen() == game.transitionScreen);
		assertEquals(2, (int) call(() -> game.playScreen.getLevel()));
	}

	@Test
	public void aLossLeadsToGameOverAndKeepsTheLevel() {
		fresh();
		run(() -> game.playScreen.setLevel(1));
		intro("ARCADE");
		tap("START");
		playerTurn();
		run(() -> {
			game.playScreen.player.hp = 1; // the player's current HP
			game.playScreen.enemy.strength = 1000; // the enemy's first sword match fills its attack bar
			game.playScreen.enemy.hp = 10000; // and the player's swords cannot end it first
		});
		// At most 30 turns, so a battle that never ends fails at the asserts rather than hanging.
		for (int turn = 0; turn < 30 && !decided(); turn++) {
			// Never lines up swords, so the player never attacks and the enemy's bar decides it.
			int[] move = moveWithout(1);
			swap(move[0], move[1], move[2], move[3]);
			playerTurn();
		}
		// barFull2 is set when the enemy has won.
		assertTrue(Battle.<Boolean>read("barFull2"));
		assertEquals(0, (int) call(() -> game.playScreen.player.hp));
		touchUntil(() -> game.getScreen() == game.gameOverScreen);
		assertEquals(1, (int) call(() -> game.playScreen.getLevel()));
	}
}
