/*
 * Runs one match-three battle level of a libGDX game on a square grid of tiles. The player selects
 * a tile and swaps it with a neighbour, and a computer opponent chooses its own swap by searching
 * the grid for fixed patterns. render calls update, which dispatches on animationStep (0 player
 * input, 1 cascade resolution, 2 tile drop, 3 marked-tile update, 51 enemy banner, 300 enemy
 * move), and then draws the grid under the scene2d stage. Matched tiles are marked with id 200 and
 * tiles with id 100 are skipped; collectTiles (player) and collectTile (enemy) turn each match
 * into quest progress, bar fill, damage or XP. show must run before render because it loads assets
 * and builds the board and HUD. hide calls finishTurn to pass results on and reset the level
 * fields, unless isStarted or barFull2 is set.
 */
package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.viewport.FillViewport;
import java.util.HashMap;
import com.melvevel.puzzledknight.actors.HealthBarActor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;
import com.badlogic.gdx.math.MathUtils;
import java.util.Map;
import java.util.Arrays;
import java.util.Collections;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.melvevel.puzzledknight.actors.HeroActor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.melvevel.puzzledknight.actors.EnemyActor;

/**
 * Keeps all battle state in fields shared by the input, match, drawing, menu and tutorial methods.
 * Most flags only make sense together with animationStep, and finishTurn is the single place that
 * resets them between levels.
 */
public class GameScreen  implements Screen {
    private Sprite shieldSprite;
    /**
     * Turn limit for collect (bonus) rounds; the Turns left label shows maxTurns minus turnCount,
     * and in classic bonus mode update ends the round once turnCount exceeds it.
     */
    private int maxTurns;
    private Sprite goldSprite;
    /**
     * While true, handleTileTouch allows only the swap toward the lower second index. The opening
     * tutorial board is laid out so that this one swap completes the planted sword row.
     */
    private boolean tutorialActive;
    /**
     * Nothing in this class reads or writes this field.
     */
    private long lastTouchTime;
    /**
     * Counts finished enemy turns; step 0 adds one when isEnemyTurn is set. In non-classic modes
     * update raises tileTypeCount to 7 at 15 turns and to 8 at 30, which changes how boards
     * refill.
     */
    private int turnCount;
    private Sprite dodgeSprite;
    private Sprite crateSprite;
    private Sprite bookSprite;
    /**
     * Played when a tile is selected while no tile was selected before, so moving the selection to
     * another tile makes no sound.
     */
    public Sound activateSound;
    private Label enemyIntLabel;
    /**
     * Set for the arcade tutorial. Refills then use ids from minTileKind upward, special moves
     * stay blocked until tutorialStep passes 18, the enemy portrait cannot be toggled, and
     * resolveTurn gives control back to the player instead of the enemy.
     */
    private boolean boardLocked;
    /**
     * Counts moves that countPossibleMoves finds; resolveTurn zeroes it first, so the value only
     * covers the latest scan.
     */
    private int comboCount;
    public Sound swapSound;
    private Label enemyStrLabel;
    /**
     * Tutorial highlight over the special-move buttons; it is added with alpha 0 and only becomes
     * visible when pulseGlow tints it at tutorial step 19.
     */
    private Image bonusBanner;
    public Sound crateSound;
    private Label defenseLabel;
    /**
     * Time the extra-move banner was shown; render hides the banner after 1000 ms.
     */
    private long startTime;
    private Sound swordSound;
    private Label agilityLabel;
    private Sprite attackSmallSprite;
    private Sound coinSound;
    private Label enemyHpLabel;
    private Label firstGoalLabel;
    private Sound crateSound2;
    private Table buttonTable;
    private Image backdrop;
    private Label levelLabel;
    private Sound clickSound;
    private Label hintLabel;
    private Label bonusLabel;
    private Label goldLabel;
    private Sound shieldSound2;
    private Table playerTurnTable;
    private Label statusLabel;
    private Sound bookSound2;
    private Label bullseyeCountLabel;
    private Sound extraTurnSound;
    /**
     * Horizontal-line special-move charges. loadCounters reads them from the shared state, and
     * each use writes the new count back so it lasts past this screen.
     */
    private int horCount;
    private Sprite extraTurnSprite;
    /**
     * Vertical-line special-move charges, loaded and saved the same way as horCount.
     */
    private int vertCount;
    /**
     * Charges of the special move that clears all tiles of one kind.
     */
    private int bullseyeCount;
    /**
     * Looping level music; hide pauses it and show or START play it.
     */
    private Music backgroundMusic;
    private Image backgroundImage;
    private Image coinImage;
    private Image buttonImage;
    private Image cardImage;
    private Image attackIcon;
    private Image arrowImage;
    private Image defendIcon;
    private Label bonusLabel2;
    private Image hintIcon;
    private Image glowImage;
    private Image bannerImage2;
    private Label infoLabel;
    /**
     * Menu buttons built once in show and added or removed by toggleMenu and addMenuButton.
     */
    private TextButton arcadeButton;
    private Image vertImage;
    private TextButton defendButton;
    private Image attackIconLeft;
    private Image horImage;
    private TextButton logInButton;
    private Image attackIconRight;
    private Image bullseyeImage;
    private TextButton helpButton;
    private Image attackIconCenter;
    private Image flareImage;
    /**
     * Arcade ladder position. 0 is the tutorial, 1 to 36 choose the enemy and the best-score slot,
     * and show reloads it from the stored level unless a replay was chosen (bonusClaimed).
     */
    private int levelIndex;
    private TextButton achievementsButton;
    /**
     * Classic-mode goal table: each row holds the player count, the goal icon and the enemy count.
     */
    private Table boardTable;
    private Image levelUpIcon;
    private TextButton levelButton1;
    private TextButton privacyButton;
    private Sprite glowSprite;
    private TextButton levelButton2;
    private TextButton creditsButton;
    private Sprite backgroundSprite;
    private TextButton levelButton3;
    private Image backdrop2;
    private Sprite hintSprite;
    private TextButton levelButton4;
    private Sprite backgroundSprite2;
    /**
     * Popup images that addStatusIcon shows and removeHighlights hides again.
     */
    private Image arcadePopup;
    private TextButton levelButton5;
    private int animStep;
    private Image coinIcon;
    private Image bronzeKnightIcon;
    private Table nextSetTable;
    private Image bonusPopup;
    private Image blackKnightIcon;
    private Label descriptionLabel;
    private Sprite tileSprite;
    private Image cursorImage;
    private Image attackPopupImage;
    private Image attackBarIcon;
    private Image healthBar;
    private Image chainImage;
    private Image bootImage;
    /**
     * Character atlas that supplies the avatar, the enemy portraits and the level-select icons.
     */
    private TextureAtlas atlas;
    private Label healthLabel;
    private Image goldIconImage;
    private Image category5Icon;
    private TextureAtlas uiAtlas;
    private Image redBoxImage;
    private Image bowImage;
    private Image axeImage;
    /**
     * Square grid of tiles. Every loop uses board.length for both indices, so boards must be
     * created with equal sides. In the position given to each tile, the first index steps by
     * tileWidth and the second by tileHeight.
     */
    public Countdown[][] board;
    private Label enemyTypeLabel;
    private Image cursorImage2;
    private Image barrelImage;
    private Image bookPopupImage;
    private Image bossIcon;
    private Image dismissIcon;
    private Image bronzeKnightLargeImage;
    private Label gameOverLabel;
    private Label progressLabel;
    private Image goalBadge3;
    private Label conditionLabel1;
    private Image barMarker;
    private Image ribbonImage;
    private Label conditionLabel2;
    private Image energyBar;
    private Label conditionLabel3;
    private Image goalBadge1;
    private Sprite battlefieldFullSprite;
    private Label bonusLabelA;
    /**
     * Object atlas that holds tile sprites, buttons, bars and banners.
     */
    public TextureAtlas atlas2;
    private Label conditionLabel4;
    private Image battlefieldImage;
    private Label bonusLabelB;
    private TextureAtlas popupsAtlas;
    private Label conditionLabel5;
    private Sprite resetImg;
    private TextureAtlas atlas3;
    private Label booksLabel;
    private Label turnsLeftLabel;
    private Image enemyTurnBanner;
    private Sprite barSprite;
    private Sprite highlightSprite;
    private Label collectLabel;
    private Sprite blankSprite;
    private Image highlightImage;
    private TextureAtlas effectAtlas;
    private Table collectTable;
    private Sprite boomSprite;
    /**
     * Built from the glow atlas at nine frames per second; public so other classes can draw it.
     */
    public Animation<TextureRegion> glowAnimation;
    private Sprite attackSprite;
    /**
     * Set when the START button is pressed. collectTiles, collectTile, playTileSound and the
     * tutorial texts only act while it is true, so moves made before START score nothing.
     */
    public boolean active = false;
    private boolean used = false;
    /**
     * Board origin in world units; tile positions add the per-size offset passed to createBoard to
     * these values.
     */
    private int boardBaseX;
    private int boardBaseY;
    /**
     * Used as a 100-pixel board offset for 4x4 boards in createLevelBoard.
     */
    private int effectPower1;
    private int effectPower2;
    private int effectPower3;
    /**
     * Set when the enemy reaches its first classic goal.
     */
    private boolean animating;
    /**
     * Counts matches and cleared tiles; dropTiles zeroes it.
     */
    public int matchCount;
    private boolean isVisible;
    public int rowCount;
    private boolean isStarted;
    /**
     * Indices of the selected tile. They only mean something while hasSelection is true, and
     * special moves read them as the target; finishTurn resets them to 0, 0.
     */
    public int selectedRow;
    public int selectedCol;
    /**
     * Reused every frame to hold the unprojected touch position, so no vector is allocated per
     * frame.
     */
    private Vector3 touchPoint;
    /**
     * In this class it serves only as the 75-pixel board offset for 5x5 classic boards.
     */
    public int columnCount;
    /**
     * Turn state machine read by update: 0 waits for player input, 1 resolves cascades, 2 drops
     * tiles, 3 updates marked tiles, 51 shows the enemy banner and 300 lets the enemy move.
     */
    public int animationStep;
    /**
     * Nothing in this class reads or writes this field.
     */
    private float elapsed;
    private boolean goalStatus1;
    private boolean goalStatus2;
    /**
     * True for collect rounds, where matches of bonusTileType move the energy bar instead of
     * counting toward goals.
     */
    private boolean bonusMode;
    /**
     * Set both when the settings menu is open and when the enemy stat list is shown. While it is
     * true update skips handleTileTouch and step 51 waits, so the board is frozen behind either
     * panel.
     */
    private boolean enemyStatsVisible;
    /**
     * Sound effect volume from preferences; the mute buttons switch it between 0 and 0.1 and save
     * it.
     */
    public float soundVolume;
    /**
     * Each match finder only acts while this is true and clears it after its first match, so at
     * most one move is made per call chain.
     */
    public boolean canMatch;
    private String cpuName;
    /**
     * True during the player's turn (set at step 0 and cleared at step 51). It gates special
     * moves, makes the clear methods call collectTiles instead of collectTile, and when it is
     * false drawBoard greys every tile.
     */
    public boolean specialMode;
    /**
     * Set by matches of four or more and by special moves. resolveTurn treats it as an earned
     * extra move, and rollTurn uses it to decide whether the enemy moves again.
     */
    private boolean actionTaken;
    /**
     * X position of the sliding settings panel; update moves it 20 pixels per frame between -180
     * and 0.
     */
    private int slideX;
    /**
     * Guards the one-time asset and widget setup in show.
     */
    private boolean firstShow;
    /**
     * When true, show rebuilds the level: board, enemy, goals and HUD. finishTurn and the replay
     * buttons set it.
     */
    private boolean fadeIn;
    /**
     * Horizontal HUD margin added to most positions; nothing in this class assigns it, so it stays
     * at its default of 0.
     */
    private float offsetX;
    /**
     * Set when a level is chosen for replay or the tutorial is picked from the intro. show then
     * keeps levelIndex instead of reloading it, and a win does not advance the stored level.
     */
    private boolean bonusClaimed;
    /**
     * Step of the scripted arcade tutorial run by update; match methods and button listeners move
     * it forward at fixed steps, and finishTurn resets it to 0.
     */
    private int tutorialStep;
    private final PuzzleKnightGame game;
    private GameState state;
    /**
     * 540x960 world viewport; input positions are unprojected through it before tile hit tests.
     */
    public Viewport viewport;
    private Stage stage;

    /**
     * Seconds since the extra-move banner was shown, given to the banner actor; render adds delta
     * to it every frame through update.
     */
    public float alpha;
    /**
     * Player bars, 146 pixels at most: attackBarImage swords, firstBarTrack shields, goldBar gold,
     * comboBar dodge, bonusThresholdBar crates and bannerImage books. The enemy mirrors
     * blueBarRight, attackBar, goldBarMirror, cyanBarRight, brownBarRight and bookBarMirror grow
     * with negative widths down to -146.
     */
    private Image attackBarImage;
    private Image firstBarTrack;
    private Image goldBar;
    /**
     * Time of the last no-moves result from countPossibleMoves.
     */
    private long noMovesTime;
    private Image comboBar;
    private Image bonusThresholdBar;
    private Image bannerImage;
    private Image blueBarRight;
    private Image attackBar;
    private Image goldBarMirror;
    private Image cyanBarRight;
    private Image brownBarRight;
    private Image bookBarMirror;
    private Table table;
    /**
     * Tile size in world units; handleTileTouch uses it for hit tests, so it must match the drawn
     * tile size.
     */
    public int tileWidth;
    public int tileHeight;
    /**
     * Result of the latest countPossibleMoves scan; resolveTurn rebuilds the board when it is
     * false.
     */
    private boolean hasPossibleMove;
    public boolean noMovesLeft;
    /**
     * True while a tile is selected; a swap or special move clears it.
     */
    public boolean hasSelection;
    /**
     * Set by the player-side clear methods, the special moves and the enemy's L, T and cross
     * finders. resolveTurn sends the board to step 3 when it finds it set.
     */
    public boolean matchFound2;
    /**
     * Shows the extra-move banner in render for one second after startTime.
     */
    private boolean extraTurnShowing;
    /**
     * Incremented once per update. A selection needs more than touchDelayFrames frames since the
     * last reset, so one held touch cannot select a tile and act on it again at once.
     */
    public int frameCounter;

    /**
     * Resource names of the three goals shuffled by shuffleRewards for random classic levels.
     */
    private String collectItem, item1Name, item2Name, activeAction;


    /**
     * Enemy progress on goal two, and in collect rounds the tile id (1 to 6) whose matches move
     * the energy bar.
     */
    private int collectedSecond, bonusTileType;
    /**
     * attackCounter, bonusCounter and comboCounter are player progress toward goals one to three;
     * dodgeCollected is the enemy's progress on goal one.
     */
    private int attackCounter, bonusCounter, comboCounter, dodgeCollected;

    /**
     * Maps a resource name such as "gold" to its tile sprite so random quests can look up their
     * goal icons.
     */
    private Map<String, Sprite> iconSprites;

    /**
     * When true, shuffleRewards makes a new random order of the six resources before taking three.
     */
    private boolean battleStarted;

    /**
     * Pools that random classic goals and turn limits are drawn from by index.
     */
    private Integer[] collectGoalPool, countPool;
    /**
     * Scratch holder for the id during tile swaps.
     */
    public int swapTemp;
    
    /**
     * Time of the last level-up; update removes the level-up icon 6500 ms later.
     */
    private long levelUpTime;
    private long savedTime;	
    /**
     * A tile selection needs frameCounter above this value (15), while a swap only needs it above
     * this value minus 14.
     */
    public int touchDelayFrames;
    
    /**
     * Lets buildIntroOverlay build the overlay once per level; it is cleared at the end of the
     * build and set again by finishTurn and by the replay and tutorial buttons.
     */
    private boolean inputReady = true;
    
    /**
     * Used as a 50-pixel board offset for 6x6 boards.
     */
    private int bonusCount;
    /**
     * Set after the first level-up during normal play, so update keeps pulsing the highlight over
     * the avatar until the popup is dismissed.
     */
    private boolean bonusPending2;
    
    /**
     * When true, collect effects are skipped, matches of four or more no longer set actionTaken,
     * and update suspends the tutorial script.
     */
    public boolean cascadeDisabled;
    
    
    /**
     * Tells update to keep sliding the settings panel in or out until it reaches its end position.
     */
    private boolean bannerAnimating;
    private Table optionsTable;
    /**
     * Filled by getBestScore for the high-score label.
     */
    private int bestScore;
	private int bookCounter;
    
    private TextButton menuButton;
    /**
     * Shuffled indices into resourceNames that shuffleRewards reads three at a time.
     */
    private Integer[] costArray;
    private int rewardIndex;
    /**
     * Resource names in the order used by shuffleRewards; the index order matters because
     * costArray stores indices into it.
     */
    private String[] resourceNames;
    private boolean moveStarted;
    private boolean dialogueVisible;
    /**
     * Set during tutorial step 2. While true, handleTileTouch allows only the swap toward the
     * higher first index, which is the one the second planted tutorial board needs.
     */
    private boolean arrowVisible;
    /**
     * Random roll from rollTurn that decides whether the enemy looks for large shapes before small
     * ones.
     */
    int effectFrame;
    private Image overlayImage;
    private Image frameImage;
    private TextButton restartButton;
    private Image starBg;
    private Image panelImage;
    private TextButton pauseButton;
    private TextButton resumeButton;
    private TextButton nextButton;
    private TextButton exitButton;
    private TextButton quitButton;
    /**
     * Time the loss was detected; update shows the game-over text 1000 ms later.
     */
    private long delayStart;
    private Table pauseTable;
    private Image dimImage;
    private int moveCount;
    private Table hudTable;
    /**
     * Time the level was won; update waits 800 ms before a touch may leave the screen.
     */
    private long firstGoalTime;
    private Image heroImage;
    private Image enemyImage;
    private Label messageLabel;
    private Image resultImage;
    private int score;
    /**
     * Set on loss so update hides the special-move HUD and shows the game-over label.
     */
    private boolean dead;
    /**
     * Random 1 or 2 drawn when the enemy turn starts; rollTurn uses it to choose the order of its
     * small-shape searches.
     */
    private int clickCount;
    private float stateTime;
    /**
     * Target counts of the three goals set by setQuestGoals; a target of 0 means the goal is
     * unused and counts as met.
     */
    private int goalCount1;
    private int goalCount2;
    private int goalCount3;
    /**
     * True once the level is won. It stops cascades, drops and enemy moves and makes update wait
     * for the tap that leaves the screen.
     */
    private boolean firstSetComplete = false;
    private int baseEffectPower;
    /**
     * Used as a 25-pixel board offset for 7x7 boards.
     */
    private int delayFrames;
    /**
     * True once the level is lost, through empty player HP, enemy goals or a full energy bar. It
     * stops cascades and collecting and makes update wait for the tap to the game-over screen.
     */
    private boolean barFull2;
    /**
     * Set at every player turn start and cleared by finishTurn. collectTile and playTileSound do
     * nothing while it is false, so matches before the first player turn score nothing.
     */
    public boolean cascadeEnabled;
    private String goalType;      // iconName → sprite
    private float elapsedTime;
    /**
     * Flags that updateGoals sets as the player's goals one to three are met.
     */
    private boolean bonusEnabled;
    private boolean comboLocked;
    private boolean goldGoalMet;
    private boolean cratesGoalMet;
    private boolean booksGoalMet;
    /**
     * Set when the enemy has no more moves; the next step 0 counts a finished turn.
     */
    private boolean isEnemyTurn;
    /**
     * Set by the three-, four- and five-tile finders that rollTurn calls; rollTurn moves to step 3
     * when it is set.
     */
    private boolean matchFound;
    private boolean gameOver;
	private Countdown currentTile;
	/**
	 * Set when a special-move cascade makes a big match; resolveTurn unlocks the matching
	 * achievement once and clears it.
	 */
	private boolean achievementPending;
	/**
	 * Time of the last tutorial action; most tutorial taps need 250 to 550 ms since this time, so
	 * the tap that advanced one step does not also advance the next.
	 */
	private long lastActionTime;
	/**
	 * Shared pulse alpha that pulseGlow and pulseLabel move by pulseStep and reverse at their
	 * bounds.
	 */
	private float alphaLevel;
	/**
	 * Time the enemy turn started; step 51 waits 800 ms (100 ms in the tutorial) before the enemy
	 * moves.
	 */
	private long enemyTurnStart;


    private Table boardTable2;

    /**
     * Per-level flags that finishTurn resets; readyForTurn, comboActive and the isXShowing flags
     * are written here.
     */
    private boolean barFull, bonusRound, buttonsEnabled, gameLost, gameWon, isDeathShowing, isDefendShowing, isHurtShowing, isSkipShowing, storyActive, comboActive, rewardChestShown, readyForTurn;


    /**
     * gold and xpEarned are the level rewards, tileTypeCount is the number of tile kinds refills
     * may use, pendingLevel holds the computed score and minTileKind is the lowest id used for
     * refills while the board is locked.
     */
    private int comboCount2, gold, xpEarned, tileTypeCount, pendingLevel, minTileKind;

    private Image helmetImage;

    private float cellPadY, fadeAlpha, panelY, rewardItemY, alignOffset;
    private boolean swapping;
    private Image angelImage;
    private Image divineImage;
    private Image devilImage;
    private Image startIcon;
    private Image titleImage;

    private boolean easterEggDone;
    /**
     * Step added to alphaLevel (divided by 8 or 4); its sign flips at each bound, which makes the
     * pulse go up and down.
     */
    private float pulseStep;
    private long lastMoveTime;
    private Image statusImage;
    private Image barFrame;
    private Sprite objectiveSprite;
    private float scale;
    private int room;
    private boolean goalsShown;
    private boolean bonusPending;
    private boolean zoomed;
    private float cellX;
    private float cellY;
    private float cellWidth;
    private float cellHeight;
    private float cellPadX;
    private boolean noStars;
    private Image healthBarHolder;
    private Image healthBarMirrorHolder;
    private TextButton button;
    private int hitCounter2;

    private long lastHitTime, hitSpeed;
    private Image magicBar;


    private float elapsed2;
    private float animTime;


    private float effectTimer;
    private long lastEffectTime;
    /**
     * Set when a player attack lands.
     */
    private long barFullTime;

    /**
     * Resource names of goals one to three; collectTiles and collectTile compare them with each
     * matched kind to decide which counter moves.
     */
    private String goalType1;
    private String goalType2;
    private String goalType3;
    private Sound dodgeSound;
    private Sound bookSound;
    /**
     * Lets playTileSound play one sound; the method clears it after playing.
     */
    public boolean isEnabled;
	private boolean paused = false;
	private float menuAlpha, fillSpeed, fadeLevel;

    private boolean attackAnimating;

    private int scoreCount;

    private Table layoutTable;
	private Sprite sprite;

    private long attackStartTime;
	private float attackProgress;


    /**
     * Stores the game and the shared state and sets fixed layout values; assets and widgets are
     * created later in show. Tiles are 50 by 50 and the board origin is (70, 100). effectPower1,
     * columnCount, bonusCount and delayFrames become the 100, 75, 50 and 25 pixel offsets that
     * createLevelBoard uses to centre smaller boards: 4 tiles span x 170 to 370 and 8 tiles span x
     * 70 to 470, both centred on x 270.
     */
    public GameScreen(final PuzzleKnightGame gam, final GameState instance) {
        game = gam;
        state = instance;
        // A FillViewport keeps the 540x960 world fully covered on any screen, so all hard-coded
        // positions are in these world units.
        viewport = new FillViewport(540, 960, game.camera);
        stage = new Stage(viewport);
        firstShow = true;
        fadeIn = true;
        touchPoint = new Vector3();
        iconSprites = new HashMap<>();
        // The index order must match costArray lookups in shuffleRewards.
        resourceNames = new String[] {"swords", "shields", "gold", "dodge", "crates", "books"};
        // setupLevel picks goal one from indexes 6 to 8 (20 or 25), goal two from 3 to 5 (15 or
        // 20) and goal three from 0 to 3 (10 or 15).
        countPool = new Integer[] {10, 10, 15, 15, 20, 20, 20, 25, 25};
        // Random collect rounds draw a turn limit of 10 or 15 from here.
        collectGoalPool = new Integer[] {10, 15, 15};
        optionsTable = new Table();
        boardTable2 = new Table();
        tileWidth = 50;
        tileHeight = 50;
        boardBaseX = 70;
        boardBaseY = 100;
        effectPower1 = 100;
        columnCount = 75;
        bonusCount = 50;
        delayFrames = 25;
        // With 15, a selection needs at least 16 frames since the last reset, while swaps only
        // need 2.
        touchDelayFrames = 15;
        pulseStep = 0.1f;
        alphaLevel = 0.5f;
        // During the locked tutorial, refills start at id 2, so no sword tiles appear except the
        // planted ones.
        minTileKind = 2;
        // Hidden position of the settings panel; update slides it to 0 and back in 20-pixel steps.
        slideX = -180;
        canMatch = true;
        isEnabled = true;
    }

    /**
     * Draws one frame. update runs first so the frame shows the result of this frame's input and
     * matching. Tiles are drawn with the game batch before stage.draw, so HUD actors and popups
     * cover the board. The extra-move banner is drawn after the stage so it appears above
     * everything.
     */
    @Override
    public void render(float delta) {
        // Clears to a fixed blue; the board and stage images are drawn over it.
        Gdx.gl.glClearColor(0.22f, 0.22f, 0.77f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        update(delta);
        game.batch.begin();
        drawBoard(delta);
        game.batch.end();
        stage.draw();
        // extra turn banner
        if (extraTurnShowing) {
            game.batch.begin();
            // A new banner actor is made each frame with the seconds since the banner started, so
            // it needs no stored state.
            new HealthBarActor(game, effectAtlas, new Vector2(195, boardBaseY + 175), alpha).draw();
            game.batch.draw(extraTurnSprite, 195, boardBaseY + 175);
            game.batch.end();
            if (System.currentTimeMillis() - startTime > 1000) extraTurnShowing = false;
        }
    }

    /**
     * Keeps the 540x960 world fitted to the new window size.
     */
    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    /**
     * Runs when another screen replaces this one. Input is detached and music paused. finishTurn
     * is skipped when isStarted is set (the player went to the character screen and will return to
     * the same level) and after a loss (barFull2).
     */
    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
        backgroundMusic.pause();
        if (!isStarted && !barFull2) finishTurn();
    }

    /**
     * Frees the stage and its batch; the assets are owned by the asset manager.
     */
    @Override
    public void dispose() {
        stage.dispose();
    }

