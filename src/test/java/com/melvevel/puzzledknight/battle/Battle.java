package com.melvevel.puzzledknight.battle;

import static com.melvevel.puzzledknight.Harness.*;

import com.melvevel.puzzledknight.actors.Countdown;
import com.melvevel.puzzledknight.screens.GameScreen;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/** What the battle tests share beside the Harness: GameScreen's private state, turns, moves and built boards. */
final class Battle {

	private Battle() {
	}

	/** A GameScreen field by name; on the render thread (inside call, run or waitFor). */
	@SuppressWarnings("unchecked")
	static <T> T field(String name) {
		// A renamed field fails the test with an AssertionError rather than returning null.
		try {
			Field field = GameScreen.class.getDeclaredField(name);
			// The fields are private to GameScreen.
			field.setAccessible(true);
			return (T) field.get(game.puzzleScreen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static <T> T read(String name) {
		// The same read wrapped in call, for use from the test thread.
		return call(() -> field(name));
	}

	static void write(String name, Object value) {
		run(() -> {
			try {
				Field field = GameScreen.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(game.puzzleScreen, value);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Past the first-launch notice to the hub, then into the battle the hub button starts, up to its intro. */
	static void intro(String mode) {
		tap("OK, GOT IT");
		waitFor(() -> game.getScreen() == game.playScreen, 10);
		tap(mode);
		waitFor(() -> game.getScreen() == game.puzzleScreen, 10);
	}

	/** Lets the game draw a frame, so new tables are laid out before a tap. */
	static void frame() {
		// Two empty round trips to the render thread, so a whole frame passes after the caller's
		// last action.
		run(() -> {
		});
		run(() -> {
		});
	}

	/** Waits until the player may move (or the battle is decided). */
	static void playerTurn() {
		// Gives up after 30 s.
		waitFor(() -> game.puzzleScreen.animationStep == 0 && game.puzzleScreen.active
				|| (Boolean) field("firstSetComplete") || (Boolean) field("barFull2"), 30);
	}

	static boolean decided() {
		return call(() -> (Boolean) field("firstSetComplete") || (Boolean) field("barFull2"));
	}

	/** Touches the screen above the board (the game polls it) until the condition holds. */
	static void touchUntil(BooleanSupplier condition) {
		// Held during the wait and always released, even on timeout, so no touch stays down; the
		// sleep lets the game see the release.
		press(270, 900);
		try {
			waitFor(condition, 10);
		} finally {
			lift();
		}
		sleep(100);
	}

	static int[][] ids() {
		return call(() -> {
			Countdown[][] board = game.puzzleScreen.board;
			int[][] ids = new int[board.length][board.length];
			for (int r = 0; r < board.length; r++) for (int c = 0; c < board.length; c++) ids[r][c] = board[r][c].id;
			return ids;
		});
	}

	/** A swap that lines up three or more, not of the given kind (not 4): {row, col, toRow, toCol}. */
	static int[] moveWithout(int kind) {
		int[][] ids = ids();
		int n = ids.length;
		for (int r = 0; r < n; r++) for (int c = 0; c < n; c++) for (int[] t : new int[][] {{r + 1, c}, {r, c + 1}}) {
			if (t[0] >= n || t[1] >= n || ids[r][c] == ids[t[0]][t[1]]) continue;
			int a = ids[r][c], b = ids[t[0]][t[1]];
			// Swapped in place, tested, then swapped back, so ids matches the board again for the
			// next candidate.
			ids[r][c] = b;
			ids[t[0]][t[1]] = a;
			boolean lineA = lines(ids, r, c), lineB = lines(ids, t[0], t[1]);
			ids[r][c] = a;
			ids[t[0]][t[1]] = b;
			// lineA means b, now at (r, c), lines up. A swap is refused if the kind being avoided
			// is the one that lines up.
			if ((lineA || lineB) && !(lineA && b == kind) && !(lineB && a == kind)) return new int[] {r, c, t[0], t[1]};
		}
		build(2); // a random board may have none: then one whose only move lines up kind 4
		return moveWithout(kind);
	}

	private static boolean lines(int[][] ids, int r, int c) {
		int id = ids[r][c], n = ids.length, across = 1, down = 1;
		for (int k = c - 1; k >= 0 && ids[r][k] == id; k--) across++;
		for (int k = c + 1; k < n && ids[r][k] == id; k++) across++;
		for (int k = r - 1; k >= 0 && ids[k][c] == id; k--) down++;
		for (int k = r + 1; k < n && ids[k][c] == id; k++) down++;
		// Kinds of 100 and above never line up.
		return id < 100 && (across >= 3 || down >= 3);
	}

	/**
	 * Lays out the board with no line anywhere (three other kinds along the diagonals) and, on boards of 6 by 6 or
	 * more, one move left far off (at [3..5][4..5]), then puts the kind at the cells.
	 */
	static void build(int kind, int[]... cells) {
		// The first three kinds in 1..5 other than kind: kind 1 gives 2,3,4; kind 2 gives 1,3,4.
		int[] others = IntStream.rangeClosed(1, 5).filter(k -> k != kind).limit(3).toArray();
		run(() -> {
			Countdown[][] board = game.puzzleScreen.board;
			// Along any row or column the kinds cycle a,b,c,a,b,c, so no two neighbours match and
			// there is no line.
			for (int r = 0; r < board.length; r++) for (int c = 0; c < board.length; c++) board[r][c].id = others[(r + c) % 3];
			// [3][5] holds this same kind, so swapping [3][4] with [3][5] lines up three down
			// column 4.
			if (board.length >= 6) board[5][4].id = board[4][4].id;
			// Put last, so the kind's cells override the pattern.
			for (int[] cell : cells) board[cell[0]][cell[1]].id = kind;
		});
	}
}
