/*
 * Checks the core match rules on an arcade level-1 board. Before each test a fresh game enters the
 * battle, and both sides get 10000 HP so that no case ends it. Each test then lays a known board
 * with Battle.build and makes one swap. It checks which cells hold id 200 just afterwards and how
 * the widths of the per-kind bars changed. Turn order is read from turnCount and the hint label.
 */
package com.melvevel.puzzledknight.battle;

import static com.melvevel.puzzledknight.battle.Battle.*;
import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

/** The rules the battle rests on: what a swap clears and fills, whose turn follows, and the extra move. */
public class MatchRulesTest {

	/** The player's bar for each tile kind 1..6: swords, shields, gold, dodge, crates, books. */
	private static final String[] BARS = {"attackBarImage", "firstBarTrack", "goldBar", "comboBar", "bonusThresholdBar",
			"bannerImage"};
	/** The enemy's bars, mirrored. */
	private static final String[] ENEMY_BARS = {"blueBarRight", "attackBar", "goldBarMirror", "cyanBarRight",
			"brownBarRight", "bookBarMirror"};

	@AfterAll
	public static void close() {
		stop();
	}

	@BeforeEach
	public void arcadeLevelOne() {
		fresh();
		run(() -> game.playScreen.setLevel(1));
		intro("ARCADE");
		tap("START");
		playerTurn();
		run(() -> { // a battle long enough for every case
			game.playScreen.player.hp = 10000;
			game.playScreen.enemy.hp = 10000;
		});
	}

	private static float[] widths(String[] bars) {
		return call(() -> {
			float[] widths = new float[bars.length];
			// Widths are compared as absolute values, so a bar's sign does not affect the
			// comparison.
			for (int i = 0; i < bars.length; i++) widths[i] = Math.abs(Battle.<Actor>field(bars[i]).getWidth());
			return widths;
		});
	}

	private static int[][] cleared() {
		// Maps each cell to 1 when it holds id 200, the id these tests treat as cleared, and to 0
		// otherwise.
		return Arrays.stream(ids()).map(row -> Arrays.stream(row).map(id -> id == 200 ? 1 : 0).toArray())
				.toArray(int[][]::new);
	}

	private static int[][] cells(int... rowCol) {
		// A 6-by-6 mask built from row and column pairs; for example, cells(0, 0, 1, 0) marks
		// [0][0] and [1][0].
		int[][] cells = new int[6][6];
		for (int i = 0; i < rowCol.length; i += 2) cells[rowCol[i]][rowCol[i + 1]] = 1;
		return cells;
	}

	@Test
	public void threeInALineClearThoseTilesAndFillTheBarOfTheirKindOnly() {
		// Kinds 1 to 5 each map to bar index kind - 1, while the sixth bar must stay unchanged
		// every time.
		for (int kind = 1; kind <= 5; kind++) {
			playerTurn();
			// Swapping [2][1] into [2][0] completes column 0 across rows 0 to 2.
			build(kind, new int[] {0, 0}, new int[] {1, 0}, new int[] {2, 1});
			float[] before = widths(BARS);
			swap(2, 1, 2, 0);
			assertArrayEquals(cells(0, 0, 1, 0, 2, 0), cleared(), "kind " + kind);
			float[] after = widths(BARS);
			for (int bar = 0; bar < BARS.length; bar++) {
				if (bar == kind - 1) assertTrue(after[bar] > before[bar], BARS[bar]);
				else assertEquals(before[bar], after[bar], BARS[bar]);
			}
		}
	}

	@Test
	public void aSwapThatLinesUpNothingStaysAndTheTurnGoesToTheEnemyAndBack() {
		playerTurn();
		build(1);
		int[][] before = ids();
		int turn = read("turnCount");
		float enemyBars = sum(widths(ENEMY_BARS));
		swap(2, 1, 2, 0);
		int[][] after = ids();
		// With no line, the two tiles simply trade places.
		assertEquals(before[2][1], after[2][0]);
		assertEquals(before[2][0], after[2][1]);
		waitFor(() -> ((Label) field("hintLabel")).getText().toString().equals("Enemy Turn"), 10);
		playerTurn();
		// A swap with no line costs one turn, and the enemy then matches, so its bars grow.
		assertEquals(turn + 1, (int) read("turnCount"));
		assertTrue(sum(widths(ENEMY_BARS)) > enemyBars, "the enemy matched tiles");
		assertEquals("Player Turn", call(() -> ((Label) field("hintLabel")).getText().toString()));
	}

	private static float sum(float[] widths) {
		float sum = 0;
		for (float width : widths) sum += width;
		return sum;
	}

	@Test
	public void fourOrFiveInALineCornersTeesAndTheBigTeeClearTheirShapeAndEarnAnExtraMove() {
		// For example, in shape 0 the cells [0][0], [1][0] and [3][0] plus the swap from [2][1] to
		// [2][0] fill rows 0 to 3 of column 0: four in a line.
		int[][][] shapes = { // the kind's cells before the swap, then the swap
				{{0, 0}, {1, 0}, {3, 0}, {2, 1}, {2, 1, 2, 0}},
				{{0, 0}, {1, 0}, {3, 0}, {4, 0}, {2, 1}, {2, 1, 2, 0}},
				{{1, 2}, {1, 3}, {2, 1}, {3, 1}, {0, 1}, {0, 1, 1, 1}},
				{{1, 1}, {3, 1}, {2, 2}, {2, 3}, {2, 0}, {2, 0, 2, 1}},
				{{0, 2}, {1, 2}, {3, 2}, {4, 2}, {2, 0}, {2, 1}, {2, 3}, {2, 3, 2, 2}}};
		int[][][] clears = {cells(0, 0, 1, 0, 2, 0, 3, 0), cells(0, 0, 1, 0, 2, 0, 3, 0, 4, 0),
				cells(1, 1, 1, 2, 1, 3, 2, 1, 3, 1), cells(1, 1, 2, 1, 3, 1, 2, 2, 2, 3),
				cells(0, 2, 1, 2, 2, 2, 3, 2, 4, 2, 2, 0, 2, 1)};
		for (int s = 0; s < shapes.length; s++) {
			playerTurn();
			int[][] shape = shapes[s];
			int[] move = shape[shape.length - 1];
			// copyOf drops the last entry, the swap, so only the cells are passed to build.
			build(2, Arrays.copyOf(shape, shape.length - 1));
			int turn = read("turnCount");
			swap(move[0], move[1], move[2], move[3]);
			assertArrayEquals(clears[s], cleared(), "shape " + s);
			playerTurn();
			// An unchanged turnCount means no enemy turn came between the two moves.
			assertEquals(turn, (int) read("turnCount"), "shape " + s + " gives another move before the enemy's");
		}
	}
}
