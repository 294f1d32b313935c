/*
 * The hub screen between battles, which also holds the player's saved progress. The constructor
 * loads gold, stamina, level, classic wins, round, premium, reward counts, 36 best scores and the
 * player's stats from the loading screen's Preferences. saveProgress writes them all back and
 * flushes. Each show rebuilds the labels and six buttons, adds the login rewards waiting on the
 * main menu screen, and saves. A button click sets one mode flag, resets the battle and switches
 * screens. Callers read and change the state through the getters and setters, then call
 * saveProgress to keep it.
 */
package com.melvevel.puzzledknight.screens;

import java.lang.reflect.Field;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.EnemyActor;
import com.melvevel.puzzledknight.actors.PlayerSprite;

public class GameState implements Screen {

	/**
	 * Package-visible. It is the stamina of a new save and the "/20" on the stamina label.
	 */
	static final int MAX_STAMINA = 20;
	/**
	 * Each arcade start costs 5 stamina, so a full 20 pays for four starts.
	 */
	private static final int STAMINA_COST = 5;

	private final PuzzleKnightGame game;
	private Preferences prefs;
	private Stage stage;
	private Viewport viewport;
	/**
	 * The skin, atlas, music and labels are built on the first show only, and later shows reuse
	 * them.
	 */
	private boolean firstShow = true;
	/**
	 * launch sets this to true, and the next show of the hub sets it back to false.
	 */
	private boolean puzzleStage;
	private Label goldLabel, staminaLabel, messageLabel;

	/**
	 * Level 0 means the tutorial is not finished: the tournament button refuses, and isTutorial
	 * depends on it.
	 */
	private int gold, stamina, level, round, classicWins;
	private boolean premium;

	public LoadingScreen loadingScreen;
	public PlayerSprite player;
	public EnemyActor enemy;
	public boolean arcadeMode, classicMode, tournamentMode;
	/**
	 * Both flags are cleared by resetBattle at the start of every battle.
	 */
	public boolean levelComplete, bonusClaimed;
	public int horRewards, vertRewards, bullseyeRewards;
	/**
	 * These fields must stay public and keep these exact names. transferBestScores finds them with
	 * Class.getField, which sees only public fields. A rename or a private field makes loading and
	 * saving throw.
	 */
	public int bestScore1, bestScore2, bestScore3, bestScore4, bestScore5, bestScore6, bestScore7, bestScore8, bestScore9,
			bestScore10, bestScore11, bestScore12, bestScore13, bestScore14, bestScore15, bestScore16, bestScore17, bestScore18,
			bestScore19, bestScore20, bestScore21, bestScore22, bestScore23, bestScore24, bestScore25, bestScore26, bestScore27,
			bestScore28, bestScore29, bestScore30, bestScore31, bestScore32, bestScore33, bestScore34, bestScore35, bestScore36;
	/**
	 * Set only when a classic battle starts. In other modes they keep whatever values they had
	 * before.
	 */
	public int goldAtStart, xpAtStart;
	public Skin skin;
	public Music music;
	public float musicVolume;
	public TextureAtlas gameAtlas, idleAtlas, attackAtlas, hurtAtlas, dieAtlas;
	public Animation<TextureRegion> idleAnimation, attackAnimation, hurtAnimation, dieAnimation;

