/*
 * Tweens one cascading piece frame by frame, driven by GameScreen's flags. While the screen is
 * active and cascading is on, update counts frames down and nudges the piece's current position.
 * Near the end it snaps the piece home, marks it with id 100, sets the screen's animation step to
 * 2 and sets isEnabled.
 */
package com.melvevel.puzzledknight.actors;

import com.melvevel.puzzledknight.screens.GameScreen;

public class Countdown{

    public int id;	   
    
    public float startX;
    public float startY;
    public float currentX;
    public float currentY;
    public float homeX;
    public float homeY;

    public int frames; 

    public int offsetX;
    public int offsetY;   
    
    public boolean started; 

    public boolean attacking;
    public boolean finished;
    
    private GameScreen screen;
    
    public Countdown(GameScreen screen, int i, float startX, float startY) {
    	this.started = false;
    	this.startX = 0;
    	this.startY = 0;
    	this.currentX = 0;
    	this.currentY = 0;
    	
        this.screen = screen;     
        this.id=i;
        this.currentX = 0;
        this.currentY = 0;
        this.startX = startX;
        this.startY = startY;      
        this.currentX = startX;
        this.currentY = startY;
        this.frames = 64;
        this.offsetX = 50;
        this.offsetY = 50;
        
        // The home position is kept separately so the reset can put the piece back where it
        // started.
        this.homeX = startX;
        this.homeY = startY;
    }
    
    /**
     * Example with no matches: frames falls from 64 one per call. The 11th call reaches 53 and
     * movement begins, adding half a unit to each coordinate per call. The 60th call reaches 4,
     * which triggers the reset.
     */
    public void update() { 
    	if(screen.active && !screen.cascadeDisabled && screen.cascadeEnabled){
			frames-=1; 
			if(frames < 54) {
				// Extra frame step while matches remain.
				if(screen.matchCount > 0){
					// While matches remain, the moving phase counts down two frames per call, so
					// the reset comes about twice as soon.
					frames-=1;
				}
				offsetX-=0.5;
				offsetY-=0.5;
				currentX+=0.5;
				currentY+=0.5;
				
				if(frames < 5) {
					id=100;
					
					screen.animationStep = 2;
					frames = 64;
					offsetX = 50;
					offsetY=50;
					currentX = homeX;
					currentY = homeY;
					screen.isEnabled = true;					
				}
			}
    	}else{
    		// If the screen is inactive or cascading is off, the piece is marked finished at once
    		// without moving.
    		id=100;
			screen.animationStep = 2;
		}
    }
}
