package com.melvevel.puzzledknight.screens;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;
import com.melvevel.puzzledknight.actors.HeroActor;

public class GameScreen implements Screen {
    public boolean active = false;

    private Image backdrop;
    private Image healthBar;
    private Image healthBarMirror;
    private Image healthBarHolder;
    private Image healthBarMirrorHolder;
    private TextButton button;
    private Image cursorImage;
    private Image cursorImage2;
    private Image attackBarImage;

    public boolean canMatch;
    private boolean barFull;
    private boolean barFull2;
    private boolean firstSetComplete = false;
    private int attackCounter;
    private int bonusCounter;
    private int comboCounter;
    private int hitCounter2;

    private Label healthLabel;

    private final PuzzleKnightGame game;

    private GameState state;

    private long lastHitTime, hitSpeed;

    private Image attackBar;
    private Image cyanBarRight;
    private Image brownBarRight;
    private Image goldBarMirror;
    private Image bookBarMirror;
    private Image attackBarIcon;
    private Image magicBar;
    private Image bonusThresholdBar;
    private Image bannerImage;
    private Image arcadeIcon;


    private Label scoreLabel;


    private float elapsed2;
    private float animTime;

    private int bonusTileType;


    private float effectTimer;
    private long lastEffectTime;


    public boolean cascadeDisabled;

    private Image firstBarTrack;
    private Image goldBar;
    private Image comboBar;
    private Sprite boomSprite;
    private Sprite attackSprite;
    private Sprite shieldSprite;
    private Sprite backgroundSprite;
    private Sprite tileSprite;
    private Sprite goldSprite;
    private Sprite dodgeSprite;
    private Sprite crateSprite;
    private Sprite bookSprite;

    private boolean goalsShown;
    public int frameCounter;
    private float pulseStep;
    private float alignOffset;


    private Table boardTable;

    public Countdown[][] board;

    private boolean matchFound;

    public boolean specialMode;
    private boolean animating;

    private float fadeAlpha;
    private float alphaLevel;
    private long firstGoalTime;
    private  float offsetX;
    private long barFullTime;
    private boolean bonusMode;

    private String goalType1;
    private String goalType2;
    private String goalType3;

    private TextureAtlas atlas3;



