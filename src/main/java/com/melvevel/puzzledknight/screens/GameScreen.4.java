package com.melvevel.puzzledknight.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;
import java.util.Arrays;
import java.util.Collections;

// Main game screen: tile-swap input, counters and level-up checks, reward
// shuffling, the menu toggle and the high-score overlay with its level-select buttons.
public class GameScreen implements Screen {
	
	public Viewport viewport;
	public boolean active = false;
	private final PuzzleKnightGame game;
	private Stage stage;
    
    public int matchCount;
    public int swapTemp;
    
    
    public boolean hasSelection;
    
    private long hintStartTime;
    private long savedTime;
    
    private boolean fadeIn;
    public float soundVolume;	
    public int maxLives;
    public Countdown[][] board;
    
    private boolean inputReady = true;
    public int moves;
    public int tileHeight;
    
    public int animationStep;
    private int slideX;
    
    private int bonusCount;
    private boolean bonusPending2;
    public int selectedRow;
    public int selectedCol;
    
    public boolean cascadeDisabled;
    
    public int frameCounter;
    private boolean bonusClaimed;

    private boolean isStarted;
    
    public Sound activateSound;
    private Image cursorImage;
    private Image arcadeIcon;
    
    
    private boolean bannerAnimating;
    private Image backdrop;
    private Image defendIcon;
	private Image attackIcon;
    private Image bubbleImage;
    private Image bullseyeImage;
    private Image bonusBanner;
    private Image dismissIcon;
    private Image highlightImage;
    private Image enemyTurnBanner;
    
    private Label bonusLabel;
    private Label collectLabel;
    private Label bullseyeCountLabel;
    
    private Label statusLabel;
    private Table buttonTable;
    
    private Table collectTable;
    private Table boardTable;
    private Table optionsTable;
    private int pendingTurn;
    private GameState state;

    private TextureAtlas uiAtlas;
    
    private float offsetX;

    private Image horImage;
    private boolean battleStarted;

    private TextButton arcadeButton;
    private TextButton defendButton;
    private TextButton helpButton;
    private TextButton achievementsButton;
    private TextButton privacyButton;
    private TextButton creditsButton;
    
    private TextButton logInButton;
    
    private Image backdrop2;
    private int bonusCounter;
	private int bookCounter;
    private int comboCounter;
    private int attackCounter;
    
    private int collectedSecond;
    private int dodgeCollected;
    
    private TextButton menuButton;
    private Image hintIcon;
    private Integer[] costArray;
    private int rewardIndex;

    private Image bronzeKnightIcon;
    private Image blackKnightIcon;
    private Image attackBarIcon;
    private Image bootImage;
    private Image category5Icon;
    private Image axeImage;
    private Image barrelImage;
    private Image bossIcon;
    private int levelIndex;
    private String item1Name;
    private String item2Name;
    private String activeAction;

    private Vector3 touchPoint;
    private float elapsed;
    private Sprite tileSprite;
    private Sprite backgroundSprite;
    private Sprite blankSprite;
    private Sprite attackSmallSprite;

    private Image bannerImage2;
    private Label bonusLabelA;
    private Label bonusLabelB;

	private int item1Count;
    private int item2Count;
    private int item3Count;
    private String[] resourceNames;
    private boolean moveStarted;
    private boolean dialogueVisible;
    private boolean tutorialActive;
    private boolean boardLocked;
    private boolean enemyStatsVisible;
    private boolean arrowVisible;
    
