/*
 * Drives the hub through its buttons and checks the state behind it: which mode each button sets,
 * what arcade costs in stamina and what the preferences keep. Each test starts fresh through toHub
 * or fresh(). It taps buttons by their text and waits on game.getScreen() for the screen to
 * change. The progress tests relaunch with start() and read the saved values back.
 */
package com.melvevel.puzzledknight.hub;

import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.melvevel.puzzledknight.screens.GameState;
import java.lang.reflect.Field;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Job 6: the hub (GameState), and the rules it rests on: the stamina cost and the saved progress. */
public class HubTest {

	@AfterAll
	public static void close() {
		stop();
	}

	/** A first launch: past the ads notice to the hub. */
	static GameState toHub() {
		fresh();
		tap("OK, GOT IT");
		waitFor(() -> game.getScreen() == game.playScreen, 10);
		return game.playScreen;
	}

	static void tapTo(String text, Screen screen) {
		tap(text);
		waitFor(() -> game.getScreen() == screen, 10);
	}

	/**
	 * Reads a private field by reflection and casts it to Actor so it can be tapped. Only fields
	 * declared on the owner's own class are found.
	 */
	static Actor field(Object owner, String name) {
		return call(() -> {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (Actor) field.get(owner);
		});
	}

	@Test
	public void hubShowsGoldAndStaminaAndStartsArcadeClassicAndTournament() {
		GameState hub = toHub();
		assertNotNull(find("Gold: 0"));
		assertNotNull(find("Stamina: 20/20"));

		tapTo("ARCADE", game.puzzleScreen);
		assertTrue(hub.arcadeMode && !hub.classicMode && !hub.tournamentMode);
		// Arcade takes its cost at once and writes the new stamina under "stamina" in the
		// preferences.
		assertEquals(20 - hub.getStaminaCost(), hub.getStamina());
		assertEquals(hub.getStamina(), game.loadingScreen.preferences.getInteger("stamina"));
		tapTo("BACK", game.playScreen); // the intro's BACK gives the stamina back

		tapTo("CLASSIC", game.puzzleScreen);
		assertTrue(hub.classicMode && !hub.arcadeMode && !hub.tournamentMode);
		// Stamina back at 20 shows two things: BACK refunded arcade's cost, and classic charged
		// nothing.
		assertEquals(20, hub.getStamina());
		assertNotNull(find("CLASSIC MODE"));
		tapTo("BACK", game.playScreen);

		// the tournament waits for the tutorial (arcade level 0), whose steps only arcade advances
		tap("TOURNAMENT");
		assertSame(hub, call(() -> game.getScreen()));
		assertNotNull(find("Finish the tutorial first"));
		// Level 1 passes the tutorial gate that refused the first tap.
		run(() -> hub.setLevel(1));
		tapTo("TOURNAMENT", game.bracketScreen);
		assertTrue(hub.tournamentMode && !hub.arcadeMode && !hub.classicMode);
		assertEquals(1, hub.getRound());
		tapTo("Main", game.playScreen);
	}

	@Test
	public void hubOpensTheCharacterScreenTheStoreAndTheMenu() {
		toHub();
		tapTo("CHARACTER", game.characterScreen);
		tapTo("Back", game.playScreen);
		tapTo("STORE", game.storeScreen);
		tapTo("Cancel", game.playScreen);
		tapTo("MENU", game.mainMenuScreen);
		tap(field(game.mainMenuScreen, "chest1")); // the day's login reward comes before the menu
		tapTo("Play", game.playScreen);
		tapTo("MENU", game.mainMenuScreen);
		assertNotNull(find("Log In"));
		tapTo("Play", game.playScreen);
	}

	@Test
	public void arcadeIsRefusedWhenStaminaIsShort() {
		fresh();
		GameState hub = game.playScreen;
		int shortOf = hub.getStaminaCost() - 1;
		// Stamina is one point below the cost, so the ARCADE tap must leave both the screen and
		// the stamina as they were.
		run(() -> hub.setStamina(shortOf));
		tapTo("OK, GOT IT", hub);
		assertNotNull(find("Stamina: " + shortOf + "/20"));
		tap("ARCADE");
		assertSame(hub, call(() -> game.getScreen()));
		assertNotNull(find("Not enough stamina"));
		assertEquals(shortOf, hub.getStamina());
	}

	@Test
	public void progressSurvivesARestart() {
		GameState hub = toHub();
		run(() -> hub.setGold(1000));
		tapTo("STORE", game.storeScreen);
		tap(field(game.storeScreen, "horImage"));
		tapTo("Confirm", game.playScreen);
		tapTo("ARCADE", game.puzzleScreen);

		start();
		GameState loaded = game.playScreen;
		// The horizontal item took 250 of the 1000 gold. Arcade took 5 stamina, as the 15/20 label
		// read below confirms.
		assertEquals(750, loaded.getGold());
		assertEquals(20 - loaded.getStaminaCost(), loaded.getStamina());
		assertEquals(1, loaded.horRewards);
		tap(field(game.mainMenuScreen, "chest1")); // the day's login reward, then to the hub
		tapTo("Play", loaded);
		assertNotNull(find("Gold: 750"));
		assertNotNull(find("Stamina: 15/20"));
		// Two items: the bought horizontal plus one given by the login chest.
		assertEquals(2, loaded.horRewards + loaded.vertRewards + loaded.bullseyeRewards);
	}

	@Test
	public void saveProgressKeepsEverythingAndResetStatsDropsUnacceptedPoints() {
		GameState hub = toHub();
		run(() -> {
			hub.setLevel(7);
			hub.setClassicWins(3);
			hub.setRound(2);
			hub.setPremium(true);
			hub.vertRewards = 4;
			hub.bestScore7 = 1234;
			hub.player.level = 3;
			hub.player.experience = 250;
			hub.player.pointsLeft = 1;
			hub.player.strength = 4;
			hub.saveProgress();
		});
		start();
		GameState loaded = game.playScreen;
		assertEquals(7, loaded.getLevel());
		assertEquals(3, loaded.getClassicWins());
		assertEquals(2, loaded.getRound());
		assertTrue(loaded.hasPremium());
		assertEquals(4, loaded.vertRewards);
		assertEquals(1234, loaded.bestScore7);
		assertEquals(3, loaded.player.level);
		assertEquals(250, loaded.player.experience);
		assertEquals(1, loaded.player.pointsLeft);
		assertEquals(4, loaded.player.strength);

		run(() -> {
			loaded.player.pointsLeft = 0; // a point spent but not accepted
			loaded.player.agility++;
			loaded.player.level++; // and a level-up since the save
			// resetStats must undo what changed since the last save. Points become the saved 1
			// plus one for the added level, making 2. Agility loses its unaccepted point and is
			// back to 1. Strength stays at the saved 4.
			loaded.resetStats();
		});
		assertEquals(2, loaded.player.pointsLeft);
		assertEquals(1, loaded.player.agility);
		assertEquals(4, loaded.player.strength);
	}
}
