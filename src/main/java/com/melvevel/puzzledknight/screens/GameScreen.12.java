package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;
import com.melvevel.puzzledknight.actors.EnemyActor;

public class GameScreen implements Screen {

    public boolean active = false;
    private boolean actionTaken;

    private int bookCounter;
    private int collectedSecond;
    private int dodgeCollected;
    private int attackCounter;
    private int firstCount;

    private GameState state;
    private Stage stage;
    private Sprite tileSprite;
    private float offsetX;
    public Countdown[][] board;
    private final PuzzleKnightGame game;
    private long startTime;
    private float elapsed2;
    public Sound crateSound;
    private Sound dodgeSound;
    private Sound coinSound;
    private Sound bookSound;
    private Sound clickSound;
    private Sound bookSound2;
    private Sound shieldSound2;
    private Sprite barSprite;
    private TextureAtlas atlas;
    private Image backgroundImage;
    private Image bonusPopup;
    private Image dismissIcon;
    private Image attackBarIcon;
    private Image bronzeKnightIcon;
    private Image blackKnightIcon;
    private Image category5Icon;
    private Image axeImage;
    private Image barrelImage;
    private Image bossIcon;
    private Image arcadeIcon;
    private Image bronzeKnightLargeImage;
    private Image attackIconLeft;
    private Image attackIconRight;
    private Image attackIconCenter;
    private Image bootImage;

    private Label scoreLabel;
    private Label enemyIntLabel;
    private Label enemyStrLabel;
    private Label defenseLabel;
    private Label agilityLabel;
    private Label crateLabel;
    private Label booksLabel;
    private Label descriptionLabel;

    private Label conditionLabel1;
    private Label conditionLabel2;
    private Label conditionLabel3;
    private Label conditionLabel4;
    private Label conditionLabel5;
    private Table boardTable;

    private TextButton levelButton1;
    private TextButton levelButton2;
    private TextButton levelButton3;
    private TextButton levelButton4;
    private TextButton levelButton5;

    private Image cursorImage;
    private Image cursorImage2;
    private Image attackPopupImage;

    private String goalType;
    private String goalType1;
    private String goalType2;
    private String goalType3;
    private boolean goalsShown;
    private boolean animating;
    public float soundVolume;
    private boolean bonusPending2;
    public boolean hasSelection;
    public int selectedRow;
    public int selectedCol;
    public int matchCount;
    public boolean cascadeEnabled;
    public boolean isEnabled;
    private int levelIndex;
    private int goalCount1;
    private int goalCount2;
    private int goalCount3;
    public boolean matchFound2;
    public boolean canMatch;

    // ─── Quest goal setup ─────────────────────────────────────────────────────

    private void setQuestGoals(
            int goalGold, int goalShields, int goalSwords,
            Sprite swordSprite, Sprite shieldSprite, Sprite requiresSprite,
            String rewardGold, String rewardShields, String rewardSwords,
            int rewardInt, int rewardStr, int rewardAgi) {

        goalCount1 = goalGold;
        goalCount2 = goalShields;
        goalCount3 = goalSwords;
        goalType1 = rewardGold;
        goalType2 = rewardShields;
        goalType3 = rewardSwords;

        boardTable.add(conditionLabel1).expandX().padLeft(100);
        attackIconLeft.setDrawable(new SpriteDrawable(swordSprite));
        boardTable.add(attackIconLeft).maxSize(40, 40);
        boardTable.add(conditionLabel4).expandX().padRight(100);

        conditionLabel1.setText(rewardInt + "/" + goalGold);
        conditionLabel4.setText(dodgeCollected + "/" + goalGold);

        if (goalShields == 0) {
            descriptionLabel.setText("Collect " + goalGold + " " + rewardGold);
        }

        if (goalShields > 0) {
            descriptionLabel.setText("Collect " + goalGold + " " + rewardGold + " and " + goalShields + " " + rewardShields);
            boardTable.row();
            boardTable.add(conditionLabel2).expandX().padLeft(100);
            attackIconRight.setDrawable(new SpriteDrawable(shieldSprite));
            boardTable.add(attackIconRight).maxSize(40, 40);
            boardTable.add(conditionLabel5).expandX().padRight(100);
            conditionLabel2.setText(rewardStr + "/" + goalShields);
            conditionLabel5.setText(collectedSecond + "/" + goalShields);
        }

        if (goalSwords > 0) {
            descriptionLabel.setText("Collect " + goalGold + " " + rewardGold + ", " + goalShields + " " + rewardShields + " and " + goalSwords + " " + rewardSwords);
            boardTable.row();
            boardTable.add(conditionLabel3).expandX().padLeft(100);
            attackIconCenter.setDrawable(new SpriteDrawable(requiresSprite));
            boardTable.add(attackIconCenter).maxSize(40, 40);
            boardTable.add(booksLabel).expandX().padRight(100);
            conditionLabel3.setText(rewardAgi + "/" + goalSwords);
            booksLabel.setText(bookCounter + "/" + goalSwords);
        }

        goalType = rewardGold;
        goalsShown = true;
    }

