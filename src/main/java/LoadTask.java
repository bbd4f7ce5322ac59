// Run once on the loading screen, creates its enemy; begin() loads that enemy's sprite sheet
// for the level about to start, and task 4 also creates the level's boss.
public final class LoadTask implements Runnable {
	DemolitionMan_N240_320 game;
	/**
	 * Only 1 to 4 select an enemy; any other value makes run and begin do nothing.
	 */
	int task;

	LoadTask(DemolitionMan_N240_320 dMan, int number) {
		game=dMan;
		task=number;
	}

	public final void run() {
		switch (task) {
		case 1:
			game.firstThug=new Thug(game);
			break;
		case 2:
			game.secondThug=new Thug(game);
			break;
		case 3:
			game.thirdThug=new Thug(game);
			break;
		case 4:
			game.thrower=new Thrower(game);
		}
	}

	/**
	 * run must have created this task's enemy first, since begin writes to its fields.
	 */
	final void begin() {
		switch (task) {
		case 1:
			// Each call loads a fresh sheet into the shared field, replacing the one kept from the
			// previous level.
			game.spriteSheetV=new SpriteSheet("/enemy/v.png",8);
			game.firstThug.sheet=game.spriteSheetV;
			// The enemy starts inactive for the new level.
			game.firstThug.active=false;
			break;
		case 2:
			game.spriteSheetS=new SpriteSheet("/enemy/s.png",8);
			game.secondThug.sheet=game.spriteSheetS;
			game.secondThug.active=false;
			break;
		case 3:
			game.spriteSheetP=new SpriteSheet("/enemy/p.png",8);
			game.thirdThug.sheet=game.spriteSheetP;
			game.thirdThug.active=false;
			break;
		case 4:
			game.spriteSheetT=new SpriteSheet("/enemy/t.png",10);
			game.spriteSheetM=new SpriteSheet("/enemy/m.png",2);
			game.thrower.sheet=game.spriteSheetT;
			game.thrower.missile=game.spriteSheetM;
			game.thrower.active=false;
			// The boss depends on the level read here, so gameScreen.level must already hold the
			// new level; level 1, or any level above 6, gets no boss.
			switch (game.gameScreen.level) {
			case 2:
				game.levelTwoBoss=new Boss(game,2);
				break;
			case 3:
				game.levelThreeBoss=new Boss(game,3);
				break;
			case 4:
				game.levelFourBoss=new Boss(game,4);
				break;
			case 5:
				game.levelFiveBoss=new Boss(game,5);
				break;
			case 6:
				game.levelSixBoss=new Boss(game,6);
			}
		}
	}
}