    private void handleTileTouch() {
    	
		// The tile you are dragging to
		touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		viewport.unproject(touchPoint);
		
		
		if(Gdx.input.isTouched() && frameCounter > maxLives - 14) {

			// Below - - - - - - - - - - - - - - - - - - - - - - 		
			// If the selection is not on the first row	
			if(hasSelection && selectedRow-1 >=0 && board[selectedRow][selectedCol].id != 200 && board[selectedRow-1][selectedCol].id != 200 && tutorialActive == false && arrowVisible == false) {
				
				if(touchPoint.x >  board[selectedRow-1][selectedCol].startX && touchPoint.x < board[selectedRow-1][selectedCol].startX + moves) {
					if(touchPoint.y >  board[selectedRow-1][selectedCol].startY && touchPoint.y < board[selectedRow-1][selectedCol].startY + tileHeight) {
											
						hasSelection = false;
							
						// Previously selected tile		
						board[selectedRow][selectedCol].started = false;
						
						// Tile switching
						swapTemp = board[selectedRow][selectedCol].id;
						board[selectedRow][selectedCol].id = board[selectedRow-1][selectedCol].id;
						board[selectedRow-1][selectedCol].id = swapTemp;
						
						// How long to wait including idle time
						frameCounter = 0;			
						
						// Where we are in the selection/animation process
						animationStep = 1;
						
					}
				}

			}
			
			// Below - - - - - - - - - - - - - - - - - - - - - - 		
			// If the selection is not on the last row	
			if(hasSelection && selectedRow+1 <= board.length-1 && board[selectedRow][selectedCol].id != 200 && board[selectedRow+1][selectedCol].id != 200 && tutorialActive == false) {
				if(touchPoint.x >  board[selectedRow+1][selectedCol].startX && touchPoint.x < board[selectedRow+1][selectedCol].startX + moves) {
					if(touchPoint.y >  board[selectedRow+1][selectedCol].startY && touchPoint.y < board[selectedRow+1][selectedCol].startY + tileHeight) {
						
						hasSelection = false;
						
						// Previously selected tile
						board[selectedRow][selectedCol].started = false;
						
						// Tile switching
						swapTemp = board[selectedRow][selectedCol].id;
						board[selectedRow][selectedCol].id = board[selectedRow+1][selectedCol].id;
						board[selectedRow+1][selectedCol].id = swapTemp;
						
						// How long to wait including idle time
						frameCounter = 0;

						// Where we are in the selection/animation process
						animationStep = 1;
						
					}
				}
			}
			
			// Below - - - - - - - - - - - - - - - - - - - - - - 		
			// If the selection is not on the first column	
			if(hasSelection && selectedCol-1 >=0 && board[selectedRow][selectedCol].id != 200 && board[selectedRow][selectedCol-1].id != 200 && arrowVisible == false) { 
				
				if(touchPoint.x >  board[selectedRow][selectedCol-1].startX && touchPoint.x < board[selectedRow][selectedCol-1].startX + moves) {
					if(touchPoint.y >  board[selectedRow][selectedCol-1].startY && touchPoint.y < board[selectedRow][selectedCol-1].startY + tileHeight) {
						
						hasSelection = false;
						
						// Previously selected tile
						board[selectedRow][selectedCol].started = false;
						
						// Tile switching
						swapTemp = board[selectedRow][selectedCol].id;
						board[selectedRow][selectedCol].id = board[selectedRow][selectedCol-1].id;
						board[selectedRow][selectedCol-1].id = swapTemp;
	
						// How long to wait including idle time
						frameCounter = 0;
						
						// Where we are in the selection/animation process
						animationStep = 1;
						
					}
				}
			}
			
			// Below - - - - - - - - - - - - - - - - - - - - - - 		
			// If the selection is not on the last column
			if(hasSelection && selectedCol+1 <= board.length-1 && board[selectedRow][selectedCol].id != 200 && board[selectedRow][selectedCol+1].id != 200 && tutorialActive == false && arrowVisible == false) { // move selection RIGHT
				
				if(touchPoint.x >  board[selectedRow][selectedCol+1].startX && touchPoint.x < board[selectedRow][selectedCol+1].startX + moves) {
					if(touchPoint.y >  board[selectedRow][selectedCol+1].startY && touchPoint.y < board[selectedRow][selectedCol+1].startY + tileHeight) {
			
						hasSelection = false;

						// Previously selected tile
						board[selectedRow][selectedCol].started = false;
						
						// Tile switching
						swapTemp = board[selectedRow][selectedCol].id;
						board[selectedRow][selectedCol].id = board[selectedRow][selectedCol+1].id;
						board[selectedRow][selectedCol+1].id = swapTemp;
						
						// How long to wait including idle time
						frameCounter = 0;
						
						// Where we are in the selection/animation process
						animationStep = 1;
						
					}
				}
			}
		}
		
		if(Gdx.input.isTouched() && frameCounter > maxLives) {

			// Loop through countdowns.
			for(int row = 0; row < board.length; row++) {
				for(int col = 0; col < board.length; col++) {
					 
					 // Tile selection	
					 if(touchPoint.x >  board[row][col].startX && touchPoint.x < board[row][col].startX + moves) {
						 if(touchPoint.y >  board[row][col].startY && touchPoint.y < board[row][col].startY + tileHeight) { 
							
							 if(board[row][col].id != 200 && board[row][col].attacking == false && board[row][col].finished == false) {								 
								 board[selectedRow][selectedCol].started = false; // deselect previous tile
			
								 // Tap audio			
								 if(hasSelection == false) { // if there is no selection, play sound
									 activateSound.play(soundVolume);
								 }			
									  
								 board[row][col].started = true; // select new tile
								 hasSelection = true;
								 
								 // Save this location so we can highlight it
								 selectedRow = row;
								 selectedCol = col;
								 
								 // Start the timer from the beginning
								 frameCounter = 0;	
							 }
						}
					}
				}
			}			
		}
	}
    
