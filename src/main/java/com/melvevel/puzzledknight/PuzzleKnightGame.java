/*
 * The root libGDX game object: it builds the shared rendering resources and every screen, then
 * hands control to the loading screen. Screens receive this object and use its public fields
 * (batch, camera, fonts, assets, the other screens, play services) to draw and to switch between
 * one another. Those fields stay null until create runs. render forwards each frame to whichever
 * screen setScreen last chose, and dispose frees the resources and then the screens.
 */
package com.melvevel.puzzledknight;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.pay.PurchaseManager;
import com.melvevel.puzzledknight.screens.BracketScreen;
import com.melvevel.puzzledknight.screens.CharacterScreen;
import com.melvevel.puzzledknight.screens.GameOverScreen;
import com.melvevel.puzzledknight.screens.GameScreen;
import com.melvevel.puzzledknight.screens.GameState;
import com.melvevel.puzzledknight.screens.LevelCompleteScreen;
import com.melvevel.puzzledknight.screens.LoadingScreen;
import com.melvevel.puzzledknight.screens.LoginRewardScreen;
import com.melvevel.puzzledknight.screens.ShopScreen;
import com.melvevel.puzzledknight.services.PlayServices;

public class PuzzleKnightGame extends Game {

	public SpriteBatch batch;
	
	public OrthographicCamera camera;

	public AssetManager assets;
	
	public BitmapFont defaultFont;
	public BitmapFont blueFont;
	public BitmapFont titleFont;
	public BitmapFont bodyFont;
	public BitmapFont smallFont;
	
	public LoadingScreen loadingScreen;
	public LoginRewardScreen mainMenuScreen;
	public GameState playScreen;
	public CharacterScreen characterScreen;
	public BracketScreen bracketScreen;
	public ShopScreen storeScreen;
	public GameScreen puzzleScreen;
	public LevelCompleteScreen transitionScreen;
	public GameOverScreen gameOverScreen;
	public PlayServices playServices;
	
	/**
	 * This is static and is not assigned in this class, so dispose frees it only when other code
	 * has set it.
	 */
	public static PurchaseManager purchaseManager;
	
	public PuzzleKnightGame(PlayServices iPlay) {
		this.playServices = iPlay;
	}
		
	/**
	 * Two fonts come from libGDX's built-in bitmap font: one white, and one blue drawn at 1.5
	 * times size. Three come from the bundled TrueType file at 24, 20 and 16 pixels. One parameter
	 * object is reused with only its size changed, so all three generated fonts stay white.
	 */
	private void initFonts() {
        this.defaultFont = new BitmapFont();
        this.defaultFont.setColor(Color.WHITE);
        
        this.blueFont = new BitmapFont();
        this.blueFont.setColor(Color.BLUE);
        this.blueFont.getData().setScale(1.5f, 1.5f);
        
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
                Gdx.files.internal("fonts/vinque.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter =
                new FreeTypeFontGenerator.FreeTypeFontParameter();
        
        parameter.size = 24;
        parameter.color = Color.WHITE;
        titleFont = generator.generateFont(parameter);
        parameter.size = 20;
        bodyFont = generator.generateFont(parameter);
        parameter.size = 16;
        smallFont = generator.generateFont(parameter);
        // The generator can be freed at this point because each generated BitmapFont owns its own
        // textures.
        generator.dispose();
	}
	
	@Override
	public void create () {
		this.assets = new AssetManager();
		
		camera = new OrthographicCamera();
		// This gives a y-up view 540 units wide and 960 high with its origin at the bottom left.
		// CharacterScreen's viewport is built on this same camera.
		camera.setToOrtho(false, 540, 960);
		initFonts();
		batch = new SpriteBatch();
		// The matrix is copied once here, so later camera changes reach the batch only if this
		// call is repeated.
		batch.setProjectionMatrix(camera.combined);
		
		// Order matters here. The play screen takes the loading screen, and the menu, character,
		// puzzle and game-over screens take the play screen, so each must exist before the screens
		// that need it are built.
		loadingScreen = new LoadingScreen(this);
		playScreen = new GameState(this, loadingScreen);
		mainMenuScreen = new LoginRewardScreen(this, playScreen);		
		characterScreen = new CharacterScreen(this, playScreen);
		bracketScreen = new BracketScreen(this);
		storeScreen = new ShopScreen(this);
		puzzleScreen = new GameScreen(this, playScreen);
		transitionScreen = new LevelCompleteScreen(this);
		gameOverScreen = new GameOverScreen(this, loadingScreen, playScreen);
		setScreen(loadingScreen);
	}

	@Override
	public void dispose () {
		batch.dispose();
		assets.dispose();
		defaultFont.dispose();
		blueFont.dispose();
		titleFont.dispose();
		bodyFont.dispose();
		smallFont.dispose();
		// Each screen is disposed in its own try block. A null field, or any NullPointerException
		// raised inside that screen's dispose, only prints a message, and the remaining screens
		// are still disposed.
		try{
			mainMenuScreen.dispose();
		}catch(NullPointerException ex){
			System.out.println("mainMenu not initialized");
		}
		try{
			playScreen.dispose();
		}catch(NullPointerException ex){
			System.out.println("playScreen not initialized");
		}
		try{
			characterScreen.dispose();
		}catch(NullPointerException ex){
			System.out.println("characterScreen not initialized");
		}
		try{
			bracketScreen.dispose();
		}catch(NullPointerException ex){
			System.out.println("bracketScreen not initialized");
		}
		try{
			storeScreen.dispose();
		}catch(NullPointerException ex){
			System.out.println("storeScreen not initialized");
		}
		try{
			puzzleScreen.dispose();
		}catch(NullPointerException ex){
			System.out.println("puzzleScreen not initialized");
		}
		try{
			loadingScreen.dispose();
		}catch(NullPointerException ex){
			System.out.println("loadingScreen not initialized");
		}
		try{
			transitionScreen.dispose();
		}catch(NullPointerException ex){
			System.out.println("transitionScreen not initialized");
		}
		try{
			gameOverScreen.dispose();
		}catch(NullPointerException ex){
			System.out.println("gameOverScreen not initialized");
		}
		if(purchaseManager != null){
			purchaseManager.dispose();
		}
	}

	@Override
	public void render () {	
		super.render(); 
	}
}
