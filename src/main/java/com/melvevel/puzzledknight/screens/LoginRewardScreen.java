/*
 * Runs the daily login-reward screen, which also serves as the main menu. It is a seven-day chest
 * calendar whose day number and claimed flag are kept in a Base64-encoded JSON file. On its first
 * show it loads that file and may move on to the next day. It then builds every chest, label and
 * image once. On each show it decides, from rewardClaimed, menuShown, menuRequested and
 * adsPromptPending, whether to draw the reward panel, a one-time ads prompt, the menu buttons, or
 * go straight to the play screen. Opening today's chest adds to the public reward counters, saves
 * at once, and offers Play or Menu buttons.
 */
package com.melvevel.puzzledknight.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;

public class LoginRewardScreen implements Screen {
    private final PuzzleKnightGame game;
    private Stage stage;
    private Viewport viewport;
    /**
     * Horizontal offset for the reward panel, the six silver chests and their labels; the gold
     * chest and title use absolute positions.
     */
    private float originX = 50;
    private Label day1Label, day2Label, day3Label, day4Label, day5Label, day6Label, day7Label, loginTitleLabel, studioCreditLabel;
    private Image chest1, chest2, chest3, chest4, chest5, chest6, goldChest, panelBack, flare, potOfGoldImage, rewardIconLeft, rewardIconRight, studioLogo, dimBackground, adsImage, innerPanel;
    private boolean firstShow = true;
    /**
     * Current position in the seven-day cycle, 1 to 7 once show has run. 0 means no save was read,
     * and it forces an advance to day 1.
     */
    private int day = 0;
    /**
     * Index order matters: random draws pick from 0 to 2 for the first reward but only 1 to 2 for
     * the second gold-chest reward.
     */
    private String[] rewardNames = {"horReward", "vertReward", "bullseyeReward"};
    public Skin skin;
    private TextButton play, login, logout, leaderboard, achievements, privacy, credits, exit, gotItButton, randomAdsButton;
    public Sound buttonSound;
    /**
     * idleFrames counts rendered frames, capped at 15. updateFrame uses it to debounce the back
     * key.
     */
    public int horRewardCount, vertRewardCount, bullseyeRewardCount, goldCount, idleFrames;
    /**
     * Bottom-left corner of today's chest. The flare and the first reward icon are placed from it.
     * It starts off-screen at (-100, -100) until positionRewardCursor sets it.
     */
    private Vector2 chestCenter;
    /**
     * Local file that persists only the day number and the claimed flag, not the reward counters.
     */
    private FileHandle saveFile = Gdx.files.local ("bin/drc.json");
    private SaveData saveData;
    private boolean rewardClaimed, menuShown;
    /**
     * menuRequested is only read and cleared here. adsPromptPending is set from the loading
     * screen's first-launch flag and cleared once the prompt is shown.
     */
    public boolean menuRequested, adsPromptPending;
    public TextureAtlas screensAtlas;
    private TextureAtlas generalAtlas;

    /**
     * The stage draws into a 540x960 world through a FillViewport on the game's shared camera, so
     * every coordinate below is in those world units.
     */
    public LoginRewardScreen(final PuzzleKnightGame game, GameState gameState) {
        this.game = game;
        new GlyphLayout();
        viewport = new FillViewport(540,960, game.camera);
        stage = new Stage(viewport);
    }

    @Override
    public void dispose() {
        // Both this and buttonSound are expected to be set by then. buttonSound is only assigned
        // inside show.
        stage.dispose();
        buttonSound.dispose();
    }

    @Override
    public void hide() {
        // Resetting these lets the next show decide afresh between the reward panel, the menu and
        // the play screen. Zeroing idleFrames makes the back key wait about ten frames again.
        idleFrames = 0;
        // Removing the stage as input processor stops this screen's hidden actors from receiving
        // touches while another screen is active.
        Gdx.input.setInputProcessor(null);
        menuShown = false;
        menuRequested = false;
    }

