import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The boss at the end of levels 2-6: loops its level's attack frames until beaten, then dies
// and hands on its weapon.
public final class Boss {
	// frames of each level's attack cycle, then of its death
	static final int[] CYCLE={0,0,12,12,11,9,21};
	static final int[] DEATH_FRAMES={0,0,0,0,2,2,0};
	DemolitionMan_N240_320 game;
	SpriteSheet sheet;
	Image sprite;
	int level,x,y,offset,frame,tick,health,hitFlash,deathTimer;
	boolean defeated,visible,vulnerable;

	Boss(DemolitionMan_N240_320 dMan, int stage) {
		game=dMan;
		level=stage;
		// The sheet holds the attack cycle's frames and then the death frames, e.g. level 5 has
		// 9+2=11 frames.
		sheet=new SpriteSheet("/boss/boss"+level+".png",CYCLE[level]+DEATH_FRAMES[level]);
		sprite=sheet.frames[0];
		// It starts 100 px past the right edge; offset is what brings it on screen.
		x=game.gameScreen.screenWidth+100;
		y=98;
		// Level 2 takes 10 hits, level 6 takes 14.
		health=8+level;
		visible=level!=3;
	}

	void update() {
		BattleCanvas b=game.gameScreen;
		tick++;
		if (defeated) {
			if (hitFlash>0)
				hitFlash--;
			deathTimer++;
			// Death frames step every third tick only once the frame has reached the cycle's end.
			// A boss without death frames keeps its last attack frame.
			if (tick%3==0 && frame<sheet.frames.length-1 && frame>=CYCLE[level])
				frame++;
			// From tick 70 on, every update sets these flags again.
			if (deathTimer>=70) {
				b.bossActive=false;
				b.bossFight=false;
				b.healthBonus=true;
				// Level 6 hands on no weapon.
				switch (level) {
				case 2:
					b.hasSamurai=true;
					break;
				case 3:
					b.hasIronball=true;
					break;
				case 4:
					b.hasFist=true;
					break;
				case 5:
					b.hasNanchaku=true;
				}
			}
		} else if (tick%3==0) {
			frame=(frame+1)%CYCLE[level];
			// level 3's boss is out of sight for the first part of its cycle
			visible=level!=3 || frame>=4;
			// level 4's boss can be hit only while it attacks
			vulnerable=frame>=5 && frame<=10;
		}
		sprite=sheet.frames[frame];
	}

	// The player's attack box inside the boss's box takes its health; at 0 it dies.
	void checkHit(Graphics g) {
		BattleCanvas b=game.gameScreen;
		if (!defeated && visible && b.checkCollision(g,x+offset,y,sprite.getWidth(),sprite.getHeight(),b.attackX+b.playerOffsetX,b.attackY,b.attackWidth,b.attackHeight)) {
			health--;
			if (health<=0) {
				defeated=true;
				hitFlash=30;
				deathTimer=0;
				// Only a boss with death frames jumps to the first of them.
				frame=DEATH_FRAMES[level]>0 ? CYCLE[level] : frame;
				b.score+=1000;
				b.bossesKilled++;
			}
		}
	}

	// A blow that reaches the player, who stands at the boss, takes health and throws him back.
	void drawAttack(Graphics g) {
		BattleCanvas b=game.gameScreen;
		int left=b.spriteX+b.playerOffsetX;
		// The blow lands only while the player's box spans the boss's left edge and the height
		// y+35. Retreating keeps it to one blow until the player is back.
		if (!b.retreating && left+b.hitWidth>=x+offset && left<=x+offset && b.spriteY<=y+35 && b.spriteY+b.hitHeight>=y+35) {
			Thug.hurt(b,3);
			b.retreating=true;
		}
	}

	void draw(Graphics g) {
		g.drawImage(sprite,x+offset,y,Graphics.TOP|Graphics.LEFT);
	}

	void release() {
		sheet.release();
		sprite=null;
	}
}