    private void loadCounters() {
    	item1Count = state.item1Count;
    	item2Count = state.item2Count;
    	item3Count = state.item3Count;
    }
    
    
    
    private void checkLevelUp() {
    	// check if leveled up
    	if(state.player.experience > state.player.experienceToNext) {     				
    		state.player.level++;
    		game.characterScreen.needsRefresh = true;
    		state.player.experienceToNext += Math.round(state.player.experienceToNext * 0.25F) + 100; // 25%

    		state.player.pointsLeft++;
    		
            // save the time when the level up occurred
    		hintStartTime = System.currentTimeMillis();

    		arcadeIcon.addAction(Actions.sequence( Actions.alpha(0), Actions.fadeIn(0.5f))); // fade in arcade icon
    		stage.addActor(arcadeIcon);

    		if(state.player.level == 2 && boardLocked == false) {
    			// alert user they leveled up the first time
	    		addStatusIcon(dismissIcon);  	
	    		
	    		// level up images
				highlightImage.setSize(100, 100);
				highlightImage.setPosition(offsetX, 760);
				highlightImage.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						
						if(state.player.level == 2) {
							highlightImage.remove();
							removeHighlights();

			    			// open character screen
			    			if(state.player.pointsLeft > 0) {
			    				game.characterScreen.needsRefresh = true;
			    			}
			    			isStarted = true;
						
			    			game.setScreen(game.characterScreen);						
						}
					}
				});
				
