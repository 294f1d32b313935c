/*
 * Lets the player queue gold purchases of three reward types and a full stamina refill, and
 * forwards real-money gold and premium buys to the game's purchase manager. Clicks on the item
 * images only raise pending counts. Each click compares goldRemaining, which updateLabels
 * recomputes from the play screen's gold minus the pending costs, with that item's price. Nothing
 * is charged until Confirm, which deducts gold, adds the rewards, writes stamina and clears the
 * queue. Cancel clears the queue without charging. Item widgets and tables are built once on the
 * first show and added back to the cleared stage each time, while the store image and buttons are
 * made anew on every show.
 */
package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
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
import com.melvevel.puzzledknight.services.GameSetup;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class ShopScreen implements Screen {
    //PuzzleKnightGame reference
    private final PuzzleKnightGame game;

    //Stage, viewport and atlases
    private Viewport viewport;
    private Stage stage;
    /**
     * Borrowed from the main menu screen and the play screen on the first show, and not disposed
     * here.
     */
    private TextureAtlas commonAtlas;
    private TextureAtlas shopAtlas;

    //UI layouts and components
    private Table goldTable;
    private Table premiumTable;
    private Table ownedTable;
    private Table buyTable;

    private Label goldLabel;

    private Image horImage;
    private Image vertImage;
    private Image typeImage;
    private Image staminaImage;
    private Label vertCountLabel;
    private Label horCountLabel;
    private Label bullseyeCountLabel;
    private Label staminaCountLabel;
    private Image chestImage;
    private Image adImage;
    private Label buyGoldLabel;
    private Label removeAdsLabel;

    /**
     * Added to the stage when a purchase is refused, and removed after a successful click, a click
     * on the label itself, or hide.
     */
    private Label notEnoughGoldLabel;



    /**
     * Switched to the "store2" region from the shop atlas when a purchase is refused, and back to
     * "store" otherwise; show recreates it each time.
     */
    private Image storeImage;

    //UI variables
    private int leftMargin = 50;
    private boolean firstShow = true;
    //Pending purchases
    private int pendingHor = 0;
    private int pendingVert = 0;
    private int pendingBullseye = 0;
    /**
     * Only ever 0 or GameState.MAX_STAMINA, because the stamina click sets it to the maximum
     * rather than incrementing it.
     */
    private int pendingStamina = 0;
    /**
     * The stamina value that Confirm writes: the maximum when a refill is pending, otherwise the
     * current stamina, as set by the latest updateLabels.
     */
    private int newStamina = 0;
    /**
     * Gold left after the queued purchases; updateLabels recomputes it, and show calls
     * updateLabels before any click can read it.
     */
    private int goldRemaining = 0;


    /**
     * Same fixed 540x960 fill viewport on the shared game camera as the other screens.
     */
    public ShopScreen(PuzzleKnightGame g){
        game = g;
        viewport = new FillViewport(540,960,game.camera);
        stage = new Stage(viewport);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void hide() {
        // The pending counts are not cleared here, so a queue survives hiding until Cancel or
        // Confirm runs.
        Gdx.input.setInputProcessor(null);
        game.playScreen.saveProgress();
        storeImage.setDrawable(new SpriteDrawable(new Sprite(commonAtlas.findRegion("store"))));
        notEnoughGoldLabel.remove();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0,0,0,1);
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
        stage.clear();
        // Every listener is attached inside this block, which runs once, so the reused widgets
        // never collect duplicate listeners.
        if(firstShow) {
            commonAtlas = game.mainMenuScreen.screensAtlas;
            shopAtlas = game.playScreen.gameAtlas;
            new GameSetup(game);
            horImage = new Image(shopAtlas.findRegion("buyHor"));
            vertImage = new Image(shopAtlas.findRegion("buyVert"));
            typeImage = new Image(shopAtlas.findRegion("buyType"));
            staminaImage = new Image(shopAtlas.findRegion("buyStam"));
            goldLabel = new Label("You have " + game.playScreen.getGold() + " gold",
                    new Label.LabelStyle(game.titleFont, Color.GOLD));

            horImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    //Check if player has enough gold
                    if(goldRemaining >= 250) {
                        // Costs 250; e.g. goldRemaining 300 allows one queued item, after which
                        // updateLabels leaves 50 and the next click is refused.
                        pendingHor++;
                        updateLabels();
                        notEnoughGoldLabel.remove();
                        storeImage.setDrawable(new SpriteDrawable(new Sprite(commonAtlas.findRegion("store"))));
                    }
                    else{
                        // A refused purchase swaps in the alternate store art and shows the
                        // warning label; nothing is queued.
                        storeImage.setDrawable(new SpriteDrawable(new Sprite(shopAtlas.findRegion("store2"))));
                        stage.addActor(notEnoughGoldLabel);
                    }
                }
            });
            vertImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    //Check if player has enough gold
                    if(goldRemaining >= 250){
                        pendingVert++;
                        updateLabels();
                        notEnoughGoldLabel.remove();
                        storeImage.setDrawable(new SpriteDrawable(new Sprite(commonAtlas.findRegion("store"))));
                    }
                    else{
                        storeImage.setDrawable(new SpriteDrawable(new Sprite(shopAtlas.findRegion("store2"))));
                        stage.addActor(notEnoughGoldLabel);
                    }
                }
            });
            typeImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    //Check if player has enough gold
                    if(goldRemaining >= 500){
                        // Costs 500, twice the price of the horizontal and vertical items.
                        pendingBullseye++;
                        updateLabels();
                        notEnoughGoldLabel.remove();
                        storeImage.setDrawable(new SpriteDrawable(new Sprite(commonAtlas.findRegion("store"))));
                    }
                    else{
                        storeImage.setDrawable(new SpriteDrawable(new Sprite(shopAtlas.findRegion("store2"))));
                        stage.addActor(notEnoughGoldLabel);
                    }
                }
            });
            staminaImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    //Check if player has enough gold and stamina is not already full
                    if(goldRemaining >= 1000 && game.playScreen.getStamina() < GameState.MAX_STAMINA && pendingStamina < GameState.MAX_STAMINA){
                        pendingStamina = GameState.MAX_STAMINA;
                        updateLabels();
                        notEnoughGoldLabel.remove();
                        storeImage.setDrawable(new SpriteDrawable(new Sprite(commonAtlas.findRegion("store"))));
                    }
                    else{
                        storeImage.setDrawable(new SpriteDrawable(new Sprite(shopAtlas.findRegion("store2"))));
                        stage.addActor(notEnoughGoldLabel);
                    }
                }
            });

            notEnoughGoldLabel = new Label("You need more gold",
                    new Label.LabelStyle(game.bodyFont,Color.WHITE));
            notEnoughGoldLabel.setWrap(true);
            notEnoughGoldLabel.setWidth(120);
            notEnoughGoldLabel.setAlignment(Align.center);
            // Placed at x = 50 + 215 = 265, y = 745, and wrapped to 120 units wide; clicking it
            // dismisses the warning and restores the normal store art.
            notEnoughGoldLabel.setPosition(leftMargin+215,745);
            notEnoughGoldLabel.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    notEnoughGoldLabel.remove();
                    storeImage.setDrawable(new SpriteDrawable(new Sprite(commonAtlas.findRegion("store"))));
                }
            });

            // Placeholder counts; updateLabels overwrites all four texts at the end of the first
            // show, before anything is drawn.
            horCountLabel = new Label("You have: 10",
                    new Label.LabelStyle(game.bodyFont, Color.WHITE));
            vertCountLabel = new Label("You have: 4",
                    new Label.LabelStyle(game.bodyFont,Color.WHITE));
            bullseyeCountLabel = new Label("You have: 14",
                    new Label.LabelStyle(game.bodyFont,Color.WHITE));
            staminaCountLabel = new Label("You have: 20",
                    new Label.LabelStyle(game.bodyFont,Color.WHITE));

            chestImage = new Image(shopAtlas.findRegion("chest"));
            chestImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Sends a request for the gold product to the shared purchase manager; the
                    // labels are refreshed at once from whatever gold the play screen reports at
                    // that moment.
                    PuzzleKnightGame.purchaseManager.purchase("puzzled_knight_gold");
                    updateLabels();
                }
            });
            adImage = new Image(shopAtlas.findRegion("advert"));
            adImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The premium product is requested only when the player does not already own
                    // it.
                    if(!game.playScreen.hasPremium()) {
                        PuzzleKnightGame.purchaseManager.purchase("puzzled_knight_premium");
                    }
                    updateLabels();
                }
            });

            buyGoldLabel = new Label("BUY GOLD",
                    new Label.LabelStyle(game.bodyFont,Color.LIME));
            removeAdsLabel = new Label("REMOVE ADS",
                    new Label.LabelStyle(game.bodyFont,Color.LIME));

            // All four tables fill the stage and are anchored to the top, so they overlap and are
            // positioned purely by top and side padding.
            goldTable = new Table();
            goldTable.top();
            goldTable.setFillParent(true);
            goldTable.add(goldLabel).expandX().padTop(425);


            premiumTable = new Table();
            premiumTable.top();
            premiumTable.setFillParent(true);
            premiumTable.add(chestImage).expandX().padTop(650).padLeft(75);
            premiumTable.add(adImage).expandX().padTop(650).padRight(65);
            premiumTable.row();
            premiumTable.add(buyGoldLabel).expandX().padTop(5).padLeft(75);
            premiumTable.add(removeAdsLabel).expandX().padTop(5).padRight(65);

            buyTable = new Table();
            buyTable.top();
            buyTable.setFillParent(true);
            // Item images start at 475 from the top with 10-unit gaps between rows, left-aligned
            // at 60.
            buyTable.add(horImage).expandX().padTop(475).align(Align.left).padLeft(leftMargin+10);
            buyTable.row();
            buyTable.add(vertImage).expandX().padTop(10).align(Align.left).padLeft(leftMargin+10);
            buyTable.row();
            buyTable.add(typeImage).expandX().padTop(10).align(Align.left).padLeft(leftMargin+10);
            buyTable.row();
            buyTable.add(staminaImage).expandX().padTop(10).align(Align.left).padLeft(leftMargin+10);


            ownedTable = new Table();
            ownedTable.top();
            ownedTable.setFillParent(true);
            // Count labels start at the same 475 and use 13-unit gaps, at a left pad of 350, to
            // line up beside the item images.
            ownedTable.add(horCountLabel).expandX().padTop(475).align(Align.left).padLeft(leftMargin+300);
            ownedTable.row();
            ownedTable.add(vertCountLabel).expandX().padTop(13).align(Align.left).padLeft(leftMargin+300);
            ownedTable.row();
            ownedTable.add(bullseyeCountLabel).expandX().padTop(13).align(Align.left).padLeft(leftMargin+300);
            ownedTable.row();
            ownedTable.add(staminaCountLabel).expandX().padTop(13).align(Align.left).padLeft(leftMargin+300);


        }
        // Refreshes goldRemaining and every label from the current play-screen values plus any
        // queue left over from an earlier visit.
        updateLabels();
        // Recreated on every show because stage.clear removed the previous instance, which hide
        // had reset to the "store" art.
        storeImage = new Image(commonAtlas.findRegion("store"));
        storeImage.setPosition(leftMargin,540);

        stage.addActor(storeImage);
        stage.addActor(goldTable);
        stage.addActor(premiumTable);
        stage.addActor(buyTable);
        stage.addActor(ownedTable);

        addButtons();
    }


    private void updateStage(float delta){
        stage.act(delta);
    }

    /**
     * Builds the three buttons anew on each show, since the stage was cleared.
     */
    private void addButtons(){
        TextButton cancelButton = new TextButton("Cancel",game.playScreen.skin,"default");
        cancelButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //Reset pending purchases
                pendingHor = 0;
                pendingVert = 0;
                pendingBullseye = 0;
                pendingStamina = 0;
                // Calling updateLabels next recomputes goldRemaining anyway, from the now-empty
                // queue.
                goldRemaining = game.playScreen.getGold();
                updateLabels();
                game.setScreen(game.playScreen);
            }
        });
        placeButton(cancelButton,70,120,80,40);


        TextButton restoreButton = new TextButton("Restore Purchases",game.playScreen.skin,"default");
        restoreButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PuzzleKnightGame.purchaseManager.purchaseRestore();
                updateLabels();
            }
        });
        placeButton(restoreButton,190,120,160,40);


        TextButton confirmButton = new TextButton("Confirm",game.playScreen.skin,"default");
        confirmButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                // Deducts each queued cost in turn with no further gold check, relying on the
                // click handlers to have kept goldRemaining from going negative; e.g. 1000 gold
                // with two horizontal items and one bullseye ends at 1000 - 500 - 500 = 0.
                game.playScreen.setGold(game.playScreen.getGold()-(pendingHor * 250));
                game.playScreen.horRewards = game.playScreen.horRewards + pendingHor;
                game.playScreen.setGold(game.playScreen.getGold()-(pendingVert * 250));
                game.playScreen.vertRewards = game.playScreen.vertRewards + pendingVert;
                game.playScreen.setGold(game.playScreen.getGold()-(pendingBullseye * 500));
                game.playScreen.bullseyeRewards = game.playScreen.bullseyeRewards + pendingBullseye;
                game.playScreen.setGold(game.playScreen.getGold()-(pendingStamina * 50));
                // Writes the stamina computed by the last updateLabels, which is either the
                // maximum or the unchanged current value.
                game.playScreen.setStamina(newStamina);
                //Reset pending purchases
                pendingHor = 0;
                pendingVert = 0;
                pendingBullseye = 0;
                pendingStamina = 0;
                // Set to 0 rather than recomputed; the next show calls updateLabels before any
                // click reads it.
                goldRemaining = 0;
                game.setScreen(game.playScreen);
            }
        });
        placeButton(confirmButton,390,120,80,40);

    }

    /**
     * Derives every displayed number from the play screen's stored values plus the pending counts,
     * so it must run after any change to either before a click tests goldRemaining.
     */
    public void updateLabels(){
        if(pendingStamina == GameState.MAX_STAMINA){
            newStamina = GameState.MAX_STAMINA;
        } else {
            newStamina = game.playScreen.getStamina();
        }

        // e.g. 1200 gold with one horizontal and one vertical item queued leaves 1200 - (250 +
        // 250) = 700.
        goldRemaining = game.playScreen.getGold() - ((pendingHor * 250)+(pendingVert * 250)+(pendingBullseye * 500)+(pendingStamina * 50));
        // Repeats the goldRemaining expression, so the gold shown always matches the value the
        // click handlers test.
        goldLabel.setText("You have " + (game.playScreen.getGold()-((pendingHor * 250)+(pendingVert * 250)+(pendingBullseye * 500)+(pendingStamina * 50))) + " gold");
        horCountLabel.setText("You have: " + (game.playScreen.horRewards+pendingHor));
        vertCountLabel.setText("You have: " + (game.playScreen.vertRewards+pendingVert));
        bullseyeCountLabel.setText("You have: " + (game.playScreen.bullseyeRewards+pendingBullseye));
        staminaCountLabel.setText("You have: " + (newStamina));
    }

    private void placeButton(TextButton button, int x, int y, int width, int height){
        button.setPosition(x,y);
        button.setSize(width,height);
        // Fades in over 0.5 s while sliding 20 units down, so a button placed at y 120 comes to
        // rest at y 100.
        button.addAction(sequence(alpha(0f), parallel(fadeIn(.5f),moveBy(0,-20,.5f, Interpolation.pow5Out))));
        stage.addActor(button);
    }
}
