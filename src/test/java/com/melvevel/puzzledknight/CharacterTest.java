/*
 * End-to-end tests of the character screen, driven like a player through Harness in a real game
 * window. One test levels the player up with a match during an arcade battle. It then spends the
 * point with "+", undoes it with Reset, keeps it with Accept, and checks that Back returns to the
 * same battle. Another checks the growth of the XP threshold. A third opens the screen from the
 * hub at levels 10 and 25 and checks the achievements and point handling. Game state is read and
 * changed through call and run, which execute on the render thread.
 */
package com.melvevel.puzzledknight;

import static com.melvevel.puzzledknight.Harness.*;
import static com.melvevel.puzzledknight.LevelCompleteTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.melvevel.puzzledknight.actors.Countdown;
import com.melvevel.puzzledknight.actors.PlayerSprite;
import com.melvevel.puzzledknight.stubs.DesktopPlayServices;
import java.lang.reflect.Field;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

public class CharacterTest {

	@AfterAll
	public static void close() {
		// Closes the game window and joins its thread once all tests in this class are done.
		stop();
	}

	/** Job 12: a level-up in battle, the avatar opens the character screen; "+", Reset, Accept, Back to the battle. */
	@Test
	public void aLevelUpInBattleGivesAPointToSpendOnTheCharacterScreen() {
		toHub();
		startArcade(1);
		PlayerSprite player = game.playScreen.player;
		levelUpByAMatch();
		assertEquals(2, player.level);
		// Kept so the test can later check, by identity, that Back returns to the same board.
		Countdown[][] board = call(() -> game.puzzleScreen.board);

		tapAt(50, 800); // the player's portrait
		// The condition is polled on the render thread for up to 10 seconds. The label text has
		// two spaces after the colon.
		waitFor(() -> game.getScreen() == game.characterScreen && hasText("Points left:  1") != null, 10);
		assertNotNull(find("Level: 2"));
		Table plus = plusButtons();
		// Child 1 of the "+" table is strength, in the order intelligence, strength, defense,
		// agility.
		tap(call(() -> plus.getChildren().get(1)));
		assertNotNull(find("Strength:  2"));
		assertNotNull(find("Points left:  0"));
		tap("Reset");
		assertNotNull(find("Strength:  1"));
		assertNotNull(find("Points left:  1"));
		tap(call(() -> plus.getChildren().get(1)));
		tap("Accept");
		// Accept writes the spent point to the Preferences: strength 2, and no points left.
		assertEquals(2, game.loadingScreen.preferences.getInteger("strength"));
		assertEquals(0, game.loadingScreen.preferences.getInteger("pointsLeft"));
		assertTrue(achievements().contains(1));

		tap("Back");
		waitFor(() -> game.getScreen() == game.puzzleScreen, 10);
		assertSame(board, call(() -> game.puzzleScreen.board)); // the same battle, not a new one
		assertEquals(2, player.strength);
	}

	/** Rule: XP past experienceToNext raises the level by one, gives a point, and the threshold grows 25% + 100. */
	@Test
	public void xpPastTheThresholdRaisesTheLevelAndTheThreshold() {
		toHub();
		startArcade(1);
		PlayerSprite player = game.playScreen.player;
		levelUpByAMatch();
		assertEquals(2, player.level);
		assertEquals(1, player.pointsLeft);
		// The threshold grows by 25% plus 100: 100 * 1.25 + 100 = 225, then 225 * 1.25 + 100 =
		// 381.25, kept as 381.
		assertEquals(225, player.experienceToNext);
		levelUpByAMatch();
		assertEquals(3, player.level);
		assertEquals(2, player.pointsLeft);
		assertEquals(381, player.experienceToNext);
	}

	/** From the hub: levels 10 and 25 unlock achievements 2 and 3; Accept keeps a point, Back without it drops it. */
	@Test
	public void theCharacterScreenFromTheHubUnlocksLevelAchievements() {
		toHub();
		// Signs in on the stub play services before the screen is opened.
		run(() -> game.playServices.signIn());
		for (int level : new int[] {10, 25}) {
			run(() -> game.playScreen.player.level = level);
			tap("CHARACTER");
			waitFor(() -> game.getScreen() == game.characterScreen && hasText("Points left:  ") != null, 10);
			// Level 10 should unlock achievement 2, and level 25 achievement 3.
			assertTrue(achievements().contains(level == 10 ? 2 : 3));
			Table plus = plusButtons();
			int before = game.playScreen.player.intelligence;
			tap(call(() -> plus.getChildren().first()));
			assertNotNull(find("Intelligence:  " + (before + 1)));
			// The point is accepted only at level 10. At level 25, Back drops the unaccepted
			// point, so intelligence stays at its earlier value.
			if (level == 10) tap("Accept");
			tap("Back");
			waitFor(() -> game.getScreen() == game.playScreen, 10);
			assertEquals(level == 10 ? before + 1 : before, game.playScreen.player.intelligence);
		}
	}

	/** Sets the XP to the threshold and makes one match, which earns XP; waits for the level to rise. */
	private static void levelUpByAMatch() {
		int level = call(() -> game.playScreen.player.level);
		// Waits up to 30 seconds for the board to be idle and active before touching it.
		waitFor(() -> game.puzzleScreen.animationStep == 0 && game.puzzleScreen.active, 30);
		// XP is set to exactly the threshold, so the XP from the next match carries it past the
		// threshold.
		run(() -> game.playScreen.player.experience = game.playScreen.player.experienceToNext);
		int[] m = move(true);
		// m holds {row, col, toRow, toCol} for the swap.
		swap(m[0], m[1], m[2], m[3]);
		waitFor(() -> game.playScreen.player.level == level + 1, 20);
	}

	/** The table of the four "+" images (intelligence, strength, defense, agility). */
	private static Table plusButtons() {
		// Only the current stage's top-level actors are searched. The result is the first table
		// with four children whose first child is an Image, or null if there is none.
		return call(() -> {
			for (Actor actor : stage().getActors())
				if (actor instanceof Table && ((Table) actor).getChildren().size == 4 && ((Table) actor).getChildren().first() instanceof Image)
					return (Table) actor;
			return null;
		});
	}

	private static void tapAt(float x, float y) {
		run(() -> {
			// Stage.touchDown takes screen pixels, so the stage point is converted to screen
			// coordinates first.
			Vector2 at = stage().stageToScreenCoordinates(new Vector2(x, y));
			stage().touchDown((int) at.x, (int) at.y, 0, 0);
			stage().touchUp((int) at.x, (int) at.y, 0, 0);
		});
	}

	@SuppressWarnings("unchecked")
	static Set<Integer> achievements() {
		try {
			// Reads the stub's private achievements set by reflection. A missing field turns into
			// an AssertionError, which fails the test.
			Field field = DesktopPlayServices.class.getDeclaredField("achievements");
			field.setAccessible(true);
			return (Set<Integer>) field.get(services);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