    /**
     * Shows the screen. It signs in to play services and, unless a replay level was chosen, takes
     * levelIndex from the stored progress. On the first call it creates all widgets. Each time
     * fadeIn is set it builds a new level: board, enemy, goals and HUD, plus the planted tutorial
     * board for level 0. It then routes input to the stage and either resumes music, when the
     * level is already running, or builds the intro overlay.
     */
    @Override
    public void show() {
        if (!game.playServices.isSignedIn()) game.playServices.signIn();
        if (!bonusClaimed) levelIndex = state.getLevel();
        // Special-move counts are reloaded every time so purchases made on other screens show up.
        loadCounters();
        // one-time asset and widget setup
        if (firstShow) {
            // Volumes come from preferences, with defaults of 0.1 for effects and 0.3 for music.
            soundVolume = game.loadingScreen.preferences.getFloat("sfxVol", 0.1f);
            state.musicVolume = game.loadingScreen.preferences.getFloat("musicVol", .3f);
            atlas = state.getCharacterAtlas();
            uiAtlas = state.gameAtlas;
            atlas2 = game.assets.get("img/objects.atlas", TextureAtlas.class);
            createBlankImages();
            backgroundSprite2 = new Sprite(atlas2.findRegion("battlefieldCrop"));
            backgroundImage = new Image(backgroundSprite2);
            backgroundImage.setPosition(0, 0);
            backgroundImage.setSize(540, 960);
            // The battlefield image is shown at 30 percent opacity as a backdrop behind the board.
            backgroundImage.setColor(1f, 1f, 1f, .3f);

            ribbonImage = new Image(uiAtlas.findRegion("ribbon"));
            ribbonImage.setPosition(190, 290);
            ribbonImage.setSize(160, 25);

            popupsAtlas = game.assets.get("img/popups.atlas", TextureAtlas.class);
            atlas3 = game.assets.get("img/flare1.atlas", TextureAtlas.class);
            new Animation<TextureRegion>((float) 1 / 9, atlas3.getRegions());
            effectAtlas = game.assets.get("img/blueGlow.atlas", TextureAtlas.class);
            glowAnimation = new Animation<TextureRegion>((float) 1 / 9, effectAtlas.getRegions());
            boomSprite = new Sprite(atlas2.findRegion("boom"));
            boomSprite.setColor(Color.FIREBRICK);
            attackSprite = new Sprite(atlas2.findRegion("attack"));
            shieldSprite = new Sprite(atlas2.findRegion("shield"));
            bookSprite = new Sprite(atlas2.findRegion("book"));
            dodgeSprite = new Sprite(atlas2.findRegion("dodge"));
            crateSprite = new Sprite(atlas2.findRegion("crate"));
            goldSprite = new Sprite(atlas2.findRegion("gold"));
            attackIconLeft = new Image(attackSprite);
            attackIconRight = new Image(attackSprite);
            attackIconCenter = new Image(attackSprite);
            activateSound = game.assets.get("snd/activate.ogg", Sound.class);
            swapSound = game.assets.get("snd/swap.ogg", Sound.class);
            crateSound = game.assets.get("snd/crate.ogg", Sound.class);
            swordSound = game.assets.get("snd/sword.ogg", Sound.class);
            bookSound2 = game.assets.get("snd/book.ogg", Sound.class);
            shieldSound2 = game.assets.get("snd/shield.ogg", Sound.class);
            clickSound = game.assets.get("snd/dodge.ogg", Sound.class);
            coinSound = game.assets.get("snd/coin.ogg", Sound.class);
            crateSound2 = game.assets.get("snd/crate.ogg", Sound.class);
            extraTurnSound = game.assets.get("snd/extraTurn.ogg", Sound.class);
            backgroundSprite = new Sprite(atlas2.findRegion("lvUp"));
            bullseyeImage = new Image(atlas2.findRegion("bullseye"));
            bullseyeImage.setPosition(offsetX + 315, 25);
            // Special move that clears every tile of the selected tile's kind.
            bullseyeImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    // Special moves are blocked while the board is locked, except from tutorial
                    // step 19 on, where the tutorial asks for one.
                    if (!boardLocked || tutorialStep > 18) {
                        // The counter starts at 3 and drops on each press until it reaches 0, so
                        // the specials popup appears on the first three presses only.
                        if (game.loadingScreen.preferences.getInteger("showSpecialsPopup", 3) > 0) {
                            addStatusIcon(coinIcon);
                            game.loadingScreen.preferences.putInteger("showSpecialsPopup", game.loadingScreen.preferences.getInteger("showSpecialsPopup")-1);
                            game.loadingScreen.preferences.flush();
                        }
                        // Only during the player's turn and only with a charge left; otherwise the
                        // press does nothing.
                        if (specialMode) {
                            if (bullseyeCount > 0) {
                                // Uses the kind of the tile at selectedRow, selectedCol as the
                                // target.
                                clearTilesOfType(board[selectedRow][selectedCol].id);
                                bullseyeCount -= 1;
                                // The new charge count is written back to the shared state so it
                                // is kept after the level.
                                state.bullseyeRewards = bullseyeCount;
                                bullseyeCountLabel.setText("x" + bullseyeCount);
                                flareImage.setPosition(offsetX + 305, 15);
                                stage.addActor(flareImage);
                                flareImage.setColor(1, 1, 1, 1);
                                // The flare appears over the button and removes itself after 0.1
                                // s.
                                flareImage.addAction(Actions.sequence(Actions.delay(0.1f),
                                        Actions.addAction(Actions.removeActor())));
                                // Marking an action makes resolveTurn grant the extra-move
                                // handling after the cascade.
                                actionTaken = true;
                                // A NullPointerException from the call is caught and logged, so
                                // missing play services do not stop the move.
                                try {
                                    game.playServices.unlockAchievement(15);

                                } catch (NullPointerException e) {
                                    System.out.println("Not connected to Google");
                                }
                            }
                        }
                    }
                }
            });
            vertImage = new Image(atlas2.findRegion("vert"));
            vertImage.setPosition(offsetX + 125, 25);
            // Vertical-line special move; it clears every tile that shares the selected first
            // index.
            vertImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if (!boardLocked || tutorialStep > 18) {
                        if (game.loadingScreen.preferences.getInteger("showSpecialsPopup", 3) > 0) {
                            addStatusIcon(coinIcon);
                            game.loadingScreen.preferences.putInteger("showSpecialsPopup", game.loadingScreen.preferences.getInteger("showSpecialsPopup")-1);
                            game.loadingScreen.preferences.flush();
                        }
                        if (specialMode) {
                            if (vertCount > 0) {
                                // At tutorial step 19 this press is the expected action, so the
                                // tutorial moves on and its highlights are removed.
                                if (state.arcadeMode && levelIndex == 0 && tutorialStep == 19) {
                                    tutorialStep += 1;
                                    removeHighlights();
                                    bonusBanner.remove();
                                    highlightImage.remove();
                                }
                                // The clear runs before the charge is taken so the selected
                                // indices are still valid.
                                clearVerticalLine();
                                vertCount -= 1;
                                state.vertRewards = vertCount;
                                statusLabel.setText("x" + vertCount);
                                flareImage.setPosition(offsetX + 115, 15);
                                stage.addActor(flareImage);
                                flareImage.setColor(1, 1, 1, 1);
                                flareImage.addAction(Actions.sequence(Actions.delay(0.1f),
                                        Actions.addAction(Actions.removeActor())));
                                actionTaken = true;
                                try {
                                    game.playServices.unlockAchievement(15);

                                } catch (NullPointerException e) {
                                    System.out.println("Not connected to Google");
                                }
                            }
                        }
                    }
                }
            });
            horImage = new Image(atlas2.findRegion("hor"));
            horImage.setPosition(offsetX + 225, 25);
            // Horizontal-line special move; it clears every tile that shares the selected second
            // index.
            horImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if (!boardLocked || tutorialStep > 18) {
                        if (game.loadingScreen.preferences.getInteger("showSpecialsPopup", 3) > 0) {
                            addStatusIcon(coinIcon);
                            game.loadingScreen.preferences.putInteger("showSpecialsPopup", game.loadingScreen.preferences.getInteger("showSpecialsPopup")-1);
                            game.loadingScreen.preferences.flush();
                        }
                        if (specialMode) {
                            if (horCount > 0) {
                                clearHorizontalLine();
                                horCount -= 1;
                                state.horRewards = horCount;
                                bonusLabel.setText("x" + horCount);
                                flareImage.setPosition(offsetX + 215, 15);
                                stage.addActor(flareImage);
                                flareImage.setColor(1, 1, 1, 1);
                                flareImage.addAction(Actions.sequence(Actions.delay(0.1f),
                                        Actions.addAction(Actions.removeActor())));
                                actionTaken = true;
                                try {
                                    game.playServices.unlockAchievement(15);

                                } catch (NullPointerException e) {
                                    System.out.println("Not connected to Google");
                                }
                            }
                        }
                    }
                }
            });
            // Sliding settings panel; it starts at slideX (-180) and update moves it in or out.
            bannerImage2 = new Image(atlas2.findRegion("corner"));
            bannerImage2.setPosition(slideX, 0);
            coinImage = new Image(atlas2.findRegion("settings"));
            coinImage.setPosition(offsetX + 10, 10);
            // Opens or closes the settings menu.
            coinImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    toggleMenu();
                }
            });
            attackIcon = new Image(atlas2.findRegion("mute"));
            attackIcon.setPosition(offsetX + coinImage.getWidth() - 10, coinImage.getHeight() + 25);
            // Mute button: sets effect volume to 0, swaps in the unmute button and saves the
            // setting.
            attackIcon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundVolume = 0;
                    attackIcon.remove();
                    stage.addActor(defendIcon);
                    game.loadingScreen.preferences.putFloat("sfxVol", soundVolume);
                    game.loadingScreen.preferences.flush();
                }
            });
            defendIcon = new Image(atlas2.findRegion("unmute"));
            defendIcon.setPosition(offsetX + coinImage.getWidth() - 10, coinImage.getHeight() + 25);
            // Unmute button: restores effect volume to 0.1, swaps back to the mute button and
            // saves the setting.
            defendIcon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundVolume = 0.1f;
                    defendIcon.remove();
                    stage.addActor(attackIcon);
                    game.loadingScreen.preferences.putFloat("sfxVol", soundVolume);
                    game.loadingScreen.preferences.flush();
                }
            });
            hintIcon = new Image(atlas2.findRegion("note2"));
            hintIcon.setPosition(offsetX + coinImage.getWidth()+30, 22);
            // Music toggle between 0 and 0.3; the icon shows the off or on state and the choice is
            // saved.
            hintIcon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (state.musicVolume != 0) {
                        state.musicVolume = 0;
                        backgroundMusic.setVolume(state.musicVolume);
                        hintIcon.setDrawable(new SpriteDrawable((new Sprite(atlas2.findRegion("note")))));
                    }
                    else {
                        state.musicVolume = .3f;
                        backgroundMusic.setVolume(state.musicVolume);
                        hintIcon.setDrawable(new SpriteDrawable((new Sprite(atlas2.findRegion("note2")))));
                    }
                    game.loadingScreen.preferences.putFloat("musicVol", state.musicVolume);
                    game.loadingScreen.preferences.flush();
                }
            });
            backdrop2 = new Image(atlas2.findRegion("q"));
            backdrop2.setPosition(offsetX+10, 53);
            // Help button: arcade and tournament show the bar explanation popup, and collect
            // rounds show the collect popup.
            backdrop2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (state.arcadeMode || state.tournamentMode) addStatusIcon(arcadePopup);
                    else if (bonusMode) addStatusIcon(bonusPopup);
                }
            });


            backgroundMusic = game.assets.get("music/celticSong.ogg", Music.class);
            backgroundMusic.setVolume(state.musicVolume);
            backgroundMusic.setLooping(true);

            battlefieldFullSprite = new Sprite(atlas2.findRegion("battlefield"));
            battlefieldImage = new Image(battlefieldFullSprite);
            battlefieldImage.setPosition(offsetX, 710);
            // Width shrinks by the margin on both sides so the image stays centred.
            battlefieldImage.setSize(540-(offsetX*2), 150);
            barSprite = new Sprite(atlas2.findRegion("bar"));
            blankSprite = new Sprite(atlas2.findRegion("blank"));
            glowSprite = new Sprite(atlas2.findRegion("levelComplete"));
            highlightSprite = new Sprite(atlas2.findRegion("moveArrow"));
            highlightSprite.setSize(80,180);
            // Semi-transparent green rectangle that the tutorial moves and resizes to highlight
            // HUD elements.
            highlightImage = new Image(blankSprite);
            highlightImage.setColor(0, 1, 0, 0.25f);
            highlightImage.setSize(190,28);
            highlightImage.setPosition(offsetX, 670);
            bonusBanner = new Image(blankSprite);
            bonusBanner.setSize(80,80);
            bonusBanner.setPosition(offsetX+115, 10);
            // Energy-bar frame and track for collect rounds. The track spans x 170 to 370, and
            // energyBar starts at its middle (x 270) with width 0, growing to negative widths for
            // the player and positive for the enemy.
            goalBadge3 = new Image(barSprite);
            goalBadge3.setPosition(166, 645);
            goalBadge3.setSize(208, 28);
            barMarker = new Image(new Sprite(atlas2.findRegion("pointer")));
            // The pointer's x is 262 plus the energy bar width, so it follows the bar's end.
            barMarker.setPosition(262, 673);
            goalBadge1 = new Image(blankSprite);
            goalBadge1.setPosition(170, 649);
            goalBadge1.setSize(200,20);
            goalBadge1.setColor(1, 1, 1, 0.5f);
            energyBar = new Image(blankSprite);
            energyBar.setPosition(270, 649);
            energyBar.setSize(0,20);
            // Player HP text; setupLevel replaces it with hp/maxHp once HP is reset.
            bonusLabel2 = new Label(state.player.maxHp + "/" + state.player.hp, new Label.LabelStyle(game.smallFont, Color.WHITE));
            bonusLabel2.setWidth(100);
            bonusLabel2.setAlignment(Align.center);
            bonusLabel2.setPosition(offsetX, 741);
            healthLabel = new Label(state.enemy.hp + "/" + state.enemy.maxHp, new Label.LabelStyle(game.smallFont, Color.WHITE));
            healthLabel.setWidth(100);
            healthLabel.setAlignment(Align.center);
            healthLabel.setPosition(540-offsetX-100, 741);
            turnsLeftLabel = new Label("Turns left: "+ (maxTurns-turnCount), new Label.LabelStyle(game.defaultFont, Color.WHITE));
            // Tapping the turn counter shows the collect-round popup.
            turnsLeftLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    addStatusIcon(bonusPopup);
                }
            });
            collectLabel = new Label("Match swords", new Label.LabelStyle(game.defaultFont, Color.WHITE));
            collectTable = new Table();
            collectTable.top();
            collectTable.setFillParent(true);
            collectTable.add(turnsLeftLabel).expandX().padTop(335);
            collectTable.row();
            collectTable.add(collectLabel).expandX().padTop(10);
            // Tutorial instruction text, wrapped to a 400-pixel column; bonusLabelB holds the
            // second line, such as "Tap the screen to continue".
            bonusLabelA = new Label("Slide the highlighted sword tile to make a match", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            bonusLabelA.setWrap(true); // 텍스트가 여러 줄로 나뉘도록 설정
            bonusLabelA.setWidth(400); // 텍스트가 차지할 영역의 폭
            bonusLabelA.setAlignment(Align.center);
            bonusLabelA.setPosition(70, 450);
            bonusLabelB = new Label("", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            bonusLabelB.setWrap(true); // 텍스트가 여러 줄로 나뉘도록 설정
            bonusLabelB.setWidth(400); // 텍스트가 차지할 영역의 폭
            bonusLabelB.setAlignment(Align.center);
            bonusLabelB.setPosition(70, 150);
            buttonImage = new Image(atlas.findRegion(state.player.avatarName));
            buttonImage.setPosition(offsetX, 760);
            // Tapping the avatar opens the character screen. isStarted makes hide skip finishTurn
            // and show skip the rebuild, so the running level is kept.
            buttonImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if (state.player.pointsLeft > 0) game.characterScreen.needsRefresh = true;
                    isStarted = true;
                    game.setScreen(game.characterScreen);
                }
            });
            // Player HP frame (100x20); glowImage is the 96x16 fill inset by 2 pixels, and its
            // width tracks hp/maxHp.
            arrowImage = new Image(barSprite);
            arrowImage.setPosition(offsetX, 740);
            arrowImage.setSize(100,20);
            glowImage = new Image(blankSprite);
            glowImage.setPosition(offsetX+2, 742);
            glowImage.setSize(96,16);
            glowImage.setColor(Color.CHARTREUSE);
            infoLabel = new Label(state.player.playerName, new Label.LabelStyle(game.defaultFont, Color.WHITE));
            infoLabel.setWidth(100);
            infoLabel.setAlignment(Align.center);
            infoLabel.setPosition(offsetX, 710);
            // Enemy HP frame. redBoxImage has a negative width, so its fill grows leftward from
            // the right inner edge.
            healthBar = new Image(barSprite);
            healthBar.setPosition(540-offsetX-100, 740);
            healthBar.setSize(100,20);
            redBoxImage = new Image(blankSprite);
            redBoxImage.setPosition(540-offsetX-2, 742);
            redBoxImage.setSize(-96,16);
            redBoxImage.setColor(Color.CHARTREUSE);
            arcadePopup = new Image(popupsAtlas.findRegion("arcadePopup"));

            coinIcon = new Image(popupsAtlas.findRegion("specialsPopup"));
            bonusPopup = new Image(popupsAtlas.findRegion("towPopup"));
            attackPopupImage = new Image(popupsAtlas.findRegion("attackPopup"));
            chainImage = new Image(popupsAtlas.findRegion("shieldPopup"));
            bowImage = new Image(popupsAtlas.findRegion("itemPopup"));
            cursorImage2 = new Image(popupsAtlas.findRegion("dodgePopup"));
            bookPopupImage = new Image(popupsAtlas.findRegion("bookPopup"));
            goldIconImage = new Image(popupsAtlas.findRegion("goldPopup"));
            dismissIcon = new Image(popupsAtlas.findRegion("lvUpPopup"));
            // Red cover placed over the board during enemy turns.
            enemyTurnBanner = new Image(atlas2.findRegion("redBox"));
            tileSprite = new Sprite(atlas2.findRegion("check"));
            hintLabel = new Label("Player Turn", new Label.LabelStyle(game.defaultFont, Color.WHITE));
            new Label("Player Turn", new Label.LabelStyle(game.defaultFont, Color.NAVY));
            levelUpIcon = new Image(atlas2.findRegion("levelUp"));
            levelUpIcon.setPosition(120,800);
            attackSmallSprite = new Sprite(atlas2.findRegion("attack"));
            attackSmallSprite.setSize(40,40);
            new Sprite(atlas2.findRegion("attack"));
            new Sprite(atlas2.findRegion("attack"));
            // Holds the Player Turn or Enemy Turn label near the top of the screen.
            playerTurnTable = new Table();
            playerTurnTable.top();
            playerTurnTable.setFillParent(true);
            playerTurnTable.add(hintLabel).expandX().padTop(100);
            descriptionLabel = new Label("", new Label.LabelStyle(game.titleFont, Color.SLATE));

            nextSetTable = new Table();
            nextSetTable.top();
            nextSetTable.setFillParent(true);

            conditionLabel1 = new Label("condition", new Label.LabelStyle(game.defaultFont, Color.GOLD));
            conditionLabel2 = new Label("condition", new Label.LabelStyle(game.defaultFont, Color.GOLD));
            conditionLabel3 = new Label("condition", new Label.LabelStyle(game.defaultFont, Color.GOLD));
            conditionLabel4 = new Label("condition", new Label.LabelStyle(game.defaultFont, Color.GOLD));
            conditionLabel5 = new Label("condition", new Label.LabelStyle(game.defaultFont, Color.GOLD));
            booksLabel = new Label("condition", new Label.LabelStyle(game.defaultFont, Color.GOLD));

            // Goal table used in classic mode; setQuestGoals fills it and finishTurn clears it.
            boardTable = new Table();
            boardTable.top().padTop(offsetX==0 ? 290 : 290);
            boardTable.setFillParent(true);

            resetImg = new Sprite(atlas2.findRegion("resetImg"));
            hintSprite = new Sprite(game.assets.get("img/tutorial.png", Texture.class));
            cardImage = new Image(uiAtlas.findRegion("window"));
            cardImage.setPosition(offsetX, 510);
            cardImage.setSize(440, 200);
            extraTurnSprite = new Sprite(atlas2.findRegion("extraTurn"));

            // Default label targets for the three player goals; setupLevel points them at the same
            // labels again for each level.
            firstGoalLabel = conditionLabel1;
            levelLabel = conditionLabel2;
            goldLabel = conditionLabel3;
            enemyHpLabel = new Label("Enemy HP:", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            enemyIntLabel = new Label("Enemy Int:", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            enemyStrLabel = new Label("Enemy Str:", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            defenseLabel = new Label("Enemy Def:", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            agilityLabel = new Label("Enemy Agi:", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            // Enemy stat list that the enemy portrait toggles; setEnemyStats fills its text.
            buttonTable = new Table();
            buttonTable.top();
            buttonTable.setFillParent(true);
            buttonTable.add(enemyHpLabel).expandX().padTop(450);
            buttonTable.row();
            buttonTable.add(enemyIntLabel).expandX().padTop(10);
            buttonTable.row();
            buttonTable.add(enemyStrLabel).expandX().padTop(10);
            buttonTable.row();
            buttonTable.add(defenseLabel).expandX().padTop(10);
            buttonTable.row();
            buttonTable.add(agilityLabel).expandX().padTop(10);
            buttonTable.row();

            cursorImage = new Image(atlas.findRegion(state.enemy.spriteName));
            cursorImage.setPosition(540-offsetX-100, 760);
            // Tapping the enemy portrait shows or hides its stats, except while the tutorial locks
            // the board.
            cursorImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (!boardLocked) {
                        if (enemyStatsVisible) {
                            enemyStatsVisible = false;
                            buttonTable.remove();
                        } else {
                            enemyStatsVisible = true;
                            stage.addActor(buttonTable);
                        }
                    }
                }
            });
            arcadeButton = new TextButton("Continue", state.skin, "default");
            defendButton = new TextButton("Main Menu", state.skin, "default");
            logInButton = new TextButton("Log In", state.skin, "default");
            helpButton = new TextButton("Leaderboard", state.skin, "default");
            achievementsButton = new TextButton("Achievements", state.skin, "default");
            privacyButton = new TextButton("Privacy Policy", state.skin, "default");
            creditsButton = new TextButton("Credits", state.skin, "default");
            backdrop = new Image(atlas2.findRegion("scroll"));
            backdrop.setPosition(offsetX+75,2);
            // Charge-count labels; updateCounts replaces their placeholder text from the real
            // counts.
            bonusLabel = new Label("x5", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            bonusLabel.setPosition(offsetX+232, 25);
            statusLabel = new Label("x3", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            statusLabel.setPosition(offsetX+150, 35);
            bullseyeCountLabel = new Label("x7", new Label.LabelStyle(game.defaultFont, Color.BLACK));
            bullseyeCountLabel.setPosition(offsetX+375, 35);
            flareImage = new Image(uiAtlas.findRegion("singleFlare"));
            flareImage.setSize(70,70);
            // Level-select icons, one for each five-level group of the arcade ladder.
            bronzeKnightIcon = new Image(atlas.findRegion("bronzeKnight"));
            blackKnightIcon = new Image(atlas.findRegion("blackKnight"));
            attackBarIcon = new Image(atlas.findRegion("girl"));
            bootImage = new Image(atlas.findRegion("girl2"));
            category5Icon = new Image(atlas.findRegion("knight"));
            axeImage = new Image(atlas.findRegion("goldKnight"));
            barrelImage = new Image(atlas.findRegion("knight2"));
            bossIcon = new Image(atlas.findRegion("boss"));
            bronzeKnightLargeImage = new Image(atlas.findRegion("bronzeKnightLarge"));
            // Level buttons for the select panel; showLevelPanel relabels them for the chosen
            // group.
            levelButton1 = new TextButton("Level " + levelIndex, state.skin, "default");
            levelButton2 = new TextButton("Level " + (levelIndex+1), state.skin, "default");
            levelButton3 = new TextButton("Level " + (levelIndex+2), state.skin, "default");
            levelButton4 = new TextButton("Level " + (levelIndex+3), state.skin, "default");
            levelButton5 = new TextButton("Level " + (levelIndex+4), state.skin, "default");
            progressLabel = new Label("Select Your Enemy", new Label.LabelStyle(game.defaultFont, Color.WHITE));
            progressLabel.setWrap(true); // 텍스트가 여러 줄로 나뉘도록 설정
            progressLabel.setWidth(300); // 텍스트가 차지할 영역의 폭
            progressLabel.setAlignment(Align.center);
            progressLabel.setPosition(120, 580);
            gameOverLabel = new Label("GAME OVER \nTap the screen to continue", new Label.LabelStyle(game.defaultFont, Color.FIREBRICK));
            gameOverLabel.setWrap(true); // 텍스트가 여러 줄로 나뉘도록 설정
            gameOverLabel.setWidth(300); // 텍스트가 차지할 영역의 폭
            gameOverLabel.setAlignment(Align.center);
            gameOverLabel.setPosition(offsetX+125, 23);

            firstShow = false;
        }

        // Coming back from the character screen: the running level is kept and only the flag is
        // cleared.
        if (isStarted) {
            fadeIn = false;
            isStarted = false;
        }
        // New level: the board, enemy, goals and HUD are built from scratch.
        if (fadeIn) {
            loadCounters();
            // The icon map must be filled before setupLevel, whose random quests look up their
            // sprites by name.
            registerIcons();
            // The board must exist before the tutorial block below writes its planted tiles.
            createLevelBoard();
            stage.addActor(backgroundImage);
            if (state.arcadeMode || state.tournamentMode) layoutColorBars();
            // The tournament opponent is set per round before setupLevel, which picks animation
            // atlases from the enemy's sprite name.
            if (state.tournamentMode) {
                if (state.getRound() == 1) cpuName = "cpu1";
                if (state.getRound() == 2) cpuName = "cpu8";
                if (state.getRound() == 3) cpuName = "cpu11";

                state.enemy.setSpriteName(cpuName, true);
            }
            setupLevel();
            stage.addActor(battlefieldImage);
            stage.addActor(buttonImage);
            stage.addActor(glowImage);
            if (!state.classicMode) stage.addActor(bonusLabel2);
            stage.addActor(arrowImage);
            stage.addActor(infoLabel);
            // The portrait is reloaded because the enemy can change between levels.
            cursorImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion(state.enemy.spriteName))));
            stage.addActor(cursorImage);
            stage.addActor(redBoxImage);
            if (!state.classicMode) stage.addActor(healthLabel);
            stage.addActor(healthBar);

            enemyTypeLabel = new Label(state.enemy.type, new Label.LabelStyle(game.defaultFont, Color.WHITE));
            enemyTypeLabel.setWidth(100);
            enemyTypeLabel.setAlignment(Align.center);
            enemyTypeLabel.setPosition(540-offsetX-100, 710);
            stage.addActor(enemyTypeLabel);
            // The 410x410 red cover is placed 5 pixels outside the board origin, enough to frame
            // an 8x8 board of 50-pixel tiles.
            enemyTurnBanner.setPosition(offsetX+ boardBaseX - 5, boardBaseY - 5);
            enemyTurnBanner.setSize(410, 410);
            stage.addActor(playerTurnTable);
            // HP fills are reset to full size and green because the last level may have shrunk
            // them or coloured them red.
            glowImage.setSize(96,16);
            glowImage.setColor(Color.CHARTREUSE);
            redBoxImage.setSize(-96,16);
            redBoxImage.setColor(Color.CHARTREUSE);
            // Classic levels show the goal description and goal table.
            if (state.classicMode) {

                nextSetTable.add(descriptionLabel).expandX().padTop(250);
                stage.addActor(nextSetTable);
                stage.addActor(boardTable);
            }

            updateCounts();
            stage.addActor(backdrop);
            stage.addActor(bonusLabel);
            stage.addActor(statusLabel);
            stage.addActor(bullseyeCountLabel);
            // The special-move highlight is added invisible and only shown by pulseGlow at
            // tutorial step 19.
            if (levelIndex == 0) {
                stage.addActor(bonusBanner);
                bonusBanner.setColor(1,1,1,0);
            }
            stage.addActor(horImage);
            stage.addActor(vertImage);
            stage.addActor(bullseyeImage);
            stage.addActor(backdrop2);
            stage.addActor(bannerImage2);
            stage.addActor(coinImage);
            // Opening tutorial: the board is locked, special mode is on so tiles are not greyed,
            // and a sword row is planted.
            if (levelIndex <= 0 && !state.classicMode) {
                animationStep = 1;
                tutorialActive = true;
                specialMode = true;
                actionTaken = true;
                boardLocked = true;
                // tutorial board: sliding the highlighted sword completes a row of swords
                int row = 1;
                int col = 3;
                // Tile (1,3) is a sword drawn as selected; (1,2) is a crate, and swords at (1,1)
                // and (1,0) are marked finished so they cannot be picked. Swapping (1,3) with
                // (1,2) gives three swords on first index 1.
                board[row][col].id = 1;
                board[row][col].attacking = false;
                board[row][col].started = true;

                row = 1;
                col = 2;
                board[row][col].id = 5;

                row = 1;
                col = 1;
                board[row][col].id = 1;
                board[row][col].attacking = false;
                board[row][col].finished = true;

                row = 1;
                col = 0;
                board[row][col].id = 1;
                board[row][col].attacking = false;
                board[row][col].finished = true;

                stage.addActor(bonusLabelA);
                stage.addActor(bonusLabelB);
            }
            else {
                // Other levels start at the enemy-move step. Until START sets active, moves made
                // here score nothing and play no sound, and update waits at step 0 for player
                // input once active is set.
                animationStep = 300;
                canMatch = true;
            }
        }

        // The music icon is set again on every show, since the volume may have changed on another
        // screen.
        if (state.musicVolume != 0) {
            hintIcon.setDrawable(new SpriteDrawable((new Sprite(atlas2.findRegion("note2")))));
        }
        else {
            hintIcon.setDrawable(new SpriteDrawable((new Sprite(atlas2.findRegion("note")))));
        }
        Gdx.input.setInputProcessor(stage);
        // A level that is already running resumes its music; a new level first shows the intro
        // overlay with the START button.
        if (active) backgroundMusic.play();
        else buildIntroOverlay();
    }

    /**
     * Counts the swaps that would complete a line of three and adds each to comboCount, first
     * along the first index and then along the second. For each non-empty tile it checks a line of
     * four with one gap and three L-like layouts on each side. With no moves found it sets
     * noMovesLeft and the time, and resolveTurn then rebuilds the board. comboCount is not reset
     * here; resolveTurn zeroes it before calling.
     */
    private void countPossibleMoves() {
        // count moves that would complete a match, vertical patterns first, then horizontal
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board.length; c++) {
                if (board[r][c].id != 100) {
                    // same column, one gap in a line of four
                    if (r + 3 < board.length) {
                        // Example: ids 3, 3, x, 3 at first indexes r to r+3; moving the last 3
                        // into the gap completes three.
                        if (board[r][c].id == board[r + 1][c].id &&
                                board[r][c].id == board[r + 3][c].id) {
                            comboCount++;
                        } else if (board[r][c].id == board[r + 2][c].id &&
                                board[r][c].id == board[r + 3][c].id) {
                            comboCount++;
                        }
                    }

                    // one tile off by a column to the right
                    if (r + 2 < board.length && c + 1 < board.length) {
                        // Neighbour at c+1 matches the next two tiles in column c, so one sideways
                        // swap completes three.
                        if (board[r][c + 1].id == board[r + 1][c].id &&
                                board[r][c + 1].id == board[r + 2][c].id) {
                            comboCount++;
                        } else if (board[r][c].id == board[r + 1][c + 1].id &&
                                board[r + 2][c].id == board[r][c].id) {
                            comboCount++;
                        } else if (board[r + 1][c].id == board[r][c].id &&
                                board[r + 2][c + 1].id == board[r][c].id) {
                            comboCount++;
                        }
                    }

                    // one tile off by a column to the left
                    if (r + 2 < board.length && c - 1 >= 0) {
                        if (board[r][c - 1].id == board[r + 1][c].id &&
                                board[r][c - 1].id == board[r + 2][c].id) {
                            comboCount++;
                        } else if (board[r][c].id == board[r + 1][c - 1].id &&
                                board[r + 2][c].id == board[r][c].id) {
                            comboCount++;
                        } else if (board[r + 1][c].id == board[r][c].id &&
                                board[r + 2][c - 1].id == board[r][c].id) {
                            comboCount++;
                        }
                    }
                }
            }
        }

        // check for horizontal matches
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board.length; c++) {
                if (board[r][c].id != 100) {
                    // same row, one gap in a line of four
                    if (c + 3 < board.length) {
                        // Same checks as the loop above, with the two indices swapped.
                        if (board[r][c].id == board[r][c + 1].id &&
                                board[r][c].id == board[r][c + 3].id) {
                            comboCount++;
                        } else if (board[r][c].id == board[r][c + 2].id &&
                                board[r][c].id == board[r][c + 3].id) {
                            comboCount++;
                        }
                    }

                    // one tile off by a row below
                    if (r + 1 < board.length && c + 2 < board.length) {
                        if (board[r + 1][c].id == board[r][c + 1].id &&
                                board[r + 1][c].id == board[r][c + 2].id) {
                            comboCount++;
                        } else if (board[r][c].id == board[r + 1][c + 1].id &&
                                board[r][c + 2].id == board[r][c].id) {
                            comboCount++;
                        } else if (board[r][c + 1].id == board[r][c].id &&
                                board[r + 1][c + 2].id == board[r][c].id) {
                            comboCount++;
                        }
                    }

                    // one tile off by a row above
                    if (r - 1 >= 0 && c + 2 < board.length) {
                        if (board[r - 1][c].id == board[r][c + 1].id &&
                                board[r - 1][c].id == board[r][c + 2].id) {
                            comboCount++;
                        } else if (board[r][c].id == board[r - 1][c + 1].id &&
                                board[r][c + 2].id == board[r][c].id) {
                            comboCount++;
                        } else if (board[r][c + 1].id == board[r][c].id &&
                                board[r - 1][c + 2].id == board[r][c].id) {
                            comboCount++;
                        }
                    }
                }
            }
        }

        // A single pattern is enough; the count is only used as a yes or no here.
        if (comboCount > 0) {
            hasPossibleMove = true;
        } else {
            // no possible move
            hasPossibleMove = false;
            noMovesLeft = true;
            noMovesTime = System.currentTimeMillis();
        }
    }

    // For each non-empty tile, clears the tile of that row in the selected column
    private void clearHorizontalLine() {
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board.length; c++) {
                // The assignment sits inside the full double loop, so matchCount grows by the
                // number of non-empty tiles (64 on a full 8x8 board) rather than by the line
                // length.
                if (board[r][c].id != 100) {
                    matchCount++;
                    board[r][selectedCol].id = 200;
                    // playTileSound clears isEnabled after playing, so only the first iteration
                    // makes a sound.
                    playTileSound(selectedRow, selectedCol);
                    hasSelection = false;
                    board[selectedRow][selectedCol].started = false;
                    matchFound2 = true;
                }
            }
        }
    }

    /**
     * Removes each popup image that is on the stage. Widgets are reused across levels, so a stage
     * check comes before each removal.
     */
    private void removeHighlights() {
        if (arcadePopup.getStage() != null) {
            arcadePopup.remove();
        }
        if (attackPopupImage.getStage() != null) {
            attackPopupImage.remove();
        }
        if (chainImage.getStage() != null) {
            chainImage.remove();
        }
        if (goldIconImage.getStage() != null) {
            goldIconImage.remove();
        }
        if (cursorImage2.getStage() != null) {
            cursorImage2.remove();
        }
        if (bowImage.getStage() != null) {
            bowImage.remove();
        }
        if (bookPopupImage.getStage() != null) {
            bookPopupImage.remove();
        }
        if (bonusPopup.getStage() != null) {
            bonusPopup.remove();
        }
        if (coinIcon.getStage() != null) {
            coinIcon.remove();
        }
        if (dismissIcon.getStage() != null) {
            dismissIcon.remove();
        }
    }

    /**
     * Hides the special-move counts and buttons; the scroll backdrop is removed separately by its
     * callers.
     */
    private void removeHudLabels() {
        bonusLabel.remove();
        statusLabel.remove();
        bullseyeCountLabel.remove();
        horImage.remove();
        vertImage.remove();
        bullseyeImage.remove();
    }

    // For each non-empty tile, clears the tile of that column in the selected row
    private void clearVerticalLine() {
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board.length; c++) {
                // Same scheme as clearHorizontalLine, fixed on the first index: all tiles that
                // share the selected first index are marked.
                if (board[r][c].id != 100) {
                    matchCount++;
                    board[selectedRow][c].id = 200;
                    playTileSound(selectedRow, selectedCol);
                    hasSelection = false;
                    board[selectedRow][selectedCol].started = false;
                    matchFound2 = true;
                }
            }
        }
    }

    /**
     * Creates the twelve bar images from the blank region; layoutColorBars positions and tints
     * them, and finishTurn zeroes their widths.
     */
    private void createBlankImages() {
        attackBarImage = new Image(atlas2.findRegion("blank"));
        firstBarTrack = new Image(atlas2.findRegion("blank"));
        goldBar = new Image(atlas2.findRegion("blank"));
        comboBar = new Image(atlas2.findRegion("blank"));
        bonusThresholdBar = new Image(atlas2.findRegion("blank"));
        bannerImage = new Image(atlas2.findRegion("blank"));
        blueBarRight = new Image(atlas2.findRegion("blank"));
        attackBar = new Image(atlas2.findRegion("blank"));
        goldBarMirror = new Image(atlas2.findRegion("blank"));
        cyanBarRight = new Image(atlas2.findRegion("blank"));
        brownBarRight = new Image(atlas2.findRegion("blank"));
        bookBarMirror = new Image(atlas2.findRegion("blank"));
    }

    /**
     * Lays out six rows of bars 30 pixels apart, from y 680 down to 530: swords, shields, gold,
     * dodge, crates and books. Player bars grow rightward from the left edge, enemy bars grow
     * leftward from x 540 minus offsetX minus 29. Only the player-side icons open a popup when
     * tapped.
     */
    private void layoutColorBars() {
        addBarSegment(attackBarImage, (int) (offsetX + 5), 680, Color.BLUE, false);
        addProgressBar(attackSprite, (int) (offsetX + 5), 680, false, attackPopupImage);
        addBarSegment(firstBarTrack, (int) (offsetX + 5), 650, Color.FOREST, false);
        addProgressBar(shieldSprite, (int) (offsetX + 5), 650, false, chainImage);
        addBarSegment(goldBar, (int) (offsetX + 5), 620, Color.GOLD, false);
        addProgressBar(goldSprite, (int) (offsetX + 5), 620, false, goldIconImage);
        addBarSegment(comboBar, (int) (offsetX + 5), 590, Color.CYAN, false);
        addProgressBar(dodgeSprite, (int) (offsetX + 5), 590, false, cursorImage2);
        addBarSegment(bonusThresholdBar, (int) (offsetX + 5), 560, Color.BROWN, false);
        addProgressBar(crateSprite, (int) (offsetX + 5), 560, false, bowImage);
        addBarSegment(bannerImage, (int) (offsetX + 5), 530, Color.FIREBRICK, false);
        addProgressBar(bookSprite, (int) (offsetX + 5), 530, false, bookPopupImage);

        addBarSegment(blueBarRight, (int) (540 - offsetX - 29), 680, Color.BLUE, true);
        addProgressBar(attackSprite, (int) (540 - offsetX - 29), 680, true, arcadePopup);
        addBarSegment(attackBar, (int) (540 - offsetX - 29), 650, Color.FOREST, true);
        addProgressBar(shieldSprite, (int) (540 - offsetX - 29), 650, true, arcadePopup);
        addBarSegment(goldBarMirror, (int) (540 - offsetX - 29), 620, Color.GOLD, true);
        addProgressBar(goldSprite, (int) (540 - offsetX - 29), 620, true, arcadePopup);
        addBarSegment(cyanBarRight, (int) (540 - offsetX - 29), 590, Color.CYAN, true);
        addProgressBar(dodgeSprite, (int) (540 - offsetX - 29), 590, true, arcadePopup);
        addBarSegment(brownBarRight, (int) (540 - offsetX - 29), 560, Color.BROWN, true);
        addProgressBar(crateSprite, (int) (540 - offsetX - 29), 560, true, arcadePopup);
        addBarSegment(bookBarMirror, (int) (540 - offsetX - 29), 530, Color.FIREBRICK, true);
        addProgressBar(bookSprite, (int) (540 - offsetX - 29), 530, true, arcadePopup);
    }

    /**
     * Places the eight enemy icons in two rows of four and adds them as levels are unlocked. The
     * first icon is always shown and each further icon needs the stored level above 5, 10 and so
     * on up to 35; for example level 12 shows the first three.
     */
    private void layoutLevelSelect() {
        // icons are added one by one as the level count passes each threshold
        bronzeKnightIcon.setPosition(110, 500);
        blackKnightIcon.setPosition(200, 500);
        attackBarIcon.setPosition(290, 500);
        bootImage.setPosition(380, 500);
        category5Icon.setPosition(110, 410);
        axeImage.setPosition(200, 410);
        barrelImage.setPosition(290, 410);
        bossIcon.setPosition(380, 410);

        stage.addActor(progressLabel);
        stage.addActor(bronzeKnightIcon);
        if (state.getLevel() > 5) {
            stage.addActor(blackKnightIcon);
        }
        if (state.getLevel() > 10) {
            stage.addActor(attackBarIcon);
        }
        if (state.getLevel() > 15) {
            stage.addActor(bootImage);
        }
        if (state.getLevel() > 20) {
            stage.addActor(category5Icon);
        }
        if (state.getLevel() > 25) {
            stage.addActor(axeImage);
        }
        if (state.getLevel() > 30) {
            stage.addActor(barrelImage);
        }
        if (state.getLevel() > 35) {
            stage.addActor(bossIcon);
        }
    }


    // Sets up the current level: enemy, quest goals, enemy stats, atlases, animations and labels.
    private void setupLevel() {

        //Story mode
        if (state.classicMode) {
            // Classic levels share one enemy (level 1, intelligence 50, 100 HP) and shuffle three
            // random goal resources; the fixed levels below then override the goals.
            setEnemyStats(1, 50, 1, 1, 1, 100);
            battleStarted = true;
            shuffleRewards();

            // The portrait sprite and the animation key are set separately; the name ending in
            // Large picks the animation atlases further down.
            state.enemy.spriteName = "ghostLarge";
            state.enemy.setSpriteName("ghost", false);

            if (state.getLevel() == 1) {
                //swords goal 10
                dodgeCollected = state.enemy.hitCount;

                // One goal of ten swords; goals two and three are 0, so updateGoals counts them as
                // met at once.
                setQuestGoals(10,0, 0,
                        attackSprite, attackSprite, attackSprite,
                        "swords", "swords", "swords",
                        state.player.hitStreak, 1, 1);
                attackCounter = state.player.hitStreak;
                firstGoalLabel = conditionLabel1;
            }
            else if (state.getLevel() > 1 && state.getLevel() < 5) {

                if (state.getLevel() == 2) {
                    //swords, gold
                    dodgeCollected = state.enemy.hitCount;
                    collectedSecond = state.enemy.comboCount;

                    setQuestGoals(15, 10, 0,
                            attackSprite, goldSprite, attackSprite,
                            "swords", "gold", "swords",
                            state.player.hitStreak, state.player.comboCount, 1);
                    attackCounter = state.player.hitStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.comboCount;
                    levelLabel = conditionLabel2;
                }
                if (state.getLevel() == 3) {
                    //swords, shields, gold
                    dodgeCollected = state.enemy.hitCount;
                    collectedSecond = state.enemy.missCount;
                    bookCounter = state.enemy.comboCount;

                    setQuestGoals(20, 10, 10,
                            attackSprite, shieldSprite, goldSprite,
                            "swords", "shields", "gold",
                            state.player.hitStreak, state.player.missStreak, state.player.comboCount);
                    attackCounter = state.player.hitStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.missStreak;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.comboCount;
                    goldLabel = conditionLabel3;
                }
                if (state.getLevel() == 4) {
                    //shields, gold, crates
                    dodgeCollected = state.enemy.missCount;
                    collectedSecond = state.enemy.comboCount;
                    bookCounter = state.enemy.shakeCount;

                    setQuestGoals(25, 15, 10,
                            shieldSprite, goldSprite, crateSprite,
                            "shields", "gold", "crates",
                            state.player.missStreak, state.player.comboCount, state.player.blockCount);
                    attackCounter = state.player.missStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.comboCount;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.blockCount;
                    goldLabel = conditionLabel3;
                }
            }

            else if (state.getLevel() == 5 || state.getLevel() == 6) {

                //swords bonus
                if (state.getLevel() == 5) {

                    // Collect round: match swords to push the energy bar to the player's end
                    // within 10 turns.
                    collectItem = "Swords";
                    collectLabel.setText("Collect " + collectItem);
                    stage.addActor(goalBadge3);
                    stage.addActor(goalBadge1);
                    stage.addActor(energyBar);
                    stage.addActor(barMarker);
                    stage.addActor(collectTable);
                    maxTurns = 10;
    // Shows the collect-round explanation at the start of the round.
    addStatusIcon(bonusPopup);
                    bonusMode = true;
                    bonusTileType = 1;
                }
                //gold bonus
                if (state.getLevel() == 6) {

                    collectItem = "Gold";
                    collectLabel.setText("Collect " + collectItem);
                    stage.addActor(goalBadge3);
                    stage.addActor(goalBadge1);
                    stage.addActor(energyBar);
                    stage.addActor(barMarker);
                    stage.addActor(collectTable);
                    maxTurns = 15;
    addStatusIcon(bonusPopup);
                    bonusMode = true;
                    bonusTileType = 3;
                }
            }

            else if (state.getLevel() > 6 && state.getLevel() < 10) {

                if (state.getLevel() == 7) {
                    //swords, gold, books
                    dodgeCollected = state.enemy.hitCount;
                    collectedSecond = state.enemy.comboCount;
                    bookCounter = state.enemy.pulseCount;

                    setQuestGoals(20, 20, 20,
                            attackSprite, goldSprite, bookSprite,
                            "swords", "gold", "books",
                            state.player.hitStreak, state.player.comboCount, state.player.healCount);
                    attackCounter = state.player.hitStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.comboCount;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.healCount;
                    goldLabel = conditionLabel3;
                }

                if (state.getLevel() == 8) {
                    //shields, gold, books
                    dodgeCollected = state.enemy.missCount;
                    collectedSecond = state.enemy.comboCount;
                    bookCounter = state.enemy.pulseCount;

                    setQuestGoals(25, 15, 20,
                            shieldSprite, goldSprite, bookSprite,
                            "shields", "gold", "books",
                            state.player.missStreak, state.player.comboCount, state.player.healCount);
                    attackCounter = state.player.missStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.comboCount;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.healCount;
                    goldLabel = conditionLabel3;
                }

                if (state.getLevel() == 9) {
                    //gold, crates, dodge
                    dodgeCollected = state.enemy.comboCount;
                    collectedSecond = state.enemy.shakeCount;
                    bookCounter = state.enemy.flashCount;

                    setQuestGoals(25, 20, 25,
                            goldSprite, crateSprite, dodgeSprite,
                            "gold", "crates", "dodge",
                            state.player.comboCount, state.player.blockCount, state.player.dodgeCount);
                    attackCounter = state.player.comboCount;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.blockCount;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.dodgeCount;
                    goldLabel = conditionLabel3;
                }
            }

            else if (state.getLevel() == 10) {

                collectItem = "Swords";
                collectLabel.setText("Collect " + collectItem);
                stage.addActor(goalBadge3);
                stage.addActor(goalBadge1);
                stage.addActor(energyBar);
                stage.addActor(barMarker);
                stage.addActor(collectTable);
                maxTurns = 15;
                bonusMode = true;
                bonusTileType = 1;
            }

            else {

                // Random level beyond 10: about 70 percent (rolls 0 to 6 of 0 to 9) are three-goal
                // quests using the shuffled resources; the rest are collect rounds.
                if (MathUtils.random(0, 9) < 7) {
                    // Goal sizes come from countPool index ranges, so goal one is 20 or 25, goal
                    // two 15 or 20 and goal three 10 or 15.
                    setQuestGoals(countPool[MathUtils.random(6, 8)], countPool[MathUtils.random(3, 5)], countPool[MathUtils.random(0, 3)],
                            iconSprites.get(item1Name), iconSprites.get(item2Name), iconSprites.get(activeAction),
                            item1Name, item2Name, activeAction,
                            attackCounter, bonusCounter, comboCounter);
                    firstGoalLabel = conditionLabel1;
                    levelLabel = conditionLabel2;
                    goldLabel = conditionLabel3;
                } else {
                    // Picks one of six resources at random, and bonusTileType below turns the name
                    // into the tile id (Swords 1 to Books 6).
                    collectItem = new String[]{"Swords", "Shields", "Gold", "Dodge", "Crates", "Books"}[MathUtils.random(0, 5)];
                    collectLabel.setText("Collect " + collectItem);
                    stage.addActor(goalBadge3);
                    stage.addActor(goalBadge1);
                    stage.addActor(energyBar);
                    stage.addActor(barMarker);
                    stage.addActor(collectTable);
                    // Turn limit of 10 or 15, with 15 twice as likely.
                    maxTurns = collectGoalPool[MathUtils.random(0, 2)];
                    bonusMode = true;

                    if (collectItem.equals("Swords")) {
                        bonusTileType = 1;
                    }
                    if (collectItem.equals("Shields")) {
                        bonusTileType = 2;
                    }
                    if (collectItem.equals("Gold")) {
                        bonusTileType = 3;
                    }
                    if (collectItem.equals("Dodge")) {
                        bonusTileType = 4;
                    }
                    if (collectItem.equals("Crates")) {
                        bonusTileType = 5;
                    }
                    if (collectItem.equals("Books")) {
                        bonusTileType = 6;
                    }
                }
            }
        }

        //Arcade mode
        if (state.arcadeMode) {
            // Arcade ladder: each group of five levels has one enemy sprite, and the stats rise
            // within the group. The argument order is level, intelligence, strength, defense,
            // agility, max HP.
            if (levelIndex < 6) {

                state.enemy.spriteName = "bronzeKnight";
                state.enemy.setSpriteName("bronzeKnight", false);

                if (levelIndex == 0) {
                    setEnemyStats(1, 1, 1, 1, 1, 80);
                }
                if (levelIndex == 1) {
                    // The arcade explanation popup is shown once per install, on level 1; the
                    // preference flag stops it from showing again.
                    if (game.loadingScreen.preferences.getBoolean("showArcadePopup", true)) {
                        addStatusIcon(arcadePopup);
                        game.loadingScreen.preferences.putBoolean("showArcadePopup", false);
                        game.loadingScreen.preferences.flush();
                    }
                    setEnemyStats(1, 1, 1, 1, 1, 100);
                }
                if (levelIndex == 2) {
                    setEnemyStats(2, 2, 2, 2, 2, 110);
                }
                if (levelIndex == 3) {
                    setEnemyStats(3, 4, 4, 4, 4, 120);
                }
                if (levelIndex == 4) {
                    setEnemyStats(4, 6, 6, 6, 6, 130);
                }
                if (levelIndex == 5) {
                    setEnemyStats(5, 8, 10, 10, 8, 150);
                }

            } else if (levelIndex < 11) {

                state.enemy.spriteName = "blackKnight";
                state.enemy.setSpriteName("blackKnight", false);

                if (levelIndex == 6) {
                    setEnemyStats(6, 8, 10, 10, 8, 150);
                }
                if (levelIndex == 7) {
                    setEnemyStats(7, 8, 12, 12, 8, 150);
                }
                if (levelIndex == 8) {
                    setEnemyStats(8, 10, 12, 12, 10, 160);
                }
                if (levelIndex == 9) {
                    setEnemyStats(9, 10, 15, 15, 10, 160);
                }
                if (levelIndex == 10) {
                    setEnemyStats(10, 12, 18, 18, 12, 160);
                }

            } else if (levelIndex < 16) {

                state.enemy.spriteName = "girl";
                state.enemy.setSpriteName("girl", false);

                if (levelIndex == 11) {
                    setEnemyStats(11, 12, 20, 20, 12, 170);
                }
                if (levelIndex == 12) {
                    setEnemyStats(12, 12, 22, 22, 12, 170);
                }
                if (levelIndex == 13) {
                    setEnemyStats(13, 14, 24, 24, 14, 170);
                }
                if (levelIndex == 14) {
                    setEnemyStats(14, 14, 26, 26, 14, 180);
                }
                if (levelIndex == 15) {
                    setEnemyStats(15, 15, 28, 28, 15, 180);
                }

            } else if (levelIndex < 21) {

                state.enemy.spriteName = "girl2";
                state.enemy.setSpriteName("girl2", false);

                if (levelIndex == 16) {
                    setEnemyStats(16, 15, 30, 30, 12, 180);
                }
                if (levelIndex == 17) {
                    setEnemyStats(17, 15, 30, 30, 12, 190);
                }
                if (levelIndex == 18) {
                    setEnemyStats(18, 15, 30, 30, 15, 190);
                }
                if (levelIndex == 19) {
                    setEnemyStats(19, 15, 32, 32, 15, 190);
                }
                if (levelIndex == 20) {
                    setEnemyStats(20, 17, 32, 32, 15, 200);
                }

            } else if (levelIndex < 26) {

                state.enemy.spriteName = "knight";
                state.enemy.setSpriteName("knight", false);

                if (levelIndex == 21) {
                    setEnemyStats(21, 18, 33, 33, 15, 200);
                }
                if (levelIndex == 22) {
                    setEnemyStats(22, 18, 33, 33, 15, 200);
                }
                if (levelIndex == 23) {
                    setEnemyStats(23, 18, 33, 33, 15, 210);
                }
                if (levelIndex == 24) {
                    setEnemyStats(24, 20, 33, 33, 16, 210);
                }
                if (levelIndex == 25) {
                    setEnemyStats(25, 20, 34, 34, 17, 210);
                }

            } else if (levelIndex < 31) {

                state.enemy.spriteName = "goldKnight";
                state.enemy.setSpriteName("goldKnight", false);

                if (levelIndex == 26) {
                    setEnemyStats(26, 25, 35, 35, 18, 220);
                }
                if (levelIndex == 27) {
                    setEnemyStats(27, 26, 36, 36, 18, 220);
                }
                if (levelIndex == 28) {
                    setEnemyStats(28, 27, 37, 37, 18, 230);
                }
                if (levelIndex == 29) {
                    setEnemyStats(29, 28, 38, 38, 18, 240);
                }
                if (levelIndex == 30) {
                    setEnemyStats(30, 29, 39, 39, 18, 250);
                }

            } else if (levelIndex < 36) {

                state.enemy.spriteName = "knight2";
                state.enemy.setSpriteName("knight2", false);

                if (levelIndex == 31) {
                    setEnemyStats(31, 36, 41, 41, 20, 260);
                }
                if (levelIndex == 32) {
                    setEnemyStats(32, 37, 42, 42, 22, 270);
                }
                if (levelIndex == 33) {
                    setEnemyStats(33, 38, 43, 43, 25, 280);
                }
                if (levelIndex == 34) {
                    setEnemyStats(34, 39, 44, 44, 30, 290);
                }
                if (levelIndex == 35) {
                    setEnemyStats(35, 40, 45, 45, 35, 300);
                }

            } else if (levelIndex == 36) {

                // Level 36 is the final enemy with 500 HP.
                state.enemy.spriteName = "boss";
                state.enemy.setSpriteName("boss", false);
                setEnemyStats(50, 50, 75, 75, 50, 500);

            } else {

                // Beyond the ladder, a strong enemy with the classic sprite is used.
                state.enemy.spriteName = "ghostLarge";
                state.enemy.setSpriteName("ghost", false);
                setEnemyStats(50, 50, 50, 50, 50, 500);
            }
        }

        //Battle mode
        if (state.tournamentMode && state.getRound() == 1 &&
                game.loadingScreen.preferences.getBoolean("showBattlePopup", true)) {
            addStatusIcon(arcadePopup);
            game.loadingScreen.preferences.putBoolean("showBattlePopup", false);
            game.loadingScreen.preferences.flush();
        }

        // Picks the idle, attack, hurt and die atlases from the enemy sprite name. In tournaments
        // each name also sets stats that rise by round; any name not listed uses the last group of
        // atlases.
        if (state.enemy.spriteName.equals("bronzeKnightLarge")) {
            state.idleAtlas = game.assets.get("img/bronzeIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/bronzeAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/bronzeHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/bronzeDie.atlas", TextureAtlas.class);

            if (state.tournamentMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 5, 5, 5, 5, 125);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 10, 10, 10, 10, 150);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 15, 15, 15, 15, 175);
                }
            }

        } else if (state.enemy.spriteName.equals("blackKnightLarge")) {
            state.idleAtlas = game.assets.get("img/blackIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/blackAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/blackHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/blackDie.atlas", TextureAtlas.class);

            if (state.tournamentMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 3, 8, 8, 3, 125);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 7, 12, 12, 7, 150);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 12, 18, 18, 12, 175);
                }
            }

        } else if (state.enemy.spriteName.equals("knightLarge")) {
            state.idleAtlas = game.assets.get("img/knightIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/knightAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/knightHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/knightDie.atlas", TextureAtlas.class);

            if (state.tournamentMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 5, 8, 9, 4, 135);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 10, 13, 11, 8, 160);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 15, 18, 16, 13, 185);
                }
            }

        } else if (state.enemy.spriteName.equals("knight2Large")) {
            state.idleAtlas = game.assets.get("img/knight2Idle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/knight2Attack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/knight2Hurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/knight2Die.atlas", TextureAtlas.class);

            if (state.tournamentMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 6, 9, 8, 5, 140);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 11, 14, 13, 10, 170);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 16, 19, 18, 15, 200);
                }
            }

        } else if (state.enemy.spriteName.equals("bossLarge")) {
            state.idleAtlas = game.assets.get("img/bossIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/bossAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/bossHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/bossDie.atlas", TextureAtlas.class);

            if (state.tournamentMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 6, 9, 8, 5, 140);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 11, 14, 13, 10, 170);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 16, 19, 18, 15, 200);
                }
            }

        } else if (state.enemy.spriteName.equals("goldKnightLarge")) {
            state.idleAtlas = game.assets.get("img/goldKnightIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/goldKnightAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/goldKnightHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/goldKnightDie.atlas", TextureAtlas.class);

            if (state.tournamentMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 7, 7, 7, 7, 150);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 13, 13, 13, 13, 160);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 18, 18, 18, 18, 175);
                }
            }

        } else if (state.enemy.spriteName.equals("girlLarge")) {
            state.idleAtlas = game.assets.get("img/girlIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/girlAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/girlHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/girlDie.atlas", TextureAtlas.class);

            if (state.tournamentMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 8, 4, 8, 10, 100);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 14, 9, 18, 20, 110);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 20, 14, 23, 25, 120);
                }
            }

        } else if (state.enemy.spriteName.equals("ghostLarge")) {
            state.idleAtlas = game.assets.get("img/idle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/attack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/hurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/die.atlas", TextureAtlas.class);

        } else {
            state.idleAtlas = game.assets.get("img/girl2Idle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/girl2Attack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/girl2Hurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/girl2Die.atlas", TextureAtlas.class);

            if (state.tournamentMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 10, 3, 9, 8, 100);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 15, 7, 19, 15, 115);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 23, 12, 25, 20, 125);
                }
            }
        }

        // Each animation plays at 10 frames per second from all regions of its atlas.
        state.idleAnimation = new Animation<>(0.1f, state.idleAtlas.getRegions());
        state.attackAnimation = new Animation<>(0.1f, state.attackAtlas.getRegions());
        state.hurtAnimation = new Animation<>(0.1f, state.hurtAtlas.getRegions());
        state.dieAnimation = new Animation<>(0.1f, state.dieAtlas.getRegions());

        // Atlases are compared by identity with the managed assets to pick the cell layout values
        // for that enemy.
        if (state.idleAtlas == game.assets.get("img/bronzeIdle.atlas", TextureAtlas.class)) {
            setCellLayout(30, 54, 75, 55, 0, 0);

        } else if (state.idleAtlas == game.assets.get("img/girlIdle.atlas", TextureAtlas.class) ||
                state.idleAtlas == game.assets.get("img/girl2Idle.atlas", TextureAtlas.class)) {
            setCellLayout(-5,0,0,-5,3,2);

        } else if (state.idleAtlas == game.assets.get("img/knightIdle.atlas", TextureAtlas.class) ) {
            setCellLayout(45, 55, 45, 75, 0, 0);

        } else if (state.idleAtlas == game.assets.get("img/blackIdle.atlas", TextureAtlas.class)) {
            setCellLayout(30, 180, 66, 90, 4, 0);

        } else if (state.idleAtlas == game.assets.get("img/knight2Idle.atlas", TextureAtlas.class)) {
            setCellLayout(35, 35, 36, 55, 8, 0);

        } else if (state.idleAtlas == game.assets.get("img/goldKnightIdle.atlas", TextureAtlas.class)) {
            setCellLayout(40, 50, 45, 60, 0, 10);

        } else if (state.idleAtlas == game.assets.get("img/idle.atlas", TextureAtlas.class)) {
            setCellLayout(-93, -90, -100, -110, 0, 10);

        } else if (state.idleAtlas == game.assets.get("img/bossIdle.atlas", TextureAtlas.class)) {
            setCellLayout(50, 50, 52, 55, 5, 7);
        }

        // The player always starts a level at full HP, and both HP labels are refreshed to match.
        state.player.hp = state.player.maxHp;
        bonusLabel2.setText(state.player.hp + "/" + state.player.maxHp);
        healthLabel.setText(state.enemy.hp + "/" + state.enemy.maxHp);
    }
    
    /**
     * Handles board touches during the player's turn. Each frame the touch is unprojected into
     * world space and first tested against the four neighbours of the selected tile. A hit swaps
     * the two ids, clears the selection and sets step 1 so resolveTurn looks for matches.
     * Otherwise, after the longer touchDelayFrames delay, a touch on a selectable tile moves the
     * selection to it.
     */
    private void handleTileTouch() {
    	
		// The tile you are dragging to
		touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		// Converts screen pixels to 540x960 world units so they can be compared with the tile
		// positions.
		viewport.unproject(touchPoint);
		
		
		// Swaps need only more than one frame since the last reset, so a drag from the selected
		// tile to a neighbour is picked up quickly.
		if(Gdx.input.isTouched() && frameCounter > touchDelayFrames - 14) {

			// Below - - - - - - - - - - - - - - - - - - - - - - 		
			// If the selection is not on the first row	
			if(hasSelection && selectedRow-1 >=0 && board[selectedRow][selectedCol].id != 200 && board[selectedRow-1][selectedCol].id != 200 && tutorialActive == false && arrowVisible == false) {
				
				// The neighbour is hit when the touch lies strictly inside its tileWidth by
				// tileHeight square.
				if(touchPoint.x >  board[selectedRow-1][selectedCol].startX && touchPoint.x < board[selectedRow-1][selectedCol].startX + tileWidth) {
					if(touchPoint.y >  board[selectedRow-1][selectedCol].startY && touchPoint.y < board[selectedRow-1][selectedCol].startY + tileHeight) {
											
						hasSelection = false;
							
						// Previously selected tile		
						board[selectedRow][selectedCol].started = false;
						
						// Tile switching
						swapTemp = board[selectedRow][selectedCol].id;
						// Only ids are exchanged; the tile objects and their positions stay in
						// place.
						board[selectedRow][selectedCol].id = board[selectedRow-1][selectedCol].id;
						board[selectedRow-1][selectedCol].id = swapTemp;
						
						// How long to wait including idle time
						frameCounter = 0;			
						
						// Where we are in the selection/animation process
						animationStep = 1;
						
					}
				}

			}
			
			// Below - - - - - - - - - - - - - - - - - - - - - - 		
			// If the selection is not on the last row	
			if(hasSelection && selectedRow+1 <= board.length-1 && board[selectedRow][selectedCol].id != 200 && board[selectedRow+1][selectedCol].id != 200 && tutorialActive == false) {
				// Swap toward the higher first index; this is the only direction left open while
				// arrowVisible is set.
				if(touchPoint.x >  board[selectedRow+1][selectedCol].startX && touchPoint.x < board[selectedRow+1][selectedCol].startX + tileWidth) {
					if(touchPoint.y >  board[selectedRow+1][selectedCol].startY && touchPoint.y < board[selectedRow+1][selectedCol].startY + tileHeight) {
						
						hasSelection = false;
						
						// Previously selected tile
						board[selectedRow][selectedCol].started = false;
						
						// Tile switching
						swapTemp = board[selectedRow][selectedCol].id;
						board[selectedRow][selectedCol].id = board[selectedRow+1][selectedCol].id;
						board[selectedRow+1][selectedCol].id = swapTemp;
						
						// How long to wait including idle time
						frameCounter = 0;

						// Where we are in the selection/animation process
						animationStep = 1;
						
					}
				}
			}
			
			// Below - - - - - - - - - - - - - - - - - - - - - - 		
			// If the selection is not on the first column	
			if(hasSelection && selectedCol-1 >=0 && board[selectedRow][selectedCol].id != 200 && board[selectedRow][selectedCol-1].id != 200 && arrowVisible == false) { 
				
				// Swap toward the lower second index; this is the only direction left open while
				// tutorialActive is set.
				if(touchPoint.x >  board[selectedRow][selectedCol-1].startX && touchPoint.x < board[selectedRow][selectedCol-1].startX + tileWidth) {
					if(touchPoint.y >  board[selectedRow][selectedCol-1].startY && touchPoint.y < board[selectedRow][selectedCol-1].startY + tileHeight) {
						
						hasSelection = false;
						
						// Previously selected tile
						board[selectedRow][selectedCol].started = false;
						
						// Tile switching
						swapTemp = board[selectedRow][selectedCol].id;
						board[selectedRow][selectedCol].id = board[selectedRow][selectedCol-1].id;
						board[selectedRow][selectedCol-1].id = swapTemp;
	
						// How long to wait including idle time
						frameCounter = 0;
						
						// Where we are in the selection/animation process
						animationStep = 1;
						
					}
				}
			}
			
			// Below - - - - - - - - - - - - - - - - - - - - - - 		
			// If the selection is not on the last column
			if(hasSelection && selectedCol+1 <= board.length-1 && board[selectedRow][selectedCol].id != 200 && board[selectedRow][selectedCol+1].id != 200 && tutorialActive == false && arrowVisible == false) { // move selection RIGHT
				
				if(touchPoint.x >  board[selectedRow][selectedCol+1].startX && touchPoint.x < board[selectedRow][selectedCol+1].startX + tileWidth) {
					if(touchPoint.y >  board[selectedRow][selectedCol+1].startY && touchPoint.y < board[selectedRow][selectedCol+1].startY + tileHeight) {
			
						hasSelection = false;

						// Previously selected tile
						board[selectedRow][selectedCol].started = false;
						
						// Tile switching
						swapTemp = board[selectedRow][selectedCol].id;
						board[selectedRow][selectedCol].id = board[selectedRow][selectedCol+1].id;
						board[selectedRow][selectedCol+1].id = swapTemp;
						
						// How long to wait including idle time
						frameCounter = 0;
						
						// Where we are in the selection/animation process
						animationStep = 1;
						
					}
				}
			}
		}
		
		// Selection needs a longer delay than a swap, and a swap resets frameCounter, so the touch
		// that ends a swap cannot select a new tile in the same frame.
		if(Gdx.input.isTouched() && frameCounter > touchDelayFrames) {

			// Loop through countdowns.
			for(int row = 0; row < board.length; row++) {
				for(int col = 0; col < board.length; col++) {
					 
					 // Tile selection	
					 if(touchPoint.x >  board[row][col].startX && touchPoint.x < board[row][col].startX + tileWidth) {
						 if(touchPoint.y >  board[row][col].startY && touchPoint.y < board[row][col].startY + tileHeight) { 
							
							 // Marked tiles (200), disabled tiles (attacking) and finished tiles
							 // cannot be selected.
							 if(board[row][col].id != 200 && board[row][col].attacking == false && board[row][col].finished == false) {								 
								 // Deselects the old tile even when no tile was selected, which at
								 // worst clears the flag on tile 0,0.
								 board[selectedRow][selectedCol].started = false; // deselect previous tile
			
								 // Tap audio			
								 if(hasSelection == false) { // if there is no selection, play sound
									 activateSound.play(soundVolume);
								 }			
									  
								 board[row][col].started = true; // select new tile
								 hasSelection = true;
								 
								 // Save this location so we can highlight it
								 selectedRow = row;
								 selectedCol = col;
								 
								 // Start the timer from the beginning
								 frameCounter = 0;	
							 }
						}
					}
				}
			}			
		}
	}
    
    /**
     * Copies the three special-move charges from the shared state so this screen shows the current
     * counts.
     */
    private void loadCounters() {
    	horCount = state.horRewards;
    	vertCount = state.vertRewards;
    	bullseyeCount = state.bullseyeRewards;
    }
    
    
    
    /**
     * Levels the player up when experience exceeds experienceToNext. The threshold rises by a
     * quarter plus 100; for example 600 becomes 600 + 150 + 100 = 850. Only one level is gained
     * per call. At level 2 during normal play it also highlights the avatar and adds a listener
     * that opens the character screen.
     */
    private void checkLevelUp() {
    	// check if leveled up
    	if(state.player.experience > state.player.experienceToNext) {     				
    		state.player.level++;
    		game.characterScreen.needsRefresh = true;
    		state.player.experienceToNext += Math.round(state.player.experienceToNext * 0.25F) + 100; // 25%

    		state.player.pointsLeft++;
    		
            // save the time when the level up occurred
    		levelUpTime = System.currentTimeMillis();

    		// The icon fades in over half a second; update removes it 6500 ms after levelUpTime.
    		levelUpIcon.addAction(Actions.sequence( Actions.alpha(0), Actions.fadeIn(0.5f))); // fade in arcade icon
    		stage.addActor(levelUpIcon);

    		if(state.player.level == 2 && boardLocked == false) {
    			// alert user they leveled up the first time
	    		addStatusIcon(dismissIcon);  	
	    		
	    		// level up images
				highlightImage.setSize(100, 100);
				highlightImage.setPosition(offsetX, 760);
				// Each first level-up adds one more listener to the reused highlight image; it
				// only acts while the player is at level 2.
				highlightImage.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						
						if(state.player.level == 2) {
							highlightImage.remove();
							removeHighlights();

			    			// open character screen
			    			if(state.player.pointsLeft > 0) {
			    				game.characterScreen.needsRefresh = true;
			    			}
			    			// Leaving through here keeps the level, for the same reason as the
			    			// avatar listener.
			    			isStarted = true;
						
			    			game.setScreen(game.characterScreen);						
						}
					}
				});
				
				stage.addActor(highlightImage);
				// Makes update keep pulsing the highlight until the popup is dismissed.
				bonusPending2 = true;
    		}
    	}
    }
    
    
    /**
     * Opens or closes the settings menu, with enemyStatsVisible as the open flag. Opening hides
     * the enemy banner, the special-move HUD and the tutorial labels and adds seven menu buttons.
     * Closing removes the buttons and the stat list, restores the HUD and the tutorial labels, and
     * puts the enemy banner back when the turn is at step 51 or 300. Both paths set
     * bannerAnimating so update slides the panel.
     */
    private void toggleMenu() {
    	if(enemyStatsVisible == false) {
    		enemyTurnBanner.remove();
    		
    	enemyStatsVisible = true;
    	bannerAnimating = true;
    	
	
    	backdrop.remove();
    	removeHudLabels();
		  	 			
	   	backdrop2.remove();	
    	
    	
		// The buttons are 60 pixels apart from y 450 down to 90; addMenuButton adds a 20-pixel
		// rise and a fade-in.
		addMenuButton(450, arcadeButton);	
		
		addMenuButton(390, defendButton); 	
		
		// Log in button
		addMenuButton(330, logInButton);
		
		// Help button
		addMenuButton(270, helpButton); 
		
		// Achievements
		addMenuButton(210, achievementsButton); 	
		
		addMenuButton(150, privacyButton);
		
		// Credits button
		addMenuButton(90, creditsButton); 	
		

    	// Remove bonus labels + images
    	if(active && state.arcadeMode && levelIndex == 0) { // remove labels
    		bonusLabelA.remove();
    	} 
    	
    	if(active && state.arcadeMode && levelIndex == 0) { // remove labels
    		bonusLabelB.remove();
    	}
    	
    	if(active && state.arcadeMode && levelIndex == 0) { 
    		highlightImage.remove();
    	}
    	
    	if(active && state.arcadeMode && levelIndex == 0) { 
    		bonusBanner.remove();
    	}

    	}	else { // minimize menu
    	
    	
    		// The red board cover is only restored while the enemy is playing.
    		if(animationStep == 51 || animationStep == 300) {
    			stage.addActor(enemyTurnBanner);
    		}
    		
    		

    	
    	arcadeButton.remove();
    	defendButton.remove();
    	logInButton.remove();
    	helpButton.remove();
    	achievementsButton.remove();
    	privacyButton.remove();
    	creditsButton.remove();
    	
    	enemyStatsVisible = false;
    	bannerAnimating = true;
    	
    	buttonTable.remove();
    	
	 	// The panel snaps back to slideX; update then slides it the rest of the way.
	 	bannerImage2.setPosition(slideX, 0);
		

    		// Removes whichever of the mute and unmute buttons is showing.
    		if(soundVolume > 0) {
    			attackIcon.remove();
    		} else {
    			defendIcon.remove();
    		}
    		
    		
    		hintIcon.remove();
    	
        stage.addActor(backdrop);
        stage.addActor(bonusLabel);  		        		
        stage.addActor(statusLabel);
    	stage.addActor(bullseyeCountLabel);
        stage.addActor(horImage);
        stage.addActor(vertImage);
        stage.addActor(bullseyeImage);

        // Reveal bonus labels + images
    	if(active && state.arcadeMode && levelIndex == 0) {
    		stage.addActor(bonusLabelA);
    	} 
    	
    	if(active && state.arcadeMode && levelIndex == 0) {
    		stage.addActor(bonusLabelB);
    	}
    	
    	if(active && state.arcadeMode && levelIndex == 0) { 
    		stage.addActor(highlightImage);
    	}
    	
    	if(active && state.arcadeMode && levelIndex == 0) { 
    		stage.addActor(bonusBanner);
    	}
    }
    }
    
    /**
     * Chooses three different goal resources for a random classic level. When battleStarted is
     * set, a new random order of the six resource indices is made and the flag cleared, so the
     * order is only reshuffled at the start of a battle. Each chosen resource then loads the
     * player's and the enemy's stored counter for that resource as starting progress.
     */
    private void shuffleRewards() {
    	
		rewardIndex = 0;
		
		// Shuffle collectibles
 		if(battleStarted == true) {
	        costArray = new Integer[6]; 
	        
	        for(int i=0; i < costArray.length; i++) {
	            costArray[i] = i;
	        }
	        // Arrays.asList wraps costArray directly, so shuffling the list reorders the array
	        // itself.
	        Collections.shuffle(Arrays.asList(costArray));
	        
	        battleStarted = false;
 		}
 		
 		
 		// Sets 3 rewards
	    item1Name = resourceNames[costArray[rewardIndex].intValue()];
		rewardIndex++;
		
	    item2Name = resourceNames[costArray[rewardIndex].intValue()];
		rewardIndex++;
		
	    activeAction = resourceNames[costArray[rewardIndex].intValue()];

		
			
			// Reward card 1
			if(item1Name.equals("swords")) {
				// The counter pairs match collectTiles for the player (crates use dodgeCount,
				// dodge uses blockCount) and collectTile for the enemy.
				attackCounter = state.player.hitStreak;
				dodgeCollected = state.enemy.hitCount;
				
			} else if(item1Name.equals("shields")) {
				attackCounter = state.player.missStreak;
				dodgeCollected = state.enemy.missCount;
				
			} else if(item1Name.equals("gold")) {
				attackCounter = state.player.comboCount;
				dodgeCollected = state.enemy.comboCount;
				
			} else if(item1Name.equals("crates")) {
				attackCounter = state.player.dodgeCount;
				dodgeCollected = state.enemy.shakeCount;
				
			} else if(item1Name.equals("dodge")) {
				attackCounter = state.player.blockCount;
				dodgeCollected = state.enemy.flashCount;
				
			} else if(item1Name.equals("books")) {
				attackCounter = state.player.healCount;
				dodgeCollected = state.enemy.pulseCount;
			}
		
			
		
			// Reward card 2
			if(item2Name.equals("swords")) { 
				bonusCounter = state.player.hitStreak;
				collectedSecond = state.enemy.hitCount;
				
			} else if(item2Name.equals("shields")) {
				bonusCounter = state.player.missStreak;
				collectedSecond = state.enemy.missCount;
				
			} else if(item2Name.equals("gold")) {
				bonusCounter = state.player.comboCount;
				collectedSecond = state.enemy.comboCount;
				
			} else if(item2Name.equals("crates")) {
				
				bonusCounter = state.player.dodgeCount;
				collectedSecond = state.enemy.shakeCount;
			} else if(item2Name.equals("dodge")) {
				
				bonusCounter = state.player.blockCount;
				collectedSecond = state.enemy.flashCount;
			} else if(item2Name.equals("books")) {
				
				bonusCounter = state.player.healCount;
				collectedSecond = state.enemy.pulseCount;
			}			
		
			
			// Reward card 3
			if(activeAction.equals("swords")) {
				comboCounter = state.player.hitStreak;
				bookCounter = state.enemy.hitCount;
			} else if(activeAction.equals("shields")) {
				comboCounter = state.player.missStreak;
				bookCounter = state.enemy.missCount;
			} else if(activeAction.equals("gold")) {
				comboCounter = state.player.comboCount;
				bookCounter = state.enemy.comboCount;
			} else if(activeAction.equals("crates")) {
				comboCounter = state.player.dodgeCount;
				bookCounter = state.enemy.shakeCount;
			} else if(activeAction.equals("dodge")) {
				comboCounter = state.player.blockCount;
				bookCounter = state.enemy.flashCount;
			} else if(activeAction.equals("books")) {
				comboCounter = state.player.healCount;
				bookCounter = state.enemy.pulseCount;
			}
				
    }
    
    
    /**
     * Builds the arcade replay screen: the unlocked enemy icons, a BACK button, and a score window
     * with PLAY and BACK buttons that bindLevelButton brings up. PLAY clears the stage and calls
     * show again with bonusClaimed set, so the chosen levelIndex is used and winning does not
     * advance stored progress. menuButton is reused from buildIntroOverlay, so this must only run
     * after the intro was built.
     */
    private void showHighScore() {
    	TextButton playButton = new TextButton("PLAY", state.skin, "default"); // button
		 playButton.setPosition(290, 635); 
		 playButton.setSize(80, 40);
		 
		 
		 TextButton backButton = new TextButton("BACK", state.skin, "default"); // button
		 backButton.setPosition(170, 635); 
		 backButton.setSize(80, 40);
		 
		// show level text
		Label.LabelStyle optionsStyle = new Label.LabelStyle();
		optionsStyle.font = game.titleFont;
		optionsStyle.fontColor = Color.WHITE;
		Label scoreLabel = new Label("HIGH SCORE: ", optionsStyle);
		scoreLabel.setWrap(true);
		scoreLabel.setWidth(245);
		scoreLabel.setAlignment(Align.center);
		scoreLabel.setPosition(150, 710);
    	
		// Full-screen dark overlay at 66 percent opacity behind the score window.
		Image dimOverlay = new Image(blankSprite);	
		dimOverlay.setSize(540, 960);
		dimOverlay.setPosition(0, 0);
		dimOverlay.setColor(0, 0, 0, 0.66f);
		
		Image dimOverlay2 = new Image(blankSprite);	
		dimOverlay2.setSize(250, 150);
		dimOverlay2.setPosition(95+offsetX, 610);
		dimOverlay2.setColor(0, 0, 0, 0.88f);
		
		Image windowImage = new Image(uiAtlas.findRegion("window")); // box
		windowImage.setSize(250, 150);
		windowImage.setPosition(95+offsetX, 610);
		
		// Tapping the window closes it and shows the level-select icons again.
		windowImage.addListener(new ClickListener() {    
			@Override
			public void clicked(InputEvent event, float x, float y) {

				dimOverlay.remove();
				dimOverlay2.remove();
				windowImage.remove();
				scoreLabel.remove();
				playButton.remove();
				backButton.remove();
				layoutLevelSelect();
		
				optionsTable.clearChildren();
				optionsTable.remove();
			}
		});
		
		playButton.addListener(new ClickListener() {    
       	 @Override
			public void clicked(InputEvent event, float x, float y) {
				// Clearing the stage drops every actor, including the intro widgets, before show
				// builds the level.
				stage.clear();	
	
				optionsTable.clearChildren();
				optionsTable.remove();
			
				inputReady = true;
				
				fadeIn = true;
				bonusClaimed = true;
				
				show();
			}
		});
		
		backButton.addListener(new ClickListener() {    
       	 @Override
			public void clicked(InputEvent event, float x, float y) {

				dimOverlay.remove();
				dimOverlay2.remove();
				windowImage.remove();
				scoreLabel.remove();
				playButton.remove();
				backButton.remove();
				layoutLevelSelect();
		
				optionsTable.clearChildren();
				optionsTable.remove();
			}
		});	
		
		

		// The intro's BACK button is moved down and reused; its listener still returns to the play
		// screen.
		menuButton.setPosition(220, 65);		
		stage.addActor(menuButton);

    	
    	layoutLevelSelect();
		
    	// Each enemy icon opens the level list for its group of five, starting at level 1, 6, 11
    	// and so on up to 36.
    	bronzeKnightIcon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 removeLevelIcons();	
    		
    			 levelIndex = 1;
    		     
    		     showLevelPanel(optionsTable, bronzeKnightIcon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	blackKnightIcon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 removeLevelIcons();	
    		
    			 levelIndex = 6;
    		     
    		     showLevelPanel(optionsTable, blackKnightIcon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	attackBarIcon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 removeLevelIcons();	
    		
    			 levelIndex = 11;
    		     
    		     showLevelPanel(optionsTable, attackBarIcon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	bootImage.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 removeLevelIcons();	
    		
    			 levelIndex = 16;
    		     
    		     showLevelPanel(optionsTable, bootImage, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	category5Icon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 removeLevelIcons();	
    		
    			 levelIndex = 21;
    		     
    		     showLevelPanel(optionsTable, category5Icon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});
    	
    	axeImage.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 removeLevelIcons();	
    		
    			 levelIndex = 26;
    		     
    		     showLevelPanel(optionsTable, axeImage, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	barrelImage.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 removeLevelIcons();	
    		
    			 levelIndex = 31;
    		     
    		     showLevelPanel(optionsTable, barrelImage, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	bossIcon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 removeLevelIcons();	
    		
    			 levelIndex = 36;
    		     
    		     showLevelPanel(optionsTable, bossIcon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
       	});
		
	}
    
    /**
     * Returns the stored best score for levelIndex 1 to 36; for any other index the field keeps
     * the value it held before.
     */
    private int getBestScore() {
    	
    	if(levelIndex == 1) {
    		bestScore = state.bestScore1;
    	} else if(levelIndex == 2) {
    		bestScore = state.bestScore2;	  
    	} else if(levelIndex == 3) {
    		bestScore = state.bestScore3;	  
    	} else if(levelIndex == 4) {
      		bestScore = state.bestScore4;	  
    	} else if(levelIndex == 5) {
      		bestScore = state.bestScore5;	  
    	} else if(levelIndex == 6) {
      		bestScore = state.bestScore6;	  
    	} else if(levelIndex == 7) {
    		bestScore = state.bestScore7;	  
    	} else if(levelIndex == 8) {
      		bestScore = state.bestScore8;	  
    	} else if(levelIndex == 9) {
      		bestScore = state.bestScore9;	  
    	} else if(levelIndex == 10) {
      		bestScore = state.bestScore10;	  
    	} else if(levelIndex == 11) {
      		bestScore = state.bestScore11;	  
        } else if(levelIndex == 12) {
      		bestScore = state.bestScore12;	  
        } else if(levelIndex == 13) {
      		bestScore = state.bestScore13;	  
    	} else if(levelIndex == 14) {
    		bestScore = state.bestScore14;	  
    	} else if(levelIndex == 15) {
      		bestScore = state.bestScore15;	  
    	} else if(levelIndex == 16) {
      		bestScore = state.bestScore16;	  
    	} else if(levelIndex == 17) {
      		bestScore = state.bestScore17;	  
    	} else if(levelIndex == 18) {
      		bestScore = state.bestScore18;	  
    	} else if(levelIndex == 19) {
    		bestScore = state.bestScore19;	  
    	} else if(levelIndex == 20) {
      		bestScore = state.bestScore20;	  
    	} else if(levelIndex == 21) {
      		bestScore = state.bestScore21;	  
    	} else if(levelIndex == 22) {
      		bestScore = state.bestScore22;	  
    	} else if(levelIndex == 23) {
      		bestScore = state.bestScore23;	  
        } else if(levelIndex == 24) {
      		bestScore = state.bestScore24;	  
        } else if(levelIndex == 25) {
      		bestScore = state.bestScore25;	  
    	} else if(levelIndex == 26) {
    		bestScore = state.bestScore26;	  
    	} else if(levelIndex == 27) {
      		bestScore = state.bestScore27;	  
    	} else if(levelIndex == 28) {
      		bestScore = state.bestScore28;	  
    	} else if(levelIndex == 29) {
      		bestScore = state.bestScore29;	  
    	} else if(levelIndex == 30) {
      		bestScore = state.bestScore30;	  
    	} else if(levelIndex == 31) {
    		bestScore = state.bestScore31;	  
    	} else if(levelIndex == 32) {
      		bestScore = state.bestScore32;	  
    	} else if(levelIndex == 33) {
      		bestScore = state.bestScore33;	  
    	} else if(levelIndex == 34) {
      		bestScore = state.bestScore34;	  
        } else if(levelIndex == 35) {
      		bestScore = state.bestScore35;	  
        } else if(levelIndex == 36) {
      		bestScore = state.bestScore36;	  
        } 

    	
    	return bestScore;
    	
    }


    /** Builds the pre-game overlay with the mode title, the opponents and the start, back and replay buttons. */
    private void buildIntroOverlay() {
        // The guard builds the overlay once per level; inputReady is cleared at the end and set
        // again by finishTurn and the replay buttons.
        if (!inputReady) return;

        // Headline and subline are filled per mode below and shown in starInfo at the top.
        Label headline = new Label("", new Label.LabelStyle(game.defaultFont, Color.NAVY));
        Label subline  = new Label("", new Label.LabelStyle(game.defaultFont, Color.NAVY));

        Table starInfo = new Table();
        starBg = new Image(uiAtlas.findRegion("window"));
        starBg.setSize(250f, 125f);
        starBg.setPosition(offsetX + 95f, 775f);

        starInfo.top();
        starInfo.setFillParent(true);
        Image introBg = new Image(backgroundSprite2);
        introBg.setSize(540f, 960f);
        stage.addActor(introBg);
        Image leftThumb = new Image(atlas.findRegion(state.player.avatarName));
        Label vs = new Label("VS", new Label.LabelStyle(game.defaultFont, Color.WHITE));
        Table vsBar = new Table();

        vsBar.top();
        vsBar.setFillParent(true);



        stage.addActor(starBg);
        Image ladder = new Image(atlas2.findRegion("ladder"));

        // Replay button
        nextButton = new TextButton("REPLAY A LEVEL", state.skin, "default");


        // Tutorial button
        exitButton  = new TextButton("TUTORIAL", state.skin, "default");

        // tournament opponent portrait for the current round
        if (state.tournamentMode) {
            // For tournaments the stored opponent for the round, plus the suffix Large, is written
            // to the play screen's enemy.
            if (state.getRound() == 1 ) {
                game.playScreen.enemy.spriteName = game.loadingScreen.preferences.getString("cpu1") + "Large";
            } else if (state.getRound() == 2 ) {
                game.playScreen.enemy.spriteName = game.loadingScreen.preferences.getString("cpu8") + "Large";
            } else if (state.getRound() == 3 ) {
                game.playScreen.enemy.spriteName = game.loadingScreen.preferences.getString("cpu11") + "Large";
            }
        }
        Image rightThumb = new Image(atlas.findRegion(state.enemy.spriteName));

        // compose header
        if (state.arcadeMode) {
            // 1. TITLE & LEVEL LABELS (Top of screen)
            headline.setText("ARCADE MODE");
            // Level 0 is labelled as the tutorial.
            subline.setText("LEVEL " + levelIndex);
            if (levelIndex == 0) subline.setText("TUTORIAL");

            // 2. THE VS BAR
            vsBar.add(leftThumb).expandX().padTop(350).padLeft(150f).maxSize(75f, 75f);
            vsBar.add(vs).expandX().padTop(350);
            vsBar.add(rightThumb).expandX().padTop(350).padRight(150f).maxSize(75f, 75f);
            stage.addActor(vsBar);
            // The ladder image drops 20 pixels per level, for example to y 355 at level 10.
            ladder.setPosition(425, 555 - (levelIndex * 20));
            stage.addActor(ladder);

            // 3. THE BUTTONS
            nextButton.setPosition(170, 120);
            nextButton.setSize(200, 40);
            // Fades the button in while it slides down 20 pixels over half a second.
            nextButton.addAction(Actions.sequence(
                Actions.alpha(0f),
                Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -20, 0.5f, Interpolation.pow5Out))
            ));
            // REPLAY removes the intro widgets and opens the level-select screen.
            nextButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    nextButton.remove();
                    restartButton.remove();
                    ribbonImage.remove();
                    menuButton.remove();
                    exitButton.remove();
                    rightThumb.remove();
                    leftThumb.remove();
                    vs.remove();
                    vsBar.remove();
                    starInfo.remove();
                    starBg.remove();
                    ladder.remove();
                    showHighScore();
                }
            });

            stage.addActor(nextButton);

            exitButton.setPosition(170, 60);
            exitButton.setSize(200, 40);
            exitButton.addAction(Actions.sequence(
                    Actions.alpha(0f),
                    Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -20, 0.5f, Interpolation.pow5Out))
            ));


            // TUTORIAL restarts the screen on level 0 as a replay.
            exitButton.addListener(new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {

                    levelIndex = 0; // reset the ladder depth
                    stage.clear(); // shred the entire UI in one pass
                    optionsTable.clearChildren();
                    optionsTable.remove();
                    inputReady = true;
                    fadeIn = true;
                    bonusClaimed = true;
                    show();
                }
            });
            stage.addActor(exitButton);

        } else if (state.tournamentMode) {
            headline.setText("TOURNAMENT");
            subline.setText("ROUND " + state.getRound());
            leftThumb.setPosition(offsetX+ 80, 560);
            stage.addActor(leftThumb);
            vsBar.add(vs).expandX().padTop(350);
            stage.addActor(vsBar);
            rightThumb.setPosition(540 - offsetX - 180, 560);
            stage.addActor(rightThumb);
        } else {
            headline.setText("CLASSIC MODE");
            subline.setText("LEVEL " + state.getLevel());

            leftThumb.setPosition(offsetX + 80, 560);
            stage.addActor(leftThumb);

            vsBar.add(vs).expandX().padTop(350);
            stage.addActor(vsBar);

            rightThumb.setPosition(540 - offsetX - 180, 560);
            stage.addActor(rightThumb);
        }
        starInfo.add(headline).expandX().padTop(90);
        starInfo.row();
        starInfo.add(subline).expandX().padTop(5);
        stage.addActor(starInfo);


        // back to menu
        menuButton = new TextButton("BACK", state.skin, "default");
        menuButton.setPosition(220, 180);
        menuButton.setSize(100, 40);

        menuButton.addAction(Actions.sequence(
                Actions.alpha(0f),
                Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -20, 0.5f, Interpolation.pow5Out))
        ));
        menuButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // Backing out of arcade refunds the stamina that starting the level cost.
                if (state.arcadeMode) state.setStamina(state.getStamina() + state.getStaminaCost());
               game.setScreen(game.playScreen);
            }
        });
        stage.addActor(menuButton);

        // ribbon, then the start button
        stage.addActor(ribbonImage);
        restartButton = new TextButton("START", state.skin, "default");
        restartButton.setPosition(195, 300);
        restartButton.setSize(150, 40);

        restartButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The tutorial level refunds its stamina cost.
                if ((levelIndex == 0)) state.setStamina(state.getStamina()+ state.getStaminaCost());

                frameCounter = 0;
                // Setting active lets matches score and turns the tutorial script on.
                active = true;
                nextButton.remove();
                exitButton.remove();
                restartButton.remove();
                ribbonImage.remove();
                menuButton.remove();
                introBg.remove();
                rightThumb.remove();
                leftThumb.remove();
                vs.remove();
                vsBar.remove();
                starInfo.remove();
                starBg.remove();
                ladder.remove();
                backgroundMusic.play();
                // Classic quests resync goal one's counter with the player's totals before play.
                if (state.classicMode && !bonusMode) {
                    setRewardCategory(goalType);
                    System.out.println("classic move faked");
                }
            }
        });
        stage.addActor(restartButton);

        inputReady = false;
    }

    /** Removes the level-select icons from the stage. */
    private void removeLevelIcons() {
      // remove the progress label

        progressLabel.remove();

        // remove the level icons
        bronzeKnightIcon.remove();
        blackKnightIcon.remove();
        attackBarIcon.remove();

        bootImage.remove();
        category5Icon.remove();
        axeImage.remove();
        barrelImage.remove();
        bossIcon.remove();
    }


    /**
     * Clamps each side's goal progress to its target, refreshes the six count labels and sets the
     * met flags. A target of 0 counts as met, so a one-goal level is won once goal one is reached;
     * for example 10/10 swords with goals 10, 0, 0 sets firstSetComplete. When all enemy counts
     * reach their targets the level is lost.
     */
    private void updateGoals() {
        // first goal
        if (attackCounter > goalCount1)     attackCounter = goalCount1;
        firstGoalLabel.setText(attackCounter + "/" + goalCount1);
        if (attackCounter >= goalCount1)  bonusEnabled = true;

        // second goal
        if (bonusCounter > goalCount2)     bonusCounter = goalCount2;
        levelLabel.setText(bonusCounter + "/" + goalCount2);
        // The goalCount2 > 0 check keeps unused goals from raising the met flag.
        if (bonusCounter >= goalCount2 && goalCount2 > 0)  comboLocked = true;

        // third goal
        if (comboCounter > goalCount3)     comboCounter = goalCount3;
        goldLabel.setText(comboCounter + "/" + goalCount3);
        if (comboCounter >= goalCount3 && goalCount3 > 0) goldGoalMet = true;

        // Check if the first set of goals is completed
        if (attackCounter >= goalCount1 && bonusCounter >= goalCount2 && comboCounter >= goalCount3 ) {
            firstGoalTime = System.currentTimeMillis();
            firstSetComplete = true;
            // hide the description label
            descriptionLabel.remove();
            descriptionLabel.setText("");
        }

        // second set of goals
        if (dodgeCollected > goalCount1)     dodgeCollected = goalCount1;
        conditionLabel4.setText(dodgeCollected + "/" + goalCount1);
        if (dodgeCollected >= goalCount1)  animating = true;

        if (collectedSecond > goalCount2)     collectedSecond = goalCount2;
        conditionLabel5.setText(collectedSecond + "/" + goalCount2);
        if (collectedSecond >= goalCount2 && goalCount2 > 0)  cratesGoalMet = true;

        if (bookCounter > goalCount3)     bookCounter = goalCount3;
        booksLabel.setText(bookCounter + "/" + goalCount3);
        if (bookCounter >= goalCount3 && goalCount3 > 0) booksGoalMet = true;

        // The enemy meeting all targets is a loss; update shows game over after delayStart plus
        // one second.
        if (dodgeCollected >= goalCount1 && collectedSecond >= goalCount2 && bookCounter >= goalCount3) {
            delayStart = System.currentTimeMillis();
            barFull2 = true;
            dead = true;
        }
    }

    /**
     * Writes the three charge counts into their labels.
     */
    private void updateCounts() {
        bonusLabel.setText("x" + horCount);
        statusLabel.setText("x" + vertCount);
        bullseyeCountLabel.setText("x" + bullseyeCount);

    }

    /**
     * Makes the enemy's move. With cascades on, a roll from enemy level plus 45 up to 99 decides
     * whether large shapes are searched first: above 85 L and T shapes, above 70 lines of five and
     * four. For example an enemy of level 10 rolls 55 to 99. clickCount then orders the
     * small-shape searches. The finders only act while canMatch is true and clear it after their
     * first match, so the first search to succeed decides the move.
     */
    private void rollTurn() {
        matchFound = false;
// ---------- with cascades on, a random roll may try the larger match shapes first ----------
        if (cascadeEnabled && (!state.arcadeMode || !boardLocked)) {
            effectFrame = MathUtils.random(state.enemy.level + 45, 99);
            if (effectFrame > 85) {
                findMatches();
                resolveMatches();
            } else if (effectFrame > 70) {
                findVerticalFiveMatches();
                findHorizontalFiveMatches();
                findHorizontalFourMatches();
                findFourMatches();
            }
            if (clickCount == 1) {
                findCrossMatches();
                checkMatches();
                findThreeMatches();
            }
            if (clickCount == 2) {
                findCrossMatches();
                findThreeMatches();
                checkMatches();
            }
        } else {
            // vanilla behaviour
            checkMatches();
            findThreeMatches();
        }
        // ----------------------------------------------------------------
        canMatch = false;
        // matchFound is set by checkMatches, findThreeMatches, findFourMatches and the four- and
        // five-line finders; the L, T and cross finders set matchFound2 instead.
        if(matchFound) {
            animationStep = 3;

        } else {
            // With no match, the turn goes to the player (step 0) and is counted; when an extra
            // move was earned outside the tutorial, the enemy banner step runs again.
            if(!actionTaken || boardLocked) {          // nothing to resolve …
                animationStep = 0;
                isEnemyTurn = true;  // … so it is the enemy’s move
            } else animationStep = 51;
        }
    }

    /**
     * Creates the board for the mode and level. Classic grows from 4x4 with 4 kinds to 8x8 with 6
     * kinds, arcade level 0 uses the tutorial board, and tournaments always use 8x8 with 6 kinds.
     * The offset argument centres smaller boards where an 8-wide board starts, for example 6x6 at
     * offset 50 spans x 120 to 420. actionTaken is cleared so a rebuilt board does not count as an
     * earned extra move.
     */
    private void createLevelBoard() {
        if(state.classicMode) {
            if (state.getLevel() == 1) createBoard(4, 4,4, effectPower1);
            else if (state.getLevel() > 1 && state.getLevel() < 5) createBoard(5, 5,5, columnCount);
            else if (state.getLevel() == 5 || state.getLevel() == 6)
                createBoard(6, 6, 5, bonusCount);
            else if(state.getLevel() > 6 && state.getLevel() < 10) createBoard(7, 7,6, delayFrames);
            else createBoard(8, 8,6,0);
        }
        if(state.arcadeMode) {
       if(levelIndex == 0)  createBoard2(4, 4,4, effectPower1);
       if(levelIndex == 1 || levelIndex == 2)   createBoard(6, 6,5, bonusCount);
       else if (levelIndex == 3 || levelIndex == 4)
                createBoard(7, 7, 5, delayFrames);
            else if(levelIndex == 5 || levelIndex == 6) createBoard(7, 7,6, delayFrames);
            else if(levelIndex > 6) createBoard(8, 8,6,0);
        }
        if(state.tournamentMode) createBoard(8, 8,6,0);
        // reset the action flag
        actionTaken = false;
    }

    /**
     * Fills the name-to-sprite map used by random classic goals; the keys must match
     * resourceNames.
     */
    private void registerIcons() {
        iconSprites.put("swords",  attackSprite);
        iconSprites.put("shields", shieldSprite);
        iconSprites.put("gold",    goldSprite);
        iconSprites.put("dodge",   dodgeSprite);
        iconSprites.put("crates",  crateSprite);
        iconSprites.put("books",   bookSprite);

    }

