/*
 * Sets up the shared purchase manager with a consumable gold offer and an entitlement premium
 * offer. If no manager is present, it logs and stops. A manager that is already installed is left
 * as it is. Purchases and restores both go through credit, which adds 1000 gold or sets premium on
 * game.playScreen and then saves. Errors and cancellation are only logged.
 */
package com.melvevel.puzzledknight.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.melvevel.puzzledknight.PuzzleKnightGame;

//Installs the store's purchase manager once, with the gold and premium products
public class GameSetup {

	/**
	 * Incoming transactions are matched to a reward by these identifiers.
	 */
	private static final String GOLD_ID = "puzzled_knight_gold";
	private static final String PREMIUM_ID = "puzzled_knight_premium";
	//Gold credited for one purchase of GOLD_ID
	public static final int GOLD_PACK = 1000;

	private final PuzzleKnightGame game;

	public GameSetup(final PuzzleKnightGame g){
		game = g;
		if(PuzzleKnightGame.purchaseManager == null){
			Gdx.app.log("GameSetup", "no purchase manager on this platform");
			return;
		}
		if(PuzzleKnightGame.purchaseManager.installed()){
			return;
		}
		PurchaseManagerConfig config = new PurchaseManagerConfig();
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(GOLD_ID));
		config.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(PREMIUM_ID));
		PuzzleKnightGame.purchaseManager.install(new Observer(), config, true);
	}

	//Credits what a purchased or restored transaction bought, then saves (on the render thread)
	private void credit(final Transaction transaction){
		// A transaction that is not marked as purchased gives nothing.
		if(!transaction.isPurchased()){
			return;
		}
		// The change runs through postRunnable, so gold, premium and the Preferences are changed
		// by the render thread, the same thread that runs the screens.
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				if(GOLD_ID.equals(transaction.getIdentifier())){
					// Every gold transaction delivered, whether bought or restored, adds 1000. For
					// example, 250 gold becomes 1250.
					game.playScreen.setGold(game.playScreen.getGold() + GOLD_PACK);
				} else if(PREMIUM_ID.equals(transaction.getIdentifier())){
					game.playScreen.setPremium(true);
				} else {
					// An unknown identifier returns here, before the save.
					return;
				}
				game.playScreen.saveProgress();
			}
		});
	}

	private class Observer implements PurchaseObserver {

		@Override
		public void handleInstall() {
			Gdx.app.log("GameSetup", "purchase manager installed: " + PuzzleKnightGame.purchaseManager.storeName());
		}

		@Override
		public void handleInstallError(Throwable e) {
			Gdx.app.log("GameSetup", "purchase manager install failed: " + e.getMessage());
		}

		@Override
		public void handleRestore(Transaction[] transactions) {
			// Each transaction in the restored array is credited on its own.
			for(Transaction transaction : transactions){
				credit(transaction);
			}
		}

		@Override
		public void handleRestoreError(Throwable e) {
			Gdx.app.log("GameSetup", "restore failed: " + e.getMessage());
		}

		@Override
		public void handlePurchase(Transaction transaction) {
			credit(transaction);
		}

		@Override
		public void handlePurchaseError(Throwable e) {
			Gdx.app.log("GameSetup", "purchase failed: " + e.getMessage());
		}

		@Override
		public void handlePurchaseCanceled() {
			Gdx.app.log("GameSetup", "purchase cancelled");
		}
	}
}