    private void collectTiles(int ix, int iy, int count) {

        if(!active||cascadeDisabled||firstSetComplete||barFull2) return;
        try {
            game.playServices.unlockAchievement(14);
        } catch (NullPointerException e) {
            System.out.println("Not connected to Google");
        }

        {
            if (state.hero.level < 10) {
                state.hero.experience = state.hero.experience + (count);
            } else if (state.hero.level < 15) {
                state.hero.experience = state.hero.experience + (count * 5);
            } else if (state.hero.level < 20) {
                state.hero.experience = state.hero.experience + (count * 8);
            } else if (state.hero.level < 25) {
                state.hero.experience = state.hero.experience + (count * 10);
            } else {
                state.hero.experience = state.hero.experience + (count);
            }
            checkLevelUp();


        }

        if (state.collectMode) {

            if (board[ix][iy].type == 1) {


                if (bonusMode) {

                    if (bonusTileType == 1) {
                        updateEnergyBar(count);
                    }

                } else {

                    state.hero.hitStreak = state.hero.hitStreak + (count);

                    if (goalType1.equals("swords")) {
                        attackCounter = state.hero.hitStreak;
                    }
                    if (goalType2.equals("swords")) {
                        bonusCounter = state.hero.hitStreak;

                    }
                    if (goalType3.equals("swords")) {
                        comboCounter = state.hero.hitStreak;

                    }

                    goalsShown = true;
                }

            }
            if (board[ix][iy].type == 2) {


                if (bonusMode) {

                    if (bonusTileType == 2) {
                        updateEnergyBar(count);
                    }

                } else {

                    state.hero.missStreak = state.hero.missStreak + (count);

                    if (goalType1.equals("shields")) {
                        attackCounter = state.hero.missStreak;
                    }
                    if (goalType2.equals("shields")) {
                        bonusCounter = state.hero.missStreak;

                    }
                    if (goalType3.equals("shields")) {
                        comboCounter = state.hero.missStreak;

                    }

                    goalsShown = true;


                }

            }
            if (board[ix][iy].type == 3) {


            if (bonusMode){

            if (bonusTileType==3){
                updateEnergyBar(count);
            }

        } else {


                state.hero.comboCount = state.hero.comboCount + (count);

                if (goalType1.equals("gold")) {

                    attackCounter = state.hero.comboCount;
                }
                if (goalType2.equals("gold")) {
                    bonusCounter = state.hero.comboCount;

                }
                if(goalType3.equals("gold")){
                    comboCounter = state.hero.comboCount;

                }


                goalsShown=true;
            }
            }
            if (board[ix][iy].type == 4) {


                if (bonusMode) {

                    if (bonusTileType == 4) {
                        updateEnergyBar(count);
                    }

                } else {

                    state.hero.blockCount = state.hero.blockCount + (count);

                    if (goalType1.equals("dodge")) {
                        attackCounter = state.hero.blockCount;
                    }
                    if (goalType2.equals("dodge")) {
                        bonusCounter = state.hero.blockCount;

                    }
                    if (goalType3.equals("dodge")) {
                        comboCounter = state.hero.blockCount;

                    }


                    goalsShown = true;
                }

            }
            if (board[ix][iy].type == 5) {


            if (bonusMode){

                if (bonusTileType==5) {
                    updateEnergyBar(count);
                }

            } else {

                state.hero.dodgeCount = state.hero.dodgeCount + (count);

                if (goalType1.equals("crates")) {
                    attackCounter = state.hero.dodgeCount;
                }
                if(goalType2.equals("crates")){
                    bonusCounter = state.hero.dodgeCount;

                }
                if(goalType3.equals("crates")){
                    comboCounter = state.hero.dodgeCount;

                }

                goalsShown = true;
            }

            }
            if (board[ix][iy].type == 6) {


            if (bonusMode){

                if (bonusTileType==6) {
                    updateEnergyBar(count);
                }

            } else {

                state.hero.healCount = state.hero.healCount + (count);

                if (goalType1.equals("books")) {
                    attackCounter = state.hero.healCount;
                }
                if(goalType2.equals("books")){
                    bonusCounter = state.hero.healCount;

                }
                if(goalType3.equals("books")){
                    comboCounter = state.hero.healCount;

                }

                goalsShown = true;
            }

                if (state.hero.level < 10) {
                    state.hero.experience = state.hero.experience + (count * 2);
                } else if (state.hero.level < 15) {
                    state.hero.experience = state.hero.experience + (count * 5);
                } else if (state.hero.level < 20) {
                    state.hero.experience = state.hero.experience + (count * 10);
                } else if (state.hero.level < 25) {
                    state.hero.experience = state.hero.experience + (count * 15);
                } else {
                    state.hero.experience = state.hero.experience + (count * 10);
                }

            }

            }


            if (state.battleMode||state.bossMode) {

                if (board[ix][iy].type == 1) {

                    attackBarImage.setWidth(
                            (float) (attackBarImage.getWidth() +
                                    ((count) * (10 + (state.hero.strength * .1f)))));


                    if (attackBarImage.getWidth() >= 146) {

                        float overflow = attackBarImage.getWidth() - 146;
                        attackBarImage.setWidth(146);

                        if (cyanBarRight.getWidth() > -146) {

                            barFull = true;
                            barFullTime = System.currentTimeMillis();
                            lastHitTime = System.currentTimeMillis();

                            animTime = 0f;
                            effectTimer = 0f;
                            lastEffectTime = System.currentTimeMillis();


                            double a = attackBarImage.getWidth();
                            double s = (10 * state.hero.strength);

                            double damage2 = (attackBar.getWidth() - (state.monster.speed * 10 * .1f + state.monster.goldReward * 10 * .1f)) * .8f;

                            float newD = (float) (a + (s * .2) + damage2);

                            if (newD > 0) {
                                state.monster.currentXp -= newD;
                            }


                            float ratio = (float) state.monster.currentXp / state.monster.xpReward;
                            float rawWidth = (ratio >= 1f ? 1f : ratio) * 96f;
                            float imageWidth = rawWidth < 0f ? 0f : rawWidth;
                            imageWidth = imageWidth > 96f ? 96f : imageWidth;
                            healthBarMirror.setWidth(-imageWidth);

                            if (healthBarMirror.getWidth() > -25) {
                                healthBarMirror.setColor(Color.FIREBRICK);
                            }

                            if (state.monster.currentXp < 0) {
                                state.monster.currentXp = 0;
                            }

                            healthLabel.setText(state.monster.currentXp + "/" + state.monster.xpReward);

                            attackBar.setWidth(0);


                            if (state.monster.currentXp <= 0) {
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


            if (board[ix][iy].type == 2) {

                firstBarTrack.setWidth(firstBarTrack.getWidth() +
                        ((count) * (8 + (state.hero.defense * .1f))));

                if(firstBarTrack.getWidth()>146){
                    firstBarTrack.setWidth(146);


                }


            }


            if (board[ix][iy].type == 3) {


                goldBar.setWidth(goldBar.getWidth() +
                        ((count) * (5 + (state.hero.intelligence * .1f))));

                if(goldBar.getWidth()==146&&goldBarMirror.getWidth()==-146){
                    goldBar.setWidth(0);
                    goldBarMirror.setWidth(0);

                }

                if(goldBar.getWidth()>146){
                    goldBar.setWidth(146);


                }


            }


            if (board[ix][iy].type == 4) {

                comboBar.setWidth(comboBar.getWidth() +
                        ((count) * (5 + (state.hero.agility * .1f) + (state.hero.defense * .1f))));

                if(comboBar.getWidth()>146){
                    comboBar.setWidth(146);


                }

            }

            if (board[ix][iy].type == 5) {


                bonusThresholdBar.setWidth(bonusThresholdBar.getWidth() +
                        ((count) * (5 + (state.hero.intelligence * .1f))));

                if(bonusThresholdBar.getWidth()==146&&brownBarRight.getWidth()==-146){
                    bonusThresholdBar.setWidth(0);
                    brownBarRight.setWidth(0);

                }

                if(bonusThresholdBar.getWidth()>146){
                    bonusThresholdBar.setWidth(146);


                }


            }


            if (board[ix][iy].type == 6) {


                bannerImage.setWidth(bannerImage.getWidth() +
                        ((count) * (5 + (state.hero.intelligence * .1f))));


                if(bannerImage.getWidth()==146&&bookBarMirror.getWidth()==-146){
                    bannerImage.setWidth(0);
                    bookBarMirror.setWidth(0);

                }

                if(bannerImage.getWidth()>146){
                    bannerImage.setWidth(146);


                }


                if (state.hero.level < 10) {
                    state.hero.experience = state.hero.experience + (count * 2);
                } else if (state.hero.level < 15) {
                    state.hero.experience = state.hero.experience + (count * 5);
                } else if (state.hero.level < 20) {
                    state.hero.experience = state.hero.experience + (count * 10);
                } else if (state.hero.level < 25) {
                    state.hero.experience = state.hero.experience + (count * 15);
                } else {
                    state.hero.experience = state.hero.experience + (count * 10);
                }

            }

        }

    }

    private void drawBoard(float delta) {
        elapsed2 += delta;

        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board.length; j++) {

                if (board[i][j].type == 7) {
                    board[i][j].type = 1;
                }

                if (board[i][j].type == 8) {
                    board[i][j].type = 1;
                }

                if (board[i][j].type == 1) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(attackSprite, board[i][j].startX,board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].type == 2) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(shieldSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].type == 3) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(goldSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].type == 4) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(dodgeSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);

                } else if (board[i][j].type == 5) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(crateSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].type == 6) {
                    if (board[i][j].started) {
                        game.batch.setColor(Color.MAGENTA);
                    }

                    if (board[i][j].attacking||!specialMode) {
                        game.batch.setColor(Color.GRAY);
                    }

                    game.batch.draw(bookSprite, board[i][j].startX, board[i][j].startY, board[i][j].offsetX, board[i][j].offsetY);


                } else if (board[i][j].type == 200) {
                    // Matched tile: draw the explosion in its place
                    board[i][j].update();
                    game.batch.draw(boomSprite, board[i][j].currentX, board[i][j].currentY, board[i][j].offsetX, board[i][j].offsetY);

                        new HeroActor(game, atlas3, new Vector2(board[i][j].startX, board[i][j].startY), elapsed2).draw();

                    }