    // ─── Enemy stats ──────────────────────────────────────────────────────────

    private void setEnemyStats(
            int maxHp,
            int goldReward,
            int xpReward,
            int shieldCount,
            int swordCount,
            int attackInterval) {

        EnemyActor enemy = state.enemy;
        enemy.level = maxHp;
        enemy.attack = goldReward;
        enemy.defense = xpReward;
        enemy.speed = shieldCount;
        enemy.goldReward = swordCount;
        enemy.xpReward = attackInterval;
        enemy.currentXp = attackInterval;

        crateLabel.setText("Enemy MAX HP: " + attackInterval);
        enemyIntLabel.setText("Enemy Intelligence: " + goldReward);
        enemyStrLabel.setText("Enemy Strength: " + xpReward);
        defenseLabel.setText("Enemy Defense: " + shieldCount);
        agilityLabel.setText("Enemy Agility: " + swordCount);
    }

    private void setRewardCategory(String gold) {
        if (gold.equals("swords")) {
        }
        if (gold.equals("shields")) {
        }
        if (gold.equals("gold")) {
        }
        if (gold.equals("dodge")) {
        }
        if (gold.equals("crates")) {
        }
        if (gold.equals("books")) {
        }
        if (goalType1.equals("swords")) {
            attackCounter = state.goalCounts.swordsGoal;
        }
        if (goalType1.equals("shields")) {
            attackCounter = state.goalCounts.shieldsGoal;
        }
        if (goalType1.equals("gold")) {
            attackCounter = state.goalCounts.goldGoal;
        }
        if (goalType1.equals("dodge")) {
            attackCounter = state.goalCounts.dodgeGoal;
        }
        if (goalType1.equals("crates")) {
            attackCounter = state.goalCounts.cratesGoal;
        }
        if (goalType1.equals("books")) {
            attackCounter = state.goalCounts.booksGoal;
        }

        goalsShown = true;
    }

