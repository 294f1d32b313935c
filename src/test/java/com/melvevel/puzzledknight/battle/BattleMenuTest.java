/*
 * Enters the first arcade battle at level 1 and exercises its in-battle menu. The test wraps the
 * game's PlayServices and Gdx.net in dynamic proxies, which append each service method name and
 * each opened URI to a shared list. That lets the test check what the buttons ask for, and in what
 * order, without a browser opening. Volume toggles are checked through the stored preferences, and
 * GameScreen's private actors are reached by reflection through Battle.field.
 */
package com.melvevel.puzzledknight.battle;

import static com.melvevel.puzzledknight.battle.Battle.*;
import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.melvevel.puzzledknight.services.PlayServices;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 10: the in-battle menu, the sound and music toggles and the help popups. */
public class BattleMenuTest {

	/**
	 * The proxies append to this list during the game's calls and the test thread reads it, so a
	 * thread-safe list is used.
	 */
	private static final List<String> asked = new CopyOnWriteArrayList<>();

	@AfterAll
	public static void close() {
		stop();
	}

	/** Records what the game asks of the services and of Gdx.net (whose openURI would start a browser). */
	private static void record() {
		run(() -> {
			// The real services are captured first so that the proxy can forward every call to
			// them and sign-in state still changes.
			PlayServices services = game.playServices;
			game.playServices = (PlayServices) Proxy.newProxyInstance(PlayServices.class.getClassLoader(),
					new Class<?>[] {PlayServices.class}, (proxy, method, args) -> {
						asked.add(method.getName());
						return method.invoke(services, args);
					});
			Net net = Gdx.net;
			Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class},
					(proxy, method, args) -> {
						// Every Net method except openURI is forwarded; openURI only records its
						// URI and reports success.
						if (!method.getName().equals("openURI")) return method.invoke(net, args);
						asked.add((String) args[0]);
						return true;
					});
		});
	}

	private static Actor actor(String name) {
		return call(() -> field(name));
	}

	private static boolean shown(String name) {
		// An actor counts as shown while it is attached to a stage.
		return call(() -> Battle.<Actor>field(name).getStage() != null);
	}

	private static float pref(String key) {
		// The default of -1 shows a volume that was never stored.
		return call(() -> game.loadingScreen.preferences.getFloat(key, -1));
	}

	@Test
	public void theMenuButtonsTogglesAndHelpDoTheirJobAndContinueGoesOnPlaying() {
		fresh();
		run(() -> game.playScreen.setLevel(1));
		intro("ARCADE");
		tap("START");
		playerTurn();
		assertTrue(shown("arcadePopup"), "the first arcade battle explains itself");
		tap(actor("arcadePopup"));
		assertFalse(shown("arcadePopup"));
		// The recorder is installed only after the popup closes, so the list holds the menu's
		// requests alone.
		record();

		tap(actor("coinImage"));
		waitFor(() -> Battle.<Actor>field("attackIcon").getStage() != null, 10); // the corner banner is out
		for (String button : new String[] {"Log In", "Leaderboard", "Achievements", "Privacy Policy", "Credits"}) tap(button);
		// The expected list has exactly five entries: three service method names, then the two
		// URIs, in tap order.
		assertEquals(List.of("signIn", "showLeaderboard", "showAchievements", "https://developer.example/privacy-policy/",
				"https://developer.example/credits/"), asked);

		tap(actor("attackIcon"));
		// The attack icon sets sound effects to 0 and the defend icon sets them to 0.1; the hint
		// icon toggles music from 0 to 0.3, and the playing music's volume follows.
		assertEquals(0f, pref("sfxVol"));
		tap(actor("defendIcon"));
		assertEquals(.1f, pref("sfxVol"));
		tap(actor("hintIcon"));
		assertEquals(0f, pref("musicVol"));
		assertEquals(0f, (float) call(() -> Battle.<Music>field("backgroundMusic").getVolume()));
		tap(actor("hintIcon"));
		assertEquals(.3f, pref("musicVol"));

		tap("Continue");
		assertNull(find("Main Menu"));
		assertFalse(Battle.<Boolean>read("enemyStatsVisible"));
		waitFor(() -> Battle.<Actor>field("backdrop2").getStage() != null, 10); // the banner is back
		tap(actor("backdrop2"));
		assertTrue(shown("arcadePopup"));
		tap(actor("arcadePopup"));
		assertFalse(shown("arcadePopup"));
		tap(actor("cursorImage")); // the enemy's stats
		assertNotNull(find("Enemy MAX HP: 100"));
		tap(actor("cursorImage"));
		assertNull(find("Enemy MAX HP: 100"));
		int[] move = findMove();
		swap(move[0], move[1], move[2], move[3]); // the game goes on after Continue

		playerTurn();
		tap(actor("coinImage"));
		tap("Main Menu");
		// After Main Menu, either the menu screen or the hub is accepted.
		assertTrue(call(() -> game.getScreen() == game.mainMenuScreen || game.getScreen() == game.playScreen));
	}
}
