/*
 * Checks the first launch after fresh(): the asset manager reports full progress, and the current
 * screen is the login reward screen showing its title.
 */
package com.melvevel.puzzledknight;

import static com.melvevel.puzzledknight.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvevel.puzzledknight.screens.LoginRewardScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

public class StartTest {

	@AfterAll
	public static void close() {
		stop();
	}

	@Test
	public void loadingScreenLoadsEveryAssetThenTheLoginRewardShows() {
		fresh();
		assertEquals(1f, call(() -> game.assets.getProgress()));
		assertTrue(call(() -> game.getScreen()) instanceof LoginRewardScreen);
		assertNotNull(find("LOGIN REWARD"));
	}
}
