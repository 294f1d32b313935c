package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;

public class GameScreen implements Screen {
    private final PuzzleKnightGame game;
    private GameOverlay overlay;
    private Sprite tileSprite;
    private Sprite backgroundSprite2;
    private Image cursorImage, cursorImage2, attackBarIcon, attackPopupImage, barrelImage,arcadeIcon;
    private Table boardTable,boardTable2;
    public Countdown[][] board;

    public boolean canMatch;
    private boolean actionTaken;
    public int moves, tileHeight;
    private int boardBaseY;
    private int attackPower;
    private float offsetX;
    private boolean animating  ;
    private boolean swapping;
    private Countdown currentTile;
    private Label scoreLabel;
    public boolean active = false;
    public int matchCount;
    private int tileTypeCount;
    private int tutorialStep;

    private boolean matchFound;
    public boolean matchFound2;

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

    public void findCrossMatches() {
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {
                if (board[row][col].id != 100) {
                    // Vertical line of three on one column crossed by a horizontal line on row + 1,
                    // completed by swapping one tile into the crossing point
                    if (row + 2 < board.length && col - 3 >= 0) {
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

    private void createBoard2(int width, int height, int tileTypeCount, float offset) {
        this.tileTypeCount = tileTypeCount;
        board = new Countdown[width][height];  // Allocate memory for the board
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {
                currentTile = new Countdown(this, MathUtils.random(2, tileTypeCount),
                                            moves * row + offsetX + attackPower + offset,
                                            tileHeight * col + boardBaseY + offset);
                board[row][col] = currentTile;
                if (tutorialStep < 20) {
                    board[row][col].attacking = true;
                }
            }
        }
    }
}
