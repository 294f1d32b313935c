package com.melvevel.puzzledknight.screens;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvevel.puzzledknight.PuzzleKnightGame;
import com.melvevel.puzzledknight.actors.Countdown;

public class GameScreen implements Screen 
{  
	public float alpha;
	private Stage stage;
	public Viewport viewport;
	private int delayFrames;
	private Countdown currentTile;
	public Countdown[][] board;
	private boolean enemyTurn;
	public int animationStep;
	public boolean canMatch;
	private int columnCount;
	private boolean battleOver;
	private int boardBaseY;
	public boolean matchFound2;
	private Sprite tileSprite;
	public float soundVolume;
	public TextureAtlas atlas;
	private TextureAtlas atlas2;
	public boolean active = false;
	public boolean cascadeEnabled;
	public boolean cascadeDisabled;
	public boolean specialMode;
	private Image cursorImage;
	private boolean firstSetComplete = false;
	private boolean boardLocked;
	private Table boardTable;
	private boolean actionTaken;
	private boolean animating;
	private final PuzzleKnightGame game;
	private boolean achievementPending;
	private long lastActionTime;
	private long startTime;
	private int tutorialStep;
	private Image cursorImage2;
	private Image highlightImage;
	private float offsetX;
	private Image attackPopupImage;
	private float alphaLevel;
	private boolean tutorialActive;
	private Label bonusLabelA;
	private Label bonusLabelB;
	private Label scoreLabel;
	private Image barrelImage;
	private long enemyTurnStart;
	private TextureAtlas uiAtlas;
	private TextureAtlas effectAtlas;
	private Image attackBarIcon;
	private Image arcadeIcon;
	private Sound extraTurnSound;
	private int levelIndex;
	private int bonusCount;
	private boolean arrowVisible;
	private int effectPower1;
	private int attackPower;
	private int comboCount;
	private GameState state;
	
		
	public void clearCrossMatches() {
    	
    	for (int row = 0; row < board.length; row++) {
    		
			for (int col = 0; col < board.length; col++) {
				
	            if (board[row][col].type == 100) continue; // skip empty slots
	            
                //CORNER: right and down
                if (col + 2 < board.length
                    && row + 2 < board.length
                    &&   board[row][col].type == board[row][col+1].type
                    && board[row][col].type == board[row][col+2].type &&
                    board[row][col].type == board[row+1][col].type &&
                    board[row][col].type == board[row+2][col].type) {
                    
          		      	if (specialMode){
              	   			collectTiles(row, col, 5);
              	   		}else{
              	   			collectTile(row, col, 5);
              	   		}
          		      	playTileSound(row, col);
       	      
                    if (!cascadeDisabled){
                        actionTaken = true;
                        if (specialMode){
                      	   achievementPending = true;
                         }
                   }
                    // Mark both arms as cleared
                    for (int i = 0; i < 3; i++) board[row][col + i].type = 200;
                    for (int i = 0; i < 3; i++) board[row + i][col].type = 200;

                    matchFound2 = true;
                }
                
                //CORNER: left and down
                if (col - 2 >= 0
                    && row + 2 < board.length
                    &&   board[row][col].type == board[row][col-1].type
                    && board[row][col].type == board[row][col-2].type &&
                    board[row][col].type == board[row+1][col].type &&
                    board[row][col].type == board[row+2][col].type) {
                    
          		      	if (specialMode){
              	   			collectTiles(row, col, 5);
              	   		}else{
              	   			collectTile(row, col, 5);
              	   		}
          		      	playTileSound(row, col);
       	      
                    if (!cascadeDisabled){
                        actionTaken = true;
                        if (specialMode){
                      	   achievementPending = true;
                         }
                   }
                    // Mark both arms as cleared
                    for (int i = 0; i < 3; i++) board[row][col - i].type = 200;
                    for (int i = 0; i < 3; i++) board[row + i][col].type = 200;

                    matchFound2 = true;
                    
                    if (state.tutorial && active && levelIndex == 0 && tutorialStep == 17){
						bonusLabelA.setText("");
							bonusLabelB.setText("Tap the screen to continue");
							setAllSelected(true);
							removeHighlights();
							alpha = 0;
		    		
							battleOver = true;
		    		
							startTime = System.currentTimeMillis();
							
							extraTurnSound.play(soundVolume);
							
							tutorialStep++;
							alphaLevel = 0.5f;
							lastActionTime = System.currentTimeMillis();
				}
                }
                
                //CORNER: right and up
                if (col + 2 < board.length
                    && row - 2 >= 0
                    &&   board[row][col].type == board[row][col+1].type
                    && board[row][col].type == board[row][col+2].type &&
                    board[row][col].type == board[row-1][col].type &&
                    board[row][col].type == board[row-2][col].type) {
            		      	if (specialMode){
                	   			collectTiles(row, col, 5);
                	   		}else{
                	   			collectTile(row, col, 5);
                	   		}
            		      	playTileSound(row, col);
                	   		
           		      if (!cascadeDisabled){
    	                    actionTaken = true;
    	                    if (specialMode){
  		                      	   achievementPending = true;
  		                      } 	
                    }
                    // Mark both arms as cleared
                    for (int i = 0; i < 3; i++) board[row][col + i].type = 200;
                    for (int i = 0; i < 3; i++) board[row - i][col].type = 200;

                    matchFound2 = true;
                    
                }
                
                //CORNER: left and up
                if (col - 2 >= 0
                    && row - 2 >= 0
                    &&   board[row][col].type == board[row][col-1].type
                    && board[row][col].type == board[row][col-2].type &&
                    board[row][col].type == board[row-1][col].type &&
                    board[row][col].type == board[row-2][col].type) {
            		      	if (specialMode){
                	   			collectTiles(row, col, 5);
                	   		}else{
                	   			collectTile(row, col, 5);
                	   		}
            		      	playTileSound(row, col);
                	   		
           		      if (!cascadeDisabled){
    	                    actionTaken = true;
    	                    if (specialMode){
  		                      	   achievementPending = true;
  		                      } 	
                    }
                    // Mark both arms as cleared
                    for (int i = 0; i < 3; i++) board[row][col - i].type = 200;
                    for (int i = 0; i < 3; i++) board[row - i][col].type = 200;

                    matchFound2 = true;
                    
                }
                
			}
    	}
		
    }
    
