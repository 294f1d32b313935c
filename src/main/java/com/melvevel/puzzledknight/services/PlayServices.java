package com.melvevel.puzzledknight.services;

//What the game asks of the platform's sign-in, leaderboard, achievement and ad services
public interface PlayServices {

	void setAdState(int state);

	void setRandomAds(boolean randomAds);

	void setScreenState(int state);

	boolean isSignedIn();

	void signIn();

	void signOut();

	void showLeaderboard();

	void showAchievements();

	void submitScore();

	void submitScore(String leaderboard, int score);

	/**
	 * Achievements go by number. The character tests expect 1 after Accept, 2 at level 10 and 3 at
	 * level 25.
	 */
	void unlockAchievement(int achievement);

	void showAd();
}
