/*
 * Shows a game-over screen on a scene2d Stage: a full-size background, a darkened player figure, a
 * title, and two buttons that fade in, plus a parchment message that is held back until it is
 * needed. show() rebuilds every actor on each visit, finishes the puzzle turn, restores the
 * player's hp to maxHp and starts the session music. hide() reverses the input and music setup and
 * calls resetBattle on playScreen. Play Again spends stamina in arcade mode, bumps a bracket
 * counter in tournament mode, and otherwise goes straight back to the puzzle screen. Main Menu
 * switches to playScreen, and scores are submitted only outside the tutorial, when signed in, with
 * player level above 4.
 */
package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;

public class GameOverScreen implements Screen {

	private final PuzzleKnightGame game;
	private Stage stage;
	private TextureAtlas atlas;
	private Viewport viewport;
	/**
	 * The atlas is taken from mainMenuScreen only on the first show and kept for later shows.
	 */
	private boolean firstShow = true;
	private GlyphLayout layout = new GlyphLayout();
	private Skin skin;
	private Label titleLabel, messageLabel;
	private Image parchmentImage;
	private GameState session;
	public GameOverScreen(final PuzzleKnightGame gam, final LoadingScreen loading, final GameState instance){
		game = gam;
		
		//Rendering details
		viewport = new FillViewport(540,960, game.camera);
		// The FillViewport gives a 540x960 world, and every position below is in those units, so x
		// 270 is the horizontal centre.
		stage = new Stage(viewport);
		
		//Load save instance
		session = instance;
		
	} //End Constructor
	
	
	@Override
	public void dispose() {
		stage.dispose();
	}