				stage.addActor(highlightImage);
				bonusPending2 = true;
    		}
    	}
    }
    
    
    private void toggleMenu() {
    	if(enemyStatsVisible == false) {
    		enemyTurnBanner.remove();
    		
    	enemyStatsVisible = true;
    	bannerAnimating = true;
    	
	
    	backdrop.remove();
    	removeHudLabels();
		  	 			
	   	backdrop2.remove();	
    	
    	
		addMenuButton(450, arcadeButton);	
		
		addMenuButton(390, defendButton); 	
		
		// Log in button
		addMenuButton(330, logInButton);
		
		// Help button
		addMenuButton(270, helpButton); 
		
		// Achievements
		addMenuButton(210, achievementsButton); 	
		
		addMenuButton(150, privacyButton);
		
		// Credits button
		addMenuButton(90, creditsButton); 	
		

    	// Remove bonus labels + images
    	if(active && state.bonusUnlocked && levelIndex == 0) { // remove labels
    		bonusLabelA.remove();
    	} 
    	
    	if(active && state.bonusUnlocked && levelIndex == 0) { // remove labels
    		bonusLabelB.remove();
    	}
    	
    	if(active && state.bonusUnlocked && levelIndex == 0) { 
    		highlightImage.remove();
    	}
    	
    	if(active && state.bonusUnlocked && levelIndex == 0) { 
    		bonusBanner.remove();
    	}

    	}	else { // minimize menu
    	
    	
    		if(animationStep == 51 || animationStep == 300) {
    			stage.addActor(enemyTurnBanner);
    		}
    		
    		

    	
    	arcadeButton.remove();
    	defendButton.remove();
    	logInButton.remove();
    	helpButton.remove();
    	achievementsButton.remove();
    	privacyButton.remove();
    	creditsButton.remove();
    	
    	enemyStatsVisible = false;
    	bannerAnimating = true;
    	
    	buttonTable.remove();
    	
	 	bannerImage2.setPosition(slideX, 0);
		

    		if(soundVolume > 0) {
    			attackIcon.remove();
    		} else {
    			defendIcon.remove();
    		}
    		
    		
    		hintIcon.remove();
    	
        stage.addActor(backdrop);
        stage.addActor(bonusLabel);  		        		
        stage.addActor(statusLabel);
    	stage.addActor(bullseyeCountLabel);
        stage.addActor(horImage);
        stage.addActor(bubbleImage);
        stage.addActor(bullseyeImage);

        // Reveal bonus labels + images
    	if(active && state.bonusUnlocked && levelIndex == 0) {
    		stage.addActor(bonusLabelA);
    	} 
    	
    	if(active && state.bonusUnlocked && levelIndex == 0) {
    		stage.addActor(bonusLabelB);
    	}
    	
    	if(active && state.bonusUnlocked && levelIndex == 0) { 
    		stage.addActor(highlightImage);
    	}
    	
    	if(active && state.bonusUnlocked && levelIndex == 0) { 
    		stage.addActor(bonusBanner);
    	}
    }
    }
    
    private void shuffleRewards() {
    	
		rewardIndex = 0;
		
		// Shuffle collectibles
 		if(battleStarted == true) {
	        costArray = new Integer[6]; 
	        
	        for(int i=0; i < costArray.length; i++) {
	            costArray[i] = i;
	        }
	        Collections.shuffle(Arrays.asList(costArray));
	        
	        battleStarted = false;
 		}
 		
 		
 		// Sets 3 rewards
	    item1Name = resourceNames[costArray[rewardIndex].intValue()];
		rewardIndex++;
		
	    item2Name = resourceNames[costArray[rewardIndex].intValue()];
		rewardIndex++;
		
	    activeAction = resourceNames[costArray[rewardIndex].intValue()];

		
			
			// Reward card 1
			if(item1Name.equals("swords")) {
				attackCounter = state.player.hitStreak;
				dodgeCollected = state.rewardTotals.swordsTotal;
				
			} else if(item1Name.equals("shields")) {
				attackCounter = state.player.missStreak;
				dodgeCollected = state.rewardTotals.shieldsTotal;
				
			} else if(item1Name.equals("gold")) {
				attackCounter = state.player.comboCount;
				dodgeCollected = state.rewardTotals.goldTotal;
				
			} else if(item1Name.equals("crates")) {
				attackCounter = state.player.dodgeCount;
				dodgeCollected = state.rewardTotals.cratesTotal;
				
			} else if(item1Name.equals("dodge")) {
				attackCounter = state.player.blockCount;
				dodgeCollected = state.rewardTotals.dodgeTotal;
				
			} else if(item1Name.equals("books")) {
				attackCounter = state.player.healCount;
				dodgeCollected = state.rewardTotals.booksTotal;
			}
		
			
		
			// Reward card 2
			if(item2Name.equals("swords")) { 
				bonusCounter = state.player.hitStreak;
				collectedSecond = state.rewardTotals.swordsTotal;
				
			} else if(item2Name.equals("shields")) {
				bonusCounter = state.player.missStreak;
				collectedSecond = state.rewardTotals.shieldsTotal;
				
			} else if(item2Name.equals("gold")) {
				bonusCounter = state.player.comboCount;
				collectedSecond = state.rewardTotals.goldTotal;
				
			} else if(item2Name.equals("crates")) {
				
				bonusCounter = state.player.dodgeCount;
				collectedSecond = state.rewardTotals.cratesTotal;
			} else if(item2Name.equals("dodge")) {
				
				bonusCounter = state.player.blockCount;
				collectedSecond = state.rewardTotals.dodgeTotal;
			} else if(item2Name.equals("books")) {
				
				bonusCounter = state.player.healCount;
				collectedSecond = state.rewardTotals.booksTotal;
			}			
		
			
			// Reward card 3
			if(activeAction.equals("swords")) {
				comboCounter = state.player.hitStreak;
				bookCounter = state.rewardTotals.swordsTotal;
			} else if(activeAction.equals("shields")) {
				comboCounter = state.player.missStreak;
				bookCounter = state.rewardTotals.shieldsTotal;
			} else if(activeAction.equals("gold")) {
				comboCounter = state.player.comboCount;
				bookCounter = state.rewardTotals.goldTotal;
			} else if(activeAction.equals("crates")) {
				comboCounter = state.player.dodgeCount;
				bookCounter = state.rewardTotals.cratesTotal;
			} else if(activeAction.equals("dodge")) {
				comboCounter = state.player.blockCount;
				bookCounter = state.rewardTotals.dodgeTotal;
			} else if(activeAction.equals("books")) {
				comboCounter = state.player.healCount;
				bookCounter = state.rewardTotals.booksTotal;
			}
				
    }
    
    
    private void showHighScore() {
    	TextButton playButton = new TextButton("PLAY", state.skin, "default"); // button
		 playButton.setPosition(290, 635); 
		 playButton.setSize(80, 40);
		 
		 
		 TextButton backButton = new TextButton("BACK", state.skin, "default"); // button
		 backButton.setPosition(170, 635); 
		 backButton.setSize(80, 40);
		 
		// show level text
		Label.LabelStyle optionsStyle = new Label.LabelStyle();
		optionsStyle.font = game.titleFont;
		optionsStyle.fontColor = Color.WHITE;
		Label scoreLabel = new Label("HIGH SCORE: ", optionsStyle);
		scoreLabel.setWrap(true);
		scoreLabel.setWidth(245);
		scoreLabel.setAlignment(Align.center);
		scoreLabel.setPosition(150, 710);
    	
		Image dimOverlay = new Image(blankSprite);	
		dimOverlay.setSize(540, 960);
		dimOverlay.setPosition(0, 0);
		dimOverlay.setColor(0, 0, 0, 0.66f);
		
		Image dimOverlay2 = new Image(blankSprite);	
		dimOverlay2.setSize(250, 150);
		dimOverlay2.setPosition(95+offsetX, 610);
		dimOverlay2.setColor(0, 0, 0, 0.88f);
		
		Image windowImage = new Image(uiAtlas.findRegion("window")); // box
		windowImage.setSize(250, 150);
		windowImage.setPosition(95+offsetX, 610);
		
		windowImage.addListener(new ClickListener() {    
			@Override
			public void clicked(InputEvent event, float x, float y) {

				dimOverlay.remove();
				dimOverlay2.remove();
				windowImage.remove();
				scoreLabel.remove();
				playButton.remove();
				backButton.remove();
				layoutLevelSelect();
		
				optionsTable.clearChildren();
				optionsTable.remove();
			}
		});
		
		playButton.addListener(new ClickListener() {    
       	 @Override
			public void clicked(InputEvent event, float x, float y) {
				stage.clear();	
	
				optionsTable.clearChildren();
				optionsTable.remove();
			
				inputReady = true;
				
				fadeIn = true;
				bonusClaimed = true;
				
				show();
			}
		});
		
		backButton.addListener(new ClickListener() {    
       	 @Override
			public void clicked(InputEvent event, float x, float y) {

				dimOverlay.remove();
				dimOverlay2.remove();
				windowImage.remove();
				scoreLabel.remove();
				playButton.remove();
				backButton.remove();
				layoutLevelSelect();
		
				optionsTable.clearChildren();
				optionsTable.remove();
			}
		});	
		
		

		menuButton.setPosition(220, 65);		
		stage.addActor(menuButton);

    	
    	layoutLevelSelect();
		
    	bronzeKnightIcon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 clearLevelPanel();	
    		
    			 levelIndex = 1;
    		     
    		     showLevelPanel(optionsTable, bronzeKnightIcon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	blackKnightIcon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 clearLevelPanel();	
    		
    			 levelIndex = 6;
    		     
    		     showLevelPanel(optionsTable, blackKnightIcon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	attackBarIcon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 clearLevelPanel();	
    		
    			 levelIndex = 11;
    		     
    		     showLevelPanel(optionsTable, attackBarIcon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	bootImage.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 clearLevelPanel();	
    		
    			 levelIndex = 16;
    		     
    		     showLevelPanel(optionsTable, bootImage, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	category5Icon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 clearLevelPanel();	
    		
    			 levelIndex = 21;
    		     
    		     showLevelPanel(optionsTable, category5Icon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});
    	
    	axeImage.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 clearLevelPanel();	
    		
    			 levelIndex = 26;
    		     
    		     showLevelPanel(optionsTable, axeImage, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	barrelImage.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 clearLevelPanel();	
    		
    			 levelIndex = 31;
    		     
    		     showLevelPanel(optionsTable, barrelImage, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
    	});

    	bossIcon.addListener(new ClickListener() {    
    		 @Override
    		public void clicked(InputEvent event, float x, float y) {
    			 // remove level icons if reselecting
    			 clearLevelPanel();	
    		
    			 levelIndex = 36;
    		     
    		     showLevelPanel(optionsTable, bossIcon, levelIndex, dimOverlay, windowImage, scoreLabel, playButton, backButton);
    		        	  	 	
    		     stage.addActor(optionsTable);
    		}
       	});
		
	}
    
    private int getSlotCount() {
    	
    	if(levelIndex == 1) {
    		pendingTurn = state.slot1;
    	} else if(levelIndex == 2) {
    		pendingTurn = state.slot2;	  
    	} else if(levelIndex == 3) {
    		pendingTurn = state.slot3;	  
    	} else if(levelIndex == 4) {
      		pendingTurn = state.slot4;	  
    	} else if(levelIndex == 5) {
      		pendingTurn = state.slot5;	  
    	} else if(levelIndex == 6) {
      		pendingTurn = state.slot6;	  
    	} else if(levelIndex == 7) {
    		pendingTurn = state.slot7;	  
    	} else if(levelIndex == 8) {
      		pendingTurn = state.slot8;	  
    	} else if(levelIndex == 9) {
      		pendingTurn = state.slot9;	  
    	} else if(levelIndex == 10) {
      		pendingTurn = state.slot10;	  
    	} else if(levelIndex == 11) {
      		pendingTurn = state.slot11;	  
        } else if(levelIndex == 12) {
      		pendingTurn = state.slot12;	  
        } else if(levelIndex == 13) {
      		pendingTurn = state.slot13;	  
    	} else if(levelIndex == 14) {
    		pendingTurn = state.slot14;	  
    	} else if(levelIndex == 15) {
      		pendingTurn = state.slot15;	  
    	} else if(levelIndex == 16) {
      		pendingTurn = state.slot16;	  
    	} else if(levelIndex == 17) {
      		pendingTurn = state.slot17;	  
    	} else if(levelIndex == 18) {
      		pendingTurn = state.slot18;	  
    	} else if(levelIndex == 19) {
    		pendingTurn = state.slot19;	  
    	} else if(levelIndex == 20) {
      		pendingTurn = state.slot20;	  
    	} else if(levelIndex == 21) {
      		pendingTurn = state.slot21;	  
    	} else if(levelIndex == 22) {
      		pendingTurn = state.slot22;	  
    	} else if(levelIndex == 23) {
      		pendingTurn = state.slot23;	  
        } else if(levelIndex == 24) {
      		pendingTurn = state.slot24;	  
        } else if(levelIndex == 25) {
      		pendingTurn = state.slot25;	  
    	} else if(levelIndex == 26) {
    		pendingTurn = state.slot26;	  
    	} else if(levelIndex == 27) {
      		pendingTurn = state.slot27;	  
    	} else if(levelIndex == 28) {
      		pendingTurn = state.slot28;	  
    	} else if(levelIndex == 29) {
      		pendingTurn = state.slot29;	  
    	} else if(levelIndex == 30) {
      		pendingTurn = state.slot30;	  
    	} else if(levelIndex == 31) {
    		pendingTurn = state.slot31;	  
    	} else if(levelIndex == 32) {
      		pendingTurn = state.slot32;	  
    	} else if(levelIndex == 33) {
      		pendingTurn = state.slot33;	  
    	} else if(levelIndex == 34) {
      		pendingTurn = state.slot34;	  
        } else if(levelIndex == 35) {
      		pendingTurn = state.slot35;	  
        } else if(levelIndex == 36) {
      		pendingTurn = state.slot36;	  
        } 

    	
    	return pendingTurn;
    	
    }
	
	

}