    public void clearVerticalTriples() {
    	
    	for(int row = 0; row < board.length; row++) {

    		for(int col = 0; col < board.length; col++) {
    			if (board[row][col].type == 100) continue; // skip empty slots
    			
    			//VERTICAL CHECK
    			if (row + 2 < board.length){
        			if(board[row][col].type ==  board[row+1][col].type &&
        					board[row][col].type ==  board[row+2][col].type) 
        			{
        		      if (specialMode){
        	   			collectTiles(row, col, 3);
        	   		}else{
        	   			collectTile(row, col, 3);
        	   		}
        		      
        		      playTileSound(row, col);
        		      
        		      for (int i = 0; i < 3; i++) {
        		    	    board[row + i][col].type = 200;
        		    	}
        		      
        		      matchFound2 = true;
        		      
        		      if (state.tutorial && active && levelIndex == 0 && tutorialStep == 6){
          				bonusLabelA.setText("Nice job! \nThe enemy has taken some damage! \nThe enemy shield bar is now empty.");
          				bonusLabelB.setText("Tap the screen to continue");
          				tutorialStep++;
          				alphaLevel = 0.5f;
          				removeHighlights();
          				setAllSelected(true);
          				arrowVisible = false;
          				tutorialActive = true;
          				
          				highlightImage.setPosition(540 - offsetX - 105, 738);
          				highlightImage.setSize(110, 24);
          				lastActionTime = System.currentTimeMillis();
          			}
        			} 
    			} 
    	}}
    	
    }
    
