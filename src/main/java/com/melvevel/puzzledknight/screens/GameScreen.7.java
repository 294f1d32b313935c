package com.melvevel.puzzledknight.screens;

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
    private GameState state;

    private Stage stage;
    public Viewport viewport;
    private final PuzzleKnightGame game;

    private Table boardTable, boardTable2, buttonTable;
    public int matchCount, swapTemp, selectedRow, selectedCol, animationStep;
    public boolean matchFound2, canMatch, cascadeEnabled, cascadeDisabled, specialMode, hasSelection;
    public boolean active = false;
    private boolean inputReady = true;
    private boolean firstSetComplete = false;
    private boolean barFull, barFull2, bonusEnabled, bonusMode, boardLocked, bonusClaimed, bonusPending2, bonusRound, enemyStatsVisible, buttonsEnabled, dead, fadeIn, goldGoalMet, booksGoalMet, cratesGoalMet, gameLost, gameWon, isDeathShowing, isDefendShowing, isHurtShowing, isSkipShowing, storyActive, achievementPending, tutorialActive, matchFound, actionTaken, comboActive, comboLocked, rewardChestShown, readyForTurn;
    public Countdown[][] board;
    private Sprite tileSprite;

    private int maxTurns, turnsUsed, levelIndex, comboCount2, gold, xpEarned, tileTypeCount, boardBaseY, slideInX, pendingLevel, tutorialStep, minTileKind;

    private Label turnsLeftLabel, descriptionLabel, bonusLabelB, scoreLabel;
    private Image arcadeIcon, backdrop, blueBarRight, bookBarMirror, brownBarRight, cursorImage, cursorImage2, barMarker, energyBar, goldBar, goldBarMirror, cyanBarRight, bannerImage, bannerImage2, attackBarIcon, highlightImage, firstBarTrack, comboBar, bonusThresholdBar, attackBar, attackPopupImage, attackBarImage, helmetImage;
    public TextureAtlas popupsAtlas;
    private TextureAtlas atlas2, atlas3;
    private float offsetX, alphaLevel, cellPadY, fadeAlpha, panelY, rewardItemY, alignOffset;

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

    void finishTurn() {
        if ((state.arcadeMode || state.bracketMode) && firstSetComplete) {
            if (goldBar.getWidth() > goldBarMirror.getWidth() * -1) {
                gold = (int) (goldBar.getWidth() + goldBarMirror.getWidth());
            }
            if (state.bracketMode) {
                game.bracketScreen.setGoldEarned(gold);
                game.bracketScreen.goldReady = true;
            } else game.transitionScreen.setGoldEarned(gold);
            if (bannerImage.getWidth() > bookBarMirror.getWidth() * -1) {
                xpEarned = (int) (bannerImage.getWidth() + bookBarMirror.getWidth()) + ((int) (bannerImage.getWidth() * (state.player.intelligence * 0.2f)));
            }
            if (state.bracketMode) {
                game.bracketScreen.setBonusXp(xpEarned);
                game.bracketScreen.xpReady = true;
            } else game.transitionScreen.setBonusXp(xpEarned);
            state.player.experience += xpEarned;
            checkLevelUp();
            if (bonusThresholdBar.getWidth() >= 146) {
                if (state.bracketMode) {
                    game.bracketScreen.setRewardChestShown(true);
                    game.bracketScreen.rewardReady = true;
                } else if (state.arcadeMode) game.transitionScreen.setShowReward(true);
            }
            if (bonusClaimed) state.bonusClaimed = true; else state.bonusClaimed = false;
            if (!state.bracketMode && active && firstSetComplete) {
                pendingLevel = 1000 - (turnsUsed * 10) + (gold + xpEarned);
                if (levelIndex == 1) {
                    if (pendingLevel > state.bestScore1) state.bestScore1 = pendingLevel;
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
                state.levelDone = true;
                pendingLevel = 0;
            }
        } else {
            if (state.campaignMode) {
                // Rewards are the difference between the player's totals and those stored at level start
                int playerGold = state.player.gold;
                int startGold = state.countdown.goldAtStart;
                if (playerGold > startGold) gold = playerGold - startGold; else gold = 0;
                game.transitionScreen.setGoldEarned(gold);
                int playerXp = state.player.totalXp;
                int startXp = state.countdown.xpAtStart;
                if (playerXp > startXp) xpEarned = playerXp - startXp; else xpEarned = 0;
                game.transitionScreen.setBonusXp(xpEarned);
                state.player.experience += xpEarned;
                checkLevelUp();
            }
        }
        dead = false;
        bonusPending2 = false;
        turnsLeftLabel.setText("Turns left: " + (maxTurns - turnsUsed));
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
        slideInX = -180;
        buttonTable.remove();
        bannerImage2.setPosition(slideInX, 0);
        turnsUsed = 0;
        enemyStatsVisible = false;
        comboCount2 = 0;
        gameWon = false;
        gameLost = false;
        arcadeIcon.remove();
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
        stage.clear();
        state.player.resetCounters();
        state.countdown.update();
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
        state.player.maxHealth = state.player.health;
        state.countdown.currentX = 100;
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
        setEnemyStats(1, 1, 1, 1, 1, 100);
    }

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
                    if (!boardLocked) board[i][j].id = MathUtils.random(1, tileTypeCount);
                    else board[i][j].id = MathUtils.random(minTileKind, tileTypeCount);
                    dropped = true;
                }
            }
        }
        if (dropped) dropTiles();
        animationStep = 1;
    }

    private void setAllSelected(boolean v) {
        for (int i = 0; i < board.length; i++)
            for (int j = 0; j < board.length; j++)
                board[i][j].attacking = v;
    }

    private void setAllHighlighted(boolean v) {
        for (int i = 0; i < board.length; i++)
            for (int j = 0; j < board.length; j++)
                board[i][j].finished = v;
    }

}
