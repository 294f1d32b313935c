/*
 * Shows a logo with a progress bar while every game asset is queued on game.assets and loaded
 * frame by frame. It switches to mainMenuScreen once loading is finished and the drawn bar has
 * caught up. On each show it also keeps a daily-login streak in the "game preferences" store.
 * Logging in on the day after the stored day of year raises "dailyCombo" and pays coins; any other
 * new day resets the combo to 0; the stored day is then updated. The constructor uses the
 * "randomAds" key both to detect a first launch and to configure ads.
 */
package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.melvevel.puzzledknight.PuzzleKnightGame;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LoadingScreen implements Screen {
	
	//Variables
	private final PuzzleKnightGame game;
	private ShapeRenderer shapeRenderer;
	private float progress;
	private Sprite logoSprite;
	public Preferences preferences = Gdx.app.getPreferences("game preferences");
	/**
	 * True only when the "randomAds" key was missing when this screen was constructed.
	 */
	public boolean firstLaunch;
	private Texture logoTexture;	
	private String lastLoginDayKey = "lastloginday";
	/**
	 * Set only by awardDailyCombo; nothing in this class sets it back to false.
	 */
	public boolean rewardGiven;
	/**
	 * A single calendar is reused, and each show resets it to the current time.
	 */
	GregorianCalendar calendar = new GregorianCalendar();
	
	//Constructor
	public LoadingScreen(final PuzzleKnightGame gam){
		
		//Set reference to main game
		game = gam;
		//Initiate shape renderer
		shapeRenderer = new ShapeRenderer();
		logoTexture = new Texture(Gdx.files.internal("img/logo.png"));
		// A missing "randomAds" key marks a first launch. It is stored as false and flushed at
		// once, so later launches find it.
		if(!preferences.contains("randomAds")){
				firstLaunch = true;
				preferences.putBoolean("randomAds", false);
				preferences.flush();
		}
		
		preferences.getBoolean("randomAds", true);
		// The default of true applies only to a missing key, which the block above has already
		// ruled out.
		game.playServices.setRandomAds(preferences.getBoolean("randomAds", true));
		
	}

	@Override
	public void show() {
		game.playServices.setAdState(0);

		calendar.setTime(new Date());
		//If relevant date variable doesn't exist, initialize it
		if(!preferences.contains(lastLoginDayKey)){
			preferences.putInteger(lastLoginDayKey, calendar.get(Calendar.DAY_OF_YEAR));
			preferences.flush();
		}
		//If the game was played yesterday, reward daily combo and update date
		if(preferences.getInteger(lastLoginDayKey)+1 == calendar.get(Calendar.DAY_OF_YEAR)){
			awardDailyCombo(preferences, calendar);
		} else { //If the game wasn't played yesterday, update date and end the combo
			
			//HOWEVER
			//If today is JAN 1, and the last login was DECEMBER 31, award daily login reward.
			//NOTE: Accounts for leap year Feb 29.
			if(calendar.get(Calendar.DAY_OF_YEAR) == 1){
				if(calendar.isLeapYear(calendar.get(Calendar.YEAR) - 1) && preferences.getInteger(lastLoginDayKey) == 366){
					//If last year WAS a leap year
					awardDailyCombo(preferences, calendar);
				} else if(!calendar.isLeapYear(calendar.get(Calendar.YEAR) - 1) && preferences.getInteger(lastLoginDayKey) == 365){
					//if it was NOT a leap year
					awardDailyCombo(preferences, calendar);
				} else { //Update date
					// A gap of more than one day breaks the streak. A repeat login on the same day
					// keeps dailyCombo as it is.
					if(preferences.getInteger(lastLoginDayKey) != calendar.get(Calendar.DAY_OF_YEAR)){
						preferences.putInteger("dailyCombo", 0);
					}
					preferences.putInteger(lastLoginDayKey, calendar.get(Calendar.DAY_OF_YEAR));
				}
			} else { //Update date
				if(preferences.getInteger(lastLoginDayKey) != calendar.get(Calendar.DAY_OF_YEAR)){
					preferences.putInteger("dailyCombo", 0);
				}
				preferences.putInteger(lastLoginDayKey, calendar.get(Calendar.DAY_OF_YEAR));
			}
			// Only reached on the non-reward path; awardDailyCombo flushes on its own.
			preferences.flush();
		}
		preferences.getLong("gameTimer", 0);
		preferences.getLong("staminaTimer", 0);
		preferences.getBoolean("showBattlePopup", true);
		preferences.getInteger("showSpecialsPopup", 3);
		preferences.getBoolean("checkPlayerLevelAchievements", true);
		preferences.getBoolean("checkClassicLevelAchievements", true);
		preferences.getBoolean("checkArcadeLevelAchievements", true);
		preferences.getString("avatar", "p1Large");
		preferences.getString("playerName");
		preferences.getString("enemyAvatar", "bronzeKnightLarge");
		preferences.getString("cpu1", "bronzeKnight");
		preferences.getString("cpu2", "bronzeKnight");
		preferences.getString("cpu3", "bronzeKnight");
		preferences.getString("cpu4", "bronzeKnight");
		preferences.getString("cpu5", "bronzeKnight");
		preferences.getString("cpu6", "bronzeKnight");
		preferences.getString("cpu7", "bronzeKnight");
		preferences.getString("cpu8", "bronzeKnight");
		preferences.getString("cpu9", "bronzeKnight");
		preferences.getString("cpu10", "bronzeKnight");
		preferences.getString("cpu11", "bronzeKnight");
		preferences.getFloat("sfxVol", .1f);
		preferences.getFloat("musicVol", .3f);
		
		// Shapes are drawn in the game camera's world coordinates, the same space as the batch.
		shapeRenderer.setProjectionMatrix(game.camera.combined);
		
		//Reset progress to 0
		progress = 0f;
		
		//Initialize the sprite
		logoSprite = new Sprite(logoTexture);
		
		loadAssets();
	}  //End SHOW

	@Override
	public void render(final float delta) {
		Gdx.gl.glClearColor(.9f, .48f, .31f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		//Updating
		updateProgress(delta);

		//Draw game textures
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(Color.BLACK);
		// The black track is 7 units high and starts at x 60, 15 units below the logo's bottom
		// edge. The logo is centred at (270, 480). Its width is the viewport width minus 120, so a
		// 540-wide camera gives a 420-wide bar.
		shapeRenderer.rect(60, 480 - logoSprite.getHeight()/2 - 15, game.camera.viewportWidth - 120, 7);
		shapeRenderer.setColor(Color.YELLOW);
		// The yellow fill scales the track width by progress (0 to 1); for example, 0.5 on a 420
		// track draws 210.
		shapeRenderer.rect(60, 480 - logoSprite.getHeight()/2 - 15, progress * (game.camera.viewportWidth - 120), 7);
		shapeRenderer.end();
		
		game.batch.begin();
		game.batch.draw(logoSprite, 270 - logoSprite.getWidth()/2, 480 - logoSprite.getHeight()/2, logoSprite.getWidth(), logoSprite.getHeight());
		game.batch.end();

	}

	@Override
	public void resize(int width, int height) {
		
	}
	
	/**
	 * The lerp closes 10% of the remaining gap each frame, so from 0 toward 1 the bar shows 0.1,
	 * then 0.19, and so on. game.assets.update() drives the actual loading and returns true only
	 * when everything is loaded. The switch also waits until the drawn bar is within 0.001 of the
	 * real progress, so the bar visibly fills before the menu appears.
	 */
	private void updateProgress(final float delta) {
		//Update progress
		progress = MathUtils.lerp(progress, game.assets.getProgress(), 0.1f);
		
		//Switch to menu when loading completed
		if (game.assets.update() && progress >= game.assets.getProgress() - 0.001f) 
			game.setScreen(game.mainMenuScreen);
		
	}

	/** Load all the game assets. */
	private void loadAssets() {
		//Graphics
		//Atlases
		game.assets.load("img/objects.atlas", TextureAtlas.class);
		// These calls only queue assets; nothing is loaded until update runs in updateProgress.
		game.assets.load("img/characters.atlas", TextureAtlas.class);
		game.assets.load("img/flare1.atlas", TextureAtlas.class);
		game.assets.load("img/blueGlow.atlas", TextureAtlas.class);
		game.assets.load("img/idle.atlas", TextureAtlas.class);
		game.assets.load("img/attack.atlas", TextureAtlas.class);
		game.assets.load("img/hurt.atlas", TextureAtlas.class);
		game.assets.load("img/die.atlas", TextureAtlas.class);
		game.assets.load("img/popups.atlas", TextureAtlas.class);
		game.assets.load("img/screens.atlas", TextureAtlas.class);
		game.assets.load("img/general.atlas", TextureAtlas.class);
		// GameOverScreen later reads this atlas back from game.assets to build its skin.
		game.assets.load("ui/uiskin.atlas", TextureAtlas.class);
		
		//Textures
		game.assets.load("img/tutorial.png", Texture.class);
		game.assets.load("img/gameComplete.png", Texture.class);
		game.assets.load("img/tmd.png", Texture.class);
		game.assets.load("img/menu.png", Texture.class);
		game.assets.load("img/adsMsg.png", Texture.class);
		
		// Each character set below queues four atlases: idle, attack, hurt and die.
		game.assets.load("img/blackIdle.atlas", TextureAtlas.class);
		game.assets.load("img/blackAttack.atlas", TextureAtlas.class);
		game.assets.load("img/blackHurt.atlas", TextureAtlas.class);
		game.assets.load("img/blackDie.atlas", TextureAtlas.class);
		
		game.assets.load("img/bronzeIdle.atlas", TextureAtlas.class);
		game.assets.load("img/bronzeAttack.atlas", TextureAtlas.class);
		game.assets.load("img/bronzeHurt.atlas", TextureAtlas.class);
		game.assets.load("img/bronzeDie.atlas", TextureAtlas.class);
		
		game.assets.load("img/girlIdle.atlas", TextureAtlas.class);
		game.assets.load("img/girlAttack.atlas", TextureAtlas.class);
		game.assets.load("img/girlHurt.atlas", TextureAtlas.class);
		game.assets.load("img/girlDie.atlas", TextureAtlas.class);
		
		game.assets.load("img/girl2Idle.atlas", TextureAtlas.class);
		game.assets.load("img/girl2Attack.atlas", TextureAtlas.class);
		game.assets.load("img/girl2Hurt.atlas", TextureAtlas.class);
		game.assets.load("img/girl2Die.atlas", TextureAtlas.class);
		
		game.assets.load("img/knightIdle.atlas", TextureAtlas.class);
		game.assets.load("img/knightAttack.atlas", TextureAtlas.class);
		game.assets.load("img/knightHurt.atlas", TextureAtlas.class);
		game.assets.load("img/knightDie.atlas", TextureAtlas.class);
		
		game.assets.load("img/knight2Idle.atlas", TextureAtlas.class);
		game.assets.load("img/knight2Attack.atlas", TextureAtlas.class);
		game.assets.load("img/knight2Hurt.atlas", TextureAtlas.class);
		game.assets.load("img/knight2Die.atlas", TextureAtlas.class);
		
		game.assets.load("img/bossIdle.atlas", TextureAtlas.class);
		game.assets.load("img/bossAttack.atlas", TextureAtlas.class);
		game.assets.load("img/bossHurt.atlas", TextureAtlas.class);
		game.assets.load("img/bossDie.atlas", TextureAtlas.class);
		
		game.assets.load("img/goldKnightIdle.atlas", TextureAtlas.class);
		game.assets.load("img/goldKnightAttack.atlas", TextureAtlas.class);
		game.assets.load("img/goldKnightHurt.atlas", TextureAtlas.class);
		game.assets.load("img/goldKnightDie.atlas", TextureAtlas.class);
		
		
		//Load music and sounds
		game.assets.load("snd/activate.ogg", Sound.class);
		game.assets.load("snd/match.ogg", Sound.class);
		game.assets.load("snd/swap.ogg", Sound.class);
		game.assets.load("snd/coin.ogg", Sound.class);
		game.assets.load("snd/crate.ogg", Sound.class);
		game.assets.load("snd/dodge.ogg", Sound.class);
		game.assets.load("snd/shield.ogg", Sound.class);
		game.assets.load("snd/sword.ogg", Sound.class);
		game.assets.load("snd/book.ogg", Sound.class);
		game.assets.load("snd/button.ogg", Sound.class);
		game.assets.load("snd/extraTurn.ogg", Sound.class);
		
		// Music is queued as Music assets, and short effects as Sound.
		game.assets.load("music/celticSong.ogg", Music.class);
		game.assets.load("music/birds.ogg", Music.class);
		game.assets.load("music/score.ogg", Music.class);

	}

	@Override
	public void hide() {
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {
		// Only the logo texture and the shape renderer belong to this screen; the queued assets
		// stay in game.assets.
		shapeRenderer.dispose();
		logoTexture.dispose();
	}
	
	
	/**
	 * The stored day is updated, dailyCombo goes up by one, and coins rise by 25 times the new
	 * combo. For example, a combo of 2 becomes 3 and pays 75 coins. The changes are flushed before
	 * returning.
	 */
	public void awardDailyCombo(final Preferences preferences, final GregorianCalendar cal){
		rewardGiven = true;
		preferences.putInteger(lastLoginDayKey, cal.get(Calendar.DAY_OF_YEAR));
		preferences.putInteger("dailyCombo", preferences.getInteger("dailyCombo",0)+1);
		preferences.putInteger("Coin", preferences.getInteger("Coin", 0) + preferences.getInteger("dailyCombo", 0)*25);
		preferences.flush();
	}

}
