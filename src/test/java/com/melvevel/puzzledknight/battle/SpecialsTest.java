/*
 * Checks in a live game that the item counts set on the hub become the battle's specials. Each
 * step selects a tile, taps an item's image and reads the board ids, where 200 marks a cleared
 * cell. Before touching the next tile, select waits for the previous special to finish, so each
 * board read belongs to one special alone.
 */
package com.melvevel.puzzledknight.battle;

import static com.melvevel.puzzledknight.battle.Battle.*;
import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.melvevel.puzzledknight.actors.Countdown;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.function.IntPredicate;

/** Job 9: the horizontal, vertical and bullseye specials, counted from the hub's items. */
public class SpecialsTest {

	@AfterAll
	public static void close() {
		stop();
	}

	/** Touches a tile and lifts, so it is the selected tile. */
	private static void select(int row, int col) {
		waitFor(() -> Arrays.stream(game.puzzleScreen.board).flatMap(Arrays::stream)
				.noneMatch(tile -> tile.id >= 100), 10); // the last special has played out
		playerTurn();
		Countdown tile = call(() -> game.puzzleScreen.board[row][col]);
		// The press lands 25 pixels in from the tile's start point on both axes, so it falls
		// inside the tile.
		press(tile.startX + 25, tile.startY + 25);
		try {
			waitFor(() -> game.puzzleScreen.hasSelection && game.puzzleScreen.selectedRow == row
					&& game.puzzleScreen.selectedCol == col, 10);
		} finally {
			// Lifting in finally releases the touch even when the wait times out, so a failed
			// select does not leave the pointer held.
			lift();
		}
	}

	private static boolean[][] where(IntPredicate id) {
		int[][] ids = ids();
		boolean[][] cells = new boolean[ids.length][ids.length];
		for (int r = 0; r < ids.length; r++) for (int c = 0; c < ids.length; c++) cells[r][c] = id.test(ids[r][c]);
		return cells;
	}

	@Test
	public void theHubsItemsAreTheBattlesSpecialsAndEachClearsItsLineOrKind() {
		fresh();
		run(() -> {
			game.playScreen.setLevel(1);
			game.playScreen.horRewards = 2;
			game.playScreen.vertRewards = 1;
			game.playScreen.bullseyeRewards = 1;
		});
		intro("ARCADE");
		tap("START");
		playerTurn();
		assertNotNull(find("x2"));

		select(2, 3);
		tap(call(() -> (Actor) field("horImage")));
		boolean[][] cleared = where(id -> id == 200);
		// The horizontal item at (2,3) must mark column 3 in every row and nothing else, and its
		// count must fall from 2 to 1.
		for (int r = 0; r < 6; r++) for (int c = 0; c < 6; c++) assertEquals(c == 3, cleared[r][c], r + "," + c);
		assertEquals(1, (int) call(() -> game.playScreen.horRewards));

		select(1, 2);
		tap(call(() -> (Actor) field("vertImage")));
		cleared = where(id -> id == 200);
		for (int r = 0; r < 6; r++) for (int c = 0; c < 6; c++) assertEquals(r == 1, cleared[r][c], r + "," + c);
		assertEquals(0, (int) call(() -> game.playScreen.vertRewards));

		select(4, 4);
		// The kind is read before the tap, since the bullseye turns tiles of that kind into 200.
		// The mask of that kind must then match the cleared cells exactly.
		int kind = call(() -> game.puzzleScreen.board[4][4].id);
		boolean[][] ofKind = where(id -> id == kind);
		tap(call(() -> (Actor) field("bullseyeImage")));
		assertArrayEquals(ofKind, where(id -> id == 200));
		assertEquals(0, (int) call(() -> game.playScreen.bullseyeRewards));
		assertNotNull(find("x1")); // the horizontal special left
		assertNull(find("x2"));
	}
}
