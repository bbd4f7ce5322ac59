/*
 * Runs one round of a side-scrolling fighting game on a full-screen canvas. Each paint() call
 * advances the game one frame and draws it: it ticks the timer, spawns and updates the enemies and
 * bosses held by midlet, steps the player's state machine, runs hit checks, then draws the scene
 * and HUD. Key handlers only change shared fields such as action, playerState and paused, and the
 * next paint() acts on them. Hits travel through attackCommand, which the update methods set to
 * "fire" along with the attack box, and which the checkHit calls read in the same frame.
 * resetRound() prepares a level, run() loads its images and releaseSprites() drops them.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas so it can use the whole screen, which is why HUD and play-field positions are
 * worked out from getWidth() and getHeight(). It implements Runnable, with run() loading the level
 * images and assetsLoaded telling whether that load has finished. Nearly all state is held in
 * package-visible fields, and resetRound() returns most of them to their start-of-round values.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {
   /**
    * Gives access to the display, the menu screen, the high-score screen and the thug, thrower and
    * boss objects that this canvas updates, hit-tests and draws every frame.
    */
   DemolitionMan_N240_320 midlet;
   int screenWidth;
   int screenHeight;
   /**
    * Grows by ten points for each second left when a level is completed. Only a level-1 reset sets
    * it back to 0, so points carry over from level to level.
    */
   int score;
   int firstStage = 0;
   /**
    * Set to 1 when the game ends, whether by completing level 6, by running out of time or through
    * endRound(). Only a level-1 reset sets it back to 0.
    */
   int gameOverFlag = 0;
   /**
    * Horizontal scroll of the world, 0 at the start of a round. Walking right subtracts 2 per
    * frame and retreating adds 4, so it is normally negative. Spawned enemies and background tiles
    * are placed relative to it.
    */
   int scrollX;
   /**
    * Counts the game frames painted this round. It drives the 45-frame timer tick and the even/odd
    * blinking of the timer and of bosses being hit, and it stops while paused or while the weapon
    * menu is open.
    */
   int frameCount;
   /**
    * Current level, 1 to 6. Its parity chooses the background image, the fill colour and the tile
    * spacing, and its value decides which special-power images run() loads and whether completion
    * leads to the next level or to game over.
    */
   int level;
   /**
    * Seconds left. Neither the constructor nor resetRound() gives it a value above 0, so it has to
    * be set elsewhere before play. Otherwise the first game frame sees it at or below 0 and raises
    * timeUp.
    */
   int timeLeft;
   /**
    * Extra x added to the player sprite, shadow and effects. It grows by 2 per frame while walking
    * up to a boss (held at 70, then at 90 during the fight) or off screen after the health bonus.
    * It shrinks while retreating and by 1 per hit frame during a boss fight.
    */
   int playerOffsetX;
   /**
    * Special-power charge from 0 to 94. 94 is both the width of the full red bar in pixels and the
    * exact value that key 3 needs before it starts a special power.
    */
   int powerBar;
   /**
    * crackX/crackY and blurX/blurY are final on-screen play-field positions for the ironball
    * overlays. They already include playerOffsetX, because paint draws them without adding it.
    */
   int crackX;
   int crackY;
   int blurX;
   int blurY;
   /**
    * Number of enemies to spawn this round: 60 on level 1 and 5 on later levels. The HUD shows
    * this value minus enemiesDefeated as the count still to beat.
    */
   int enemyQuota;
   /**
    * fistEffectX/fistEffectY place the effect drawn near the arm during the fist power.
    * fistX/fistY place the travelling fist image, which paint draws horizontally centred on fistX.
    */
   int fistEffectX;
   int fistEffectY;
   int fistX;
   int fistY;
   /**
    * Special-power uses per weapon. When a weapon reaches 5 it is lost, and its HUD meter, 50 -
    * uses*10 pixels wide, is then empty. Only a level-1 reset clears these counters, so they carry
    * across later levels.
    */
   int samuraiUses;
   int ironballUses;
   int fistUses;
   int nanchakuUses;
   /**
    * Top-left corner of the current player frame in play-field coordinates, which paint shifts 84
    * px down. Each pose sets its own values, so the sprite moves a few pixels as the pose changes.
    */
   int spriteX;
   int spriteY;
   /**
    * Width and height of the player's body box, anchored at spriteX + playerOffsetX and spriteY.
    * Each pose sets it; in this class it is used to test pickup of the health sign.
    */
   int hitWidth;
   int hitHeight;
   /**
    * Player state: 0 jump, 1 stand or attack, 2 duck, 3 walk, 4 hit. Before introDone is set, 0
    * and 1 instead mean the back-turned idle and the turn of the intro, which is why the intro
    * ends in state 1 (standing).
    */
   int playerState;
   /**
    * Frame counter inside the current state or action. Each branch of updatePlayer() advances it
    * once per frame and wraps or resets it at its own limit. paint() reads it only after the
    * update has already advanced it.
    */
   int animFrame;
   /**
    * Unscrolled x of the three background tiles, drawn at x + scrollX. As the view moves, the tile
    * behind the visible one is moved to its other side. Tiles are spaced 528 px apart on even
    * levels and one screen width apart on odd levels.
    */
   int bgFirstX;
   int bgSecondX;
   int bgThirdX;
   /**
    * Cycles 0..7 during the intro. Values 0-3 show standBack1 and values 4-7 show standBack2, so
    * the image alternates every four frames.
    */
   int idleFrame;
   /**
    * Strike box in play-field coordinates, set together with attackCommand on striking frames.
    * Most poses leave playerOffsetX out of it, and the fist power subtracts it back out of fistX.
    */
   int attackX;
   int attackY;
   int attackWidth;
   int attackHeight;
   /**
    * Frames to wait before the next spawn attempt. It starts at 30, is restarted at 30 after each
    * attempt, and each attempt happens only once it has gone below 0.
    */
   int spawnTimer;
   /**
    * Player health from 0 to 94. The value is also the width in pixels of the green bar at the
    * top. The health bonus refills it by 1 per frame.
    */
   int health;
   int enemiesDefeated;
   /**
    * Last random pick, 0..3. It chooses which single enemy slot spawnEnemy() tries to fill: 0
    * thrower, 1 first thug, 2 second thug, 3 third thug.
    */
   int spawnRoll;
   /**
    * State of the level-2 power projectile: its x offset from the player (40 to 80), its fixed y
    * of 125, and a frame count that ends the shot once it reaches 12.
    */
   int projectileOffset;
   int projectileY;
   int projectileFrame;
   /**
    * Weapon-menu slot, wrapping from 0 to 3 and back. The numbering matches weapon: 0 samurai, 1
    * ironball, 2 nanchaku, 3 fist.
    */
   int weaponCursor;
   /**
    * Position of the selection frame inside the popup for the slot under the cursor. paint() sets
    * it just before drawing the frame.
    */
   int cursorOffsetX;
   int cursorOffsetY;
   /**
    * Current special weapon: -1 for none, 0 samurai, 1 ironball, 2 nanchaku, 3 fist. resetRound()
    * sets -1 below level 3. When the last use of a weapon runs out, the next owned weapon is
    * chosen, or -1 if there is none.
    */
   int weapon;
   /**
    * Size of the digit images taken from the 0 image. The height includes one extra pixel, which
    * keeps the timer a pixel clear of the bottom edge.
    */
   int digitWidth;
   int digitHeight;
   /**
    * Counted up by each successful spawn. paint() stops calling spawnEnemy() once it equals
    * enemyQuota, so it never passes the quota.
    */
   int enemiesSpawned;
   /**
    * Chooses which boss object on midlet is updated, hit-tested and drawn, and which earlier boss
    * spawnEnemy() releases. resetRound() sets it to 2.
    */
   int bossLevel;
   /**
    * Vertical bob of the health sign in pixels. The code in paint() keeps it moving between -6 and
    * 1.
    */
   int healthBob;
   int bossesKilled;
   /**
    * While set, paint() shows only PAUSED and skips every update. All game keys except the pause
    * toggle check it and do nothing.
    */
   boolean paused = false;
   /**
    * False during the opening idle-and-turn animation. Punch, kick and movement are ignored until
    * then, and key 6 jumps the intro ahead to the turn.
    */
   boolean introDone;
   /**
    * levelComplete and timeUp are raised during one frame. The next paint() acts on them by adding
    * any bonus and switching to the menu.
    */
   boolean levelComplete;
   boolean timeUp;
   /**
    * Set elsewhere while a boss is in play. It stops regular spawning and turns on the boss
    * update, hit and draw paths, the weapon meter and the weapon menu.
    */
   boolean bossActive;
   /**
    * True once the player has walked up to the boss. It enables power charging, the red power bar
    * and key 3. It also limits walking to playerOffsetX 90 and makes hits push the player back.
    */
   boolean bossFight;
   /**
    * Forced walk to the right, started when spawning is done and no thug or thrower is left. It
    * locks out player input until the walk reaches the boss and starts the fight.
    */
   boolean autoWalk;
   /**
    * True while a special power is running. It routes paint() to updateSpecialPower(), which
    * drains the power bar and keeps attackCommand at "fire" until the shot ends.
    */
   boolean powerActive;
   /**
    * Weapons the player owns. Each is cleared when its five uses run out, and a level-1 reset
    * clears them all. Only owned weapons can be selected in the menu or have their icon drawn
    * there.
    */
   boolean hasSamurai;
   boolean hasIronball;
   boolean hasFist;
   boolean hasNanchaku;
   /**
    * While set, paint() draws only the popup menu over the last frame and the round is frozen. Key
    * 0 toggles it, and keys 4 and 6 move the cursor.
    */
   boolean weaponMenuOpen;
   /**
    * Set elsewhere. While standing, the player steps back 4 px per frame and the view scrolls back
    * with it until playerOffsetX reaches 0, which clears the flag.
    */
   boolean retreating;
   /**
    * healthBonus shows the floating health sign and stops the timer. healthCollected records that
    * the player has touched it and drives the refill and walk-off. bobUp gives the sign's current
    * bob direction.
    */
   boolean healthBonus;
   boolean healthCollected;
   boolean bobUp;
   /**
    * False while run() is loading images and true once it returns, including when a load has
    * failed part way.
    */
   boolean assetsLoaded = false;
   /**
    * Background tile image. The same image is drawn for all three tile positions.
    */
   Image background;
   Image topBar;
   Image bottomBar;
   Image playerSprite;
   /**
    * Player animation frames, loaded once in the constructor and kept for the whole game.
    * releaseSprites() does not touch them.
    */
   Image standBack1;
   Image standBack2;
   Image turn;
   Image stand1;
   Image stand2;
   Image walk1;
   Image walk2;
   Image walk3;
   Image walk4;
   Image walk5;
   Image jump1;
   Image jump2;
   Image duck1;
   Image duck2;
   Image punch1;
   Image punch2;
   Image punch3;
   Image kick1;
   Image kick2;
   Image kick3;
   Image kick4;
   Image jumpPunch;
   Image jumpKick;
   Image duckPunch;
   Image duckKick1;
   Image duckKick2;
   Image hit1;
   Image hit2;
   /**
    * Special-power frames loaded per level by run(). releaseSprites() clears many of them and
    * run() reloads those that are null.
    */
   Image sp1PowerImg1;
   Image sp1PowerImg2;
   /**
    * Level-2 projectile frame currently shown. It points at one of spPower1..4 and advances with
    * projectileFrame.
    */
   Image sp1Effect;
   Image spPower1;
   Image spPower2;
   Image spPower3;
   Image spPower4;
   Image sp2Img1;
   Image sp2Img2;
   Image sp2Img3;
   Image sp2Img4;
   Image sp2Blur;
   Image sp3Img1;
   Image sp3Img2;
   Image sp3Img3;
   Image sp3Img4;
   Image sp3Img5;
   Image sp3Img6;
   Image sp3Img7;
   Image sp3Img8;
   Image sp3Img9;
   Image sp3Blur;
   /**
    * Crack frame currently shown under the ironball. It is crack1 in the first half of each stomp
    * and crack2 in the second half.
    */
   Image sp3Crack;
   Image crack1;
   Image crack2;
   /**
    * sp4Effect is the flickering effect currently shown, sp4Img1 or sp4Img2. sp4Current is the
    * fist frame for the current position, moving from sp4Img3 through sp4FistImg2.
    */
   Image sp4Effect;
   Image sp4Img1;
   Image sp4Img2;
   Image sp4Current;
   Image sp4Img3;
   Image sp4Img4;
   Image sp4Img5;
   Image sp4Img6;
   Image sp4FistImg1;
   Image sp4FistImg2;
   Image sp5Img1;
   Image sp5Img2;
   Image sp5Img3;
   Image sp5Img4;
   Image sp5Img5;
   Image sp5Img6;
   Image sp5Img7;
   Image sp5Img8;
   Image shadow;
   /**
    * Weapon-menu popup, selection frame, weapon icons and HUD name images, loaded from level 3 on.
    */
   Image weaponmenu;
   Image weaponselection;
   Image samuraiweapon;
   Image ironballweapon;
   Image fistweapon;
   Image nanchakuweapon;
   Image samuraiword;
   Image ironballword;
   Image fistword;
   Image nanchakuword;
   /**
    * Digit images 0..9, drawn by drawDigit().
    */
   Image nos0;
   Image nos1;
   Image nos2;
   Image nos3;
   Image nos4;
   Image nos5;
   Image nos6;
   Image nos7;
   Image nos8;
   Image nos9;
   Image healthSign;
   /**
    * Requested action: "", "punch", "kick", "specialpower" or "right" (walking). Every test uses
    * == and !=, so it must only ever be given string literals, which Java interns. A string built
    * at run time would never match.
    */
   String action = "";
   /**
    * "fire" on frames where the current strike or power should be tested against enemies, ""
    * otherwise. Like action, it is compared by reference and must only hold literals.
    */
   String attackCommand = "";
   Random random = new Random();

   /**
    * Sets the start-of-game position, health and spawn delay and loads the images used on every
    * level. The special-power images wait for run().
    */
   BattleCanvas(DemolitionMan_N240_320 midlet) {
      this.midlet = midlet;
      // The size is read once here; on a FullCanvas it covers the whole display. Every HUD
      // coordinate is derived from these two values.
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      this.scrollX = 0;
      this.frameCount = 0;
      this.timeLeft = 0;
      this.spriteX = 10;
      this.spriteY = 108;
      this.bgFirstX = 0;
      // These are the even-level tile positions, 528 px apart. resetRound() lays the tiles out
      // again for the level it starts.
      this.bgSecondX = 528;
      this.bgThirdX = 1056;
      this.playerState = 0;
      this.introDone = false;
      this.health = 94;
      this.spawnTimer = 30;
      this.enemiesDefeated = 0;

      // All loads share one try, so a failed image stops every load after it and leaves those
      // fields null. The exception is only printed.
      try {
         this.standBack1 = Image.createImage("/rajani/standback1.png");
         this.standBack2 = Image.createImage("/rajani/standback2.png");
         this.turn = Image.createImage("/rajani/turn.png");
         this.stand1 = Image.createImage("/rajani/stand1.png");
         this.stand2 = Image.createImage("/rajani/stand2.png");
         this.jump1 = Image.createImage("/rajani/jump1.png");
         this.jump2 = Image.createImage("/rajani/jump2.png");
         this.duck1 = Image.createImage("/rajani/duck1.png");
         this.duck2 = Image.createImage("/rajani/duck2.png");
         this.punch1 = Image.createImage("/rajani/punch1.png");
         this.punch2 = Image.createImage("/rajani/punch2.png");
         this.punch3 = Image.createImage("/rajani/punch3.png");
         this.kick1 = Image.createImage("/rajani/kick1.png");
         this.kick2 = Image.createImage("/rajani/kick2.png");
         this.kick3 = Image.createImage("/rajani/kick3.png");
         this.kick4 = Image.createImage("/rajani/kick4.png");
         this.jumpPunch = Image.createImage("/rajani/jumppunch.png");
         this.jumpKick = Image.createImage("/rajani/jumpkick.png");
         this.duckPunch = Image.createImage("/rajani/duckpunch.png");
         this.duckKick1 = Image.createImage("/rajani/duckkick1.png");
         this.duckKick2 = Image.createImage("/rajani/duckkick2.png");
         this.hit1 = Image.createImage("/rajani/hit1.png");
         this.hit2 = Image.createImage("/rajani/hit2.png");
         this.shadow = Image.createImage("/shadow.png");
         this.walk1 = Image.createImage("/rajani/walk1.png");
         this.walk2 = Image.createImage("/rajani/walk2.png");
         this.walk3 = Image.createImage("/rajani/walk3.png");
         this.walk4 = Image.createImage("/rajani/walk4.png");
         this.walk5 = Image.createImage("/rajani/walk5.png");
         // The intro starts with the back-turned frame, and updateIntro() takes over the sprite
         // from there.
         this.playerSprite = this.standBack1;
         this.topBar = Image.createImage("/unit/upunit.png");
         this.bottomBar = Image.createImage("/unit/downbar.png");
         this.healthSign = Image.createImage("/healthsign.png");
         this.nos0 = Image.createImage("/unit/nos/0.png");
         this.nos1 = Image.createImage("/unit/nos/1.png");
         this.nos2 = Image.createImage("/unit/nos/2.png");
         this.nos3 = Image.createImage("/unit/nos/3.png");
         this.nos4 = Image.createImage("/unit/nos/4.png");
         this.nos5 = Image.createImage("/unit/nos/5.png");
         this.nos6 = Image.createImage("/unit/nos/6.png");
         this.nos7 = Image.createImage("/unit/nos/7.png");
         this.nos8 = Image.createImage("/unit/nos/8.png");
         this.nos9 = Image.createImage("/unit/nos/9.png");
         // drawDigit() spaces every digit by the width of the 0 image, so all digit images need
         // the same width.
         this.digitWidth = this.nos0.getWidth();
         this.digitHeight = this.nos0.getHeight() + 1;
      } catch (Exception e) {
         System.out.println("Game Images " + e);
      }

   }

   /**
    * Called when the canvas leaves the screen. It reloads the menu's background image, which
    * showNotify() dropped, so the menu can draw it again. Any exception is ignored.
    */
   protected final void hideNotify() {
      try {
         Timing.sleep(0L);
         if(this.midlet.menu.menuImage == null) {
            this.midlet.menu.menuImage = Image.createImage("/menu.png");
         }
      } catch (Exception e) {
      }

   }

   /**
    * Called when the canvas becomes visible. It starts the midlet's game thread and then drops the
    * menu image to free memory while the battle is shown. If start() throws, the exception is
    * swallowed and the menu image is kept.
    */
   protected final void showNotify() {
      try {
         this.midlet.gameThread.start();
         if(this.midlet.menu.menuImage != null) {
            this.midlet.menu.menuImage = null;
         }
      } catch (Exception e) {
      }

   }

   // Loads the background and the special power sprites unlocked for the current level.
   public final void run() {
      // Cleared first so that anything waiting on the flag sees that loading is in progress.
      this.assetsLoaded = false;

      try {
         // Even levels use one background and odd levels the other. drawBackground() and the tile
         // code use the same parity test for spacing and y position.
         if(this.level % 2 == 0) {
            this.background = Image.createImage("/bg.png");
         } else {
            this.background = Image.createImage("/factorybg.png");
         }

         // The level-2 power images are loaded for level 2 only. Each field is loaded only when
         // null, so images kept from before are not read again.
         if(this.level == 2) {
            if(this.sp1PowerImg1 == null) {
               this.sp1PowerImg1 = Image.createImage("/rajani/sp1/power1.png");
            }

            if(this.sp1PowerImg2 == null) {
               this.sp1PowerImg2 = Image.createImage("/rajani/sp1/power2.png");
            }

            if(this.spPower1 == null) {
               this.spPower1 = Image.createImage("/rajani/sp1/sppower1.png");
            }

            if(this.spPower2 == null) {
               this.spPower2 = Image.createImage("/rajani/sp1/sppower2.png");
            }

            if(this.spPower3 == null) {
               this.spPower3 = Image.createImage("/rajani/sp1/sppower3.png");
            }

            if(this.spPower4 == null) {
               this.spPower4 = Image.createImage("/rajani/sp1/sppower4.png");
            }

            // Starts the projectile on its first frame. updateSpecialPower() then switches it
            // among spPower1..4.
            if(this.sp1Effect == null) {
               this.sp1Effect = this.spPower1;
            }
         }

         // These blocks test >= so each later level keeps loading earlier weapons' images. On
         // level 5, for example, the samurai, ironball and fist images are all needed because
         // owned weapons carry over.
         if(this.level >= 3) {
            if(this.sp2Img1 == null) {
               this.sp2Img1 = Image.createImage("/rajani/sp2/samurairajani1.png");
            }

            if(this.sp2Img2 == null) {
               this.sp2Img2 = Image.createImage("/rajani/sp2/samurairajani2.png");
            }

            if(this.sp2Img3 == null) {
               this.sp2Img3 = Image.createImage("/rajani/sp2/samurairajani3.png");
            }

            if(this.sp2Img4 == null) {
               this.sp2Img4 = Image.createImage("/rajani/sp2/samurairajani4.png");
            }

            if(this.sp2Blur == null) {
               this.sp2Blur = Image.createImage("/rajani/sp2/samurairajaniblur.png");
            }

            if(this.weaponmenu == null) {
               this.weaponmenu = Image.createImage("/weaponselection/weaponpopup.png");
            }

            if(this.weaponselection == null) {
               this.weaponselection = Image.createImage("/weaponselection/weaponselection.png");
            }

            if(this.samuraiweapon == null) {
               this.samuraiweapon = Image.createImage("/weaponselection/samuraiweapon.png");
            }

            if(this.samuraiword == null) {
               this.samuraiword = Image.createImage("/unit/samuraiword.png");
            }
         }

         if(this.level >= 4) {
            if(this.sp3Img1 == null) {
               this.sp3Img1 = Image.createImage("/rajani/sp3/ironballrajani1.png");
            }

            if(this.sp3Img2 == null) {
               this.sp3Img2 = Image.createImage("/rajani/sp3/ironballrajani2.png");
            }

            if(this.sp3Img3 == null) {
               this.sp3Img3 = Image.createImage("/rajani/sp3/ironballrajani3.png");
            }

            if(this.sp3Img4 == null) {
               this.sp3Img4 = Image.createImage("/rajani/sp3/ironballrajani4.png");
            }

            if(this.sp3Img5 == null) {
               this.sp3Img5 = Image.createImage("/rajani/sp3/ironballrajani5.png");
            }

            if(this.sp3Img6 == null) {
               this.sp3Img6 = Image.createImage("/rajani/sp3/ironballrajani6.png");
            }

            if(this.sp3Img7 == null) {
               this.sp3Img7 = Image.createImage("/rajani/sp3/ironballrajani7.png");
            }

            if(this.sp3Img8 == null) {
               this.sp3Img8 = Image.createImage("/rajani/sp3/ironballrajani8.png");
            }

            if(this.sp3Img9 == null) {
               this.sp3Img9 = Image.createImage("/rajani/sp3/ironballrajani9.png");
            }

            if(this.sp3Blur == null) {
               this.sp3Blur = Image.createImage("/rajani/sp3/ironballrajaniblur.png");
            }

            if(this.crack1 == null) {
               this.crack1 = Image.createImage("/ironball/crack1.png");
            }

            if(this.crack2 == null) {
               this.crack2 = Image.createImage("/ironball/crack2.png");
            }

            // The crack starts on its first frame, and the ironball animation switches it between
            // crack1 and crack2.
            if(this.sp3Crack == null) {
               this.sp3Crack = this.crack1;
            }

            if(this.ironballweapon == null) {
               this.ironballweapon = Image.createImage("/weaponselection/ironballweapon.png");
            }

            if(this.ironballword == null) {
               this.ironballword = Image.createImage("/unit/ironballword.png");
            }
         }

         if(this.level >= 5) {
            if(this.sp4Img1 == null) {
               this.sp4Img1 = Image.createImage("/rajani/sp4/fistpower1.png");
            }

            if(this.sp4Img2 == null) {
               this.sp4Img2 = Image.createImage("/rajani/sp4/fistpower2.png");
            }

            if(this.sp4Img3 == null) {
               this.sp4Img3 = Image.createImage("/rajani/sp4/fist1.png");
            }

            if(this.sp4Img4 == null) {
               this.sp4Img4 = Image.createImage("/rajani/sp4/fist2.png");
            }

            if(this.sp4Img5 == null) {
               this.sp4Img5 = Image.createImage("/rajani/sp4/fist3.png");
            }

            if(this.sp4Img6 == null) {
               this.sp4Img6 = Image.createImage("/rajani/sp4/fist4.png");
            }

            if(this.sp4FistImg1 == null) {
               this.sp4FistImg1 = Image.createImage("/rajani/sp4/fist5.png");
            }

            if(this.sp4FistImg2 == null) {
               this.sp4FistImg2 = Image.createImage("/rajani/sp4/fist6.png");
            }

            // Default effect and fist frames. They are set again here after releaseSprites() has
            // cleared them.
            if(this.sp4Effect == null) {
               this.sp4Effect = this.sp4Img1;
            }

            if(this.sp4Current == null) {
               this.sp4Current = this.sp4Img3;
            }

            if(this.fistweapon == null) {
               this.fistweapon = Image.createImage("/weaponselection/fistweapon.png");
            }

            if(this.fistword == null) {
               this.fistword = Image.createImage("/unit/fistsword.png");
            }
         }

         // The nanchaku images are loaded on level 6 only.
         if(this.level == 6) {
            if(this.sp5Img1 == null) {
               this.sp5Img1 = Image.createImage("/rajani/sp5/nanchakurajani1.png");
            }

            if(this.sp5Img2 == null) {
               this.sp5Img2 = Image.createImage("/rajani/sp5/nanchakurajani2.png");
            }

            if(this.sp5Img3 == null) {
               this.sp5Img3 = Image.createImage("/rajani/sp5/nanchakurajani3.png");
            }

            if(this.sp5Img4 == null) {
               this.sp5Img4 = Image.createImage("/rajani/sp5/nanchakurajani4.png");
            }

            if(this.sp5Img5 == null) {
               this.sp5Img5 = Image.createImage("/rajani/sp5/nanchakurajani5.png");
            }

            if(this.sp5Img6 == null) {
               this.sp5Img6 = Image.createImage("/rajani/sp5/nanchakurajani6.png");
            }

            if(this.sp5Img7 == null) {
               this.sp5Img7 = Image.createImage("/rajani/sp5/nanchakurajani7.png");
            }

            if(this.sp5Img8 == null) {
               this.sp5Img8 = Image.createImage("/rajani/sp5/nanchakurajani8.png");
            }

            if(this.nanchakuweapon == null) {
               this.nanchakuweapon = Image.createImage("/weaponselection/nanchakuweapon.png");
            }

            if(this.nanchakuword == null) {
               this.nanchakuword = Image.createImage("/unit/nanchakuword.png");
            }
         }
      } catch (Exception e) {
      }

      // Set even after a failed load, so it means only that the attempt has finished.
      this.assetsLoaded = true;
   }

   /**
    * Drops the level background and most power frames, then asks for garbage collection. Fields
    * not cleared here, such as sp1PowerImg1, sp1Effect, sp3Blur, the crack images and the
    * weapon-menu images, keep their images, so run() skips loading them again. The null tests
    * before each assignment have no effect on the result.
    */
   public final void releaseSprites() {
      if(this.background != null) {
         this.background = null;
      }

      if(this.spPower1 != null) {
         this.spPower1 = null;
      }

      if(this.spPower2 != null) {
         this.spPower2 = null;
      }

      if(this.spPower3 != null) {
         this.spPower3 = null;
      }

      if(this.spPower4 != null) {
         this.spPower4 = null;
      }

      if(this.sp2Img1 != null) {
         this.sp2Img1 = null;
      }

      if(this.sp2Img2 != null) {
         this.sp2Img2 = null;
      }

      if(this.sp2Img3 != null) {
         this.sp2Img3 = null;
      }

      if(this.sp2Img4 != null) {
         this.sp2Img4 = null;
      }

      if(this.sp3Img1 != null) {
         this.sp3Img1 = null;
      }

      if(this.sp3Img2 != null) {
         this.sp3Img2 = null;
      }

      if(this.sp3Img3 != null) {
         this.sp3Img3 = null;
      }

      if(this.sp3Img4 != null) {
         this.sp3Img4 = null;
      }

      if(this.sp3Img5 != null) {
         this.sp3Img5 = null;
      }

      if(this.sp3Img6 != null) {
         this.sp3Img6 = null;
      }

      if(this.sp3Img7 != null) {
         this.sp3Img7 = null;
      }

      if(this.sp3Img8 != null) {
         this.sp3Img8 = null;
      }

      if(this.sp3Img9 != null) {
         this.sp3Img9 = null;
      }

      if(this.sp4Img1 != null) {
         this.sp4Img1 = null;
      }

      if(this.sp4Img2 != null) {
         this.sp4Img2 = null;
      }

      if(this.sp4Img3 != null) {
         this.sp4Img3 = null;
      }

      if(this.sp4Img4 != null) {
         this.sp4Img4 = null;
      }

      if(this.sp4Img5 != null) {
         this.sp4Img5 = null;
      }

      if(this.sp4Img6 != null) {
         this.sp4Img6 = null;
      }

      if(this.sp4FistImg1 != null) {
         this.sp4FistImg1 = null;
      }

      if(this.sp4FistImg2 != null) {
         this.sp4FistImg2 = null;
      }

      if(this.sp5Img1 != null) {
         this.sp5Img1 = null;
      }

      if(this.sp5Img2 != null) {
         this.sp5Img2 = null;
      }

      if(this.sp5Img3 != null) {
         this.sp5Img3 = null;
      }

      if(this.sp5Img4 != null) {
         this.sp5Img4 = null;
      }

      if(this.sp5Img5 != null) {
         this.sp5Img5 = null;
      }

      if(this.sp5Img6 != null) {
         this.sp5Img6 = null;
      }

      if(this.sp5Img7 != null) {
         this.sp5Img7 = null;
      }

      if(this.sp5Img8 != null) {
         this.sp5Img8 = null;
      }

      if(this.sp4Effect != null) {
         this.sp4Effect = null;
      }

      if(this.sp4Current != null) {
         this.sp4Current = null;
      }

      if(this.sp2Blur != null) {
         this.sp2Blur = null;
      }

      // Asks the VM to collect the images that are no longer referenced.
      System.gc();
   }

   /**
    * One game frame. If the weapon menu is open it draws only the menu. If paused it draws only
    * the PAUSED banner. Otherwise it first handles a finished or timed-out level, then runs the
    * timer, spawning, enemy, boss and player updates and hit checks, and then draws the
    * background, the play field translated 84 px down, and the HUD. Because updating and drawing
    * share this method, anything that stops repaints stops the game.
    */
   public final void paint(Graphics graphics) {
      DirectUtils.getDirectGraphics(graphics);
      // With the menu open, none of the game updates run and the play field is not redrawn. Only
      // the popup, the label strip and the icons are painted over the screen.
      if(this.weaponMenuOpen) {
         graphics.drawImage(this.weaponmenu, this.screenWidth / 2 - 30, this.screenHeight / 2 - 35, Graphics.TOP | Graphics.LEFT);
         graphics.setColor(0, 0, 0);
         // Black strip above the popup that clears the old weapon name before the new one is
         // drawn.
         graphics.fillRect(this.screenWidth / 2 - 30, this.screenHeight / 2 - 57, 60, 20);
         // Places the selection frame on one of the four slots: 0 at top, 1 at right, 2 at bottom,
         // 3 at left. It also writes that weapon's name.
         switch(this.weaponCursor) {
         case 0:
            this.cursorOffsetX = 16;
            this.cursorOffsetY = 0;
            TextRenderer.drawText(graphics, "SAMURAI", this.screenWidth / 2, this.screenHeight / 2 - 35 - 15, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.defaultFont);
            break;
         case 1:
            this.cursorOffsetX = 33;
            this.cursorOffsetY = 16;
            TextRenderer.drawText(graphics, "IRONBALL", this.screenWidth / 2, this.screenHeight / 2 - 35 - 15, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.defaultFont);
            break;
         case 2:
            this.cursorOffsetX = 16;
            this.cursorOffsetY = 33;
            TextRenderer.drawText(graphics, "NANCHAKU", this.screenWidth / 2, this.screenHeight / 2 - 35 - 15, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.defaultFont);
            break;
         case 3:
            this.cursorOffsetX = -1;
            this.cursorOffsetY = 16;
            TextRenderer.drawText(graphics, "FIST", this.screenWidth / 2, this.screenHeight / 2 - 35 - 15, Graphics.TOP | Graphics.LEFT, 0, TextRenderer.defaultFont);
         }

         // Resets the clip to the full screen in case TextRenderer.drawText() left a smaller one.
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.weaponselection, this.screenWidth / 2 - 30 + this.cursorOffsetX, this.screenHeight / 2 - 35 + this.cursorOffsetY, Graphics.TOP | Graphics.LEFT);
         // An icon is drawn only for an owned weapon, so an unowned slot shows as empty and key 5
         // does nothing there.
         if(this.hasSamurai) {
            graphics.drawImage(this.samuraiweapon, this.screenWidth / 2 - 30 + 31, this.screenHeight / 2 - 35 + 4, Graphics.TOP | Graphics.LEFT);
         }

         if(this.hasIronball) {
            graphics.drawImage(this.ironballweapon, this.screenWidth / 2 - 30 + 44, this.screenHeight / 2 - 35 + 22, Graphics.TOP | Graphics.LEFT);
         }

         if(this.hasFist) {
            graphics.drawImage(this.fistweapon, this.screenWidth / 2 - 30 + 13, this.screenHeight / 2 - 35 + 22, Graphics.TOP | Graphics.LEFT);
         }

         if(this.hasNanchaku) {
            graphics.drawImage(this.nanchakuweapon, this.screenWidth / 2 - 30 + 24, this.screenHeight / 2 - 35 + 41, Graphics.TOP | Graphics.LEFT);
         }
      } else if(!this.paused) {
         // A completed level adds ten points per second left. For example, 25 seconds left adds
         // 250. Level 6 ends the game instead of moving to the next level.
         if(this.levelComplete) {
            if(this.level < 6) {
               this.midlet.menu.state = "levelchange";
               this.score += this.timeLeft * 10;
            } else {
               this.midlet.menu.state = "gameover";
               this.score += this.timeLeft * 10;
               this.gameOverFlag = 1;
            }

            // Handing the display to the menu stops this canvas being shown.
            this.midlet.display.setCurrent(this.midlet.menu);
         } else if(this.timeUp) {
            this.midlet.menu.state = "gameover";
            this.gameOverFlag = 1;
            this.midlet.display.setCurrent(this.midlet.menu);
         } else {
            // Example: frames 45, 90 and 135 each take a second off the timer. The clock stands
            // still while the health bonus is showing.
            ++this.frameCount;
            if(this.frameCount % 45 == 0 && !this.healthBonus) {
               --this.timeLeft;
            }

            // The timeout is only flagged here. The game-over switch happens at the top of the
            // next paint().
            if(this.timeLeft <= 0 && !this.levelComplete) {
               this.timeUp = true;
            }

            // During the health bonus nothing spawns and no forced walk starts.
            if(!this.healthBonus) {
               // The quota test uses != rather than <, which is enough because enemiesSpawned only
               // ever rises one at a time from 0.
               if(!this.bossActive && this.enemiesSpawned != this.enemyQuota) {
                  this.spawnEnemy();
               } else if(!this.bossFight && !this.midlet.firstThug.active && !this.midlet.thrower.active && !this.midlet.secondThug.active && !this.midlet.thirdThug.active) {
                  this.autoWalk = true;
                  this.playerState = 3;
               }
            }

            // Enemy and boss logic runs before the player's, so the attacking flags they set are
            // the ones updatePlayer() reads this frame.
            if(this.midlet.firstThug.active) {
               this.midlet.firstThug.update();
            }

            if(this.midlet.secondThug.active) {
               this.midlet.secondThug.update();
            }

            if(this.midlet.thirdThug.active) {
               this.midlet.thirdThug.update();
            }

            if(this.midlet.thrower.active) {
               this.midlet.thrower.update();
            }

            if(this.bossActive) {
               switch(this.bossLevel) {
               case 2:
                  this.midlet.levelTwoBoss.update();
                  break;
               case 3:
                  this.midlet.levelThreeBoss.update();
                  break;
               case 4:
                  this.midlet.levelFourBoss.update();
                  break;
               case 5:
                  this.midlet.levelFiveBoss.update();
                  break;
               case 6:
                  this.midlet.levelSixBoss.update();
               }
            }

            // The player state machine runs only after the intro. Until then updateIntro() plays
            // the opening idle and turn.
            if(this.introDone) {
               this.updatePlayer();
            } else {
               this.updateIntro();
            }

            // Special powers are not used on level 1. Otherwise a running power is advanced, or
            // during the fight the bar charges by 1 per frame, reaching the full 94 after 94
            // frames from empty.
            if(this.bossActive && this.level != 1) {
               if(this.powerActive) {
                  this.updateSpecialPower();
               } else if(this.bossFight) {
                  // From level 3 on, the bar is held at 0 while no weapon is owned. Level 2
                  // charges without any weapon because its power needs none.
                  if(this.level != 2 && !this.hasSamurai && !this.hasIronball && !this.hasFist && !this.hasNanchaku) {
                     this.powerBar = 0;
                  } else {
                     ++this.powerBar;
                     if(this.powerBar >= 94) {
                        this.powerBar = 94;
                     }
                  }

                  // This is the same end-of-shot reset as at the end of updateSpecialPower(),
                  // applied while no power is running. It returns the projectile to its start
                  // values and clears attackCommand. For the fist it does this whenever the
                  // player's animFrame is 0.
                  if(this.weapon == 3) {
                     if(this.animFrame == 0) {
                        this.projectileFrame = 0;
                        this.projectileOffset = 40;
                        this.projectileY = 125;
                        this.powerActive = false;
                        this.attackCommand = "";
                     }
                  } else if(this.projectileFrame >= 12) {
                     this.projectileFrame = 0;
                     this.projectileOffset = 40;
                     this.projectileY = 125;
                     this.powerActive = false;
                     this.attackCommand = "";
                  }
               }
            }

            // Hit checks run only on frames the update methods marked "fire". For most plain
            // strikes that is a single frame, so each strike is tested once.
            if(this.midlet.firstThug.active && this.attackCommand == "fire") {
               this.midlet.firstThug.checkHit(graphics);
            }

            if(this.midlet.secondThug.active && this.attackCommand == "fire") {
               this.midlet.secondThug.checkHit(graphics);
            }

            if(this.midlet.thirdThug.active && this.attackCommand == "fire") {
               this.midlet.thirdThug.checkHit(graphics);
            }

            if(this.midlet.thrower.active && this.attackCommand == "fire") {
               this.midlet.thrower.checkHit(graphics);
            }

            // The thrower's projectile either finishes its impact, once landed and before the
            // impact has been shown, or is drawn in flight from frame 8 of phase 1.
            if(this.midlet.thrower.projectileLanded && !this.midlet.thrower.impactShown) {
               this.midlet.thrower.finishImpact();
               this.midlet.thrower.drawImpact(graphics);
            } else if(this.midlet.thrower.active && this.midlet.thrower.phase == 1 && !this.midlet.thrower.projectileLanded && this.midlet.thrower.frame >= 8) {
               this.midlet.thrower.drawProjectile(graphics);
            }

            // The level-4 boss can be hit only while its vulnerable flag is set.
            if(this.bossActive && this.attackCommand == "fire") {
               switch(this.bossLevel) {
               case 2:
                  this.midlet.levelTwoBoss.checkHit(graphics);
                  break;
               case 3:
                  this.midlet.levelThreeBoss.checkHit(graphics);
                  break;
               case 4:
                  // The other bosses are tested on every "fire" frame.
                  if(this.midlet.levelFourBoss.vulnerable) {
                     this.midlet.levelFourBoss.checkHit(graphics);
                  }
                  break;
               case 5:
                  this.midlet.levelFiveBoss.checkHit(graphics);
                  break;
               case 6:
                  this.midlet.levelSixBoss.checkHit(graphics);
               }
            }

            // Each boss's attack step runs only on its own attack frames. For example, the level-2
            // boss runs from frame 5 through frame 7.
            if(this.bossActive) {
               switch(this.bossLevel) {
               case 2:
                  if(!this.midlet.levelTwoBoss.defeated && this.midlet.levelTwoBoss.frame >= 5 && this.midlet.levelTwoBoss.frame < 8) {
                     this.midlet.levelTwoBoss.drawAttack(graphics);
                  }
                  break;
               case 3:
                  if(!this.midlet.levelThreeBoss.defeated && (this.midlet.levelThreeBoss.frame == 6 || this.midlet.levelThreeBoss.frame == 7 || this.midlet.levelThreeBoss.frame == 9 || this.midlet.levelThreeBoss.frame == 10)) {
                     this.midlet.levelThreeBoss.drawAttack(graphics);
                  }
                  break;
               case 4:
                  if(!this.midlet.levelFourBoss.defeated && this.midlet.levelFourBoss.frame >= 5 && this.midlet.levelFourBoss.frame <= 10) {
                     this.midlet.levelFourBoss.drawAttack(graphics);
                  }
                  break;
               case 5:
                  if(!this.midlet.levelFiveBoss.defeated && (this.midlet.levelFiveBoss.frame == 1 || this.midlet.levelFiveBoss.frame == 6)) {
                     this.midlet.levelFiveBoss.drawAttack(graphics);
                  }
                  break;
               case 6:
                  if(!this.midlet.levelSixBoss.defeated && (this.midlet.levelSixBoss.frame >= 5 && this.midlet.levelSixBoss.frame <= 6 || this.midlet.levelSixBoss.frame >= 16 && this.midlet.levelSixBoss.frame <= 20)) {
                     this.midlet.levelSixBoss.drawAttack(graphics);
                  }
               }
            }

            // The background fill covers the whole screen, so anything drawn before this point,
            // including during the hit and attack calls above, lies under the new frame.
            this.drawBackground(graphics);
            // From here to the matching translate back, every coordinate is in play-field space,
            // 84 px below screen space.
            graphics.translate(0, 84);
            // The shadow is hidden only while jumping after the intro. It sits 5 px up from the
            // bottom of the current frame.
            if(!this.introDone || this.playerState != 0) {
               graphics.drawImage(this.shadow, this.spriteX - 5 + this.playerOffsetX, this.spriteY + this.playerSprite.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
            }

            // Drawing order sets depth: the thugs, then the level-4 boss, then the player, then
            // the thrower and the effects. The bosses of levels 2, 3, 5 and 6 are drawn after the
            // player, so they appear in front.
            if(this.midlet.thirdThug.active) {
               this.midlet.thirdThug.draw(graphics);
            }

            if(this.midlet.secondThug.active) {
               this.midlet.secondThug.draw(graphics);
            }

            if(this.midlet.firstThug.active) {
               this.midlet.firstThug.draw(graphics);
            }

            // A defeated boss is still drawn on even frames while hitFlash is non-zero, which
            // makes it blink, and from frame 10 on.
            if(this.bossActive && this.bossLevel == 4 && (!this.midlet.levelFourBoss.defeated || this.midlet.levelFourBoss.hitFlash != 0 && this.frameCount % 2 == 0 || this.midlet.levelFourBoss.frame >= 10)) {
               this.midlet.levelFourBoss.draw(graphics);
            }

            graphics.drawImage(this.playerSprite, this.spriteX + this.playerOffsetX, this.spriteY, Graphics.TOP | Graphics.LEFT);
            if(this.midlet.thrower.active) {
               this.midlet.thrower.draw(graphics);
            }

            if(this.midlet.thrower.active && this.midlet.thrower.throwing && !this.midlet.thrower.knockedDown && !this.midlet.thrower.impactShown) {
               this.midlet.thrower.drawThrowEffect(graphics);
            }

            // The level-2 projectile is drawn relative to the player's current x, so it moves with
            // the player.
            if(this.level == 2 && this.powerActive) {
               graphics.drawImage(this.sp1Effect, this.spriteX + this.playerOffsetX + this.projectileOffset, this.projectileY, Graphics.TOP | Graphics.LEFT);
            }

            // updatePlayer() has already advanced animFrame, so paint's frame numbers are one
            // above the update frame that set the pose. Here 10 and 11 follow update frames 9 and
            // 10.
            if(this.weapon == 0 && this.action == "specialpower" && (this.animFrame == 10 || this.animFrame == 11)) {
               graphics.drawImage(this.sp2Blur, this.spriteX + this.playerOffsetX, this.spriteY, Graphics.TOP | Graphics.LEFT);
            }

            // Frames 17-18 follow update frames 16-17, where the blur position is set. Frames 9-12
            // and 17-20 follow the two crack phases.
            if(this.weapon == 1 && this.action == "specialpower") {
               if(this.animFrame >= 17 && this.animFrame < 19) {
                  graphics.drawImage(this.sp3Blur, this.blurX, this.blurY, Graphics.TOP | Graphics.LEFT);
               }

               if(this.animFrame >= 9 && this.animFrame < 13 || this.animFrame >= 17 && this.animFrame < 21) {
                  graphics.drawImage(this.sp3Crack, this.crackX, this.crackY, Graphics.TOP | Graphics.LEFT);
               }
            }

            if(this.bossActive) {
               switch(this.bossLevel) {
               case 2:
                  // Each boss stays drawn in the same blinking way after defeat, and in full once
                  // its own death frame or timer passes the given mark.
                  if(!this.midlet.levelTwoBoss.defeated || this.midlet.levelTwoBoss.hitFlash != 0 && this.frameCount % 2 == 0 || this.midlet.levelTwoBoss.deathTimer >= 50) {
                     this.midlet.levelTwoBoss.draw(graphics);
                  }
                  break;
               case 3:
                  if(this.midlet.levelThreeBoss.visible && (!this.midlet.levelThreeBoss.defeated || this.midlet.levelThreeBoss.hitFlash != 0 && this.frameCount % 2 == 0)) {
                     this.midlet.levelThreeBoss.draw(graphics);
                  }
                  break;
               case 5:
                  if(!this.midlet.levelFiveBoss.defeated || this.midlet.levelFiveBoss.hitFlash != 0 && this.frameCount % 2 == 0 || this.midlet.levelFiveBoss.frame >= 9) {
                     this.midlet.levelFiveBoss.draw(graphics);
                  }
                  break;
               case 6:
                  if(!this.midlet.levelSixBoss.defeated || this.midlet.levelSixBoss.hitFlash != 0 && this.frameCount % 2 == 0 || this.midlet.levelSixBoss.deathTimer > 40) {
                     this.midlet.levelSixBoss.draw(graphics);
                  }
               }
            }

            // The fist effect is drawn from frame 6 to frame 16 but skipped when animFrame % 3 is
            // 1, that is on 7, 10, 13 and 16, which makes it flicker.
            if(this.weapon == 3 && this.action == "specialpower" && this.animFrame >= 6 && this.animFrame < 17) {
               if(this.animFrame % 3 != 1) {
                  graphics.drawImage(this.sp4Effect, this.fistEffectX, this.fistEffectY, Graphics.TOP | Graphics.LEFT);
               }

               // The fist image is drawn only on levels 5 and 6, where run() has loaded it.
               switch(this.level) {
               case 5:
                  graphics.drawImage(this.sp4Current, this.fistX, this.fistY, Graphics.TOP | Graphics.HCENTER);
                  break;
               case 6:
                  graphics.drawImage(this.sp4Current, this.fistX, this.fistY, Graphics.TOP | Graphics.HCENTER);
               }
            }

            // Back to screen coordinates for the HUD, which covers the top 45 px.
            graphics.translate(0, -84);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.screenWidth, 45);
            graphics.drawImage(this.topBar, this.screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(255, 255, 255);
            graphics.drawLine(0, 45, this.screenWidth, 45);
            // Health bonus sequence: the sign bobs until the player touches it, then health
            // refills by 1 per frame, then the player walks off to the right, and when past the
            // screen width the level is marked complete.
            if(this.healthBonus) {
               if(!this.healthCollected) {
                  // The bob moves one pixel every second frame of midlet.gameScreen.frameCount. It
                  // goes down to -6, turns, goes up to 1 and turns again.
                  if(this.midlet.gameScreen.frameCount % 2 == 0) {
                     if(!this.bobUp) {
                        --this.healthBob;
                     } else {
                        ++this.healthBob;
                     }
                  }

                  if(this.healthBob < -5) {
                     this.bobUp = true;
                  } else if(this.healthBob > 0) {
                     this.bobUp = false;
                  }

                  graphics.drawImage(this.healthSign, this.screenWidth / 2 + 50, this.screenHeight - 90 + this.healthBob, Graphics.VCENTER | Graphics.HCENTER);
                  // The pickup point is the sign's unbobbed centre, a 1x1 box. The player's box
                  // has 84 added to y to bring it from play-field into screen space, and the point
                  // must lie fully inside it.
                  this.healthCollected = this.checkCollision(graphics, this.spriteX + this.playerOffsetX, this.spriteY + 84, this.hitWidth, this.hitHeight, this.screenWidth / 2 + 50, this.screenHeight - 90, 1, 1);
                  // If health is already full, the refill step is skipped and the player starts
                  // walking off at once.
                  if(this.healthCollected && this.health == 94) {
                     this.playerState = 3;
                     this.animFrame = 0;
                     this.action = "right";
                  }
               } else if(this.health < 94) {
                  ++this.health;
                  if(this.midlet.gameScreen.frameCount % 2 == 0) {
                     graphics.setColor(255, 0, 0);
                     graphics.drawRect(72, 17, 96, 6);
                  }

                  if(this.health == 94) {
                     this.playerState = 3;
                     this.animFrame = 0;
                     this.action = "right";
                  }
               } else if(this.playerOffsetX < this.screenWidth) {
                  this.action = "right";
               } else {
                  this.healthBonus = false;
                  this.levelComplete = true;
                  this.healthCollected = false;
               }
            }

            // The red power bar is drawn at its current charge width, 94 px when full, only during
            // the boss fight.
            if(this.bossFight) {
               graphics.setColor(255, 0, 0);
               graphics.fillRect(73, 31, this.powerBar, 4);
            }

            graphics.drawImage(this.bottomBar, this.screenWidth / 2, this.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.setColor(0, 0, 0);
            // Framed meter box for the weapon's remaining uses, drawn on every frame. It is filled
            // only while a boss is active and a weapon is selected.
            graphics.fillRect(0, this.screenHeight - 23, 51, 6);
            graphics.setColor(255, 255, 255);
            graphics.drawRect(0, this.screenHeight - 23, 51, 6);
            if(this.bossActive) {
               switch(this.weapon) {
               case 0:
                  graphics.setColor(0, 244, 217);
                  // Fill width is 50 - uses * 10: 50 px with no uses, 20 px after three, 0 after
                  // five. The colour and name image show which weapon is selected.
                  graphics.fillRect(0, this.screenHeight - 21, 50 - this.samuraiUses * 10, 3);
                  graphics.drawImage(this.samuraiword, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                  break;
               case 1:
                  graphics.setColor(250, 227, 0);
                  graphics.fillRect(0, this.screenHeight - 21, 50 - this.ironballUses * 10, 3);
                  graphics.drawImage(this.ironballword, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                  break;
               case 2:
                  graphics.setColor(182, 128, 253);
                  graphics.fillRect(0, this.screenHeight - 21, 50 - this.nanchakuUses * 10, 3);
                  graphics.drawImage(this.nanchakuword, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                  break;
               case 3:
                  graphics.setColor(255, 73, 119);
                  graphics.fillRect(0, this.screenHeight - 21, 50 - this.fistUses * 10, 3);
                  graphics.drawImage(this.fistword, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
               }
            }

            // The timer blinks once it drops below ten.
            if(this.timeLeft >= 10 || this.timeLeft < 10 && this.frameCount % 2 == 0) {
               // drawNumber() centres the timer at mid-screen. Its y leaves the digit height plus
               // one pixel above the bottom edge.
               this.drawNumber(graphics, this.timeLeft, this.screenWidth / 2, this.screenHeight - this.digitHeight - 1);
            }

            // Shows how many enemies are left to beat. With a quota of 60 and 12 defeated it shows
            // 48.
            this.drawNumber(graphics, this.enemyQuota - this.enemiesDefeated, this.screenWidth - 20, this.screenHeight - 29);
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(25, 172, 15);
            // The green health bar is drawn last so that nothing covers it. Its width is the
            // health value itself.
            graphics.fillRect(73, 18, this.health, 4);
         }
      } else if(this.paused) {
         // While paused, the game state is untouched. Only a black band with PAUSED is drawn over
         // the last frame.
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
         graphics.setColor(133, 130, 121);
         graphics.drawString("PAUSED", this.screenWidth / 2, this.screenHeight / 2 - 7, Graphics.TOP | Graphics.HCENTER);
      }

   }

   /**
    * Returns true when the point box lies fully inside the target box, edges included. Example: a
    * box at (140,192) sized 35x50 covers x 140..175 and y 192..242, so a 1x1 point at (170,230)
    * fits because 170 >= 140, 171 <= 175, 230 >= 192 and 231 <= 242. At box x 130 the point fails,
    * because 171 > 165.
    */
   public final boolean checkCollision(Graphics graphics, int boxX, int boxY, int boxWidth, int boxHeight, int pointX, int pointY, int pointWidth, int pointHeight) {
      boolean inside = false;
      if(pointX >= boxX && pointX + pointWidth <= boxX + boxWidth && pointY >= boxY && pointY + pointHeight <= boxY + boxHeight) {
         inside = true;
      }

      return inside;
   }

   // Every 30 frames tries to bring in a random enemy and releases the bosses of earlier levels.
   public final void spawnEnemy() {
      // After a roll the timer restarts at 30 and counts down through 0 to -1. The next roll
      // therefore comes on the 32nd call.
      if(this.spawnTimer < 0) {
         // nextInt() % 4 lies in -3..3, and Math.abs folds it to 0..3, each about a quarter of the
         // time. If the chosen slot is busy, nothing spawns this time, but the timer still
         // restarts.
         this.spawnRoll = Math.abs(this.random.nextInt() % 4);
         // The first thug needs only its own slot to be free. The second and third thugs also wait
         // until the thrower has left.
         if(this.spawnRoll == 1 && !this.midlet.firstThug.active) {
            this.midlet.firstThug.active = true;
            this.midlet.firstThug.attacking = false;
            this.midlet.firstThug.knockedDown = false;
            // Subtracting scrollX puts x + scrollX at screenWidth + 50, that is 50 px past the
            // right edge. For example, with scrollX -200 and width 240, x is 490.
            this.midlet.firstThug.x = this.screenWidth + 50 - this.scrollX;
            this.midlet.firstThug.y = 121;
            ++this.enemiesSpawned;
            // The first spawn on a new boss level frees the previous level's boss object,
            // releasing it and then nulling the midlet's reference. A boss level of 2 frees
            // nothing.
            switch(this.bossLevel) {
            case 3:
               if(this.midlet.levelTwoBoss != null) {
                  this.midlet.levelTwoBoss.release();
               }

               if(this.midlet.levelTwoBoss != null) {
                  this.midlet.levelTwoBoss = null;
               }
               break;
            case 4:
               if(this.midlet.levelThreeBoss != null) {
                  this.midlet.levelThreeBoss.release();
               }

               if(this.midlet.levelThreeBoss != null) {
                  this.midlet.levelThreeBoss = null;
               }
               break;
            case 5:
               if(this.midlet.levelFourBoss != null) {
                  this.midlet.levelFourBoss.release();
               }

               if(this.midlet.levelFourBoss != null) {
                  this.midlet.levelFourBoss = null;
               }
               break;
            case 6:
               if(this.midlet.levelFiveBoss != null) {
                  this.midlet.levelFiveBoss.release();
               }

               if(this.midlet.levelFiveBoss != null) {
                  this.midlet.levelFiveBoss = null;
               }
            }

            // Lets the VM reclaim the released boss's images right away.
            System.gc();
         } else if(this.spawnRoll == 2 && !this.midlet.secondThug.active && !this.midlet.thrower.active) {
            this.midlet.secondThug.active = true;
            this.midlet.secondThug.attacking = false;
            this.midlet.secondThug.knockedDown = false;
            this.midlet.secondThug.x = this.screenWidth + 50 - this.scrollX;
            this.midlet.secondThug.y = 121;
            ++this.enemiesSpawned;
            switch(this.bossLevel) {
            case 3:
               if(this.midlet.levelTwoBoss != null) {
                  this.midlet.levelTwoBoss.release();
               }

               if(this.midlet.levelTwoBoss != null) {
                  this.midlet.levelTwoBoss = null;
               }
               break;
            case 4:
               if(this.midlet.levelThreeBoss != null) {
                  this.midlet.levelThreeBoss.release();
               }

               if(this.midlet.levelThreeBoss != null) {
                  this.midlet.levelThreeBoss = null;
               }
               break;
            case 5:
               if(this.midlet.levelFourBoss != null) {
                  this.midlet.levelFourBoss.release();
               }

               if(this.midlet.levelFourBoss != null) {
                  this.midlet.levelFourBoss = null;
               }
               break;
            case 6:
               if(this.midlet.levelFiveBoss != null) {
                  this.midlet.levelFiveBoss.release();
               }

               if(this.midlet.levelFiveBoss != null) {
                  this.midlet.levelFiveBoss = null;
               }
            }

            System.gc();
         } else if(this.spawnRoll == 3 && !this.midlet.thirdThug.active && !this.midlet.thrower.active) {
            this.midlet.thirdThug.active = true;
            this.midlet.thirdThug.attacking = false;
            this.midlet.thirdThug.knockedDown = false;
            this.midlet.thirdThug.x = this.screenWidth + 50 - this.scrollX;
            this.midlet.thirdThug.y = 121;
            ++this.enemiesSpawned;
            switch(this.bossLevel) {
            case 3:
               if(this.midlet.levelTwoBoss != null) {
                  this.midlet.levelTwoBoss.release();
               }

               if(this.midlet.levelTwoBoss != null) {
                  this.midlet.levelTwoBoss = null;
               }
               break;
            case 4:
               if(this.midlet.levelThreeBoss != null) {
                  this.midlet.levelThreeBoss.release();
               }

               if(this.midlet.levelThreeBoss != null) {
                  this.midlet.levelThreeBoss = null;
               }
               break;
            case 5:
               if(this.midlet.levelFourBoss != null) {
                  this.midlet.levelFourBoss.release();
               }

               if(this.midlet.levelFourBoss != null) {
                  this.midlet.levelFourBoss = null;
               }
               break;
            case 6:
               if(this.midlet.levelFiveBoss != null) {
                  this.midlet.levelFiveBoss.release();
               }

               if(this.midlet.levelFiveBoss != null) {
                  this.midlet.levelFiveBoss = null;
               }
            }

            System.gc();
         } else if(this.spawnRoll == 0 && !this.midlet.thrower.active) {
            this.midlet.thrower.active = true;
            this.midlet.thrower.attacking = false;
            this.midlet.thrower.entering = true;
            this.midlet.thrower.x = 100 - this.scrollX + this.screenWidth;
            this.midlet.thrower.y = 118;
            // The thrower starts with a 60-frame throw delay, and its projectile starts at its own
            // x with y 159 and ends 2 px further right.
            this.midlet.thrower.throwDelay = 60;
            this.midlet.thrower.projectileX = this.midlet.thrower.x;
            this.midlet.thrower.projectileEndX = this.midlet.thrower.x + 2;
            this.midlet.thrower.projectileY = 159;
            this.midlet.thrower.phase = 1;
            ++this.enemiesSpawned;
            switch(this.bossLevel) {
            case 3:
               if(this.midlet.levelTwoBoss != null) {
                  this.midlet.levelTwoBoss.release();
               }

               if(this.midlet.levelTwoBoss != null) {
                  this.midlet.levelTwoBoss = null;
               }
               break;
            case 4:
               if(this.midlet.levelThreeBoss != null) {
                  this.midlet.levelThreeBoss.release();
               }

               if(this.midlet.levelThreeBoss != null) {
                  this.midlet.levelThreeBoss = null;
               }
               break;
            case 5:
               if(this.midlet.levelFourBoss != null) {
                  this.midlet.levelFourBoss.release();
               }

               if(this.midlet.levelFourBoss != null) {
                  this.midlet.levelFourBoss = null;
               }
               break;
            case 6:
               if(this.midlet.levelFiveBoss != null) {
                  this.midlet.levelFiveBoss.release();
               }

               if(this.midlet.levelFiveBoss != null) {
                  this.midlet.levelFiveBoss = null;
               }
            }

            System.gc();
         }

         // Restarted after every attempt, whether or not anything spawned.
         this.spawnTimer = 30;
      } else {
         --this.spawnTimer;
      }

   }

   /**
    * Opening animation. In state 0 it alternates the two back-turned frames until animFrame passes
    * 80. In state 1 it shows the turn until animFrame passes 82, then sets introDone and leaves
    * playerState at 1, so play starts standing.
    */
   public final void updateIntro() {
      switch(this.playerState) {
      case 0:
         if(this.idleFrame < 4) {
            this.playerSprite = this.standBack1;
         } else {
            this.playerSprite = this.standBack2;
         }

         ++this.idleFrame;
         if(this.idleFrame >= 8) {
            this.idleFrame = 0;
         }

         // Done naturally, the idle ends at animFrame 81, and the turn then shows for two frames
         // (82 and 83). Key 6 sets animFrame to 80 and the state to 1, which gives three turn
         // frames.
         ++this.animFrame;
         if(this.animFrame > 80) {
            ++this.playerState;
         }
         break;
      case 1:
         this.playerSprite = this.turn;
         ++this.animFrame;
         if(this.animFrame > 82) {
            // animFrame goes back to 0 so the standing state starts its own cycle from the
            // beginning.
            this.animFrame = 0;
            this.introDone = true;
         }
      }

   }

   /**
    * Player state machine, one step per frame. Each state picks the sprite, its position and body
    * box from animFrame, sets attackCommand and the strike box on striking frames, advances
    * animFrame and changes state at the end of its sequence. States 3 and 4 depend on the enemies'
    * attacking flags.
    */
   public final void updatePlayer() {
      switch(this.playerState) {
      // Jump: it lasts 16 frames. A strike is possible from frame 6 to frame 13, but it fires only
      // on frame 6, so the punch or kick must already be requested by then to land a hit.
      case 0:
         if(this.animFrame < 2) {
            this.playerSprite = this.jump1;
            this.spriteX = 9;
            this.spriteY = 81;
            this.hitWidth = 30;
            this.hitHeight = 50;
            this.attackCommand = "";
         } else if(this.animFrame < 6) {
            this.spriteX = 9;
            this.spriteY = 96;
            this.playerSprite = this.jump2;
            this.hitWidth = 30;
            this.hitHeight = 40;
            this.attackCommand = "";
         } else if(this.animFrame < 14) {
            if(this.action == "punch") {
               this.playerSprite = this.jumpPunch;
               this.spriteX = 9;
               this.spriteY = 96;
               this.hitWidth = 30;
               this.hitHeight = 40;
               this.attackX = this.spriteX + 37;
               this.attackY = this.spriteY + 27;
               this.attackWidth = 10;
               this.attackHeight = 5;
               // Only the first frame of the strike pose is tested against enemies.
               if(this.animFrame == 6) {
                  this.attackCommand = "fire";
               } else {
                  this.attackCommand = "";
               }
            } else if(this.action == "kick") {
               this.playerSprite = this.jumpKick;
               this.spriteX = 9;
               this.spriteY = 90;
               this.hitWidth = 30;
               this.hitHeight = 40;
               this.attackX = this.spriteX + 47;
               this.attackY = this.spriteY + 33;
               this.attackWidth = 8;
               this.attackHeight = 8;
               if(this.animFrame == 6) {
                  this.attackCommand = "fire";
               } else {
                  this.attackCommand = "";
               }
            } else {
               this.spriteX = 9;
               this.spriteY = 81;
               this.playerSprite = this.jump2;
               this.hitWidth = 30;
               this.hitHeight = 40;
               this.attackCommand = "";
            }
         } else if(this.animFrame < 16) {
            this.spriteX = 9;
            this.spriteY = 96;
            this.playerSprite = this.jump2;
            this.hitWidth = 30;
            this.hitHeight = 40;
            this.action = "";
            this.attackCommand = "";
         }

         // On landing, the player goes back to standing, or straight into the hit state if any
         // thug is attacking at that moment. The thrower is not counted here.
         ++this.animFrame;
         if(this.animFrame >= 16) {
            if(!this.midlet.firstThug.attacking && !this.midlet.secondThug.attacking && !this.midlet.thirdThug.attacking) {
               this.playerState = 1;
            } else {
               this.playerState = 4;
            }

            this.animFrame = 0;
         }
         break;
      // Standing state. A requested punch, kick or special power plays from the current animFrame;
      // otherwise the idle loop runs. animFrame is not reset when an action is requested, so a
      // punch picks up wherever the idle cycle left it (1 to 7).
      case 1:
         if(this.action == "punch") {
            if(this.animFrame < 4) {
               this.playerSprite = this.punch1;
               this.hitWidth = 38;
               this.hitHeight = 50;
               this.attackCommand = "";
            } else if(this.animFrame < 6) {
               this.playerSprite = this.punch2;
               this.hitWidth = 38;
               this.hitHeight = 50;
               this.attackCommand = "";
            } else if(this.animFrame < 14) {
               this.playerSprite = this.punch3;
               this.hitWidth = 60;
               this.hitHeight = 40;
               this.attackX = 50 + this.spriteX;
               this.attackY = 15 + this.spriteY;
               this.attackWidth = 10;
               this.attackHeight = 7;
               if(this.animFrame == 6) {
                  this.attackCommand = "fire";
                  if(this.midlet.firstThug.attacking || this.midlet.thrower.attacking || this.midlet.secondThug.attacking || this.midlet.thirdThug.attacking) {
                     this.attackX = 50 + this.spriteX;
                  }
               } else {
                  this.attackCommand = "";
               }
            } else if(this.animFrame < 16) {
               this.playerSprite = this.punch2;
               this.hitWidth = 38;
               this.hitHeight = 50;
               this.attackCommand = "";
            }

            ++this.animFrame;
            // After the 16th frame the action ends. If any enemy, including the thrower, is
            // attacking, the player goes straight into the hit state.
            if(this.animFrame >= 16) {
               this.animFrame = 0;
               this.action = "";
               if(this.midlet.firstThug.attacking || this.midlet.thrower.attacking || this.midlet.secondThug.attacking || this.midlet.thirdThug.attacking) {
                  this.playerState = 4;
               }
            }

            // The position is set after the frame is chosen, so the strike box on a given frame
            // uses the position left by the frame before. That position is already 6 and 115 by
            // frame 6.
            this.spriteX = 6;
            this.spriteY = 115;
         } else if(this.action == "kick") {
            if(this.animFrame < 4) {
               this.playerSprite = this.kick1;
               this.hitWidth = 30;
               this.hitHeight = 50;
               this.attackCommand = "";
            } else if(this.animFrame < 6) {
               this.playerSprite = this.kick2;
               this.hitWidth = 30;
               this.hitHeight = 50;
               this.attackCommand = "";
            } else if(this.animFrame < 10) {
               this.playerSprite = this.kick3;
               this.hitWidth = 42;
               this.hitHeight = 50;
               this.attackX = this.spriteX + 32;
               this.attackY = this.spriteY + 18;
               this.attackWidth = 10;
               this.attackHeight = 25;
               if(this.animFrame == 6) {
                  this.attackCommand = "fire";
               } else {
                  this.attackCommand = "";
               }
            } else if(this.animFrame < 16) {
               this.playerSprite = this.kick4;
               this.hitWidth = 65;
               this.hitHeight = 50;
               this.attackX = this.spriteX + 53;
               this.attackY = this.spriteY + 13;
               this.attackWidth = 8;
               this.attackHeight = 8;
               if(this.animFrame == 10) {
                  this.attackCommand = "fire";
               } else {
                  this.attackCommand = "";
               }
            } else if(this.animFrame < 18) {
               this.playerSprite = this.kick3;
               this.hitWidth = 42;
               this.hitHeight = 50;
               this.attackCommand = "";
            }

            ++this.animFrame;
            if(this.animFrame >= 18) {
               this.animFrame = 0;
               this.action = "";
               if(this.midlet.firstThug.attacking || this.midlet.thrower.attacking || this.midlet.secondThug.attacking || this.midlet.thirdThug.attacking) {
                  this.playerState = 4;
               }
            }

            this.spriteX = 11;
            this.spriteY = 110;
         } else if(this.action == "specialpower") {
            if(this.level == 2) {
               if(this.animFrame < 2) {
                  this.playerSprite = this.punch1;
                  this.hitWidth = 38;
                  this.hitHeight = 50;
               } else if(this.animFrame < 4) {
                  this.playerSprite = this.sp1PowerImg1;
               } else if(this.animFrame < 8) {
                  this.playerSprite = this.sp1PowerImg2;
                  // From frame 4 on, powerActive hands the projectile to updateSpecialPower(),
                  // which keeps it moving after this 10-frame animation has ended.
                  this.powerActive = true;
               } else if(this.animFrame < 10) {
                  this.playerSprite = this.punch1;
                  this.hitWidth = 38;
                  this.hitHeight = 50;
               }

               ++this.animFrame;
               if(this.animFrame >= 10) {
                  this.animFrame = 0;
                  this.action = "";
               }

               this.spriteX = 6;
               this.spriteY = 115;
            } else {
               // Each weapon's animation ends the same way: action is cleared, its use counter
               // rises, and at five uses the weapon is dropped and another owned weapon with uses
               // left is picked, in an order set per weapon. If none is left, the weapon becomes
               // -1.
               switch(this.weapon) {
               case 0:
                  if(this.animFrame < 4) {
                     this.playerSprite = this.sp2Img1;
                     this.hitWidth = 50;
                     this.hitHeight = 55;
                     this.attackCommand = "";
                  } else if(this.animFrame < 8) {
                     this.playerSprite = this.sp2Img2;
                     this.hitWidth = 50;
                     this.hitHeight = 60;
                     this.attackCommand = "";
                  } else if(this.animFrame < 10) {
                     this.playerSprite = this.sp2Img3;
                     this.hitWidth = 50;
                     this.hitHeight = 55;
                     this.attackCommand = "";
                  } else if(this.animFrame < 14) {
                     // The samurai strike fires on every frame from 10 to 13, with powerActive set
                     // so the bar drains during the slash.
                     this.playerSprite = this.sp2Img4;
                     this.hitWidth = 45;
                     this.hitHeight = 50;
                     this.attackX = this.spriteX + 65;
                     this.attackY = this.spriteY + 30;
                     this.attackWidth = 5;
                     this.attackHeight = 2;
                     this.attackCommand = "fire";
                     this.powerActive = true;
                  } else if(this.animFrame < 16) {
                     this.playerSprite = this.sp2Img2;
                     this.hitWidth = 50;
                     this.hitHeight = 60;
                     this.attackCommand = "";
                     this.powerActive = false;
                  }

                  // Example: after the fifth samurai use, with the ironball owned and unused,
                  // weapon becomes 1. With no other weapon left it becomes -1 and the meter is
                  // hidden.
                  ++this.animFrame;
                  if(this.animFrame >= 16) {
                     this.animFrame = 0;
                     this.action = "";
                     ++this.samuraiUses;
                     if(this.samuraiUses >= 5) {
                        this.hasSamurai = false;
                        if(this.hasIronball && this.ironballUses < 5) {
                           this.weapon = 1;
                        } else if(this.hasFist && this.fistUses < 5) {
                           this.weapon = 3;
                        } else if(this.hasNanchaku && this.nanchakuUses < 5) {
                           this.weapon = 2;
                        } else {
                           this.weapon = -1;
                        }
                     }
                  }

                  this.spriteX = 6;
                  this.spriteY = 95;
                  break;
               // Ironball: there are two stomps, at frames 8-11 and 16-19, each with a crack that
               // changes image halfway through. Only the first stomp sets attackCommand to "fire".
               case 1:
                  if(this.animFrame < 2) {
                     this.playerSprite = this.sp3Img1;
                     this.hitWidth = 50;
                     this.hitHeight = 57;
                     this.attackCommand = "";
                  } else if(this.animFrame < 4) {
                     this.playerSprite = this.sp3Img2;
                     this.hitWidth = 50;
                     this.hitHeight = 57;
                     this.attackCommand = "";
                  } else if(this.animFrame < 6) {
                     this.playerSprite = this.sp3Img3;
                     this.hitWidth = 60;
                     this.hitHeight = 67;
                     this.attackCommand = "";
                  } else if(this.animFrame < 8) {
                     this.playerSprite = this.sp3Img4;
                     this.hitWidth = 90;
                     this.hitHeight = 42;
                     this.attackCommand = "";
                  } else if(this.animFrame < 12) {
                     this.playerSprite = this.sp3Img5;
                     this.hitWidth = 95;
                     this.hitHeight = 42;
                     this.attackX = this.spriteX + 86;
                     this.attackY = this.spriteY + 50;
                     this.attackWidth = 10;
                     this.attackHeight = 1;
                     this.attackCommand = "fire";
                     this.powerActive = true;
                     // The crack position includes playerOffsetX because paint draws it as stored,
                     // unlike the strike box.
                     this.crackX = this.spriteX + this.playerOffsetX + 77;
                     this.crackY = this.spriteY + 61;
                     if(this.animFrame < 10) {
                        this.sp3Crack = this.crack1;
                     } else {
                        this.sp3Crack = this.crack2;
                     }
                  } else if(this.animFrame < 14) {
                     this.playerSprite = this.sp3Img6;
                     this.hitWidth = 70;
                     this.hitHeight = 42;
                     this.attackCommand = "";
                  } else if(this.animFrame < 16) {
                     this.playerSprite = this.sp3Img7;
                     this.hitWidth = 50;
                     this.hitHeight = 65;
                     this.attackCommand = "";
                  } else if(this.animFrame < 20) {
                     this.playerSprite = this.sp3Img8;
                     this.hitWidth = 85;
                     this.hitHeight = 52;
                     this.attackCommand = "";
                     this.crackX = this.spriteX + this.playerOffsetX + 71;
                     this.crackY = this.spriteY + 61;
                     if(this.animFrame < 18) {
                        this.sp3Crack = this.crack1;
                        this.blurX = this.spriteX + this.playerOffsetX + 41;
                        this.blurY = this.spriteY + 8;
                     } else {
                        this.sp3Crack = this.crack2;
                     }
                  } else if(this.animFrame < 22) {
                     this.playerSprite = this.sp3Img9;
                     this.hitWidth = 40;
                     this.hitHeight = 55;
                     this.attackCommand = "";
                  }

                  ++this.animFrame;
                  if(this.animFrame >= 22) {
                     this.animFrame = 0;
                     this.action = "";
                     ++this.ironballUses;
                     if(this.ironballUses >= 5) {
                        this.hasIronball = false;
                        if(this.hasSamurai && this.samuraiUses < 5) {
                           this.weapon = 0;
                        } else if(this.hasFist && this.fistUses < 5) {
                           this.weapon = 3;
                        } else if(this.hasNanchaku && this.nanchakuUses < 5) {
                           this.weapon = 2;
                        } else {
                           this.weapon = -1;
                        }
                     }
                  }

                  this.spriteX = -1;
                  this.spriteY = 99;
                  break;
               // Nanchaku: 30 frames with two striking windows, frames 4-5 and 20-21. Each window
               // sets powerActive, so the bar drains in both.
               case 2:
                  if(this.animFrame < 4) {
                     this.playerSprite = this.sp5Img1;
                     this.hitWidth = 60;
                     this.hitHeight = 55;
                     this.attackCommand = "";
                  } else if(this.animFrame < 6) {
                     this.playerSprite = this.sp5Img2;
                     this.hitWidth = 45;
                     this.hitHeight = 55;
                     this.attackX = this.spriteX + 70;
                     this.attackY = this.spriteY + 20;
                     this.attackWidth = 5;
                     this.attackHeight = 5;
                     this.attackCommand = "fire";
                     this.powerActive = true;
                  } else if(this.animFrame < 10) {
                     this.playerSprite = this.sp5Img3;
                     this.hitWidth = 45;
                     this.hitHeight = 55;
                     this.attackCommand = "";
                  } else if(this.animFrame < 16) {
                     this.playerSprite = this.sp5Img4;
                     this.hitWidth = 45;
                     this.hitHeight = 55;
                     this.attackCommand = "";
                  } else if(this.animFrame < 20) {
                     this.playerSprite = this.sp5Img5;
                     this.hitWidth = 55;
                     this.hitHeight = 52;
                     this.attackCommand = "";
                  } else if(this.animFrame < 22) {
                     this.playerSprite = this.sp5Img6;
                     this.hitWidth = 55;
                     this.hitHeight = 52;
                     this.attackX = this.spriteX + 70;
                     this.attackY = this.spriteY + 25;
                     this.attackWidth = 5;
                     this.attackHeight = 5;
                     this.attackCommand = "fire";
                     this.powerActive = true;
                  } else if(this.animFrame < 26) {
                     this.playerSprite = this.sp5Img7;
                     this.hitWidth = 35;
                     this.hitHeight = 57;
                     this.attackCommand = "";
                  } else if(this.animFrame < 30) {
                     this.playerSprite = this.sp5Img8;
                     this.hitWidth = 30;
                     this.hitHeight = 57;
                     this.attackCommand = "";
                  }

                  ++this.animFrame;
                  if(this.animFrame >= 30) {
                     this.animFrame = 0;
                     this.action = "";
                     ++this.nanchakuUses;
                     if(this.nanchakuUses >= 5) {
                        this.hasNanchaku = false;
                        if(this.hasFist && this.fistUses < 5) {
                           this.weapon = 3;
                        } else if(this.hasIronball && this.ironballUses < 5) {
                           this.weapon = 1;
                        } else if(this.hasSamurai && this.samuraiUses < 5) {
                           this.weapon = 0;
                        } else {
                           this.weapon = -1;
                        }
                     }
                  }

                  this.spriteX = 6;
                  this.spriteY = 100;
                  break;
               // Fist: from frame 4 to frame 17 the player holds the punch pose and every frame
               // fires. The thrown fist moves forward on odd frames 5 to 15, 53 px to 113 px ahead
               // of the player, and the strike box follows it.
               case 3:
                  if(this.animFrame < 2) {
                     this.playerSprite = this.punch1;
                     this.hitWidth = 38;
                     this.hitHeight = 50;
                  } else if(this.animFrame < 4) {
                     this.playerSprite = this.punch2;
                     this.hitWidth = 38;
                     this.hitHeight = 50;
                     this.attackCommand = "";
                  } else if(this.animFrame < 18) {
                     this.playerSprite = this.punch3;
                     this.hitWidth = 60;
                     this.hitHeight = 40;
                     // Even frames keep the previous fist position and image, so the fist moves in
                     // steps of two frames.
                     switch(this.animFrame) {
                     case 5:
                        this.sp4Current = this.sp4Img3;
                        this.fistX = this.spriteX + this.playerOffsetX + 53;
                        this.fistY = this.spriteY - 1;
                        // fistX includes playerOffsetX for drawing, so it is subtracted back out
                        // to give the strike box the same basis as the other strikes.
                        this.attackX = this.fistX - this.playerOffsetX + 5;
                        this.attackY = this.fistY + 10;
                        this.attackWidth = 20;
                        this.attackHeight = 30;
                        break;
                     case 7:
                        this.sp4Current = this.sp4Img4;
                        this.fistX = this.spriteX + this.playerOffsetX + 66;
                        this.fistY = this.spriteY - 1;
                        this.attackX = this.fistX - this.playerOffsetX + 5;
                        this.attackY = this.fistY + 10;
                        this.attackWidth = 20;
                        this.attackHeight = 30;
                        break;
                     case 9:
                        this.sp4Current = this.sp4Img5;
                        this.fistX = this.spriteX + this.playerOffsetX + 80;
                        this.fistY = this.spriteY - 1;
                        this.attackX = this.fistX - this.playerOffsetX + 5;
                        this.attackY = this.fistY + 10;
                        this.attackWidth = 20;
                        this.attackHeight = 30;
                        break;
                     case 11:
                        this.sp4Current = this.sp4Img6;
                        this.fistX = this.spriteX + this.playerOffsetX + 93;
                        this.fistY = this.spriteY - 1;
                        this.attackX = this.fistX - this.playerOffsetX + 5;
                        this.attackY = this.fistY + 10;
                        this.attackWidth = 20;
                        this.attackHeight = 30;
                        break;
                     case 13:
                        this.sp4Current = this.sp4FistImg1;
                        this.fistX = this.spriteX + this.playerOffsetX + 100;
                        this.fistY = this.spriteY - 1;
                        this.attackX = this.fistX - this.playerOffsetX + 5;
                        this.attackY = this.fistY + 10;
                        this.attackWidth = 20;
                        this.attackHeight = 30;
                        break;
                     case 15:
                        this.sp4Current = this.sp4FistImg2;
                        this.fistX = this.spriteX + this.playerOffsetX + 113;
                        this.fistY = this.spriteY - 1;
                        this.attackX = this.fistX - this.playerOffsetX + 5;
                        this.attackY = this.fistY + 10;
                        this.attackWidth = 20;
                        this.attackHeight = 30;
                        break;
                     default:
                        break;
                     }

                     this.fistEffectX = this.spriteX + this.playerOffsetX + 35;
                     this.fistEffectY = this.spriteY + 5;
                     this.attackCommand = "fire";
                     this.powerActive = true;
                     // This sets sp4Img1 when animFrame % 3 is 2 and sp4Img2 when it is 0, and
                     // leaves the image unchanged when the remainder is 1.
                     if(this.animFrame % 3 - 1 == 1) {
                        this.sp4Effect = this.sp4Img1;
                     }

                     if(this.animFrame % 3 - 1 == -1) {
                        this.sp4Effect = this.sp4Img2;
                     }
                  } else if(this.animFrame < 20) {
                     this.playerSprite = this.punch2;
                     this.hitWidth = 38;
                     this.hitHeight = 50;
                     this.attackCommand = "";
                  } else if(this.animFrame < 22) {
                     this.playerSprite = this.punch1;
                     this.hitWidth = 38;
                     this.hitHeight = 50;
                  }

                  ++this.animFrame;
                  if(this.animFrame >= 22) {
                     this.animFrame = 0;
                     this.action = "";
                     ++this.fistUses;
                     if(this.fistUses >= 5) {
                        this.hasFist = false;
                        if(this.hasIronball && this.ironballUses < 5) {
                           this.weapon = 1;
                        } else if(this.hasSamurai && this.samuraiUses < 5) {
                           this.weapon = 0;
                        } else if(this.hasNanchaku && this.nanchakuUses < 5) {
                           this.weapon = 2;
                        } else {
                           this.weapon = -1;
                        }
                     }
                  }

                  this.spriteX = 6;
                  this.spriteY = 115;
               }
            }
         } else {
            // Idle: the counter wraps back to 1 rather than 0, so after the first pass stand1
            // shows for three frames and stand2 for four.
            if(this.animFrame < 4) {
               this.playerSprite = this.stand1;
            } else {
               this.playerSprite = this.stand2;
            }

            // Retreat: the player moves back 4 px per frame and the world scrolls back 4 px with
            // it. On the frame that reaches offset 0, no scrolling happens.
            if(this.retreating) {
               this.playerOffsetX -= 4;
               if(this.playerOffsetX <= 0) {
                  this.playerOffsetX = 0;
                  this.retreating = false;
               } else {
                  this.scrollX += 4;
               }

               // Moves the tile that left the screen to the other side of the visible one.
               if(this.level % 2 == 0) {
                  // Moving left, the tile whose left edge is on screen has the tile behind it
                  // placed on its left. For example, with the third tile's edge visible, the
                  // second tile is put 528 px before it on even levels, or one screen width before
                  // it on odd levels.
                  if(this.bgFirstX + this.scrollX >= 0 && this.bgFirstX + this.scrollX < this.screenWidth) {
                     this.bgThirdX = this.bgFirstX - 528;
                  } else if(this.bgSecondX + this.scrollX >= 0 && this.bgSecondX + this.scrollX < this.screenWidth) {
                     this.bgFirstX = this.bgSecondX - 528;
                  } else if(this.bgThirdX + this.scrollX >= 0 && this.bgThirdX + this.scrollX < this.screenWidth) {
                     this.bgSecondX = this.bgThirdX - 528;
                  }
               } else if(this.bgFirstX + this.scrollX >= 0 && this.bgFirstX + this.scrollX < this.screenWidth) {
                  this.bgThirdX = this.bgFirstX - this.screenWidth;
               } else if(this.bgSecondX + this.scrollX >= 0 && this.bgSecondX + this.scrollX < this.screenWidth) {
                  this.bgFirstX = this.bgSecondX - this.screenWidth;
               } else if(this.bgThirdX + this.scrollX >= 0 && this.bgThirdX + this.scrollX < this.screenWidth) {
                  this.bgSecondX = this.bgThirdX - this.screenWidth;
               }
            }

            // Once per 7-frame idle cycle the enemies are checked, and any enemy attacking,
            // thrower included, sends the player into the hit state.
            ++this.animFrame;
            if(this.animFrame > 7) {
               this.animFrame = 1;
               if(this.midlet.firstThug.attacking || this.midlet.thrower.attacking || this.midlet.secondThug.attacking || this.midlet.thirdThug.attacking) {
                  this.playerState = 4;
               }
            }

            this.spriteX = 10;
            this.spriteY = 108;
            this.hitWidth = 35;
            this.hitHeight = 50;
            this.attackCommand = "";
         }
         break;
      // Duck: the first two frames show the crouch-down image. After that animFrame loops from 2
      // to 17, so the crouch-down image is not shown again while ducking.
      case 2:
         if(this.animFrame < 2) {
            this.playerSprite = this.duck1;
            this.spriteX = -3;
            this.spriteY = 115;
            this.hitWidth = 45;
            this.hitHeight = 50;
            this.attackCommand = "";
         } else if(this.action == "punch") {
            if(this.animFrame >= 6 && this.animFrame < 14) {
               this.playerSprite = this.duckPunch;
               if(this.animFrame == 6) {
                  this.attackCommand = "fire";
               } else {
                  this.attackCommand = "";
               }
            } else if(this.animFrame >= 14) {
               this.action = "";
            }

            this.hitWidth = 35;
            this.hitHeight = 35;
            this.attackX = 40 + this.spriteX;
            this.attackY = 30 + this.spriteY;
            this.attackWidth = 10;
            this.attackHeight = 10;
         } else if(this.action == "kick") {
            if(this.animFrame >= 6 && this.animFrame < 8) {
               this.playerSprite = this.duckKick1;
               this.hitWidth = 30;
               this.hitHeight = 35;
               this.attackCommand = "";
            } else if(this.animFrame >= 8 && this.animFrame < 14) {
               this.playerSprite = this.duckKick2;
               this.hitWidth = 30;
               this.hitHeight = 35;
               this.attackX = 45 + this.spriteX;
               this.attackY = 45 + this.spriteY;
               this.attackWidth = 3;
               this.attackHeight = 5;
               if(this.animFrame == 8) {
                  this.attackCommand = "fire";
               } else {
                  this.attackCommand = "";
               }
            } else if(this.animFrame >= 14 && this.animFrame < 16) {
               this.playerSprite = this.duckKick1;
               this.hitWidth = 30;
               this.hitHeight = 35;
               this.attackCommand = "";
            } else if(this.animFrame >= 16) {
               this.action = "";
               this.attackCommand = "";
            }
         } else {
            this.spriteX = -4;
            this.spriteY = 115;
            this.playerSprite = this.duck2;
            this.hitWidth = 40;
            this.hitHeight = 60;
            this.attackCommand = "";
         }

         ++this.animFrame;
         if(this.animFrame >= 18) {
            this.animFrame = 2;
         }
         break;
      // Walk: it runs only while no enemy is attacking. Otherwise the player drops back to
      // standing, which is where the hit state can start.
      case 3:
         if(!this.midlet.firstThug.attacking && !this.midlet.thrower.attacking && !this.midlet.secondThug.attacking && !this.midlet.thirdThug.attacking) {
            // Five walk frames of three game frames each. Each frame has a slightly different y
            // and body width.
            if(this.animFrame < 3) {
               this.playerSprite = this.walk1;
               this.spriteX = 20;
               this.spriteY = 115;
               this.hitWidth = 23;
               this.hitHeight = 50;
            } else if(this.animFrame < 6) {
               this.playerSprite = this.walk2;
               this.spriteX = 20;
               this.spriteY = 115;
               this.hitWidth = 23;
               this.hitHeight = 50;
            } else if(this.animFrame < 9) {
               this.playerSprite = this.walk3;
               this.spriteX = 20;
               this.spriteY = 115;
               this.hitWidth = 27;
               this.hitHeight = 50;
            } else if(this.animFrame < 12) {
               this.playerSprite = this.walk4;
               this.spriteX = 20;
               this.spriteY = 116;
               this.hitWidth = 23;
               this.hitHeight = 50;
            } else if(this.animFrame < 15) {
               this.playerSprite = this.walk5;
               this.spriteX = 21;
               this.spriteY = 114;
               this.hitWidth = 23;
               this.hitHeight = 50;
            }

            // This check reaches the hit state only for thugs; the whole walk block is already
            // skipped while any enemy is attacking.
            ++this.animFrame;
            if(this.animFrame >= 15) {
               this.animFrame = 0;
               if(this.midlet.firstThug.attacking || this.midlet.secondThug.attacking || this.midlet.thirdThug.attacking) {
                  this.playerState = 4;
               }
            }

            this.attackCommand = "";
            if(this.bossActive) {
               // Scroll until the boss is on screen, then walk the player towards it.
               switch(this.bossLevel) {
               case 2:
                  // The boss's right edge plus 60 px must be on screen before the player walks.
                  // Until then the world scrolls 2 px per frame and the boss offset moves with it.
                  // Example: at 244 on a 240-px screen, three scroll frames bring it to 238, and
                  // walking starts.
                  if(this.midlet.levelTwoBoss.x + this.midlet.levelTwoBoss.offset + this.midlet.levelTwoBoss.sprite.getWidth() + 60 > 0 && this.midlet.levelTwoBoss.x + this.midlet.levelTwoBoss.offset + this.midlet.levelTwoBoss.sprite.getWidth() + 60 < this.screenWidth) {
                     this.playerOffsetX += 2;
                     // The first time the player reaches offset 70 the fight begins, the forced
                     // walk ends and the player stands. During the fight a held walk stops at 90.
                     if(!this.bossFight && this.playerOffsetX >= 70) {
                        this.playerOffsetX = 70;
                        this.bossFight = true;
                        this.playerState = 1;
                        this.autoWalk = false;
                     } else if(this.bossFight && this.playerOffsetX >= 90) {
                        this.playerOffsetX = 90;
                        this.playerState = 1;
                     }
                  } else {
                     this.scrollX -= 2;
                     this.midlet.levelTwoBoss.offset -= 2;
                  }
                  break;
               case 3:
                  if(this.midlet.levelThreeBoss.x + this.midlet.levelThreeBoss.offset + this.midlet.levelThreeBoss.sprite.getWidth() + 60 > 0 && this.midlet.levelThreeBoss.x + this.midlet.levelThreeBoss.offset + this.midlet.levelThreeBoss.sprite.getWidth() + 60 < this.screenWidth) {
                     this.playerOffsetX += 2;
                     if(!this.bossFight && this.playerOffsetX >= 70) {
                        this.playerOffsetX = 70;
                        this.bossFight = true;
                        this.playerState = 1;
                        this.autoWalk = false;
                     } else if(this.bossFight && this.playerOffsetX >= 90) {
                        this.playerOffsetX = 90;
                        this.playerState = 1;
                     }
                  } else {
                     this.scrollX -= 2;
                     this.midlet.levelThreeBoss.offset -= 2;
                  }
                  break;
               case 4:
                  if(this.midlet.levelFourBoss.x + this.midlet.levelFourBoss.offset + this.midlet.levelFourBoss.sprite.getWidth() + 60 > 0 && this.midlet.levelFourBoss.x + this.midlet.levelFourBoss.offset + this.midlet.levelFourBoss.sprite.getWidth() + 60 < this.screenWidth) {
                     this.playerOffsetX += 2;
                     if(!this.bossFight && this.playerOffsetX >= 70) {
                        this.playerOffsetX = 70;
                        this.bossFight = true;
                        this.playerState = 1;
                        this.autoWalk = false;
                     } else if(this.bossFight && this.playerOffsetX >= 90) {
                        this.playerOffsetX = 90;
                        this.playerState = 1;
                     }
                  } else {
                     this.scrollX -= 2;
                     this.midlet.levelFourBoss.offset -= 2;
                  }
                  break;
               case 5:
                  if(this.midlet.levelFiveBoss.x + this.midlet.levelFiveBoss.offset + this.midlet.levelFiveBoss.sprite.getWidth() + 60 > 0 && this.midlet.levelFiveBoss.x + this.midlet.levelFiveBoss.offset + this.midlet.levelFiveBoss.sprite.getWidth() + 60 < this.screenWidth) {
                     this.playerOffsetX += 2;
                     if(!this.bossFight && this.playerOffsetX >= 70) {
                        this.playerOffsetX = 70;
                        this.bossFight = true;
                        this.playerState = 1;
                        this.autoWalk = false;
                     } else if(this.bossFight && this.playerOffsetX >= 90) {
                        this.playerOffsetX = 90;
                        this.playerState = 1;
                     }
                  } else {
                     this.scrollX -= 2;
                     this.midlet.levelFiveBoss.offset -= 2;
                  }
                  break;
               case 6:
                  if(this.midlet.levelSixBoss.x + this.midlet.levelSixBoss.offset + this.midlet.levelSixBoss.sprite.getWidth() + 60 > 0 && this.midlet.levelSixBoss.x + this.midlet.levelSixBoss.offset + this.midlet.levelSixBoss.sprite.getWidth() + 60 < this.screenWidth) {
                     this.playerOffsetX += 2;
                     if(!this.bossFight && this.playerOffsetX >= 70) {
                        this.playerOffsetX = 70;
                        this.bossFight = true;
                        this.playerState = 1;
                        this.autoWalk = false;
                     } else if(this.bossFight && this.playerOffsetX >= 90) {
                        this.playerOffsetX = 90;
                        this.playerState = 1;
                     }
                  } else {
                     this.scrollX -= 2;
                     this.midlet.levelSixBoss.offset -= 2;
                  }
               }
            } else if(this.healthBonus) {
               this.playerOffsetX += 2;
            } else {
               this.scrollX -= 2;
            }

            // Moving right, the tile whose left edge is on screen has the next tile placed just
            // after it. For example, on an even level when scrollX reaches -1056 the third tile's
            // edge is at 0, so the first tile moves to 1584.
            if(this.level % 2 == 0) {
               if(this.bgFirstX + this.scrollX >= 0 && this.bgFirstX + this.scrollX < this.screenWidth) {
                  this.bgSecondX = this.bgFirstX + 528;
               } else if(this.bgSecondX + this.scrollX >= 0 && this.bgSecondX + this.scrollX < this.screenWidth) {
                  this.bgThirdX = this.bgSecondX + 528;
               } else if(this.bgThirdX + this.scrollX >= 0 && this.bgThirdX + this.scrollX < this.screenWidth) {
                  this.bgFirstX = this.bgThirdX + 528;
               }
            } else if(this.bgFirstX + this.scrollX >= 0 && this.bgFirstX + this.scrollX < this.screenWidth) {
               this.bgSecondX = this.bgFirstX + this.screenWidth;
            } else if(this.bgSecondX + this.scrollX >= 0 && this.bgSecondX + this.scrollX < this.screenWidth) {
               this.bgThirdX = this.bgSecondX + this.screenWidth;
            } else if(this.bgThirdX + this.scrollX >= 0 && this.bgThirdX + this.scrollX < this.screenWidth) {
               this.bgFirstX = this.bgThirdX + this.screenWidth;
            }
         } else {
            this.playerState = 1;
         }
         break;
      // Hit reaction: six frames, after which the player stands again. During the boss fight the
      // first three frames push the player back 1 px each, but never below offset 0. Health
      // changes are made elsewhere.
      case 4:
         if(this.animFrame < 3) {
            this.playerSprite = this.hit1;
            this.action = "";
            this.hitWidth = 38;
            this.hitHeight = 50;
            if(this.bossFight) {
               --this.playerOffsetX;
               if(this.playerOffsetX <= 0) {
                  this.playerOffsetX = 0;
               }
            }
         } else if(this.animFrame < 6) {
            this.playerSprite = this.hit2;
            this.hitWidth = 25;
            this.hitHeight = 50;
         }

         ++this.animFrame;
         if(this.animFrame >= 6) {
            this.playerState = 1;
            this.animFrame = 0;
            this.action = "";
         }

         this.spriteX = 10;
         this.spriteY = 116;
      }

   }

   /**
    * Advances a running special power by one frame. It keeps attackCommand at "fire", drains the
    * power bar, moves the level-2 projectile and ends the shot when it is done: after 12 frames
    * for most weapons, or when the fist animation has returned animFrame to 0.
    */
   public final void updateSpecialPower() {
      this.attackCommand = "fire";
      this.projectileY = 125;
      // Drain per frame: 5 for the nanchaku, 20 for the samurai and 7 otherwise. A full bar
      // empties in 5 frames with the samurai (94, 74, 54, 34, 14, 0) and in 14 frames at 7.
      if(this.weapon == 2) {
         this.powerBar -= 5;
      } else if(this.weapon == 0) {
         this.powerBar -= 20;
      } else {
         this.powerBar -= 7;
      }

      // The bar is held at 0 so that charging restarts from empty.
      if(this.powerBar <= 0) {
         this.powerBar = 0;
      }

      // The level-2 projectile changes image and moves forward on odd frames 1 to 11, from 40 px
      // to 80 px ahead of the player. Even frames keep the last position.
      if(this.level == 2) {
         switch(this.projectileFrame) {
         case 1:
            this.sp1Effect = this.spPower1;
            this.projectileOffset = 40;
            // The strike box starts a quarter of the image's width into the projectile. With
            // spriteX 6 and offset 40 it is at 46 plus that quarter, with y 125 and size 24x40.
            this.attackX = this.spriteX + this.projectileOffset + this.sp1Effect.getWidth() / 4;
            this.attackY = this.projectileY;
            this.attackWidth = 24;
            this.attackHeight = 40;
            break;
         case 3:
            this.sp1Effect = this.spPower2;
            this.projectileOffset = 50;
            this.attackX = this.spriteX + this.projectileOffset + this.sp1Effect.getWidth() / 4;
            this.attackY = this.projectileY;
            this.attackWidth = 24;
            this.attackHeight = 40;
            break;
         case 5:
            this.sp1Effect = this.spPower3;
            this.projectileOffset = 60;
            this.attackX = this.spriteX + this.projectileOffset + this.sp1Effect.getWidth() / 4;
            this.attackY = this.projectileY;
            this.attackWidth = 24;
            this.attackHeight = 40;
            break;
         case 7:
            this.sp1Effect = this.spPower4;
            this.projectileOffset = 70;
            this.attackX = this.spriteX + this.projectileOffset + this.sp1Effect.getWidth() / 4;
            this.attackY = this.projectileY;
            this.attackWidth = 24;
            this.attackHeight = 40;
            break;
         case 9:
            this.sp1Effect = this.spPower2;
            this.projectileOffset = 75;
            this.attackX = this.spriteX + this.projectileOffset + this.sp1Effect.getWidth() / 4;
            this.attackY = this.projectileY;
            this.attackWidth = 24;
            this.attackHeight = 40;
            break;
         case 11:
            this.sp1Effect = this.spPower3;
            this.projectileOffset = 80;
            this.attackX = this.spriteX + this.projectileOffset + this.sp1Effect.getWidth() / 4;
            this.attackY = this.projectileY;
            this.attackWidth = 24;
            this.attackHeight = 40;
         }
      }

      ++this.projectileFrame;
      // The fist power is tied to the player animation rather than to projectileFrame, so the
      // reset waits for updatePlayer() to end the sequence.
      if(this.weapon == 3) {
         if(this.animFrame == 0) {
            this.projectileFrame = 0;
            this.projectileOffset = 40;
            this.projectileY = 125;
            this.powerActive = false;
            this.attackCommand = "";
         }
      } else if(this.projectileFrame >= 12) {
         this.projectileFrame = 0;
         this.projectileOffset = 40;
         this.projectileY = 125;
         this.powerActive = false;
         this.attackCommand = "";
      }

   }

   // Draws the three scrolling background tiles that are on screen.
   public final void drawBackground(Graphics graphics) {
      // Even levels fill with a dark brown-grey and odd levels with black. The fill clears the
      // whole frame before the tiles are drawn.
      if(this.level % 2 == 0) {
         graphics.setColor(96, 80, 80);
      } else {
         graphics.setColor(0, 0, 0);
      }

      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      if(this.level % 2 == 0) {
         // A tile is drawn when its screen x, alone or shifted by one, two or three screen widths,
         // falls in [0, screenWidth). Taken together, that means x lies in [-3*screenWidth,
         // screenWidth). For example, on a 240-px screen a tile at -300 is drawn (-300 + 480 =
         // 180) and one at -800 is not.
         if(this.bgFirstX + this.scrollX >= 0 && this.bgFirstX + this.scrollX < this.screenWidth || this.bgFirstX + this.scrollX + this.screenWidth >= 0 && this.bgFirstX + this.scrollX + this.screenWidth < this.screenWidth || this.bgFirstX + this.scrollX + 2 * this.screenWidth >= 0 && this.bgFirstX + this.scrollX + 2 * this.screenWidth < this.screenWidth || this.bgFirstX + this.scrollX + 3 * this.screenWidth >= 0 && this.bgFirstX + this.scrollX + 3 * this.screenWidth < this.screenWidth) {
            // Even-level tiles are drawn 56 px down the play field. Odd-level tiles start 16 px
            // above it.
            graphics.drawImage(this.background, this.bgFirstX + this.scrollX, 56, Graphics.TOP | Graphics.LEFT);
         }

         if(this.bgSecondX + this.scrollX >= 0 && this.bgSecondX + this.scrollX < this.screenWidth || this.bgSecondX + this.scrollX + this.screenWidth >= 0 && this.bgSecondX + this.scrollX + this.screenWidth < this.screenWidth || this.bgSecondX + this.scrollX + 2 * this.screenWidth >= 0 && this.bgSecondX + this.scrollX + 2 * this.screenWidth < this.screenWidth || this.bgSecondX + this.scrollX + 3 * this.screenWidth >= 0 && this.bgSecondX + this.scrollX + 3 * this.screenWidth < this.screenWidth) {
            graphics.drawImage(this.background, this.bgSecondX + this.scrollX, 56, Graphics.TOP | Graphics.LEFT);
         }

         if(this.bgThirdX + this.scrollX >= 0 && this.bgThirdX + this.scrollX < this.screenWidth || this.bgThirdX + this.scrollX + this.screenWidth >= 0 && this.bgThirdX + this.scrollX + this.screenWidth < this.screenWidth || this.bgThirdX + this.scrollX + 2 * this.screenWidth >= 0 && this.bgThirdX + this.scrollX + 2 * this.screenWidth < this.screenWidth || this.bgThirdX + this.scrollX + 3 * this.screenWidth >= 0 && this.bgThirdX + this.scrollX + 3 * this.screenWidth < this.screenWidth) {
            graphics.drawImage(this.background, this.bgThirdX + this.scrollX, 56, Graphics.TOP | Graphics.LEFT);
         }
      } else {
         if(this.bgFirstX + this.scrollX >= 0 && this.bgFirstX + this.scrollX < this.screenWidth || this.bgFirstX + this.scrollX + this.screenWidth >= 0 && this.bgFirstX + this.scrollX + this.screenWidth < this.screenWidth || this.bgFirstX + this.scrollX + 2 * this.screenWidth >= 0 && this.bgFirstX + this.scrollX + 2 * this.screenWidth < this.screenWidth || this.bgFirstX + this.scrollX + 3 * this.screenWidth >= 0 && this.bgFirstX + this.scrollX + 3 * this.screenWidth < this.screenWidth) {
            graphics.drawImage(this.background, this.bgFirstX + this.scrollX, -16, Graphics.TOP | Graphics.LEFT);
         }

         if(this.bgSecondX + this.scrollX >= 0 && this.bgSecondX + this.scrollX < this.screenWidth || this.bgSecondX + this.scrollX + this.screenWidth >= 0 && this.bgSecondX + this.scrollX + this.screenWidth < this.screenWidth || this.bgSecondX + this.scrollX + 2 * this.screenWidth >= 0 && this.bgSecondX + this.scrollX + 2 * this.screenWidth < this.screenWidth || this.bgSecondX + this.scrollX + 3 * this.screenWidth >= 0 && this.bgSecondX + this.scrollX + 3 * this.screenWidth < this.screenWidth) {
            graphics.drawImage(this.background, this.bgSecondX + this.scrollX, -16, Graphics.TOP | Graphics.LEFT);
         }

         if(this.bgThirdX + this.scrollX >= 0 && this.bgThirdX + this.scrollX < this.screenWidth || this.bgThirdX + this.scrollX + this.screenWidth >= 0 && this.bgThirdX + this.scrollX + this.screenWidth < this.screenWidth || this.bgThirdX + this.scrollX + 2 * this.screenWidth >= 0 && this.bgThirdX + this.scrollX + 2 * this.screenWidth < this.screenWidth || this.bgThirdX + this.scrollX + 3 * this.screenWidth >= 0 && this.bgThirdX + this.scrollX + 3 * this.screenWidth < this.screenWidth) {
            graphics.drawImage(this.background, this.bgThirdX + this.scrollX, -16, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   // Draws a number with digit images, from the last digit to the first.
   public final void drawNumber(Graphics graphics, int value, int x, int y) {
      // Counts the digits. For 345 the loop divides twice (345, then 34, then 3), and the
      // increment afterwards gives 3.
      int digits = 0;

      for(int rest = value; rest > 9; ++digits) {
         rest /= 10;
      }

      ++digits;
      // The last digit goes at position digits / 2, and each earlier digit one step left. For 345
      // the digits 5, 4 and 3 land at +1, 0 and -1 digit widths around x.
      int position = digits / 2;
      int remaining = value;

      int align;
      // Two-digit values have no middle digit, so drawDigit() shifts them half a digit left. For
      // 42, the 2 lands at x + w/2 and the 4 at x - w/2.
      if(value <= 99 && value >= 10) {
         align = 2;
      } else {
         align = 1;
      }

      while(remaining > 9) {
         this.drawDigit(graphics, remaining % 10, position, x, y, align);
         remaining /= 10;
         --position;
      }

      // The leading digit, or a lone digit, is drawn last. A negative value skips the loop, and
      // drawDigit() draws nothing for it.
      this.drawDigit(graphics, remaining, position, x, y, align);
   }

   /**
    * Draws one digit image centred at x + position * digitWidth. With align 2 it is moved half a
    * digit further left. Values outside 0..9 draw nothing.
    */
   public final void drawDigit(Graphics graphics, int digit, int position, int x, int y, int align) {
      switch(align) {
      case 1:
         switch(digit) {
         case 0:
            graphics.drawImage(this.nos0, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 1:
            graphics.drawImage(this.nos1, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 2:
            graphics.drawImage(this.nos2, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 3:
            graphics.drawImage(this.nos3, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 4:
            graphics.drawImage(this.nos4, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 5:
            graphics.drawImage(this.nos5, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 6:
            graphics.drawImage(this.nos6, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 7:
            graphics.drawImage(this.nos7, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 8:
            graphics.drawImage(this.nos8, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 9:
            graphics.drawImage(this.nos9, x + position * this.digitWidth, y, Graphics.TOP | Graphics.HCENTER);
         // Digit 9 falls through to the default return. Both end the method without reaching the
         // align-2 branch.
         default:
            return;
         }
      case 2:
         switch(digit) {
         case 0:
            graphics.drawImage(this.nos0, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 1:
            graphics.drawImage(this.nos1, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 2:
            graphics.drawImage(this.nos2, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 3:
            graphics.drawImage(this.nos3, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 4:
            graphics.drawImage(this.nos4, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 5:
            graphics.drawImage(this.nos5, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 6:
            graphics.drawImage(this.nos6, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 7:
            graphics.drawImage(this.nos7, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 8:
            graphics.drawImage(this.nos8, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
            return;
         case 9:
            graphics.drawImage(this.nos9, x + position * this.digitWidth - this.digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
         }
      }

   }

   /**
    * Puts the round back to its starting state for the current level. This covers the position,
    * health, spawn timer, power bar, projectile, the boss level of 2, the tile layout, the flags
    * and the chosen weapon. On level 1 it also clears the score and every weapon and its uses. It
    * does not set timeLeft or level, which the caller must set.
    */
   public final void resetRound() {
      this.scrollX = 0;
      this.frameCount = 0;
      this.health = 94;
      this.spriteX = 10;
      this.playerOffsetX = 0;
      this.spriteY = 108;
      this.playerState = 0;
      this.spawnTimer = 30;
      this.powerBar = 0;
      this.projectileOffset = 40;
      this.projectileY = 125;
      this.fistX = 0;
      this.fistY = 0;
      this.fistEffectX = 0;
      this.fistEffectY = 0;
      this.animFrame = 0;
      this.weaponCursor = 0;
      this.bossLevel = 2;
      this.hitWidth = 0;
      this.hitHeight = 0;
      this.attackX = 0;
      this.attackY = 0;
      this.attackWidth = 0;
      this.attackHeight = 0;
      this.spawnRoll = 0;
      this.cursorOffsetX = 0;
      this.cursorOffsetY = 0;
      this.healthBob = 0;
      this.bossesKilled = 0;
      // Even levels lay the tiles 528 px apart, odd levels one screen width apart. This matches
      // the spacing the walk and retreat code uses when moving tiles.
      if(this.level % 2 == 0) {
         this.bgFirstX = 0;
         this.bgSecondX = 528;
         this.bgThirdX = 1056;
      } else {
         this.bgFirstX = 0;
         this.bgSecondX = this.screenWidth;
         this.bgThirdX = 2 * this.screenWidth;
      }

      // From level 3 the first owned weapon is chosen, in the order samurai, ironball, fist,
      // nanchaku. When none of the four flags is set, weapon is left unchanged.
      if(this.level >= 3) {
         if(this.hasSamurai) {
            this.weapon = 0;
         } else if(this.hasIronball) {
            this.weapon = 1;
         } else if(this.hasFist) {
            this.weapon = 3;
         } else if(this.hasNanchaku) {
            this.weapon = 2;
         }
      } else {
         this.weapon = -1;
      }

      this.introDone = false;
      this.levelComplete = false;
      this.timeUp = false;
      this.bossActive = false;
      this.bossFight = false;
      this.autoWalk = false;
      this.powerActive = false;
      this.weaponMenuOpen = false;
      this.retreating = false;
      this.healthBonus = false;
      this.healthCollected = false;
      this.bobUp = false;
      this.action = "";
      this.attackCommand = "";
      // Level 1 starts a new game with a quota of 60 and a cleared score and weapon state. Later
      // levels spawn 5 enemies and keep the score, the weapons and their use counts.
      if(this.level == 1) {
         this.enemyQuota = 60;
         this.enemiesSpawned = 0;
         this.enemiesDefeated = 0;
         this.score = 0;
         this.firstStage = 1;
         this.gameOverFlag = 0;
         this.samuraiUses = 0;
         this.ironballUses = 0;
         this.fistUses = 0;
         this.nanchakuUses = 0;
         this.hasSamurai = false;
         this.hasIronball = false;
         this.hasFist = false;
         this.hasNanchaku = false;
      } else {
         this.enemyQuota = 5;
         this.enemiesSpawned = 0;
         this.enemiesDefeated = 0;
      }

   }

   /**
    * Ends the game. It loads the stored high scores, and if the score beats any of the five
    * entries it opens a new ScoreFlags screen and flags the menu. Otherwise it sends the menu to
    * the "wannacompete" state.
    */
   public final void endRound() {
      this.gameOverFlag = 1;
      HighScores.loadScores(HighScores.names, HighScores.scores);
      // Only a strictly higher score counts, so a tie with the fifth entry does not qualify. The
      // test reads indexes 0 to 4, so the score array must hold at least five entries.
      if(this.score > HighScores.scores[0] || this.score > HighScores.scores[1] || this.score > HighScores.scores[2] || this.score > HighScores.scores[3] || this.score > HighScores.scores[4]) {
         this.midlet.scoreScreen = new ScoreFlags(this.midlet);
         this.midlet.display.setCurrent(this.midlet.scoreScreen);
         this.midlet.menu.newHighScore = true;
      } else {
         this.midlet.menu.state = "wannacompete";
         this.midlet.display.setCurrent(this.midlet.menu);
      }

   }

   /**
    * Translates key presses into requests that paint() carries out later. Each key pairs a keypad
    * digit with a second code: fire with 5, up with 2, down with 8, left with 4, right with 6. The
    * menu and pause use their own codes. Most actions are refused while paused, in the intro,
    * during the forced walk, while retreating or while collecting health.
    */
   public final void keyPressed(int keyCode) {
      switch(keyCode) {
      case -5:
      case Canvas.KEY_NUM5:
         // In the menu, select confirms the weapon under the cursor only if it is owned, and that
         // closes the menu. On an empty slot the menu stays open.
         if(this.weaponMenuOpen) {
            switch(this.weaponCursor) {
            case 0:
               if(this.hasSamurai) {
                  this.weapon = 0;
                  this.weaponMenuOpen = false;
               }
               break;
            case 1:
               if(this.hasIronball) {
                  this.weapon = 1;
                  this.weaponMenuOpen = false;
               }
               break;
            case 2:
               if(this.hasNanchaku) {
                  this.weapon = 2;
                  this.weaponMenuOpen = false;
               }
               break;
            case 3:
               if(this.hasFist) {
                  this.weapon = 3;
                  this.weaponMenuOpen = false;
               }
            }
         } else if(!this.paused && this.introDone && !this.levelComplete && !this.autoWalk && this.action != "kick" && this.action != "specialpower" && this.playerState != 4 && !this.retreating && !this.healthCollected) {
            this.action = "punch";
         }
         break;
      case -4:
      case Canvas.KEY_NUM6:
         if(!this.levelComplete) {
            // Before the intro has finished, the key skips ahead to the turn, which then plays
            // three frames.
            if(!this.introDone) {
               this.animFrame = 80;
               this.playerState = 1;
            } else if(this.weaponMenuOpen) {
               ++this.weaponCursor;
               if(this.weaponCursor > 3) {
                  this.weaponCursor = 0;
               }
            } else if(!this.paused && this.action != "right" && this.action != "punch" && this.action != "kick" && this.action != "specialpower" && !this.autoWalk && !this.retreating && !this.healthCollected) {
               this.playerState = 3;
               this.animFrame = 0;
               this.action = "right";
            }
         }
         break;
      case -3:
      case Canvas.KEY_NUM4:
         // Left has no movement of its own. It only moves the menu cursor back, wrapping from 0 to
         // 3.
         if(this.weaponMenuOpen) {
            --this.weaponCursor;
            if(this.weaponCursor < 0) {
               this.weaponCursor = 3;
            }
         }
         break;
      case -2:
      case Canvas.KEY_NUM8:
         if(!this.paused && this.action != "right" && this.action != "punch" && this.action != "kick" && this.action != "specialpower" && this.introDone && !this.levelComplete && !this.autoWalk && !this.retreating && !this.healthCollected) {
            // Down steps one state lower, capped at duck: jump goes to stand and stand goes to
            // duck. From the hit state, 4 + 1 is capped to duck straight away, and animFrame is
            // reset only when the state actually drops by one step.
            ++this.playerState;
            if(this.playerState > 2) {
               this.playerState = 2;
            } else {
               this.animFrame = 0;
            }
         }
         break;
      case -1:
      case Canvas.KEY_NUM2:
         if(!this.paused && this.action != "right" && this.action != "punch" && this.action != "kick" && this.action != "specialpower" && this.introDone && !this.levelComplete && !this.autoWalk && !this.retreating && !this.healthCollected) {
            // Up from the hit state jumps at once. Otherwise it steps one state higher: duck goes
            // to stand and stand goes to jump, which starts the jump from frame 0.
            if(this.playerState == 4) {
               this.playerState = 0;
            } else {
               --this.playerState;
               if(this.playerState < 0) {
                  this.playerState = 0;
               } else {
                  this.animFrame = 0;
               }
            }
         }
         break;
      case Canvas.KEY_NUM0:
         // The weapon menu is available only from level 3 while a boss is active, and not during a
         // special power. Opening it puts the cursor on the current weapon, or leaves it where it
         // was if weapon is -1.
         if(!this.paused && this.level >= 3 && this.bossActive && this.action != "specialpower") {
            if(!this.weaponMenuOpen) {
               this.weaponMenuOpen = true;
               switch(this.weapon) {
               case 0:
                  this.weaponCursor = 0;
                  break;
               case 1:
                  this.weaponCursor = 1;
                  break;
               case 2:
                  this.weaponCursor = 2;
                  break;
               case 3:
                  this.weaponCursor = 3;
               }
            } else {
               this.weaponMenuOpen = false;
            }
         }
         break;
      case Canvas.KEY_NUM3:
         // A special power needs the boss fight, a full bar of exactly 94 and the player standing
         // with no punch or kick under way.
         if(!this.paused && this.bossFight && !this.autoWalk && this.powerBar == 94 && this.action != "punch" && this.action != "kick" && this.playerState == 1 && !this.healthCollected) {
            this.action = "specialpower";
         }
         break;
      case Canvas.KEY_NUM7:
         if(!this.paused && this.introDone && !this.levelComplete && !this.autoWalk && this.action != "punch" && this.action != "specialpower" && this.playerState != 4 && !this.retreating && !this.healthCollected) {
            this.action = "kick";
         }
         break;
      default:
         // This code opens the menu's submenu with its first entry selected. It is refused while
         // paused or while the weapon menu is open.
         if(keyCode == -6) {
            if(!this.paused && !this.weaponMenuOpen) {
               this.midlet.menu.selectedIndex = 0;
               this.midlet.menu.state = "submenu";
               this.midlet.display.setCurrent(this.midlet.menu);
            }
         } else if(keyCode == -7 && !this.weaponMenuOpen) {
            if(this.paused) {
               this.paused = false;
            } else if(!this.paused) {
               this.paused = true;
            }
         }
      }

   }

   /**
    * Releasing right ends a walk and returns the player to standing with animFrame 0. It is
    * skipped during strikes, the intro, the forced walk and the health pickup, so those sequences
    * run on. Other keys have no release action.
    */
   public final void keyReleased(int keyCode) {
      switch(keyCode) {
      case -4:
      case Canvas.KEY_NUM6:
         // The intro check matters: releasing the key that skipped the intro must not cut the turn
         // short, because state 1 is also the turn state there.
         if(!this.paused && this.action != "punch" && this.action != "kick" && this.action != "specialpower" && this.action != "weaponselection" && this.introDone && !this.autoWalk && !this.healthCollected) {
            this.playerState = 1;
            this.animFrame = 0;
            this.action = "";
         }
      default:
      }
   }
}
