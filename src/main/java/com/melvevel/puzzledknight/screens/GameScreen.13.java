package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;

public class GameScreen implements Screen {

	private final PuzzleKnightGame game;
	private GameState state;
	private Stage stage;
	public Viewport viewport;
	public boolean active = false, cascadeDisabled, cascadeEnabled;
	private boolean paused = false;
	private float menuAlpha, fillSpeed, fadeLevel;
	public float soundVolume;
	private Image backdrop, bubbleImage, horImage, bullseyeImage, attackIcon, defendIcon, hintIcon, bannerImage2,
			glowingRegularBar, goldBar, comboBar, bonusThresholdBar, bannerImage, blueBarRight, attackBar, goldBarMirror,
			cyanBarRight, brownBarRight, bookBarMirror, glowImage, overlayImage, panelImage;
	private boolean bonusRound, bannerAnimating, attackAnimating;
	public int frameCounter;
	private int turnCount, slideX, scoreCount, comboCount, currentLevel, combatBar;
	public Countdown[][] board;
	private TextButton arcadeButton, defendButton, logInButton, helpButton, achievementsButton, privacyButton,
			creditsButton, levelButton5;
	private Table buttonTable, layoutTable;
	private Sprite sprite;

	private Label bonusRoundText, statusText, heartCountText, heartFullAlt, bonusDamageMessageA, bonusDamageMessageB;

	private String goalType1, goalType2, goalType3;
	private int dodgeCollected, collectedSecond, bookCounter;
	private long delayStart, attackStartTime;
	private float attackProgress;
	private boolean dead;
	private boolean barFull2;
	private boolean goalsShown, bossMode;

