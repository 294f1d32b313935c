package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;
import java.util.Map;

public class GameScreen implements Screen {

    private int attackCounter;
    private Sprite shieldSprite;
    private int bonusCounter;
    private Sprite goldSprite;
    private int comboCounter;
    private Sprite dodgeSprite;
    private int dodgeCollected;
    private Sprite crateSprite;
    private int collectedSecond;
    int effectFrame;
    private Sprite bookSprite;
    private int bookCounter;
    private boolean boardLocked;
    private Label firstGoalLabel;
    private Label levelLabel;
    private Label bonusLabel;
    private Label goldLabel;
    private Label statusLabel;
    private Label bullseyeCountLabel;
    private int firstCount;
    private int savedCountB;
    private int thirdCount;
    private Music backgroundMusic;
    private Image overlayImage;
    private Image frameImage;
    private TextButton menuButton;
    private TextButton restartButton;
    private Image starBg;
    private Image panelImage;
    private TextButton pauseButton;
    private TextButton resumeButton;
    private TextButton nextButton;
    private TextButton exitButton;
    private TextButton quitButton;
    private long delayStart;
    private int levelIndex;
    private Table pauseTable;
    private Image dimImage;
    private Sprite backgroundSprite2;
    private int moveCount;
    private Image bronzeKnightIcon;
    private Table hudTable;
    private long firstGoalTime;
    private Image blackKnightIcon;
    private Label descriptionLabel;
    private Sprite tileSprite;
    private Image heroImage;
    private Image enemyImage;
    private Image attackBarIcon;
    private Image bootImage;
    private TextureAtlas atlas;
    private Image category5Icon;
    private TextureAtlas uiAtlas;
    private Image axeImage;
    public Countdown[][] board;
    private Label messageLabel;
    private Image resultImage;
    private Image barrelImage;
    private Image bossIcon;
    private int score;
    private Label progressLabel;
    private boolean dead;
    private Image ribbonImage;
    public TextureAtlas atlas2;
    private Label conditionLabel4;
    private Label conditionLabel5;
    private int clickCount;
    private Label booksLabel;
    private float stateTime;
    private int goalCount1;
    private TextureAtlas effectAtlas;
    private int goalCount2;
    public Animation<TextureRegion> glowAnim;
    private int goalCount3;
    private Sprite attackSprite;
    public boolean active = false;
    private boolean inputReady = true;
    private boolean firstSetComplete = false;
    private int baseEffectPower;
    private int effectPower1;
    private int columnCount;
    private int bonusCount;
    private int delayFrames;
    public int matchCount;
    public int frameCounter;
    public int animationStep;
    public boolean matchFound2;
    private boolean barFull2;
    public boolean cascadeEnabled;
    private String goalType;
    private Map<String, Sprite> iconSprites;      // iconName → sprite
    private float elapsedTime;
    private boolean bonusEnabled;
    private boolean comboLocked;
    private boolean goldGoalMet;
    private boolean animating;
    private boolean cratesGoalMet;
    private boolean booksGoalMet;
    private boolean bonusMode;
    private boolean isEnemyTurn;
    private boolean matchFound;
    public boolean canMatch;
    private boolean actionTaken;
    private boolean gameOver;
    private boolean fadeIn;
    private float offsetX;
    private boolean bonusClaimed;
    private Table optionsTable;
    private final PuzzleKnightGame game;
    private GameState state;
    public Viewport viewport;
    private Stage stage;


    /** Builds the pre-game overlay with the mode title, the opponents and the start, back and replay buttons. */
    private void buildIntroOverlay() {
        if (!inputReady) return;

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
        Image leftThumb = new Image(atlas.findRegion(state.player.portraitName));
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
            if (state.getRound() == 1 ) {
                game.playScreen.opponent.regionName = game.loadingScreen.config.getString("cpu1") + "Large";
            } else if (state.getRound() == 2 ) {
                game.playScreen.opponent.regionName = game.loadingScreen.config.getString("cpu8") + "Large";
            } else if (state.getRound() == 3 ) {
                game.playScreen.opponent.regionName = game.loadingScreen.config.getString("cpu11") + "Large";
            }
        }
        Image rightThumb = new Image(atlas.findRegion(state.opponent.regionName));