	public GameState(final PuzzleKnightGame gam, final LoadingScreen loading) {
		game = gam;
		loadingScreen = loading;
		// The loading screen owns the Preferences, so it must have opened them before this screen
		// is built.
		prefs = loadingScreen.preferences;
		player = new PlayerSprite(game, this);
		enemy = new EnemyActor(game, this, null, 1, 1, 1, 1, 1, 100);

		//Rendering details
		viewport = new FillViewport(540, 960, game.camera);
		// FillViewport keeps the 540 by 960 virtual size and its aspect ratio. On a window with a
		// different shape, it crops the edges instead of adding bars.
		stage = new Stage(viewport);

		//Load saved progress
		gold = prefs.getInteger("Coin", 0);
		// A missing key means a new save: full stamina, level 0 and round 1.
		stamina = prefs.getInteger("stamina", MAX_STAMINA);
		level = prefs.getInteger("level", 0);
		classicWins = prefs.getInteger("arcadeWins", 0);
		round = prefs.getInteger("round", 1);
		premium = prefs.getBoolean("premium", false);
		horRewards = prefs.getInteger("horRewards", 0);
		vertRewards = prefs.getInteger("vertRewards", 0);
		bullseyeRewards = prefs.getInteger("bullseyeRewards", 0);
		// Loads bestScore1 to bestScore36. A score that was never saved reads as 0.
		transferBestScores(false);
		player.level = prefs.getInteger("playerLevel", 1);
		player.experience = prefs.getInteger("experience", 0);
		player.experienceToNext = prefs.getInteger("experienceToNext", 100);
		player.maxHp = prefs.getInteger("health", 100);
		// Current HP is not saved, so each load starts at the saved maximum.
		player.hp = player.maxHp;
		// This must run after player.level is loaded, because resetStats compares it with the
		// saved level. Here the two match, so pointsLeft is the saved value.
		resetStats();
	}

	@Override
	public void show() {
		// The stage takes input again on every show, because hide hands input back as null.
		Gdx.input.setInputProcessor(stage);
		// Removes the actors from the last show. Without this, the buttons would pile up and the
		// labels would be added twice.
		stage.clear();
		puzzleStage = false;
		// Read again on each show, so a volume saved elsewhere takes effect the next time the hub
		// opens.
		musicVolume = prefs.getFloat("musicVol", .3f);
		if (firstShow) {
			//Build skin
			skin = new Skin();
			// The atlas regions and "default-font" must be in the skin before uiskin.json loads,
			// because the JSON styles refer to them by name.
			skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));
			skin.add("default-font", game.smallFont);
			skin.load(Gdx.files.internal("ui/uiskin.json"));
			gameAtlas = game.assets.get("img/general.atlas", TextureAtlas.class);
			music = game.assets.get("music/birds.ogg", Music.class);
			music.setLooping(true);

