package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;

// Game screen: scans the grid for matches of three and four tiles, builds the board
// and pulses the highlight.
public class GameScreen implements Screen
{
    public int tileHeight;
    public int moves;

    private Countdown currentTile;
    public Countdown[][] board;

    private final PuzzleKnightGame game;
    private GameWorld world;

    // Stuff for screen
    public Viewport viewport;
    private Stage stage;

    private Table boardTable;

    private Image cursorImage;

    private Label scoreLabel;
    private Image angelImage;
    private Image divineImage;
    private Image devilImage;
    private Image bonusBanner;

    private  boolean isStarted;

    private Sprite tileSprite;
    private Image highlightImage;
    private Image startIcon;
    private Image titleImage;

    private boolean boardLocked;
    private boolean matchFound;
    private boolean actionTaken;

    private boolean easterEggDone;
    public  boolean canMatch;

    private int boardBaseY;

    private float alphaLevel;
    private float pulseStep;

    private int attackPower;

    private float offsetX;

    private int tileTypeCount;
    private int tutorialStep;


    // Tiles with id 100 are skipped; tiles taken by a match are set to 200.
    public void findThreeMatches()
    {
        for (int x = 0; x < board.length; x++)
        {
            for (int y = 0; y < board.length; y++)
            {
                if (board[x][y].id != 100)
                {
                    if (y + 3 < board.length)
                    {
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

    public void setPaused(boolean paused)
    {
        isStarted = paused;
    }

    private void createBoard(int x, int y, int type, float offset)
    {
        tileTypeCount = type;
        board = new Countdown[x][y];

        for (int s = 0; s < board.length; s++)
        {
            for (int t = 0; t < board.length; t++)
            {
                currentTile = new Countdown(this, MathUtils.random(1, type), moves * s + offsetX + attackPower + offset, tileHeight * t + boardBaseY + offset);
                board[s][t] = currentTile;
            }

        }

    }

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

}