    @Override
    public void render(float deltaTime) {
        // Clear to a solid blue before the stage draws; the full-size menu image usually covers
        // it.
        Gdx.gl.glClearColor(0.22f, 0.22f, 0.77f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Input handling and stage.act run before draw, so actions started by a back press take
        // effect in the same frame.
        updateFrame(deltaTime);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    /**
     * Rebuilds the whole stage on every call. Reward-panel actors are created only on the first
     * call and reused afterwards. The skin and all menu buttons are created anew each time, so
     * placeButton always attaches listeners to fresh instances.
     */
    @Override
    public void show() {
        game.playServices.setScreenState(0);

        // A first launch queues the ads prompt. showAdsPrompt clears both flags after displaying
        // it once.
        if (game.loadingScreen.firstLaunch) {
            adsPromptPending = true;
        }


        Gdx.input.setInputProcessor(stage);
        stage.clear();
        // The save is read and the day advanced only on the first show, so later calls (from
        // showMenu or the back key) keep the same day.
        if (firstShow) {
            loadSaveData();

            // Advance to the next day of the 7-day cycle
            if (game.loadingScreen.rewardGiven || day == 0) {
                rewardClaimed = false;
                // Wraps the cycle: a saved day 7 becomes 1, a saved day 3 becomes 4, and a missing
                // save (day 0) becomes 1.
                if (day < 7) {
                    day++;
                } else {
                    day = 1;
                }
            }

            System.out.println("days passed = " + day);

            // Placeholder off-screen until positionRewardCursor picks today's chest.
            chestCenter = new Vector2(-100, -100);
            screensAtlas = game.assets.get("img/screens.atlas", TextureAtlas.class);

            generalAtlas = game.assets.get("img/general.atlas", TextureAtlas.class);
            potOfGoldImage = new Image(generalAtlas.findRegion("potOfGold"));
            rewardIconLeft = new Image(generalAtlas.findRegion("blank"));
            rewardIconRight = new Image(generalAtlas.findRegion("blank"));

            // A 540x960 black tint at 20% alpha laid over the menu image behind the reward panel.
            dimBackground = new Image(generalAtlas.findRegion("blank"));
            dimBackground.setSize(540, 960);
            dimBackground.setColor(0, 0, 0, 0.2f);

            panelBack = new Image(generalAtlas.findRegion("blank"));
            // The outer panel is 428x528 at (originX+6, 301), and the inner one is 420x520 at
            // (originX+10, 305). That leaves a 4-unit coloured rim on every side.
            panelBack.setSize(428, 528);
            panelBack.setColor(0.6f, 0.9f, 0.99f, 0.7f);
            panelBack.setPosition(originX+6,301);

            innerPanel = new Image(generalAtlas.findRegion("blank"));
            innerPanel.setSize(420, 520);
            innerPanel.setColor(1, 1, 1, 0.4f);
            innerPanel.setPosition(originX+10,305);

            chest1 = new Image(generalAtlas.findRegion("silverChestClosed"));
            chest1.setSize(80, 62);
            chest1.setPosition(originX +55, 650);
            // Each chest gets a click listener only when it matches today's day, so earlier and
            // later chests ignore taps. The check runs once, when the chests are built on first
            // show.
            if (day == 1) {
                chest1.addListener(new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        openChest(chest1);
                        claimRandomReward();
                    }
                });
            }

            chest2 = new Image(generalAtlas.findRegion("silverChestClosed"));
            chest2.setSize(80, 62);
            chest2.setPosition(originX +180, 650);
            if (day == 2) {
                chest2.addListener(new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        openChest(chest2);
                        claimRandomReward();
                    }
                });
            }

