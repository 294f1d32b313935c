/*
 * Shows the end-of-level summary on a 540x960 viewport: a battlefield backdrop, the idle hero, a
 * parchment, and a table of score, gold, XP and progress, plus an optional reward chest and
 * full-screen completion image. Callers set score, newHighScore and showCompleteImage, and call
 * setGoldEarned, setBonusXp and setShowReward, before the screen is shown. show() reads those
 * values, adds the earned gold to the player's total, and rebuilds every widget except the
 * completion image. Opening the chest picks one of three rewards at random, increments the
 * matching counter on the play screen and brings back the buttons. hide() clears the inputs, then
 * saves progress and resets the battle.
 */
package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class LevelCompleteScreen implements Screen {
    //PuzzleKnightGame reference
    private final PuzzleKnightGame game;

    //Stage, viewport and atlases
    private Viewport viewport;
    private Stage stage;
    private TextureAtlas rewardAtlas;
    private TextureAtlas battlefieldAtlas;
    private TextureAtlas uiAtlas;

    //UI layouts and components
    private Table infoTable;
    /**
     * Set by the caller before show; show consumes it by switching the score label to the
     * high-score text and clearing it, and hide clears it too.
     */
    public boolean newHighScore;
    private Image completeImage;
    /**
     * When true, show puts the full-screen completion image on top of everything else; hide resets
     * it to false.
     */
    public boolean showCompleteImage;
    private Label levelLabel;
    private Label scoreLabel;
    /**
     * Only read into the score label text, so it must be set before show builds the labels.
     */
    public int score;
    private Label chestHintLabel;
    private Label goldEarnedLabel;
    /**
     * show credits this amount to the player's gold each time it runs, and hide zeroes it, so it
     * must be set again before every show.
     */
    private int goldEarned;
    private Label totalGoldLabel;
    private Label bonusXpLabel;
    private int bonusXp;
    private Label progressLabel;
    private Image chestImage;
    private Image rewardImage;
    /**
     * When true, the chest and hint are added to the table and the navigation buttons are removed
     * until the chest is opened.
     */
    private boolean showReward;
    /**
     * Guards the chest listener so repeated clicks grant only one reward per showing; hide resets
     * it.
     */
    private boolean chestOpened;
    private TextButton nextLevelButton;
    private TextButton mainMenuButton;
    /**
     * Indexed by MathUtils.random(0,2), which includes both ends, so the array must keep exactly
     * three entries; the reward counter is then chosen by comparing the region name.
     */
    private String[] rewardRegions = {"horReward", "vertReward", "bullseyeReward"};

    //UI variables
    private boolean firstShow = true;

    /**
     * Created in show and removed in hide, so hide depends on show having run first.
     */
    private Image parchmentImage;

    public LevelCompleteScreen(PuzzleKnightGame g){
        game = g;
        // Lays the stage out in a fixed 540x960 world that shares the game camera; FillViewport
        // covers the whole window and crops whatever does not fit the aspect ratio.
        viewport = new FillViewport(540,960,game.camera);
        stage = new Stage(viewport);
    }

    @Override
    public void dispose() {
        // Only the stage is released here; the three atlases are references borrowed from other
        // screens.
        stage.dispose();
    }

    @Override
    public void hide() {
        newHighScore = false;
        goldEarned = 0;
        bonusXp = 0;
        // Detaches the stage from input so that a hidden screen ignores touches.
        Gdx.input.setInputProcessor(null);
        chestOpened = false;
        showReward = false;
        parchmentImage.remove();
        infoTable.remove();
        showCompleteImage = false;
        // Progress is saved before the battle is reset, so the rewards and gold granted here are
        // stored first.
        game.playScreen.saveProgress();
        game.playScreen.resetBattle();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(.22f,.22f,.77f,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        updateStage(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width,height);
    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        // Removes every actor from the previous showing, because show re-adds all actors below.
        stage.clear();
        if(firstShow) {
            // The atlases are taken from the puzzle, play and main menu screens, so those must
            // have loaded them before this screen is first shown.
            battlefieldAtlas = game.puzzleScreen.atlas2;
            rewardAtlas = game.playScreen.gameAtlas;
            uiAtlas = game.mainMenuScreen.screensAtlas;

            completeImage = new Image(game.assets.get("img/gameComplete.png", Texture.class));

            firstShow = false;
        }
        completeImage.setPosition(0,0);
        completeImage.setSize(540,960);
        // completeImage is reused across showings, so old listeners are cleared; without this,
        // each show would stack one more remove listener.
        completeImage.clearListeners();
        completeImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                completeImage.remove();
            }
        });

        Image battlefield = new Image(battlefieldAtlas.findRegion("battlefieldCrop"));
        battlefield.setPosition(0,0);
        battlefield.setSize(540,960);
        stage.addActor(battlefield);

        Image hero = new Image(game.playScreen.getPlayerAtlas().findRegion("Idle (4)"));
        // Doubles the region size and centres the hero horizontally, e.g. a 100-wide region
        // becomes 200 wide at x = 270 - 100 = 170.
        hero.setSize(hero.getWidth()*2,hero.getHeight()*2);
        hero.setPosition(270-(hero.getWidth()/2),120);
        stage.addActor(hero);

        parchmentImage = new Image(uiAtlas.findRegion("parchment"));
        parchmentImage.setSize(420,600);
        parchmentImage.setPosition(60,300);
        stage.addActor(parchmentImage);

        // Displays one less than the play screen's current level number.
        levelLabel = new Label("Level " + (game.playScreen.getLevel()-1) + " complete!",
                new Label.LabelStyle(game.titleFont, Color.BLACK));
        chestHintLabel = new Label("Open the chest to claim your item!",
                new Label.LabelStyle(game.titleFont,Color.BLACK));
        chestHintLabel.setWrap(true);
        chestHintLabel.setWidth(250);
        chestHintLabel.setAlignment(Align.center);
        scoreLabel = new Label("Score: " + score,
                new Label.LabelStyle(game.titleFont,Color.WHITE));
        // The high-score flag is consumed here, so a second show without resetting it displays the
        // plain score.
        if(newHighScore){
            scoreLabel.setText("New High Score: " + score);
            scoreLabel.setColor(Color.FOREST);
            newHighScore = false;
        } else {
            scoreLabel.setColor(Color.BLACK);
        }
        goldEarnedLabel = new Label("Gold Earned: " + goldEarned,
                new Label.LabelStyle(game.titleFont,Color.BLACK));
        // Adds goldEarned to the stored gold before the total label is built, so that label
        // already includes it.
        game.playScreen.setGold(game.playScreen.getGold()+goldEarned);
        totalGoldLabel = new Label("Total Gold: " + game.playScreen.getGold(),
                new Label.LabelStyle(game.titleFont,Color.BLACK));
        bonusXpLabel = new Label("Bonus XP Earned: " + bonusXp,
                new Label.LabelStyle(game.titleFont,Color.BLACK));
        progressLabel = new Label("Total: " + game.playScreen.player.experience + "/" + game.playScreen.player.experienceToNext,
                new Label.LabelStyle(game.titleFont,Color.WHITE));
        // Any unspent points replace the experience fraction with a green level-up message.
        if(game.playScreen.player.pointsLeft > 0){
            progressLabel.setText("Ready to level up!");
            progressLabel.setColor(Color.FOREST);
        } else {
            progressLabel.setColor(Color.BLACK);
        }

        // Placeholder drawable; the chest listener replaces it with the randomly chosen reward.
        rewardImage = new Image(rewardAtlas.findRegion("horReward"));

        chestImage = new Image(rewardAtlas.findRegion("silverChestClosed"));
        chestImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(!chestOpened) {
                    chestImage.setDrawable(new SpriteDrawable(new Sprite(rewardAtlas.findRegion("silverChestOpen"))));
                    int i = MathUtils.random(0,2);
                    rewardImage.setDrawable(new SpriteDrawable(new Sprite(rewardAtlas.findRegion(rewardRegions[i]))));
                    rewardImage.setSize(240, 240);
                    rewardImage.setPosition(240, 525);
                    stage.addActor(rewardImage);
                    // The reward starts invisible at 10% scale at (240,525), then over 0.75 s
                    // fades in, grows to full size and moves by (-90,50), ending at (150,575).
                    rewardImage.addAction(sequence(alpha(0f), scaleTo(.1f, .1f),
                            parallel(
                                    fadeIn(.75f, Interpolation.pow2),
                                    scaleTo(1f, 1f, .75f, Interpolation.pow5),
                                    moveBy(-90f, 50f, .75f, Interpolation.swing))));
                    if(rewardRegions[i].equals("horReward")){
                        game.playScreen.horRewards++;
                    }
                    if(rewardRegions[i].equals("vertReward")){
                        game.playScreen.vertRewards++;
                    }
                    if(rewardRegions[i].equals("bullseyeReward")){
                        game.playScreen.bullseyeRewards++;
                    }
                    //Bring back the buttons once the reward is claimed
                    addButtons();
                    // addButtons creates new button instances and reassigns the button fields, so
                    // the buttons removed in show are replaced rather than re-added.
                    chestOpened = true;
                }
            }
        });

        // Buttons are always added here; when showReward is set, they are removed again further
        // down until the chest is opened.
        addButtons();

        infoTable = new Table();
        infoTable.top();
        infoTable.setFillParent(true);
        // Only one heading is shown: the level label when the play screen reports levelComplete,
        // otherwise the score label.
        if(game.playScreen.levelComplete)
            infoTable.add(levelLabel).expandX().padTop(170);
        else
            infoTable.add(scoreLabel).expandX().padTop(170);
        infoTable.row();
        infoTable.add(goldEarnedLabel).expandX().padTop(10);
        infoTable.row();
        infoTable.add(totalGoldLabel).expandX().padTop(10);
        infoTable.row();
        infoTable.add(bonusXpLabel).expandX().padTop(10);
        infoTable.row();
        infoTable.add(progressLabel).expandX().padTop(10);
        if(showReward) {
            infoTable.row();
            infoTable.add(chestImage).expandX().padTop(25);
            infoTable.row();
            infoTable.add(chestHintLabel).padTop(10).width(250);
            nextLevelButton.remove();
            mainMenuButton.remove();
        }
        stage.addActor(infoTable);

        // Added last so it draws above the summary and receives clicks first; clicking it removes
        // it to reveal the summary.
        if(showCompleteImage)
            stage.addActor(completeImage);
    }

    public void setBonusXp(int b){
        bonusXp = b;
    }


    private void updateStage(float delta){
        stage.act(delta);
    }

    public void setGoldEarned(int g){
        goldEarned = g;
    }

    public void setShowReward(boolean b){
        showReward = b;
    }

    /**
     * Builds a fresh pair of buttons on each call, so the fields always point to the most recently
     * added pair.
     */
    private void addButtons(){
        nextLevelButton = new TextButton("Next Level",game.playScreen.skin,"default");
        nextLevelButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(game.playScreen.arcadeMode) {
                    // In arcade mode the stamina cost is paid before the next puzzle starts; e.g.
                    // stamina 3 and cost 5 skip the puzzle and return to the play screen.
                    if (game.playScreen.getStamina() >= game.playScreen.getStaminaCost()) {
                        game.playScreen.setStamina(game.playScreen.getStamina() - game.playScreen.getStaminaCost());
                        game.setScreen(game.puzzleScreen);
                    } else {
                        game.setScreen(game.playScreen);
                    }
                }
                else game.setScreen(game.puzzleScreen);
            }
        });
        placeButton(nextLevelButton,295,80,150,40);
        // The label is chosen when the button is built, so it shows the stamina as it was at that
        // moment.
        if(game.playScreen.arcadeMode && game.playScreen.getStamina() < game.playScreen.getStaminaCost()){
            nextLevelButton.setText("NO STAMINA");

        }
        mainMenuButton = new TextButton("Main Menu",game.playScreen.skin,"default");
        mainMenuButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(game.playScreen);
            }
        });
        placeButton(mainMenuButton,95,80,150,40);
    }

    private void placeButton(TextButton button, int x, int y, int width, int height){
        button.setPosition(x,y);
        button.setSize(width,height);
        // Each button fades in over 0.5 s while sliding 20 units down, so a button placed at y 80
        // comes to rest at y 60.
        button.addAction(sequence(alpha(0f), parallel(fadeIn(.5f),moveBy(0,-20,.5f, Interpolation.pow5Out))));
        stage.addActor(button);
    }
}
