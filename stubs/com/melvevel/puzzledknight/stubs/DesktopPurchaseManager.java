//Stands in for the store's billing (gdx-pay's PurchaseManager of the Android or iOS store). Every purchase
//answers unpaid (the observer hears "cancelled") unless a test has called answerPaid(true); restore gives
//back only the entitlements paid for through this manager, so nothing unless a test paid.
package com.melvevel.puzzledknight.stubs;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.InvalidItemException;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DesktopPurchaseManager implements PurchaseManager {

	private static final String STORE_NAME = "DesktopStandIn";

	private PurchaseObserver observer;
	private PurchaseManagerConfig config;
	private boolean paid;
	private int orders;
	private final List<Transaction> entitlements = new ArrayList<Transaction>();

	//Test hook: makes the following purchases answer paid (true) or cancelled (false)
	public void answerPaid(boolean answer) {
		paid = answer;
	}

	@Override
	public String storeName() {
		return STORE_NAME;
	}

	@Override
	public void install(PurchaseObserver purchaseObserver, PurchaseManagerConfig purchaseConfig, boolean autoFetchInformation) {
		observer = purchaseObserver;
		config = purchaseConfig;
		observer.handleInstall();
	}

	@Override
	public boolean installed() {
		return observer != null;
	}

	@Override
	public void dispose() {
		observer = null;
		config = null;
		entitlements.clear();
	}

	@Override
	public void purchase(String identifier) {
		if(!installed()){
			return;
		}
		Offer offer = config.getOffer(identifier);
		if(offer == null){
			observer.handlePurchaseError(new InvalidItemException(identifier));
			return;
		}
		if(!paid){
			observer.handlePurchaseCanceled();
			return;
		}
		Transaction transaction = new Transaction();
		transaction.setIdentifier(identifier);
		transaction.setStoreName(STORE_NAME);
		transaction.setOrderId("order-" + ++orders);
		transaction.setPurchaseTime(new Date());
		if(offer.getType() == OfferType.ENTITLEMENT){
			entitlements.add(transaction);
		}
		observer.handlePurchase(transaction);
	}

	@Override
	public void purchaseRestore() {
		if(!installed()){
			return;
		}
		observer.handleRestore(entitlements.toArray(new Transaction[0]));
	}

	@Override
	public Information getInformation(String identifier) {
		if(!installed() || config.getOffer(identifier) == null){
			return Information.UNAVAILABLE;
		}
		return Information.newBuilder().localName(identifier).build();
	}
}