	private void addMenuButton(float posY, final TextButton name) {

		name.setPosition(195, posY + 20);
		name.setSize(150, 50);
		name.addAction(Actions.sequence(Actions.alpha(0f), Actions.parallel(
				Actions.fadeIn(0.5f), Actions.moveBy(0, -20, 0.5f, Interpolation.pow5Out))));

		// REGULAR BUTTON CLICK COMMANDS

		name.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (name.equals(arcadeButton)) {
					arcadeButton.remove();
					defendButton.remove();
					logInButton.remove();
					helpButton.remove();
					achievementsButton.remove();
					privacyButton.remove();
					creditsButton.remove();
					bannerAnimating = false;
					bonusRound = true;
					buttonTable.remove();
					bannerImage2.setPosition(slideX, 0);
					(soundVolume > 0 ?  attackIcon : defendIcon).remove();
					hintIcon.remove();

					// ADD GAME ACTORS

					stage.addActor(backdrop);
					stage.addActor(bonusRoundText);
					stage.addActor(statusText);
					stage.addActor(heartCountText);
					stage.addActor(horImage);
					stage.addActor(bubbleImage);
					stage.addActor(bullseyeImage);
					if (active && state.battleRound && currentLevel == 0)
						stage.addActor(bonusDamageMessageA);
					if (active && state.battleRound && currentLevel == 0)
						stage.addActor(bonusDamageMessageB);

				} else if (name.equals(defendButton))
					game.setScreen(game.mainMenuScreen);
				else if (name.equals(logInButton))
					game.playServices.signIn();
				else if (name.equals(helpButton)) {
					try {
						game.playServices.showLeaderboards();
					} catch (NullPointerException e) {
						System.out.println("Not connected to Google");
					}
				} else if (name.equals(achievementsButton)) {
					try {
						game.playServices.showAchievements();
					} catch (NullPointerException e) {
						System.out.println("Not connected to Google");
					}
				} else if (name.equals(privacyButton))
					Gdx.net.openURI("https://developer.example/privacy-policy/");
				else if (name.equals(creditsButton))
					Gdx.net.openURI("https://developer.example/credits/");
			}


		});

		stage.addActor(name);
	}


	private void collectTile(int r, int c, int linePos) {

		if (active && !cascadeDisabled && cascadeEnabled && !barFull2) {

			// IF CASCADE ROUND

			if (state.cascadeRound) {

				if (board[r][c].id == 1) {
					if (bossMode){
						if (combatBar == 1) updateEnergyBar(-linePos);
					} else {
						state.player.swordsCollected += linePos;

						if (goalType1.equals("swords")) dodgeCollected = state.player.swordsCollected;
						if (goalType2.equals("swords")) collectedSecond = state.player.swordsCollected;
						if (goalType3.equals("swords")) bookCounter = state.player.swordsCollected;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 2) {
					if (bossMode){
						if (combatBar == 2) updateEnergyBar(-linePos);
					} else {
						state.player.shieldsCollected += linePos;

						if (goalType1.equals("shields")) dodgeCollected = state.player.shieldsCollected;
						if (goalType2.equals("shields")) collectedSecond = state.player.shieldsCollected;
						if (goalType3.equals("shields")) bookCounter = state.player.shieldsCollected;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 3) {
					if (bossMode){
						if (combatBar == 3) updateEnergyBar(-linePos);
					} else {
						state.player.goldCollected += linePos;

						if (goalType1.equals("gold")) dodgeCollected = state.player.goldCollected;
						if (goalType2.equals("gold")) collectedSecond = state.player.goldCollected;
						if (goalType3.equals("gold")) bookCounter = state.player.goldCollected;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 4) {
					if (bossMode){
						if (combatBar == 4) updateEnergyBar(-linePos);
					} else {
						state.player.dodgeCollected += linePos;

						if (goalType1.equals("dodge")) dodgeCollected = state.player.dodgeCollected;
						if (goalType2.equals("dodge")) collectedSecond = state.player.dodgeCollected;
						if (goalType3.equals("dodge")) bookCounter = state.player.dodgeCollected;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 5) {
					if (bossMode){
						if (combatBar == 5) updateEnergyBar(-linePos);
					} else {
						state.player.cratesCollected += linePos;

						if (goalType1.equals("crates")) dodgeCollected = state.player.cratesCollected;
						if (goalType2.equals("crates")) collectedSecond = state.player.cratesCollected;
						if (goalType3.equals("crates")) bookCounter = state.player.cratesCollected;
						goalsShown = true;
					}
				}

				if (board[r][c].id == 6) {
					if (bossMode){
						if (combatBar == 6) updateEnergyBar(-linePos);
					} else {
						state.player.booksCollected += linePos;

						if (goalType1.equals("books")) dodgeCollected = state.player.booksCollected;
						if (goalType2.equals("books")) collectedSecond = state.player.booksCollected;
						if (goalType3.equals("books")) bookCounter = state.player.booksCollected;
						goalsShown = true;
					}
				}

			}

			// REGULAR ROUNDS

			else if (state.battleRound || state.challengeRound) {

				if (board[r][c].id == 1) {
					float check;
					blueBarRight.setWidth(blueBarRight.getWidth() - (linePos
							* (10 + (0.1f * state.player.swordLevel))));

					if (blueBarRight.getWidth() <= -146) {

						check = blueBarRight.getWidth() + 146;
						blueBarRight.setWidth(0);

						if (comboBar.getWidth() < 146) {

							attackAnimating = true;
							attackStartTime = System.currentTimeMillis();
							attackProgress = 0;

							double attackPower = state.player.swordLevel * 10;
							float bonusLeft = glowingRegularBar.getWidth() + (state.enemy.armor * 10 *.1f) + (state.enemy.resistance * 10 *.1f);

							bonusLeft *= .8f;

							// damage dealt to the enemy after its armor and resistance
							float damage = (float) (attackPower * 0.2 + 146 - bonusLeft);

							if (damage > 0) state.enemy.health -= damage;

							float energyShow = ((float) state.enemy.health / (float) state.enemy.maxHealth);

							float tempWidth = ((energyShow >= 1.0f) ? 1f : energyShow) * 96;

							if (tempWidth < 0) tempWidth = 0;
							if (tempWidth > 96) tempWidth = 96;

							glowImage.setWidth(tempWidth);
							if (glowImage.getWidth() < 25) glowImage.setColor(Color.FIREBRICK);
							if (state.enemy.health < 0) state.enemy.health = 0;

							heartFullAlt.setText(state.enemy.health + "/" + state.enemy.maxHealth);


							glowingRegularBar.setWidth(0);

							if (state.enemy.health <= 0) {
								barFull2 = true;
								delayStart = System.currentTimeMillis();
								dead = true;
							}

						} else comboBar.setWidth(0);

						blueBarRight.setWidth(check);
						if (blueBarRight.getWidth() < -146) blueBarRight.setWidth(-146);
					}

				}

				if (board[r][c].id == 2) {

					attackBar.setWidth(attackBar.getWidth() - (linePos
							* (8 + (0.1f * state.player.shieldLevel))));

					if (attackBar.getWidth() < -146) attackBar.setWidth(-146);

				}

				if (board[r][c].id == 3) {

					goldBarMirror.setWidth(goldBarMirror.getWidth() - (linePos
							* (5 + (0.1f * state.player.lootLevel))));

					if (goldBar.getWidth() == 146 && goldBarMirror.getWidth() == -146) {
						goldBar.setWidth(0);
						goldBarMirror.setWidth(0);
					}

					if (goldBarMirror.getWidth() < -146) goldBarMirror.setWidth(-146);
				}

				if (board[r][c].id == 4) {
					cyanBarRight.setWidth(cyanBarRight.getWidth() - (linePos
							* (5 + (0.1f * state.player.dodgeLevel) + (0.1f * state.player.shieldLevel))));

					if (cyanBarRight.getWidth() < -146) {
					cyanBarRight.setWidth(-146);
					}

				}

				if (board[r][c].id == 5) {

					brownBarRight.setWidth(brownBarRight.getWidth() - (linePos
							* (5 + (0.1f * state.player.lootLevel))));

					if (bonusThresholdBar.getWidth() == 146 && brownBarRight.getWidth() == -146) {
						bonusThresholdBar.setWidth(0);
						brownBarRight.setWidth(0);
					}

					if (brownBarRight.getWidth() < -146) brownBarRight.setWidth(-146);
				}

				if (board[r][c].id == 6) {

					bookBarMirror.setWidth(bookBarMirror.getWidth() - (linePos
							* (5 + (0.1f * state.player.lootLevel))));

					if (bannerImage.getWidth() == 146 && bookBarMirror.getWidth() == -146) {
						bannerImage.setWidth(0);
						bookBarMirror.setWidth(0);
					}

					if (bookBarMirror.getWidth() < -146) bookBarMirror.setWidth(-146);
				}
			}

		}
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

}
