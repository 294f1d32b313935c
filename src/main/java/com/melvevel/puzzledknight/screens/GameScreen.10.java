package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;

public class GameScreen implements Screen {

    public float alpha;
    private long lastActionTime;
    private int maxTurns;
    private boolean tutorialActive;
    private long lastMoveTime;
    private int turnCount;
    private boolean arrowVisible;
    private boolean comboActive;
    private Image attackBarImage;
    private boolean boardLocked;
    private Sprite glowSprite;
    private Image backdrop;
    private Label hintLabel;
    private Label bonusLabel;
    private Image attackBar;
    private Label statusLabel;
    private Label bullseyeCountLabel;
    private Image cyanBarRight;
    private int savedCountB;
    private Image statusImage;
    private Image attackIcon;
    private Image defendIcon;
    private Image hintIcon;
    private Image bannerImage2;
    private Image horImage;
    private Image bullseyeImage;
    private Image barFrame;
    private long delayStart;
    private int levelIndex;
    private Table table;
    private Image arcadeIcon;
    private Sprite objectiveSprite;
    private long hintStartTime;
    private Image backdrop2;
    private Image arcadePopup;
    private long firstGoalTime;
    private boolean bonusPending2;
    private Sprite crateSprite;
    public Countdown[][] board;
    private long enemyTurnStart;
    private int tileTypeCount2;
    private Label gameOverLabel;
    private boolean dead;
    private Image barMarker;
    private Image energyBar;
    private Label bonusLabelA;
    public TextureAtlas atlas2;
    private Label bonusLabelB;
    private int clickCount;
    private TextureAtlas atlas;
    private Label turnsLeftLabel;
    private Image enemyTurnBanner;
    private Sprite highlightSprite;
    private float scale;
    private Image highlightImage;
    public boolean active = false;
    private boolean star1Complete = false;
    private int room;
    private boolean battleOver;
    public int moves;
    public boolean cascadeDisabled;
    public int selectedRow;
    public int selectedCol;
    public int frameCounter;
    public int animationStep;
    private boolean barFull2;
    public boolean cascadeEnabled;
    private boolean goalsShown;
    private boolean bonusPending;
    private boolean zoomed;
    private boolean bonusMode;
    private boolean enemyHit;
    private boolean isEnemyTurn;
    public float soundVolume;
    public boolean canMatch;
    private float cellX;
    private float cellY;
    private float cellWidth;
    private float cellHeight;
    private float cellPadX;
    private float cellPadY;
    public boolean specialMode;
    private boolean actionTaken;
    private boolean bannerAnimating;
    private int slideX;
    private boolean noStars;
    private float offsetX;
    private boolean bonusClaimed;
    private int tutorialStep;
    private float alphaLevel;
    private float pulseStep;
    private int minTileKind;
    private final PuzzleKnightGame game;
    private GameState state;
    public Viewport viewport;
    private Stage stage;

    public void update(float delta) {

        Gdx.input.setCatchBackKey(true);

        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && frameCounter > 10 && active) {

            toggleMenu();
            frameCounter=0;

        }
        if (state.arcadeMode && !bonusMode){
            if (bonusPending) {
                goalsShown = true;
                bonusPending = false;
            }
        }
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

