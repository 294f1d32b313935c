/*
 * Plays the tournament from the bracket screen and checks several rules. The cpu sprite names are
 * saved under cpu1 to cpu7, and three won rounds lead to the prize. Round scores are folded into
 * the total and submitted to the "tournament" board, and the chests pay out. The first two tests
 * sign services in so scores and achievements are recorded, then read what it kept through
 * reflection. win plays real swaps until the enemy falls. showRound2 instead sets the bracket's
 * fields directly to check the score sum without a battle.
 */
package com.melvevel.puzzledknight.screens;

import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.melvevel.puzzledknight.actors.Countdown;
import com.melvevel.puzzledknight.services.PlayServices;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

public class TournamentTest {

	/**
	 * Compared as sets, so a save only matches when all seven cpu slots hold different names.
	 */
	private static final Set<String> KNIGHTS = new TreeSet<>(Set.of("blackKnight", "bronzeKnight", "girl2", "girl",
			"goldKnight", "knight2", "knight"));

	@AfterAll
	public static void close() {
		stop();
	}

	@Test
	public void threeWinsLeadThroughTheBracketToThePrizeChest() {
		fresh();
		run(() -> services.signIn());
		List<String> asked = new CopyOnWriteArrayList<>();
		// The proxy records each called method's name and passes the call on to services. This
		// lets the test later check that an ad was asked for.
		run(() -> game.playServices = (PlayServices) Proxy.newProxyInstance(PlayServices.class.getClassLoader(),
				new Class<?>[] {PlayServices.class}, (proxy, method, args) -> {
					asked.add(method.getName());
					return method.invoke(services, args);
				}));
		toBracket();
		assertEquals(KNIGHTS, call(TournamentTest::cpus));
		// The first opponent's sprite is the large version of the name saved in cpu1.
		assertEquals(call(() -> prefs().getString("cpu1") + "Large"), call(() -> game.playScreen.enemy.spriteName));

		int total = 0;
		for (int round = 1; round <= 3; round++) {
			tap("Next Round");
			if (round == 1) run(() -> game.bracketScreen.setRewardChestShown(true));
			win();
			assertEquals(round + 1, (int) call(() -> game.playScreen.getRound()));
			int before = total;
			// Both conditions must hold before the total is read. roundScore back at 0 shows the
			// round was added into the total, and a rise in the submitted score shows it was sent.
			waitFor(() -> game.bracketScreen.roundScore == 0 && submitted() > before, 60);
			total = call(() -> game.bracketScreen.totalScore);
			assertEquals(total, submitted());
			// The total only grows over the rounds, so each new total is also the personal best.
			assertNotNull(find("Personal Best: " + total));
			if (round == 1) {
				int items = call(TournamentTest::items);
				tap((Actor) field(game.bracketScreen, "silverChestImage"));
				assertEquals(items + 1, (int) call(TournamentTest::items));
			}
			tap("CLOSE WINDOW");
			if (round == 1) assertTrue(asked.contains("showAd"));  // no premium: the ad shows
		}

		int gold = call(() -> game.playScreen.getGold()), items = call(TournamentTest::items);
		tap("CLAIM PRIZE");
		run(() -> MathUtils.random.setSeed(1)); // both rolls pick the bullseye
		tap((Actor) field(game.bracketScreen, "goldChestImage"));
		// The gold chest adds 500 gold and two items, unlocks achievements 8 and 9 and ends
		// tournament mode. The round then goes back to 1 and the gold is saved under "Coin".
		assertEquals(gold + 500, (int) call(() -> game.playScreen.getGold()));
		assertEquals(items + 2, (int) call(TournamentTest::items));
		assertTrue(((Set<?>) field(services, "achievements")).containsAll(Set.of(8, 9)));
		assertFalse(call(() -> game.playScreen.tournamentMode));
		tap("Main");
		waitFor(() -> game.getScreen() == game.playScreen, 10);
		assertEquals(1, (int) call(() -> game.playScreen.getRound()));
		assertEquals(gold + 500, (int) call(() -> prefs().getInteger("Coin")));
	}

	@Test
	public void roundScoreLosesTurnsAndRetriesGainsGoldAndXpAndCountsIntoTotalAndBest() {
		fresh();
		run(() -> services.signIn());
		toBracket();
		tap("Main");
		// 1000 - 5 turns * 10 + 30 gold + 20 xp - (5 advances - 3) * 100 = 800, on top of 100
		showRound2(1000, 5, 30, 20, 5, 100, 0);
		waitFor(() -> submitted() == 900, 30);
		assertNotNull(find("Personal Best: 900"));
		assertEquals(900, (int) call(() -> game.bracketScreen.totalScore));
		assertNotNull(find("Round Score: 0"));
		tap("Main");
		// a total below the best leaves the best, yet is submitted
		showRound2(1000, 0, 0, 0, 3, 0, 5000);
		waitFor(() -> submitted() == 1000, 30);
		assertNotNull(find("Total Score: 1000"));
		assertEquals(5000, (int) call(() -> game.bracketScreen.personalBest));
		assertNotNull(find("Personal Best: 5000"));
	}

