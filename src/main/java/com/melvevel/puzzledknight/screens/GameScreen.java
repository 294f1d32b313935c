package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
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

public class GameScreen  implements Screen {
    private Sprite shieldSprite;
    private int maxTurns;
    private Sprite goldSprite;
    private boolean tutorialActive;
    private long lastTouchTime;
    private int turnsUsed;
    private Sprite dodgeSprite;
    private Sprite crateSprite;
    private Sprite bookSprite;
    public Sound activateSound;
    private Label enemyIntLabel;
    private boolean boardLocked;
    private int comboCount;
    public Sound shieldSound;
    private Label enemyStrLabel;
    private Image bonusBanner;
    public Sound crateSound;
    private Label defenseLabel;
    private long startTime;
    private Sound swordSound;
    private Label agilityLabel;
    private Sprite attackSmallSprite;
    private Sound coinSound;
    private Label crateLabel;
    private Label shownConditionLabel1;
    private Sound crateSound2;
    private Table buttonTable;
    private Image backdrop;
    private Label shownConditionLabel2;
    private Sound clickSound;
    private Label hintLabel;
    private Label bonusLabel;
    private Label shownConditionLabel3;
    private Sound shieldSound2;
    private Table playerTurnTable;
    private Label statusLabel;
    private Sound bookSound2;
    private Label bullseyeCountLabel;
    private Sound extraTurnSound;
    private int firstCount;
    private Sprite extraTurnSprite;
    private int savedCountB;
    private int bullseyeCount;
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
    private int levelIndex;
    private TextButton achievementsButton2;
    private Table boardTable;
    private Image arcadeIcon;
    private TextButton levelButton1;
    private TextButton achievementsButton3;
    private Sprite glowSprite;
    private TextButton levelButton2;
    private TextButton creditsButton;
    private Sprite backgroundSprite;
    private TextButton levelButton3;
    private Image backdrop2;
    private Sprite hintSprite;
    private TextButton levelButton4;
    private Sprite backgroundSprite2;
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
    private Image girlImage;
    private Image healthBar;
    private Image chainImage;
    private Image girlImage2;
    private TextureAtlas atlas;
    private Label healthLabel;
    private Image goldIconImage;
    private Image knightImage;
    private TextureAtlas uiAtlas;
    private Image redBoxImage;
    private Image bowImage;
    private Image goldKnightImage;
    public Countdown[][] board;
    private Label scoreLabel;
    private Image cursorImage2;
    private Image knightImage2;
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
    public TextureAtlas atlas2;
    private Label conditionLabel4;
    private Image battlefieldImage;
    private Label bonusLabelB;
    private TextureAtlas popupsAtlas;
    private Label conditionLabel5;
    private Sprite resetImg;
    private TextureAtlas atlas3;
    private Label conditionLabel6;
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
    public Animation<TextureRegion> glowAnimation;
    private Sprite attackSprite;
    public boolean active = false;
    private boolean used = false;
    private int attackPower;
    private int boardBaseY;
    private int effectPower1;
    private int effectPower2;
    private int effectPower3;
    private boolean animating;
    public int matchCount;
    private boolean isVisible;
    public int rowCount;
    private boolean isStarted;
    public int selectedRow;
    public int selectedCol;
    private Vector3 touchPoint;
    public int columnCount;
    public int animationStep;
    private float elapsed;
    private boolean goalStatus1;
    private boolean goalStatus2;
    private boolean bonusMode;
    private boolean enemyStatsVisible;
    public float soundVolume;
    public boolean canMatch;
    private String cpuName;
    public boolean specialMode;
    private boolean actionTaken;
    private int slideX;
    private boolean boardLocked2;
    private boolean fadeIn;
    private float offsetX;
    private boolean bonusClaimed;
    private int tutorialStep;
    private final PuzzleKnightGame game;
    private GameState state;
    public Viewport viewport;
    private Stage stage;

