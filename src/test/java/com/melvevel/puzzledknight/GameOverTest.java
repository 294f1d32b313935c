/*
 * End-to-end tests of the game-over screen after a lost battle, driven through Harness and the
 * helpers imported from LevelCompleteTest. In arcade mode, Play Again must refuse when stamina is
 * below the cost and charge it otherwise. Each route out of the screen should submit an arcade
 * score, and Main Menu returns to the hub. In tournament mode, Play Again retries the same round
 * without charging stamina and increases the bracket's advance count by one. Score submissions are
 * counted by reading the stub play services' private map.
 */
package com.melvevel.puzzledknight;

import static com.melvevel.puzzledknight.Harness.*;
import static com.melvevel.puzzledknight.LevelCompleteTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvevel.puzzledknight.screens.GameOverScreen;
import com.melvevel.puzzledknight.stubs.DesktopPlayServices;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

public class GameOverTest {

	@AfterAll
	public static void close() {
		stop();
	}

	/** Job 13, arcade: a lost battle; Play Again refuses when short of stamina, else charges it; scores go in. */
	@Test
	public void aLostArcadeBattleOffersPlayAgainForStaminaAndMainMenu() {
		toHub();
		run(() -> game.playScreen.player.level = 5);
		startArcade(1);
		playUntil(GameOverScreen.class, false);
		assertNotNull(find("GAME OVER"));

		// 4 is one below the cost of 5, so Play Again must refuse.
		run(() -> game.playScreen.setStamina(4));
		tap("Play Again");
		assertNotNull(find("YOUR STAMINA IS TOO LOW.  YOU CAN REFILL IT IN THE STORE"));
		assertSame(game.gameOverScreen, call(() -> game.getScreen()));
		// The refusal leaves both the screen and the stamina unchanged.
		assertEquals(4, (int) call(() -> game.playScreen.getStamina()));

		run(() -> game.playScreen.setStamina(20));
		tap("Play Again");
		waitFor(() -> game.getScreen() == game.puzzleScreen, 10);
		// 20 - 5 = 15: the retry charged one arcade start.
		assertEquals(15, (int) call(() -> game.playScreen.getStamina()));
		assertEquals(1, arcadeSubmissions());

		begin();
		playUntil(GameOverScreen.class, false);
		tap("Main Menu");
		waitFor(() -> game.getScreen() == game.playScreen, 10);
		assertEquals(2, arcadeSubmissions());
		assertEquals(1, (int) call(() -> game.playScreen.getLevel()));
	}

	/** Job 13, tournament: Play Again after a lost round counts a retry and goes back to the battle, free. */
	@Test
	public void playAgainInTheTournamentRetriesTheRound() {
		toHub();
		// The hub refuses to start a tournament below level 1.
		run(() -> game.playScreen.setLevel(1));
		tap("TOURNAMENT");
		waitFor(() -> game.getScreen() == game.bracketScreen, 10);
		tap("Next Round");
		begin();
		playUntil(GameOverScreen.class, false);
		int retries = call(() -> game.bracketScreen.roundAdvanceCount);
		int stamina = call(() -> game.playScreen.getStamina());
		tap("Play Again");
		waitFor(() -> game.getScreen() == game.puzzleScreen, 10);
		// The retry adds one to roundAdvanceCount, keeps the stamina and stays on round 1.
		assertEquals(retries + 1, (int) call(() -> game.bracketScreen.roundAdvanceCount));
		assertEquals(stamina, (int) call(() -> game.playScreen.getStamina()));
		assertEquals(1, (int) call(() -> game.playScreen.getRound()));
	}

	@SuppressWarnings("unchecked")
	private static int arcadeSubmissions() {
		try {
			Field field = DesktopPlayServices.class.getDeclaredField("submissions");
			field.setAccessible(true);
			// A key that is missing means no submissions, so it counts as 0.
			Integer count = ((Map<String, Integer>) field.get(services)).get("arcade");
			return count == null ? 0 : count;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
