import javax.microedition.lcdui.Graphics;

// Phase 1: enters from the right to throwing range, waits, throws a missile at the player's
// place; phase 2: fights close up as a thug. Its sheet adds frames 8-9, the throw.
public final class Thrower extends Thug {
	SpriteSheet missile;
	boolean entering,throwing,projectileLanded,impactShown;
	int throwDelay,phase,frame;
	int projectileX,projectileEndX,projectileY;

	Thrower(DemolitionMan_N240_320 dMan) {
		super(dMan);
	}

	void update() {
		BattleCanvas b=game.gameScreen;
		if (phase!=1 || knockedDown) {
			super.update();
		} else if (entering) {
			throwing=false;
			projectileLanded=false;
			impactShown=false;
			frame=0;
			x-=2;
			pose=++tick/4%4;
			if (x+b.scrollX<=b.screenWidth-60)
				entering=false;
		} else if (impactShown) {
			// the impact hurts for some frames, then it comes to fight
			if (++frame>10) {
				attacking=false;
				phase=2;
			}
		} else if (throwing) {
			frame++;
			pose=frame<8 ? 8 : 9;
		} else if (--throwDelay<=0) {
			throwing=true;
			frame=0;
			projectileX=x;
			projectileEndX=b.spriteX+b.playerOffsetX+b.hitWidth/2-b.scrollX;
		}
	}

	// Moves the missile towards the player's place when thrown; it lands there.
	void drawProjectile(Graphics g) {
		projectileX-=6;
		if (projectileX<=projectileEndX) {
			projectileX=projectileEndX;
			projectileLanded=true;
		}
	}

	void finishImpact() {
		throwing=false;
		impactShown=true;
		frame=0;
	}

	// The impact hurts the player if it lands where he stands, unless he is jumping.
	void drawImpact(Graphics g) {
		BattleCanvas b=game.gameScreen;
		int landX=projectileX+b.scrollX;
		attacking=b.playerState!=0 && landX>=b.spriteX+b.playerOffsetX && landX<=b.spriteX+b.playerOffsetX+b.hitWidth;
		if (attacking)
			hurt(b,8);
	}

	void drawThrowEffect(Graphics g) {
		g.drawImage(missile.frames[frame%2],projectileX+game.gameScreen.scrollX,projectileY,Graphics.BOTTOM|Graphics.HCENTER);
	}
}
