package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;

public class GameScreen implements Screen {

    public float alpha;
    private Sprite shieldSprite;
    private Sprite goldSprite;
    private long startTime;
    private Sprite dodgeSprite;
    private Sprite crateSprite;
    private Sprite bookSprite;
    private Image attackBarImage;
    private int comboCount;
    private Image firstBarTrack;
    private Image goldBar;
    private long noMovesTime;
    private Image comboBar;
    private Image bonusThresholdBar;
    private Image bannerImage;
    private Image blueBarRight;
    private Label bonusLabel;
    private Image attackBar;
    private Label statusLabel;
    private Image goldBarMirror;
    private Label bullseyeCountLabel;
    private Image cyanBarRight;
    private Image brownBarRight;
    private Image bookBarMirror;
    private Image bubbleImage;
    private Image horImage;
    private Image bullseyeImage;
    private Table table;
    private Image arcadePopup;
    private Image coinIcon;
    private Image bronzeKnightIcon;
    private Image bonusPopup;
    private Image blackKnightIcon;
    private Sprite tileSprite;
    private Image cursorImage;
    private Image attackPopupImage;
    private Image attackBarIcon;
    private Image chainImage;
    private Image bootImage;
    private Image goldIconImage;
    private Image category5Icon;
    private Image bowImage;
    private Image axeImage;
    public Countdown[][] board;
    private Label infoLabel;
    private Image cursorImage2;
    private Image barrelImage;
    private Image bookPopupImage;
    private Image bossIcon;
    private Image dismissIcon;
    private Label progressLabel;
    public TextureAtlas atlas2;
    private Sprite attackSprite;
    private boolean animating;
    public int moves;
    public int tileHeight;
    private boolean enemyTurn;
    public boolean noMovesLeft;
    public int matchCount;
    public boolean hasSelection;
    public int selectedRow;
    public int selectedCol;
    public boolean matchFound2;
    private boolean battleOver;
    private float offsetX;
    private final PuzzleKnightGame game;
    private GameState state;
    private Stage stage;

    private void checkForMatches() {
        // count moves that would complete a match, vertical patterns first, then horizontal
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board.length; c++) {
                if (board[r][c].id != 100) {
                    // same column, one gap in a line of four
                    if (r + 3 < board.length) {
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

        if (comboCount > 0) {
            enemyTurn = true;
        } else {
            // no possible move
            enemyTurn = false;
            noMovesLeft = true;
            noMovesTime = System.currentTimeMillis();
        }
    }

    // For each non-empty tile, clears the tile of that row in the selected column
    private void clearMarkedTiles() {
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board.length; c++) {
                if (board[r][c].id != 100) {
                    matchCount++;
                    board[r][selectedCol].id = 200;
                    playTileSound(selectedRow, selectedCol);
                    hasSelection = false;
                    board[selectedRow][selectedCol].started = false;
                    matchFound2 = true;
                }
            }
        }
    }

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

    private void removeHudLabels() {
        bonusLabel.remove();
        statusLabel.remove();
        bullseyeCountLabel.remove();
        horImage.remove();
        bubbleImage.remove();
        bullseyeImage.remove();
    }

    // For each non-empty tile, clears the tile of that column in the selected row
    private void clearSelectedTiles() {
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board.length; c++) {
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
}
