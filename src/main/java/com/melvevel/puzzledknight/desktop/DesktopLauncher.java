package com.melvevel.puzzledknight.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.stubs.DesktopPlayServices;
import com.melvevel.puzzledknight.stubs.DesktopPurchaseManager;

public class DesktopLauncher {

	public static void main(String[] args){
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Puzzled Knight");
		config.setWindowedMode(540, 960);
		// The store manager goes into the shared static field before the game object exists, so
		// any code that reads it during startup already finds it.
		PuzzleKnightGame.purchaseManager = new DesktopPurchaseManager();
		new Lwjgl3Application(new PuzzleKnightGame(new DesktopPlayServices()), config);
	}
}