	@Test
	public void theFirstBracketShownShufflesAStaleSaveIntoSevenDistinctKnights() {
		fresh();
		tap("OK, GOT IT");
		run(() -> {
			String[] save = {"knight", "girl", "girl", "knight2", "knight2", "goldKnight", "knight"};
			for (int i = 0; i < 7; i++) prefs().putString("cpu" + (i + 1), save[i]);
			game.playScreen.setLevel(1);
		});
		tap("TOURNAMENT");
		waitFor(() -> game.getScreen() == game.bracketScreen, 10);
		assertEquals(KNIGHTS, call(TournamentTest::cpus));
	}

	private static void toBracket() {
		tap("OK, GOT IT");
		waitFor(() -> game.getScreen() == game.playScreen, 10);
		run(() -> game.playScreen.setLevel(1));
		tap("TOURNAMENT");
		waitFor(() -> game.getScreen() == game.bracketScreen, 10);
	}

	/** Plays real moves, as a strong and healthy knight against a nearly beaten one, until the win is touched away. */
	private static void win() {
		waitFor(() -> game.getScreen() == game.puzzleScreen, 10);
		tap("START");
		run(() -> {
			if (game.playScreen.enemy.hp > 0) game.playScreen.enemy.hp = 1;
			game.playScreen.player.strength = 500;
			game.playScreen.player.hp = 10000;  // the current HP
		});
		while (true) {
			// A move is made only while the board is idle, at animation step 0 and active. The
			// loop ends as soon as the enemy's HP reaches 0.
			waitFor(() -> game.playScreen.enemy.hp <= 0
					|| game.puzzleScreen.animationStep == 0 && game.puzzleScreen.active, 60);
			if (call(() -> game.playScreen.enemy.hp <= 0)) break;
			// A sword line is tried first, and any move the harness finds is the fallback.
			int[] m = call(TournamentTest::swordMove);
			if (m == null) m = findMove();
			swap(m[0], m[1], m[2], m[3]);
		}
		// The press that dismisses the win is held until the bracket shows, then released.
		press(270, 300);
		waitFor(() -> game.getScreen() == game.bracketScreen, 10);
		lift();
	}

	/** The bracket as GameScreen hands it a won round: score base, turns, gold, xp; GameOverScreen's retries. */
	private static void showRound2(int base, int turns, int gold, int xp, int advances, int total, int best) {
		run(() -> {
			BracketScreen b = game.bracketScreen;
			game.playScreen.setRound(2);
			b.roundScore = base;
			b.retryCount = turns;
			b.setGoldEarned(gold);
			b.setBonusXp(xp);
			b.roundAdvanceCount = advances;
			b.totalScore = total;
			b.personalBest = best;
			game.setScreen(b);
		});
	}

	/** A swap of neighbouring tiles that lines up three swords (tile 1), or null. */
	private static int[] swordMove() {
		Countdown[][] board = game.puzzleScreen.board;
		int n = board.length;
		int[][] ids = new int[n][n];
		for (int r = 0; r < n; r++) for (int c = 0; c < n; c++) ids[r][c] = board[r][c].id;
		// Each cell is tried against its lower and right neighbours, rows top to bottom. The swap
		// is made in the copy, tested at both cells and undone before the next try, so the first
		// matching pair is returned.
		for (int r = 0; r < n; r++) for (int c = 0; c < n; c++) for (int[] t : new int[][] {{r + 1, c}, {r, c + 1}}) {
			if (t[0] >= n || t[1] >= n) continue;
			int a = ids[r][c];
			ids[r][c] = ids[t[0]][t[1]];
			ids[t[0]][t[1]] = a;
			boolean line = swords(ids, r, c) || swords(ids, t[0], t[1]);
			ids[t[0]][t[1]] = ids[r][c];
			ids[r][c] = a;
			if (line) return new int[] {r, c, t[0], t[1]};
		}
		return null;
	}

	private static boolean swords(int[][] ids, int r, int c) {
		int across = 0, down = 0;
		for (int k = 0; k < ids.length; k++) {
			// A counter resets on a non-sword only while it is below 3, so a run of three stays
			// counted. For 1,1,1,0 the count goes 1,2,3,3, while for 1,1,0,1 it goes 1,2,0,1.
			across = ids[r][k] == 1 ? across + 1 : across >= 3 ? across : 0;
			down = ids[k][c] == 1 ? down + 1 : down >= 3 ? down : 0;
		}
		// The cell itself must hold a sword, and the run can lie anywhere in its row or column.
		return ids[r][c] == 1 && (across >= 3 || down >= 3);
	}

	private static Set<String> cpus() {
		Set<String> names = new TreeSet<>();
		for (int i = 1; i <= 7; i++) names.add(prefs().getString("cpu" + i));
		return names;
	}

	private static Preferences prefs() {
		return game.loadingScreen.preferences;
	}

	private static int items() {
		return game.playScreen.horRewards + game.playScreen.vertRewards + game.playScreen.bullseyeRewards;
	}

	private static int submitted() {
		// -1 means nothing has reached the tournament board yet. The map holds each board's best
		// submitted score.
		return ((Map<String, Integer>) field(services, "bestScores")).getOrDefault("tournament", -1);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