	public void clearHorizontalTriples() {
		
		for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {

            	if (board[row][col].type == 100) continue; // skip empty slots
            	
				 if(col + 2 < board.length && 
						 board[row][col].type ==  board[row][col+1].type &&
						 board[row][col].type ==  board[row][col+2].type){ 

        		      if (specialMode){
            	   			collectTiles(row, col, 3);
            	   		}else{
            	   			collectTile(row, col, 3);
            	   		}
						
        		      playTileSound(row, col);
        		      
        		      for (int i = 0; i < 3; i++) {
        		    	    board[row][col + i].type = 200;

        		    	}
        		      matchFound2 = true;
        		      
        		      if (state.tutorial && active && levelIndex == 0){
        		    	  if (tutorialStep == 1){
        		    	    tutorialStep++;
       				bonusLabelA.setText("Matching swords fills your attack bar.  When your bar is full, you will perform an attack.");
        				bonusLabelB.setText("Now the enemy will take a turn.\nTap the screen to continue.");
        				setAllSelected(true);
       	  			stage.addActor(highlightImage);
         	   			removeHighlights();
          	   			alphaLevel = 0.5f;
          	   			lastActionTime = System.currentTimeMillis();
        		    	  }
        		    	  
        		    	  //dodge
        		    	  if (tutorialStep == 10){
                				bonusLabelA.setText("Your attack did not damage the enemy but the enemy dodge bar is now empty.");
                				bonusLabelB.setText("Tap the screen to continue");
                				removeHighlights();
                				setAllSelected(true);
                				tutorialStep++;
                				alphaLevel = 0.5f;
                				lastActionTime = System.currentTimeMillis();
                			}
        		      }

				 }
			}
		}
	}

	public void clearVerticalQuads() {
        	for(int row = 0; row < board.length; row++) {
        		for(int col = 0; col < board.length; col++) {

    				if(board[row][col].type == 100) continue; // skip empty slots
    				
        			if(row + 3 < board.length){
        				if(board[row][col].type ==  board[row+1][col].type &&  
        						board[row][col].type ==  board[row+2][col].type && 
        						board[row][col].type ==  board[row+3][col].type) 
        					{

                  		      if (specialMode){
                      	   			collectTiles(row, col, 4);
                      	   		}else{
                      	   			collectTile(row, col, 4);
                      	   		}
                  		      playTileSound(row, col);
                                
        		if (!cascadeDisabled){
                            actionTaken = true;
                            if (specialMode){
                          	   achievementPending = true;
                             }
                       }
        		      for (int i = 0; i < 4; i++) {
        		    	    board[row + i][col].type = 200;
        		    	}
        		      
        		      matchFound2 = true;
        		      
        		      if (state.tutorial && active && levelIndex == 0 && tutorialStep == 15){
      					bonusLabelA.setText("There are other tile combinations that result in extra moves.  Let's try one more");
      					bonusLabelB.setText("Tap the screen to continue");
      					setAllSelected(true);
      					setAllHighlighted(true);
      					removeHighlights();
      					alpha = 0;
      		    		
      					battleOver = true;
      					startTime = System.currentTimeMillis();
      					extraTurnSound.play(soundVolume);
      			
      					tutorialStep++;
      					alphaLevel = 0.5f;
      					lastActionTime = System.currentTimeMillis();
              		}
        					}
                		} 
                	} 
        	} 
    }
    
    public void clearHorizontalQuads() {
		
        	for(int row = 0; row < board.length; row++) {

        		for(int col = 0; col < board.length; col++) {
    				if(board[row][col].type == 100) continue; // skip empty slots

        			if(col + 3 < board.length){
		        	if(board[row][col].type ==  board[row][col+ 1].type &&  
		        			board[row][col].type ==  board[row][col+2].type && 
		        			board[row][col].type ==  board[row][col+3].type) 
		        	{ 

		        		      if (specialMode){
		                      	   			collectTiles(row, col, 4);
		                      	   		}else{
		                      	   			collectTile(row, col, 4);
		                      	   		} 
		        		      playTileSound(row, col);
                		      
                		        if (!cascadeDisabled){
                                    actionTaken = true;
                                    if (specialMode){
                                  	   achievementPending = true;
                                     }
                               }
		                      
		      		      for (int i = 0; i < 4; i++) {
		      		    	    board[row][col + i].type = 200;
		      		    	}
		      		      
		      		      matchFound2 = true;
        			}}}} 
    }

    
    public void clearVerticalFives() {
         	for(int row = 0; row < board.length; row++) {
        		for(int col = 0; col < board.length; col++) {
    				if(board[row][col].type == 100) continue; // skip empty slots
    				
        			if(row + 4 < board.length){
	        			if(board[row][col].type ==  board[row+1][col].type &&  
	        					board[row][col].type ==  board[row+2][col].type && 
	        					board[row][col].type ==  board[row+3][col].type && 
	        					board[row][col].type ==  board[row+4][col].type) 
	        			{
	        				if (specialMode){
	                 	   			collectTiles(row, col, 5);
	                 	   		}else{
	                 	   			collectTile(row, col, 5);
	                 	   		}
	        				playTileSound(row, col);
		                      
		        		      if (!cascadeDisabled){
		                              actionTaken = true;
		                              if (specialMode){
		                            	   achievementPending = true;
		                               }
		                         }
	        					
		        		      for (int i = 0; i < 5; i++) {
		        		    	    board[row + i][col].type = 200;
		        		    	}
		        		      
		        		      matchFound2 = true;
	        			}}}
        }	
	}
    
    public void clearHorizontalFives() {

        	for(int row = 0; row < board.length; row++) {

        		for(int col = 0; col < board.length; col++) {
    				if(board[row][col].type == 100) continue; // skip empty slots
    				
        			if(col + 4 < board.length){
		        	if(board[row][col].type ==  board[row][col+1].type &&  
		        			board[row][col].type ==  board[row][col+2].type && 
		        			board[row][col].type ==  board[row][col+3].type && 
		        			board[row][col].type ==  board[row][col+4].type) 
		        	{ 
		        		      if (specialMode){
		                      	   			collectTiles(row, col, 5);
		                      	   		}else{
		                      	   			collectTile(row, col, 5);
		                      	   		} 
		        		      playTileSound(row, col);
                		      
                		        if (!cascadeDisabled){
                                        actionTaken = true;
                                        if (specialMode){
                                      	   achievementPending = true;
                                         }
                                   }
	        				
		        		      for (int i = 0; i < 5; i++) {
		        		    	    board[row][col + i].type = 200;
		        		    	}
		        		      
		        		      matchFound2 = true;
        			}}}}
    	
    }
    
    public void resolveTurn() {
    	matchFound2 = false;
    	comboCount = 0;
    	
    	if (cascadeEnabled){
    		checkMatches2();
    		clearCornerMatches();
    		clearCrossMatches();
    		clearVerticalFives();
    		clearHorizontalFives();
    		clearVerticalQuads();
    		clearHorizontalQuads();
    		clearTeeMatches();
    		clearVerticalTriples();
			clearHorizontalTriples();
    	} else {
    		clearVerticalTriples();
			clearHorizontalTriples();
    	}

    	if (matchFound2) {
    		animationStep = 3;
    		return; 
    	}

    	if (!boardLocked){
    		checkForMatches();
    		// --- TURN DECISION ---
    		if (enemyTurn) {
    			if (!actionTaken){
    				animationStep = 51;
    				enemyTurnStart = System.currentTimeMillis();
    			}else{
        			clearVerticalTriples();
           			clearHorizontalTriples();
      	    		
    				if (specialMode){
    					animationStep = 0; 
    				}else {
    					canMatch = true; 
    					animationStep = 51; 
    					enemyTurnStart = System.currentTimeMillis();
    				}
    				
    				alpha = 0;
    				if (!firstSetComplete){
    			    		battleOver = true;
    			    		
    					startTime = System.currentTimeMillis();
    					extraTurnSound.play(soundVolume);
    				}
    				
    		        if(achievementPending){
    		        	try {
    	                	game.playServices.unlockAchievement(13);
    	                } catch (NullPointerException e) { 
    	    	    	    		System.out.println ("Not connected to Google");
    	    	        }
    		     	    achievementPending = false;
    		    	}
    		     	
    		        actionTaken = false; 
    			}
    		} else {
    			applyPowers();
    			animationStep = 1;
    		}
    	} else {
    		checkForMatches();
    		 if (enemyTurn) {
    			animationStep = 0;
    	    	} else {
    	    		applyPowers();
        			animationStep = 1;
    		    } 
    	}
    }
    
    public void clearCornerMatches() {

        	for(int row = 0; row < board.length; row++) {
        		for(int col = 0; col < board.length; col++) {
    				if(board[row][col].type == 100) continue; // skip empty slots
    				
        			//TOPLEFT
        				if(row + 2 < board.length && col - 2 >= 0){
		        			if(board[row][col].type ==  board[row + 1][col].type &&  
		        					board[row][col].type ==  board[row + 2][col].type && 
		        					board[row][col].type ==  board[row + 1][col - 1].type &&
		        					board[row][col].type ==  board[row + 1][col - 2].type){ 

			        				if (specialMode){
			                 	   			collectTiles(row, col, 5);
			                 	   		}else{
			                 	   			collectTile(row, col, 5);
			                 	   		} 
			        				playTileSound(row, col);
			                        
			            		      if (!cascadeDisabled){
			                                  actionTaken = true;
			                                  if (specialMode){
			                                	   achievementPending = true;
			                                   }
			                             }
       				
			        				  for (int i = 0; i < 3; i++) {
			        		    	    board[row + i][col].type = 200;
			        		    	}
			        				  for (int i = 0; i < 3; i++) {
				        		    	    board[row + 1][col - i].type = 200;
				        		    	}
		        		      
			        				  matchFound2 = true;
        					
		        				}} 
	            	
	        			//TOPRIGHT
        				if(row + 2 < board.length && col + 2 < board.length){
		            		 if(board[row][col].type ==  board[row + 1][col].type &&  
		            			board[row][col].type ==  board[row + 2][col].type && 
		            			board[row][col].type ==  board[row + 1][col + 1].type &&
		            			board[row][col].type ==  board[row + 1][col + 2].type)
		            	   {

        	    	    if (specialMode){
        	         	   			collectTiles(row, col, 5);
        	         	   		}else{
        	         	   			collectTile(row, col, 5);
        	         	   		} 
        	    	    playTileSound(row, col);
                	    	
	            		      if (!cascadeDisabled){
			                                  actionTaken = true;
			                                  if (specialMode){
			                                	   achievementPending = true;
			                                   }
			                             }
        	    	
			        				  for (int i = 0; i < 3; i++) {
			        		    	    board[row + 1][col + i].type = 200;
			        		    	} 
			        				  for (int i = 0; i < 3; i++) {
				        		    	    board[row + i][col].type = 200;
				        		    	} 
			        		      
				        				  matchFound2 = true;
        					
		        		}}

            	//BOTTOMRIGHT
            			 if(row + 2 < board.length && col + 2 < board.length){
		            		 if(board[row][col].type ==  board[row][col + 1].type &&  
		            			board[row][col].type ==  board[row][col + 2].type && 
		            			board[row][col].type ==  board[row + 1][col + 1].type &&
		            			board[row][col].type ==  board[row + 2][col + 1].type)
		            	   {

        	    	    if (specialMode){
        	         	   			collectTiles(row, col, 5);
        	         	   		}else{
        	         	   			collectTile(row, col, 5);
        	         	   		} 
        	    	    playTileSound(row, col);
	                        
	            		if (!cascadeDisabled){
			                                  actionTaken = true;
			                                  if (specialMode){
			                                	   achievementPending = true;
			                                   }
			                             }
         	    	
			        				  for (int i = 0; i < 3; i++) {
			        		    	    board[row + i][col + 1].type = 200;
			        		    	} 
			        				  for (int i = 0; i < 3; i++) {
				        		    	    board[row][col + i].type = 200;
				        		    	} 
			        		      
				        				  matchFound2 = true;
        					
		        		}}

            	//BOTTOMLEFT
            			 if(row + 2 < board.length && col + 2 < board.length){
		            		 if(board[row][col + 1].type ==  board[row + 1][col + 1].type &&  
		            			board[row][col + 1].type ==  board[row + 2][col + 1].type && 
		            			board[row][col + 1].type ==  board[row + 2][col].type &&
		            			board[row][col + 1].type ==  board[row + 2][col + 2].type)
		            	   {
		            		if (specialMode){
		         	   			collectTiles(row, col + 1, 5);
		         	   		}else{
		         	   			collectTile(row, col + 1, 5);
		         	   		}
		            		playTileSound(row, col + 1);
			         	   		
			        				if (!cascadeDisabled){
			                                  actionTaken = true;
			                                  if (specialMode){
			                                	   achievementPending = true;
			                                   }
			                             }
         	    	
			        				  for (int i = 0; i < 3; i++) {
			        		    	    board[row + i][col + 1].type = 200;
			        		    	} 
			        				  for (int i = 0; i < 3; i++) {
				        		    	    board[row + 2][col + i].type = 200;
				        		    	} 
			        		      
				        				  matchFound2 = true;
        					
		        		}}
    				}} 
    }
    
    public void clearTeeMatches() {

    	for (int row = 0; row < board.length; row++) {

        	for(int col = 0; col < board.length; col++) {
        	
        	// Plus shape: column of three with one tile on each side of its middle
        	if (row + 2 < board.length && col - 1 >= 0 && col + 1 < board.length){
        		if(board[row][col].type ==  board[row + 1][col].type &&  
                   board[row][col].type ==  board[row + 2][col].type && 
                   board[row][col].type ==  board[row + 1][col - 1].type && 
                   board[row][col].type ==  board[row + 1][col + 1].type)
                   {

        	    	    if (specialMode){
        	         	   			collectTiles(row, col, 5);
        	         	   		}else{
        	         	   			collectTile(row, col, 5);
        	         	   		} 
        	    	    playTileSound(row, col);
                	    	
        				        actionTaken = true;
        				        if (specialMode){
                					 achievementPending = true;
                				}
	            				  for (int i = 0; i < 3; i++) {
	            		    	    board[row + i][col].type = 200;        				      
	        				 	    }
	        				  board[row + 1][col + 1].type = 200;
	        				  board[row + 1][col - 1].type = 200;
    		      
        				      matchFound2 = true;
        			}}
            	}}
    	
    }
    
}
