/*
 * Shows the player's avatar, level, experience and four stats, and lets unspent points be put into
 * those stats. show rebuilds the whole stage from the play screen's player on every visit. If
 * points remain, the next render adds plus buttons, a points counter and Reset and Accept buttons.
 * Plus taps change the player's stats directly. Accept saves and removes the plus buttons, and
 * Back leaves, calling resetStats first unless Accept was pressed. The atlases, skin and fonts
 * come from other screens and the game.
 */
package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;

public class CharacterScreen implements Screen {
	//character screen shows the player's stats and lets unspent points be assigned to them
	private Viewport viewport;
	private Stage stage;
	private final PuzzleKnightGame game;

	private Image background;
	private Image avatarImage;
	
	private int margin = 50;
	
	private Label nameLabel;
	private Label levelLabel;
	private Label xpLabel;
	private Label nextLabel;
	private Label pointsLeftLabel;
	private Label intelligenceLabel;
	private Label strengthLabel;
	private Label defenseLabel;
	private Label agilityLabel;	
	private Label titleLabel;
	private Table statsTable;
	private Table plusButtonTable;
	private Table pointsTable;
	/**
	 * show sets this when points remain. updateStage then adds the point-spending controls once
	 * and clears the flag.
	 */
	public boolean needsRefresh;
	/**
	 * Only Accept sets this to true, and Back reads it to decide whether to call resetStats.
	 */
	private boolean statsAccepted;
	
	private Label infoLabel;
	private Sprite plusSprite;
	private TextureAtlas gameAtlas;
	private TextureAtlas menuAtlas;
	private Image infoWindow;
	
	private GameState playScreen;
	
	/**
	 * FillViewport scales the 540 by 960 layout to cover the window, cropping edges when the
	 * aspect ratios differ.
	 */
	public CharacterScreen(PuzzleKnightGame game, GameState pPlay) {
		this.game = game;
		this.playScreen = pPlay;
		viewport = new FillViewport(540, 960, game.camera);
		stage = new Stage(viewport);
	}
	
	@Override
	public void dispose() {
		// Only the stage is freed here; the atlases and skin belong to other screens.
		stage.dispose();
	}

	@Override
	public void hide() {
		Gdx.input.setInputProcessor(null);
		// Progress is saved every time the screen is left. Back calls resetStats before switching
		// screens, so this save happens after that call.
		playScreen.saveProgress();
		infoWindow.remove();
		infoLabel.remove();
	}

	@Override
	public void resize(int width, int height) {		
		viewport.update(width, height);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.22f, 0.22f, 0.77f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			
		updateStage(delta);
		stage.draw();
	}
	
	@Override
	public void show() {
		// Runs on every visit, before any label reads the player's values.
		game.playScreen.resetStats();
		statsAccepted = false;
		Gdx.input.setInputProcessor(stage);
		// Removes the previous visit's actors, because every show builds fresh ones.
		stage.clear();
		this.gameAtlas = playScreen.gameAtlas;
		this.menuAtlas = game.mainMenuScreen.screensAtlas;
		
		this.background = new Image(menuAtlas.findRegion("menuScreenImg"));
		this.background.setSize(540, 960);
		// An alpha of 0.1 leaves the menu picture as a faint backdrop.
		this.background.setColor(1, 1, 1, 0.1f);
		stage.addActor(this.background);
		
		this.plusSprite = new Sprite(gameAtlas.findRegion("plus"));
		
		this.infoWindow = new Image(gameAtlas.findRegion("window"));
		this.infoWindow.setSize(420, 200);
		this.infoWindow.setPosition(margin+10, 300);
		// Tapping either the window or its text closes both.
		this.infoWindow.addListener(new ClickListener() {   
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	infoWindow.remove();
		    	infoLabel.remove();
		    }
		});
		
