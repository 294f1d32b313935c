//Stands in for the platform's sign-in, leaderboard, achievement and ad services (the Android launcher's
//PlayServices). Keeps the signed-in state, the submitted scores and the unlocked achievements in memory
//and prints what it was asked.
package com.melvevel.puzzledknight.stubs;

import com.melvevel.puzzledknight.services.PlayServices;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DesktopPlayServices implements PlayServices {

	//Leaderboard of submitScore(), which carries no board name and no score
	private static final String ARCADE_BOARD = "arcade";

	private boolean signedIn;
	private int adState;
	private int screenState;
	private boolean randomAds;
	private final Map<String, Integer> submissions = new TreeMap<String, Integer>();
	private final Map<String, Integer> bestScores = new TreeMap<String, Integer>();
	private final Set<Integer> achievements = new TreeSet<Integer>();

	@Override
	public void setAdState(int state) {
		adState = state;
	}

	@Override
	public void setRandomAds(boolean random) {
		randomAds = random;
	}

	@Override
	public void setScreenState(int state) {
		screenState = state;
	}

	@Override
	public boolean isSignedIn() {
		return signedIn;
	}

	@Override
	public void signIn() {
		signedIn = true;
		System.out.println("PlayServices: signed in");
	}

	@Override
	public void signOut() {
		signedIn = false;
		System.out.println("PlayServices: signed out");
	}

	@Override
	public void showLeaderboard() {
		if(!signedIn){
			System.out.println("PlayServices: leaderboard needs sign-in");
			return;
		}
		System.out.println("PlayServices: leaderboards " + submissions.size());
		for(String board : submissions.keySet()){
			System.out.println("  " + board + ": " + submissions.get(board) + " submitted, best "
					+ (bestScores.containsKey(board) ? bestScores.get(board) : "-"));
		}
	}

	@Override
	public void showAchievements() {
		if(!signedIn){
			System.out.println("PlayServices: achievements need sign-in");
			return;
		}
		System.out.println("PlayServices: achievements unlocked " + achievements);
	}

	@Override
	public void submitScore() {
		record(ARCADE_BOARD);
	}

	@Override
	public void submitScore(String leaderboard, int score) {
		if(record(leaderboard)){
			Integer best = bestScores.get(leaderboard);
			if(best == null || score > best){
				bestScores.put(leaderboard, score);
			}
			System.out.println("PlayServices: score " + score + " on " + leaderboard);
		}
	}

	//Counts one submission to the board; false (and nothing kept) when not signed in
	private boolean record(String leaderboard) {
		if(!signedIn){
			System.out.println("PlayServices: score for " + leaderboard + " not sent, not signed in");
			return false;
		}
		Integer count = submissions.get(leaderboard);
		submissions.put(leaderboard, count == null ? 1 : count + 1);
		System.out.println("PlayServices: submission to " + leaderboard);
		return true;
	}

	@Override
	public void unlockAchievement(int achievement) {
		if(!signedIn){
			System.out.println("PlayServices: achievement " + achievement + " not sent, not signed in");
			return;
		}
		if(achievements.add(achievement)){
			System.out.println("PlayServices: achievement " + achievement + " unlocked");
		}
	}

	@Override
	public void showAd() {
		// Only prints. No ad is displayed and nothing is reported back, so the ad state, the
		// screen state and random ads change nothing here.
		System.out.println("PlayServices: ad shown (ad state " + adState + ", screen state " + screenState
				+ ", random ads " + randomAds + ")");
	}
}