                game.batch.setColor(1f, 1f, 1f, 1f);

                }

            }
        }


    public void checkMatches() {
        for (int i = 0; i < board.length; i = i + 1) {
            for (int j = 0; j < board.length; j = j + 1) {
                if (board[i][j].type != 100) {
                    if (i + 3 < board.length) {
                        if (board[i][j].type == board[i + 1][j].type && board[i][j].type == board[i + 3][j].type && canMatch) {
                            registerMatch(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 2][j].type;
                            board[i + 2][j].type = board[i + 3][j].type;
                            board[i + 3][j].type = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].type = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i][j].type == board[i + 2][j].type && board[i][j].type == board[i + 3][j].type && canMatch) {
                            registerMatch(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i][j].type;
                            board[i][j].type = board[i + 1][j].type;
                            board[i + 1][j].type = temp;
                            for (int k = 1; k < 4; k = k + 1) {
                                board[i + k][j].type = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        }
                    }
                    if (i + 2 < board.length && j + 1 < board.length) {
                        if (board[i][j + 1].type == board[i + 1][j].type && board[i][j + 1].type == board[i + 2][j].type && canMatch) {
                            registerMatch(i, j + 1, 3);
                            playTileSound(i, j+1);
                            int temp = board[i][j].type;
                            board[i][j].type = board[i][j + 1].type;
                            board[i][j + 1].type = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].type = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i][j].type == board[i + 1][j + 1].type && board[i + 2][j].type == board[i][j].type && canMatch) {
                            registerMatch(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 1][j + 1].type;
                            board[i + 1][j + 1].type = board[i + 1][j].type;
                            board[i + 1][j].type = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].type = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i + 1][j].type == board[i][j].type && board[i + 2][j + 1].type == board[i][j].type && canMatch) {
                            registerMatch(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 2][j].type;
                            board[i + 2][j].type = board[i + 2][j + 1].type;
                            board[i + 2][j + 1].type = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].type = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        }
                    }
                    if (i + 2 < board.length && j - 1 >= 0) {
                        if (board[i][j - 1].type == board[i + 1][j].type && board[i][j - 1].type == board[i + 2][j].type && canMatch) {
                            registerMatch(i, j - 1, 3);
                            playTileSound(i, j-1);
                            int temp = board[i][j].type;
                            board[i][j].type = board[i][j - 1].type;
                            board[i][j - 1].type = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].type = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i][j].type == board[i + 1][j - 1].type && board[i + 2][j].type == board[i][j].type && canMatch) {
                            registerMatch(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 1][j - 1].type;
                            board[i + 1][j - 1].type = board[i + 1][j].type;
                            board[i + 1][j].type = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].type = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        } else if (board[i + 1][j].type == board[i][j].type && board[i + 2][j - 1].type == board[i][j].type && canMatch) {
                            registerMatch(i, j, 3);
                            playTileSound(i, j);
                            int temp = board[i + 2][j].type;
                            board[i + 2][j].type = board[i + 2][j - 1].type;
                            board[i + 2][j - 1].type = temp;
                            for (int k = 0; k < 3; k = k + 1) {
                                board[i + k][j].type = 200;

                            }
                            matchFound = true;
                            canMatch = false;
                        }
                    }
                }
            }
        }
    }

    private void pulseLabel(Label i, boolean useRed) {
        alphaLevel += pulseStep / 4f;
        if (alphaLevel > .9f || alphaLevel < .1f) {
            pulseStep *= -1;
        }
        if (useRed) i.setColor(1, 0, 0, alphaLevel);
    }
}