		Label.LabelStyle labelStyle = new Label.LabelStyle(game.titleFont, Color.NAVY);
		infoLabel = new Label("info", labelStyle);
		infoLabel.setWrap(true);
		infoLabel.setWidth(400);
		infoLabel.setAlignment(Align.center);
		infoLabel.setPosition(margin+20, 390);
		infoLabel.addListener(new ClickListener() {   
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	infoWindow.remove();
		    	infoLabel.remove();
		    }
		});
		
		// Make character avatar image and place it at the top of the screen.
		avatarImage = new Image(playScreen.getCharacterAtlas().findRegion("p1Large"));
		// The avatar's top edge sits 100 units below the top of the screen. For example, a
		// 200-tall avatar lands at y 660, and the name, level, XP and Next lines step down 25
		// units each: 635, 610, 585 and 560.
		avatarImage.setPosition(margin, 960 - avatarImage.getHeight() - 100);
		this.stage.addActor(avatarImage);
		
		this.nameLabel = new Label(playScreen.player.playerName, new Label.LabelStyle(game.smallFont, Color.GOLD));
		this.nameLabel.setPosition(margin, 960 - avatarImage.getHeight() - 125);
		this.stage.addActor(this.nameLabel);
		
		this.levelLabel = new Label("Level: " +playScreen.player.level, new Label.LabelStyle(game.smallFont, Color.GOLD));
		this.levelLabel.setPosition(margin, 960 - avatarImage.getHeight() - 150);
		this.stage.addActor(this.levelLabel);
		
		this.xpLabel = new Label("XP: " + playScreen.player.experience, new Label.LabelStyle(game.smallFont, Color.GOLD));
		this.xpLabel.setPosition(margin, 960 - avatarImage.getHeight() - 175);
		this.stage.addActor(this.xpLabel);
		// Shows the experience still needed; experienceToNext 100 with experience 40 gives "Next:
		// 60".
		this.nextLabel = new Label("Next: " + (playScreen.player.experienceToNext - playScreen.player.experience), new Label.LabelStyle(game.smallFont, Color.GOLDENROD));
		this.nextLabel.setPosition(margin, 960 - avatarImage.getHeight() - 200);
		this.stage.addActor(this.nextLabel);
		this.titleLabel = new Label("Character Stats", new Label.LabelStyle(game.bodyFont, Color.GOLD));
		this.titleLabel.setPosition(avatarImage.getWidth() + margin + 50, 840);
		this.stage.addActor(this.titleLabel);
		
		pointsLeftLabel = new Label("Points left:  " + playScreen.player.pointsLeft, new Label.LabelStyle(game.bodyFont, Color.CYAN));
		
		this.intelligenceLabel = new Label("Intelligence:  " + playScreen.player.intelligence, new Label.LabelStyle(game.bodyFont, Color.WHITE));
		// Adding actors that are already on the stage moves them to the end of the draw order, so
		// each tap keeps the popup in front.
		this.intelligenceLabel.addListener(new ClickListener() {   
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	stage.addActor(infoWindow);
				stage.addActor(infoLabel);	 
	    		infoLabel.setText("Intelligence makes levelling up easier and increases the amount of gold and items collected.");
		    }
		});
		this.strengthLabel = new Label("Strength:  " + playScreen.player.strength, new Label.LabelStyle(game.bodyFont, Color.WHITE));
		this.strengthLabel.addListener(new ClickListener() {   
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	stage.addActor(infoWindow);
		    	stage.addActor(infoLabel);
	    		infoLabel.setText("Strength increases your attacks and increases the amount of swords collected.");
		    }
		});
		this.defenseLabel = new Label("Defense:  " + playScreen.player.defense, new Label.LabelStyle(game.bodyFont, Color.WHITE));
		this.defenseLabel.addListener(new ClickListener() {   
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	stage.addActor(infoWindow);
		    	stage.addActor(infoLabel);
	    		infoLabel.setText("Defense lowers enemy attacks and increases the amount of shields collected.");
		    }
		});		
		this.agilityLabel = new Label("Agility:  " + playScreen.player.agility, new Label.LabelStyle(game.bodyFont, Color.WHITE));
		this.agilityLabel.addListener(new ClickListener() {   
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	stage.addActor(infoWindow);
		    	stage.addActor(infoLabel);
	    		infoLabel.setText("Agility lowers enemy attacks and increases the amount of dodge collected.");
		    }
		});
		this.statsTable = new Table();
		this.statsTable.top();
		this.statsTable.setFillParent(true); 
		// The stats column starts at avatar width plus margin plus 50, for example 300 for a
		// 200-wide avatar. The first row is padded 135 from the top.
		this.statsTable.add(intelligenceLabel).expandX().padTop(135).align(Align.left).padLeft(avatarImage.getWidth() + margin + 50);
		statsTable.row();
		this.statsTable.add(strengthLabel).expandX().padTop(20).align(Align.left).padLeft(avatarImage.getWidth() + margin + 50);
		statsTable.row();
		this.statsTable.add(defenseLabel).expandX().padTop(20).align(Align.left).padLeft(avatarImage.getWidth() + margin + 50);
		statsTable.row();
		this.statsTable.add(agilityLabel).expandX().padTop(20).align(Align.left).padLeft(avatarImage.getWidth() + margin + 50);
		this.stage.addActor(statsTable);
		
		this.plusButtonTable = new Table();
		this.plusButtonTable.top();
		this.plusButtonTable.setFillParent(true); 
		this.pointsTable = new Table();
		this.pointsTable.top();
		this.pointsTable.setFillParent(true); 
		// The counter is centered 315 from the top. It reaches the stage only when updateStage
		// runs.
		this.pointsTable.add(pointsLeftLabel).expandX().padTop(315).align(Align.center);

		addButton(220, 120, 100, 50, "Back", game.playScreen);
		// At levels 1 and 2 the help popup opens on arrival, and level 2 also unlocks achievement
		// 1; levels 10 and 25 unlock achievements 2 and 3. Each unlock call catches a
		// NullPointerException, such as one from a null play services object, and only prints a
		// line.
		if(playScreen.player.level == 1 || playScreen.player.level == 2){
			if(playScreen.player.level == 2){
				try{
					game.playServices.unlockAchievement(1);
				} catch(NullPointerException e){
					System.out.println("Not connected to Google");
				}
			}
			this.stage.addActor(infoWindow);
			this.stage.addActor(infoLabel);
			this.infoLabel.setText("Level up your character to increase your stats.  Tap on each stat to learn more. \nYou earn experience for every match you make.  You can also gain bonus xp by matching books.");
		}
		if(playScreen.player.level == 10){
			try{
				game.playServices.unlockAchievement(2);
			} catch(NullPointerException e){
				System.out.println("Not connected to Google");
			}
		}
		if(playScreen.player.level == 25){
			try{
				game.playServices.unlockAchievement(3);
			} catch(NullPointerException e){
				System.out.println("Not connected to Google");
			}
		}
		// Only a positive balance sets the flag here, so with zero points this visit never shows
		// the plus buttons or Reset and Accept.
		if(playScreen.player.pointsLeft > 0){
			needsRefresh = true;
		}
	}
	
	/**
	 * Called from render, so the controls appear on the first frame after show. Clearing the flag
	 * keeps them from being added again each frame.
	 */
	private void updateStage(float delta) {
		if(needsRefresh){
			this.addPlusButton(this.intelligenceLabel);
			this.plusButtonTable.row();
			this.addPlusButton(this.strengthLabel);
			this.plusButtonTable.row();
			this.addPlusButton(this.defenseLabel);
			this.plusButtonTable.row();		
			this.addPlusButton(this.agilityLabel);
			this.stage.addActor(this.plusButtonTable);
			this.stage.addActor(this.pointsTable);
			this.addButton(130, 555, 120, 40, "Reset", game.playScreen);
			this.addButton(290, 555, 120, 40, "Accept", game.playScreen);
			needsRefresh = false;
		}
		stage.act(delta);
	}
	
	/**
	 * Each plus image spends one point on the stat of the given label, chosen by comparing that
	 * label with the four label fields. With 3 points, a tap beside Strength leaves 2 points and
	 * raises strength by one. With none left, a tap only rewrites the labels.
	 */
	private void addPlusButton(final Label statLabel){
		Actor plusActor = new Image(this.plusSprite);
		
		plusActor.addListener(new ClickListener() {   
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	if(playScreen.player.pointsLeft > 0) {
		    		playScreen.player.pointsLeft--;
		    		pointsLeftLabel.setText("Points left:  " + playScreen.player.pointsLeft);
		    		if(statLabel.equals(intelligenceLabel)){
		    			playScreen.player.intelligence++;
		    		}
			    	if(statLabel.equals(strengthLabel)){
			    		playScreen.player.strength++;
			    	}
			    	if(statLabel.equals(defenseLabel)){
			    		playScreen.player.defense++;
			    	}
			    	if(statLabel.equals(agilityLabel)) {
			    		playScreen.player.agility++;
			    	}
		    	}
		    	intelligenceLabel.setText("Intelligence:  " + playScreen.player.intelligence);
		    	strengthLabel.setText("Strength:  " + playScreen.player.strength);
		    	defenseLabel.setText("Defense:  " + playScreen.player.defense);
		    	agilityLabel.setText("Agility:  " + playScreen.player.agility);
		    }
		});
		// The first row gets a 133 top pad and later rows 13, so the column starts level with the
		// stats table's first row.
		if(statLabel.equals(intelligenceLabel)){
			plusButtonTable.add(plusActor).padTop(133).align(Align.right).padLeft(275).maxSize(33, 33);
		}else{
			plusButtonTable.add(plusActor).padTop(13).align(Align.right).padLeft(275).maxSize(33, 33);
		}
	}
	
	/**
	 * The listener picks its behaviour from the button text.
	 */
	private void addButton(final float x, float y, float width, float height,
			final String text, final Screen targetScreen) {
		Actor btnMenuActor = new TextButton(text, playScreen.skin, "default");
		btnMenuActor.setPosition(x, y + 20);
		btnMenuActor.setSize(width, height);
		// The button starts invisible and 20 units above y. Over half a second it fades in while
		// sliding down to y with a sharp ease-out.
		btnMenuActor.addAction(Actions.sequence(Actions.alpha(0),
				Actions.parallel(Actions.fadeIn(.5f),
						Actions.moveBy(0, -20, .5f, Interpolation.pow5Out))));	
		
		btnMenuActor.addListener(new ClickListener() {   
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	// If the puzzle stage is running, the puzzle screen is resumed in a paused state;
		    	// otherwise the play screen is shown.
		    	if(text.equals("Back")){
		    		if(statsAccepted == false){
		    			playScreen.resetStats();
		    		}
		    		if(playScreen.isPuzzleStage()){
		    			game.puzzleScreen.setPaused(true);
		    			game.setScreen(game.puzzleScreen);
		    		}else{
		    			game.setScreen(game.playScreen);
		    		}
		    	}
		    	// Removing the plus buttons stops further spending during this visit, and progress
		    	// is saved immediately.
		    	if(text.equals("Accept")){
		    		plusButtonTable.clearChildren();
		    		plusButtonTable.remove();
		    		statsAccepted = true;
		    		game.playScreen.saveProgress();
		    	}
		    	// Reset calls resetStats, then rewrites every value label from the player's
		    	// current fields.
		    	if(text.equals("Reset")){
		    		playScreen.resetStats();
		    		pointsLeftLabel.setText("Points left:  " + playScreen.player.pointsLeft);
		    		nameLabel.setText(playScreen.player.playerName);
		    		levelLabel.setText("Level: " + playScreen.player.level);
		    		intelligenceLabel.setText("Intelligence:  " + playScreen.player.intelligence);
			    	strengthLabel.setText("Strength:  " + playScreen.player.strength);
			    	defenseLabel.setText("Defense:  " + playScreen.player.defense);
			    	agilityLabel.setText("Agility:  " + playScreen.player.agility);
		    	}
		    }
		});
		stage.addActor(btnMenuActor);
	}
	
	@Override
	public void pause() {		
	}

	@Override
	public void resume() {		
	}
}