			goldLabel = new Label("", new Label.LabelStyle(game.titleFont, Color.WHITE));
			staminaLabel = new Label("", new Label.LabelStyle(game.titleFont, Color.WHITE));
			messageLabel = new Label("", new Label.LabelStyle(game.bodyFont, Color.WHITE));
			//The daily login combo is added to "Coin" after the constructor ran
			gold = prefs.getInteger("Coin", 0);
			firstShow = false;
		}

		//Take in the login rewards
		horRewards += game.mainMenuScreen.horRewardCount;
		vertRewards += game.mainMenuScreen.vertRewardCount;
		bullseyeRewards += game.mainMenuScreen.bullseyeRewardCount;
		gold += game.mainMenuScreen.goldCount;
		game.mainMenuScreen.resetRewards();
		saveProgress();

		placeLabel(goldLabel, 820);
		placeLabel(staminaLabel, 780);
		placeLabel(messageLabel, 720);
		goldLabel.setText("Gold: " + gold);
		staminaLabel.setText("Stamina: " + stamina + "/" + MAX_STAMINA);
		// The warning shows again only if arcade was the last mode chosen and stamina is still
		// below 5, for example after returning with 4.
		messageLabel.setText(arcadeMode && stamina < STAMINA_COST ? "Not enough stamina" : "");

		// Six buttons spaced 60 units apart, from y 630 down to 330.
		placeButton(630, "ARCADE");
		placeButton(570, "CLASSIC");
		placeButton(510, "TOURNAMENT");
		placeButton(450, "CHARACTER");
		placeButton(390, "STORE");
		placeButton(330, "MENU");

		music.setVolume(musicVolume);
		music.play();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.22f, 0.22f, 0.77f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height);
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void hide() {
		// With the processor set to null, a hidden hub no longer takes touches. The looping music
		// stops until the next show.
		Gdx.input.setInputProcessor(null);
		music.stop();
	}

	@Override
	public void dispose() {
		// Only the stage is disposed. The skin's atlas and the music come from game.assets.
		stage.dispose();
	}

	/**
	 * The label is as wide as the 540-unit viewport, so centred text sits in the middle of the
	 * screen at height y.
	 */
	private void placeLabel(Label label, float y) {
		label.setAlignment(Align.center);
		label.setWidth(540);
		label.setPosition(0, y);
		stage.addActor(label);
	}

	// Buttons start 20 units higher and slide down while fading in
	private void placeButton(float position, final String text) {
		TextButton button = new TextButton(text, skin, "default");
		// x 195 = (540 - 150) / 2 centres the 150-wide button. The +20 is the start of its slide.
		button.setPosition(195, position + 20);
		button.setSize(150, 50);
		// Alpha is set to 0 first, so the button doesn't flash at full opacity. It then fades in
		// and drops 20 units together over 0.5 s, ending at the given position.
		button.addAction(Actions.sequence(Actions.alpha(0), Actions.parallel(Actions.fadeIn(.5f),
				Actions.moveBy(0, -20, .5f, Interpolation.pow5Out))));
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The listener compares the captured label text, so each button runs exactly one
				// of the branches below.
				if (text.equals("ARCADE")) {
					// With 7 stamina, the start goes ahead and leaves 2, saved before the screen
					// changes. With 4, only the message changes and nothing is charged.
					if (stamina >= STAMINA_COST) {
						selectMode(true, false, false);
						setStamina(stamina - STAMINA_COST);
						// Saving before launch keeps the charge even if the battle is never
						// finished.
						saveProgress();
						launch(game.puzzleScreen);
					} else {
						messageLabel.setText("Not enough stamina");
					}
				}
				if (text.equals("CLASSIC")) {
					// Classic costs nothing, so nothing is saved here.
					selectMode(false, true, false);
					launch(game.puzzleScreen);
				}
				if (text.equals("TOURNAMENT")) {
					if (level < 1) {
						messageLabel.setText("Finish the tutorial first");
					} else {
						selectMode(false, false, true);
						// A new tournament starts at round 1 with a reshuffled bracket, a zero
						// total score and a zero advance count. launch then shows the bracket
						// screen, not the puzzle.
						setRound(1);
						game.bracketScreen.setShuffleNeeded(true);
						game.bracketScreen.totalScore = 0;
						game.bracketScreen.roundAdvanceCount = 0;
						launch(game.bracketScreen);
					}
				}
				if (text.equals("CHARACTER")) {
					game.setScreen(game.characterScreen);
				}
				if (text.equals("STORE")) {
					game.setScreen(game.storeScreen);
				}
				if (text.equals("MENU")) {
					game.mainMenuScreen.menuRequested = true;
					game.setScreen(game.mainMenuScreen);
				}
			}
		});
		stage.addActor(button);
	}

	/**
	 * Every click sets all three flags. A button that leaves the hub sets exactly one of them to
	 * true.
	 */
	private void selectMode(boolean arcade, boolean classic, boolean tournament) {
		arcadeMode = arcade;
		classicMode = classic;
		tournamentMode = tournament;
	}

	//A fresh battle; the puzzle runs until the hub is shown again
	private void launch(Screen screen) {
		// resetBattle reads classicMode, so selectMode must run first. Resetting before setScreen
		// means the next screen shows full HP and zeroed counters.
		resetBattle();
		puzzleStage = true;
		game.setScreen(screen);
	}

	public int getLevel() {
		// In classic mode the level comes from wins: 3 classic wins plays level 4. Other modes use
		// the stored level.
		return classicMode ? classicWins + 1 : level;
	}

	public void setLevel(int l) {
		level = l;
	}

	public int getRound() {
		return round;
	}

	public void setRound(int r) {
		round = r;
	}

	public int getClassicWins() {
		return classicWins;
	}

	public void setClassicWins(int wins) {
		classicWins = wins;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int g) {
		gold = g;
	}

	public int getStamina() {
		return stamina;
	}

	public void setStamina(int s) {
		stamina = s;
	}

	public int getStaminaCost() {
		return STAMINA_COST;
	}

	public TextureAtlas getCharacterAtlas() {
		// These atlases are not cached here. Each call asks the asset manager, which throws if the
		// atlas is not loaded yet.
		return game.assets.get("img/characters.atlas", TextureAtlas.class);
	}

	public TextureAtlas getPlayerAtlas() {
		return game.assets.get("img/idle.atlas", TextureAtlas.class);
	}

	public boolean hasPremium() {
		return premium;
	}

	public void setPremium(boolean p) {
		premium = p;
	}

	//The finished game was the tutorial
	public boolean isTutorial() {
		// Only arcade at stored level 0 counts. In classic mode getLevel is wins + 1, which is at
		// least 1 for a count that is not negative.
		return arcadeMode && getLevel() == 0;
	}

	public boolean isPuzzleStage() {
		return puzzleStage;
	}

	/**
	 * Only the tournament flag changes. The arcade and classic flags keep their values.
	 */
	public void setTournamentActive(boolean active) {
		tournamentMode = active;
	}

	//The saved stats are also the snapshot resetStats() goes back to
	public void saveProgress() {
		prefs.putInteger("Coin", gold);
		prefs.putInteger("stamina", stamina);
		prefs.putInteger("level", level);
		// Classic wins are stored under the "arcadeWins" key, the same key the constructor reads
		// them from.
		prefs.putInteger("arcadeWins", classicWins);
		prefs.putInteger("round", round);
		prefs.putBoolean("premium", premium);
		prefs.putInteger("horRewards", horRewards);
		prefs.putInteger("vertRewards", vertRewards);
		prefs.putInteger("bullseyeRewards", bullseyeRewards);
		transferBestScores(true);
		prefs.putInteger("playerLevel", player.level);
		prefs.putInteger("experience", player.experience);
		prefs.putInteger("experienceToNext", player.experienceToNext);
		prefs.putInteger("health", player.maxHp);
		prefs.putInteger("pointsLeft", player.pointsLeft);
		prefs.putInteger("intelligence", player.intelligence);
		prefs.putInteger("strength", player.strength);
		prefs.putInteger("defense", player.defense);
		prefs.putInteger("agility", player.agility);
		// Without flush, the puts stay in memory and are lost when the game closes.
		prefs.flush();
	}

	public void resetBattle() {
		player.hp = player.maxHp;
		resetRoundStats();
		levelComplete = false;
		bonusClaimed = false;
		//Classic rewards are the difference to these totals
		if (classicMode) {
			// The classic rewards shown later are gold minus goldAtStart and experience minus
			// xpAtStart.
			goldAtStart = gold;
			xpAtStart = player.experience;
		}
	}

	public void resetRoundStats() {
		// Both sides' counters are reset, so a round starts even between the player and the enemy.
		player.resetCounters();
		enemy.resetCounters();
	}

	//Drops the unaccepted point allocation; a level-up since the last save gives one point
	public void resetStats() {
		// Example: saved pointsLeft 0, saved playerLevel 1, and the player now at level 3 gives 0
		// + 3 - 1 = 2 points. The attributes go back to their saved values, or 1 when none was
		// saved.
		player.pointsLeft = prefs.getInteger("pointsLeft", 0) + player.level - prefs.getInteger("playerLevel", 1);
		player.intelligence = prefs.getInteger("intelligence", 1);
		player.strength = prefs.getInteger("strength", 1);
		player.defense = prefs.getInteger("defense", 1);
		player.agility = prefs.getInteger("agility", 1);
	}

	//bestScore1..bestScore36 are kept under keys of the same name
	private void transferBestScores(boolean save) {
		// A missing or inaccessible field ends the load or save with a GdxRuntimeException, not a
		// silent skip.
		try {
			for (int i = 1; i <= 36; i++) {
				Field field = GameState.class.getField("bestScore" + i);
				if (save) {
					prefs.putInteger(field.getName(), field.getInt(this));
				} else {
					field.setInt(this, prefs.getInteger(field.getName(), 0));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new GdxRuntimeException(e);
		}
	}
}
