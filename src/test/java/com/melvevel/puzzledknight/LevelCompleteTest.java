package com.melvevel.puzzledknight;

import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.melvevel.puzzledknight.actors.Countdown;
import com.melvevel.puzzledknight.screens.GameState;
import com.melvevel.puzzledknight.screens.LevelCompleteScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The level-complete screen, and helpers the battle tests share that play a real arcade battle
 * through the stage until a chosen screen shows.
 */
public class LevelCompleteTest {

	@AfterAll
	public static void close() {
		stop();
	}

	/** Job 11: the level-complete screen after a real arcade win: gold, XP, progress, the chest, Main Menu. */
	@Test
	public void aWonArcadeLevelShowsItsRewardsAndTheChestGivesAnItem() {
		toHub();
		startArcade(1);
		run(() -> game.transitionScreen.setShowReward(true)); // the bonus bar is full
		// Read before the battle so the screen's Gold Earned line can be checked as the
		// difference.
		int goldBefore = call(() -> game.playScreen.getGold());
		playUntil(LevelCompleteScreen.class, true);

		GameState state = game.playScreen;
		int gold = call(state::getGold);
		// Winning level 1 moves the arcade level on to 2.
		assertEquals(2, (int) call(state::getLevel));
		assertNotNull(find("Level 1 complete!"));
		assertNotNull(find("Gold Earned: " + (gold - goldBefore)));
		assertNotNull(find("Total Gold: " + gold));
		assertNotNull(call(() -> hasText("Bonus XP Earned: ")));
		// Which line shows depends on whether the win left the player with points to spend.
		assertNotNull(find(state.player.pointsLeft > 0 ? "Ready to level up!"
				: "Total: " + state.player.experience + "/" + state.player.experienceToNext));

		// the chest hides the buttons until it is opened; it gives one special
		assertNull(find("Next Level"));
		// Counted before the chest is tapped; opening it must add exactly one item.
		int items = call(() -> state.horRewards + state.vertRewards + state.bullseyeRewards);
		Actor hint = find("Open the chest to claim your item!");
		// The chest is taken to be the actor just before the hint among the hint's siblings.
		tap(call(() -> hint.getParent().getChildren().get(hint.getParent().getChildren().indexOf(hint, true) - 1)));
		assertEquals(items + 1, (int) call(() -> state.horRewards + state.vertRewards + state.bullseyeRewards));
		assertNotNull(find("Next Level"));

		tap("Main Menu");
		waitFor(() -> game.getScreen() == game.playScreen, 10);
		// Main Menu must have saved the new level and the gold to preferences.
		assertEquals(2, game.loadingScreen.preferences.getInteger("level"));
		assertEquals(gold, game.loadingScreen.preferences.getInteger("Coin"));
	}

	/** Next Level charges the arcade stamina cost; short of it the button reads NO STAMINA and goes to the hub. */
	@Test
	public void nextLevelChargesStaminaOrSaysNoStamina() {
		toHub();
		startArcade(1);
		// Starting an arcade level costs 5 stamina: 20 before, 15 here, 10 after Next Level.
		assertEquals(15, (int) call(() -> game.playScreen.getStamina()));
		playUntil(LevelCompleteScreen.class, true);
		tap("Next Level");
		waitFor(() -> game.getScreen() == game.puzzleScreen, 10);
		assertEquals(10, (int) call(() -> game.playScreen.getStamina()));

		begin();
		run(() -> {
			// 4 is below the 5 a level costs, so the button reads NO STAMINA and nothing is
			// charged.
			game.playScreen.setStamina(4);
			game.playScreen.player.experience = game.playScreen.player.experienceToNext; // the next match levels up
		});
		playUntil(LevelCompleteScreen.class, true);
		assertNotNull(find("Level 2 complete!"));
		assertNotNull(find("Ready to level up!"));
		tap("NO STAMINA");
		waitFor(() -> game.getScreen() == game.playScreen, 10);
		assertEquals(4, (int) call(() -> game.playScreen.getStamina()));
	}

	// ---- shared by the battle tests: a real arcade battle played through the stage ----

	static void toHub() {
		fresh();
		tap("OK, GOT IT");
		waitFor(() -> game.getScreen() == game.playScreen, 10);
	}

	static void startArcade(int level) {
		// Set before tapping ARCADE so the intro shows this level.
		run(() -> game.playScreen.setLevel(level));
		tap("ARCADE");
		begin();
	}

	/** Waits for the intro of the battle screen and taps START. */
	static void begin() {
		waitFor(() -> game.getScreen() == game.puzzleScreen && hasText("START") != null, 20);
		tap("START");
	}