        // compose header
        if (state.arcadeMode) {
            // 1. TITLE & LEVEL LABELS (Top of screen)
            headline.setText("ARCADE MODE");
            subline.setText("LEVEL " + levelIndex);
            if (levelIndex == 0) subline.setText("TUTORIAL");

            // 2. THE VS BAR
            vsBar.add(leftThumb).expandX().padTop(350).padLeft(150f).maxSize(75f, 75f);
            vsBar.add(vs).expandX().padTop(350);
            vsBar.add(rightThumb).expandX().padTop(350).padRight(150f).maxSize(75f, 75f);
            stage.addActor(vsBar);
            ladder.setPosition(425, 555 - (levelIndex * 20));
            stage.addActor(ladder);

            // 3. THE BUTTONS
            nextButton.setPosition(170, 120);
            nextButton.setSize(200, 40);
            nextButton.addAction(Actions.sequence(
                Actions.alpha(0f),
                Actions.parallel(Actions.fadeIn(0.5f), Actions.moveBy(0, -20, 0.5f, Interpolation.pow5Out))
            ));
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
                if (state.arcadeMode) state.setPoints(state.getPoints() + state.getEarnedPoints());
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
                if ((levelIndex == 0)) state.setPoints(state.getPoints()+ state.getEarnedPoints());

                frameCounter = 0;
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
                if (state.classicMode && !bonusMode) {
                    setRewardCategory(goalType);
                    System.out.println("classic move faked");
                }
            }
        });
        stage.addActor(restartButton);

        inputReady = false;
    }

    /** Removes the goal HUD widgets from the stage. */
    private void removeHudWidgets() {
      // remove the progress label

        progressLabel.remove();

        // remove goal icons
        bronzeKnightIcon.remove();
        blackKnightIcon.remove();
        attackBarIcon.remove();

        bootImage.remove();
        category5Icon.remove();
        axeImage.remove();
        barrelImage.remove();
        bossIcon.remove();
    }


    private void updateGoals() {
        // first goal
        if (attackCounter > goalCount1)     attackCounter = goalCount1;
        firstGoalLabel.setText(attackCounter + "/" + goalCount1);
        if (attackCounter >= goalCount1)  bonusEnabled = true;

        // second goal
        if (bonusCounter > goalCount2)     bonusCounter = goalCount2;
        levelLabel.setText(bonusCounter + "/" + goalCount2);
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

        if (dodgeCollected >= goalCount1 && collectedSecond >= goalCount2 && bookCounter >= goalCount3) {
            delayStart = System.currentTimeMillis();
            barFull2 = true;
            dead = true;
        }
    }

    private void updateCounts() {
        bonusLabel.setText("x" + firstCount);
        statusLabel.setText("x" + savedCountB);
        bullseyeCountLabel.setText("x" + thirdCount);

    }

    private void rollTurn() {
        matchFound = false;
// ---------- with cascades on, a random roll may try the larger match shapes first ----------
        if (cascadeEnabled && (!state.arcadeMode || !boardLocked)) {
            effectFrame = MathUtils.random(state.opponent.skill + 45, 99);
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
        if(matchFound) {
            animationStep = 3;

        } else {
            if(!actionTaken || boardLocked) {          // nothing to resolve …
                animationStep = 0;
                isEnemyTurn = true;  // … so it is the enemy’s move
            } else animationStep = 51;
        }
    }

    private void applyPowers() {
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

    private void registerIcons() {
        iconSprites.put("swords",  attackSprite);
        iconSprites.put("shields", shieldSprite);
        iconSprites.put("gold",    goldSprite);
        iconSprites.put("dodge",   dodgeSprite);
        iconSprites.put("crates",  crateSprite);
        iconSprites.put("books",   bookSprite);

    }

public void resolveMatches() {
    // loop through every cell on the grid
    for (int row = 0; row < board.length; row++) {
        for (int col = 0; col < board.length; col++) {
            if (board[row][col].id == 100) continue;
            // five in a line at col - 1, crossed by three at row + 2 (col - 1 .. col - 3)
            if (row + 4 < board.length && col - 3 >= 0) {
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

    public void clearMarkedTiles2() {
        for (int x = 0; x < board.length; x++) {
            for (int y = 0; y < board.length; y++) {
                if (board[x][y].id == 200)
                    board[x][y].update();
            }
        }
    }

}