	@Override
	public void hide() {
		// Detaches the stage from input so touches stop reaching these buttons. The two removals
		// below need show() to have run first, because that is where parchmentImage and
		// messageLabel are first assigned.
		Gdx.input.setInputProcessor(null);
		session.music.stop();
		parchmentImage.remove();
		messageLabel.remove();
		game.playScreen.resetBattle();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void render(final float delta) {
		Gdx.gl.glClearColor(0.22f, 0.22f, 0.77f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Acting before drawing lets the buttons' fade and slide actions advance by delta every
		// frame.
		updateStage(delta);
		stage.draw();
		game.batch.begin();
		game.batch.end();
	}

	@Override
	public void resize(final int width, final int height) {
		viewport.update(width, height);
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
		// Every show adds a fresh set of actors, so the ones from the previous visit are cleared
		// first.
		stage.clear();
		//Grab atlas asset
		if(firstShow){
			atlas = game.mainMenuScreen.screensAtlas;
			firstShow = false;
		}
		//Build skin
		skin = new Skin();
		skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));
		skin.add("default-font", game.smallFont);
		// The regions and the "default-font" entry are registered before load, because the skin
		// JSON refers to them by name.
		skin.load(Gdx.files.internal("ui/uiskin.json"));
		
		
		//Background image
		Actor image = new Image(atlas.findRegion("gameOver"));
		image.setPosition(0, 0);
		image.setSize(540, 960);
		stage.addActor(image);
		//Darkened character
		final Image character = new Image(session.getPlayerAtlas().findRegion("Idle (5)"));
		// Multiplying the RGB channels by 0.2 draws the figure as a dark silhouette at full
		// opacity.
		character.setColor(.2f, .2f, .2f, 1f);
		character.setSize(character.getWidth()*2, character.getHeight()*2);
		// The size is doubled first, then the figure is centred on x 270. For example, a 100-wide
		// region becomes 200 wide and sits at x 170.
		character.setPosition(270-(character.getWidth()/2), 100);
		stage.addActor(character);
		
		parchmentImage = new Image(atlas.findRegion("parchment"));
		parchmentImage.setSize(400, 300);
		parchmentImage.setPosition(70,420);
		// Tapping the parchment dismisses both it and the stamina message.
		parchmentImage.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				parchmentImage.remove();
				messageLabel.remove();
			}
		});
		// The message is created here but added to the stage only when Play Again finds too little
		// stamina.
		messageLabel = new Label("Your stamina is too low.  You can refill it in the store".toUpperCase(), new LabelStyle(game.titleFont, Color.BLACK));
		messageLabel.setWrap(true);
		messageLabel.setWidth(300);
		messageLabel.setAlignment(Align.center);
		// A 300-wide wrapped label at x 120 is centred on 270.
		messageLabel.setPosition(120,550);
		
		titleLabel = new Label("GAME OVER", new LabelStyle(game.titleFont, Color.FIREBRICK));
		titleLabel.setAlignment(Align.center);
		titleLabel.setWidth(200);
		// A 200-wide label at x 170 is also centred on 270.
		titleLabel.setPosition(170, 710);
		stage.addActor(titleLabel);
		
		
		
		buildButtons();
		game.puzzleScreen.finishTurn();
		session.player.hp = session.player.maxHp;
		session.music.play();
	}
	
	private void updateStage(final float delta){
		stage.act(delta);
	}
	private void buildButtons(){

		 
		Actor playAgainBtn = new TextButton("Play Again", skin, "default");
		playAgainBtn.setPosition(145,350);
		playAgainBtn.setSize(250, 50);
		// The button starts fully transparent, then over 0.5 s fades in while sliding 20 units
		// down with pow5Out easing, so it comes to rest at y 330.
		playAgainBtn.addAction(Actions.sequence(Actions.alpha(0),Actions.parallel(Actions.fadeIn(.5f), Actions.moveBy(0, -20,.5f,Interpolation.pow5Out))));
		playAgainBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if(session.arcadeMode){
					//Check if there's enough stamina, if so continue with puzzlescreen
					if(game.playScreen.getStamina() >= game.playScreen.getStaminaCost()){
						game.playScreen.setStamina(game.playScreen.getStamina()-game.playScreen.getStaminaCost());
						//Submit arcade scores if game is active and user logged in
						//Don't submit scores for tutorial
						if(!game.playScreen.isTutorial() && game.playServices.isSignedIn()) {
							if(session.player.level > 4)
							game.playServices.submitScore();
						}
						game.setScreen(game.puzzleScreen);
					} else {
						stage.addActor(parchmentImage);
						stage.addActor(messageLabel);
					}
					
				
				} else {//Or DEFEND MODE: advance the round and go back to puzzle screen
					if(session.tournamentMode){
						// Tournament mode only counts a round advance and submits no score.
						game.bracketScreen.roundAdvanceCount ++;
						game.setScreen(game.puzzleScreen);
					} else {
						//Submit scores if game is active and user logged in
						//Don't submit scores for tutorial
						if(!game.playScreen.isTutorial()  && game.playServices.isSignedIn()) {
							if(session.player.level > 4)
							game.playServices.submitScore();
						}
						game.setScreen(game.puzzleScreen);
					}
				}
			}
		});
		
		Actor mainMenuBtn = new TextButton("Main Menu", skin, "default");
		mainMenuBtn.setPosition(145,275);
		mainMenuBtn.setSize(250, 50);
		// Same entrance animation as Play Again, ending at y 255.
		mainMenuBtn.addAction(Actions.sequence(Actions.alpha(0),Actions.parallel(Actions.fadeIn(.5f), Actions.moveBy(0, -20,.5f,Interpolation.pow5Out))));
		mainMenuBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				//Don't submit scores for tutorial
				if(!game.playScreen.isTutorial() && game.playServices.isSignedIn()) {
					if(session.player.level > 4)
					game.playServices.submitScore();
				}
				// This goes to playScreen, not to mainMenuScreen.
				game.setScreen(game.playScreen);
			}
		});
	
		
		stage.addActor(playAgainBtn);		
		stage.addActor(mainMenuBtn);		
		
	}
	
	

}
