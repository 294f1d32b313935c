package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import java.util.Map;

public class GameScreen implements Screen {
    private final PuzzleKnightGame game;
    private Stage stage;
    public int frameCounter;

    private GameState state;

    private Table boardTable, collectTable;
    private Label levelLabel, goldLabel, statusLabel, bonusLabel2, collectLabel, healthLabel;
    private Label firstGoalLabel, conditionLabel1, conditionLabel2, conditionLabel3;
    private Image quitTimerIcon, quitIconCaps, bonusPopup, introPopup, cardRect, cancelLabel;

    private String collectItem, item1Name, item2Name, activeAction;
    private long lastTouchTime;
    private int levelIndex;

    private int maxTurns, collectedSecond, bonusTileType;
    private int attackCounter, bonusCounter, comboCounter, dodgeCollected;

    private Map<String, Sprite> iconSprites;
    private Sprite goldSprite, shieldSprite, attackSprite, crateSprite, bookSprite, dodgeSprite;
    private boolean bonusMode, battleStarted, boardLocked2;

    private Integer[] collectGoalPool, countPool;


    // Sets up the current level: enemy, quest goals, enemy stats, atlases, animations and labels.
    private void setupLevel() {

        //Story mode
        if (state.storyMode) {
            setEnemyStats(1, 50, 1, 1, 1, 100);
            battleStarted = true;
            shuffleRewards();

            state.enemy.spriteName = "ghostLarge";
            state.enemy.setSpriteName("ghost", false);

            if (state.getLevel() == 1) {
                //swords goal 10
                dodgeCollected = state.enemy.hitCount;

                setQuestGoals(10,0, 0,
                        attackSprite, attackSprite, attackSprite,
                        "swords", "swords", "swords",
                        state.player.hitStreak, 1, 1);
                attackCounter = state.player.hitStreak;
                firstGoalLabel = conditionLabel1;
            }
            else if (state.getLevel() > 1 && state.getLevel() < 5) {

                if (state.getLevel() == 2) {
                    //swords, gold
                    dodgeCollected = state.enemy.hitCount;
                    collectedSecond = state.enemy.comboCount;

                    setQuestGoals(15, 10, 0,
                            attackSprite, goldSprite, attackSprite,
                            "swords", "gold", "swords",
                            state.player.hitStreak, state.player.comboCount, 1);
                    attackCounter = state.player.hitStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.comboCount;
                    levelLabel = conditionLabel2;
                }
                if (state.getLevel() == 3) {
                    //swords, shields, gold
                    dodgeCollected = state.enemy.hitCount;
                    collectedSecond = state.enemy.missCount;
                    dodgeCollected = state.enemy.comboCount;

                    setQuestGoals(20, 10, 10,
                            attackSprite, shieldSprite, goldSprite,
                            "swords", "shields", "gold",
                            state.player.hitStreak, state.player.missStreak, state.player.comboCount);
                    attackCounter = state.player.hitStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.missStreak;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.comboCount;
                    goldLabel = conditionLabel3;
                }
                if (state.getLevel() == 4) {
                    //shields, gold, crates
                    dodgeCollected = state.enemy.missCount;
                    collectedSecond = state.enemy.comboCount;
                    dodgeCollected = state.enemy.shakeCount;

                    setQuestGoals(25, 15, 10,
                            shieldSprite, goldSprite, crateSprite,
                            "shields", "gold", "crates",
                            state.player.missStreak, state.player.comboCount, state.player.blockCount);
                    attackCounter = state.player.missStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.comboCount;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.blockCount;
                    goldLabel = conditionLabel3;
                }
            }

            else if (state.getLevel() == 5 || state.getLevel() == 6) {

                //swords bonus
                if (state.getLevel() == 5) {

                    collectItem = "Swords";
                    collectLabel.setText("Collect " + collectItem);
                    stage.addActor(cardRect);
                    stage.addActor(quitTimerIcon);
                    stage.addActor(quitIconCaps);
                    stage.addActor(cancelLabel);
                    stage.addActor(collectTable);
                    maxTurns = 10;
    addStatusIcon(bonusPopup);
                    bonusMode = true;
                    bonusTileType = 1;
                }
                //gold bonus
                if (state.getLevel() == 6) {

                    collectItem = "Gold";
                    collectLabel.setText("Collect " + collectItem);
                    stage.addActor(cardRect);
                    stage.addActor(quitTimerIcon);
                    stage.addActor(quitIconCaps);
                    stage.addActor(cancelLabel);
                    stage.addActor(collectTable);
                    maxTurns = 15;
    addStatusIcon(bonusPopup);
                    bonusMode = true;
                    bonusTileType = 3;
                }
            }

            else if (state.getLevel() > 6 && state.getLevel() < 10) {

                if (state.getLevel() == 7) {
                    //swords, gold, books
                    dodgeCollected = state.enemy.hitCount;
                    collectedSecond = state.enemy.comboCount;
                    dodgeCollected = state.enemy.pulseCount;

                    setQuestGoals(20, 20, 20,
                            attackSprite, goldSprite, bookSprite,
                            "swords", "gold", "books",
                            state.player.hitStreak, state.player.comboCount, state.player.healCount);
                    attackCounter = state.player.hitStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.comboCount;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.healCount;
                    goldLabel = conditionLabel3;
                }

                if (state.getLevel() == 8) {
                    //shields, gold, books
                    dodgeCollected = state.enemy.missCount;
                    collectedSecond = state.enemy.comboCount;
                    dodgeCollected = state.enemy.pulseCount;

                    setQuestGoals(25, 15, 20,
                            shieldSprite, goldSprite, bookSprite,
                            "shields", "gold", "books",
                            state.player.missStreak, state.player.comboCount, state.player.healCount);
                    attackCounter = state.player.missStreak;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.comboCount;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.healCount;
                    goldLabel = conditionLabel3;
                }

                if (state.getLevel() == 9) {
                    //gold, crates, dodge
                    dodgeCollected = state.enemy.comboCount;
                    collectedSecond = state.enemy.shakeCount;
                    dodgeCollected = state.enemy.healCount;

                    setQuestGoals(25, 20, 25,
                            goldSprite, crateSprite, dodgeSprite,
                            "gold", "crates", "dodge",
                            state.player.comboCount, state.player.blockCount, state.player.dodgeCount);
                    attackCounter = state.player.comboCount;
                    firstGoalLabel = conditionLabel1;
                    bonusCounter = state.player.blockCount;
                    levelLabel = conditionLabel2;
                    comboCounter = state.player.dodgeCount;
                    goldLabel = conditionLabel3;
                }
            }

            else if (state.getLevel() == 10) {

                collectItem = "Swords";
                collectLabel.setText("Collect " + collectItem);
                stage.addActor(cardRect);
                stage.addActor(quitTimerIcon);
                stage.addActor(quitIconCaps);
                stage.addActor(cancelLabel);
                stage.addActor(collectTable);
                maxTurns = 15;
                bonusMode = true;
                bonusTileType = 1;
            }

            else {

                if (MathUtils.random(0, 9) < 7) {
                    setQuestGoals(countPool[MathUtils.random(6, 8)], countPool[MathUtils.random(3, 5)], countPool[MathUtils.random(0, 3)],
                            iconSprites.get(item1Name), iconSprites.get(item2Name), iconSprites.get(activeAction),
                            item1Name, item2Name, activeAction,
                            attackCounter, bonusCounter, comboCounter);
                    firstGoalLabel = conditionLabel1;
                    levelLabel = conditionLabel2;
                    goldLabel = conditionLabel3;
                } else {
                    collectItem = new String[]{"Swords", "Shields", "Gold", "Dodge", "Crates", "Books"}[MathUtils.random(0, 5)];
                    collectLabel.setText("Collect " + collectItem);
                    stage.addActor(cardRect);
                    stage.addActor(quitTimerIcon);
                    stage.addActor(quitIconCaps);
                    stage.addActor(cancelLabel);
                    stage.addActor(collectTable);
                    maxTurns = collectGoalPool[MathUtils.random(0, 2)];
                    bonusMode = true;

                    if (collectItem.equals("Swords")) {
                        bonusTileType = 1;
                    }
                    if (collectItem.equals("Shields")) {
                        bonusTileType = 2;
                    }
                    if (collectItem.equals("Gold")) {
                        bonusTileType = 3;
                    }
                    if (collectItem.equals("Dodge")) {
                        bonusTileType = 4;
                    }
                    if (collectItem.equals("Crates")) {
                        bonusTileType = 5;
                    }
                    if (collectItem.equals("Books")) {
                        bonusTileType = 6;
                    }
                }
            }
        }

        //Arcade mode
        if (state.arcadeMode) {
            if (levelIndex < 6) {

                state.enemy.spriteName = "bronzeKnight";
                state.enemy.setSpriteName("bronzeKnight", false);

                if (levelIndex == 0) {
                    setEnemyStats(1, 1, 1, 1, 1, 80);
                }
                if (levelIndex == 1) {
                    if (game.loadingScreen.preferences.getBoolean("showArcadePopup")) {
                        addStatusIcon(introPopup);
                        game.loadingScreen.preferences.putBoolean("showArcadePopup", false);
                        game.loadingScreen.preferences.flush();
                    }
                    setEnemyStats(1, 1, 1, 1, 1, 100);
                }
                if (levelIndex == 2) {
                    setEnemyStats(2, 2, 2, 2, 2, 110);
                }
                if (levelIndex == 3) {
                    setEnemyStats(3, 4, 4, 4, 4, 120);
                }
                if (levelIndex == 4) {
                    setEnemyStats(4, 6, 6, 6, 6, 130);
                }
                if (levelIndex == 5) {
                    setEnemyStats(5, 8, 10, 10, 8, 150);
                }

            } else if (levelIndex < 11) {

                state.enemy.spriteName = "blackKnight";
                state.enemy.setSpriteName("blackKnight", false);

                if (levelIndex == 6) {
                    setEnemyStats(6, 8, 10, 10, 8, 150);
                }
                if (levelIndex == 7) {
                    setEnemyStats(7, 8, 12, 12, 8, 150);
                }
                if (levelIndex == 8) {
                    setEnemyStats(8, 10, 12, 12, 10, 160);
                }
                if (levelIndex == 9) {
                    setEnemyStats(9, 10, 15, 15, 10, 160);
                }
                if (levelIndex == 10) {
                    setEnemyStats(10, 12, 18, 18, 12, 160);
                }

            } else if (levelIndex < 16) {

                state.enemy.spriteName = "girl";
                state.enemy.setSpriteName("girl", false);

                if (levelIndex == 11) {
                    setEnemyStats(11, 12, 20, 20, 12, 170);
                }
                if (levelIndex == 12) {
                    setEnemyStats(12, 12, 22, 22, 12, 170);
                }
                if (levelIndex == 13) {
                    setEnemyStats(13, 14, 24, 24, 14, 170);
                }
                if (levelIndex == 14) {
                    setEnemyStats(14, 14, 26, 26, 14, 180);
                }
                if (levelIndex == 15) {
                    setEnemyStats(15, 15, 28, 28, 15, 180);
                }

            } else if (levelIndex < 21) {

                state.enemy.spriteName = "girl2";
                state.enemy.setSpriteName("girl2", false);

                if (levelIndex == 16) {
                    setEnemyStats(16, 15, 30, 30, 12, 180);
                }
                if (levelIndex == 17) {
                    setEnemyStats(17, 15, 30, 30, 12, 190);
                }
                if (levelIndex == 18) {
                    setEnemyStats(18, 15, 30, 30, 15, 190);
                }
                if (levelIndex == 19) {
                    setEnemyStats(19, 15, 32, 32, 15, 190);
                }
                if (levelIndex == 20) {
                    setEnemyStats(20, 17, 32, 32, 15, 200);
                }

            } else if (levelIndex < 26) {

                state.enemy.spriteName = "knight";
                state.enemy.setSpriteName("knight", false);

                if (levelIndex == 21) {
                    setEnemyStats(21, 18, 33, 33, 15, 200);
                }
                if (levelIndex == 22) {
                    setEnemyStats(22, 18, 33, 33, 15, 200);
                }
                if (levelIndex == 23) {
                    setEnemyStats(23, 18, 33, 33, 15, 210);
                }
                if (levelIndex == 24) {
                    setEnemyStats(24, 20, 33, 33, 16, 210);
                }
                if (levelIndex == 25) {
                    setEnemyStats(25, 20, 34, 34, 17, 210);
                }

            } else if (levelIndex < 31) {

                state.enemy.spriteName = "goldKnight";
                state.enemy.setSpriteName("goldKnight", false);

                if (levelIndex == 26) {
                    setEnemyStats(26, 25, 35, 35, 18, 220);
                }
                if (levelIndex == 27) {
                    setEnemyStats(27, 26, 36, 36, 18, 220);
                }
                if (levelIndex == 28) {
                    setEnemyStats(28, 27, 37, 37, 18, 230);
                }
                if (levelIndex == 29) {
                    setEnemyStats(29, 28, 38, 38, 18, 240);
                }
                if (levelIndex == 30) {
                    setEnemyStats(30, 29, 39, 39, 18, 250);
                }

            } else if (levelIndex < 36) {

                state.enemy.spriteName = "knight2";
                state.enemy.setSpriteName("knight2", false);

                if (levelIndex == 31) {
                    setEnemyStats(31, 36, 41, 41, 20, 260);
                }
                if (levelIndex == 32) {
                    setEnemyStats(32, 37, 42, 42, 22, 270);
                }
                if (levelIndex == 33) {
                    setEnemyStats(33, 38, 43, 43, 25, 280);
                }
                if (levelIndex == 34) {
                    setEnemyStats(34, 39, 44, 44, 30, 290);
                }
                if (levelIndex == 35) {
                    setEnemyStats(35, 40, 45, 45, 35, 300);
                }

            } else if (levelIndex == 36) {

                state.enemy.spriteName = "boss";
                state.enemy.setSpriteName("boss", false);
                setEnemyStats(50, 50, 75, 75, 50, 500);

            } else {

                state.enemy.spriteName = "ghostLarge";
                state.enemy.setSpriteName("ghost", false);
                setEnemyStats(50, 50, 50, 50, 50, 500);
            }
        }

        //Battle mode
        if (state.battleMode && state.getRound() == 1 &&
                game.loadingScreen.preferences.getBoolean("showBattlePopup")) {
            addStatusIcon(introPopup);
            game.loadingScreen.preferences.putBoolean("showBattlePopup", false);
            game.loadingScreen.preferences.flush();
        }

        if (state.enemy.spriteName.equals("bronzeKnightLarge")) {
            state.idleAtlas = game.assets.get("img/bronzeIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/bronzeAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/bronzeHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/bronzeDie.atlas", TextureAtlas.class);

            if (state.battleMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 5, 5, 5, 5, 125);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 10, 10, 10, 10, 150);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 15, 15, 15, 15, 175);
                }
            }

        } else if (state.enemy.spriteName.equals("blackKnightLarge")) {
            state.idleAtlas = game.assets.get("img/blackIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/blackAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/blackHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/blackDie.atlas", TextureAtlas.class);

            if (state.battleMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 3, 8, 8, 3, 125);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 7, 12, 12, 7, 150);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 12, 18, 18, 12, 175);
                }
            }

        } else if (state.enemy.spriteName.equals("knightLarge")) {
            state.idleAtlas = game.assets.get("img/knightIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/knightAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/knightHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/knightDie.atlas", TextureAtlas.class);

            if (state.battleMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 5, 8, 9, 4, 135);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 10, 13, 11, 8, 160);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 15, 18, 16, 13, 185);
                }
            }

        } else if (state.enemy.spriteName.equals("knight2Large")) {
            state.idleAtlas = game.assets.get("img/knight2Idle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/knight2Attack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/knight2Hurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/knight2Die.atlas", TextureAtlas.class);

            if (state.battleMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 6, 9, 8, 5, 140);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 11, 14, 13, 10, 170);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 16, 19, 18, 15, 200);
                }
            }

        } else if (state.enemy.spriteName.equals("bossLarge")) {
            state.idleAtlas = game.assets.get("img/bossIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/bossAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/bossHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/bossDie.atlas", TextureAtlas.class);

            if (state.battleMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 6, 9, 8, 5, 140);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 11, 14, 13, 10, 170);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 16, 19, 18, 15, 200);
                }
            }

        } else if (state.enemy.spriteName.equals("goldKnightLarge")) {
            state.idleAtlas = game.assets.get("img/goldKnightIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/goldKnightAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/goldKnightHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/goldKnightDie.atlas", TextureAtlas.class);

            if (state.battleMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 7, 7, 7, 7, 150);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 13, 13, 13, 13, 160);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 18, 18, 18, 18, 175);
                }
            }

        } else if (state.enemy.spriteName.equals("girlLarge")) {
            state.idleAtlas = game.assets.get("img/girlIdle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/girlAttack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/girlHurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/girlDie.atlas", TextureAtlas.class);

            if (state.battleMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 8, 4, 8, 10, 100);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 14, 9, 18, 20, 110);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 20, 14, 23, 25, 120);
                }
            }

        } else if (state.enemy.spriteName.equals("ghostLarge")) {
            state.idleAtlas = game.assets.get("img/idle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/attack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/hurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/die.atlas", TextureAtlas.class);

        } else {
            state.idleAtlas = game.assets.get("img/girl2Idle.atlas", TextureAtlas.class);
            state.attackAtlas = game.assets.get("img/girl2Attack.atlas", TextureAtlas.class);
            state.hurtAtlas = game.assets.get("img/girl2Hurt.atlas", TextureAtlas.class);
            state.dieAtlas = game.assets.get("img/girl2Die.atlas", TextureAtlas.class);

            if (state.battleMode) {
                if (state.getRound() == 1) {
                    setEnemyStats(5, 10, 3, 9, 8, 100);
                }
                if (state.getRound() == 2) {
                    setEnemyStats(10, 15, 7, 19, 15, 115);
                }
                if (state.getRound() == 3) {
                    setEnemyStats(15, 23, 12, 25, 20, 125);
                }
            }
        }

        state.idleAnimation = new Animation<>(0.1f, state.idleAtlas.getRegions());
        state.attackAnimation = new Animation<>(0.1f, state.attackAtlas.getRegions());
        state.hurtAnimation = new Animation<>(0.1f, state.hurtAtlas.getRegions());
        state.dieAnimation = new Animation<>(0.1f, state.dieAtlas.getRegions());

        if (state.idleAtlas == game.assets.get("img/bronzeIdle.atlas", TextureAtlas.class)) {
            setCellLayout(30, 54, 75, 55, 0, 0);

        } else if (state.idleAtlas == game.assets.get("img/girlIdle.atlas", TextureAtlas.class) ||
                state.idleAtlas == game.assets.get("img/girl2Idle.atlas", TextureAtlas.class)) {
            setCellLayout(-5,0,0,-5,3,2);

        } else if (state.idleAtlas == game.assets.get("img/knightIdle.atlas", TextureAtlas.class) ) {
            setCellLayout(45, 55, 45, 75, 0, 0);

        } else if (state.idleAtlas == game.assets.get("img/blackIdle.atlas", TextureAtlas.class)) {
            setCellLayout(30, 180, 66, 90, 4, 0);

        } else if (state.idleAtlas == game.assets.get("img/knight2Idle.atlas", TextureAtlas.class)) {
            setCellLayout(35, 35, 36, 55, 8, 0);

        } else if (state.idleAtlas == game.assets.get("img/goldKnightIdle.atlas", TextureAtlas.class)) {
            setCellLayout(40, 50, 45, 60, 0, 10);

        } else if (state.idleAtlas == game.assets.get("img/idle.atlas", TextureAtlas.class)) {
            setCellLayout(-93, -90, -100, -110, 0, 10);

        } else if (state.idleAtlas == game.assets.get("img/bossIdle.atlas", TextureAtlas.class)) {
            setCellLayout(50, 50, 52, 55, 5, 7);
        }

        state.player.maxHealth = state.player.health;
        bonusLabel2.setText(state.player.maxHealth + "/" + state.player.health);
        healthLabel.setText(state.enemy.currentXp + "/" + state.enemy.xpReward);
    }

}
