/*
 * Shows a tournament bracket between puzzle rounds: the player plus seven knights whose names are
 * kept in the game's preferences, with portraits added for each stage reached so far. Each show
 * clears and rebuilds the stage. On later rounds with a pending reward, it first covers the
 * bracket with a gold and XP window and an optional silver chest. After the final, it offers a
 * gold chest that grants two power-up rewards and 500 gold. Callers set the earned gold, bonus XP,
 * chest flag and reward flags before the screen is shown, and hide clears that per-visit state;
 * each frame, render tallies the round score into the total and advances stage actions.
 */
package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;

import java.util.Arrays;
import java.util.Collections;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class BracketScreen implements Screen {
    private final PuzzleKnightGame game;
    /**
     * True until the first show builds the atlases, sprites, labels, score table and prize
     * widgets; later shows reuse them.
     */
    private boolean firstShow = true;
    private Viewport viewport;
    private Stage stage;
    private Image playerImage, cpu1Image, cpu2Image, cpu3Image, cpu4Image, cpu5Image, cpu6Image, cpu7Image,
            round2PlayerImage, cpu8Image, cpu9Image, cpu10Image,
            winnerImage, finalPlayerImage, finalOpponentImage;
    private Sprite backgroundSprite, bracketSprite, playerSprite, cpu1Sprite, cpu2Sprite, cpu3Sprite, cpu4Sprite,
            cpu5Sprite, cpu6Sprite, cpu7Sprite, cpu8Sprite, cpu9Sprite, cpu10Sprite, cpu11Sprite;
    private TextureAtlas screenAtlas, bracketAtlas, cpuAtlas;
    private TextButton mainButton, nextRoundButton;
    private Label youWinLabel, claimPrizeLabel;
    /**
     * Horizontal inset, in the 540-wide virtual space, used to place every bracket column and the
     * bracket lines.
     */
    private int slotMargin = 50;
    /**
     * Seven names, one per first-round slot, so a shuffled permutation places each knight exactly
     * once; each is looked up as an atlas region, and with "Large" appended as the enemy sprite
     * name.
     */
    private String[] knightNames = {"blackKnight","bronzeKnight","girl2","girl","goldKnight","knight2","knight"};
    /**
     * Permutation of 0..6 indexing knightNames; kept between calls so a call with shuffleNeeded
     * false rewrites the same lineup.
     */
    private Integer[] shuffleOrder;
    private int cpuIndex;
    /**
     * Starts true so the first tournament gets a random lineup; shuffleCpuOrder clears it after
     * drawing a new order.
     */
    private boolean shuffleNeeded = true;
    // When set, the bracket lines are not drawn behind the stage.
    private boolean bracketHidden;
    /**
     * Guards the gold chest so its rewards are granted once per visit; hide resets it.
     */
    private boolean prizeClaimed;
    /**
     * Once set, the reward window's prompt label acts as a close button; it also blocks reopening
     * the silver chest.
     */
    private boolean silverChestClaimed;
    private Image goldChestImage, potOfGoldImage, firstPrizeImage, secondPrizeImage;
    /**
     * Index 0 can only come from the first roll of either chest; the gold chest's second roll
     * draws from 1..2 only.
     */
    private String[] rewardNames = {"horReward", "vertReward", "bullseyeReward"};
    private Table rewardTable, scoreTable;
    private Image rewardWindowImage, silverChestImage, horRewardImage, roundScoreWindow;
    /**
     * Set by callers; any of them on a round after the first makes show open the reward window
     * instead of the bracket.
     */
    public boolean reward1Pending, reward2Pending, reward3Pending;

    /**
     * Added to the player's gold and to the round score on show; zeroed by hide.
     */
    private int goldEarned, bonusXp;
    /**
     * rewardChestShown adds the silver chest to the reward window; resultShown records that the
     * window covers the bracket this visit, so slot placement waits for the close click.
     */
    private boolean rewardChestShown, resultShown;
    private Label goldEarnedLabel, totalGoldLabel, bonusXpLabel;
    private Label roundScoreLabel, totalScoreLabel, personalBestLabel, scoreBreakdownLabel;
    /**
     * Public score state; show folds penalties and bonuses into roundScore, and updateRoundScore
     * then drains it into totalScore.
     */
    public int roundScore = 0;
    public int retryCount = 0;
    public int totalScore = 0;
    public int personalBest = 0;
    /**
     * Counts Next Round clicks; beyond three, each extra one costs 100 points in show.
     */
    public int roundAdvanceCount = 0;
    /**
     * Round read from the play screen at each show; values above 3 mean the final has been won.
     */
    private int roundNumber;
    private Label chestPromptLabel;
    private Music scoreMusic;
    /**
     * True while the round score is being tallied into the total; the score music plays for that
     * span.
     */
    private boolean scoreCounting;

    /**
     * Tracks whether the score table (true) or the breakdown text (false) was last put on stage by
     * the toggle listeners.
     */
    private boolean scoreWindowExpanded;

    public BracketScreen(final PuzzleKnightGame game) {
        this.game = game;
        // Fixed 540x960 virtual size; every coordinate in this screen is in these units, and
        // FillViewport keeps the aspect ratio, cropping whatever overflows the window.
        viewport = new FillViewport(540, 960, game.camera);
        stage = new Stage(viewport);
    }

    @Override
    public void pause() {

    }

    /**
     * Releases input and resets per-visit reward and prize state, plus the play screen's battle
     * and round stats, so the next show starts fresh; the score tally and its music stop even if
     * unfinished.
     */
    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
        bracketHidden = false;
        goldEarned = 0;
        bonusXp = 0;
        reward1Pending = false;
        reward2Pending = false;
        reward3Pending = false;
        resultShown=false;
        prizeClaimed=false;
        silverChestClaimed=false;
        game.playScreen.resetBattle();
        game.playScreen.resetRoundStats();
        scoreCounting = false;
        // scoreMusic is assigned during the first show, so hide expects show to have run before
        // it.
        scoreMusic.stop();
    }

    /**
     * Builds shared widgets on the first call, then on every call clears the stage and rebuilds
     * the reward window, nav buttons and bracket for the current round; it also credits goldEarned
     * to the player and adjusts roundScore, so each show applies these once.
     */
    @Override
    public void show() {
        // Snapshotted so the listeners created below compare against the round as it was on entry.
        roundNumber = game.playScreen.getRound();
        if (firstShow) {
            screenAtlas = game.playScreen.gameAtlas;
            bracketAtlas = game.mainMenuScreen.screensAtlas;

            youWinLabel = new Label("You win!",
                    new Label.LabelStyle(game.titleFont, Color.WHITE));
            youWinLabel.setPosition(220, 830);

            backgroundSprite = new Sprite(bracketAtlas.findRegion("bracketScreen"));
            bracketSprite = new Sprite(screenAtlas.findRegion("bracket"));

            // Matching first two stored opponents force a fresh lineup; since shuffleCpuOrder
            // clears shuffleNeeded, the next check then fails, so at most one shuffle happens
            // here.
            if (game.loadingScreen.preferences.getString("cpu1").equals(game.loadingScreen.preferences.getString("cpu2"))) {
                shuffleNeeded = true;
                shuffleCpuOrder();
            }
            // Otherwise, only a pending shuffle at round 1 draws a new lineup.
            if (shuffleNeeded && roundNumber == 1){
                shuffleCpuOrder();
            }

            // The track must already be loaded in the game's AssetManager, whose get throws for an
            // asset that is not loaded.
            scoreMusic = game.assets.get("music/score.ogg", Music.class);
            scoreMusic.setVolume(.3f);

            cpuAtlas = game.playScreen.getCharacterAtlas();

            // First-round portraits are built from the stored names during the first show only;
            // the default applies when a key is missing.
            cpu1Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu1", "bronzeKnight")));
            cpu2Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu2", "bronzeKnight")));
            cpu3Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu3", "bronzeKnight")));
            cpu4Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu4", "bronzeKnight")));
            cpu5Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu5", "bronzeKnight")));
            cpu6Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu6", "bronzeKnight")));
            cpu7Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu7", "bronzeKnight")));

            // Shared by the player slot in every round; the round 2 and final images wrap this
            // same sprite.
            playerSprite = new Sprite(cpuAtlas.findRegion("p1"));
            playerImage = new Image(playerSprite);
            cpu1Image = new Image(cpu1Sprite);
            cpu2Image = new Image(cpu2Sprite);
            cpu3Image = new Image(cpu3Sprite);
            cpu4Image = new Image(cpu4Sprite);
            cpu5Image = new Image(cpu5Sprite);
            cpu6Image = new Image(cpu6Sprite);
            cpu7Image = new Image(cpu7Sprite);


            winnerImage = new Image(screenAtlas.findRegion("winner"));
            winnerImage.setPosition(220, 720);

            claimPrizeLabel = new Label("CLAIM PRIZE",
                    new Label.LabelStyle(game.bodyFont, Color.GOLDENROD));
            claimPrizeLabel.setPosition(195, 690);
            // Clicking the claim label turns the stage into the prize view: the bracket lines and
            // nav buttons go, while the win labels and the closed gold chest are shown.
            claimPrizeLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (prizeClaimed == false) {
                        // Clearing drops every actor, so createNavButtons rebuilds both buttons
                        // (it adds them to the stage) and they are removed again; mainButton is
                        // kept, moved to the middle and only re-added once the chest opens.
                        stage.clear();
                        createNavButtons();
                        mainButton.remove();
                        mainButton.setPosition(210, 120);
                        nextRoundButton.remove();

                        stage.addActor(youWinLabel);
                        stage.addActor(winnerImage);
                        stage.addActor(claimPrizeLabel);

                        bracketHidden = true;
                        // Opening the gold chest ends the tournament, grants 500 gold and two
                        // reward rolls and unlocks two achievements; prizeClaimed keeps this to
                        // one grant.
                        goldChestImage.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                if (prizeClaimed == false) {
                                    game.playScreen.setTournamentActive(false);

                                    goldChestImage.setDrawable(new SpriteDrawable(new Sprite(screenAtlas.findRegion("goldChestOpen"))));
                                    // MathUtils.random with ints is inclusive at both ends, so
                                    // this picks any of the three rewards.
                                    int xReward1roll = MathUtils.random(0, 2);
                                    firstPrizeImage.setDrawable(new SpriteDrawable(new Sprite(screenAtlas.findRegion(rewardNames[xReward1roll]))));
                                    firstPrizeImage.setSize(120, 120);
                                    firstPrizeImage.setPosition(250, 430);
                                    stage.addActor(firstPrizeImage);
                                    // Each prize starts invisible at a tenth of its size, then
                                    // fades in, grows and swings outward together over 0.75 s;
                                    // this one goes from (250, 430) to (70, 480), left of the pot.
                                    firstPrizeImage.addAction(sequence(alpha(0),
                                            scaleTo(.1f, .1f),
                                            parallel(
                                                    fadeIn(.75f, Interpolation.pow2),
                                                    scaleTo(1, 1, .75f, Interpolation.pow5),
                                                    moveBy(-180, 50, .75f, Interpolation.swing))));

                                    // Range 1..2 excludes horReward, so the second prize is always
                                    // vertReward or bullseyeReward.
                                    int xReward2roll = MathUtils.random(1, 2);

                                    secondPrizeImage.setDrawable(new SpriteDrawable(new Sprite(screenAtlas.findRegion(rewardNames[xReward2roll]))));
                                    secondPrizeImage.setSize(120, 120);
                                    // Ends at (350, 480) after its moveBy, right of the pot.
                                    secondPrizeImage.setPosition(290, 430);
                                    stage.addActor(secondPrizeImage);
                                    secondPrizeImage.addAction(sequence(alpha(0),
                                            scaleTo(.1f, .1f),
                                            parallel(
                                                    fadeIn(.75f, Interpolation.pow2),
                                                    scaleTo(1, 1, .75f, Interpolation.pow5),
                                                    moveBy(60, 50, .75f, Interpolation.swing))));

                                    potOfGoldImage.setSize(120, 120);
                                    // Ends at (210, 480), between the two prizes.
                                    potOfGoldImage.setPosition(260, 430);
                                    stage.addActor(potOfGoldImage);
                                    potOfGoldImage.addAction(sequence(alpha(0),
                                            scaleTo(.1f, .1f),
                                            parallel(
                                                    fadeIn(.75f, Interpolation.pow2),
                                                    scaleTo(1, 1, .75f, Interpolation.pow5),
                                                    moveBy(-50f, 50f, .75f, Interpolation.swing))));
                                    game.playScreen.setGold(game.playScreen.getGold() + 500);
                                    // When both rolls match, the first-roll branch adds 2 and the
                                    // second-roll branches are skipped; otherwise each roll adds
                                    // 1. Example: rolls 2 and 2 give bullseyeRewards + 2; rolls 0
                                    // and 1 give horRewards + 1 and vertRewards + 1.
                                    int xRewardInc = 1;
                                    if (rewardNames[xReward1roll].equals(rewardNames[xReward2roll])) {
                                        xRewardInc = 2;
                                    }
                                    if (rewardNames[xReward1roll].equals("horReward")) {
                                        game.playScreen.horRewards += xRewardInc;
                                    }
                                    if (rewardNames[xReward1roll].equals("vertReward")) {
                                        game.playScreen.vertRewards += xRewardInc;
                                    }
                                    if (rewardNames[xReward1roll].equals("bullseyeReward")) {
                                        game.playScreen.bullseyeRewards += xRewardInc;
                                    }
                                    // No horReward check is needed for the second roll, since its
                                    // range never reaches index 0.
                                    if (xRewardInc == 1 && rewardNames[xReward2roll].equals("vertReward")) {
                                        game.playScreen.vertRewards += xRewardInc;
                                    }
                                    if (xRewardInc == 1 && rewardNames[xReward2roll].equals("bullseyeReward")) {
                                        game.playScreen.bullseyeRewards += xRewardInc;
                                    }

                                    stage.addActor(mainButton);

                                    // A NullPointerException from a play services call is logged
                                    // as not connected and ignored; the two unlocks are wrapped
                                    // separately so one failing does not skip the other.
                                    try {
                                        game.playServices.unlockAchievement(8);
                                    } catch (java.lang.NullPointerException e) {
                                        System.out.println("Not connected to Google");
                                    }
                                    try {
                                        game.playServices.unlockAchievement(9);
                                    } catch (java.lang.NullPointerException e) {
                                        System.out.println("Not connected to Google");
                                    }
                                    // Set last, after the gold and rewards have been added.
                                    prizeClaimed = true;
                                }
                            }
                        });

                        stage.addActor(goldChestImage);
                    }
                }
            });

            // The chest, pot and prize images are created here, after the claim listener is
            // attached but before show returns, so they exist by the time any click runs it.
            goldChestImage = new Image(screenAtlas.findRegion("goldChestClosed"));
            goldChestImage.setPosition(150, 380);
            potOfGoldImage = new Image(screenAtlas.findRegion("potOfGold"));
            // Placeholder region until a roll assigns a reward drawable.
            firstPrizeImage = new Image(screenAtlas.findRegion("blank"));
            secondPrizeImage = new Image(screenAtlas.findRegion("blank"));

            Label openPrizeChestLabel = new Label("Open the chest to claim your reward!",
                    new Label.LabelStyle(game.titleFont, Color.NAVY));

            // Clickable frame behind the score area that swaps between the score table and the
            // breakdown text.
            roundScoreWindow = new Image(screenAtlas.findRegion("window"));
            roundScoreWindow.setSize(250, 150);
            roundScoreWindow.setPosition(145, 180);
            roundScoreWindow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Removing an actor that is not on the stage does nothing, so the flag only
                    // decides which view ends up added.
                    if (scoreWindowExpanded) {
                        scoreTable.remove();
                        stage.addActor(scoreBreakdownLabel);
                        scoreWindowExpanded = false;
                    } else {
                        scoreBreakdownLabel.remove();
                        stage.addActor(scoreTable);
                        scoreWindowExpanded = true;
                    }

                }
            });
            // Text describing the adjustments applied to roundScore in show.
            scoreBreakdownLabel = new Label("Round Score \n- # of turns penalty \n- # of retries penalty \n" +
                    "+ gold and xp bonus \n= Total Score",
                    new Label.LabelStyle(game.bodyFont, Color.BLACK));
            scoreBreakdownLabel.setWrap(true);
            scoreBreakdownLabel.setWidth(240);
            scoreBreakdownLabel.setAlignment(Align.center);
            scoreBreakdownLabel.setPosition(150, 200);
            // Tapping the breakdown text or the round score label switches to the other view, so
            // either view can be dismissed by tapping itself.
            scoreBreakdownLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    scoreBreakdownLabel.remove();
                    stage.addActor(scoreTable);
                    scoreWindowExpanded = true;
                }
            });

            roundScoreLabel = new Label("Round Score: " + roundScore,
                    new Label.LabelStyle(game.titleFont, Color.NAVY));


            roundScoreLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    scoreTable.remove();
                    stage.addActor(scoreBreakdownLabel);
                    scoreWindowExpanded = false;
                }
            });

            // Initial texts only; updateRoundScore rewrites these labels while tallying.
            totalScoreLabel = new Label("Total Score: " + totalScore,
                    new Label.LabelStyle(game.titleFont, Color.NAVY));


            personalBestLabel = new Label("Personal Best: " + personalBest,
                    new Label.LabelStyle(game.titleFont, Color.CHARTREUSE));

            // Bottom-aligned and filling the stage; the 200 padding under the last row lifts the
            // three rows up toward the score window.
            scoreTable = new Table();
            scoreTable.bottom();
            scoreTable.setFillParent(true);
            scoreTable.add(roundScoreLabel).expandX().padBottom(10).align(Align.center);
            scoreTable.row();
            scoreTable.add(totalScoreLabel).expandX().padBottom(10).align(Align.center);
            scoreTable.row();
            scoreTable.add(personalBestLabel).expandX().padBottom(200).align(Align.center);
            firstShow = false;
        }



        // The stage is cleared on every show, so everything below is re-added in order; actors
        // added later draw over earlier ones.
        Gdx.input.setInputProcessor(stage);
        stage.clear();
        // Rebuilt each show; 400 wide at x 70 leaves 70 on each side of the 540 width.
        rewardWindowImage = new Image(screenAtlas.findRegion("window"));
        rewardWindowImage.setSize(400, 360);
        rewardWindowImage.setPosition(70, 330);

        chestPromptLabel = new Label("Open the chest to claim your item!",
                new Label.LabelStyle(game.titleFont, Color.NAVY));
        // Acts only once silverChestClaimed is set: it zeroes the reward state, removes the
        // window, may show an ad, then lays out the bracket for the current round, adding the win
        // labels instead of buttons after the final.
        chestPromptLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (silverChestClaimed) {
                    goldEarned = 0;
                    reward1Pending = false;
                    reward2Pending = false;
                    reward3Pending = false;
                    rewardWindowImage.remove();



                    if (!game.playScreen.hasPremium()) {
                        game.playServices.showAd();
                    }
                    // After the final (round above 3), no nav buttons are added; the claim label
                    // takes their place.
                    if (roundNumber <= 3){
                        stage.addActor(mainButton);
                        stage.addActor(nextRoundButton);
                    }

                    rewardTable.remove();
                    horRewardImage.remove();
                    bracketHidden = false;
                    placeFirstRoundSlots();


                    if (roundNumber == 2){
                        placeRound2Slots();
                    }
                    if (roundNumber == 3){
                        placeRound2Slots();
                        addFinalSlots();
                    }

                    if (roundNumber > 3){
                        placeRound2Slots();
                        addFinalSlots();
                        stage.addActor(youWinLabel);
                        stage.addActor(winnerImage);
                        stage.addActor(claimPrizeLabel);
                    }

                }
            }
        });

        // Built from goldEarned before it is credited; the total label below reflects the credit
        // made on the next line.
        goldEarnedLabel = new Label("Gold Earned: " + goldEarned,
                new Label.LabelStyle(game.titleFont, Color.NAVY));
        // Credits the earned gold on every show; hide zeroes goldEarned, so a later show without a
        // new setGoldEarned adds nothing.
        game.playScreen.setGold(game.playScreen.getGold() + goldEarned);
        totalGoldLabel = new Label("Total Gold: " + game.playScreen.getGold(),
                new Label.LabelStyle(game.titleFont, Color.NAVY));
        bonusXpLabel = new Label("Bonus XP Earned: " + bonusXp,
                new Label.LabelStyle(game.titleFont, Color.NAVY));

        horRewardImage = new Image(screenAtlas.findRegion("hor"));

        silverChestImage = new Image(screenAtlas.findRegion("silverChestClosed"));
        // One-time open: rolls one of three rewards, animates it, adds one to its counter and
        // turns the prompt into a close button.
        silverChestImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!silverChestClaimed) {
                    silverChestImage.setDrawable(new SpriteDrawable(new Sprite(screenAtlas.findRegion("silverChestOpen"))));
                    int xReward1roll = MathUtils.random(0, 2);
                    horRewardImage.setDrawable(new SpriteDrawable(new Sprite(screenAtlas.findRegion(rewardNames[xReward1roll]))));
                    horRewardImage.setSize(240, 240);
                    // At 240x240, the image travels from (240, 410) to (150, 460) while growing
                    // from a tenth to full size.
                    horRewardImage.setPosition(240, 410);
                    stage.addActor(horRewardImage);
                    horRewardImage.addAction(sequence(alpha(0),
                            scaleTo(.1f, .1f),
                            parallel(
                                    fadeIn(.75f, Interpolation.pow2),
                                    scaleTo(1, 1, .75f, Interpolation.pow5),
                                    moveBy(-90, 50, .75f, Interpolation.swing))));
                    if (rewardNames[xReward1roll].equals("horReward")) {
                        game.playScreen.horRewards += 1;
                    }
                    if (rewardNames[xReward1roll].equals("vertReward")) {
                        game.playScreen.vertRewards += 1;
                    }
                    if (rewardNames[xReward1roll].equals("bullseyeReward")) {
                        game.playScreen.bullseyeRewards += 1;
                    }
                    chestPromptLabel.setText("CLOSE WINDOW");
                    // Nav buttons return here only before the final; they were removed when the
                    // chest row was added.
                    if (roundNumber <= 3){
                        stage.addActor(mainButton);
                        stage.addActor(nextRoundButton);
                    }
                    silverChestClaimed = true;
                }
            }
        });


        // Adds both buttons to the stage; they are removed again below if a chest or the reward
        // window needs the space.
        createNavButtons();

        rewardTable = new Table();
        rewardTable.top();
        rewardTable.setFillParent(true);
        rewardTable.add(goldEarnedLabel).expandX().padTop(300);
        rewardTable.row();
        rewardTable.add(totalGoldLabel).expandX().padTop(10);
        rewardTable.row();
        rewardTable.add(bonusXpLabel).expandX().padTop(10);
        // Without a chest, the claim flag is preset so the prompt label closes the window on the
        // first click.
        if (rewardChestShown) {
            rewardTable.row();
            rewardTable.add(silverChestImage).expandX().padTop(25);
            mainButton.remove();
            nextRoundButton.remove();
        } else {
            silverChestClaimed = true;
            chestPromptLabel.setText("CLOSE WINDOW");
        }
        rewardTable.row();
        rewardTable.add(chestPromptLabel).expandX().padTop(10);



        // The reward window opens only after round 1 and when a reward is pending; it hides the
        // bracket lines and buttons, and resultShown defers slot placement to the prompt's close
        // handler.
        if ((reward1Pending || reward3Pending || reward2Pending) && roundNumber > 1) {
            resultShown = true;
            bracketHidden = true;
            stage.addActor(rewardWindowImage);
            stage.addActor(rewardTable);
            mainButton.remove();
            nextRoundButton.remove();

        }


        // Added after the reward window so the score window and table draw above it.
        stage.addActor(roundScoreWindow);
        stage.addActor(scoreTable);




        // Example: roundScore 500, retryCount 2, goldEarned 40 and bonusXp 30 give 500 - 20 + 70 =
        // 550; with roundAdvanceCount 5, a further (5 - 3) * 100 = 200 is taken, leaving 350.
        roundScore = roundScore - (retryCount * 10);
        roundScore = roundScore + goldEarned + bonusXp;

        if (roundAdvanceCount > 3) {
            roundScore = roundScore - ((roundAdvanceCount - 3) * 100);
        }

        // Tallying starts only for a positive score after round 1, matching the guard in
        // updateRoundScore.
        if (roundNumber > 1 && roundScore > 0) {
            scoreMusic.play();
            scoreCounting = true;
        }





        // Slots are placed now only when no reward window covers the bracket; each later round
        // adds its slots on top of the earlier ones.
        if (!resultShown){
            placeFirstRoundSlots();
        }

        if (roundNumber == 2 && !resultShown) {
            placeRound2Slots();
        }

        if (roundNumber == 3 && !resultShown){
            placeRound2Slots();
            addFinalSlots();
        }

        if (roundNumber > 3 && !resultShown){
            placeRound2Slots();
            addFinalSlots();
            stage.addActor(youWinLabel);
            stage.addActor(winnerImage);
            stage.addActor(claimPrizeLabel);
        }
    }

    /**
     * Places the final's two entrants, the player at x 210 and cpu11 at x 280, both at y 540;
     * cpu11 is read fresh so it reflects the latest pickFinalOpponent.
     */
    private void addFinalSlots() {
        cpu11Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu11", "bronzeKnight")));

        finalPlayerImage = new Image(playerSprite);
        finalPlayerImage.setPosition(slotMargin + 160, 540);

        finalOpponentImage = new Image(cpu11Sprite);
        finalOpponentImage.setPosition((540 - slotMargin)-210, 540);

        stage.addActor(finalPlayerImage);
        stage.addActor(finalOpponentImage);
    }

    /**
     * Builds fresh Main and Next Round buttons and adds them to the stage through layoutButton;
     * code that clears the stage must call this again to get working buttons.
     */
    private void createNavButtons() {
        mainButton = new TextButton("Main", game.playScreen.skin, "default");
        mainButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // After the final, returning to the play screen restarts the tournament at round
                // 1.
                if (roundNumber > 3) {
                    game.playScreen.setRound(1);
                }

                rewardChestShown = false;
                game.setScreen(game.playScreen);
            }
        });
        layoutButton(mainButton, 130, 120, 120, 40);

        nextRoundButton = new TextButton("Next Round", game.playScreen.skin, "default");
        nextRoundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each advance feeds the over-three penalty applied to roundScore in show.
                roundAdvanceCount++;
                rewardChestShown = false;
                game.setScreen(game.puzzleScreen);
            }
        });
        layoutButton(nextRoundButton, 290, 120, 120, 40);
    }

    /**
     * Left column: player at x 70 with cpu1..cpu3 below it; right column: cpu4..cpu7 at x 420, at
     * heights 660, 590, 490 and 420.
     */
    private void placeFirstRoundSlots() {
        playerImage.setPosition(slotMargin + 20, 660);
        stage.addActor(playerImage);



        // A negative width mirrors the drawn region, so the image at x 120 with width -50 spans x
        // 70..120, lining up with the player above.
        cpu1Image.setPosition(slotMargin + 70, 590);
        cpu1Image.setWidth(-50);
        stage.addActor(cpu1Image);

        cpu2Image.setPosition(slotMargin + 70, 490);
        cpu2Image.setWidth(-50);
        stage.addActor(cpu2Image);

        cpu3Image.setPosition(slotMargin + 70, 420);
        cpu3Image.setWidth(-50);
        stage.addActor(cpu3Image);

        cpu4Image.setPosition(540 - slotMargin - 70, 660);
        stage.addActor(cpu4Image);

        cpu5Image.setPosition(540 - slotMargin - 70, 590);
        stage.addActor(cpu5Image);

        cpu6Image.setPosition(540 - slotMargin - 70, 490);
        stage.addActor(cpu6Image);

        cpu7Image.setPosition(540 - slotMargin - 70, 420);
        stage.addActor(cpu7Image);

    }

    /**
     * Writes a lineup to cpu1..cpu7 and makes cpu1 the player's next enemy; a new permutation is
     * drawn only when shuffleNeeded is set, so otherwise an earlier shuffle must have filled
     * shuffleOrder.
     */
    private void shuffleCpuOrder() {
        bracketHidden = false;
        cpuIndex = 0;
        if (shuffleNeeded) {
            shuffleOrder = new Integer[7];
            for (int i = 0; i < shuffleOrder.length; i++) {
                shuffleOrder[i] = i;
            }
            // Arrays.asList is backed by the array, so shuffling the list reorders shuffleOrder
            // itself.
            Collections.shuffle(Arrays.asList(shuffleOrder));
            shuffleNeeded = false;
        }
        game.loadingScreen.preferences.putString("cpu1", knightNames[shuffleOrder[cpuIndex]]);
        // cpu1 is the player's first-round pairing in the bracket, so its large sprite becomes the
        // play screen's enemy.
        game.playScreen.enemy.spriteName = game.loadingScreen.preferences.getString("cpu1") + "Large";
        cpuIndex++;
        game.loadingScreen.preferences.putString("cpu2", knightNames[shuffleOrder[cpuIndex]]);
        cpuIndex++;
        game.loadingScreen.preferences.putString("cpu3", knightNames[shuffleOrder[cpuIndex]]);
        cpuIndex++;
        game.loadingScreen.preferences.putString("cpu4", knightNames[shuffleOrder[cpuIndex]]);
        cpuIndex++;
        game.loadingScreen.preferences.putString("cpu5", knightNames[shuffleOrder[cpuIndex]]);
        cpuIndex++;
        game.loadingScreen.preferences.putString("cpu6", knightNames[shuffleOrder[cpuIndex]]);
        cpuIndex++;
        game.loadingScreen.preferences.putString("cpu7", knightNames[shuffleOrder[cpuIndex]]);

        // Flushing persists the lineup so later shows and rounds read the same names.
        game.loadingScreen.preferences.flush();
    }

    /**
     * Round 2 slots: player at x 140, cpu8 mirrored to span x 140..190 below it, and cpu9 and
     * cpu10 at x 350; images are rebuilt from the stored names on every call.
     */
    private void placeRound2Slots() {
        cpu8Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu8", "bronzeKnight")));
        cpu9Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu9", "bronzeKnight")));
        cpu10Sprite = new Sprite(cpuAtlas.findRegion(game.loadingScreen.preferences.getString("cpu10", "bronzeKnight")));

        round2PlayerImage = new Image(playerSprite);
        round2PlayerImage.setPosition(slotMargin + 90, 625);

        cpu8Image = new Image(cpu8Sprite);
        cpu8Image.setWidth(-50);
        cpu8Image.setPosition(slotMargin + 140, 455);

        cpu9Image = new Image(cpu9Sprite);
        cpu9Image.setPosition(540 - slotMargin - 140, 625);

        cpu10Image = new Image(cpu10Sprite);
        cpu10Image.setPosition(540 - slotMargin - 140, 455);


        stage.addActor(round2PlayerImage);
        stage.addActor(cpu8Image);
        stage.addActor(cpu9Image);
        stage.addActor(cpu10Image);

    }




    /**
     * Lets callers request a new lineup; the flag is read only in the first show and in
     * shuffleCpuOrder.
     */
    public void setShuffleNeeded(boolean shuffleNeeded) {
        this.shuffleNeeded = shuffleNeeded;
    }

    @Override
    public void resume() {

    }

    /**
     * Clears the screen, tallies the score and advances stage actions, then draws the background
     * stretched to 540x960 and the bracket lines unless hidden, with the stage drawn last on top.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.22f, 0.22f, 0.77f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        updateRoundScore(delta);

        game.batch.begin();
        game.batch.setColor(1, 1, 1, 1);
        game.batch.draw(backgroundSprite, 0, 0, 540, 960);

        if (!bracketHidden) {
            game.batch.draw(bracketSprite, slotMargin + 43, 443);
        }
        game.batch.end();
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    /**
     * Picks cpu9 or cpu10 with even odds as the final opponent, sets it as the enemy sprite and
     * saves it, so addFinalSlots shows the same knight.
     */
    public void pickFinalOpponent() {
        if (MathUtils.random(0, 1) > 0) {
            game.loadingScreen.preferences.putString("cpu11", game.loadingScreen.preferences.getString("cpu9"));
        } else {
            game.loadingScreen.preferences.putString("cpu11", game.loadingScreen.preferences.getString("cpu10"));
        }
        game.playScreen.enemy.spriteName = game.loadingScreen.preferences.getString("cpu11") + "Large";
        game.loadingScreen.preferences.flush();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    /**
     * Read by the next show, which adds it to the player's gold and to the round score; hide
     * resets it to 0.
     */
    public void setGoldEarned(int g) {
        goldEarned = g;
    }

    /**
     * Added to the round score by the next show; hide resets it to 0.
     */
    public void setBonusXp(int bxp) {
        bonusXp = bxp;
    }

    /**
     * When true, the next show adds the silver chest to the reward window; both nav buttons clear
     * it.
     */
    public void setRewardChestShown(boolean rewardChestShown) {
        this.rewardChestShown = rewardChestShown;
    }

    /**
     * Advances one of each pair at random: cpu2 or cpu3 to cpu8, cpu4 or cpu5 to cpu9, cpu6 or
     * cpu7 to cpu10; cpu8 is the player's round 2 pairing in the bracket, so its sprite becomes
     * the enemy.
     */
    public void pickRound2Opponents() {
        if (MathUtils.random(0, 1) > 0) {
            game.loadingScreen.preferences.putString("cpu8", game.loadingScreen.preferences.getString("cpu2"));
        } else {
            game.loadingScreen.preferences.putString("cpu8", game.loadingScreen.preferences.getString("cpu3"));
        }
        game.playScreen.enemy.spriteName = game.loadingScreen.preferences.getString("cpu8") + "Large";

        if (MathUtils.random(0, 1) > 0) {
            game.loadingScreen.preferences.putString("cpu9", game.loadingScreen.preferences.getString("cpu4"));
        } else {
            game.loadingScreen.preferences.putString("cpu9", game.loadingScreen.preferences.getString("cpu5"));
        }

        if (MathUtils.random(0, 1) > 0) {
            game.loadingScreen.preferences.putString("cpu10", game.loadingScreen.preferences.getString("cpu6"));
        } else {
            game.loadingScreen.preferences.putString("cpu10", game.loadingScreen.preferences.getString("cpu7"));
        }
        game.loadingScreen.preferences.flush();
    }

    /**
     * Places, sizes and adds the button, then fades it in over 0.5 s while sliding it down 20
     * units, so a button set at y 120 comes to rest at y 100.
     */
    private void layoutButton(TextButton button, int x, int y, int width, int height) {
        button.setPosition(x, y);
        button.setSize(width, height);
        button.addAction(sequence(alpha(0f),
                parallel(
                        fadeIn(.5f),
                        moveBy(0f, -20f, .5f, Interpolation.pow5Out))));

        stage.addActor(button);
    }



    // Moves the round score into the total score a step per frame, in bigger steps while it is large.
    private void updateRoundScore(float delta) {
        if (roundNumber > 1 && scoreCounting) {
            if (roundScore > 0) {
                // Example: from 800, the first frame steps 50 to 750, then 25 per frame down to
                // 350, 10 per frame down to 100, and 1 per frame down to 0.
                if (roundScore > 750) {
                    roundScore -= 50;
                    totalScore += 50;
                } else if (roundScore > 350) {
                    roundScore -= 25;
                    totalScore += 25;
                } else if (roundScore > 100) {
                    roundScore -= 10;
                    totalScore += 10;
                } else {
                    roundScore -= 1;
                    totalScore += 1;
                }
                if (roundScore < 0) {
                    roundScore = 0;
                }
                roundScoreLabel.setText("Round Score: " + roundScore);
                totalScoreLabel.setText("Total Score: " + totalScore);
            } else if (roundScore == 0) {
                if (totalScore > personalBest) {
                    personalBest = totalScore;
                }
                try {
                    game.playServices.submitScore("tournament", totalScore);
                } catch (java.lang.NullPointerException e) {
                    System.out.println("Not connected to Google");
                }
                personalBestLabel.setText("Personal Best: " + personalBest);
                scoreMusic.stop();
                scoreCounting = false;
            }

        }
        // Called from render every frame, so this is where stage actions and the widget animations
        // advance, tally or not.
        stage.act(delta);
    }

}
