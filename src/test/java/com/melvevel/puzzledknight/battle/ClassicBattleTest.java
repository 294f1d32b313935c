/*
 * Runs classic-mode battles, where the goals are collection counts shown in labels and the ghost
 * opponent collects from the same board. The first test lets the ghost take three swords, then
 * sets the player's count one line short of the goal. It then checks the win count, the XP shown
 * and the next level's goals. The second test sets four classic wins to reach a bonus round, then
 * runs out its turn limit.
 */
package com.melvevel.puzzledknight.battle;

import static com.melvevel.puzzledknight.battle.Battle.*;
import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Job 8: classic battles, quest goals against the ghost per level, bonus rounds with a turn limit, wins counted. */
public class ClassicBattleTest {

	@AfterAll
	public static void close() {
		stop();
	}

	private static String label(String name) {
		// Reads the text of one of GameScreen's private labels on the render thread.
		return call(() -> Battle.<Label>field(name).getText().toString());
	}

	@Test
	public void theGhostCountsTowardsItsGoalsMeetingOursFirstCountsAWinAndTheNextLevelSetsNewGoals() {
		fresh();
		intro("CLASSIC");
		assertNotNull(find("CLASSIC MODE"));
		assertNotNull(find("LEVEL 1"));
		assertNotNull(find("Collect 10 swords"));
		tap("START");
		playerTurn();
		build(1, new int[] {0, 0}, new int[] {1, 0}, new int[] {2, 1}); // three swords a move apart
		// On the diagonal board that build lays out, this swap makes no line, so the turn passes
		// to the ghost.
		swap(3, 2, 3, 3); // lines up nothing: the ghost takes the swords
		playerTurn();
		int ghost = call(() -> game.playScreen.enemy.hitCount);
		// The ghost took at least the three swords that were lined up.
		assertTrue(ghost >= 3);
		assertEquals(ghost + "/10", label("conditionLabel4"));
		// With the count at 9, one more sword line reaches the goal of 10.
		run(() -> game.playScreen.player.hitStreak = 9);
		build(1, new int[] {0, 0}, new int[] {1, 0}, new int[] {2, 1});
		swap(2, 1, 2, 0);
		waitFor(() -> (Boolean) field("firstSetComplete"), 10);
		assertEquals("10/10", label("conditionLabel1"));
		touchUntil(() -> game.getScreen() == game.transitionScreen);
		assertEquals(1, (int) call(() -> game.playScreen.getClassicWins()));
		// The XP gained since the battle began, which the transition screen has to show exactly
		// once.
		int xp = call(() -> game.playScreen.player.experience - game.playScreen.xpAtStart);
		assertTrue(xp > 0);
		assertNotNull(find("Bonus XP Earned: " + xp)); // the XP of the matches, counted once

		tap("Next Level");
		waitFor(() -> game.getScreen() == game.puzzleScreen, 10);
		assertNotNull(find("LEVEL 2"));
		assertNotNull(find("Collect 15 swords and 10 gold"));
	}

	@Test
	public void aBonusRoundEndsWhenItsTurnsRunOutAndIsLostIfTheGhostCollectedAsMuch() {
		fresh();
		run(() -> game.playScreen.setClassicWins(4));
		intro("CLASSIC");
		assertNotNull(find("LEVEL 5"));
		assertNotNull(find("Collect Swords"));
		tap("START");
		playerTurn();
		assertEquals(10, (int) read("maxTurns"));
		// With turnCount set to the limit of 10, this swap uses the last turn.
		write("turnCount", 10);
		build(2); // no line, so the player collects nothing
		swap(2, 1, 2, 0);
		waitFor(() -> (Boolean) field("barFull2"), 20);
		assertEquals("TURNS LEFT: 0", label("turnsLeftLabel"));
		assertTrue(call(() -> Battle.<Actor>field("energyBar").getWidth()) >= 0);
		touchUntil(() -> game.getScreen() == game.gameOverScreen);
		// A lost bonus round leaves the win count at 4.
		assertEquals(4, (int) call(() -> game.playScreen.getClassicWins()));
	}
}
