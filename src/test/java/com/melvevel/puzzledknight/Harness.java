package com.melvevel.puzzledknight;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.melvevel.puzzledknight.actors.Countdown;
import com.melvevel.puzzledknight.screens.LoginRewardScreen;
import com.melvevel.puzzledknight.stubs.DesktopPlayServices;
import com.melvevel.puzzledknight.stubs.DesktopPurchaseManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the real game as DesktopLauncher does, in an LWJGL3 window (under Xvfb), and drives it like a player. */
public final class Harness {

	public static PuzzleKnightGame game;
	public static DesktopPlayServices services;
	public static DesktopPurchaseManager billing;
	/** A finger on the screen (window pixels, y down), seen by Gdx.input's polling; null when lifted. */
	static volatile Vector2 finger;
	private static Thread loop;

	private Harness() {
	}

	/** Starts the game with an empty save, as on a first launch, and waits for the login reward screen. */
	public static PuzzleKnightGame fresh() {
		// Stops the game first so that a running game cannot write the save back while it is being
		// deleted.
		stop();
		delete(new File("target/test-prefs"));
		delete(new File("bin"));
		return start();
	}

	/** Starts the game (again, keeping the save) and waits for the login reward screen. */
	public static PuzzleKnightGame start() {
		stop();
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(540, 960);
		// Tests keep their save under target/, apart from a player's, and fresh() deletes it.
		config.setPreferencesConfig("target/test-prefs/", Files.FileType.Local);
		services = new DesktopPlayServices();
		billing = new DesktopPurchaseManager();
		PuzzleKnightGame.purchaseManager = billing;
		// A new window now and then finds no display under a busy Xvfb: try again
		for (int attempt = 0; attempt < 3; attempt++) {
			PuzzleKnightGame started = new PuzzleKnightGame(services);
			game = started;
			// The Lwjgl3Application constructor runs the main loop until exit, so it gets its own
			// thread and the test thread stays free.
			loop = new Thread(() -> new Lwjgl3Application(started, config) {
				@Override
				public Lwjgl3Input createInput(Lwjgl3Window window) {
					return new DefaultLwjgl3Input(window) {
						@Override
						public boolean isTouched() {
							// A test finger overrides the real pointer while it is down.
							return finger != null || super.isTouched();
						}

						@Override
						public int getX() {
							return finger != null ? (int) finger.x : super.getX();
						}

						@Override
						public int getY() {
							return finger != null ? (int) finger.y : super.getY();
						}
					};
				}
			}, "game");
			loop.start();
			// Each attempt gets up to 60 s.
			long end = System.currentTimeMillis() + 60000;
			while (loop.isAlive() && System.currentTimeMillis() < end) {
				// The game is ready once the login reward screen or the hub shows.
				if (game.getScreen() instanceof LoginRewardScreen || (game.getScreen() != null && game.getScreen() == game.playScreen)) return game;
				sleep(50);
			}
			// A failed attempt is dropped, so stop() and the next attempt never use the dead
			// application.
			loop = null;
			Gdx.app = null;
			try { // let the next window initialise GLFW again
				Field callback = Lwjgl3Application.class.getDeclaredField("errorCallback");
				callback.setAccessible(true);
				callback.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("the game did not start");
	}

	public static void stop() {
		if (loop == null) return;
		// exit() ends the loop on its thread, and join waits up to 20 s for it.
		Gdx.app.exit();
		try {
			loop.join(20000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		loop = null;
		Gdx.app = null;
	}

	/** Runs on the render thread and returns the result. */
	public static <T> T call(Callable<T> task) {
		// Calling this from the render thread waits the full 30 s, since the task runs only after
		// the current frame. Failures come back wrapped in a RuntimeException.
		CompletableFuture<T> result = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void run(Runnable task) {
		call(() -> {
			task.run();
			return null;
		});
	}

	/** Waits until the condition, checked on the render thread, holds. */
	public static void waitFor(BooleanSupplier condition, int seconds) {
		// The long multiplication keeps a large timeout from overflowing int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			// Gdx.app is null while a window is being restarted.
			if (Gdx.app != null && call(condition::getAsBoolean)) return;
			sleep(50);
		}
		throw new AssertionError("timed out after " + seconds + " s on screen " + call(() -> game.getScreen()));
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The stage that takes the player's input now. */
	public static Stage stage() {
		// This is null between one screen's hide() and the next one's show().
		return (Stage) Gdx.input.getInputProcessor();
	}

	/** The first actor on the current stage that shows the text (a button or a label), or null. */
	public static Actor find(String text) {
		return call(() -> find(stage().getRoot(), text));
	}

	private static Actor find(Actor actor, String text) {
		// The search is depth-first in child order, so the first match wins.
		if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) return actor;
		if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) return actor;
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Touches the screen at the actor's centre and lifts, through the stage. */
	public static void tap(Actor actor) {
		if (actor == null) throw new AssertionError("nothing to tap");
		run(() -> {
			// Takes the actor's centre in stage coordinates, then converts it to screen
			// coordinates for the stage's touch calls.
			Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			Stage stage = stage();
			stage.stageToScreenCoordinates(at);
			stage.touchDown((int) at.x, (int) at.y, 0, 0);
			stage.touchUp((int) at.x, (int) at.y, 0, 0);
		});
	}

	public static void tap(String text) {
		Actor actor = find(text);
		if (actor == null) throw new AssertionError("no \"" + text + "\" on screen " + call(() -> game.getScreen()));
		tap(actor);
	}

	/** Puts the finger down at stage coordinates (x, y), as Gdx.input polls it. */
	public static void press(float x, float y) {
		// Kept in window pixels, which is what getX and getY report.
		finger = call(() -> stage().stageToScreenCoordinates(new Vector2(x, y)));
	}

	public static void lift() {
		finger = null;
	}

	/** Finds a swap of two neighbouring tiles that lines up three of a kind: {row, col, toRow, toCol}, or null. */
	public static int[] findMove() {
		return call(() -> {
			Countdown[][] board = game.puzzleScreen.board;
			int n = board.length;
			int[][] ids = new int[n][n];
			for (int r = 0; r < n; r++) for (int c = 0; c < n; c++) ids[r][c] = board[r][c].id;
			for (int r = 0; r < n; r++) for (int c = 0; c < n; c++) {
				// Only the lower and right neighbours are tried, which covers each neighbouring
				// pair once.
				int[][] to = {{r + 1, c}, {r, c + 1}};
				for (int[] t : to) {
					if (t[0] >= n || t[1] >= n) continue;
					int a = ids[r][c], b = ids[t[0]][t[1]];
					// This is a trial swap, undone right after the check.
					ids[r][c] = b; ids[t[0]][t[1]] = a;
					boolean line = lines(ids, r, c) || lines(ids, t[0], t[1]);
					ids[r][c] = a; ids[t[0]][t[1]] = b;
					// Swapping two equal tiles changes nothing, so it is not a move.
					if (line && a != b) return new int[] {r, c, t[0], t[1]};
				}
			}
			return null;
		});
	}

	private static boolean lines(int[][] ids, int r, int c) {
		int id = ids[r][c], n = ids.length;
		// Tiles with id 100 or 200 never count as a line here.
		if (id == 100 || id == 200) return false;
		int across = 1, down = 1;
		for (int k = c - 1; k >= 0 && ids[r][k] == id; k--) across++;
		for (int k = c + 1; k < n && ids[r][k] == id; k++) across++;
		for (int k = r - 1; k >= 0 && ids[k][c] == id; k--) down++;
		for (int k = r + 1; k < n && ids[k][c] == id; k++) down++;
		// A line is three or more of the same id in the row or the column through (r, c).
		return across >= 3 || down >= 3;
	}

	/** Swaps two neighbouring board tiles as a player does: touches the first, then slides onto the second. */
	public static void swap(int row, int col, int toRow, int toCol) {
		Countdown from = call(() -> game.puzzleScreen.board[row][col]);
		Countdown to = call(() -> game.puzzleScreen.board[toRow][toCol]);
		// +25 aims inside the tile, away from its start corner.
		press(from.startX + 25, from.startY + 25);
		// Waits for the first tile to be selected before sliding; otherwise the second press may
		// be taken as the first.
		waitFor(() -> game.puzzleScreen.hasSelection && game.puzzleScreen.selectedRow == row
				&& game.puzzleScreen.selectedCol == col, 10);
		press(to.startX + 25, to.startY + 25);
		waitFor(() -> !game.puzzleScreen.hasSelection, 10);
		lift();
	}

	private static void delete(File file) {
		// listFiles is null for a plain or missing file. Children go first, because File.delete
		// fails on a directory that is not empty.
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}
}