    @Override
    public void show() {
        if (!state.isSignedIn()) game.services.signIn(2);
        if (!bonusClaimed) levelIndex = state.getLevel();
        loadCounters();
        // one-time asset and widget setup
        if (boardLocked2) {
            soundVolume = game.settings.prefs.getFloat("sfxVol", 0.1f);
            state.musicVolume = game.settings.prefs.getFloat("musicVol", .3f);
            atlas = game.resources.getCharacterAtlas();
            uiAtlas = game.resources.uiAtlas;
            atlas2 = game.assetManager.get("img/objects.atlas", TextureAtlas.class);
            backgroundSprite2 = new Sprite(atlas2.findRegion("battlefieldCrop"));
            backgroundImage = new Image(backgroundSprite2);
            backgroundImage.setPosition(0, 0);
            backgroundImage.setSize(540, 960);
            backgroundImage.setColor(1f, 1f, 1f, .3f);

            ribbonImage = new Image(uiAtlas.findRegion("ribbon"));
            ribbonImage.setPosition(190, 290);
            ribbonImage.setSize(160, 25);

            popupsAtlas = game.assetManager.get("img/popups.atlas", TextureAtlas.class);
            atlas3 = game.assetManager.get("img/flare1.atlas", TextureAtlas.class);
            new Animation<TextureRegion>((float) 1 / 9, atlas3.getRegions());
            effectAtlas = game.assetManager.get("img/blueGlow.atlas", TextureAtlas.class);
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
            activateSound = game.assetManager.get("snd/activate.ogg", Sound.class);
            shieldSound = game.assetManager.get("snd/swap.ogg", Sound.class);
            crateSound = game.assetManager.get("snd/crate.ogg", Sound.class);
            swordSound = game.assetManager.get("snd/sword.ogg", Sound.class);
            bookSound2 = game.assetManager.get("snd/book.ogg", Sound.class);
            shieldSound2 = game.assetManager.get("snd/shield.ogg", Sound.class);
            clickSound = game.assetManager.get("snd/dodge.ogg", Sound.class);
            coinSound = game.assetManager.get("snd/coin.ogg", Sound.class);
            crateSound2 = game.assetManager.get("snd/crate.ogg", Sound.class);
            extraTurnSound = game.assetManager.get("snd/extraTurn.ogg", Sound.class);
            backgroundSprite = new Sprite(atlas2.findRegion("lvUp"));
            bullseyeImage = new Image(atlas2.findRegion("bullseye"));
            bullseyeImage.setPosition(offsetX + 315, 25);
            bullseyeImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if (!boardLocked || tutorialStep > 18) {
                        if (game.settings.prefs.getInteger("showSpecialsPopup", 3) > 0) {
                            addStatusIcon(coinIcon);
                            game.settings.prefs.putInteger("showSpecialsPopup", game.settings.prefs.getInteger("showSpecialsPopup")-1);
                            game.settings.prefs.flush();
                        }
                        if (specialMode) {
                            if (bullseyeCount > 0) {
                                applyBullseye(board[selectedRow][selectedCol].id);
                                bullseyeCount -= 1;
                                bullseyeCountLabel.setText("x" + bullseyeCount);
                                flareImage.setPosition(offsetX + 305, 15);
                                stage.addActor(flareImage);
                                flareImage.setColor(1, 1, 1, 1);
                                flareImage.addAction(Actions.sequence(Actions.delay(0.1f),
                                        Actions.addAction(Actions.removeActor())));
                                actionTaken = true;
                                try {
                                    game.services.unlockAchievement(15);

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
            vertImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if (!boardLocked || tutorialStep > 18) {
                        if (game.settings.prefs.getInteger("showSpecialsPopup", 3) > 0) {
                            addStatusIcon(coinIcon);
                            game.settings.prefs.putInteger("showSpecialsPopup", game.settings.prefs.getInteger("showSpecialsPopup")-1);
                            game.settings.prefs.flush();
                        }
                        if (specialMode) {
                            if (savedCountB > 0) {
                                if (state.arcadeMode && levelIndex == 0 && tutorialStep == 19) {
                                    tutorialStep += 1;
                                    removeHighlights();
                                    bonusBanner.remove();
                                    highlightImage.remove();
                                }
                                clearSelectedTiles();
                                savedCountB -= 1;
                                statusLabel.setText("x" + savedCountB);
                                flareImage.setPosition(offsetX + 115, 15);
                                stage.addActor(flareImage);
                                flareImage.setColor(1, 1, 1, 1);
                                flareImage.addAction(Actions.sequence(Actions.delay(0.1f),
                                        Actions.addAction(Actions.removeActor())));
                                actionTaken = true;
                                try {
                                    game.services.unlockAchievement(15);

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
            horImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if (!boardLocked || tutorialStep > 18) {
                        if (game.settings.prefs.getInteger("showSpecialsPopup", 3) > 0) {
                            addStatusIcon(coinIcon);
                            game.settings.prefs.putInteger("showSpecialsPopup", game.settings.prefs.getInteger("showSpecialsPopup")-1);
                            game.settings.prefs.flush();
                        }
                        if (specialMode) {
                            if (firstCount > 0) {
                                clearMarkedTiles();
                                firstCount -= 1;
                                bonusLabel.setText("x" + firstCount);
                                flareImage.setPosition(offsetX + 215, 15);
                                stage.addActor(flareImage);
                                flareImage.setColor(1, 1, 1, 1);
                                flareImage.addAction(Actions.sequence(Actions.delay(0.1f),
                                        Actions.addAction(Actions.removeActor())));
                                actionTaken = true;
                                try {
                                    game.services.unlockAchievement(15);

                                } catch (NullPointerException e) {
                                    System.out.println("Not connected to Google");
                                }
                            }
                        }
                    }
                }
            });
            bannerImage2 = new Image(atlas2.findRegion("corner"));
            bannerImage2.setPosition(slideX, 0);
            coinImage = new Image(atlas2.findRegion("settings"));
            coinImage.setPosition(offsetX + 10, 10);
            coinImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    toggleMenu();
                }
            });
            attackIcon = new Image(atlas2.findRegion("mute"));
            attackIcon.setPosition(offsetX + coinImage.getWidth() - 10, coinImage.getHeight() + 25);
            attackIcon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundVolume = 0;
                    attackIcon.remove();
                    stage.addActor(defendIcon);
                    game.settings.prefs.putFloat("sfxVol", soundVolume);
                    game.settings.prefs.flush();
                }
            });
            defendIcon = new Image(atlas2.findRegion("unmute"));
            defendIcon.setPosition(offsetX + coinImage.getWidth() - 10, coinImage.getHeight() + 25);
            defendIcon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    soundVolume = 0.1f;
                    defendIcon.remove();
                    stage.addActor(attackIcon);
                    game.settings.prefs.putFloat("sfxVol", soundVolume);
                    game.settings.prefs.flush();
                }
            });
            hintIcon = new Image(atlas2.findRegion("note2"));
            hintIcon.setPosition(offsetX + coinImage.getWidth()+30, 22);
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
                    game.settings.prefs.putFloat("musicVol", state.musicVolume);
                    game.settings.prefs.flush();
                }
            });
            backdrop2 = new Image(atlas2.findRegion("q"));
            backdrop2.setPosition(offsetX+10, 53);
            backdrop2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (state.arcadeMode || state.cpuMode) addStatusIcon(arcadePopup);
                    else if (bonusMode) addStatusIcon(bonusPopup);
                }
            });


            backgroundMusic = game.assetManager.get("music/celticSong.ogg", Music.class);
            backgroundMusic.setVolume(state.musicVolume);
            backgroundMusic.setLooping(true);

            battlefieldFullSprite = new Sprite(atlas2.findRegion("battlefield"));
            battlefieldImage = new Image(battlefieldFullSprite);
            battlefieldImage.setPosition(offsetX, 710);
            battlefieldImage.setSize(540-(offsetX*2), 150);
            barSprite = new Sprite(atlas2.findRegion("bar"));
            blankSprite = new Sprite(atlas2.findRegion("blank"));
            glowSprite = new Sprite(atlas2.findRegion("levelComplete"));
            highlightSprite = new Sprite(atlas2.findRegion("moveArrow"));
            highlightSprite.setSize(80,180);
            highlightImage = new Image(blankSprite);
            highlightImage.setColor(0, 1, 0, 0.25f);
            highlightImage.setSize(190,28);
            highlightImage.setPosition(offsetX, 670);
            bonusBanner = new Image(blankSprite);
            bonusBanner.setSize(80,80);
            bonusBanner.setPosition(offsetX+115, 10);
            goalBadge3 = new Image(barSprite);
            goalBadge3.setPosition(166, 645);
            goalBadge3.setSize(208, 28);
            barMarker = new Image(new Sprite(atlas2.findRegion("pointer")));
            barMarker.setPosition(262, 673);
            goalBadge1 = new Image(blankSprite);
            goalBadge1.setPosition(170, 649);
            goalBadge1.setSize(200,20);
            goalBadge1.setColor(1, 1, 1, 0.5f);
            energyBar = new Image(blankSprite);
            energyBar.setPosition(270, 649);
            energyBar.setSize(0,20);
            bonusLabel2 = new Label(state.player.health + "/" + state.player.maxHealth, new Label.LabelStyle(game.numberFont, Color.WHITE));
            bonusLabel2.setWidth(100);
            bonusLabel2.setAlignment(Align.center);
            bonusLabel2.setPosition(offsetX, 741);
            healthLabel = new Label(state.enemy.hp + "/" + state.enemy.maxHp, new Label.LabelStyle(game.numberFont, Color.WHITE));
            healthLabel.setWidth(100);
            healthLabel.setAlignment(Align.center);
            healthLabel.setPosition(540-offsetX-100, 741);
            turnsLeftLabel = new Label("Turns left: "+ (maxTurns-turnsUsed), new Label.LabelStyle(game.font, Color.WHITE));
            turnsLeftLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    addStatusIcon(bonusPopup);
                }
            });
            collectLabel = new Label("Match swords", new Label.LabelStyle(game.font, Color.WHITE));
            collectTable = new Table();
            collectTable.top();
            collectTable.setFillParent(true);
            collectTable.add(turnsLeftLabel).expandX().padTop(335);
            collectTable.row();
            collectTable.add(collectLabel).expandX().padTop(10);
            bonusLabelA = new Label("Slide the highlighted sword tile to make a match", new Label.LabelStyle(game.font, Color.BLACK));
            bonusLabelA.setWrap(true); // 텍스트가 여러 줄로 나뉘도록 설정
            bonusLabelA.setWidth(400); // 텍스트가 차지할 영역의 폭
            bonusLabelA.setAlignment(Align.center);
            bonusLabelA.setPosition(70, 450);
            bonusLabelB = new Label("", new Label.LabelStyle(game.font, Color.BLACK));
            bonusLabelB.setWrap(true); // 텍스트가 여러 줄로 나뉘도록 설정
            bonusLabelB.setWidth(400); // 텍스트가 차지할 영역의 폭
            bonusLabelB.setAlignment(Align.center);
            bonusLabelB.setPosition(70, 150);
            buttonImage = new Image(atlas.findRegion(state.player.portraitName));
            buttonImage.setPosition(offsetX, 760);
            buttonImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {

                    if (state.player.points > 0) game.characterScreen.hasPoints = true;
                    isStarted = true;
                    game.setScreen(game.characterScreen);
                }
            });
            arrowImage = new Image(barSprite);
            arrowImage.setPosition(offsetX, 740);
            arrowImage.setSize(100,20);
            glowImage = new Image(blankSprite);
            glowImage.setPosition(offsetX+2, 742);
            glowImage.setSize(96,16);
            glowImage.setColor(Color.CHARTREUSE);
            infoLabel = new Label(state.player.displayName, new Label.LabelStyle(game.font, Color.WHITE));
            infoLabel.setWidth(100);
            infoLabel.setAlignment(Align.center);
            infoLabel.setPosition(offsetX, 710);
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
            enemyTurnBanner = new Image(atlas2.findRegion("redBox"));
            tileSprite = new Sprite(atlas2.findRegion("check"));
            hintLabel = new Label("Player Turn", new Label.LabelStyle(game.font, Color.WHITE));
            new Label("Player Turn", new Label.LabelStyle(game.font, Color.NAVY));
            arcadeIcon = new Image(atlas2.findRegion("levelUp"));
            arcadeIcon.setPosition(120,800);
            attackSmallSprite = new Sprite(atlas2.findRegion("attack"));
            attackSmallSprite.setSize(40,40);
            new Sprite(atlas2.findRegion("attack"));
            new Sprite(atlas2.findRegion("attack"));
            playerTurnTable = new Table();
            playerTurnTable.top();
            playerTurnTable.setFillParent(true);
            playerTurnTable.add(hintLabel).expandX().padTop(100);
            descriptionLabel = new Label("", new Label.LabelStyle(game.titleFont, Color.SLATE));

            nextSetTable = new Table();
            nextSetTable.top();
            nextSetTable.setFillParent(true);

            conditionLabel1 = new Label("condition", new Label.LabelStyle(game.font, Color.GOLD));
            conditionLabel2 = new Label("condition", new Label.LabelStyle(game.font, Color.GOLD));
            conditionLabel3 = new Label("condition", new Label.LabelStyle(game.font, Color.GOLD));
            conditionLabel4 = new Label("condition", new Label.LabelStyle(game.font, Color.GOLD));
            conditionLabel5 = new Label("condition", new Label.LabelStyle(game.font, Color.GOLD));
            conditionLabel6 = new Label("condition", new Label.LabelStyle(game.font, Color.GOLD));

            boardTable = new Table();
            boardTable.top().padTop(offsetX==0 ? 290 : 290);
            boardTable.setFillParent(true);

            resetImg = new Sprite(atlas2.findRegion("resetImg"));
            hintSprite = new Sprite(game.assetManager.get("img/tutorial.png", Texture.class));
            cardImage = new Image(uiAtlas.findRegion("window"));
            cardImage.setPosition(offsetX, 510);
            cardImage.setSize(440, 200);
            extraTurnSprite = new Sprite(atlas2.findRegion("extraTurn"));

            shownConditionLabel1 = conditionLabel1;
            shownConditionLabel2 = conditionLabel2;
            shownConditionLabel3 = conditionLabel3;
            crateLabel = new Label("Enemy HP:", new Label.LabelStyle(game.font, Color.BLACK));
            enemyIntLabel = new Label("Enemy Int:", new Label.LabelStyle(game.font, Color.BLACK));
            enemyStrLabel = new Label("Enemy Str:", new Label.LabelStyle(game.font, Color.BLACK));
            defenseLabel = new Label("Enemy Def:", new Label.LabelStyle(game.font, Color.BLACK));
            agilityLabel = new Label("Enemy Agi:", new Label.LabelStyle(game.font, Color.BLACK));
            buttonTable = new Table();
            buttonTable.top();
            buttonTable.setFillParent(true);
            buttonTable.add(crateLabel).expandX().padTop(450);
            buttonTable.row();
            buttonTable.add(enemyIntLabel).expandX().padTop(10);
            buttonTable.row();
            buttonTable.add(enemyStrLabel).expandX().padTop(10);
            buttonTable.row();
            buttonTable.add(defenseLabel).expandX().padTop(10);
            buttonTable.row();
            buttonTable.add(agilityLabel).expandX().padTop(10);
            buttonTable.row();

            cursorImage = new Image(atlas.findRegion(state.enemy.portrait));
            cursorImage.setPosition(540-offsetX-100, 760);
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
            achievementsButton2 = new TextButton("Achievements", state.skin, "default");
            achievementsButton3 = new TextButton("Privacy Policy", state.skin, "default");
            creditsButton = new TextButton("Credits", state.skin, "default");
            backdrop = new Image(atlas2.findRegion("scroll"));
            backdrop.setPosition(offsetX+75,2);
            bonusLabel = new Label("x5", new Label.LabelStyle(game.font, Color.BLACK));
            bonusLabel.setPosition(offsetX+232, 25);
            statusLabel = new Label("x3", new Label.LabelStyle(game.font, Color.BLACK));
            statusLabel.setPosition(offsetX+150, 35);
            bullseyeCountLabel = new Label("x7", new Label.LabelStyle(game.font, Color.BLACK));
            bullseyeCountLabel.setPosition(offsetX+375, 35);
            flareImage = new Image(uiAtlas.findRegion("singleFlare"));
            flareImage.setSize(70,70);
            bronzeKnightIcon = new Image(atlas.findRegion("bronzeKnight"));
            blackKnightIcon = new Image(atlas.findRegion("blackKnight"));
            girlImage = new Image(atlas.findRegion("girl"));
            girlImage2 = new Image(atlas.findRegion("girl2"));
            knightImage = new Image(atlas.findRegion("knight"));
            goldKnightImage = new Image(atlas.findRegion("goldKnight"));
            knightImage2 = new Image(atlas.findRegion("knight2"));
            bossIcon = new Image(atlas.findRegion("boss"));
            bronzeKnightLargeImage = new Image(atlas.findRegion("bronzeKnightLarge"));
            levelButton1 = new TextButton("Level " + levelIndex, state.skin, "default");
            levelButton2 = new TextButton("Level " + (levelIndex+1), state.skin, "default");
            levelButton3 = new TextButton("Level " + (levelIndex+2), state.skin, "default");
            levelButton4 = new TextButton("Level " + (levelIndex+3), state.skin, "default");
            levelButton5 = new TextButton("Level " + (levelIndex+4), state.skin, "default");
            progressLabel = new Label("Select Your Enemy", new Label.LabelStyle(game.font, Color.WHITE));
            progressLabel.setWrap(true); // 텍스트가 여러 줄로 나뉘도록 설정
            progressLabel.setWidth(300); // 텍스트가 차지할 영역의 폭
            progressLabel.setAlignment(Align.center);
            progressLabel.setPosition(120, 580);
            gameOverLabel = new Label("GAME OVER \nTap the screen to continue", new Label.LabelStyle(game.font, Color.FIREBRICK));
            gameOverLabel.setWrap(true); // 텍스트가 여러 줄로 나뉘도록 설정
            gameOverLabel.setWidth(300); // 텍스트가 차지할 영역의 폭
            gameOverLabel.setAlignment(Align.center);
            gameOverLabel.setPosition(offsetX+125, 23);

            boardLocked2 = false;
        }
        buildIntroOverlay();

        if (isStarted) {
            fadeIn = false;
            isStarted = false;
        }
        if (fadeIn) {
            loadCounters();
            registerIcons();
            applyPowers();
            stage.addActor(backgroundImage);
            if (state.arcadeMode || state.cpuMode) layoutColorBars();
            if (state.cpuMode) {
                if (state.getCpuLevel() == 1) cpuName = "cpu1";
                if (state.getCpuLevel() == 2) cpuName = "cpu8";
                if (state.getCpuLevel() == 3) cpuName = "cpu11";

                state.enemy.load(cpuName, true);
            }
            setupLevel();
            stage.addActor(battlefieldImage);
            stage.addActor(buttonImage);
            stage.addActor(glowImage);
            if (!state.scriptedBattle) stage.addActor(bonusLabel2);
            stage.addActor(arrowImage);
            stage.addActor(infoLabel);
            cursorImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion(state.enemy.portrait))));
            stage.addActor(cursorImage);
            stage.addActor(redBoxImage);
            if (!state.scriptedBattle) stage.addActor(healthLabel);
            stage.addActor(healthBar);

            scoreLabel = new Label(state.enemy.name, new Label.LabelStyle(game.font, Color.WHITE));
            scoreLabel.setWidth(100);
            scoreLabel.setAlignment(Align.center);
            scoreLabel.setPosition(540-offsetX-100, 710);
            stage.addActor(scoreLabel);
            enemyTurnBanner.setPosition(offsetX+ attackPower - 5, boardBaseY - 5);
            enemyTurnBanner.setSize(410, 410);
            stage.addActor(playerTurnTable);
            glowImage.setSize(96,16);
            glowImage.setColor(Color.CHARTREUSE);
            redBoxImage.setSize(-96,16);
            redBoxImage.setColor(Color.CHARTREUSE);
            if (state.scriptedBattle) {

                nextSetTable.add(descriptionLabel).expandX().padTop(250);
                stage.addActor(nextSetTable);
                stage.addActor(boardTable);
            }

            updateCounts();
            stage.addActor(backdrop);
            stage.addActor(bonusLabel);
            stage.addActor(statusLabel);
            stage.addActor(bullseyeCountLabel);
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
            if (levelIndex <= 0 && !state.scriptedBattle) {
                animationStep = 1;
                tutorialActive = true;
                specialMode = true;
                actionTaken = true;
                boardLocked = true;
                // tutorial board: sliding the highlighted sword completes a row of swords
                int row = 1;
                int col = 3;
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
                animationStep = 300;
                canMatch = true;
            }
        }

        if (state.musicVolume != 0) {
            hintIcon.setDrawable(new SpriteDrawable((new Sprite(atlas2.findRegion("note2")))));
        }
        else {
            hintIcon.setDrawable(new SpriteDrawable((new Sprite(atlas2.findRegion("note")))));
        }
        Gdx.input.setInputProcessor(stage);
        if (active) backgroundMusic.play();
        else playIntro();
    }

}
