/*
 * Buys from the store by tapping its images, then checks three things: gold, stamina and items
 * change only on Confirm, Cancel drops the basket, and the billing purchases land. toStore sets
 * gold and stamina on the hub before opening the store, so the store starts from them.
 */
package com.melvevel.puzzledknight.hub;

import static com.melvevel.puzzledknight.Harness.*;
import static com.melvevel.puzzledknight.hub.HubTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvevel.puzzledknight.screens.GameState;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Job 14: the store (ShopScreen, from the hub's STORE), its gold arithmetic and its billing. */
public class StoreTest {

	@AfterAll
	public static void close() {
		stop();
	}

	static GameState toStore(int gold, int stamina) {
		GameState hub = toHub();
		run(() -> {
			hub.setGold(gold);
			hub.setStamina(stamina);
		});
		tapTo("STORE", game.storeScreen);
		return hub;
	}

	static void buy(String image) {
		tap(field(game.storeScreen, image));
	}

	@Test
	public void itemsAndStaminaArePendingUntilConfirm() {
		GameState hub = toStore(2500, 5);
		assertNotNull(find("You have 2500 gold"));
		buy("horImage");
		buy("vertImage");
		buy("typeImage");
		buy("staminaImage");
		// Four picks spend 2000 of the 2500, and stamina shows as filled to 20. Meanwhile the hub
		// still holds the old gold and no items.
		assertNotNull(find("You have 500 gold"));
		assertNotNull(find("You have: 20"));
		assertEquals(2500, hub.getGold());
		assertEquals(0, hub.horRewards);

		tapTo("Confirm", game.playScreen);
		assertEquals(500, hub.getGold());
		assertEquals(20, hub.getStamina());
		assertEquals(1, hub.horRewards);
		assertEquals(1, hub.vertRewards);
		// typeImage is the pick that adds a bullseye item.
		assertEquals(1, hub.bullseyeRewards);
		assertEquals(500, game.loadingScreen.preferences.getInteger("Coin"));
		assertNotNull(find("Gold: 500"));
	}

	@Test
	public void shortOfGoldIsRefusedAndCancelRestores() {
		GameState hub = toStore(600, 5);
		buy("typeImage");
		// The bullseye item costs 500, leaving 100. That is too little for the 250 horizontal or
		// for stamina, so neither is taken.
		assertNotNull(find("You have 100 gold"));
		buy("horImage");
		assertNotNull(find("You need more gold"));
		buy("staminaImage");
		assertNotNull(find("You have 100 gold"));
		assertNotNull(find("You have: 5"));

		tapTo("Cancel", game.playScreen);
		assertEquals(600, hub.getGold());
		assertEquals(5, hub.getStamina());
		assertEquals(0, hub.bullseyeRewards + hub.horRewards);
		tapTo("STORE", game.storeScreen);
		assertNotNull(find("You have 600 gold"));
		assertNull(find("You need more gold"));
	}

	@Test
	public void billingAnswersUnpaidAndRestoreFindsNothing() {
		GameState hub = toStore(0, 20);
		buy("chestImage");
		buy("adImage");
		tap("Restore Purchases");
		assertEquals(0, call(hub::getGold));
		assertFalse(call(hub::hasPremium));

		// only a test's own call makes the stand-in answer paid: then the purchases are credited and saved
		billing.answerPaid(true);
		buy("chestImage");
		buy("adImage");
		// The two paid purchases together credit 1000 gold and premium. The wait covers credits
		// that land after the taps return.
		waitFor(() -> hub.hasPremium() && hub.getGold() > 0, 10);
		assertEquals(1000, hub.getGold());
		assertTrue(game.loadingScreen.preferences.getBoolean("premium"));
	}
}