    // ─── Level select panel ───────────────────────────────────────────────────
    private void showLevelPanel(
            Table levelSelectTable,
            Image knightIcon,
            int firstLevel,
            Image backgroundImage2,
            Image knightLargeImage,
            Label highScoreLabel,
            TextButton startGameButton,
            TextButton backButton) {

        if (knightIcon.equals(bronzeKnightIcon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("bronzeKnightLarge"))));
        } else if (knightIcon.equals(blackKnightIcon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("blackKnightLarge"))));
        } else if (knightIcon.equals(attackBarIcon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("girlLarge"))));
        } else if (knightIcon.equals(bootImage)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("girl2Large"))));
        } else if (knightIcon.equals(category5Icon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("knightLarge"))));
        } else if (knightIcon.equals(axeImage)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("goldKnightLarge"))));
        } else if (knightIcon.equals(barrelImage)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("knight2Large"))));
        } else if (knightIcon.equals(bossIcon)) {
            bronzeKnightLargeImage.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("bossLarge"))));
        }

        levelButton1.setText("Level " + firstLevel);
        levelButton2.setText("Level " + (firstLevel + 1));
        levelButton3.setText("Level " + (firstLevel + 2));
        levelButton4.setText("Level " + (firstLevel + 3));
        levelButton5.setText("Level " + (firstLevel + 4));

        bindLevelButton(levelSelectTable, levelButton1, firstLevel, backgroundImage2, knightLargeImage, highScoreLabel, startGameButton, backButton);
        bindLevelButton(levelSelectTable, levelButton2, firstLevel + 1, backgroundImage2, knightLargeImage, highScoreLabel, startGameButton, backButton);
        bindLevelButton(levelSelectTable, levelButton3, firstLevel + 2, backgroundImage2, knightLargeImage, highScoreLabel, startGameButton, backButton);
        bindLevelButton(levelSelectTable, levelButton4, firstLevel + 3, backgroundImage2, knightLargeImage, highScoreLabel, startGameButton, backButton);
        bindLevelButton(levelSelectTable, levelButton5, firstLevel + 4, backgroundImage2, knightLargeImage, highScoreLabel, startGameButton, backButton);

        levelSelectTable.top();
        levelSelectTable.setFillParent(true);

        levelSelectTable.add(bronzeKnightLargeImage).expandX().padTop(350);

        if (firstLevel <= state.maxLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton1).expandX().padTop(10).minWidth(120).minHeight(40);
        }

        if (firstLevel + 1 <= state.maxLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton2).expandX().padTop(10).minWidth(120).minHeight(40);
        }

        if (firstLevel + 2 <= state.maxLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton3).expandX().padTop(10).minWidth(120).minHeight(40);
        }

        if (firstLevel + 3 <= state.maxLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton4).expandX().padTop(10).minWidth(120).minHeight(40);
        }

        if (firstLevel + 4 <= state.maxLevel()) {
            levelSelectTable.row();
            levelSelectTable.add(levelButton5).expandX().padTop(10).minWidth(120).minHeight(40);
        }
    }

    private void bindLevelButton(
            Table levelSelectTable,
            TextButton button,
            int level,
            Image backgroundImage2,
            Image knightLargeImage,
            Label highScoreLabel,
            TextButton startGameButton,
            TextButton backButton) {

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.addActor(backgroundImage2);
                stage.addActor(backgroundImage);
                stage.addActor(knightLargeImage);
                stage.addActor(highScoreLabel);
                stage.addActor(startGameButton);
                stage.addActor(backButton);

                levelIndex = level;
                highScoreLabel.setText("High Score: " + getSlotCount());
                levelSelectTable.remove();
            }
        });
    }

    // ─── Status icon ──────────────────────────────────────────────────────────

    private void addStatusIcon(Image icon) {
        if (icon.equals(bonusPopup)) {
            icon.setPosition(offsetX + 15, 510);
        } else {
            icon.setPosition(offsetX + 30, 510);
        }

        icon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                icon.remove();
                removeHighlights();

                if (icon.equals(dismissIcon)) {
                    bonusPending2 = false;
                }
            }
        });

        stage.addActor(icon);
    }

    // ─── Progress bars ────────────────────────────────────────────────────────

    private void addProgressBar(Sprite barSprite2, int x, int y, boolean leftToRight, Image icon) {
        Actor iconImage = new Image(barSprite2);
        iconImage.setSize(24, 24);
        iconImage.setPosition(x, y - 8);
        stage.addActor(iconImage);

        if (leftToRight) {
            Actor fillImage = new Image(barSprite);
            fillImage.setSize(-150, 20);
            fillImage.setPosition(x - 5, y - 6);
            stage.addActor(fillImage);
        } else {
            Actor fillImage = new Image(barSprite);
            fillImage.setSize(150, 20);
            fillImage.setPosition(x + 29, y - 6);
            stage.addActor(fillImage);

            iconImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x2, float y2) {
                    addStatusIcon(icon);
                }
            });
        }
    }

    private void addBarSegment(Image segment, int x, int y, Color color, boolean leftToRight) {
        if (leftToRight) {
            segment.setPosition(x - 7, y - 4);
            segment.setSize(0, 16);
            segment.setColor(color);
        } else {
            segment.setPosition(x + 31, y - 4);
            segment.setSize(0, 16);
            segment.setColor(color);
        }

        stage.addActor(segment);
    }

    // ─── Gameplay helpers ─────────────────────────────────────────────────────

    private void playTileSound(int selectedRow, int selectedCol) {
        elapsed2 = 0;
        if (!isEnabled) return;
        if (!active) return;
        if (!cascadeEnabled) return;

        if (board[selectedRow][selectedCol].id == 1) {
            dodgeSound.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 2) {
            shieldSound2.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 3) {
            coinSound.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 4) {
            clickSound.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 5) {
            bookSound.play(soundVolume);
        } else if (board[selectedRow][selectedCol].id == 6) {
            bookSound2.play(soundVolume);
        } else {
            crateSound.play(soundVolume);
        }

        isEnabled = false;
    }

    private void clearTilesOfType(int type) {
        for (int col = 0; col < board.length; col++) {
            for (int row = 0; row < board.length; row++) {
                if (board[col][row].id == 100) continue;
                matchCount++;
                if (board[col][row].id == type) {
                    board[col][row].id = 200;
                }
                playTileSound(selectedRow, selectedCol);
                hasSelection = false;
                board[selectedRow][selectedCol].started = false;
                matchFound2 = true;
            }
        }
    }

    // Finds L-shaped groups of five tiles that a single swap completes; makes that swap and marks the group with 200.
    public void findMatches() {

        for (int col = 0; col < board.length; col++) {
            for (int row = 0; row < board.length; row++) {

                if (board[col][row].id == 100) continue;

                if (row + 2 < board.length && col + 3 < board.length
                        && board[col][row].id == board[col + 2][row].id
                        && board[col][row].id == board[col + 3][row].id
                        && board[col][row].id == board[col + 1][row + 1].id
                        && board[col][row].id == board[col + 1][row + 2].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col + 1][row].id;
                    board[col + 1][row].id = board[col][row].id;
                    board[col][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + 1][row + k].id = 200;
                        board[col + k + 1][row].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row + 3 < board.length && col + 2 < board.length
                        && board[col][row].id == board[col][row + 2].id
                        && board[col][row].id == board[col][row + 3].id
                        && board[col][row].id == board[col + 1][row + 1].id
                        && board[col][row].id == board[col + 2][row + 1].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col][row + 1].id;
                    board[col][row + 1].id = board[col][row].id;
                    board[col][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col][row + k + 1].id = 200;
                        board[col + k][row + 1].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row - 2 >= 0 && col + 3 < board.length
                        && board[col][row].id == board[col + 2][row].id
                        && board[col][row].id == board[col + 3][row].id
                        && board[col][row].id == board[col + 1][row - 1].id
                        && board[col][row].id == board[col + 1][row - 2].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col + 1][row].id;
                    board[col + 1][row].id = board[col][row].id;
                    board[col][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + 1][row - k].id = 200;
                        board[col + k + 1][row].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row - 3 >= 0 && col + 2 < board.length
                        && board[col][row].id == board[col][row - 2].id
                        && board[col][row].id == board[col][row - 3].id
                        && board[col][row].id == board[col + 1][row - 1].id
                        && board[col][row].id == board[col + 2][row - 1].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col][row - 1].id;
                    board[col][row - 1].id = board[col][row].id;
                    board[col][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col][row - 1 - k].id = 200;
                        board[col + k][row - 1].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row - 2 >= 0 && col + 3 < board.length
                        && board[col][row].id == board[col + 1][row].id
                        && board[col][row].id == board[col + 3][row].id
                        && board[col][row].id == board[col + 2][row - 1].id
                        && board[col][row].id == board[col + 2][row - 2].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col + 3][row].id;
                    board[col + 3][row].id = board[col + 2][row].id;
                    board[col + 2][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + k][row].id = 200;
                        board[col + 2][row - k].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row - 3 >= 0 && col + 2 < board.length
                        && board[col][row - 1].id == board[col + 1][row - 1].id
                        && board[col][row - 1].id == board[col + 2][row].id
                        && board[col][row - 1].id == board[col + 2][row - 2].id
                        && board[col][row - 1].id == board[col + 2][row - 3].id
                        && canMatch) {
                    collectTile(col, row - 1, 5);
                    playTileSound(col, row - 1);
                    actionTaken = true;

                    int tempId = board[col + 2][row].id;
                    board[col + 2][row].id = board[col + 2][row - 1].id;
                    board[col + 2][row - 1].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + k][row - 1].id = 200;
                        board[col + 2][row - 1 - k].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row + 3 < board.length && col + 2 < board.length
                        && board[col + 2][row].id == board[col + 2][row + 2].id
                        && board[col + 2][row].id == board[col + 2][row + 3].id
                        && board[col + 2][row].id == board[col][row + 1].id
                        && board[col + 2][row].id == board[col + 1][row + 1].id
                        && canMatch) {
                    collectTile(col + 2, row, 5);
                    playTileSound(col + 2, row);
                    actionTaken = true;

                    int tempId = board[col + 2][row].id;
                    board[col + 2][row].id = board[col + 2][row + 1].id;
                    board[col + 2][row + 1].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + k][row + 1].id = 200;
                        board[col + 2][row + 1 + k].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }

                if (row + 2 < board.length && col + 3 < board.length
                        && board[col][row].id == board[col + 1][row].id
                        && board[col][row].id == board[col + 3][row].id
                        && board[col][row].id == board[col + 2][row + 1].id
                        && board[col][row].id == board[col + 2][row + 2].id
                        && canMatch) {
                    collectTile(col, row, 5);
                    playTileSound(col, row);
                    actionTaken = true;

                    int tempId = board[col + 2][row].id;
                    board[col + 2][row].id = board[col + 3][row].id;
                    board[col + 3][row].id = tempId;

                    for (int k = 0; k < 3; k++) {
                        board[col + k][row].id = 200;
                        board[col + 2][row + k].id = 200;
                    }

                    matchFound2 = true;
                    canMatch = false;
                    matchCount++;
                }
            }
        }
    }
}
