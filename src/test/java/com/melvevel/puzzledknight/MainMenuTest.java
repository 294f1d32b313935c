package com.melvevel.puzzledknight;

import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvevel.puzzledknight.screens.GameState;
import com.melvevel.puzzledknight.screens.LoginRewardScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Jobs 4, 5 and 16: the first-launch ads notice, the login menu and what it asks of PlayServices. */
public class MainMenuTest {

	@AfterAll
	public static void close() {
		stop();
	}

	private static void toHub() {
		waitFor(() -> game.getScreen() instanceof GameState, 10);
	}

	/** Taps the button and returns what the game printed meanwhile (the stand-in prints what it is asked). */
	private static String tapAndRead(String text) {
		// System.out is put back even if the tap throws, so later output is not lost.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush, so everything printed during the tap is in the buffer when it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			tap(text);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void theFirstLaunchNoticeStoresRandomAdsGoesToTheHubAndShowsOnlyOnce() {
		fresh();
		assertNotNull(find("OK, GOT IT"));
		// No choice has been stored before the notice is answered.
		assertFalse(call(() -> game.loadingScreen.preferences.getBoolean("randomAds")));
		tap("RANDOM ADS");
		toHub();
		assertTrue(call(() -> game.loadingScreen.preferences.getBoolean("randomAds")));
		start();
		assertNotNull(find("LOGIN REWARD"));
		// The notice shows only on the first launch.
		assertNull(find("RANDOM ADS"));
	}

	@Test
	public void theHubsMenuButtonOpensTheMenuAndEachButtonDoesItsJob() throws InterruptedException {
		fresh();
		tap("OK, GOT IT");
		toHub();
		tap("MENU");
		waitFor(() -> game.getScreen() instanceof LoginRewardScreen, 10);
		// Claims the day 1 reward; afterwards the hub's MENU opens the menu directly.
		tap(call(() -> stage().hit(145, 681, true))); // the day 1 chest
		tap("Menu");
		// not tapped: Lwjgl3Net.openURI starts AWT's Desktop beside GLFW, and the test JVM then cannot exit
		assertNotNull(find("Privacy Policy"));
		assertNotNull(find("Credits"));

		tap("Log In");
		assertTrue(call(() -> game.playServices.isSignedIn()));
		assertTrue(tapAndRead("Leaderboard").contains("PlayServices: leaderboards"));
		assertTrue(tapAndRead("Achievements").contains("PlayServices: achievements unlocked"));
		tap("Log Out");
		assertFalse(call(() -> game.playServices.isSignedIn()));

		tap("Play");
		toHub();
		// once the reward is claimed the hub's MENU goes straight to the menu
		tap("MENU");
		waitFor(() -> game.getScreen() instanceof LoginRewardScreen, 10);
		assertNotNull(find("Exit"));
		// The game loop's thread is found before Exit, so the test can check that it ends within
		// 20 s.
		Thread loop = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("game")).findFirst().orElseThrow();
		tap("Exit");
		loop.join(20000);
		assertFalse(loop.isAlive());
	}
}