        if (animationStep==0 && active) {
            if (state.campaignMode && levelIndex==0){
                if (tutorialStep==2 && comboActive)
                    tutorialStep++;
            }


            if (isEnemyTurn) {

                turnCount++;

                if (maxTurns < 0)
                    maxTurns = 0;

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
            if (!enemyHit)
                handleTileTouch();

        }
        if (animationStep == 1 && !star1Complete && !barFull2){
            resolveTurn();
        }
        if (animationStep == 2){
            if (!star1Complete)
                dropTiles();
        }
        if (animationStep == 3){
            if (!star1Complete)
                endBattle();
        }

        if (animationStep == 51 && !enemyHit) {
            if (active) {
                stage.addActor(enemyTurnBanner);
                hintLabel.setColor(Color.FIREBRICK);
                hintLabel.setText("Enemy Turn");
                specialMode = false;
                if (levelIndex > 0) {
                    if (System.currentTimeMillis() - enemyTurnStart > 800) {
                        animationStep = 300;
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

            if (!star1Complete) {
                rollTurn();
            }
        }

        frameCounter++;

        stage.act();

        if (star1Complete) {

            removeHighlights();
            backdrop.remove();
            removeHudLabels();
            backdrop2.remove();
            if (System.currentTimeMillis()-firstGoalTime>800) {
                frameCounter = 0;
                if (Gdx.input.isTouched()) {
                    if (state.tournamentMode){
                        game.bracketScreen.retryCount = turnCount;
                        state.setTournamentRound(state.getTournamentRound() + 1);
                        if (state.getTournamentRound() == 2) {
                            game.bracketScreen.pickRound2Opponents();
                            game.bracketScreen.roundScore = 1000;
                        }
                        if (state.getTournamentRound() == 3) {
                            game.bracketScreen.pickFinalOpponent();
                            game.bracketScreen.roundScore = 1500;
                        }
                        if (state.getTournamentRound() == 4) {
                            game.bracketScreen.pickRound2Opponents();
                            game.bracketScreen.roundScore = 2500;
                        }
                        game.setScreen(game.bracketScreen);
                    }

                    if (state.arcadeMode){

                        if (state.getArcadeWins()==10) {
                            try {
                                game.playServices.unlockAchievement(10);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                        }
                        if (state.getArcadeWins()==25) {
                            try {
                                game.playServices.unlockAchievement(11);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                        }
                        if (state.getArcadeWins()==50) {
                            try {
                                game.playServices.unlockAchievement(12);
                            }
                            catch (NullPointerException e){
                                System.out.println("Not connected to Google");
                            }
                        }

                        state.setArcadeWins(state.getArcadeWins() + 1);
                        game.setScreen(game.transitionScreen);
                    }
                    if (state.campaignMode) {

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
                            game.transitionScreen.gameCompleted=true;
                        }

                        if (!bonusClaimed)
                            state.setLevel(state.getLevel() + 1);
                        game.setScreen(game.transitionScreen);
                    }

                }
            }

        }

        alpha += delta;

        if (state.arcadeMode) {

            if (goalsShown) {

                updateGoals();
                goalsShown = false;
            }
        }
        if (System.currentTimeMillis()-hintStartTime>6500){
            arcadeIcon.remove();
        }

        if (bannerAnimating) {


            if (enemyHit) {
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

        if (!state.arcadeMode) {
            if (turnCount>=15){
                tileTypeCount2=7;
                if (turnCount>=30){
                    tileTypeCount2=8;
                }
            }
            // Tutorial sequence for the first campaign level
            if (levelIndex==0 && animationStep!=3 && animationStep!=2 && !battleOver && !cascadeDisabled ) {

                if (tutorialStep == 0) {


                    bonusLabelA.setText("Slide the highlighted sword tile to make a match");
                    bonusLabelB.setText("");

                    highlightSprite = new Sprite(atlas2.findRegion("moveArrow"));
                    highlightSprite.setSize(80, 180);
                    arrowVisible=false;
                    tutorialStep++;
                }
                if (tutorialStep == 1) {

                    alphaLevel=alphaLevel + pulseStep/8;
                    if (alphaLevel > .7f || alphaLevel < .3f){
                        pulseStep*=-1;
                    }
                }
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
                        bonusLabelA.setText("Select a tile and tap on the special move to use it. \nA tile has been selected for you.");
                        bonusLabelB.setText("Tap on the vertical arrows to use the special move. \nYou can also use gold to buy special moves in the store.");
                        if (savedCountB==0)
                            savedCountB=1;
                        statusLabel.setText("x" + savedCountB);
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
                    minTileKind=1;
                    removeHighlights();
                    tutorialStep++;
                }

                if (tutorialStep == 21) {
                    if (Gdx.input.isTouched()) {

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
            if (bonusMode) {

                if (maxTurns - turnCount< 4)
                    pulseLabel(turnsLeftLabel,true);

                if (turnCount >maxTurns){

                    if (energyBar.getWidth()<0) {
                        star1Complete = true;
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

    private void updateEnergyBar(int variable){

        energyBar.setWidth(energyBar.getWidth()-(variable*5));

        if (energyBar.getWidth()< -100) {

            energyBar.setWidth(-100);
            star1Complete = true;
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

    private void setCellLayout(int offsetX, int y, int width, int height,
                               int paddingX, int paddingY) {
        this.cellX = offsetX;
        this.cellY = y;
        this.cellWidth = width;
        this.cellHeight = height;
        this.cellPadX = paddingX;
        this.cellPadY = paddingY;

    }
}
