import javax.microedition.lcdui.Graphics;

// A street thug: walks left to the player and punches in a cycle until knocked down.
// Its sheet's frames: 0-3 walk, 4-5 punch, 6-7 fall.
public class Thug {
	static final int WIDTH=40,HEIGHT=48;
	DemolitionMan_N240_320 game;
	SpriteSheet sheet;
	boolean active,attacking,knockedDown;
	// world position: on screen at x + scrollX
	int x,y;
	int tick,pose;

	Thug(DemolitionMan_N240_320 dMan) {
		game=dMan;
	}

	void update() {
		BattleCanvas b=game.gameScreen;
		int reach=b.playerOffsetX+36;
		tick++;
		if (knockedDown) {
			pose=tick<8 ? 6 : 7;
			if (tick>=20) {
				active=false;
				knockedDown=false;
			}
		} else if (x+b.scrollX>reach) {
			x-=2;
			attacking=false;
			pose=tick/4%4;
		} else if (x+b.scrollX<reach-4) {
			// left behind by the player: catches up
			x+=2;
			attacking=false;
			pose=tick/4%4;
		} else {
			pose=tick%20<10 ? 4 : 5;
			if (tick%20==10) {
				attacking=b.checkCollision(null,b.spriteX+b.playerOffsetX,b.spriteY,b.hitWidth,b.hitHeight,x+b.scrollX+2,y+15,4,4);
				if (attacking)
					hurt(b,2);
			}
		}
	}

	// Takes the player's health; at 0 the round ends as when the time is up.
	static void hurt(BattleCanvas b, int damage) {
		b.health-=damage;
		if (b.health<=0) {
			b.health=0;
			b.timeUp=true;
		}
	}

	// The player's attack box inside the thug's box knocks it down; the quota's last
	// knock-down ends the street fight.
	void checkHit(Graphics g) {
		BattleCanvas b=game.gameScreen;
		if (!knockedDown && b.checkCollision(g,x+b.scrollX,y,WIDTH,HEIGHT,b.attackX+b.playerOffsetX,b.attackY,b.attackWidth,b.attackHeight)) {
			knockedDown=true;
			attacking=false;
			tick=0;
			b.enemiesDefeated++;
			b.score+=10;
			if (b.enemiesDefeated==b.enemyQuota) {
				if (b.level==1) {
					b.healthBonus=true;
				} else {
					b.bossActive=true;
					b.bossLevel=b.level;
				}
			}
		}
	}

	void draw(Graphics g) {
		g.drawImage(sheet.frames[pose],x+game.gameScreen.scrollX,y,Graphics.TOP|Graphics.LEFT);
	}
}