	/** Plays until the screen shows: a strong player against an enemy near death (win), or the reverse (loss). */
	static void playUntil(Class<?> screen, boolean win) {
		// Gives up after 240000 ms, four minutes.
		long end = System.currentTimeMillis() + 240000;
		while (!call(() -> screen.isInstance(game.getScreen()))) {
			assertTrue(System.currentTimeMillis() < end, "no " + screen.getSimpleName());
			boolean over = call(() -> {
				// Set again on every pass. HP is only lowered while above 1, so a blow that took
				// it to 0 stays.
				if (win && game.playScreen.enemy.hp > 1) game.playScreen.enemy.hp = 1;
				if (win) game.playScreen.player.strength = 1000; // one sword match fills the attack bar
				if (!win && game.playScreen.player.hp > 1) game.playScreen.player.hp = 1;
				if (!win) game.playScreen.enemy.strength = 1000; // the enemy's strength: one sword match fills its bar
				return game.playScreen.enemy.hp <= 0 || game.playScreen.player.hp <= 0;
			});
			// Moves only while the board has settled and is active; otherwise it waits a pass.
			int[] m = over ? null : call(() -> game.puzzleScreen.animationStep == 0 && game.puzzleScreen.active) ? move(win) : null;
			if (over) {
				// Once either side is at 0 HP, a press and lift mid-screen taps on past the end of
				// the battle.
				press(270, 480);
				sleep(100);
				lift();
			} else if (m != null) {
				swap(m[0], m[1], m[2], m[3]);
			}
			sleep(100);
		}
		// Leaves no touch held down for the next test.
		lift();
	}

	/** A swap that lines up three: swords to win (they fill the attack bar); to lose, neither swords nor dodge. */
	static int[] move(boolean win) {
		return call(() -> {
			Countdown[][] board = game.puzzleScreen.board;
			// best starts above every rank, so any lining-up swap beats it; chosen stays null if
			// there is none.
			int n = board.length, best = 9;
			int[] chosen = null;
			for (int r = 0; r < n; r++) for (int c = 0; c < n; c++) for (int[] d : new int[][] {{1, 0}, {0, 1}}) {
				int r2 = r + d[0], c2 = c + d[1];
				// Skips pairs off the board and pairs of the same kind, whose swap changes
				// nothing.
				if (r2 >= n || c2 >= n || board[r][c].id == board[r2][c2].id) continue;
				// A fresh copy for each candidate, so one trial swap never carries into the next.
				int[][] ids = new int[n][n];
				for (int i = 0; i < n; i++) for (int j = 0; j < n; j++) ids[i][j] = board[i][j].id;
				ids[r][c] = board[r2][c2].id;
				ids[r2][c2] = board[r][c].id;
				for (int[] at : new int[][] {{r, c}, {r2, c2}}) {
					int id = ids[at[0]][at[1]];
					// Lower is better. To win, swords (1) rank 0 and the rest 1. To lose, swords
					// rank 2, dodge (4) rank 1, the rest 0.
					int rank = win ? (id == 1 ? 0 : 1) : (id == 1 ? 2 : id == 4 ? 1 : 0);
					// Strict < keeps the first swap found at each rank.
					if (line(ids, at[0], at[1]) && rank < best) {
						best = rank;
						chosen = new int[] {r, c, r2, c2};
					}
				}
			}
			return chosen;
		});
	}

	private static boolean line(int[][] ids, int r, int c) {
		int id = ids[r][c], n = ids.length, across = 1, down = 1;
		// Kinds 100 and 200 never count as a line.
		if (id == 100 || id == 200) return false;
		// Counts the run through (r, c) both ways: ids 1,1,[1],0 across give across = 3.
		for (int k = c - 1; k >= 0 && ids[r][k] == id; k--) across++;
		for (int k = c + 1; k < n && ids[r][k] == id; k++) across++;
		for (int k = r - 1; k >= 0 && ids[k][c] == id; k--) down++;
		for (int k = r + 1; k < n && ids[k][c] == id; k++) down++;
		return across >= 3 || down >= 3;
	}

	/** On the render thread: the first button or label on the current stage whose text starts so. */
	static Actor hasText(String start) {
		return hasText(stage().getRoot(), start);
	}

	private static Actor hasText(Actor actor, String start) {
		String text = actor instanceof TextButton ? ((TextButton) actor).getText().toString()
				: actor instanceof Label ? ((Label) actor).getText().toString() : null;
		if (text != null && text.startsWith(start)) return actor;
		// A TextButton's inner Label is not searched, so the button itself is what gets returned.
		if (actor instanceof Group && !(actor instanceof TextButton))
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = hasText(child, start);
				if (found != null) return found;
			}
		return null;
	}
}
