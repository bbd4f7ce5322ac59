/*
 * Runs the game's front-end screens: the asset loading bar, intro, main and pause menus, level
 * loading with a scrolling story, level-complete and game-over scorecards, text pages, top scores
 * and a country picker. The string field state chooses which branch paint draws and which branch
 * keyPressed acts on, so key handlers switch screens by assigning state and the next paint shows
 * the result. loadProgress is both a bar width and a per-paint counter, and it starts loading work
 * at fixed values, so loading only moves forward while paint keeps being called. Text pages share
 * scrollY and scrollDir: a key press sets the direction, each paint moves scrollY by 5, and key
 * release stops it. Gameplay and other screens are reached through game.display.setCurrent.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that also serves as the Runnable that run() uses to load its own images on
 * a background thread, started from the first loading frame.
 */
public final class DemolitionCanvas extends FullCanvas implements Runnable {


	
	/**
	 * Shared game object; this canvas reads and writes its gameScreen, load tasks, sprite sheets,
	 * highScores and display directly.
	 */
	DemolitionMan_N240_320 game;
	/**
	 * Screen size is read once in the constructor, and almost all layout is centred on width/2 and
	 * height/2.
	 */
	int width;
	int height;
	/**
	 * selectedIndex is shared by the main menu and the submenu, so code that moves between them
	 * sets it back to 0. loadProgress grows by 5 on each paint and is capped at the loading image
	 * width in the loading state and at 80 in levelload.
	 */
	int selectedIndex=0,loadProgress=0;
	// scroll direction while a key is held: 0 none, 1 up, 2 down
	int scrollDir=0;
	/**
	 * scrollY is 0 or negative and shifts scrolling text upward. frameCnt goes up on every paint,
	 * and frameCnt%8 or %10 hides blinking items on one frame in eight or ten. endTimer counts
	 * game-over paints up to 20.
	 */
	int scrollY,frameCnt=0,endTimer;
	/**
	 * Filled in by run(). If an image fails to load, the field stays null.
	 */
	Image arrowUp,arrowDown,imgIntro,imgMenu;
	public String[] aboutTxt={"DID YOU KNOW THAT","FUGU IS A","FATAL DELICACY?","NOW EXPERIENCE THE","SAME HEART POUNDING",
		"BUT YET","DELICIOUSLY PREPARED,","MENU OF GAMES @","www.novaplay.example.","WHAT R U","WAITING FOR?","GET HOOKED!"};
	public String[] scorecardTxt={"RETRIEVAL OF","GLOBAL SCORECARD","WILL DEPEND UPON","CARRIER NETWORKS","AND",
			"HANDSET CAPABILITY."};
	public String[] competeTxt={"SUBMIT YOUR SCORE TO","COMPETE WITH GAMERS","ALL ROUND THE GLOBE.",
			"(THIS FEATURE WILL","DEPEND ON CARRIER","NETWORKS & HANDSET","COMPATIBILITY.)"};									
	public String[] instructionTxt={"CONTROL THE","DEMOLITION MAN","AND CLEAR THE AREA","OF ALL THE HOODS.","TAKE ON THE BOSS","AT THE END",
			"OF EACH LEVEL.","PRESS 6","TO MOVE FORWARD,","2 TO JUMP,","8 TO CROUCH,","5 TO PUNCH,","7 TO KICK","AND 3 TO USE WEAPON.",
			"THE FURTHER","YOU PROGRESS,","THE MORE WEAPONS","YOU COLLECT.","PRESS 0 TO CHOOSE",
			"YOUR WEAPON,","PICK THE RIGHT WEAPON","TO TAKE ON THE BOSS."};						
	String[] storyTxt={"WHEN THE STREETS","ARE MEAN", "AND THE HOODS","ARE TOUGH,","WHEN YOU TRY","TO GET THINGS CLEAN,",
			"BUT THE GOING", "IS ROUGH.", "TO DO THE JOB,", "YOU NEED A NEW MAN,", "THE ONE","THAT YOU NEED","IS THE",
			"DEMOLITION MAN.","HE IS A MAN OF IRON","WITH FISTS OF STEEL,","A ONE MAN ARMY","WITH A","TIME BOMB TICKING,",
			"HE'S OUT THERE","TO GIVE THE GOONS","A LICKING.","GIVE HIM HIS SPACE,","LET HIM WORK","TO HIS PLAN,","JUST MAKE SURE",
			"YOU DON'T MESS WITH","THE DEMOLITION MAN."};
	/**
	 * Main menu labels, drawn 17px apart from y=131. paint overwrites items[0] with CONTINUE or
	 * PLAY AGAIN, and the select key resumes play only when items[0] is CONTINUE.
	 */
	String[] items={"START GAME","INSTRUCTIONS","TOP SCORE","GLOBAL SCORECARD","ABOUT NOVAPLAY","EXIT"};
	/**
	 * Pause-menu labels. The select handler uses their index order: 0 resumes, 1 restarts at level
	 * 1, 2 goes to the menu, 3 exits.
	 */
	String[] submenuItems={"CONTINUE","NEW GAME","MENU","EXIT"};
	/**
	 * Screen selector, starting at loading. The levelload, nullingimages, levelchange, gameover
	 * and topscore checks compare references with ==, so these values must always be assigned from
	 * string literals, which Java interns.
	 */
	String state="loading";
	/**
	 * One entry per row of countries. letterIndex moves over 0..25 and wraps.
	 */
	String[] letters={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * Rows follow the order of letters, so row n lists the countries for letters[n]. Every row is
	 * non-empty and ends with other, so countryIndex 0 is always valid after a letter change.
	 */
	String[][] countries={{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan","other"},
							{"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
							{"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic","other"},
							{"Denmark", "other"},
							{"Ecuador", "Egypt", "Estonia", "Ethiopia","other"},
							{"Finland", "France", "other"},
							{"Germany", "Ghana", "Greece", "other"},
							{"Hong Kong", "Hungary", "other"},
							{"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
							{"Jamaica", "Japan", "Jordan", "other"},
							{"Kazakhstan", "Kenya", "Kuwait","other"},
							{"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
							{"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco","other"},
							{"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway","other"},
							{"Oman", "other"},
							{"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal","other"},
							{"Qatar", "other"},
							{"Romania", "Russia", "other"},
							{"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia","South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
							{"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
							{"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom","United States", "Uruguay", "other"},
							{"Venezuela", "Vietnam", "other"},
							{"other"},
							{"other"},
							{"Yemen", "other"},
							{"Zambia", "Zimbabwe", "other"}};
							
	/**
	 * letterIndex picks a row of countries and countryIndex picks an entry within that row.
	 */
	int letterIndex=0,countryIndex=0;
	/**
	 * readyToStart is set once level loading has finished and is cleared when play begins.
	 * newHighScore makes the row at highScores.rowIndex blink on the top-score screen.
	 */
	boolean readyToStart,newHighScore;
	/**
	 * TextRenderer.init runs here so that later drawText calls in paint find its fonts ready.
	 */
	DemolitionCanvas(DemolitionMan_N240_320 dMan) {
		game=dMan;
		width = getWidth();
		height = getHeight();
		TextRenderer.init();	
	}
	/**
	 * Reloads menuImage if hideNotify dropped it. A load error is swallowed, which leaves the
	 * field null.
	 */
	public final void showNotify(){
		try{
			if (menuImage==null)
				menuImage=Image.createImage("/menu.png");
		} catch (Exception e) {}
	}
	/**
	 * Frees the large menu background while the canvas is off screen. showNotify loads it again.
	 */
	public final void hideNotify(){
		if (menuImage!=null && !isShown())
			menuImage = null;
	}
	/**
	 * Loads the arrow, intro and menu images in order. The single catch means one failed load
	 * skips every load after it.
	 */
	public final void run(){
		try {
			arrowUp = Image.createImage("/arrup.png");
			arrowDown = Image.createImage("/arrdown.png");
			imgIntro = Image.createImage("/intro.png");
			menuImage = Image.createImage("/menu.png");
		} catch (Exception e) { }
	}
	/**
	 * Draws one frame of the current state. Several branches also do work as they draw (start
	 * threads, release sprites, change state), so each call advances the loading sequence by one
	 * step.
	 */
	public final void paint(Graphics g) {
		frameCnt++;
		// Loading runs in steps on successive paints. At progress 0 it starts run(), at 10 it
		// creates four LoadTasks, at 15 it starts their threads, and once progress reaches the
		// loading image width it moves to intro. For a 120px image, progress is clamped at 120
		// after 24 paints and the 25th paint switches state.
		if (state.equals("loading")) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, width, height);
			try {
				if (loadProgress==0) {
					(new Thread(this)).start();
				} else if(loadProgress==10) {
					game.loadTask1 = new LoadTask(game, 1);
					game.loadTask2 = new LoadTask(game, 2);
					game.loadTask3 = new LoadTask(game, 3);
					game.loadTask4 = new LoadTask(game, 4);
				} else if(loadProgress==15) {
					(new Thread(game.loadTask1)).start();
					(new Thread(game.loadTask2)).start();
					(new Thread(game.loadTask3)).start();
					(new Thread(game.loadTask4)).start();
				}else if (loadProgress>=game.loadingImage.getWidth()){
					state="intro";
				}
			} catch (Exception ex) {}
			loadProgress+=5;
			// The clamp keeps the red fill from growing wider than the black track.
			if (loadProgress>=game.loadingImage.getWidth()) {
				loadProgress=game.loadingImage.getWidth();
			}
			g.drawImage(game.loadingImage,width/2,height/2, Graphics.VCENTER|Graphics.HCENTER);
			g.setColor(0, 0, 0);
			// The track is the full width of the image and sits 10px below it. The red fill on top
			// of it is loadProgress pixels wide.
			g.fillRect(width/2-game.loadingImage.getWidth()/2,height/2+game.loadingImage.getHeight()/2+10,game.loadingImage.getWidth(),5);
			g.setColor(255,0,0);
			g.fillRect(width/2-game.loadingImage.getWidth()/2,height/2+game.loadingImage.getHeight()/2+10,loadProgress,5);
		} else if (state.equals("intro")){
			// The splash image is no longer needed once the intro shows, so the reference is
			// dropped to free memory.
			if (game.loadingImage!=null)
				game.loadingImage = null;
			g.drawImage(imgIntro,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);	
		} else if (state.equals("submenu")){
			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			for (int i=0; i<submenuItems.length; i++) {
				// The selected row is drawn grey and the other rows red. Rows start at y=156 and
				// are 17px apart.
				if (i==selectedIndex) g.setColor(133,130,121);
				else g.setColor(255,0,0);
				g.drawString(submenuItems[i],width/2,156+i*17, Graphics.TOP|Graphics.HCENTER);
				g.setClip(0, 0, width, height);
			}			
		} else if (state.equals("menu")) {
			if (imgIntro!=null)
				imgIntro = null;
			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			// The first label only changes once firstStage is 1. gameOverFlag then decides whether
			// play can be resumed.
			if (game.gameScreen.firstStage==1 && game.gameScreen.gameOverFlag==0)
				items[0]="CONTINUE";
			else if (game.gameScreen.firstStage==1 && game.gameScreen.gameOverFlag==1)
				items[0]="PLAY AGAIN";
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			for (int i=0; i<items.length; i++){
				if (i==selectedIndex) g.setColor(133,130,121);
				else g.setColor(255,0,0);
				g.drawString(items[i],width/2,131+i*17, Graphics.TOP|Graphics.HCENTER);
			}

		} else if (state=="levelload") {
			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.setColor(251,125,1);
			// The story text is shown only before level 1. Later levels show just the loading bar
			// and prompts.
			if (game.gameScreen.level==1) {
				for (int i=0;i<storyTxt.length;i++) {
					// Only lines whose y falls in [128,244) are drawn, which acts as a clipping
					// window for the scrolled text.
					if ((128 + scrollY + 15*i) >= 128 && (128 + scrollY + 15*i) < 244) {
						g.drawString(storyTxt[i],width/2,128 + scrollY + 15*i, Graphics.TOP|Graphics.HCENTER);
					}
				}
				// The story has 28 lines, so its bottom is at 128+420=548. Scrolling down
				// continues while 548+scrollY-20>229, which means scrollY bottoms out at -300
				// after 60 steps of 5.
				if ((128+(storyTxt.length*15)) > 229) {
					if (scrollY < 0 && frameCnt%8!=0) {
						g.drawImage(arrowUp,width-5,113, Graphics.TOP|Graphics.RIGHT);
					}
					if (128+(storyTxt.length*15)+scrollY-20 > 229 && frameCnt%8!=0) {
						g.drawImage(arrowDown,width-5,269, Graphics.TOP|Graphics.RIGHT);
					}
					if (scrollDir==1) {
						if (scrollY < 0)
							scrollY+=5;
					}
					else if (scrollDir==2 && 128+(storyTxt.length*15)+scrollY-20 > 229) {
						scrollY-=5;
					}
				}
			}
			g.setClip(0,0,width,height);
			try {
				// These are per-paint triggers. At 5 the gameScreen thread starts, at 10, 15, 20
				// and 25 one LoadTask begins each, and from 80 onward the prompt appears once
				// gameScreen.assetsLoaded is true. Because progress is clamped at 80, that last
				// check repeats on every later paint until loading completes.
				if (loadProgress==5) {
					(new Thread(game.gameScreen)).start();
				}
				else if(loadProgress==10) {
					game.loadTask1.begin();
				} else if(loadProgress==15) {
					game.loadTask2.begin();
				} else if(loadProgress==20) {
					game.loadTask3.begin();
				} else if(loadProgress==25) {
					game.loadTask4.begin();
				}else if(loadProgress>=80 && game.gameScreen.assetsLoaded){
					readyToStart=true;
					g.setColor(255,215,75);
					if (frameCnt%8!=0)
						g.drawString("PRESS '5'/JOYSTICK",width/2,height-30, Graphics.TOP|Graphics.HCENTER);
				}
				// readyToStart only switches to true inside the branch above, so the wait text
				// blinks until the assets are ready.
				if (!readyToStart){
					g.setColor(255,255,255);
					if (frameCnt%8!=0)
						g.drawString("PLEASE WAIT...",width/2,height-30, Graphics.TOP|Graphics.HCENTER);
				}
			} catch (Exception ex) { }
			loadProgress+=5;
			if (loadProgress>=80) {
				loadProgress=80;
			}
			g.setColor(255,255,255);
			// The 80px track matches the cap of 80 on loadProgress.
			g.fillRect(width/2-40,height-8,80,3);
			g.setColor(253,120,0);
			g.fillRect(width/2-40,height-8,loadProgress,3);

		}else if (state=="nullingimages") {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);
			// Frees the current level's sprites and sheets, then sets loadProgress to 0 and moves
			// to levelload in the same paint. The blue bar therefore shows for only one frame, and
			// the staged triggers in levelload fire again from the start.
			game.gameScreen.releaseSprites();
			// Each sheet is released first and then set to null. The null checks let the same code
			// run safely on later passes.
			if(game.spriteSheetV !=null)
				game.spriteSheetV.release();
			if(game.spriteSheetV !=null)
				game.spriteSheetV=null;
			if(game.spriteSheetS !=null)
				game.spriteSheetS.release();
			if(game.spriteSheetS !=null)
				game.spriteSheetS=null;
			if(game.spriteSheetP !=null)
				game.spriteSheetP.release();
			if(game.spriteSheetP !=null)
				game.spriteSheetP=null;
			if(game.spriteSheetT !=null)
				game.spriteSheetT.release();
			if(game.spriteSheetT !=null)
				game.spriteSheetT=null;
			if(game.spriteSheetM !=null)
				game.spriteSheetM.release();
			if(game.spriteSheetM !=null)
				game.spriteSheetM=null;
			if(loadProgress>=80) {
				loadProgress=80;
			} else {
				loadProgress+=5;
			}
			g.setColor(255,255,255);
			g.fillRect(width/2-40,height-8,80,3);
			g.setColor(2,56,247);
			g.fillRect(width/2-40,height-8,loadProgress,3);
			loadProgress = 0;
			// Resets the highlighted score row before the next round.
			game.highScores.rowIndex=0;
			state = "levelload";			
		} else if (state=="levelchange") {
			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			// Asks the VM to reclaim memory between levels.
			System.gc();
			g.setColor(255,0,0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.drawString("LEVEL "+game.gameScreen.level,width/2,85, Graphics.TOP|Graphics.HCENTER);
			g.drawString("COMPLETED",width/2,105, Graphics.TOP|Graphics.HCENTER);
			
			g.drawString("SUCCESSFULLY",width/2,125, Graphics.TOP|Graphics.HCENTER);
			
			g.setColor(255,215,75);
			g.drawString("SCORECARD",width/2,165, Graphics.TOP|Graphics.HCENTER);
			
			// The boss line is left out for level 1. The matching number is skipped below for the
			// same reason.
			if(game.gameScreen.level!=1)
				TextRenderer.drawText(g, "Boss Killed:", width/2-10, height/2+45, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.normalFont);

			
			TextRenderer.drawText(g, "Kills:", width/2-10, height/2+60, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.normalFont);
			
			TextRenderer.drawText(g, "Time Bonus:", width/2-10, height/2+75, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.normalFont);
			TextRenderer.drawText(g, "Total Score:", width/2-20, height/2+90, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.normalFont);
			g.setClip(0,0,width,height);
			
			if(game.gameScreen.level!=1)
				game.gameScreen.drawNumber(g, game.gameScreen.bossesKilled, width/2+30+10, height/2+44);
			
			game.gameScreen.drawNumber(g, game.gameScreen.enemiesDefeated, width/2+30-10, height/2+59);
			
			// The time bonus is ten points for each unit of timeLeft, so a timeLeft of 37 shows as
			// 370.
			game.gameScreen.drawNumber(g, game.gameScreen.timeLeft*10, width/2+50-10, height/2+74);
			game.gameScreen.drawNumber(g, game.gameScreen.score, width/2+50-10, height/2+89);
			
		}else if (state=="gameover") {
			// This branch runs on every game-over paint. releaseSprites is called each time, but
			// the sheet releases only happen on the first pass because the sheets are then null.
			game.gameScreen.releaseSprites();
			if(game.spriteSheetV !=null)
				game.spriteSheetV.release();
			if(game.spriteSheetV !=null)
				game.spriteSheetV=null;
			if(game.spriteSheetS !=null)
				game.spriteSheetS.release();
			if(game.spriteSheetS !=null)
				game.spriteSheetS=null;
			if(game.spriteSheetP !=null)
				game.spriteSheetP.release();
			if(game.spriteSheetP !=null)
				game.spriteSheetP=null;
			if(game.spriteSheetT !=null)
				game.spriteSheetT.release();
			if(game.spriteSheetT !=null)
				game.spriteSheetT=null;
			if(game.spriteSheetM !=null)
				game.spriteSheetM.release();
			if(game.spriteSheetM !=null)
				game.spriteSheetM=null;
			System.gc();
			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			g.setColor(255,0,0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.drawString("GAME",width/2,85, Graphics.TOP|Graphics.HCENTER);
			// levelComplete decides whether the heading reads GAME COMPLETED SUCCESSFULLY or GAME
			// OVER.
			if(game.gameScreen.levelComplete){
				g.drawString("COMPLETED",width/2,105, Graphics.TOP|Graphics.HCENTER);
				g.drawString("SUCCESSFULLY",width/2,125, Graphics.TOP|Graphics.HCENTER);
			} else {
				g.drawString("OVER",width/2,105, Graphics.TOP|Graphics.HCENTER);
			}
			g.setColor(255,215,75);
			g.drawString("SCORECARD",width/2,165, Graphics.TOP|Graphics.HCENTER);
			if(game.gameScreen.level!=1)
				TextRenderer.drawText(g, "Boss Killed:", width/2-10, height/2+45, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.normalFont);
			TextRenderer.drawText(g, "Kills:", width/2-10, height/2+60, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.normalFont);
			TextRenderer.drawText(g, "Time Bonus:", width/2-10, height/2+75, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.normalFont);
			TextRenderer.drawText(g, "Total Score:", width/2-20, height/2+90, Graphics.TOP|Graphics.LEFT, 0, TextRenderer.normalFont);
			g.setClip(0,0,width,height);
			if(game.gameScreen.level!=1)
				game.gameScreen.drawNumber(g, game.gameScreen.bossesKilled, width/2+30+10, height/2+44);
			game.gameScreen.drawNumber(g, game.gameScreen.enemiesDefeated, width/2+30-10, height/2+59);
			game.gameScreen.drawNumber(g, game.gameScreen.timeLeft*10, width/2+50-10, height/2+74);
			game.gameScreen.drawNumber(g, game.gameScreen.score, width/2+50-10, height/2+89);
			// Counts paints up to 20. keyPressed ignores the select key until then, so the
			// scorecard stays up for at least 20 frames.
			endTimer++;
			if(endTimer>=20) {
				endTimer=20;
			}
		} else if (state.equals("instruction")) {		
			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.setColor(255,0,0);
			g.drawString("INSTRUCTIONS",width/2,85, Graphics.TOP|Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.setColor(255,255,255);
			// There are 22 instruction lines, so the bottom sits at 128+330=458. Scrolling down is
			// allowed while 458+scrollY>244, which stops scrollY at -215.
			for (int i=0;i<instructionTxt.length;i++) {
				if ((128 + i*15 + scrollY) >= 128 && (128 + i*15 + scrollY) < 244)
					g.drawString(instructionTxt[i],width/2,128 + i*15 + scrollY, Graphics.TOP|Graphics.HCENTER);
			}
			if ((128+(instructionTxt.length*15)) > 244) {
				if (scrollY < 0 && frameCnt%8!=0) {
					g.drawImage(arrowUp,width-5,118, Graphics.TOP|Graphics.RIGHT);
				}
				if (128+(instructionTxt.length*15)+scrollY > 244 && frameCnt%8!=0) {
					g.drawImage(arrowDown,width-5,269, Graphics.BOTTOM|Graphics.RIGHT);
				}
				if (scrollDir==1) {
					if (scrollY < 0) 
						scrollY+=5;
				} else if (scrollDir==2 && 128+(instructionTxt.length*15)+scrollY > 244) {
					scrollY-=5;
				}			
			}
			g.setColor(255,215,75);
			// This label marks the right soft key (-7), which returns to the menu.
			g.drawString("BACK",width-5,height-3, Graphics.BOTTOM|Graphics.RIGHT);
		} else if (state.equals("topscore")) {

			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			g.setColor(255,0,0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.drawString("TOP SCORE",width/2,85, Graphics.TOP|Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			// Scores are reloaded into the shared arrays on every paint before they are drawn.
			game.highScores.loadScores(game.highScores.names, game.highScores.scores);
			// Draws one row fewer than the arrays hold. Row i sits at y=142+17i, with the name in
			// the left quarter and the score in the right quarter.
			for (int i=0;i<game.highScores.scores.length-1;i++) {
				// With a new high score, the row at rowIndex is drawn red and skipped on every
				// tenth frame so that it blinks. Every other row is drawn white.
				if (newHighScore) {
					if (game.highScores.rowIndex==i && frameCnt%10 != 0) {
						g.setColor(255,0,0);
						g.drawString(""+game.highScores.names[i],width/4,i*17+140+2, Graphics.TOP|Graphics.HCENTER);
						g.drawString(""+game.highScores.scores[i],(3*width)/4,i*17+140+2, Graphics.TOP|Graphics.HCENTER);
					} else if (game.highScores.rowIndex!=i) {
						g.setColor(255,255,255);
						g.drawString(""+game.highScores.names[i],width/4,i*17+140+2, Graphics.TOP|Graphics.HCENTER);
						g.drawString(""+game.highScores.scores[i],(3*width)/4,i*17+140+2, Graphics.TOP|Graphics.HCENTER);
					}
				}else if (!newHighScore) {
					g.setColor(255,255,255);
					g.drawString(""+game.highScores.names[i],width/4,i*17+140+2, Graphics.TOP|Graphics.HCENTER);
					g.drawString(""+game.highScores.scores[i],(3*width)/4,i*17+140+2, Graphics.TOP|Graphics.HCENTER);
				}
			}
			g.setColor(255,215,75);
			g.drawString("BACK",width-5,height-3, Graphics.BOTTOM|Graphics.RIGHT);
		} else if (state.equals("HOF")) {
			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			g.setColor(255,0,0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.drawString("GLOBAL SCORECARD",width/2,85, Graphics.TOP|Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.setColor(255,255,255);
			for (int i=0;i<scorecardTxt.length;i++) {
				g.drawString(""+scorecardTxt[i],width/2,i*15 + 140, Graphics.TOP|Graphics.HCENTER);
			}
			g.setColor(255,215,75);
			g.drawString("BACK",width-5,height-3, Graphics.BOTTOM|Graphics.RIGHT);
			// The left label (-6) opens a new high-scores screen, and the right label (-7) goes
			// back.
			g.drawString("CONTINUE",5,height-3, Graphics.BOTTOM|Graphics.LEFT);
		} else if (state.equals("about")) {

			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			g.setColor(255,0,0);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.drawString("ABOUT NOVAPLAY",width/2,85, Graphics.TOP|Graphics.HCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			g.setColor(255,255,255);
			// There are 12 about lines, so the bottom is at 128+180=308. Scrolling down stops when
			// scrollY reaches -65.
			for (int i=0;i<aboutTxt.length;i++) {
				if ((128 + i*15 + scrollY) >= 128 && (128 + i*15 + scrollY) < 244)
					g.drawString(aboutTxt[i],width/2,128 + i*15 + scrollY, Graphics.TOP|Graphics.HCENTER);
			}
			if ((128+(aboutTxt.length*15)) > 244) {
				if (scrollY < 0 && frameCnt%8!=0) {
					g.drawImage(arrowUp,width-5,118, Graphics.TOP|Graphics.RIGHT);
				}
				if (128+(aboutTxt.length*15)+scrollY > 244 && frameCnt%8!=0) {
					g.drawImage(arrowDown,width-5,269, Graphics.BOTTOM|Graphics.RIGHT);
				}
				if (scrollDir==1) {
					if (scrollY < 0) 
						scrollY+=5;
				} else if (scrollDir==2 && 128+(aboutTxt.length*15)+scrollY > 244) {
					scrollY-=5;
				}
			}
			g.setColor(255,215,75);
			g.drawString("BACK",width-5,height-3, Graphics.BOTTOM|Graphics.RIGHT);
		} else if (state.equals("wannacompete")) {		
			g.drawImage(menuImage,width/2,height/2,Graphics.VCENTER|Graphics.HCENTER);
			g.setColor(255,255,255);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
			for (int i=0;i<competeTxt.length;i++) {
				g.drawString(competeTxt[i],width/2,i*15 + 140, Graphics.TOP|Graphics.HCENTER);
			}
			g.setColor(255,215,75);
			// YES sits over the left soft key (-6), which opens the compete screen. NO sits over
			// the right one (-7), which returns to the menu.
			g.drawString("YES",5,height-3, Graphics.BOTTOM|Graphics.LEFT);
			g.drawString("NO",width-5,height-3, Graphics.BOTTOM|Graphics.RIGHT);
		} else if (state.equals("setcountry")) {
			g.setColor(0,0,0);
			g.fillRect(0,0,width,height);
			TextRenderer.drawText(g, "select your country", width/2, 10, Graphics.TOP|Graphics.LEFT, 0,TextRenderer.highlightFont);
			TextRenderer.drawText(g, "{", 10, 30, Graphics.TOP|Graphics.LEFT, 0,TextRenderer.highlightFont);
			TextRenderer.drawText(g, "}", width-9, 30, Graphics.TOP|Graphics.LEFT, 0,TextRenderer.highlightFont);
			// Shows 15 letter slots at a time. For letterIndex below 15 it shows A..O with the
			// selected letter highlighted. Otherwise the strip shifts so that the selection always
			// sits in slot 14: for letterIndex 20 (U), slot 0 shows letters[6] and slot 14 shows
			// letters[20], and at 25 the strip starts at letters[11].
			for (int i=0;i<15;i++) {
				if (letterIndex<15){
					if (i==letterIndex) {
						TextRenderer.drawText(g,letters[i], 18+(i*(10)), 30, Graphics.TOP|Graphics.LEFT, 0,TextRenderer.highlightFont);
					} else {
						TextRenderer.drawText(g,letters[i], 18+(i*(10)), 30, Graphics.TOP|Graphics.LEFT, 0,TextRenderer.normalFont);					
					}
				} else {
					if (i==14) {
						TextRenderer.drawText(g,letters[i+(letterIndex-14)], 18+(i*(10)), 30, Graphics.TOP|Graphics.LEFT, 0,TextRenderer.highlightFont);
					} else {
						TextRenderer.drawText(g,letters[i+(letterIndex-14)], 18+(i*(10)), 30, Graphics.TOP|Graphics.LEFT, 0,TextRenderer.normalFont);					
					}
				}
			}
			// Lists every country for the selected letter, 12px apart from y=50, with countryIndex
			// highlighted.
			for (int c=0;c<countries[letterIndex].length;c++) {
				if (c==countryIndex) {
 					TextRenderer.drawText(g,countries[letterIndex][c], width/2,50+(c*12), Graphics.TOP|Graphics.LEFT, 0,TextRenderer.highlightFont);					
				} else {
 					TextRenderer.drawText(g,countries[letterIndex][c], width/2,50+(c*12), Graphics.TOP|Graphics.LEFT, 0,TextRenderer.normalFont);
				}
			}
		}
	}
	/**
	 * Each case pairs a negative key code with a number key (2, 8, 4, 6, 5), so either key gives
	 * the same action. What a key does depends on state.
	 */
	public final  void keyPressed(int keyCode) {
		switch (keyCode) {
		case -1:
		case Canvas.KEY_NUM2:
			if (state.equals("menu")){
				selectedIndex--;
				// The selection wraps, so moving up from the first item lands on the last one.
				if (selectedIndex<0){
					selectedIndex=items.length-1;
				}
			} else if (state.equals("submenu")){
				selectedIndex--;
				if (selectedIndex<0){
					selectedIndex=submenuItems.length-1;
				}
			} else if (state.equals("instruction") || state.equals("about") || state=="levelload") {
				// Only records the direction here. paint moves scrollY while it is set, and
				// keyReleased clears it.
				scrollDir = 1;				
			}else if (state.equals("setcountry")) {
				// Wraps within the current letter's row.
				if (countryIndex<=0)
					countryIndex = countries[letterIndex].length-1;
				else 					
					countryIndex--;
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (state.equals("menu")){					
				selectedIndex++;
				if (selectedIndex>items.length-1){
					selectedIndex=0;
				}
			} else if (state.equals("submenu")){
				selectedIndex++;
				if (selectedIndex>submenuItems.length-1){
					selectedIndex=0;
				}
			} else if (state.equals("instruction") || state.equals("about")|| state=="levelload"){
				scrollDir = 2;
			}else if (state.equals("setcountry")) {
				if (countryIndex>=countries[letterIndex].length-1)
					countryIndex=0;
				else {
					countryIndex++;
				}
			}
			break;
		case -3:
		case Canvas.KEY_NUM4:
			if (state.equals("setcountry")) {
				// Moving left from A (index 0) wraps to index 25.
				if (letterIndex<=0)
					letterIndex +=25;
				else 					
					letterIndex--;
			}
			// Runs for left and right in every state, so switching to a shorter row can never
			// leave countryIndex past its end.
			countryIndex = 0;
			break;
		case -4:
		case Canvas.KEY_NUM6:
			if (state.equals("setcountry")) {
				if (letterIndex>=25)
					letterIndex=0;
				else { 
					letterIndex++;
				}
			}
			countryIndex = 0;
			break;
		case -5:
		case Canvas.KEY_NUM5:
			if (state.equals("intro")) {
				if(state.equals("intro")) {
					state="menu";
				}
			}  else if (state.equals("menu")) {
				if(selectedIndex==0) {
					// Resuming shows gameScreen as it is. Any other label reloads from level 1
					// through nullingimages.
					if (items[0]=="CONTINUE") {
						game.display.setCurrent(game.gameScreen);
					} else {
						state = "nullingimages";
						scrollY = 0;
						game.gameScreen.level=1;
						// Progress must start at 0 so that the staged triggers in levelload run
						// from the beginning.
						loadProgress=0;
					}
				} else if (selectedIndex==1) {
					scrollY=0;
					state="instruction";
				} else if (selectedIndex==2) {
					state="topscore";
				} else if (selectedIndex==3) {
					state="HOF";
				} else if (selectedIndex==4) {
					scrollY=0;
					state="about";
				} else if (selectedIndex==5) {
					exitGame();
				}		
			} else if (state=="levelload") {
				// Ignored until loading has finished. Then the round is reset, the timer is set to
				// 120 and play begins.
				if(readyToStart) {
					game.highScores.rowIndex=0;
					game.gameScreen.resetRound();
					game.gameScreen.timeLeft=120;
					game.display.setCurrent(game.gameScreen);
					readyToStart=false;
					scrollY = 0;
				}
			} else if (state=="levelchange") {
					System.gc();
					state = "nullingimages";
					scrollY = 0;
					loadProgress=0;
					// Moves on to the next level. The reload that follows happens through
					// nullingimages and then levelload.
					game.gameScreen.level++;
			} else if (state=="gameover") {
				// After the 20-frame delay, control returns to the menu with gameOverFlag set, so
				// the first item reads PLAY AGAIN. endTimer is reset for the next game over.
				if (endTimer>=20) { 
					state="menu";
					game.gameScreen.firstStage=1;
					game.gameScreen.gameOverFlag=1;
					selectedIndex=0;
					endTimer=0;
					game.gameScreen.endRound();
				}
			} else if (state.equals("submenu")){
				if(selectedIndex==0) {
					game.display.setCurrent(game.gameScreen);
				} else if  (selectedIndex==1) {
					state = "nullingimages";
					scrollY = 0;
					game.gameScreen.level=1;
					loadProgress=0;
					selectedIndex=0;
				} else if (selectedIndex==2) {
					state="menu";
					selectedIndex=0;
				} else if (selectedIndex==3) {
					exitGame();
				}
			} else if (state=="topscore") {
				// The compete request is consumed once: the flag is cleared as the wannacompete
				// screen opens.
				if(ScoreFlags.competeRequested) {
					state="wannacompete";
					ScoreFlags.competeRequested=false;
					newHighScore=false;
				} else {
					state="menu";
				}
			} else if (state.equals("setcountry")) {
				// Stores the chosen name before the country screen is built and initialised, and
				// only then shows it.
				game.countryName = countries[letterIndex][countryIndex];
				game.countryScreen = new CountryScreen(game);
				game.countryScreen.init();
				game.display.setCurrent(game.countryScreen);
			} else {
				// Used by the text pages and other passive screens, which return to the menu.
				// States that have to finish their own flow are excluded.
				if(state!="loading" && state!="levelload" && state!="submenu"  && state!="gameover") {
					state="menu";
				}
			}
			break;
		default:
			// Left soft key: acts only on the global scorecard and compete prompts.
			if (keyCode==-6) {
				if (state.equals("HOF")) {
					game.highScoresScreen = new GameScreen(game);
					game.display.setCurrent(game.highScoresScreen);
				} else if(state.equals("wannacompete")) {
					// Open compete screen when YES is chosen on the wannacompete screen
					game.competeScreen = new CompeteScreen(game);
					game.display.setCurrent(game.competeScreen);
				}
			}
			// Right soft key: does the same as select on topscore. In other states it returns to
			// the menu, except while loading, on the submenu, between levels or at game over.
			if (keyCode==-7 ) {
				if(state=="topscore") {
					if(ScoreFlags.competeRequested) {
						state="wannacompete";
						ScoreFlags.competeRequested=false;
						newHighScore=false;
					} else {
						state="menu";
					}
				} else if(state!="loading" && state!="levelload" && state!="submenu"  && state!="levelchange" && state!="gameover") {
					state="menu";
				}
			}
		}
	}
	/**
	 * Stopping on release makes scrolling continue only while the key is held.
	 */
	public final void keyReleased(int keyCode) {
		switch (keyCode) {
		case -1:
		case Canvas.KEY_NUM2:
 			if (state.equals("instruction") || state.equals("about")|| state=="levelload") {
				scrollDir = 0;
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (state.equals("instruction") || state.equals("about")|| state=="levelload") {
				scrollDir = 0;
			}
			break;
		case -5:
		case Canvas.KEY_NUM5:
			break;
		case -3:
		case Canvas.KEY_NUM4:
			if (state.equals("setcountry")) {
				scrollDir = 0;
			}
			break;
		case -4:
		case Canvas.KEY_NUM6:
			if (state.equals("setcountry")) {
				scrollDir = 0;
			}
			break;
		}
	}
	
	/**
	 * Background behind most screens. It is dropped by hideNotify and loaded again by showNotify
	 * or run.
	 */
	Image menuImage;

	/**
	 * Exit from both menus goes through this call.
	 */
	final void exitGame() {
		new VSERV_BCI_CLASS_000(game).showAtEnd();
	}
}