/**
 * Enemy search for T shapes of seven tiles: a line of five crossed at its middle by a line of
 * three, completed by one swap into the crossing. For each of four orientations it checks the six
 * tiles that must equal the moving tile, swaps it in, marks all seven with 200 and collects seven.
 */
public void resolveMatches() {
    // loop through every cell on the grid
    for (int row = 0; row < board.length; row++) {
        for (int col = 0; col < board.length; col++) {
            if (board[row][col].id == 100) continue;
            // five in a line at col - 1, crossed by three at row + 2 (col - 1 .. col - 3)
            if (row + 4 < board.length && col - 3 >= 0) {
                // Example: the line of five sits at second index c-1 on first indexes row to
                // row+4, and the tile at (row+2, c) moves into it, joining the arm that runs to
                // c-3.
                if (board[row][col - 1].id == board[row + 1][col - 1].id &&
                board[row][col - 1].id == board[row + 2][col].id &&
                        board[row][col - 1].id == board[row + 3][col - 1].id &&
                        board[row][col - 1].id == board[row + 4][col - 1].id &&
                        board[row][col - 1].id == board[row + 2][col - 2].id &&
                        board[row][col - 1].id == board[row + 2][col - 3].id) {

                    if (canMatch) {
                        collectTile(row, col - 1, 7);
                        playTileSound(row, col - 1);
                        actionTaken = true;

                        // The swap runs before marking, so the moved tile is part of the marked
                        // group.
                        int temp = board[row + 2][col].id;
                        board[row + 2][col].id = board[row + 2][col - 1].id;
                        board[row + 2][col - 1].id = temp;

                        // mark the matched tiles for clearing
                        for (int i = 0; i < 5; i++) {
                            board[row + i][col - 1].id = 200;
                        }
                        for (int i = 0; i < 3; i++) {
                            board[row + 2][col - 1 - i].id = 200;
                        }
                        matchFound2 = true;
                        canMatch = false;
                        matchCount++;
                    }
                }
            }
            // five in a line at col + 1, crossed by three at row + 2 (col + 1 .. col + 3)
            if (row + 4 < board.length && col + 3 < board.length) {
                if (board[row][col + 1].id == board[row + 1][col + 1].id &&
                        board[row][col + 1].id == board[row + 2][col].id &&
                        board[row][col + 1].id == board[row + 3][col + 1].id &&
                        board[row][col + 1].id == board[row + 4][col + 1].id &&
                        board[row][col + 1].id == board[row + 2][col + 2].id &&
                        board[row][col + 1].id == board[row + 2][col + 3].id) {

                    if (canMatch) {
                        collectTile(row, col + 1, 7);
                        playTileSound(row, col + 1);
                        actionTaken = true;

                        int temp = board[row + 2][col].id;
                        board[row + 2][col].id = board[row + 2][col + 1].id;
                        board[row + 2][col + 1].id = temp;

                        // mark the matched tiles for clearing
                        for (int i = 0; i < 5; i++) {
                            board[row + i][col + 1].id = 200;
                        }
                        for (int i = 0; i < 3; i++) {
                            board[row + 2][col + 1 + i].id = 200;
                        }
                        matchFound2 = true;
                        canMatch = false;
                        matchCount++;
                    }
                }
            }
            // five in a line at row + 1, crossed by three at col + 2 (row + 1 .. row + 3)
            if (row + 3 < board.length && col + 4 < board.length) {
                if (board[row][col + 2].id == board[row + 1][col].id &&
                board[row][col + 2].id == board[row + 1][col + 1].id &&
                        board[row][col + 2].id == board[row + 1][col + 3].id &&
                        board[row][col + 2].id == board[row + 1][col + 4].id &&
                        board[row][col + 2].id == board[row + 2][col + 2].id &&
                        board[row][col + 2].id == board[row + 3][col + 2].id) {

                    if (canMatch) {
                        collectTile(row, col + 2, 7);
                        playTileSound(row, col + 2);
                        actionTaken = true;

                        int temp = board[row][col + 2].id;
                        board[row][col + 2].id = board[row + 1][col + 2].id;
                        board[row + 1][col + 2].id = temp;

                        // mark the matched tiles for clearing
                        for (int i = 0; i < 5; i++) {
                            board[row + 1][col + i].id = 200;
                        }
                        for (int i = 0; i < 3; i++) {
                            board[row + 1 + i][col + 2].id = 200;
                        }
                        matchFound2 = true;
                        canMatch = false;
                        matchCount++;
                    }
                }
            }
            // five in a line at row + 2, crossed by three at col + 2 (row .. row + 2)
            if (row + 3 < board.length && col + 4 < board.length) {
                if (board[row][col + 2].id == board[row + 1][col + 2].id &&
                        board[row][col + 2].id == board[row + 3][col + 2].id &&
                        board[row][col + 2].id == board[row + 2][col].id &&
                        board[row][col + 2].id == board[row + 2][col + 1].id &&
                        board[row][col + 2].id == board[row + 2][col + 3].id &&
                        board[row][col + 2].id == board[row + 2][col + 4].id) {

                    if (canMatch) {
                        collectTile(row, col + 2, 7);
                        playTileSound(row, col + 2);
                        actionTaken = true;

                        int temp = board[row + 2][col + 2].id;
                        board[row + 2][col + 2].id = board[row + 3][col + 2].id;
                        board[row + 3][col + 2].id = temp;

                        // mark the matched tiles for clearing
                        for (int i = 0; i < 5; i++) {
                            board[row + 2][col + i].id = 200;
                        }
                        for (int i = 0; i < 3; i++) {
                            board[row + i][col + 2].id = 200;
                        }
                        matchFound2 = true;
                        canMatch = false;
                        matchCount++;
                    }
                }
            }
        }
    }

}

    /**
     * Calls update on every marked tile (id 200); step 3 runs this each frame so marked tiles can
     * play out before the drop.
     */
    public void updateMarkedTiles() {
        for (int x = 0; x < board.length; x++) {
            for (int y = 0; y < board.length; y++) {
                if (board[x][y].id == 200)
                    board[x][y].update();
            }
        }
    }
	
		
	/**
	 * Player-side L shapes of five: a line of three along each index sharing a corner tile, in
	 * four orientations. Each hit collects five (through collectTiles on the player's turn), marks
	 * both arms with 200 and sets matchFound2, and unless cascades are disabled it also grants an
	 * extra move. At tutorial step 17 the left-and-down corner ends the extra-move lesson.
	 */
	public void clearCrossMatches() {
    	
    	for (int row = 0; row < board.length; row++) {
    		
			for (int col = 0; col < board.length; col++) {
				
	            if (board[row][col].id == 100) continue; // skip empty slots
	            
                //CORNER: right and down
                if (col + 2 < board.length
                    && row + 2 < board.length
                    &&   board[row][col].id == board[row][col+1].id
                    && board[row][col].id == board[row][col+2].id &&
                    board[row][col].id == board[row+1][col].id &&
                    board[row][col].id == board[row+2][col].id) {
                    
          		      	// During the player's turn matches go to the player's side; otherwise they
          		      	// count for the enemy.
          		      	if (specialMode){
              	   			collectTiles(row, col, 5);
              	   		}else{
              	   			collectTile(row, col, 5);
              	   		}
          		      	playTileSound(row, col);
       	      
                    // The extra move, and the achievement during the player's turn, only apply
                    // while cascades are allowed.
                    if (!cascadeDisabled){
                        actionTaken = true;
                        if (specialMode){
                      	   achievementPending = true;
                         }
                   }
                    // Mark both arms as cleared
                    for (int i = 0; i < 3; i++) board[row][col + i].id = 200;
                    for (int i = 0; i < 3; i++) board[row + i][col].id = 200;

                    matchFound2 = true;
                }
                
                //CORNER: left and down
                if (col - 2 >= 0
                    && row + 2 < board.length
                    &&   board[row][col].id == board[row][col-1].id
                    && board[row][col].id == board[row][col-2].id &&
                    board[row][col].id == board[row+1][col].id &&
                    board[row][col].id == board[row+2][col].id) {
                    
          		      	if (specialMode){
              	   			collectTiles(row, col, 5);
              	   		}else{
              	   			collectTile(row, col, 5);
              	   		}
          		      	playTileSound(row, col);
       	      
                    if (!cascadeDisabled){
                        actionTaken = true;
                        if (specialMode){
                      	   achievementPending = true;
                         }
                   }
                    // Mark both arms as cleared
                    for (int i = 0; i < 3; i++) board[row][col - i].id = 200;
                    for (int i = 0; i < 3; i++) board[row + i][col].id = 200;

                    matchFound2 = true;
                    
                    // This exact shape finishes the second extra-move lesson; the banner and sound
                    // are triggered here instead of by resolveTurn.
                    if (state.arcadeMode && active && levelIndex == 0 && tutorialStep == 17){
						bonusLabelA.setText("");
							bonusLabelB.setText("Tap the screen to continue");
							setAllSelected(true);
							removeHighlights();
							alpha = 0;
		    		
							extraTurnShowing = true;
		    		
							startTime = System.currentTimeMillis();
							
							extraTurnSound.play(soundVolume);
							
							tutorialStep++;
							alphaLevel = 0.5f;
							lastActionTime = System.currentTimeMillis();
				}
                }
                
                //CORNER: right and up
                if (col + 2 < board.length
                    && row - 2 >= 0
                    &&   board[row][col].id == board[row][col+1].id
                    && board[row][col].id == board[row][col+2].id &&
                    board[row][col].id == board[row-1][col].id &&
                    board[row][col].id == board[row-2][col].id) {
            		      	if (specialMode){
                	   			collectTiles(row, col, 5);
                	   		}else{
                	   			collectTile(row, col, 5);
                	   		}
            		      	playTileSound(row, col);
                	   		
           		      if (!cascadeDisabled){
    	                    actionTaken = true;
    	                    if (specialMode){
  		                      	   achievementPending = true;
  		                      } 	
                    }
                    // Mark both arms as cleared
                    for (int i = 0; i < 3; i++) board[row][col + i].id = 200;
                    for (int i = 0; i < 3; i++) board[row - i][col].id = 200;

                    matchFound2 = true;
                    
                }
                
                //CORNER: left and up
                if (col - 2 >= 0
                    && row - 2 >= 0
                    &&   board[row][col].id == board[row][col-1].id
                    && board[row][col].id == board[row][col-2].id &&
                    board[row][col].id == board[row-1][col].id &&
                    board[row][col].id == board[row-2][col].id) {
            		      	if (specialMode){
                	   			collectTiles(row, col, 5);
                	   		}else{
                	   			collectTile(row, col, 5);
                	   		}
            		      	playTileSound(row, col);
                	   		
           		      if (!cascadeDisabled){
    	                    actionTaken = true;
    	                    if (specialMode){
  		                      	   achievementPending = true;
  		                      } 	
                    }
                    // Mark both arms as cleared
                    for (int i = 0; i < 3; i++) board[row][col - i].id = 200;
                    for (int i = 0; i < 3; i++) board[row - i][col].id = 200;

                    matchFound2 = true;
                    
                }
                
			}
    	}
		
    }
    
    /**
     * Marks every line of three along the first index and collects three for each; no extra move
     * is granted. During the tutorial, at step 6 the planted sword column ends the attack lesson
     * and opens the highlight over the enemy HP.
     */
    public void clearVerticalTriples() {
    	
    	for(int row = 0; row < board.length; row++) {

    		for(int col = 0; col < board.length; col++) {
    			if (board[row][col].id == 100) continue; // skip empty slots
    			
    			//VERTICAL CHECK
    			if (row + 2 < board.length){
        			// Longer lines also match here at each start position, but the five- and
        			// four-tile checks run earlier in resolveTurn and mark those tiles first.
        			if(board[row][col].id ==  board[row+1][col].id &&
        					board[row][col].id ==  board[row+2][col].id) 
        			{
        		      if (specialMode){
        	   			collectTiles(row, col, 3);
        	   		}else{
        	   			collectTile(row, col, 3);
        	   		}
        		      
        		      playTileSound(row, col);
        		      
        		      for (int i = 0; i < 3; i++) {
        		    	    board[row + i][col].id = 200;
        		    	}
        		      
        		      matchFound2 = true;
        		      
        		      if (state.arcadeMode && active && levelIndex == 0 && tutorialStep == 6){
          				bonusLabelA.setText("Nice job! \nThe enemy has taken some damage! \nThe enemy shield bar is now empty.");
          				bonusLabelB.setText("Tap the screen to continue");
          				tutorialStep++;
          				alphaLevel = 0.5f;
          				removeHighlights();
          				setAllSelected(true);
          				arrowVisible = false;
          				tutorialActive = true;
          				
          				// Moves the highlight over the enemy's HP bar to point at the damage.
          				highlightImage.setPosition(540 - offsetX - 105, 738);
          				highlightImage.setSize(110, 24);
          				lastActionTime = System.currentTimeMillis();
          			}
        			} 
    			} 
    	}}
    	
    }
    
	/**
	 * Marks every line of three along the second index and collects three for each. During the
	 * tutorial, step 1 (the first sword row) and step 10 (the dodge lesson) are advanced here.
	 */
	public void clearHorizontalTriples() {
		
		for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {

            	if (board[row][col].id == 100) continue; // skip empty slots
            	
				 if(col + 2 < board.length && 
						 board[row][col].id ==  board[row][col+1].id &&
						 board[row][col].id ==  board[row][col+2].id){ 

        		      if (specialMode){
            	   			collectTiles(row, col, 3);
            	   		}else{
            	   			collectTile(row, col, 3);
            	   		}
						
        		      playTileSound(row, col);
        		      
        		      for (int i = 0; i < 3; i++) {
        		    	    board[row][col + i].id = 200;

        		    	}
        		      matchFound2 = true;
        		      
        		      if (state.arcadeMode && active && levelIndex == 0){
        		    	  if (tutorialStep == 1){
        		    	    tutorialStep++;
       				bonusLabelA.setText("Matching swords fills your attack bar.  When your bar is full, you will perform an attack.");
        				bonusLabelB.setText("Now the enemy will take a turn.\nTap the screen to continue.");
        				setAllSelected(true);
       	  			// The highlight is added back before the texts change so step 2 can pulse it.
       	  			stage.addActor(highlightImage);
         	   			removeHighlights();
          	   			alphaLevel = 0.5f;
          	   			lastActionTime = System.currentTimeMillis();
        		    	  }
        		    	  
        		    	  //dodge
        		    	  if (tutorialStep == 10){
                				bonusLabelA.setText("Your attack did not damage the enemy but the enemy dodge bar is now empty.");
                				bonusLabelB.setText("Tap the screen to continue");
                				removeHighlights();
                				setAllSelected(true);
                				tutorialStep++;
                				alphaLevel = 0.5f;
                				lastActionTime = System.currentTimeMillis();
                			}
        		      }

				 }
			}
		}
	}

	/**
	 * Marks lines of four along the first index, collects four and grants an extra move unless
	 * cascades are disabled. At tutorial step 15 it shows the extra-move banner as part of the
	 * lesson.
	 */
	public void clearVerticalQuads() {
        	for(int row = 0; row < board.length; row++) {
        		for(int col = 0; col < board.length; col++) {

    				if(board[row][col].id == 100) continue; // skip empty slots
    				
        			if(row + 3 < board.length){
        				if(board[row][col].id ==  board[row+1][col].id &&  
        						board[row][col].id ==  board[row+2][col].id && 
        						board[row][col].id ==  board[row+3][col].id) 
        					{

                  		      if (specialMode){
                      	   			collectTiles(row, col, 4);
                      	   		}else{
                      	   			collectTile(row, col, 4);
                      	   		}
                  		      playTileSound(row, col);
                                
        		if (!cascadeDisabled){
                            actionTaken = true;
                            if (specialMode){
                          	   achievementPending = true;
                             }
                       }
        		      for (int i = 0; i < 4; i++) {
        		    	    board[row + i][col].id = 200;
        		    	}
        		      
        		      matchFound2 = true;
        		      
        		      if (state.arcadeMode && active && levelIndex == 0 && tutorialStep == 15){
      					bonusLabelA.setText("There are other tile combinations that result in extra moves.  Let's try one more");
      					bonusLabelB.setText("Tap the screen to continue");
      					setAllSelected(true);
      					setAllHighlighted(true);
      					removeHighlights();
      					alpha = 0;
      		    		
      					extraTurnShowing = true;
      					startTime = System.currentTimeMillis();
      					extraTurnSound.play(soundVolume);
      			
      					tutorialStep++;
      					alphaLevel = 0.5f;
      					lastActionTime = System.currentTimeMillis();
              		}
        					}
                		} 
                	} 
        	} 
    }
    
    /**
     * Marks lines of four along the second index, collects four and grants an extra move unless
     * cascades are disabled.
     */
    public void clearHorizontalQuads() {
		
        	for(int row = 0; row < board.length; row++) {

        		for(int col = 0; col < board.length; col++) {
    				if(board[row][col].id == 100) continue; // skip empty slots

        			if(col + 3 < board.length){
		        	if(board[row][col].id ==  board[row][col+ 1].id &&  
		        			board[row][col].id ==  board[row][col+2].id && 
		        			board[row][col].id ==  board[row][col+3].id) 
		        	{ 

		        		      if (specialMode){
		                      	   			collectTiles(row, col, 4);
		                      	   		}else{
		                      	   			collectTile(row, col, 4);
		                      	   		} 
		        		      playTileSound(row, col);
                		      
                		        if (!cascadeDisabled){
                                    actionTaken = true;
                                    if (specialMode){
                                  	   achievementPending = true;
                                     }
                               }
		                      
		      		      for (int i = 0; i < 4; i++) {
		      		    	    board[row][col + i].id = 200;
		      		    	}
		      		      
		      		      matchFound2 = true;
        			}}}} 
    }

    
    /**
     * Marks lines of five along the first index, collects five and grants an extra move unless
     * cascades are disabled.
     */
    public void clearVerticalFives() {
         	for(int row = 0; row < board.length; row++) {
        		for(int col = 0; col < board.length; col++) {
    				if(board[row][col].id == 100) continue; // skip empty slots
    				
        			if(row + 4 < board.length){
	        			if(board[row][col].id ==  board[row+1][col].id &&  
	        					board[row][col].id ==  board[row+2][col].id && 
	        					board[row][col].id ==  board[row+3][col].id && 
	        					board[row][col].id ==  board[row+4][col].id) 
	        			{
	        				if (specialMode){
	                 	   			collectTiles(row, col, 5);
	                 	   		}else{
	                 	   			collectTile(row, col, 5);
	                 	   		}
	        				playTileSound(row, col);
		                      
		        		      if (!cascadeDisabled){
		                              actionTaken = true;
		                              if (specialMode){
		                            	   achievementPending = true;
		                               }
		                         }
	        					
		        		      for (int i = 0; i < 5; i++) {
		        		    	    board[row + i][col].id = 200;
		        		    	}
		        		      
		        		      matchFound2 = true;
	        			}}}
        }	
	}
    
    /**
     * Marks lines of five along the second index, collects five and grants an extra move unless
     * cascades are disabled.
     */
    public void clearHorizontalFives() {

        	for(int row = 0; row < board.length; row++) {

        		for(int col = 0; col < board.length; col++) {
    				if(board[row][col].id == 100) continue; // skip empty slots
    				
        			if(col + 4 < board.length){
		        	if(board[row][col].id ==  board[row][col+1].id &&  
		        			board[row][col].id ==  board[row][col+2].id && 
		        			board[row][col].id ==  board[row][col+3].id && 
		        			board[row][col].id ==  board[row][col+4].id) 
		        	{ 
		        		      if (specialMode){
		                      	   			collectTiles(row, col, 5);
		                      	   		}else{
		                      	   			collectTile(row, col, 5);
		                      	   		} 
		        		      playTileSound(row, col);
                		      
                		        if (!cascadeDisabled){
                                        actionTaken = true;
                                        if (specialMode){
                                      	   achievementPending = true;
                                         }
                                   }
	        				
		        		      for (int i = 0; i < 5; i++) {
		        		    	    board[row][col + i].id = 200;
		        		    	}
		        		      
		        		      matchFound2 = true;
        			}}}}
    	
    }
    
    /**
     * Looks for matches already on the board after a swap or drop. With cascades on, the shapes
     * are checked from largest to smallest so big shapes are marked before the line finders run.
     * Any match sends the board to step 3. Otherwise, outside the tutorial, it checks for possible
     * moves: an earned extra move (actionTaken) keeps the same side playing and shows the banner,
     * no extra move hands control to the enemy banner step, and no possible move rebuilds the
     * board.
     */
    public void resolveTurn() {
    	matchFound2 = false;
    	comboCount = 0;
    	
    	if (cascadeEnabled){
    		checkMatches2();
    		clearCornerMatches();
    		clearCrossMatches();
    		clearVerticalFives();
    		clearHorizontalFives();
    		clearVerticalQuads();
    		clearHorizontalQuads();
    		clearTeeMatches();
    		clearVerticalTriples();
			clearHorizontalTriples();
    	} else {
    		clearVerticalTriples();
			clearHorizontalTriples();
    	}

    	// Returning here leaves the decision for the next pass once the marked tiles have dropped.
    	if (matchFound2) {
    		animationStep = 3;
    		return; 
    	}

    	if (!boardLocked){
    		countPossibleMoves();
    		// --- TURN DECISION ---
    		if (hasPossibleMove) {
    			// No extra move: the enemy banner starts and its delay counts from now.
    			if (!actionTaken){
    				animationStep = 51;
    				enemyTurnStart = System.currentTimeMillis();
    			}else{
        			// The line clears run again before the decision, which may mark lines of three
        			// still on the board.
        			clearVerticalTriples();
           			clearHorizontalTriples();
      	    		
    				// The player keeps the turn at step 0, while the enemy gets canMatch back and
    				// moves again through step 51.
    				if (specialMode){
    					animationStep = 0; 
    				}else {
    					canMatch = true; 
    					animationStep = 51; 
    					enemyTurnStart = System.currentTimeMillis();
    				}
    				
    				alpha = 0;
    				// The banner is not shown once the level is won.
    				if (!firstSetComplete){
    			    		extraTurnShowing = true;
    			    		
    					startTime = System.currentTimeMillis();
    					extraTurnSound.play(soundVolume);
    				}
    				
    		        if(achievementPending){
    		        	try {
    	                	game.playServices.unlockAchievement(13);
    	                } catch (NullPointerException e) { 
    	    	    	    		System.out.println ("Not connected to Google");
    	    	        }
    		     	    achievementPending = false;
    		    	}
    		     	
    		        // Cleared so the next turn does not count as an extra move again.
    		        actionTaken = false; 
    			}
    		} else {
    			// No possible move: a new board is made and resolved from step 1.
    			createLevelBoard();
    			animationStep = 1;
    		}
    	} else {
    		// In the locked tutorial control always returns to the player, or the board is rebuilt
    		// if no move is left.
    		countPossibleMoves();
    		 if (hasPossibleMove) {
    			animationStep = 0;
    	    	} else {
    	    		createLevelBoard();
        			animationStep = 1;
    		    } 
    	}
    }
    
    /**
     * Player-side T shapes of five: a line of three with a two-tile arm from its middle or its
     * end, in four orientations. Each hit collects five, marks the five tiles and grants an extra
     * move unless cascades are disabled.
     */
    public void clearCornerMatches() {

        	for(int row = 0; row < board.length; row++) {
        		for(int col = 0; col < board.length; col++) {
    				if(board[row][col].id == 100) continue; // skip empty slots
    				
        			//TOPLEFT
        				if(row + 2 < board.length && col - 2 >= 0){
		        			// Line of three along the first index at c, with an arm from its
		        			// middle (row+1) toward c-1 and c-2.
		        			if(board[row][col].id ==  board[row + 1][col].id &&  
		        					board[row][col].id ==  board[row + 2][col].id && 
		        					board[row][col].id ==  board[row + 1][col - 1].id &&
		        					board[row][col].id ==  board[row + 1][col - 2].id){ 

			        				if (specialMode){
			                 	   			collectTiles(row, col, 5);
			                 	   		}else{
			                 	   			collectTile(row, col, 5);
			                 	   		} 
			        				playTileSound(row, col);
			                        
			            		      if (!cascadeDisabled){
			                                  actionTaken = true;
			                                  if (specialMode){
			                                	   achievementPending = true;
			                                   }
			                             }
       				
			        				  for (int i = 0; i < 3; i++) {
			        		    	    board[row + i][col].id = 200;
			        		    	}
			        				  for (int i = 0; i < 3; i++) {
				        		    	    board[row + 1][col - i].id = 200;
				        		    	}
		        		      
			        				  matchFound2 = true;
        					
		        				}} 
	            	
	        			//TOPRIGHT
        				if(row + 2 < board.length && col + 2 < board.length){
		            		 if(board[row][col].id ==  board[row + 1][col].id &&  
		            			board[row][col].id ==  board[row + 2][col].id && 
		            			board[row][col].id ==  board[row + 1][col + 1].id &&
		            			board[row][col].id ==  board[row + 1][col + 2].id)
		            	   {

        	    	    if (specialMode){
        	         	   			collectTiles(row, col, 5);
        	         	   		}else{
        	         	   			collectTile(row, col, 5);
        	         	   		} 
        	    	    playTileSound(row, col);
                	    	
	            		      if (!cascadeDisabled){
			                                  actionTaken = true;
			                                  if (specialMode){
			                                	   achievementPending = true;
			                                   }
			                             }
        	    	
			        				  for (int i = 0; i < 3; i++) {
			        		    	    board[row + 1][col + i].id = 200;
			        		    	} 
			        				  for (int i = 0; i < 3; i++) {
				        		    	    board[row + i][col].id = 200;
				        		    	} 
			        		      
				        				  matchFound2 = true;
        					
		        		}}

            	//BOTTOMRIGHT
            			 if(row + 2 < board.length && col + 2 < board.length){
		            		 if(board[row][col].id ==  board[row][col + 1].id &&  
		            			board[row][col].id ==  board[row][col + 2].id && 
		            			board[row][col].id ==  board[row + 1][col + 1].id &&
		            			board[row][col].id ==  board[row + 2][col + 1].id)
		            	   {

        	    	    if (specialMode){
        	         	   			collectTiles(row, col, 5);
        	         	   		}else{
        	         	   			collectTile(row, col, 5);
        	         	   		} 
        	    	    playTileSound(row, col);
	                        
	            		if (!cascadeDisabled){
			                                  actionTaken = true;
			                                  if (specialMode){
			                                	   achievementPending = true;
			                                   }
			                             }
         	    	
			        				  for (int i = 0; i < 3; i++) {
			        		    	    board[row + i][col + 1].id = 200;
			        		    	} 
			        				  for (int i = 0; i < 3; i++) {
				        		    	    board[row][col + i].id = 200;
				        		    	} 
			        		      
				        				  matchFound2 = true;
        					
		        		}}

            	//BOTTOMLEFT
            			 if(row + 2 < board.length && col + 2 < board.length){
		            		 // Line of three at c+1 whose end (row+2) carries one tile on each
		            		 // side, at c and c+2.
		            		 if(board[row][col + 1].id ==  board[row + 1][col + 1].id &&  
		            			board[row][col + 1].id ==  board[row + 2][col + 1].id && 
		            			board[row][col + 1].id ==  board[row + 2][col].id &&
		            			board[row][col + 1].id ==  board[row + 2][col + 2].id)
		            	   {
		            		if (specialMode){
		         	   			collectTiles(row, col + 1, 5);
		         	   		}else{
		         	   			collectTile(row, col + 1, 5);
		         	   		}
		            		playTileSound(row, col + 1);
			         	   		
			        				if (!cascadeDisabled){
			                                  actionTaken = true;
			                                  if (specialMode){
			                                	   achievementPending = true;
			                                   }
			                             }
         	    	
			        				  for (int i = 0; i < 3; i++) {
			        		    	    board[row + i][col + 1].id = 200;
			        		    	} 
			        				  for (int i = 0; i < 3; i++) {
				        		    	    board[row + 2][col + i].id = 200;
				        		    	} 
			        		      
				        				  matchFound2 = true;
        					
		        		}}
    				}} 
    }
    
    /**
     * Plus shapes of five: a line of three along the first index with one tile on each side of its
     * middle. It marks all five and always grants an extra move, even when cascades are disabled.
     */
    public void clearTeeMatches() {

    	for (int row = 0; row < board.length; row++) {

        	for(int col = 0; col < board.length; col++) {
        	
        	// Plus shape: column of three with one tile on each side of its middle
        	if (row + 2 < board.length && col - 1 >= 0 && col + 1 < board.length){
        		if(board[row][col].id ==  board[row + 1][col].id &&  
                   board[row][col].id ==  board[row + 2][col].id && 
                   board[row][col].id ==  board[row + 1][col - 1].id && 
                   board[row][col].id ==  board[row + 1][col + 1].id)
                   {

        	    	    if (specialMode){
        	         	   			collectTiles(row, col, 5);
        	         	   		}else{
        	         	   			collectTile(row, col, 5);
        	         	   		} 
        	    	    playTileSound(row, col);
                	    	
        				        actionTaken = true;
        				        if (specialMode){
                					 achievementPending = true;
                				}
	            				  for (int i = 0; i < 3; i++) {
	            		    	    board[row + i][col].id = 200;        				      
	        				 	    }
	        				  board[row + 1][col + 1].id = 200;
	        				  board[row + 1][col - 1].id = 200;
    		      
        				      matchFound2 = true;
        			}}
            	}}
    	
    }

    /**
     * T shapes of seven: a line of five along one index crossed at its middle by a line of three
     * along the other. Each hit collects seven and marks the tiles, and grants an extra move
     * unless cascades are disabled.
     */
    public void checkMatches2() {
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board.length; j++) {
                if (board[i][j].id == 100) continue;
                // T-shapes with the bar of five along the first index
                if (i + 4 < board.length && j - 2 >= 0 &&
                    board[i][j].id == board[i+1][j].id && board[i][j].id == board[i+2][j].id &&
                    board[i][j].id == board[i+3][j].id && board[i][j].id == board[i+4][j].id &&
                    board[i][j].id == board[i+2][j-1].id && board[i][j].id == board[i+2][j-2].id) {
                    if (specialMode) collectTiles(i, j, 7); else collectTile(i, j, 7);
                    playTileSound(i, j);
                    if (!cascadeDisabled) { actionTaken = true; if(specialMode) achievementPending = true; }
                    for (int k = 0; k < 5; k++) board[i + k][j].id = 200;
                    for (int k = 0; k < 3; k++) board[i + 2][j - k].id = 200;
                    matchFound2 = true;
                }
                if (i + 4 < board.length && j + 2 < board.length &&
                    board[i][j].id == board[i+1][j].id && board[i][j].id == board[i+2][j].id &&
                    board[i][j].id == board[i+3][j].id && board[i][j].id == board[i+4][j].id &&
                    board[i][j].id == board[i+2][j+1].id && board[i][j].id == board[i+2][j+2].id) {
                    if (specialMode) collectTiles(i, j, 7); else collectTile(i, j, 7);
                    playTileSound(i, j);
                    if (!cascadeDisabled) { actionTaken = true; if(specialMode) achievementPending = true; }
                    for (int k = 0; k < 5; k++) board[i + k][j].id = 200;
                    for (int k = 0; k < 3; k++) board[i + 2][j + k].id = 200;
                    matchFound2 = true;
                }
                // T-shapes with the bar of five along the second index
                if (i + 2 < board.length && j - 2 >= 0 && j + 2 < board.length &&
                    board[i][j].id == board[i+1][j].id && board[i][j].id == board[i+2][j].id &&
                    board[i][j].id == board[i][j+1].id && board[i][j].id == board[i][j+2].id &&
                    board[i][j].id == board[i][j-1].id && board[i][j].id == board[i][j-2].id) {
                    if (specialMode) collectTiles(i, j, 7); else collectTile(i, j, 7);
                    playTileSound(i, j);
                    if (!cascadeDisabled) { actionTaken = true; if(specialMode) achievementPending = true; }
                    for (int k = 0; k < 3; k++) { board[i + k][j].id = 200; board[i][j - k].id = 200; board[i][j + k].id = 200; }
                    matchFound2 = true;
                }
                if (i - 2 >= 0 && j - 2 >= 0 && j + 2 < board.length &&
                    board[i][j].id == board[i-1][j].id && board[i][j].id == board[i-2][j].id &&
                    board[i][j].id == board[i][j+1].id && board[i][j].id == board[i][j+2].id &&
                    board[i][j].id == board[i][j-1].id && board[i][j].id == board[i][j-2].id) {
                    if (specialMode) collectTiles(i, j, 7); else collectTile(i, j, 7);
                    playTileSound(i, j);
                    if (!cascadeDisabled) { actionTaken = true; if(specialMode) achievementPending = true; }
                    for (int k = 0; k < 3; k++) { board[i - k][j].id = 200; board[i][j - k].id = 200; board[i][j + k].id = 200; }
                    matchFound2 = true;
                }
            }
        }
    }

    /**
     * Closes a level when the screen is hidden. In arcade and tournament wins it turns bar
     * differences into gold and XP, offers a chest when the crate bar is full, and stores a score.
     * In classic it takes gold and XP earned as the difference from the level-start totals. It
     * then resets every per-level field, clears the stage and both players' counters, and sets
     * fadeIn and inputReady so show builds a new level next time.
     */
    void finishTurn() {
        if ((state.arcadeMode || state.tournamentMode) && firstSetComplete) {
            // Gold is the player's gold bar minus the enemy's; for example 100 and -40 give 60,
            // and nothing is paid when the enemy's bar is longer.
            if (goldBar.getWidth() > goldBarMirror.getWidth() * -1) {
                gold = (int) (goldBar.getWidth() + goldBarMirror.getWidth());
            }
            if (state.tournamentMode) {
                game.bracketScreen.setGoldEarned(gold);
                game.bracketScreen.reward1Pending = true;
            } else game.transitionScreen.setGoldEarned(gold);
            if (bannerImage.getWidth() > bookBarMirror.getWidth() * -1) {
                // XP is the book bar difference plus a bonus of the book bar times intelligence
                // times 0.2; for example 100, -30 and intelligence 5 give 70 + 100 = 170.
                xpEarned = (int) (bannerImage.getWidth() + bookBarMirror.getWidth()) + ((int) (bannerImage.getWidth() * (state.player.intelligence * 0.2f)));
            }
            if (state.tournamentMode) {
                game.bracketScreen.setBonusXp(xpEarned);
                game.bracketScreen.reward2Pending = true;
            } else game.transitionScreen.setBonusXp(xpEarned);
            state.player.experience += xpEarned;
            checkLevelUp();
            // A full crate bar (146) unlocks the reward chest on the next screen.
            if (bonusThresholdBar.getWidth() >= 146) {
                if (state.tournamentMode) {
                    game.bracketScreen.setRewardChestShown(true);
                    game.bracketScreen.reward3Pending = true;
                } else if (state.arcadeMode) game.transitionScreen.setShowReward(true);
            }
            if (bonusClaimed) state.bonusClaimed = true; else state.bonusClaimed = false;
            if (!state.tournamentMode && active && firstSetComplete) {
                // Score is 1000 minus 10 per turn plus gold and XP; for example 12 turns, 60 gold
                // and 170 XP give 1110. It is kept per arcade level when higher.
                pendingLevel = 1000 - (turnCount * 10) + (gold + xpEarned);
                if (levelIndex == 1) {
                    if (pendingLevel > state.bestScore1) { state.bestScore1 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 2) {
                    if (pendingLevel > state.bestScore2) { state.bestScore2 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 3) {
                    if (pendingLevel > state.bestScore3) { state.bestScore3 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 4) {
                    if (pendingLevel > state.bestScore4) { state.bestScore4 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 5) {
                    if (pendingLevel > state.bestScore5) { state.bestScore5 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 6) {
                    if (pendingLevel > state.bestScore6) { state.bestScore6 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 7) {
                    if (pendingLevel > state.bestScore7) { state.bestScore7 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 8) {
                    if (pendingLevel > state.bestScore8) { state.bestScore8 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 9) {
                    if (pendingLevel > state.bestScore9) { state.bestScore9 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 10) {
                    if (pendingLevel > state.bestScore10) { state.bestScore10 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 11) {
                    if (pendingLevel > state.bestScore11) { state.bestScore11 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 12) {
                    if (pendingLevel > state.bestScore12) { state.bestScore12 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 13) {
                    if (pendingLevel > state.bestScore13) { state.bestScore13 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 14) {
                    if (pendingLevel > state.bestScore14) { state.bestScore14 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 15) {
                    if (pendingLevel > state.bestScore15) { state.bestScore15 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 16) {
                    if (pendingLevel > state.bestScore16) { state.bestScore16 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 17) {
                    if (pendingLevel > state.bestScore17) { state.bestScore17 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 18) {
                    if (pendingLevel > state.bestScore18) { state.bestScore18 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 19) {
                    if (pendingLevel > state.bestScore19) { state.bestScore19 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 20) {
                    if (pendingLevel > state.bestScore20) { state.bestScore20 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 21) {
                    if (pendingLevel > state.bestScore21) { state.bestScore21 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 22) {
                    if (pendingLevel > state.bestScore22) { state.bestScore22 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 23) {
                    if (pendingLevel > state.bestScore23) { state.bestScore23 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 24) {
                    if (pendingLevel > state.bestScore24) { state.bestScore24 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 25) {
                    if (pendingLevel > state.bestScore25) { state.bestScore25 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 26) {
                    if (pendingLevel > state.bestScore26) { state.bestScore26 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 27) {
                    if (pendingLevel > state.bestScore27) { state.bestScore27 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 28) {
                    if (pendingLevel > state.bestScore28) { state.bestScore28 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 29) {
                    if (pendingLevel > state.bestScore29) { state.bestScore29 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 30) {
                    if (pendingLevel > state.bestScore30) { state.bestScore30 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 31) {
                    if (pendingLevel > state.bestScore31) { state.bestScore31 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 32) {
                    if (pendingLevel > state.bestScore32) { state.bestScore32 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 33) {
                    if (pendingLevel > state.bestScore33) { state.bestScore33 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 34) {
                    if (pendingLevel > state.bestScore34) { state.bestScore34 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 35) {
                    if (pendingLevel > state.bestScore35) { state.bestScore35 = pendingLevel; game.transitionScreen.newHighScore = true; }
                } else if (levelIndex == 36) {
                    if (pendingLevel > state.bestScore36) { state.bestScore36 = pendingLevel; game.transitionScreen.newHighScore = true; }
                }
                game.transitionScreen.score = pendingLevel;
                state.saveProgress();
                // A replayed level does not count as newly completed.
                state.levelComplete = !bonusClaimed;
                pendingLevel = 0;
            }
        } else {
            if (state.classicMode) {
                // Rewards are the difference between the player's totals and those stored at level start
                int playerGold = state.getGold();
                int startGold = state.goldAtStart;
                // Rewards never go negative when the totals are lower than at the start.
                if (playerGold > startGold) gold = playerGold - startGold; else gold = 0;
                game.transitionScreen.setGoldEarned(gold);
                int playerXp = state.player.experience;
                int startXp = state.xpAtStart;
                if (playerXp > startXp) xpEarned = playerXp - startXp; else xpEarned = 0;
                game.transitionScreen.setBonusXp(xpEarned);
                checkLevelUp();
            }
        }
        // From here on every per-level flag, bar and widget is put back to its starting value for
        // the next show.
        dead = false;
        bonusPending2 = false;
        turnsLeftLabel.setText("Turns left: " + (maxTurns - turnCount));
        turnsLeftLabel.setColor(Color.WHITE);
        setAllSelected(false);
        setAllHighlighted(false);
        readyForTurn = true;
        boardLocked = false;
        minTileKind = 2;
        highlightImage.remove();
        highlightImage.setPosition(offsetX, 670);
        highlightImage.setSize(190, 28);
        comboActive = false;
        tutorialActive = false;
        bonusLabelB.setText("");
        alphaLevel = 0.5f;
        barMarker.setPosition(262, 673);
        tutorialStep = 0;
        pendingLevel = 0;
        bonusClaimed = false;
        gold = 0;
        xpEarned = 0;
        bonusMode = false;
        energyBar.setWidth(0);
        buttonsEnabled = true;
        slideX = -180;
        buttonTable.remove();
        bannerImage2.setPosition(slideX, 0);
        turnCount = 0;
        enemyStatsVisible = false;
        comboCount2 = 0;
        gameWon = false;
        gameLost = false;
        levelUpIcon.remove();
        cellPadY = 0;
        selectedRow = 0;
        selectedCol = 0;
        descriptionLabel.setText("");
        bonusEnabled = false;
        comboLocked = false;
        goldGoalMet = false;
        booksGoalMet = false;
        cratesGoalMet = false;
        rewardChestShown = false;
        fadeAlpha = 270;
        panelY = (boardBaseY + 200);
        rewardItemY = 0;
        alignOffset = 0;
        cascadeEnabled = false;
        descriptionLabel.setColor(Color.GOLD);
        boardTable2.clearChildren();
        boardTable.clearChildren();
        // Clearing the stage drops all actors; show adds the ones it needs again when fadeIn is
        // set.
        stage.clear();
        state.player.resetCounters();
        state.enemy.resetCounters();
        firstSetComplete = false;
        barFull = false;
        active = false;
        inputReady = true;
        hasSelection = false;
        animationStep = 1;
        matchFound2 = false;
        barFull2 = false;
        isDefendShowing = false;
        isSkipShowing = false;
        state.player.hp = state.player.maxHp;
        state.enemy.hp = 100;
        matchFound = false;
        canMatch = true;
        bonusRound = false;
        isHurtShowing = false;
        isDeathShowing = false;
        fadeIn = true;
        attackBarImage.setWidth(0);
        firstBarTrack.setWidth(0);
        goldBar.setWidth(0);
        comboBar.setWidth(0);
        bonusThresholdBar.setWidth(0);
        bannerImage.setWidth(0);
        blueBarRight.setWidth(0);
        attackBar.setWidth(0);
        goldBarMirror.setWidth(0);
        cyanBarRight.setWidth(0);
        brownBarRight.setWidth(0);
        bookBarMirror.setWidth(0);
        // Stats are reset to the basic enemy; setupLevel sets the real ones for the next level.
        setEnemyStats(1, 1, 1, 1, 1, 100);
    }

    /**
     * Lets tiles fall and refills the board. Each pass moves non-empty tiles into an empty slot
     * (id 100) at the next lower second index; because j ascends, a tile moved down leaves a gap
     * that the next tile fills in the same pass. Empty slots at the top second index get a random
     * kind, from minTileKind upward while the board is locked. The method calls itself until a
     * pass changes nothing, then sets step 1 so resolveTurn checks the new board.
     */
    public void dropTiles() {
        matchCount = 0;
        boolean dropped = false;
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board.length; j++) {
                if (board[i][j].id != 100 && j - 1 >= 0 && board[i][j - 1].id == 100) {
                    swapTemp = board[i][j].id; board[i][j].id = board[i][j - 1].id; board[i][j - 1].id = swapTemp;
                    dropped = true;
                }
            }
        }
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board.length; j++) {
                if (board[i][j].id == 100 && j == board.length - 1) {
                    // With 8 kinds, ids 7 and 8 are drawn as swords by drawBoard, so a refilled
                    // tile ends up a sword 3 times in 8.
                    if (!boardLocked) board[i][j].id = MathUtils.random(1, tileTypeCount);
                    else board[i][j].id = MathUtils.random(minTileKind, tileTypeCount);
                    dropped = true;
                }
            }
        }
        if (dropped) dropTiles();
        animationStep = 1;
    }

    /**
     * Sets the attacking flag on every tile; drawBoard greys flagged tiles and handleTileTouch
     * refuses to select them.
     */
    private void setAllSelected(boolean v) {
        for (int i = 0; i < board.length; i++)
            for (int j = 0; j < board.length; j++)
                board[i][j].attacking = v;
    }

    /**
     * Sets the finished flag on every tile; handleTileTouch refuses to select finished tiles.
     */
    private void setAllHighlighted(boolean v) {
        for (int i = 0; i < board.length; i++)
            for (int j = 0; j < board.length; j++)
                board[i][j].finished = v;
    }

    /**
     * Enemy search for lines of four along the second index with one tile displaced by one step of
     * the first index, at position col+1 or col+2, above or below. It swaps that tile into the
     * line, marks the four tiles, collects four and grants an extra move. Only the first hit is
     * used because canMatch is cleared.
     */
    public void findHorizontalFourMatches() {
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {
                if (board[row][col].id != 100) {
                    if (row + 1 < board.length && col + 3 < board.length) {
                        // Row of four whose tile at col + 1 sits one row below
                        if (board[row][col].id == board[row + 1][col + 1].id &&
                            board[row][col].id == board[row][col + 2].id &&
                            board[row][col].id == board[row][col + 3].id && // Match all four
                            canMatch) {

                            collectTile(row, col,4); // Collect 4 tiles
                            playTileSound(row, col);
                            actionTaken = true;

                            // Switching 2 tiles
                            int temp2 = board[row][col + 1].id;
                            board[row][col + 1].id = board[row + 1][col + 1].id;
                            board[row + 1][col + 1].id = temp2;
                            // Mark the matched tiles for removal (all four)
                            for (int i = 0; i < 4; i++) {
                                board[row][col + i].id = 200; // Unique id for matched tiles
                            }
                            matchFound = true;
                            canMatch = false;
                        }
                        // Row of four whose tile at col + 2 sits one row below
                        else if (board[row][col].id == board[row][col + 1].id &&
                                 board[row][col].id == board[row + 1][col + 2].id &&
                                 board[row][col].id == board[row][col + 3].id&& // Match all four
                                 canMatch) {

                            // Handle the match
                            collectTile(row, col,4); 			// Collect 4 tiles
                            playTileSound(row, col);
                            actionTaken = true;

                            int temp2 = board[row + 1][col + 2].id;
                            board[row + 1][col + 2].id = board[row][col + 2].id;
                            board[row][col + 2].id = temp2;

                            for (int i = 0; i < 4; i++) {
                                board[row][col + i].id = 200; // Unique id for matched tiles
                            }

                            matchFound = true;
                            canMatch = false;
                        }
                    }
                    // 2nd horizontal
                    if (row - 1 >= 0 && col + 3 < board.length) {
                        // Row of four whose tile at col + 1 sits one row above
                        if (board[row][col].id == board[row - 1][col + 1].id &&
                            board[row][col].id == board[row][col + 2].id &&
                            board[row][col].id == board[row][col + 3].id && // Match all four
                            canMatch) {

                            collectTile(row, col, 4); // Collect 4 tiles
                            playTileSound(row, col);

                            int temp2 = board[row][col + 1].id;
                            board[row][col + 1].id = board[row - 1][col + 1].id;
                            board[row - 1][col + 1].id = temp2;

                            for (int i = 0; i < 4; i++) {
                                board[row][col + i].id = 200; // Unique id for matched tiles
                            }

                            actionTaken = true;
                            matchFound = true;
                            canMatch = false;
                        }
                        // Row of four whose tile at col + 2 sits one row above
                        else if (board[row][col].id == board[row][col + 1].id &&
                                 board[row][col].id == board[row - 1][col + 2].id &&
                                 board[row][col].id == board[row][col + 3].id&&
                                 canMatch) {

                            collectTile(row, col,4); // Collect 4 tiles
                            playTileSound(row, col);
                            actionTaken = true;

                            int temp2 = board[row - 1][col + 2].id;
                            board[row - 1][col + 2].id = board[row][col + 2].id;
                            board[row][col + 2].id = temp2;

                            for (int i = 0; i < 4; i++) {
                                board[row][col + i].id = 200; // Unique id for matched tiles
                            }
                            matchFound = true;
                            canMatch = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Enemy search for lines of five along the first index whose middle tile (row+2) sits one step
     * to the side on the second index. The side tile is swapped in, five tiles are marked and
     * collected, and an extra move is granted.
     */
    public void findVerticalFiveMatches() {
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {
                if (board[row][col].id != 100) {
                    // Column of five whose tile at row + 2 sits one column to the right
                    if (row + 4 < board.length && col + 1 < board.length) {
                        if (board[row][col].id == board[row + 1][col].id &&
                            board[row][col].id == board[row + 2][col+1].id &&
                            board[row][col].id == board[row + 3][col].id &&
                            board[row][col].id == board[row + 4][col].id && // Match all five
                            canMatch) {

                            collectTile(row, col, 5); // Collect 5 tiles
                            playTileSound(row, col);
                            actionTaken = true;

                            // Switching 2 tiles
                            int temp2 = board[row+2][col].id;
                            board[row+2][col].id = board[row+2][col+1].id;
                            board[row+2][col+1].id = temp2;
                            // Mark the matched tiles for removal (all five)
                            for (int i = 0; i < 5; i++) {
                                board[row + i][col].id = 200; // Unique id for matched tiles
                            }
                            matchFound = true;
                            canMatch = false;
                            matchCount++;
                        }
                    }
                    // 2nd vertical check
                    if (row + 4 < board.length && col - 1 >= 0) {
                        // Column of five whose tile at row + 2 sits one column to the left
                        if (board[row][col].id == board[row + 1][col].id &&
                            board[row][col].id == board[row + 2][col-1].id &&
                            board[row][col].id == board[row + 3][col].id &&
                            board[row][col].id == board[row + 4][col].id && // Match all five
                            canMatch) {

                            collectTile(row, col, 5); // Collect 5 tiles
                            playTileSound(row, col);
                            actionTaken = true;

                            // Switching 2 tiles
                            int temp2 = board[row+2][col].id;
                            board[row+2][col].id = board[row+2][col-1].id;
                            board[row+2][col-1].id = temp2;
                            // Mark the matched tiles for removal (all five)
                            for (int i = 0; i < 5; i++) {
                                board[row + i][col].id = 200; // Unique id for matched tiles
                            }
                            matchFound = true;
                            canMatch = false;
                            matchCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Enemy search for lines of five along the second index whose middle tile (col+2) sits one
     * step away on the first index. The tile is swapped in, five are marked and collected, and an
     * extra move is granted.
     */
    public void findHorizontalFiveMatches() {
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {
                if (board[row][col].id != 100) {
                    if (row + 1 < board.length && col + 4 < board.length) {
                        // Row of five whose tile at col + 2 sits one row below
                        if (board[row][col].id == board[row][col + 1].id &&
                            board[row][col].id == board[row + 1][col + 2].id &&
                            board[row][col].id == board[row][col + 3].id &&
                            board[row][col].id == board[row][col + 4].id && // Match all five
                            canMatch) {

                            collectTile(row, col, 5); // Collect 5 tiles
                            playTileSound(row, col);
                            actionTaken = true;

                            // Switching 2 tiles
                            int temp2 = board[row][col + 2].id;
                            board[row][col + 2].id = board[row + 1][col + 2].id;
                            board[row + 1][col + 2].id = temp2;
                            // Mark the matched tiles for removal (all five)
                            for (int i = 0; i < 5; i++) {
                                board[row][col + i].id = 200; // Unique id for matched tiles
                            }
                            matchFound = true;
                            canMatch = false;
                            matchCount++;
                        }
                    }
                    // 2nd horizontal
                    if (row - 1 >= 0 && col + 4 < board.length) {
                        // Row of five whose tile at col + 2 sits one row above
                        if (board[row][col].id == board[row][col + 1].id &&
                            board[row][col].id == board[row - 1][col + 2].id &&
                            board[row][col].id == board[row][col + 3].id &&
                            board[row][col].id == board[row][col + 4].id && // Match all five
                            canMatch) {

                            collectTile(row, col, 5); // Collect 5 tiles
                            playTileSound(row, col);
                            actionTaken = true;

                            // Switching 2 tiles
                            int temp2 = board[row][col + 2].id;
                            board[row][col + 2].id = board[row - 1][col + 2].id ;
                            board[row - 1][col + 2].id = temp2;
                            // Mark the matched tiles for removal (all five)
                            for (int i = 0; i < 5; i++) {
                                board[row][col + i].id = 200; // Unique id for matched tiles
                            }

                            matchFound = true;
                            canMatch = false;
                            matchCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Enemy search for crossing lines of three completed by one swap: a line along the first index
     * and a line along the second index share one tile. Four layouts are checked; each swaps in
     * the missing tile, marks both lines (five tiles, the crossing once per line) and collects
     * five. It sets matchFound2, so rollTurn does not see these hits through matchFound.
     */
    public void findCrossMatches() {
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {
                if (board[row][col].id != 100) {
                    // Vertical line of three on one column crossed by a horizontal line on row + 1,
                    // completed by swapping one tile into the crossing point
                    if (row + 2 < board.length && col - 3 >= 0) {
                        // The tile at (row+1, col) is swapped into the crossing (row+1, col-1),
                        // completing the line at col-1 and the line toward col-3.
                        if (board[row][col - 1].id == board[row + 1][col].id && // Tile to swap into the crossing point
                            board[row][col - 1].id == board[row + 2][col - 1].id && // Match the vertical line
                            board[row][col - 1].id == board[row + 1][col - 2].id && // Match the horizontal line
                            board[row][col - 1].id == board[row + 1][col - 3].id && // Match the horizontal
                            canMatch) {

                            collectTile(row, col - 1, 5); // Collect 5 tiles
                            playTileSound(row, col - 1);
                            actionTaken = true;

                            // Switching 2 tiles
                            int temp2 = board[row + 1][col].id;
                            board[row + 1][col].id = board[row + 1][col - 1].id;
                            board[row + 1][col - 1].id = temp2;

                            // Mark the matched tiles with a unique ID (200 in this case)
                            for (int i = 0; i < 3; i++) {
                                board[row + i][col - 1].id = 200; // Vertical match
                            }
                            for (int i = 0; i < 3; i++) {
                                board[row + 1][col - 1 - i].id = 200; // Horizontal match
                            }

                            matchFound2 = true;
                            canMatch = false;
                            matchCount++;
                        }

                        if (board[row][col - 2].id == board[row + 1][col - 3].id &&
                            board[row][col - 2].id == board[row + 2][col - 2].id &&
                            board[row][col - 2].id == board[row + 1][col - 1].id &&
                            board[row][col - 2].id == board[row + 1][col].id && // Match the horizontal line
                            canMatch) {

                            collectTile(row, col - 2, 5); // Collect 5 tiles
                            playTileSound(row, col - 2);
                            actionTaken = true;

                            // Switching 2 tiles
                            int temp2 =  board[row+1][col - 2].id;
                            board[row+1][col - 2].id = board[row+1][col - 3].id;
                            board[row+1][col - 3].id = temp2;


                            for (int i = 0; i < 3; i++) {
                                board[row + i][col - 2].id = 200; // Vertical match
                            }
                            for (int i = 0; i < 3; i++) {
                                board[row + 1][col - i].id = 200; // Horizontal match
                            }

                            matchFound2 = true;
                            canMatch = false;
                            matchCount++;
                        }
                    }
                    // 2nd corner
                    if (row + 3 < board.length && col - 2 >= 0) {
                        // Tile at the top of column col - 1 swaps down into the crossing point on row + 1
                        if (board[row][col - 1].id == board[row + 2][col - 1].id &&
                            board[row][col - 1].id == board[row + 3][col - 1].id &&
                            board[row][col - 1].id == board[row + 1][col].id &&
                            board[row][col - 1].id == board[row + 1][col - 2].id &&
                            canMatch) {

                            collectTile(row, col - 1, 5); // Collect 5 tiles
                            playTileSound(row, col - 1);
                            actionTaken = true;

                            // Switching 2 tiles
                            int temp2 = board[row][col - 1].id;
                            board[row][col - 1].id = board[row + 1][col - 1].id;
                            board[row + 1][col - 1].id = temp2;


                            for (int i = 0; i < 3; i++) {
                                board[row + 1 + i][col - 1].id = 200; // Vertical match
                            }
                            for (int i = 0; i < 3; i++) {
                                board[row + 1][col - i].id = 200; // Horizontal match
                            }

                            matchFound2 = true;
                            canMatch = false;
                            matchCount++;
                        }
                        // Tile at row + 3 of column col - 1 swaps up into the crossing point on row + 2
                        if (board[row][col - 1].id == board[row + 1][col - 1].id &&
                            board[row][col - 1].id == board[row + 3][col - 1].id &&
                            board[row][col - 1].id == board[row + 2][col].id &&
                            board[row][col - 1].id == board[row + 2][col - 2].id && // Match the horizontal line
                            canMatch) {

                            collectTile(row, col - 1, 5); // Collect 5 tiles
                            playTileSound(row, col - 1);
                            actionTaken = true;

                            // Switching 2 tiles
                            int temp2 = board[row + 2][col - 1].id;
                            board[row + 2][col - 1].id = board[row + 3][col - 1].id;
                            board[row + 3][col - 1].id = temp2;


                            for (int i = 0; i < 3; i++) {
                                board[row + i][col - 1].id = 200; // Vertical match
                            }
                            for (int i = 0; i < 3; i++) {
                                board[row + 2][col - i].id = 200; // Horizontal match
                            }

                            matchFound2 = true;
                            canMatch = false;
                            matchCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the tutorial board. Kinds are drawn from 2 up so no sword appears by chance, and
     * while tutorialStep is below 20 every tile is disabled (greyed and unselectable); show then
     * plants the selectable sword tiles.
     */
    private void createBoard2(int width, int height, int tileTypeCount, float offset) {
        this.tileTypeCount = tileTypeCount;
        board = new Countdown[width][height];  // Allocate memory for the board
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {
                currentTile = new Countdown(this, MathUtils.random(2, tileTypeCount),
                                            tileWidth * row + offsetX + boardBaseX + offset,
                                            tileHeight * col + boardBaseY + offset);
                board[row][col] = currentTile;
                // Only the tiles planted by the tutorial are enabled; everything else stays
                // unselectable.
                if (tutorialStep < 20) {
                    board[row][col].attacking = true;
                }
            }
        }
    }


    // Tiles with id 100 are skipped; tiles taken by a match are set to 200.
    public void findThreeMatches()
    {
        // Enemy search for lines of three along the second index completed by one swap: a gap in a
        // line of four, or a tile one step away on the first index at the start, middle or end.
        // Each hit swaps the tile in, marks three, collects three and sets matchFound; no extra
        // move is granted.
        for (int x = 0; x < board.length; x++)
        {
            for (int y = 0; y < board.length; y++)
            {
                if (board[x][y].id != 100)
                {
                    if (y + 3 < board.length)
                    {
                        // Ids a, a, x, a: the last tile moves into the gap and y to y+2 are
                        // marked.
                        if (board[x][y].id == board[x][y + 1].id && board[x][y].id == board[x][y + 3].id && canMatch)
                        {
                            collectTile(x, y, 3);
                            playTileSound(x, y);
                            int tempId = board[x][y + 2].id;
                            board[x][y + 2].id = board[x][y + 3].id;
                            board[x][y + 3].id = tempId;
                            for (int a = 0; a < 3; a++)
                            {
                                board[x][y + a].id = 200;
                            }
                            matchFound = true;
                            canMatch = false;
                        }
                        else
                        {
                            // Ids a, x, a, a: the first tile moves into the gap, so the marked
                            // three are y+1 to y+3.
                            if (board[x][y].id == board[x][y + 2].id && board[x][y].id == board[x][y + 3].id && canMatch)
                            {
                                collectTile(x, y, 3);
                                playTileSound(x, y);
                                int tempId = board[x][y + 1].id;
                                board[x][y + 1].id = board[x][y].id;
                                board[x][y].id = tempId;
                                for (int a = 1; a < 4; a++)
                                {
                                    board[x][y + a].id = 200;
                                }
                                matchFound = true;
                                canMatch = false;
                            }
                        }
                    }
                    if (x + 1 < board.length)
                    {
                        if (y + 2 < board.length)
                        {
                            // The tile at (x+1, y) matches the next two at y+1 and y+2, so it
                            // swaps into (x, y).
                            if (board[x + 1][y].id == board[x][y + 1].id && board[x + 1][y].id == board[x][y + 2].id && canMatch)
                            {
                                collectTile(x + 1, y, 3);
                                playTileSound(x + 1, y);
                                int tempId = board[x][y].id;
                                board[x][y].id = board[x + 1][y].id;
                                board[x + 1][y].id = tempId;
                                for (int a = 0; a < 3; a++)
                                {
                                    board[x][y + a].id = 200;
                                }
                                matchFound = true;
                                canMatch = false;
                            }
                            else
                            {
                                if (board[x][y].id == board[x + 1][y + 1].id && board[x][y + 2].id == board[x][y].id && canMatch)
                                {
                                    collectTile(x, y, 3);
                                    playTileSound(x, y);
                                    int tempId = board[x + 1][y + 1].id;
                                    board[x + 1][y + 1].id = board[x][y + 1].id;
                                    board[x][y + 1].id = tempId;
                                    for (int b = 0; b < 3; b++)
                                    {
                                        board[x][y + b].id = 200;
                                    }
                                    matchFound = true;
                                    canMatch = false;
                                }
                                else
                                {
                                    if (board[x][y + 1].id == board[x][y].id && board[x + 1][y + 2].id == board[x][y].id && canMatch)
                                    {
                                        collectTile(x, y, 3);
                                        playTileSound(x, y);
                                        int tempId = board[x][y + 2].id;
                                        board[x][y + 2].id = board[x + 1][y + 2].id;
                                        board[x + 1][y + 2].id = tempId;
                                        for (int b = 0; b < 3; b++)
                                        {
                                            board[x][y + b].id = 200;
                                        }
                                        matchFound = true;
                                        canMatch = false;
                                    }
                                }
                            }
                        }
                    }
                    if (x - 1 >= 0)
                    {
                        if (y + 2 < board.length)
                        {
                            if (board[x - 1][y].id == board[x][y + 1].id && board[x - 1][y].id == board[x][y + 2].id && canMatch)
                            {
                                collectTile(x - 1, y, 3);
                                playTileSound(x - 1, y);
                                int tempId = board[x][y].id;
                                board[x][y].id = board[x - 1][y].id;
                                board[x - 1][y].id = tempId;
                                for (int a = 0; a < 3; a++)
                                {
                                    board[x][y + a].id = 200;
                                }
                                matchFound = true;
                                canMatch = false;
                            }
                            else
                            {
                                if (board[x][y].id == board[x - 1][y + 1].id && board[x][y + 2].id == board[x][y].id && canMatch)
                                {
                                    collectTile(x, y, 3);
                                    playTileSound(x, y);
                                    int tempId = board[x - 1][y + 1].id;
                                    board[x - 1][y + 1].id = board[x][y + 1].id;
                                    board[x][y + 1].id = tempId;
                                    for (int b = 0; b < 3; b++)
                                    {
                                        board[x][y + b].id = 200;
                                    }
                                    matchFound = true;
                                    canMatch = false;
                                }
                                else
                                {
                                    if (board[x][y + 1].id == board[x][y].id && board[x - 1][y + 2].id == board[x][y].id && canMatch)
                                    {
                                        collectTile(x, y, 3);
                                        playTileSound(x, y);
                                        int tempId = board[x][y + 2].id;
                                        board[x][y + 2].id = board[x - 1][y + 2].id;
                                        board[x - 1][y + 2].id = tempId;
                                        for (int b = 0; b < 3; b++)
                                        {
                                            board[x][y + b].id = 200;
                                        }
                                        matchFound = true;
                                        canMatch = false;
                                    }
                                }


                            }
                        }

                    }

                }
            }
        }
    }

    /**
     * Enemy search for lines of four along the first index with one tile, at x+1 or x+2, displaced
     * by one step of the second index in either direction. It swaps that tile in, marks four,
     * collects four and grants an extra move.
     */
    public void findFourMatches()
    {
        for (int x = 0; x < board.length; x++)
        {
            for (int y = 0; y < board.length; y++)
            {
                if (board[x][y].id != 100)
                {
                    if (x + 3 < board.length)
                    {
                        if (y + 1 < board.length)
                        {
                            if (board[x][y].id == board[x + 1][y + 1].id && board[x][y].id == board[x + 2][y].id && board[x][y].id == board[x + 3][y].id && canMatch)
                            {
                                collectTile(x, y, 4);
                                playTileSound(x, y);
                                actionTaken = true;
                                int tempId = board[x + 1][y].id;
                                board[x + 1][y].id = board[x + 1][y + 1].id;
                                board[x + 1][y + 1].id = tempId;
                                for (int a = 0; a < 4; a++)
                                {
                                    board[x + a][y].id = 200;
                                }
                                matchFound = true;
                                canMatch = false;

                            }
                            else
                            {
                                if (board[x][y].id == board[x + 1][y].id && board[x][y].id == board[x + 2][y + 1].id && board[x][y].id == board[x + 3][y].id && canMatch)
                                {
                                    collectTile(x, y, 4);
                                    playTileSound(x, y);
                                    actionTaken = true;
                                    int tempId = board[x + 2][y + 1].id;
                                    board[x + 2][y + 1].id = board[x + 2][y].id;
                                    board[x + 2][y].id = tempId;
                                    for (int a = 0; a < 4; a++)
                                    {
                                        board[x + a][y].id = 200;
                                    }
                                    matchFound = true;
                                    canMatch = false;
                                }
                            }

                        }

                    }
                    if (x + 3 < board.length)
                    {
                        if (y - 1 >= 0)
                        {
                            if (board[x][y].id == board[x + 1][y - 1].id && board[x][y].id == board[x + 2][y].id && board[x][y].id == board[x + 3][y].id && canMatch)
                            {
                                collectTile(x, y, 4);
                                playTileSound(x, y);
                                actionTaken = true;
                                int tempId = board[x + 1][y - 1].id;
                                board[x + 1][y - 1].id = board[x + 1][y].id;
                                board[x + 1][y].id = tempId;
                                for (int a = 0; a < 4; a++)
                                {
                                    board[x + a][y].id = 200;
                                }
                                matchFound = true;
                                canMatch = false;
                            }
                            else
                            {
                                if (board[x][y].id == board[x + 1][y].id && board[x][y].id == board[x + 2][y - 1].id && board[x][y].id == board[x + 3][y].id && canMatch)
                                {
                                    collectTile(x, y, 4);
                                    playTileSound(x, y);
                                    actionTaken = true;
                                    int tempId = board[x + 2][y - 1].id;
                                    board[x + 2][y - 1].id = board[x + 2][y].id;
                                    board[x + 2][y].id = tempId;
                                    for (int a = 0; a < 4; a++)
                                    {
                                        board[x + a][y].id = 200;
                                    }
                                    matchFound = true;
                                    canMatch = false;
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Public switch for isStarted. Setting it makes hide skip finishTurn and show keep the running
     * level.
     */
    public void setPaused(boolean paused)
    {
        isStarted = paused;
    }

    /**
     * Fills a new square board with random kinds 1 to type. Tile positions are the board origin
     * plus the offset plus the tile size times each index; for example on a 6x6 board with offset
     * 50, tile (0,0) sits at (120, 150).
     */
    private void createBoard(int x, int y, int type, float offset)
    {
        tileTypeCount = type;
        board = new Countdown[x][y];

        for (int s = 0; s < board.length; s++)
        {
            for (int t = 0; t < board.length; t++)
            {
                currentTile = new Countdown(this, MathUtils.random(1, type), tileWidth * s + offsetX + boardBaseX + offset, tileHeight * t + boardBaseY + offset);
                board[s][t] = currentTile;
            }

        }

    }

    /**
     * Moves the shared alphaLevel by pulseStep / 8 (0.0125 per frame at the default step) and
     * reverses direction outside 0.2 to 0.66. With start set it tints the special-move highlight
     * blue at tutorial step 19, while the green highlight has been shrunk below 80 pixels, and
     * tints the green highlight otherwise.
     */
    private void pulseGlow(boolean start)
    {
        alphaLevel += pulseStep / 8;
        if (alphaLevel > 0.66f || alphaLevel < 0.2f)
        {
            pulseStep = -pulseStep;
        }
        if (start)
        {
            if(tutorialStep == 19 && highlightImage.getHeight() < 80) {
                bonusBanner.setColor(0, .5f, 1, alphaLevel);
            }
            else {
                highlightImage.setColor(0, 1, 0, alphaLevel);
            }
        }
    }

    /**
     * Per-frame game logic, run by render before drawing. It handles the back key and the win and
     * loss transitions, runs the current animationStep, acts the stage, slides the settings panel,
     * raises tile kinds as turns pass, drives the tutorial script on level 0, and in classic
     * collect rounds ends the round when turns run out.
     */
    public void update(float delta) {

        // Catching the back key keeps the system from closing the app, so the key can toggle the
        // menu instead.
        Gdx.input.setCatchBackKey(true);

        // frameCounter above 10 keeps one press from opening and closing the menu on successive
        // frames.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && frameCounter > 10 && active) {

            toggleMenu();
            frameCounter=0;

        }
        if (state.classicMode && !bonusMode){
            if (bonusPending) {
                goalsShown = true;
                bonusPending = false;
            }
        }
        // After a loss, the game-over text appears after one second and a tap moves to the
        // game-over screen.
        if (barFull2){

            if (System.currentTimeMillis()-delayStart>1000) {
                if (dead){
                    removeHudLabels();
                    stage.addActor(gameOverLabel);
                }
                pulseLabel(gameOverLabel,true);

                if (Gdx.input.isTouched()){
                    game.setScreen(game.gameOverScreen);
                }
            }
        }

        // Player turn: count the finished enemy turn, update the turns label, enable cascades and
        // matching, and take board input unless a panel is open.
        if (animationStep==0 && active) {
            if (state.arcadeMode && levelIndex==0){
                if (tutorialStep==2 && comboActive)
                    tutorialStep++;
            }


            if (isEnemyTurn) {

                turnCount++;

                if (maxTurns < 0)
                    maxTurns = 0;

                // For example with maxTurns 15 and turnCount 12 the label shows 3, in upper case
                // because fewer than 4 remain.
                int num = maxTurns - turnCount;
                if (num < 0)
                    num = 0;
                turnsLeftLabel.setText("Turns left: " + num);

                if (num < 4)
                    turnsLeftLabel.setText("Turns left: ".toUpperCase() + num);

                isEnemyTurn = false;
            }

            cascadeEnabled = true;
            enemyTurnBanner.remove();
            canMatch = true;
            hintLabel.setColor(Color.WHITE);
            hintLabel.setText("Player Turn");
            specialMode = true;
            if (!enemyStatsVisible)
                handleTileTouch();

        }
        // Board steps stop once the level is won or lost, so a finished board no longer changes.
        if (animationStep == 1 && !firstSetComplete && !barFull2){
            resolveTurn();
        }
        if (animationStep == 2){
            if (!firstSetComplete)
                dropTiles();
        }
        if (animationStep == 3){
            if (!firstSetComplete)
                updateMarkedTiles();
        }

        // Enemy turn: the red cover goes up and, after 800 ms (100 ms in the tutorial), step 300
        // makes the move. Before START the delay is skipped.
        if (animationStep == 51 && !enemyStatsVisible) {
            if (active) {
                stage.addActor(enemyTurnBanner);
                hintLabel.setColor(Color.FIREBRICK);
                hintLabel.setText("Enemy Turn");
                specialMode = false;
                if (levelIndex > 0) {
                    if (System.currentTimeMillis() - enemyTurnStart > 800) {
                        animationStep = 300;
                        // Draws the order of the enemy's small-shape searches for this move.
                        clickCount = MathUtils.random(1, 2);
                    }
                } else if (System.currentTimeMillis() - enemyTurnStart > 100) {
                    animationStep = 300;
                    clickCount = MathUtils.random(1, 2);
                }
            }
            else {
                specialMode = false;
                animationStep = 300;
                clickCount = MathUtils.random(1, 2);
            }
        }




        if (animationStep == 300) {

            if (!firstSetComplete) {
                rollTurn();
            }
        }

        frameCounter++;

        // Stage actions such as fades and moves advance once per frame here.
        stage.act();

        // Won: the HUD is hidden and, from 800 ms on, a tap leaves for the next screen by mode.
        if (firstSetComplete) {

            removeHighlights();
            backdrop.remove();
            removeHudLabels();
            backdrop2.remove();
            if (System.currentTimeMillis()-firstGoalTime>800) {
                // Holding frameCounter at 0 keeps the back key from opening the menu on the win
                // screen.
                frameCounter = 0;
                if (Gdx.input.isTouched()) {
                    if (state.tournamentMode){
                        game.bracketScreen.retryCount = turnCount;
                        // The tournament moves to the next round; the bracket screen picks
                        // opponents and sets the round score.
                        state.setRound(state.getRound() + 1);
                        if (state.getRound() == 2) {
                            game.bracketScreen.pickRound2Opponents();
                            game.bracketScreen.roundScore = 1000;
                        }
                        if (state.getRound() == 3) {
                            game.bracketScreen.pickFinalOpponent();
                            game.bracketScreen.roundScore = 1500;
                        }
                        if (state.getRound() == 4) {
                            game.bracketScreen.pickRound2Opponents();
                            game.bracketScreen.roundScore = 2500;
                        }
                        game.setScreen(game.bracketScreen);
                    }

                    if (state.classicMode){

                        // The win counter is checked before it is raised, so these achievements
                        // unlock on the 11th, 26th and 51st win.
                        if (state.getClassicWins()==10) {
                            try {
                                game.playServices.unlockAchievement(10);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                        }
                        if (state.getClassicWins()==25) {
                            try {
                                game.playServices.unlockAchievement(11);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                        }
                        if (state.getClassicWins()==50) {
                            try {
                                game.playServices.unlockAchievement(12);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                        }

                        state.setClassicWins(state.getClassicWins() + 1);
                        game.setScreen(game.transitionScreen);
                    }
                    if (state.arcadeMode) {

                        if (levelIndex==5) {
                            try {
                                game.playServices.unlockAchievement(4);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                        }
                        if (levelIndex==10) {
                            try {
                                game.playServices.unlockAchievement(5);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                        }
                        if (levelIndex==25) {
                            try {
                                game.playServices.unlockAchievement(6);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                        }

                        if (levelIndex==36) {
                            try {
                                game.playServices.unlockAchievement(7);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                            game.transitionScreen.showCompleteImage=true;
                        }

                        // A replayed level does not advance the stored arcade level.
                        if (!bonusClaimed)
                            state.setLevel(state.getLevel() + 1);
                        game.setScreen(game.transitionScreen);
                    }

                }
            }

        }

        alpha += delta;

        if (state.classicMode) {

            if (goalsShown) {

                updateGoals();
                goalsShown = false;
            }
        }
        // Removes the level-up icon 6.5 s after the level-up.
        if (System.currentTimeMillis()-levelUpTime>6500){
            levelUpIcon.remove();
        }

        if (bannerAnimating) {


            // Opening: the panel moves right 20 pixels a frame until its x is no longer below 0,
            // about nine frames from -180, and then the sound and music buttons appear.
            if (enemyStatsVisible) {
                slideX += 20;
                if (bannerImage2.getX() < 0) {
                    bannerImage2.setPosition(slideX, 0);
                }
                else if (soundVolume > 0) {
                    stage.addActor(attackIcon);
                    stage.addActor(hintIcon);
                    bannerAnimating = false;
                }
                else{
                    stage.addActor(defendIcon);
                    stage.addActor(hintIcon);
                    bannerAnimating = false;
                }

            }
            else {
                // Closing: the panel moves left until it reaches -180, and then the help button
                // comes back.
                slideX -= 20;
                if (bannerImage2.getX() > -180){
                    bannerImage2.setPosition(slideX,0);
                }
                else{
                    stage.addActor(backdrop2);
                    bannerAnimating = false;
                }
            }

        }

        if (!state.classicMode) {
            // Long games add kinds 7 and 8 to refills; drawBoard shows both as swords, so swords
            // become more common.
            if (turnCount>=15){
                tileTypeCount=7;
                if (turnCount>=30){
                    tileTypeCount=8;
                }
            }
            // Tutorial sequence for the first campaign level
            if (levelIndex==0 && animationStep!=3 && animationStep!=2 && !extraTurnShowing && !cascadeDisabled ) {

                if (tutorialStep == 0) {


                    bonusLabelA.setText("Slide the highlighted sword tile to make a match");
                    bonusLabelB.setText("");

                    highlightSprite = new Sprite(atlas2.findRegion("moveArrow"));
                    highlightSprite.setSize(80, 180);
                    arrowVisible=false;
                    tutorialStep++;
                }
                if (tutorialStep == 1) {

                    // Step 1 pulses between 0.3 and 0.7 while waiting for the first sword match,
                    // which clearHorizontalTriples detects.
                    alphaLevel=alphaLevel + pulseStep/8;
                    if (alphaLevel > .7f || alphaLevel < .3f){
                        pulseStep*=-1;
                    }
                }
                // Step 2: a tap after 250 ms hands over to the enemy (step 51) and sets
                // arrowVisible so the next planted column can only be swapped one way.
                if (tutorialStep == 2) {
                    pulseGlow(true);
                    if (Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>250){
                        highlightImage.remove();
                        alphaLevel=.5f;
                        setAllHighlighted(false);
                        bonusLabelA.setText("The enemy will match tiles to fill their bars.");
                        bonusLabelB.setText("Tap the screen to continue");
                        animationStep=51;
                        comboActive=true;
                        removeHighlights();
                        arrowVisible=true;
                        tutorialActive=false;
                        lastActionTime=System.currentTimeMillis();
                    }
                }
                if (tutorialStep == 3) {
                    if (System.currentTimeMillis()-lastActionTime>450) {
                        bonusLabelA.setText("Next you will match 3 swords to attack the enemy. Your attack bar is almost full. The next match will fill it completely.");

                        // The attack bars are pre-filled so the next three swords complete an
                        // attack, and a new sword column is planted along first indexes 0 to 3 at
                        // second index 2.
                        attackBarImage.setWidth(140);
                        attackBar.setWidth(-140);
                        board[0][2].id = 1;
                        board[0][2].attacking = false;
                        board[1][2].id = 5;
                        board[2][2].id = 1;
                        board[2][2].attacking = false;
                        board[2][2].finished = true;
                        board[3][2].id = 1;
                        board[3][2].attacking = false;
                        board[3][2].finished = true;
                        alphaLevel=.5f;
                        // The arrow sprite is turned a quarter turn to point along the new column.
                        highlightSprite.rotate(90);
                        removeHighlights();
                        lastActionTime=System.currentTimeMillis();
                        tutorialStep++;
                    }
                }

                if (tutorialStep == 4) {
                    if (System.currentTimeMillis()-lastActionTime>200) {
                        stage.addActor(highlightImage);
                        pulseGlow(true);
                        if (Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>250){
                            alphaLevel=.5f;
                            tutorialStep++;
                            highlightImage.setPosition(300,640);
                            setAllHighlighted(false);
                        }
                    }
                }
                if (tutorialStep == 5) {
                    pulseGlow(true);
                    if (Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>250){
                        alphaLevel=.5f;
                        bonusLabelA.setText("The enemy shield bar is almost full, it will block most of your damage.");
                        bonusLabelB.setText("Match 3 swords");
                        tutorialStep++;
                        frameCounter=0;
                    }
                }

                if (tutorialStep == 6) {
                    pulseGlow(true);
                }
                if (tutorialStep == 7) {
                    pulseGlow(true);
                    if (Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>250){
                        alphaLevel=.5f;
                        removeHighlights();
                        tutorialStep++;
                        bonusLabelA.setText("Your attack bar empties at the end of each attack. \nIf you matched more swords than needed, the extra swords carry over.");
                        bonusLabelB.setText("Tap the screen to continue");
                        highlightSprite.rotate(270);
                        highlightImage.setPosition(offsetX, 670);
                        highlightImage.setSize(190,28);
                        lastActionTime=System.currentTimeMillis();
                    }
                }
                if (tutorialStep == 8) {
                    pulseGlow(true);
                    if (Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>250){
                        highlightImage.remove();
                        alphaLevel=.5f;
                        tutorialStep++;
                        removeHighlights();
                        // The enemy's dodge bar is set full (-146) so the next attack is
                        // cancelled, and a sword row is planted along second indexes 0 to 3 at
                        // first index 0.
                        cyanBarRight.setWidth(-146);
                        attackBarImage.setWidth(140);
                        bonusLabelA.setText("This time the enemy has filled their dodge bar completely.  A full dodge bar cancels the next attack.");
                        bonusLabelB.setText("Tap the screen to continue");

                        setAllSelected(true);
                        highlightImage.setPosition(300,580);
                        stage.addActor(highlightImage);
                        board[0][3].id = 1;
                        board[0][3].attacking = false;
                        board[0][2].id = 5;
                        board[0][1].id = 1;
                        board[0][1].attacking = false;
                        board[0][1].finished = true;
                        board[0][0].id = 1;
                        board[0][0].attacking = false;
                        board[0][0].finished = true;
                        lastActionTime=System.currentTimeMillis();
                    }
                }
                if (tutorialStep == 9) {
                    pulseGlow(true);
                    // Both time checks apply, so the effective wait is 300 ms.
                    if (System.currentTimeMillis()-lastActionTime>250 && Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>300){
                        bonusLabelA.setText("You will not do any damage because of the full dodge bar.");
                        bonusLabelB.setText("Match 3 swords");
                        tutorialStep++;
                        alphaLevel=.5f;
                        lastActionTime=System.currentTimeMillis();
                        setAllHighlighted(false);
                    }
                }
                if (tutorialStep == 10) {
                    pulseGlow(true);

                }
                if (tutorialStep == 11) {
                    pulseGlow(true);
                    if (System.currentTimeMillis()-lastActionTime>250  && Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>300){
                        bonusLabelA.setText("You can learn more about the other bars by clicking their icons.");
                        bonusLabelB.setText("Tap the screen to continue");

                        highlightImage.setSize(28,180);
                        highlightImage.setPosition(offsetX+2,519);
                        stage.addActor(highlightImage);
                        addStatusIcon(arcadePopup);
                        tutorialStep++;
                        alphaLevel=.5f;
                        lastActionTime=System.currentTimeMillis();
                    }
                }
                if (tutorialStep == 12) {

                    pulseGlow(true);
                    // The popup step waits 550 ms so the tap that opened the popup does not close
                    // it.
                    if (System.currentTimeMillis()-lastActionTime>450 &&  Gdx.input.isTouched() && System.currentTimeMillis()-lastActionTime>550){
                        highlightImage.remove();
                        tutorialStep++;
                        alphaLevel=.5f;
                        lastActionTime=System.currentTimeMillis();
                    }

                }

                if (tutorialStep == 13) {

                    if (System.currentTimeMillis()-lastActionTime>250 && Gdx.input.isTouched() && System.currentTimeMillis()-lastActionTime>300){
                        removeHighlights();
                        bonusLabelA.setText("Matching 4 or more tiles results in an extra move. \nThe enemy can also earn extra moves.");
                        bonusLabelB.setText("Tap the screen to continue");

                        setAllHighlighted(true);
                        tutorialStep++;
                        alphaLevel=.5f;
                        lastActionTime=System.currentTimeMillis();
                    }
                }

                if (tutorialStep == 14) {
                    if (Gdx.input.isTouched()){
                        bonusLabelA.setText("Match 4 swords to earn an extra move.");
                        bonusLabelB.setText("");
                        alphaLevel=.5f;
                        // Plants a column of four swords for the four-match lesson, with the crate
                        // at (1,1) to swap out.
                        board[0][1].id = 1;
                        board[0][1].attacking = false;
                        board[1][1].id = 5;
                        board[2][1].id = 1;
                        board[2][1].attacking = false;
                        board[3][1].id = 1;
                        board[3][1].attacking = false;
                        board[1][2].id = 1;
                        board[1][2].attacking = false;
                        board[1][2].finished = false;
                        tutorialStep++;
                        lastActionTime=System.currentTimeMillis();
                    }
                }
                if (tutorialStep == 15) {
                    pulseGlow(true);
                }

                if (tutorialStep == 16) {
                    pulseGlow(true);
                    if (Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>250){
                        // Plants the layout for the L-shape lesson, which clearCrossMatches
                        // finishes at step 17.
                        board[1][0].id = 1;
                        board[1][0].attacking = false;
                        board[1][1].id = 1;
                        board[1][1].attacking = false;
                        board[1][3].id = 1;
                        board[1][3].attacking = false;
                        board[1][3].finished = false;
                        board[1][2].id = 5;
                        board[2][2].id = 1;
                        board[2][2].attacking = false;
                        board[3][2].id = 1;
                        board[3][2].attacking = false;
                        bonusLabelB.setText("");
                        tutorialStep++;
                        alphaLevel=.5f;
                        lastActionTime=System.currentTimeMillis();
                    }
                }

                if (tutorialStep == 17) {
                    pulseGlow(true);
                }

                if (tutorialStep == 18) {
                    pulseGlow(true);
                    if (Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>250){
                        alphaLevel=.5f;
                        removeHighlights();
                        tutorialStep++;
                        bonusLabelA.setText("These are special moves. \nYou can earn special moves by matching crates or winning tournaments.");
                        bonusLabelB.setText("Tap the screen to continue");
                        stage.addActor(highlightImage);
                        highlightImage.setPosition(offsetX+115,10);
                        highlightImage.setSize(310,80);
                        lastActionTime=System.currentTimeMillis();
                    }
                }

                if (tutorialStep == 19) {
                    pulseGlow(true);
                    if (Gdx.input.isTouched()&& System.currentTimeMillis()-lastActionTime>550){
                        highlightImage.setColor(1,1,1,0);
                        highlightImage.setHeight(20);
                        // The tutorial hands out one vertical charge if the player has none,
                        // selects tile (2,3) and hides the other special moves so only the
                        // vertical one can be used.
                        bonusLabelA.setText("Select a tile and tap on the special move to use it. \nA tile has been selected for you.");
                        bonusLabelB.setText("Tap on the vertical arrows to use the special move. \nYou can also use gold to buy special moves in the store.");
                        if (vertCount==0)
                            vertCount=1;
                        statusLabel.setText("x" + vertCount);
                        board[2][3].started = true;
                        board[2][3].attacking = false;
                        selectedRow = 2;
                        selectedCol = 3;
                        alphaLevel=.5f;
                        removeHighlights();
                        bonusLabel.remove();
                        horImage.remove();
                        bullseyeCountLabel.remove();
                        bullseyeImage.remove();
                        lastActionTime=System.currentTimeMillis();
                    }
                }
                if (tutorialStep == 20) {
                    setAllSelected(false);
                    setAllHighlighted(false);
                    tutorialActive = false;
                    bonusLabelA.setText("Use everything you have learned to defeat the enemy. \nRemember, you can also make horizontal matches.");
                    bonusLabelB.setText("Tap the screen to continue");
                    // Refills may include swords again from here on.
                    minTileKind=1;
                    removeHighlights();
                    tutorialStep++;
                }

                if (tutorialStep == 21) {
                    if (Gdx.input.isTouched()) {

                        // The last tap unlocks the board and restores the full special-move HUD;
                        // play continues as a normal battle.
                        boardLocked=false;
                        bonusLabelA.setText("");
                        bonusLabelB.setText("");
                        stage.addActor(bonusLabel);
                        stage.addActor(horImage);
                        stage.addActor(bullseyeCountLabel);
                        stage.addActor(bullseyeImage);
                        actionTaken=false;
                        tutorialStep++;
                    }
                }

            }
        }
        else {
            // Classic collect round: the turns label pulses in the last three turns, and when
            // turns run out the player wins if the bar sits on the player's side (negative width)
            // and loses otherwise.
            if (bonusMode) {

                if (maxTurns - turnCount< 4)
                    pulseLabel(turnsLeftLabel,true);

                if (turnCount >maxTurns){

                    if (energyBar.getWidth()<0) {
                        firstSetComplete = true;
                    }

                    else {
                        barFull2=true;
                        dead=true;
                    }

                }
            }

        }

        if (bonusPending2){

            pulseGlow(true);
        }
    }

    /**
     * Moves the collect-round bar by 5 pixels per tile counted: player matches pass a positive
     * count (bar moves left) and enemy matches a negative one (bar moves right). For example three
     * matched tiles move it 15 pixels. Passing -100 wins, passing 100 loses; either way the width
     * is clamped to the end. The colour shows which side is ahead, and the pointer follows the
     * bar's end.
     */
    private void updateEnergyBar(int variable){

        energyBar.setWidth(energyBar.getWidth()-(variable*5));

        if (energyBar.getWidth()< -100) {

            energyBar.setWidth(-100);
            firstSetComplete = true;
            firstGoalTime=System.currentTimeMillis();

        }
        if (energyBar.getWidth()> 100){
            energyBar.setWidth(100);
            barFull2 = true;
            dead =true;


        }
        if (energyBar.getWidth()< 0) {

            energyBar.setColor(Color.LIME);

        }
        else {

            energyBar.setColor(Color.FIREBRICK);
        }
        barMarker.setPosition(energyBar.getWidth()+262,673);

    }

    /**
     * Stores six layout values chosen per enemy animation atlas in setupLevel; nothing in this
     * class reads them.
     */
    private void setCellLayout(int offsetX, int y, int width, int height,
                               int paddingX, int paddingY) {
        this.cellX = offsetX;
        this.cellY = y;
        this.cellWidth = width;
        this.cellHeight = height;
        this.cellPadX = paddingX;
        this.cellPadY = paddingY;

    }



    /**
     * Applies a player match of count tiles of the kind at (ix, iy). It returns at once unless the
     * level is running (active, cascades allowed, not won or lost). It unlocks an achievement and
     * adds XP by player level: count below level 10, five times count below 15, then 8, 10, and
     * count again from 25. Classic levels then raise the player's counter for that kind and the
     * goal that tracks it, or move the energy bar in collect rounds. Arcade and tournament levels
     * fill the player's bar for that kind, and a full sword bar attacks the enemy.
     */
    private void collectTiles(int ix, int iy, int count) {

        if(!active||cascadeDisabled||firstSetComplete||barFull2) return;
        try {
            game.playServices.unlockAchievement(14);
        } catch (NullPointerException e) {
            System.out.println("Not connected to Google");
        }

        {
            if (state.player.level < 10) {
                state.player.experience = state.player.experience + (count);
            } else if (state.player.level < 15) {
                state.player.experience = state.player.experience + (count * 5);
            } else if (state.player.level < 20) {
                state.player.experience = state.player.experience + (count * 8);
            } else if (state.player.level < 25) {
                state.player.experience = state.player.experience + (count * 10);
            } else {
                state.player.experience = state.player.experience + (count);
            }
            // The level-up check runs right away so a level-up can show during play.
            checkLevelUp();


        }

        if (state.classicMode) {

            if (board[ix][iy].id == 1) {


                if (bonusMode) {

                    if (bonusTileType == 1) {
                        updateEnergyBar(count);
                    }

                } else {

                    // Each kind has its own player counter, and any goal of that kind copies it,
                    // so two goals of the same kind would both move.
                    state.player.hitStreak = state.player.hitStreak + (count);

                    if (goalType1.equals("swords")) {
                        attackCounter = state.player.hitStreak;
                    }
                    if (goalType2.equals("swords")) {
                        bonusCounter = state.player.hitStreak;

                    }
                    if (goalType3.equals("swords")) {
                        comboCounter = state.player.hitStreak;

                    }

                    // updateGoals runs on the next update and refreshes labels and win checks.
                    goalsShown = true;
                }

            }
            if (board[ix][iy].id == 2) {


                if (bonusMode) {

                    if (bonusTileType == 2) {
                        updateEnergyBar(count);
                    }

                } else {

                    state.player.missStreak = state.player.missStreak + (count);

                    if (goalType1.equals("shields")) {
                        attackCounter = state.player.missStreak;
                    }
                    if (goalType2.equals("shields")) {
                        bonusCounter = state.player.missStreak;

                    }
                    if (goalType3.equals("shields")) {
                        comboCounter = state.player.missStreak;

                    }

                    goalsShown = true;


                }

            }
            if (board[ix][iy].id == 3) {


            if (bonusMode){

            if (bonusTileType==3){
                updateEnergyBar(count);
            }

        } else {


                state.player.comboCount = state.player.comboCount + (count);

                if (goalType1.equals("gold")) {

                    attackCounter = state.player.comboCount;
                }
                if (goalType2.equals("gold")) {
                    bonusCounter = state.player.comboCount;

                }
                if(goalType3.equals("gold")){
                    comboCounter = state.player.comboCount;

                }


                goalsShown=true;
            }
            }
            if (board[ix][iy].id == 4) {


                if (bonusMode) {

                    if (bonusTileType == 4) {
                        updateEnergyBar(count);
                    }

                } else {

                    state.player.blockCount = state.player.blockCount + (count);

                    if (goalType1.equals("dodge")) {
                        attackCounter = state.player.blockCount;
                    }
                    if (goalType2.equals("dodge")) {
                        bonusCounter = state.player.blockCount;

                    }
                    if (goalType3.equals("dodge")) {
                        comboCounter = state.player.blockCount;

                    }


                    goalsShown = true;
                }

            }
            if (board[ix][iy].id == 5) {


            if (bonusMode){

                if (bonusTileType==5) {
                    updateEnergyBar(count);
                }

            } else {

                state.player.dodgeCount = state.player.dodgeCount + (count);

                if (goalType1.equals("crates")) {
                    attackCounter = state.player.dodgeCount;
                }
                if(goalType2.equals("crates")){
                    bonusCounter = state.player.dodgeCount;

                }
                if(goalType3.equals("crates")){
                    comboCounter = state.player.dodgeCount;

                }

                goalsShown = true;
            }

            }
            if (board[ix][iy].id == 6) {


            if (bonusMode){

                if (bonusTileType==6) {
                    updateEnergyBar(count);
                }

            } else {

                state.player.healCount = state.player.healCount + (count);

                if (goalType1.equals("books")) {
                    attackCounter = state.player.healCount;
                }
                if(goalType2.equals("books")){
                    bonusCounter = state.player.healCount;

                }
                if(goalType3.equals("books")){
                    comboCounter = state.player.healCount;

                }

                goalsShown = true;
            }

                // Book matches give extra XP on top of the base XP above, twice the count below
                // level 10.
                if (state.player.level < 10) {
                    state.player.experience = state.player.experience + (count * 2);
                } else if (state.player.level < 15) {
                    state.player.experience = state.player.experience + (count * 5);
                } else if (state.player.level < 20) {
                    state.player.experience = state.player.experience + (count * 10);
                } else if (state.player.level < 25) {
                    state.player.experience = state.player.experience + (count * 15);
                } else {
                    state.player.experience = state.player.experience + (count * 10);
                }

            }

            }


            if (state.tournamentMode||state.arcadeMode) {

                if (board[ix][iy].id == 1) {

                    // The sword bar grows by count times (10 + strength / 10); for example three
                    // swords at strength 5 add 31.5 pixels.
                    attackBarImage.setWidth(
                            (attackBarImage.getWidth() +
                                    ((count) * (10 + (state.player.strength * .1f)))));


                    // A full bar attacks; the part above 146 is kept as overflow for the next
                    // attack.
                    if (attackBarImage.getWidth() >= 146) {

                        float overflow = attackBarImage.getWidth() - 146;
                        attackBarImage.setWidth(146);

                        // The attack lands unless the enemy's dodge bar is full (-146), in which
                        // case the dodge bar is emptied instead.
                        if (cyanBarRight.getWidth() > -146) {

                            barFull = true;
                            barFullTime = System.currentTimeMillis();
                            lastHitTime = System.currentTimeMillis();

                            animTime = 0f;
                            effectTimer = 0f;
                            lastEffectTime = System.currentTimeMillis();


                            double a = attackBarImage.getWidth();
                            double s = (10 * state.player.strength);

                            // The enemy's shield bar has a negative width and lowers damage
                            // together with defense and agility. Example: strength 5, shield -100,
                            // defense 4, agility 4 give 146 + 10 + (-108 * 0.8) = 69.6 damage.
                            double damage2 = (attackBar.getWidth() - (state.enemy.defense * 10 * .1f + state.enemy.agility * 10 * .1f)) * .8f;

                            float newD = (float) (a + (s * .2) + damage2);

                            if (newD > 0) {
                                state.enemy.hp -= newD;
                            }


                            // The HP fill is hp/maxHp of 96 pixels, clamped to 0 to 96 and drawn
                            // leftward; below 25 pixels it turns red.
                            float ratio = (float) state.enemy.hp / state.enemy.maxHp;
                            float rawWidth = (ratio >= 1f ? 1f : ratio) * 96f;
                            float imageWidth = rawWidth < 0f ? 0f : rawWidth;
                            imageWidth = imageWidth > 96f ? 96f : imageWidth;
                            redBoxImage.setWidth(-imageWidth);

                            if (redBoxImage.getWidth() > -25) {
                                redBoxImage.setColor(Color.FIREBRICK);
                            }

                            if (state.enemy.hp < 0) {
                                state.enemy.hp = 0;
                            }

                            healthLabel.setText(state.enemy.hp + "/" + state.enemy.maxHp);

                            // A landed attack empties the enemy's shield bar.
                            attackBar.setWidth(0);


                            // Enemy HP at 0 wins the level.
                            if (state.enemy.hp <= 0) {
                                firstSetComplete = true;
                                firstGoalTime = System.currentTimeMillis();

                            }

                        } else {

                            cyanBarRight.setWidth(0);
                        }


                        attackBarImage.setWidth(overflow);

                        if (attackBarImage.getWidth() > 146) {
                            attackBarImage.setWidth(146);

                        }

                    }
                }


            if (board[ix][iy].id == 2) {

                // Shields grow by count times (8 + defense / 10), capped at 146.
                firstBarTrack.setWidth(firstBarTrack.getWidth() +
                        ((count) * (8 + (state.player.defense * .1f))));

                if(firstBarTrack.getWidth()>146){
                    firstBarTrack.setWidth(146);


                }


            }


            if (board[ix][iy].id == 3) {


                goldBar.setWidth(goldBar.getWidth() +
                        ((count) * (5 + (state.player.intelligence * .1f))));

                // When the player's and the enemy's gold bars are both exactly full, both reset to
                // 0.
                if(goldBar.getWidth()==146&&goldBarMirror.getWidth()==-146){
                    goldBar.setWidth(0);
                    goldBarMirror.setWidth(0);

                }

                if(goldBar.getWidth()>146){
                    goldBar.setWidth(146);


                }


            }


            if (board[ix][iy].id == 4) {

                // Dodge grows by count times (5 + agility / 10 + defense / 10), capped at 146.
                comboBar.setWidth(comboBar.getWidth() +
                        ((count) * (5 + (state.player.agility * .1f) + (state.player.defense * .1f))));

                if(comboBar.getWidth()>146){
                    comboBar.setWidth(146);


                }

            }

            if (board[ix][iy].id == 5) {


                bonusThresholdBar.setWidth(bonusThresholdBar.getWidth() +
                        ((count) * (5 + (state.player.intelligence * .1f))));

                if(bonusThresholdBar.getWidth()==146&&brownBarRight.getWidth()==-146){
                    bonusThresholdBar.setWidth(0);
                    brownBarRight.setWidth(0);

                }

                if(bonusThresholdBar.getWidth()>146){
                    bonusThresholdBar.setWidth(146);


                }


            }


            if (board[ix][iy].id == 6) {


                bannerImage.setWidth(bannerImage.getWidth() +
                        ((count) * (5 + (state.player.intelligence * .1f))));


                if(bannerImage.getWidth()==146&&bookBarMirror.getWidth()==-146){
                    bannerImage.setWidth(0);
                    bookBarMirror.setWidth(0);

                }

                if(bannerImage.getWidth()>146){
                    bannerImage.setWidth(146);


                }


                if (state.player.level < 10) {
                    state.player.experience = state.player.experience + (count * 2);
                } else if (state.player.level < 15) {
                    state.player.experience = state.player.experience + (count * 5);
                } else if (state.player.level < 20) {
                    state.player.experience = state.player.experience + (count * 10);
                } else if (state.player.level < 25) {
                    state.player.experience = state.player.experience + (count * 15);
                } else {
                    state.player.experience = state.player.experience + (count * 10);
                }

            }

        }

    }

    /**
     * Draws each tile with the sprite for its kind (1 to 6) at its position and size. A selected
     * tile is tinted magenta, and disabled tiles, or every tile during the enemy's turn, are drawn
     * grey. Marked tiles (200) are advanced and drawn as an explosion at their moving position
     * with the flare on top. The batch colour is reset after each tile so tints do not carry over.
     */
    private void drawBoard(float delta) {
        elapsed2 += delta;

        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board.length; j++) {

                // Ids 7 and 8 from late-game refills become swords here, before drawing and before
                // the next match search.
                if (board[i][j].id == 7) {
                    board[i][j].id = 1;
                }

                if (board[i][j].id == 8) {
                    board[i][j].id = 1;
                }

                if (board[i][j].id == 1) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    // Grey is set after magenta, so a selected tile that is disabled or on the
                    // enemy's turn still looks grey.
                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(attackSprite, board[i][j].startX,board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].id == 2) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(shieldSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].id == 3) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(goldSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].id == 4) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(dodgeSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);

                } else if (board[i][j].id == 5) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(crateSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].id == 6) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(bookSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].id == 200) {
                    // Matched tile: draw the explosion in its place
                    board[i][j].update();
                    game.batch.draw(boomSprite, board[i][j].currentX, board[i][j].currentY, board[i][j].offsetX, board[i][j].offsetY);

                        // elapsed2 is reset by each match sound, so the flare animation restarts
                        // with each new match.
                        new HeroActor(game, atlas3, new Vector2(board[i][j].startX, board[i][j].startY), elapsed2).draw();

                    }

                game.batch.setColor(1f, 1f, 1f, 1f);

                }

            }
        }


    /**
     * Enemy search for lines of three along the first index that one swap completes. The layouts
     * mirror findThreeMatches with the indices exchanged: a gap in a line of four, or a side tile
     * at the start, middle or end. Each hit swaps, marks three, collects three and sets
     * matchFound; only the first hit counts while canMatch stays false.
     */
    public void checkMatches() {
        for (int i = 0; i < board.length; i = i + 1) {
            for (int j = 0; j < board.length; j = j + 1) {
                if (board[i][j].id != 100) {
                    if (i + 3 < board.length) {
                        // Ids a, a, x, a along i: the tile at i+3 moves into i+2 and i to i+2 are
                        // marked.
                        if (board[i][j].id == board[i + 1][j].id && board[i][j].id == board[i + 3][j].id && canMatch) {
                            collectTile(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 2][j].id;
                            board[i + 2][j].id = board[i + 3][j].id;
                            board[i + 3][j].id = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].id = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i][j].id == board[i + 2][j].id && board[i][j].id == board[i + 3][j].id && canMatch) {
                            collectTile(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i][j].id;
                            board[i][j].id = board[i + 1][j].id;
                            board[i + 1][j].id = temp;
                            for (int k = 1; k < 4; k = k + 1) {
                                board[i + k][j].id = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        }
                    }
                    if (i + 2 < board.length && j + 1 < board.length) {
                        // The tile beside (i, j) matches the next two tiles along i, so it swaps
                        // into (i, j).
                        if (board[i][j + 1].id == board[i + 1][j].id && board[i][j + 1].id == board[i + 2][j].id && canMatch) {
                            collectTile(i, j + 1, 3);
                            playTileSound(i, j+1);
                            int temp = board[i][j].id;
                            board[i][j].id = board[i][j + 1].id;
                            board[i][j + 1].id = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].id = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i][j].id == board[i + 1][j + 1].id && board[i + 2][j].id == board[i][j].id && canMatch) {
                            collectTile(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 1][j + 1].id;
                            board[i + 1][j + 1].id = board[i + 1][j].id;
                            board[i + 1][j].id = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].id = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i + 1][j].id == board[i][j].id && board[i + 2][j + 1].id == board[i][j].id && canMatch) {
                            collectTile(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 2][j].id;
                            board[i + 2][j].id = board[i + 2][j + 1].id;
                            board[i + 2][j + 1].id = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].id = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        }
                    }
                    if (i + 2 < board.length && j - 1 >= 0) {
                        if (board[i][j - 1].id == board[i + 1][j].id && board[i][j - 1].id == board[i + 2][j].id && canMatch) {
                            collectTile(i, j - 1, 3);
                            playTileSound(i, j-1);
                            int temp = board[i][j].id;
                            board[i][j].id = board[i][j - 1].id;
                            board[i][j - 1].id = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].id = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i][j].id == board[i + 1][j - 1].id && board[i + 2][j].id == board[i][j].id && canMatch) {
                            collectTile(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 1][j - 1].id;
                            board[i + 1][j - 1].id = board[i + 1][j].id;
                            board[i + 1][j].id = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].id = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i + 1][j].id == board[i][j].id && board[i + 2][j - 1].id == board[i][j].id && canMatch) {
                            collectTile(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 2][j].id;
                            board[i + 2][j].id = board[i + 2][j - 1].id;
                            board[i + 2][j - 1].id = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].id = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Pulses a label's alpha by pulseStep / 4 between 0.1 and 0.9, tinting it red, using the
     * alphaLevel shared with pulseGlow.
     */
    private void pulseLabel(Label label, boolean useRed) {
        alphaLevel += pulseStep / 4f;
        if (alphaLevel > .9f || alphaLevel < .1f) {
            pulseStep *= -1;
        }
        if (useRed) label.setColor(1, 0, 0, alphaLevel);
    }

    // ─── Quest goal setup ─────────────────────────────────────────────────────

    private void setQuestGoals(
            int goalGold, int goalShields, int goalSwords,
            Sprite swordSprite, Sprite shieldSprite, Sprite requiresSprite,
            String rewardGold, String rewardShields, String rewardSwords,
            int rewardInt, int rewardStr, int rewardAgi) {

        // Sets up to three classic goals, given in the order count, sprite, name and player
        // progress. Each goal adds a table row with the player's count, the goal icon and the
        // enemy's count. Goals with a count of 0 get no row and count as met in updateGoals. The
        // description text is built from the used goals, and goalType keeps the first goal's name
        // for START.
        goalCount1 = goalGold;
        goalCount2 = goalShields;
        goalCount3 = goalSwords;
        goalType1 = rewardGold;
        goalType2 = rewardShields;
        goalType3 = rewardSwords;

        boardTable.add(conditionLabel1).expandX().padLeft(100);
        attackIconLeft.setDrawable(new SpriteDrawable(swordSprite));
        boardTable.add(attackIconLeft).maxSize(40, 40);
        boardTable.add(conditionLabel4).expandX().padRight(100);

        conditionLabel1.setText(rewardInt + "/" + goalGold);
        // The enemy's count shows dodgeCollected, which the caller sets before this call.
        conditionLabel4.setText(dodgeCollected + "/" + goalGold);

        if (goalShields == 0) {
            descriptionLabel.setText("Collect " + goalGold + " " + rewardGold);
        }

        if (goalShields > 0) {
            descriptionLabel.setText("Collect " + goalGold + " " + rewardGold + " and " + goalShields + " " + rewardShields);
            boardTable.row();
            boardTable.add(conditionLabel2).expandX().padLeft(100);
            attackIconRight.setDrawable(new SpriteDrawable(shieldSprite));
            boardTable.add(attackIconRight).maxSize(40, 40);
            boardTable.add(conditionLabel5).expandX().padRight(100);
            conditionLabel2.setText(rewardStr + "/" + goalShields);
            conditionLabel5.setText(collectedSecond + "/" + goalShields);
        }

        if (goalSwords > 0) {
            // Three goals: the description lists all three counts and names.
            descriptionLabel.setText("Collect " + goalGold + " " + rewardGold + ", " + goalShields + " " + rewardShields + " and " + goalSwords + " " + rewardSwords);
            boardTable.row();
            boardTable.add(conditionLabel3).expandX().padLeft(100);
            attackIconCenter.setDrawable(new SpriteDrawable(requiresSprite));
            boardTable.add(attackIconCenter).maxSize(40, 40);
            boardTable.add(booksLabel).expandX().padRight(100);
            conditionLabel3.setText(rewardAgi + "/" + goalSwords);
            booksLabel.setText(bookCounter + "/" + goalSwords);
        }

        goalType = rewardGold;
        // Asks update to run updateGoals so the labels and win checks start out consistent.
        goalsShown = true;
    }

    // ─── Enemy stats ──────────────────────────────────────────────────────────

    private void setEnemyStats(
            int level,
            int intelligence,
            int strength,
            int defense,
            int agility,
            int maxHp) {

        // Writes the enemy's level, stats and max HP to the shared enemy and fills it to full HP,
        // then refreshes the stat list. Argument order is level, intelligence, strength, defense,
        // agility, max HP.
        EnemyActor enemy = state.enemy;
        enemy.level = level;
        enemy.intelligence = intelligence;
        enemy.strength = strength;
        enemy.defense = defense;
        enemy.agility = agility;
        enemy.maxHp = maxHp;
        enemy.hp = maxHp;

        enemyHpLabel.setText("Enemy MAX HP: " + maxHp);
        enemyIntLabel.setText("Enemy Intelligence: " + intelligence);
        enemyStrLabel.setText("Enemy Strength: " + strength);
        defenseLabel.setText("Enemy Defense: " + defense);
        agilityLabel.setText("Enemy Agility: " + agility);
    }

    private void setRewardCategory(String gold) {
        if (gold.equals("swords")) {
        }
        if (gold.equals("shields")) {
        }
        if (gold.equals("gold")) {
        }
        if (gold.equals("dodge")) {
        }
        if (gold.equals("crates")) {
        }
        if (gold.equals("books")) {
        }
        // Copies the player's stored total for goal one's resource into attackCounter, so goal one
        // starts from the saved progress.
        if (goalType1.equals("swords")) {
            attackCounter = state.player.hitStreak;
        }
        if (goalType1.equals("shields")) {
            attackCounter = state.player.missStreak;
        }
        if (goalType1.equals("gold")) {
            attackCounter = state.player.comboCount;
        }
        if (goalType1.equals("dodge")) {
            attackCounter = state.player.blockCount;
        }
        if (goalType1.equals("crates")) {
            attackCounter = state.player.dodgeCount;
        }
        if (goalType1.equals("books")) {
            attackCounter = state.player.healCount;
        }

        goalsShown = true;
    }

    // ─── Level select panel ───────────────────────────────────────────────────
    private void showLevelPanel(
            Table levelSelectTable,
            Image knightIcon,
            int firstLevel,
            Image dimOverlay,
            Image windowImage,
            Label highScoreLabel,
            TextButton startGameButton,
            TextButton backButton) {

        // Shows the chosen enemy's large image and the five level buttons of its group, starting
        // at firstLevel. Buttons only appear for levels up to the stored level, so locked levels
        // cannot be picked. For example first level 6 with stored level 8 shows levels 6 to 8.
        if (knightIcon.equals(bronzeKnightIcon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("bronzeKnightLarge"))));
        } else if (knightIcon.equals(blackKnightIcon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("blackKnightLarge"))));
        } else if (knightIcon.equals(attackBarIcon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("girlLarge"))));
        } else if (knightIcon.equals(bootImage)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("girl2Large"))));
        } else if (knightIcon.equals(category5Icon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("knightLarge"))));
        } else if (knightIcon.equals(axeImage)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("goldKnightLarge"))));
        } else if (knightIcon.equals(barrelImage)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("knight2Large"))));
        } else if (knightIcon.equals(bossIcon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("bossLarge"))));
        }

        levelButton1.setText("Level " + firstLevel);
        levelButton2.setText("Level " + (firstLevel + 1));
        levelButton3.setText("Level " + (firstLevel + 2));
        levelButton4.setText("Level " + (firstLevel + 3));
        levelButton5.setText("Level " + (firstLevel + 4));

        // Every button gets the same score window widgets, so one window serves all five levels.
        bindLevelButton(levelSelectTable, levelButton1, firstLevel, dimOverlay, windowImage, highScoreLabel, startGameButton, backButton);
        bindLevelButton(levelSelectTable, levelButton2, firstLevel + 1, dimOverlay, windowImage, highScoreLabel, startGameButton, backButton);
        bindLevelButton(levelSelectTable, levelButton3, firstLevel + 2, dimOverlay, windowImage, highScoreLabel, startGameButton, backButton);
        bindLevelButton(levelSelectTable, levelButton4, firstLevel + 3, dimOverlay, windowImage, highScoreLabel, startGameButton, backButton);
        bindLevelButton(levelSelectTable, levelButton5, firstLevel + 4, dimOverlay, windowImage, highScoreLabel, startGameButton, backButton);

        levelSelectTable.top();
        levelSelectTable.setFillParent(true);

        levelSelectTable.add(bronzeKnightLargeImage).expandX().padTop(350);

        if (firstLevel <= state.getLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton1).expandX().padTop(10).minWidth(120).minHeight(40);
        }

        if (firstLevel + 1 <= state.getLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton2).expandX().padTop(10).minWidth(120).minHeight(40);
        }

        if (firstLevel + 2 <= state.getLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton3).expandX().padTop(10).minWidth(120).minHeight(40);
        }

        if (firstLevel + 3 <= state.getLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton4).expandX().padTop(10).minWidth(120).minHeight(40);
        }

        if (firstLevel + 4 <= state.getLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton5).expandX().padTop(10).minWidth(120).minHeight(40);
        }
    }

    private void bindLevelButton(
            Table levelSelectTable,
            TextButton button,
            int level,
            Image dimOverlay,
            Image windowImage,
            Label highScoreLabel,
            TextButton startGameButton,
            TextButton backButton) {

        // When the button is pressed, the score window is shown for this level: levelIndex is set,
        // its best score loaded into the label and the level list removed. PLAY in that window
        // then starts the level.
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.addActor(dimOverlay);
                stage.addActor(backgroundImage);
                stage.addActor(windowImage);
                stage.addActor(highScoreLabel);
                stage.addActor(startGameButton);
                stage.addActor(backButton);

                levelIndex = level;
                highScoreLabel.setText("High Score: " + getBestScore());
                levelSelectTable.remove();
            }
        });
    }

    // ─── Status icon ──────────────────────────────────────────────────────────

    private void addStatusIcon(Image icon) {
        // Shows a popup above the board: the collect popup 15 pixels from the margin, the others
        // 30. Old listeners are cleared so the single listener here removes the popup and any
        // others on tap. Dismissing the level-up popup also stops the pulse over the avatar.
        if (icon.equals(bonusPopup)) {
            icon.setPosition(offsetX + 15, 510);
        } else {
            icon.setPosition(offsetX + 30, 510);
        }

        icon.clearListeners();
        icon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                icon.remove();
                removeHighlights();

                if (icon.equals(dismissIcon)) {
                    bonusPending2 = false;
                }
            }
        });

        stage.addActor(icon);
    }

    // ─── Progress bars ────────────────────────────────────────────────────────

    private void addProgressBar(Sprite iconSprite, int x, int y, boolean mirrored, Image icon) {
        // Adds a bar's icon and frame. Player bars (not mirrored) have a rightward frame at x+29
        // and a clickable icon that opens its explanation popup; enemy bars have a 150-pixel frame
        // drawn leftward from x-5.
        Actor iconImage = new Image(iconSprite);
        iconImage.setSize(24, 24);
        iconImage.setPosition(x, y - 8);
        stage.addActor(iconImage);

        if (mirrored) {
            Actor fillImage = new Image(barSprite);
            fillImage.setSize(-150, 20);
            fillImage.setPosition(x - 5, y - 6);
            stage.addActor(fillImage);
        } else {
            Actor fillImage = new Image(barSprite);
            fillImage.setSize(150, 20);
            fillImage.setPosition(x + 29, y - 6);
            stage.addActor(fillImage);

            iconImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x2, float y2) {
                    addStatusIcon(icon);
                }
            });
        }
    }

    private void addBarSegment(Image segment, int x, int y, Color color, boolean mirrored) {
        // Places a bar fill 2 pixels inside its 150-pixel frame, which leaves 146 pixels of fill
        // space, the maximum the collect methods allow. The fill starts at width 0 with the row's
        // colour.
        if (mirrored) {
            segment.setPosition(x - 7, y - 4);
            segment.setSize(0, 16);
            segment.setColor(color);
        } else {
            segment.setPosition(x + 31, y - 4);
            segment.setSize(0, 16);
            segment.setColor(color);
        }

        stage.addActor(segment);
    }

    // ─── Gameplay helpers ─────────────────────────────────────────────────────

    private void playTileSound(int selectedRow, int selectedCol) {
        // Plays the sound for the kind at the given tile, or the crate sound for any other id. It
        // resets elapsed2 so the explosion flare restarts. It only plays when the level is running
        // with cascades on and isEnabled is set, and then clears isEnabled so further calls in the
        // same burst stay silent.
        elapsed2 = 0;
        if (!isEnabled) return;
        if (!active) return;
        if (!cascadeEnabled) return;

        if (board[selectedRow][selectedCol].id == 1) {
            swordSound.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 2) {
            shieldSound2.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 3) {
            coinSound.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 4) {
            clickSound.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 5) {
            crateSound2.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 6) {
            bookSound2.play(soundVolume);
        } else {
            crateSound.play(soundVolume);
        }

        isEnabled = false;
    }

    private void clearTilesOfType(int type) {
        // Marks every tile whose id equals type. matchCount grows by one per non-empty tile, and
        // the selection is cleared.
        for (int col = 0; col < board.length; col++) {
            for (int row = 0; row < board.length; row++) {
                if (board[col][row].id == 100) continue;
                matchCount++;
                if (board[col][row].id == type) {
                    board[col][row].id = 200;
                }
                playTileSound(selectedRow, selectedCol);
                hasSelection = false;
                board[selectedRow][selectedCol].started = false;
                matchFound2 = true;
            }
        }
    }

    // Finds L-shaped groups of five tiles that a single swap completes; makes that swap and marks the group with 200.
    public void findMatches() {

        // Each check swaps the tile at (col, row) with its neighbour and then marks both arms of
        // the L, three tiles each sharing the corner.
        for (int col = 0; col < board.length; col++) {
            for (int row = 0; row < board.length; row++) {

                if (board[col][row].id == 100) continue;

                // Example: equal ids at (c,r), (c+2,r), (c+3,r), (c+1,r+1) and (c+1,r+2). Swapping
                // (c,r) into (c+1,r) gives the line c+1 to c+3 on r and the line r to r+2 on c+1.
                if (row + 2 < board.length && col + 3 < board.length
                        && board[col][row].id == board[col + 2][row].id
                        && board[col][row].id == board[col + 3][row].id
                        && board[col][row].id == board[col + 1][row + 1].id
                        && board[col][row].id == board[col + 1][row + 2].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col + 1][row].id;
                    board[col + 1][row].id = board[col][row].id;
                    board[col][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + 1][row + k].id = 200;
                        board[col + k + 1][row].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row + 3 < board.length && col + 2 < board.length
                        && board[col][row].id == board[col][row + 2].id
                        && board[col][row].id == board[col][row + 3].id
                        && board[col][row].id == board[col + 1][row + 1].id
                        && board[col][row].id == board[col + 2][row + 1].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col][row + 1].id;
                    board[col][row + 1].id = board[col][row].id;
                    board[col][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col][row + k + 1].id = 200;
                        board[col + k][row + 1].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row - 2 >= 0 && col + 3 < board.length
                        && board[col][row].id == board[col + 2][row].id
                        && board[col][row].id == board[col + 3][row].id
                        && board[col][row].id == board[col + 1][row - 1].id
                        && board[col][row].id == board[col + 1][row - 2].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col + 1][row].id;
                    board[col + 1][row].id = board[col][row].id;
                    board[col][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + 1][row - k].id = 200;
                        board[col + k + 1][row].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row - 3 >= 0 && col + 2 < board.length
                        && board[col][row].id == board[col][row - 2].id
                        && board[col][row].id == board[col][row - 3].id
                        && board[col][row].id == board[col + 1][row - 1].id
                        && board[col][row].id == board[col + 2][row - 1].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col][row - 1].id;
                    board[col][row - 1].id = board[col][row].id;
                    board[col][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col][row - 1 - k].id = 200;
                        board[col + k][row - 1].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row - 2 >= 0 && col + 3 < board.length
                        && board[col][row].id == board[col + 1][row].id
                        && board[col][row].id == board[col + 3][row].id
                        && board[col][row].id == board[col + 2][row - 1].id
                        && board[col][row].id == board[col + 2][row - 2].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col + 3][row].id;
                    board[col + 3][row].id = board[col + 2][row].id;
                    board[col + 2][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + k][row].id = 200;
                        board[col + 2][row - k].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row - 3 >= 0 && col + 2 < board.length
                        && board[col][row - 1].id == board[col + 1][row - 1].id
                        && board[col][row - 1].id == board[col + 2][row].id
                        && board[col][row - 1].id == board[col + 2][row - 2].id
                        && board[col][row - 1].id == board[col + 2][row - 3].id
                        && canMatch) {
                    collectTile(col, row - 1, 5);
                    playTileSound(col, row - 1);
                    actionTaken = true;

                    int tempId = board[col + 2][row].id;
                    board[col + 2][row].id = board[col + 2][row - 1].id;
                    board[col + 2][row - 1].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + k][row - 1].id = 200;
                        board[col + 2][row - 1 - k].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row + 3 < board.length && col + 2 < board.length
                        && board[col + 2][row].id == board[col + 2][row + 2].id
                        && board[col + 2][row].id == board[col + 2][row + 3].id
                        && board[col + 2][row].id == board[col][row + 1].id
                        && board[col + 2][row].id == board[col + 1][row + 1].id
                        && canMatch) {
                    collectTile(col + 2, row, 5);
                    playTileSound(col + 2, row);
                    actionTaken = true;

                    int tempId = board[col + 2][row].id;
                    board[col + 2][row].id = board[col + 2][row + 1].id;
                    board[col + 2][row + 1].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + k][row + 1].id = 200;
                        board[col + 2][row + 1 + k].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row + 2 < board.length && col + 3 < board.length
                        && board[col][row].id == board[col + 1][row].id
                        && board[col][row].id == board[col + 3][row].id
                        && board[col][row].id == board[col + 2][row + 1].id
                        && board[col][row].id == board[col + 2][row + 2].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col + 2][row].id;
                    board[col + 2][row].id = board[col + 3][row].id;
                    board[col + 3][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + k][row].id = 200;
                        board[col + 2][row + k].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }
            }
        }
    }

	private void addMenuButton(float posY, final TextButton name) {

		// Adds a menu button that fades in while sliding 20 pixels down into place. One shared
		// listener dispatches by which button it is: Continue closes the menu like toggleMenu, and
		// the other buttons open the main menu, sign in, show the leaderboard or achievements, or
		// open the privacy or credits page. Button listeners are added on each menu opening.
		name.setPosition(195, posY + 20);
		name.setSize(150, 50);
		name.addAction(Actions.sequence(Actions.alpha(0f), Actions.parallel(
				Actions.fadeIn(0.5f), Actions.moveBy(0, -20, 0.5f, Interpolation.pow5Out))));

		// REGULAR BUTTON CLICK COMMANDS

		name.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (name.equals(arcadeButton)) {
					arcadeButton.remove();
					defendButton.remove();
					logInButton.remove();
					helpButton.remove();
					achievementsButton.remove();
					privacyButton.remove();
					creditsButton.remove();
					enemyStatsVisible = false;
					bannerAnimating = true;
					buttonTable.remove();
					bannerImage2.setPosition(slideX, 0);
					(soundVolume > 0 ?  attackIcon : defendIcon).remove();
					hintIcon.remove();

					// ADD GAME ACTORS

					stage.addActor(backdrop);
					stage.addActor(bonusLabel);
					stage.addActor(statusLabel);
					stage.addActor(bullseyeCountLabel);
					stage.addActor(horImage);
					stage.addActor(vertImage);
					stage.addActor(bullseyeImage);
					if (active && state.arcadeMode && levelIndex == 0)
						stage.addActor(bonusLabelA);
					if (active && state.arcadeMode && levelIndex == 0)
						stage.addActor(bonusLabelB);

				} else if (name.equals(defendButton))
					game.setScreen(game.mainMenuScreen);
				else if (name.equals(logInButton))
					game.playServices.signIn();
				else if (name.equals(helpButton)) {
					// A NullPointerException from the play services call is caught and logged, so
					// the menu stays usable without a connection.
					try {
						game.playServices.showLeaderboard();
					} catch (NullPointerException e) {
						System.out.println("Not connected to Google");
					}
				} else if (name.equals(achievementsButton)) {
					try {
						game.playServices.showAchievements();
					} catch (NullPointerException e) {
						System.out.println("Not connected to Google");
					}
				} else if (name.equals(privacyButton))
					Gdx.net.openURI("https://developer.example/privacy-policy/");
				else if (name.equals(creditsButton))
					Gdx.net.openURI("https://developer.example/credits/");
			}


		});

		stage.addActor(name);
	}


	private void collectTile(int r, int c, int linePos) {

		// Applies an enemy match of linePos tiles of the kind at (r, c). It only acts while the
		// level is running with cascades on. In classic levels it raises the enemy's counter for
		// that kind and the goals tracking it, or pushes the energy bar toward the enemy's end in
		// collect rounds. In arcade and tournament levels it fills the enemy's mirrored bar for
		// that kind (negative widths), and a full sword bar attacks the player.
		if (active && !cascadeDisabled && cascadeEnabled && !barFull2) {

			// IF CASCADE ROUND

			if (state.classicMode) {

				if (board[r][c].id == 1) {
					if (bonusMode){
						// The count is passed negated, so the energy bar moves right, toward loss;
						// three tiles move it 15 pixels.
						if (bonusTileType == 1) updateEnergyBar(-linePos);
					} else {
						state.enemy.hitCount += linePos;

						if (goalType1.equals("swords")) dodgeCollected = state.enemy.hitCount;
						if (goalType2.equals("swords")) collectedSecond = state.enemy.hitCount;
						if (goalType3.equals("swords")) bookCounter = state.enemy.hitCount;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 2) {
					if (bonusMode){
						if (bonusTileType == 2) updateEnergyBar(-linePos);
					} else {
						state.enemy.missCount += linePos;

						if (goalType1.equals("shields")) dodgeCollected = state.enemy.missCount;
						if (goalType2.equals("shields")) collectedSecond = state.enemy.missCount;
						if (goalType3.equals("shields")) bookCounter = state.enemy.missCount;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 3) {
					if (bonusMode){
						if (bonusTileType == 3) updateEnergyBar(-linePos);
					} else {
						state.enemy.comboCount += linePos;

						if (goalType1.equals("gold")) dodgeCollected = state.enemy.comboCount;
						if (goalType2.equals("gold")) collectedSecond = state.enemy.comboCount;
						if (goalType3.equals("gold")) bookCounter = state.enemy.comboCount;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 4) {
					if (bonusMode){
						if (bonusTileType == 4) updateEnergyBar(-linePos);
					} else {
						state.enemy.flashCount += linePos;

						if (goalType1.equals("dodge")) dodgeCollected = state.enemy.flashCount;
						if (goalType2.equals("dodge")) collectedSecond = state.enemy.flashCount;
						if (goalType3.equals("dodge")) bookCounter = state.enemy.flashCount;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 5) {
					if (bonusMode){
						if (bonusTileType == 5) updateEnergyBar(-linePos);
					} else {
						state.enemy.shakeCount += linePos;

						if (goalType1.equals("crates")) dodgeCollected = state.enemy.shakeCount;
						if (goalType2.equals("crates")) collectedSecond = state.enemy.shakeCount;
						if (goalType3.equals("crates")) bookCounter = state.enemy.shakeCount;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 6) {
					if (bonusMode){
						if (bonusTileType == 6) updateEnergyBar(-linePos);
					} else {
						state.enemy.pulseCount += linePos;

						if (goalType1.equals("books")) dodgeCollected = state.enemy.pulseCount;
						if (goalType2.equals("books")) collectedSecond = state.enemy.pulseCount;
						if (goalType3.equals("books")) bookCounter = state.enemy.pulseCount;
						goalsShown = true;
					}
				}

			}

			// REGULAR ROUNDS

			else if (state.arcadeMode || state.tournamentMode) {

				if (board[r][c].id == 1) {
					float check;
					// The enemy's sword bar grows leftward by linePos times (10 + strength / 10).
					blueBarRight.setWidth(blueBarRight.getWidth() - (linePos
							* (10 + (0.1f * state.enemy.strength))));

					if (blueBarRight.getWidth() <= -146) {

						// check keeps the overflow past -146 (zero or negative), which becomes the
						// new bar width after the attack.
						check = blueBarRight.getWidth() + 146;
						blueBarRight.setWidth(0);

						// The attack lands unless the player's dodge bar is full; a full dodge bar
						// is emptied instead.
						if (comboBar.getWidth() < 146) {

							attackAnimating = true;
							attackStartTime = System.currentTimeMillis();
							attackProgress = 0;

							double attackPower = state.enemy.strength * 10;
							float bonusLeft = firstBarTrack.getWidth() + (state.player.defense * 10 *.1f) + (state.player.agility * 10 *.1f);

							bonusLeft *= .8f;

							// damage dealt to the enemy after its armor and resistance
							float damage = (float) (attackPower * 0.2 + 146 - bonusLeft);

							if (damage > 0) state.player.hp -= damage;

							// The player's HP fill is hp/maxHp of 96 pixels, clamped to 0 to 96;
							// below 25 pixels it turns red.
							float energyShow = ((float) state.player.hp / (float) state.player.maxHp);

							float tempWidth = ((energyShow >= 1.0f) ? 1f : energyShow) * 96;

							if (tempWidth < 0) tempWidth = 0;
							if (tempWidth > 96) tempWidth = 96;

							glowImage.setWidth(tempWidth);
							if (glowImage.getWidth() < 25) glowImage.setColor(Color.FIREBRICK);
							if (state.player.hp < 0) state.player.hp = 0;

							bonusLabel2.setText(state.player.hp + "/" + state.player.maxHp);


							// A landed enemy attack empties the player's shield bar.
							firstBarTrack.setWidth(0);

							// Player HP at 0 loses the level; update shows game over one second
							// after delayStart.
							if (state.player.hp <= 0) {
								barFull2 = true;
								delayStart = System.currentTimeMillis();
								dead = true;
							}

						} else comboBar.setWidth(0);

						blueBarRight.setWidth(check);
						if (blueBarRight.getWidth() < -146) blueBarRight.setWidth(-146);
					}

				}

				if (board[r][c].id == 2) {

					attackBar.setWidth(attackBar.getWidth() - (linePos
							* (8 + (0.1f * state.enemy.defense))));

					if (attackBar.getWidth() < -146) attackBar.setWidth(-146);

				}

				if (board[r][c].id == 3) {

					goldBarMirror.setWidth(goldBarMirror.getWidth() - (linePos
							* (5 + (0.1f * state.enemy.intelligence))));

					// When both sides' bars for this kind are exactly full, both reset, the same
					// rule collectTiles applies for the player.
					if (goldBar.getWidth() == 146 && goldBarMirror.getWidth() == -146) {
						goldBar.setWidth(0);
						goldBarMirror.setWidth(0);
					}

					if (goldBarMirror.getWidth() < -146) goldBarMirror.setWidth(-146);
				}

				if (board[r][c].id == 4) {
					cyanBarRight.setWidth(cyanBarRight.getWidth() - (linePos
							* (5 + (0.1f * state.enemy.agility) + (0.1f * state.enemy.defense))));

					if (cyanBarRight.getWidth() < -146) {
					cyanBarRight.setWidth(-146);
					}

				}

				if (board[r][c].id == 5) {

					brownBarRight.setWidth(brownBarRight.getWidth() - (linePos
							* (5 + (0.1f * state.enemy.intelligence))));

					if (bonusThresholdBar.getWidth() == 146 && brownBarRight.getWidth() == -146) {
						bonusThresholdBar.setWidth(0);
						brownBarRight.setWidth(0);
					}

					if (brownBarRight.getWidth() < -146) brownBarRight.setWidth(-146);
				}

				if (board[r][c].id == 6) {

					bookBarMirror.setWidth(bookBarMirror.getWidth() - (linePos
							* (5 + (0.1f * state.enemy.intelligence))));

					if (bannerImage.getWidth() == 146 && bookBarMirror.getWidth() == -146) {
						bannerImage.setWidth(0);
						bookBarMirror.setWidth(0);
					}

					if (bookBarMirror.getWidth() < -146) bookBarMirror.setWidth(-146);
				}
			}

		}
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}
}