            chest3 = new Image(generalAtlas.findRegion("silverChestClosed"));
            chest3.setSize(80, 62);
            chest3.setPosition(originX +305, 650);
            if (day == 3) {
                chest3.addListener(new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        openChest(chest3);
                        claimRandomReward();
                    }
                });
            }

            chest4 = new Image(generalAtlas.findRegion("silverChestClosed"));
            chest4.setSize(80, 62);
            chest4.setPosition(originX +55, 525);
            if (day == 4) {
                chest4.addListener(new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        openChest(chest4);
                        claimRandomReward();
                    }
                });
            }

            chest5 = new Image(generalAtlas.findRegion("silverChestClosed"));
            chest5.setSize(80, 62);
            chest5.setPosition(originX +180, 525);
            if (day == 5) {
                chest5.addListener(new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        openChest(chest5);
                        claimRandomReward();
                    }
                });
            }

            chest6 = new Image(generalAtlas.findRegion("silverChestClosed"));
            chest6.setSize(80, 62);
            chest6.setPosition(originX +305, 525);
            if (day == 6) {
                chest6.addListener(new ClickListener() {
                    public void clicked(InputEvent e, float x, float y) {
                        openChest(chest6);
                        claimRandomReward();
                    }
                });
            }

            // The gold chest is larger and sits centred under the two silver rows at absolute
            // coordinates, not offset by originX.
            goldChest = new Image(generalAtlas.findRegion("goldChestClosed"));
            goldChest.setSize(100, 77);
            goldChest.setPosition(220, 375);
            if (day == 7) {
                goldChest.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent e, float x, float y) {
                        // Guards against repeat taps. The listener stays attached, but after the
                        // first claim rewardClaimed is true until a new day resets it.
                        if (!rewardClaimed) {
                            // The open sprite is taller, so height grows from 77 to 95 while the
                            // width stays at 100.
                            goldChest.setSize(100, 95);
                            goldChest.setDrawable(new SpriteDrawable(new Sprite(generalAtlas.findRegion("goldChestOpen"))));

                            // Three icons start near the chest and spread out as they fade and
                            // scale in. The left icon goes from (250, 425) to (70, 475), the right
                            // from (290, 425) to (350, 475), and the pot of gold from (260, 425)
                            // to (210, 475).
                            int reward = MathUtils.random(0, 2);
                            rewardIconLeft.setDrawable(new SpriteDrawable(new Sprite(generalAtlas.findRegion(rewardNames[reward]))));
                            rewardIconLeft.setSize(120, 120);
                            rewardIconLeft.setPosition(250, 425);
                            stage.addActor(rewardIconLeft);
                            rewardIconLeft.addAction(Actions.sequence(alpha(0), scaleTo(0.1f, 0.1f),
                                    Actions.parallel(fadeIn(0.75f, Interpolation.pow2), Actions.scaleTo(1f, 1f, 0.75f, Interpolation.pow5), moveBy(-180, 50, 0.75f, Interpolation.swing))));

                            // Drawn from 1 to 2 only, so the second reward is always vertReward or
                            // bullseyeReward, never horReward.
                            int rewardB = MathUtils.random(1, 2);
                            rewardIconRight.setDrawable(new SpriteDrawable(new Sprite(generalAtlas.findRegion(rewardNames[rewardB]))));
                            rewardIconRight.setSize(120, 120);
                            rewardIconRight.setPosition(290, 425);
                            stage.addActor(rewardIconRight);
                            rewardIconRight.addAction(Actions.sequence(alpha(0), scaleTo(0.1f, 0.1f),
                                    Actions.parallel(fadeIn(0.75f, Interpolation.pow2), Actions.scaleTo(1f, 1f, 0.75f, Interpolation.pow5), moveBy(60, 50, 0.75f, Interpolation.swing))));

                            potOfGoldImage.setSize(120, 120);
                            potOfGoldImage.setPosition(260, 425);
                            stage.addActor(potOfGoldImage);
                            potOfGoldImage.addAction(Actions.sequence(alpha(0), scaleTo(0.1f, 0.1f),
                                    Actions.parallel(fadeIn(0.75f, Interpolation.pow2), Actions.scaleTo(1f, 1f, 0.75f, Interpolation.pow5), moveBy(-50, 50, 0.75f, Interpolation.swing))));

                            // Only the day-7 chest grants gold, a flat 500 per claim.
                            goldCount = goldCount + 500;

                            // Matching draws are merged into one grant of 2 on the first reward's
                            // counter. For example, vert with vert adds 2 to vertRewardCount. Hor
                            // with bullseye adds 1 to horRewardCount here and 1 to
                            // bullseyeRewardCount below.
                            int rewardAmount = 1;
                            if (rewardNames[reward].equals(rewardNames[rewardB])) {
                                rewardAmount = 2;
                            }

                            if (rewardNames[reward].equals("horReward")) {
                                horRewardCount = horRewardCount + rewardAmount;
                            }
                            if (rewardNames[reward].equals("vertReward")) {
                                vertRewardCount = vertRewardCount + rewardAmount;
                            }
                            if (rewardNames[reward].equals("bullseyeReward")) {
                                bullseyeRewardCount = bullseyeRewardCount + rewardAmount;
                            }
                            // The rewardAmount == 1 test skips the second reward when it already
                            // counted in the doubled grant above.
                            if (rewardAmount == 1 && rewardNames[rewardB].equals("vertReward")) {
                                vertRewardCount = vertRewardCount + rewardAmount;
                            }
                            if (rewardAmount == 1 && rewardNames[rewardB].equals("bullseyeReward")) {
                                bullseyeRewardCount = bullseyeRewardCount + rewardAmount;
                            }

                            // The flag is set and saved before the buttons appear, so a restart
                            // later in the same cycle does not offer this chest again.
                            rewardClaimed = true;
                            saveProgress();
                            showPostRewardButtons();
                        }
                    }
                });
            }

            flare = new Image(generalAtlas.findRegion("singleFlare"));

            day1Label = new Label("DAY 1", new Label.LabelStyle(game.bodyFont, Color.NAVY));
            day2Label = new Label("DAY 2", new Label.LabelStyle(game.bodyFont, Color.NAVY));
            day3Label = new Label("DAY 3", new Label.LabelStyle(game.bodyFont, Color.NAVY));
            day4Label = new Label("DAY 4", new Label.LabelStyle(game.bodyFont, Color.NAVY));
            day5Label = new Label("DAY 5", new Label.LabelStyle(game.bodyFont, Color.NAVY));
            day6Label = new Label("DAY 6", new Label.LabelStyle(game.bodyFont, Color.NAVY));
            day7Label = new Label("DAY 7", new Label.LabelStyle(game.bodyFont, Color.NAVY));
            loginTitleLabel = new Label("LOGIN REWARD", new Label.LabelStyle(game.titleFont, Color.BLUE));

            // The studio logo and credit label are built once here but only added to the stage by
            // showMenu.
            studioLogo = new Image(game.assets.get("img/tmd.png", Texture.class));
            studioLogo.setPosition(170, 835);
            studioLogo.addListener(new ClickListener() {
                public void clicked(InputEvent e, float x, float y) {
                    Gdx.net.openURI("https://studio.example");
                }
            });
            studioCreditLabel = new Label("More from Northwind Games", new Label.LabelStyle(game.bodyFont, Color.BLACK));
            studioCreditLabel.setWidth(200);
            studioCreditLabel.setAlignment(Align.center);
            studioCreditLabel.setPosition(170, 855);

            // Cleared last so every actor above exists before any later show reuses it.
            firstShow = false;
        }

        // Each show makes a new skin from the preloaded atlas, registers smallFont as the default
        // font, and then loads the style JSON. Buttons use the skin's "default" style.
        skin = new Skin();
        skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));
        skin.add("default-font", game.smallFont);
        skin.load(Gdx.files.internal("ui/uiskin.json"));
        play = new TextButton("Play", skin, "default");
        login = new TextButton("Log In", skin, "default");
        logout = new TextButton("Log Out", skin, "default");
        leaderboard = new TextButton("Leaderboard", skin, "default");
        achievements = new TextButton("Achievements", skin, "default");
        privacy = new TextButton("Privacy Policy", skin, "default");
        credits = new TextButton("Credits", skin, "default");
        exit = new TextButton("Exit", skin, "default");
        buttonSound = game.assets.get("snd/button.ogg", Sound.class);

        // The full-screen background is added first on every show so the rest of the actors draw
        // over it.
        Image menuScreenImg = new Image(screensAtlas.findRegion("menuScreenImg"));
        menuScreenImg.setPosition(0, 0);
        menuScreenImg.setSize(540, 960);
        stage.addActor(menuScreenImg);

        // Unclaimed means today's chest is still closed. The call order builds the layering: open
        // past chests and locate today's, dim the menu, draw the panels, put the flare behind the
        // chests, then draw chests and labels on top.
        if (!rewardClaimed) {
            positionRewardCursor();

            stage.addActor(dimBackground);
            stage.addActor(panelBack);
            stage.addActor(innerPanel);
            showFlare();

            stage.addActor(chest1);
            stage.addActor(chest2);
            stage.addActor(chest3);
            stage.addActor(chest4);
            stage.addActor(chest5);
            stage.addActor(chest6);
            stage.addActor(goldChest);

            placeLabel(day1Label, 80, originX + 55, 615);
            placeLabel(day2Label, 80, originX + 180, 615);
            placeLabel(day3Label, 80, originX + 305, 615);
            placeLabel(day4Label, 80, originX + 55, 490);
            placeLabel(day5Label, 80, originX + 180, 490);
            placeLabel(day6Label, 80, originX + 305, 490);
            // The day-7 label is 100 wide to match the gold chest, and the title is 200 wide at x
            // 170, centred in the 540-wide world.
            placeLabel(day7Label, 100, 220, 340);
            placeLabel(loginTitleLabel, 200, 170, 760);

            // The ads prompt, if pending, is drawn over the reward panel. Its buttons go straight
            // to the play screen.
            showAdsPrompt();
        } else {
            // Once the reward is claimed there are three outcomes. On a plain re-entry the player
            // goes to the ads prompt or straight to play. When the menu was requested it is built.
            // When the menu is already shown, only the background is rebuilt, and the caller adds
            // the buttons.
            if (!menuShown && !menuRequested) {
                if (adsPromptPending) {
                    showAdsPrompt();
                } else {
                    game.setScreen(game.playScreen);
                }
            } else if (!menuShown && menuRequested) {
                showMenu();
            }
        }
    }

    /**
     * Does nothing unless a prompt is pending. Both buttons store the player's choice under the
     * "randomAds" preference, flush it, remove the prompt actors and open the play screen.
     */
    private void showAdsPrompt() {
        if (adsPromptPending) {
            adsImage = new Image(game.assets.get("img/adsMsg.png", Texture.class));
            adsImage.setPosition(-50, 0);
            stage.addActor(adsImage);
            gotItButton = new TextButton("OK, GOT IT", skin, "default");
            gotItButton.setSize(150, 75);
            gotItButton.setPosition(195, 175);
            gotItButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Flushing writes the preference to storage at once, so the choice survives
                    // even if the app is closed on the next screen.
                    game.loadingScreen.preferences.putBoolean("randomAds", false);
                    game.loadingScreen.preferences.flush();
                    gotItButton.remove();
                    randomAdsButton.remove();
                    adsImage.remove();
                    game.setScreen(game.playScreen);
                }
            });
            stage.addActor(gotItButton);
            randomAdsButton = new TextButton("RANDOM ADS", skin, "default");
            randomAdsButton.setSize(150, 40);
            randomAdsButton.setPosition(195, 100);
            randomAdsButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.loadingScreen.preferences.putBoolean("randomAds", true);
                    game.loadingScreen.preferences.flush();
                    gotItButton.remove();
                    randomAdsButton.remove();
                    adsImage.remove();
                    game.setScreen(game.playScreen);
                }
            });
            stage.addActor(randomAdsButton);

            // Both flags are cleared as soon as the prompt is displayed, not when a button is
            // pressed. Leaving the screen any other way also means it will not be shown again.
            game.loadingScreen.firstLaunch = false;
            adsPromptPending = false;
        }
    }

    /**
     * menuShown must be true before show() runs. Otherwise show would reach its menuRequested
     * branch and call back into showMenu. With the flag set, show only rebuilds the background and
     * fresh buttons, which are then laid out from y 650 down to 230 in steps of 60.
     */
    private void showMenu() {
        menuShown = true;
        stage.clear();
        show();
        placeButton(630 + 20, play);
        placeButton(570 + 20, login);
        placeButton(510 + 20, logout);
        placeButton(450 + 20, leaderboard);
        placeButton(390 + 20, achievements);
        placeButton(330 + 20, privacy);
        placeButton(270 + 20, credits);
        placeButton(210 + 20, exit);

        stage.addActor(studioCreditLabel);
        stage.addActor(studioLogo);
    }

    /**
     * The 160x160 flare is offset by (-40, -50) from the chest corner. For an 80x62 silver chest
     * its centre lands at (x+40, y+30), almost exactly the chest's centre.
     */
    private void showFlare() {
        flare.setColor(Color.GOLD);
        flare.setPosition(chestCenter.x-40, chestCenter.y-50);
        flare.setSize(160, 160);
        stage.addActor(flare);
    }

    /**
     * Shown right after a claim. Play and Menu fade in while sliding 20 units down, from y 215 and
     * 145 to 195 and 125, below the panel.
     */
    private void showPostRewardButtons() {
        final TextButton toGame = new TextButton("Play", skin, "default");
        toGame.setPosition(195, 215);
        toGame.setSize(150, 50);
        toGame.addAction(Actions.sequence(Actions.alpha(0), parallel(fadeIn(0.5f),
                Actions.moveBy(0, -20, 0.5f, Interpolation.pow5Out))));
        toGame.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(game.playScreen);
            }
        });
        stage.addActor(toGame);
        TextButton toMenu = new TextButton("Menu", skin, "default");
        toMenu.setPosition(195, 145);
        toMenu.setSize(150, 50);
        toMenu.addAction(Actions.sequence(Actions.alpha(0), parallel(fadeIn(0.5f),
                Actions.moveBy(0, -20, 0.5f, Interpolation.pow5Out))));
        toMenu.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showMenu();
            }
        });
        stage.addActor(toMenu);
    }

    // Save data is stored as Base64-encoded JSON; a missing or broken file is rewritten
    private void loadSaveData() {
        Json json = new Json();
        try {
            saveData = json.fromJson(SaveData.class, Base64Coder.decodeString(saveFile.readString()));
            rewardClaimed = saveData.rewardClaimed;
            day = saveData.day;
        } catch (SerializationException | IllegalArgumentException | GdxRuntimeException ex) {
            saveProgress();
        }
    }

    /**
     * Only day and rewardClaimed are persisted. Reward counts and gold live in the public fields
     * and are not part of this file.
     */
    private SaveData buildSaveData() {
        SaveData saveData = new SaveData();
        saveData.rewardClaimed = rewardClaimed;
        saveData.day = day;
        return saveData;
    }

    /**
     * Redraws the calendar for the current day: every chest before today is shown open, and
     * chestCenter is set to today's chest. On day 4, for example, chests 1 to 3 open and the flare
     * goes on chest 4 at (originX+55, 525).
     */
    private void positionRewardCursor() {
        if (day == 1) {
            chestCenter = new Vector2(chest1.getX(), chest1.getY());
        }
        if (day == 2) {
            openChest(chest1);
            chestCenter = new Vector2(chest2.getX(), chest2.getY());
        }
        if (day == 3) {
            openChest(chest1);
            openChest(chest2);
            chestCenter = new Vector2(chest3.getX(), chest3.getY());
        }
        if (day == 4) {
            openChest(chest1);
            openChest(chest2);
            openChest(chest3);
            chestCenter = new Vector2(chest4.getX(), chest4.getY());
        }
        if (day == 5) {
            openChest(chest1);
            openChest(chest2);
            openChest(chest3);
            openChest(chest4);
            chestCenter = new Vector2(chest5.getX(), chest5.getY());
        }
        if (day == 6) {
            openChest(chest1);
            openChest(chest2);
            openChest(chest3);
            openChest(chest4);
            openChest(chest5);
            chestCenter = new Vector2(chest6.getX(), chest6.getY());
        }
        if (day == 7) {
            openChest(chest1);
            openChest(chest2);
            openChest(chest3);
            openChest(chest4);
            openChest(chest5);
            openChest(chest6);
            // The 10-unit shift roughly centres the flare on the 100-wide gold chest, whose centre
            // is x+50, against the flare's centre at x+50.
            chestCenter = new Vector2(goldChest.getX()+10, goldChest.getY());
        }
        // On silver days the reward icon starts at the chest's visual centre. claimRandomReward
        // then moves it to (210, 425). The gold chest places its own icons.
        if (day < 7) {
            rewardIconLeft.setPosition(chestCenter.x + 40, chestCenter.y + 50);
        }
    }

    /**
     * One random reward, drawn from all three kinds, for a silver-chest day. The icon fades and
     * scales up from 0.1 while moving from today's chest to (210, 425) over 0.75 seconds. The
     * matching counter goes up by one.
     */
    private void claimRandomReward() {
        if (!rewardClaimed) {
            int reward = MathUtils.random(0, 2);
            rewardIconLeft.setDrawable(new SpriteDrawable(new Sprite(generalAtlas.findRegion(rewardNames[reward]))));
            rewardIconLeft.setSize(120, 120);
            stage.addActor(rewardIconLeft);
            rewardIconLeft.addAction(Actions.sequence(alpha(0), scaleTo(0.1f, 0.1f),
                    Actions.parallel(fadeIn(0.75f, Interpolation.pow2), Actions.scaleTo(1f, 1f, 0.75f, Interpolation.pow5), Actions.moveTo(210, 425, 0.75f, Interpolation.swing))));

            if (rewardNames[reward].equals("horReward")) {
                horRewardCount++;
            }
            if (rewardNames[reward].equals("vertReward")) {
                vertRewardCount++;
            }
            if (rewardNames[reward].equals("bullseyeReward")) {
                bullseyeRewardCount++;
            }

            // Saving before the buttons appear means a later launch on the same day skips the
            // chest.
            rewardClaimed = true;
            saveProgress();
            showPostRewardButtons();
        }
    }

    /**
     * Rebuilds the snapshot from the current fields, writes it as standard JSON, and
     * Base64-encodes it. The false argument overwrites the file instead of appending.
     */
    private void saveProgress() {
        saveData = buildSaveData();
        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        saveFile.writeString(Base64Coder.encodeString(json.toJson(saveData)), false);
    }

    /**
     * Zeroes only the reward counters and gold. The saved day and claimed flag are untouched.
     */
    public void resetRewards() {
        horRewardCount = 0;
        vertRewardCount = 0;
        bullseyeRewardCount = 0;
        goldCount = 0;
    }

    /**
     * The open sprite is taller than the closed one, so height goes from 62 to 76 while width
     * stays 80.
     */
    private void openChest(Image chest) {
        chest.setSize(80, 76);
        chest.setDrawable(new SpriteDrawable(new Sprite(generalAtlas.findRegion("silverChestOpen"))));
    }

    /**
     * The text is centred inside a box of the given width whose bottom-left corner is (x, y). That
     * lines each day label up under an 80 or 100-wide chest.
     */
    private void placeLabel(Label label, int width, float x, int y) {
        label.setAlignment(Align.center);
        label.setWidth(width);
        label.setPosition(x, y);
        stage.addActor(label);
    }

    /**
     * Runs every frame before drawing. It handles the Android back key only after the reward is
     * claimed, then advances stage actions.
     */
    private void updateFrame(float deltaTime) {
        // The counter stops at 15. That is enough to pass the 10-frame threshold below without
        // growing without limit.
        if (idleFrames < 15) {
            idleFrames++;
        }

        if (rewardClaimed) {
            // Catching the back key stops the system from closing the app, so the press can open
            // the menu instead.
            Gdx.input.setCatchBackKey(true);
            if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
                // The back key stays pressed across several frames. Requiring more than 10 frames
                // since the last reset, and then zeroing the counter, makes one press rebuild the
                // menu once rather than on every frame.
                if (idleFrames > 10) {
                    idleFrames = 0;
                    // Same steps as showMenu, minus the studio logo and credit label. menuShown is
                    // set before show() for the same reason.
                    menuShown = true;
                    stage.clear();
                    show();
                    placeButton(630 + 20, play);
                    placeButton(570 + 20, login);
                    placeButton(510 + 20, logout);
                    placeButton(450 + 20, leaderboard);
                    placeButton(390 + 20, achievements);
                    placeButton(330 + 20, privacy);
                    placeButton(270 + 20, credits);
                    placeButton(210 + 20, exit);
                }
            }
        }

        stage.act(deltaTime);
    }

    // Buttons start 20 units higher and slide down while fading in
    private void placeButton(float position, final TextButton button) {
        // The button is placed 20 units above the requested y and slides down to it.
        // placeButton(650, play) starts at y 670 and ends at 650 after 0.5 seconds.
        button.setPosition(195, position + 20);
        button.setSize(150, 50);
        button.addAction(Actions.sequence(Actions.alpha(0), parallel(fadeIn(0.5f),
                Actions.moveBy(0, -20, 0.5f, Interpolation.pow5Out))));
        // One listener class serves every menu button. It tells them apart by comparing against
        // the button fields, which show replaces on each call.
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Play removes the menu buttons, except exit, before switching to the play screen.
                if (button.equals(play)) {
                    play.remove();
                    login.remove();
                    logout.remove();
                    leaderboard.remove();
                    achievements.remove();
                    privacy.remove();
                    credits.remove();
                    game.setScreen(game.playScreen);
                }
                if (button.equals(login)) {
                    game.playServices.signIn();
                }
                if (button.equals(logout)) {
                    game.playServices.signOut();
                }
                if (button.equals(leaderboard)) {
                    // A NullPointerException from the play-services call is caught and only
                    // logged, so the menu stays usable.
                    try {
                        game.playServices.showLeaderboard();
                    } catch (NullPointerException e) {
                        System.out.println("Not connected to Google");
                    }
                }
                if (button.equals(achievements)) {
                    try {
                        game.playServices.showAchievements();
                    } catch (NullPointerException e) {
                        System.out.println("Not connected to Google");
                    }
                }
                if (button.equals(privacy)) {
                    Gdx.net.openURI("https://studio.example/2019/06/13/puzzled-knight-privacy-policy/");
                }
                if (button.equals(credits)) {
                    Gdx.net.openURI("https://studio.example/2019/06/13/puzzled-knight-credits/");
                }
                if (button.equals(exit)) {
                    Gdx.app.exit();
                }
            }
        });

        stage.addActor(button);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Plain holder serialised by libGDX Json through reflection. Its field names become the keys
     * in the encoded save.
     */
    private static class SaveData {
        private boolean rewardClaimed;
        private int day;
    }
}
