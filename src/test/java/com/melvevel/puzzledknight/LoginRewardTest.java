/*
 * Drives the game through the Harness to check the daily login streak kept in preferences and the
 * login reward calendar, whose progress lives in a Base64-encoded JSON file. Each test begins with
 * fresh(), then rewrites preferences or that file to fake an earlier last login day or a broken
 * save, and calls start() again. It then reads preferences, the decoded file and the reward
 * counters of the menu and the hub to see where gold and items went. Helpers that touch game state
 * go through call or run.
 */
package com.melvevel.puzzledknight;

import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.melvevel.puzzledknight.screens.GameState;
import com.melvevel.puzzledknight.screens.LoginRewardScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.Consumer;

/** Jobs 2 and 3: the daily combo and the login reward calendar. */
public class LoginRewardTest {

	/**
	 * The calendar's save file; saved() decodes it, and the tests overwrite it directly to set a
	 * day or break it.
	 */
	private static final Path SAVE = Path.of("bin/drc.json");

	@AfterAll
	public static void close() {
		stop();
	}

	/** Day of the year, days from today (the calendar LoadingScreen reads). */
	private static int dayOfYear(int days) {
		// Adding days to a calendar before reading DAY_OF_YEAR rolls across the year boundary, so
		// an offset of -1 still gives yesterday's number.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	private static int pref(String key) {
		// The default of -1 tells a missing key apart from a stored 0.
		return call(() -> game.loadingScreen.preferences.getInteger(key, -1));
	}

	private static void edit(Consumer<Preferences> change) {
		run(() -> {
			change.accept(game.loadingScreen.preferences);
			// Flushing persists the edit before the next start() reads preferences.
			game.loadingScreen.preferences.flush();
		});
	}

	private static JsonValue saved() throws IOException {
		// The whole file is Base64-decoded first, then parsed as JSON.
		return new JsonReader().parse(Base64Coder.decodeString(Files.readString(SAVE)));
	}

	private static void tapAt(float x, float y) {
		// The calendar chests have no text to find them by, so the actor hit at these stage
		// coordinates is tapped instead.
		tap(call(() -> stage().hit(x, y, true)));
	}

	private static int items() {
		// Items the reward screen holds until Play passes them on to the hub.
		return call(() -> game.mainMenuScreen.horRewardCount + game.mainMenuScreen.vertRewardCount
				+ game.mainMenuScreen.bullseyeRewardCount);
	}

	private static void toHub() {
		waitFor(() -> game.getScreen() instanceof GameState, 10);
	}

	@Test
	public void theDayAfterRaisesTheComboAnotherStartThatDayKeepsItAndAGapEndsIt() {
		fresh();
		assertEquals(dayOfYear(0), pref("lastloginday"));
		// yesterday: on 1 Jan this is 31 Dec (365 or 366) and takes LoadingScreen's new-year branch
		edit(p -> {
			p.putInteger("lastloginday", dayOfYear(-1));
			p.putInteger("dailyCombo", 2);
			p.putInteger("Coin", 100);
		});
		start();
		// Yesterday with a combo of 2 gives combo 3 and 100 + 3 * 25 = 175 coins, which is 25 gold
		// per combo day.
		assertEquals(3, pref("dailyCombo"));
		assertEquals(100 + 3 * 25, pref("Coin"));
		assertEquals(dayOfYear(0), pref("lastloginday"));
		start();
		// A second start on the same day keeps the combo at 3.
		assertEquals(3, pref("dailyCombo"));

		edit(p -> p.putInteger("lastloginday", dayOfYear(-10)));
		start();
		// Ten days back breaks the streak: the combo drops to 0 and Coin stays at 175, with no
		// bonus.
		assertEquals(0, pref("dailyCombo"));
		assertEquals(175, pref("Coin"));
		assertEquals(dayOfYear(0), pref("lastloginday"));
	}

	@Test
	public void aSilverChestCountsOneItemTheHubTakesItAndTheDaySurvivesInTheSaveFile() throws IOException {
		fresh();
		tap("OK, GOT IT");
		toHub();
		tap("MENU");
		waitFor(() -> game.getScreen() instanceof LoginRewardScreen, 10);
		assertNotNull(find("LOGIN REWARD"));
		tapAt(145, 681); // day 1
		assertEquals(1, items());
		assertEquals(1, saved().getInt("day"));
		assertTrue(saved().getBoolean("rewardClaimed"));
		tap("Play");
		toHub();
		// After Play the menu's counters are empty, and the item now sits in the hub's counters
		// and in preferences.
		assertEquals(0, items());
		assertEquals(1, call(() -> game.playScreen.horRewards + game.playScreen.vertRewards + game.playScreen.bullseyeRewards));
		assertEquals(1, pref("horRewards") + pref("vertRewards") + pref("bullseyeRewards"));

		// the next day's start opens day 2
		edit(p -> p.putInteger("lastloginday", dayOfYear(-1)));
		start();
		// A chest that was already opened adds nothing.
		tapAt(145, 681); // day 1, already open
		assertEquals(0, items());
		tapAt(270, 681); // day 2
		assertEquals(1, items());
		assertEquals(2, saved().getInt("day"));

		// a broken file is rewritten and the cycle starts again at day 1
		Files.writeString(SAVE, "not base64 {");
		start();
		// The rewritten file has no day, so the default 0 is read, and it holds no claim.
		assertEquals(0, saved().getInt("day", 0));
		assertFalse(saved().getBoolean("rewardClaimed", false));
		tapAt(145, 681);
		assertEquals(1, items());
		assertEquals(1, saved().getInt("day"));
	}

	@Test
	public void dayFiveHundredGoldAndTwoItemsFromTheGoldChestOnDaySeven() throws IOException {
		fresh();
		// Day 6 already claimed plus yesterday's login makes this start's chest day 7.
		Files.writeString(SAVE, Base64Coder.encodeString("{\"rewardClaimed\":true,\"day\":6}"));
		edit(p -> p.putInteger("lastloginday", dayOfYear(-1)));
		start();
		int coin = pref("Coin");
		run(() -> MathUtils.random.setSeed(1)); // both rolls pick the bullseye
		tapAt(270, 413); // gold chest
		// The gold chest puts 500 on the menu's own counter first.
		assertEquals(500, call(() -> game.mainMenuScreen.goldCount));
		int items = items();
		assertEquals(2, items);
		assertEquals(7, saved().getInt("day"));
		tap("Play");
		toHub();
		// The 500 reaches the hub's gold and Coin only once Play is tapped.
		assertEquals(coin + 500, call(() -> game.playScreen.getGold()));
		assertEquals(coin + 500, pref("Coin"));
		assertEquals(items, call(() -> game.playScreen.horRewards + game.playScreen.vertRewards + game.playScreen.bullseyeRewards));
	}
}
