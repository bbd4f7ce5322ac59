import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Starts the game in MicroEmulator's Headless and plays it through the canvases' key handlers.
public abstract class Phone {
	protected DemolitionMan_N240_320 game;
	// the .jad the game starts with
	protected String jad = "DemolitionMan.jad";

	protected void start(String jad) throws Exception {
		// The record stores are kept in memory, so every start shows the default rows.
		Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml",
				"--rms", "memory", "--propertiesjad", jad, "DemolitionMan_N240_320"});
		game = (DemolitionMan_N240_320) MIDletBridge.getCurrentMIDlet();
	}

	protected Displayable current() {
		return game.display.getCurrent();
	}

	protected void hold(int key) throws Exception {
		Displayable screen = current();
		// Keys go straight to the current screen's handler. Any other screen is taken to be the
		// country screen.
		if (screen instanceof DemolitionCanvas) {
			((DemolitionCanvas) screen).keyPressed(key);
		} else if (screen instanceof BattleCanvas) {
			((BattleCanvas) screen).keyPressed(key);
		} else if (screen instanceof GameScreen) {
			((GameScreen) screen).keyPressed(key);
		} else {
			((CountryScreen) screen).keyPressed(key);
		}
	}

	protected void release(int key) throws Exception {
		Displayable screen = current();
		// GameScreen and CountryScreen get no release.
		if (screen instanceof DemolitionCanvas) {
			((DemolitionCanvas) screen).keyReleased(key);
		} else if (screen instanceof BattleCanvas) {
			((BattleCanvas) screen).keyReleased(key);
		}
	}

	protected void press(int key) throws Exception {
		hold(key);
		release(key);
		// The pause lets the game loop see each press.
		Thread.sleep(60);
	}

	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Each wait gives up after 30 s and names what it waited for.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected void waitForState(final String state) throws Exception {
		// Both must hold, since the state can change before the menu is shown.
		waitFor("menu state " + state, () -> game.menu.state.equals(state) && current() == game.menu);
	}

	// From the start, with the project's .jad, to the main menu.
	protected void toMenu() throws Exception {
		start(jad);
		waitForState("intro");
		press(Canvas.KEY_NUM5);
		waitForState("menu");
	}

	// From the level's load screen into its fight, the player's intro skipped.
	protected void fightFromLoadScreen() throws Exception {
		waitFor("PRESS '5'", () -> game.menu.readyToStart);
		press(Canvas.KEY_NUM5);
		waitFor("the fight", () -> current() == game.gameScreen && game.gameScreen.frameCount > 0);
		press(Canvas.KEY_NUM6);
		waitFor("the player's intro", () -> game.gameScreen.introDone);
	}

	// From the start to the fight of a level; levels after 1 are reached as a completed level's
	// scorecard reaches them.
	protected BattleCanvas startLevel(int level) throws Exception {
		toMenu();
		if (level > 1) {
			// The level before, as if finished, so 5 on the scorecard goes on to the level asked
			// for.
			game.gameScreen.level = level - 1;
			game.menu.state = "levelchange";
		}
		press(Canvas.KEY_NUM5);
		fightFromLoadScreen();
		return game.gameScreen;
	}

	// Waits for the thug to stand at the player, then punches until it is knocked down.
	protected void knockDown(Thug thug) throws Exception {
		BattleCanvas battle = game.gameScreen;
		// Waits until the thug is within 36 px of the player.
		waitFor("a thug at the player", () -> thug.active && !thug.knockedDown && thug.x + battle.scrollX <= battle.playerOffsetX + 36);
		long end = System.currentTimeMillis() + 20000;
		while (!thug.knockedDown) {
			assertTrue("knocked down", System.currentTimeMillis() < end);
			// Pressed only while idle, so punches don't queue.
			if (battle.playerState == 1 && battle.action == "")
				press(Canvas.KEY_NUM5);
			Thread.sleep(10);
		}
	}

	// The first thug or the thrower that is on its way to the player.
	protected Thug nextEnemy() throws Exception {
		final Thug[] found = new Thug[1];
		waitFor("an enemy", () -> {
			// Later entries overwrite earlier ones, so the last active one in this order is
			// returned.
			for (Thug thug : new Thug[] {game.firstThug, game.secondThug, game.thirdThug, game.thrower})
				if (thug.active && !thug.knockedDown)
					found[0] = thug;
			return found[0] != null;
		});
		return found[0];
	}

	// The quota's last enemy: all others spawned and knocked down before the first one comes.
	protected void knockDownTheLastEnemy(BattleCanvas battle) throws Exception {
		// With one enemy left to spawn and defeat, the next knock-down is the quota's last.
		battle.enemiesSpawned = battle.enemyQuota - 1;
		battle.enemiesDefeated = battle.enemyQuota - 1;
		knockDown(nextEnemy());
	}

	// Walks back to the boss after each blow, kicks (level 4's boss as it starts to attack, when
	// it can be hit), and fires the special power when the bar is full.
	protected void fightBoss(BattleCanvas battle, Boss boss) throws Exception {
		waitFor("the boss fight", () -> battle.bossFight);
		long end = System.currentTimeMillis() + 60000;
		while (!boss.defeated) {
			assertTrue("the boss beaten", System.currentTimeMillis() < end);
			if (battle.playerState == 1 && battle.action == "" && !battle.retreating) {
				// Below 70 the player has been thrown back from the boss.
				if (battle.playerOffsetX < 70)
					walkBackToTheBoss(battle);
				else if (battle.powerBar == 94)
					press(Canvas.KEY_NUM3);
				else if (boss.level != 4 || boss.frame == 3)
					press(Canvas.KEY_NUM7);
			}
			Thread.sleep(10);
		}
	}

	protected void walkBackToTheBoss(BattleCanvas battle) throws Exception {
		waitFor("the player standing", () -> battle.playerState == 1 && battle.action == "" && !battle.retreating);
		hold(Canvas.KEY_NUM6);
		// It stops at the boss or as soon as the player leaves the walk.
		waitFor("back at the boss", () -> battle.playerOffsetX >= 70 || battle.playerState != 3);
		release(Canvas.KEY_NUM6);
	}

	// Ends the round with the score by time; 5 on the GAME OVER scorecard then ends it in the menu.
	protected void loseByTime(BattleCanvas battle, int score) throws Exception {
		battle.score = score;
		// With one unit left, the round ends by time almost at once.
		battle.timeLeft = 1;
		waitForState("gameover");
		// The scorecard takes 5 only once endTimer has reached 20.
		waitFor("the scorecard shown", () -> game.menu.endTimer >= 20);
		press(Canvas.KEY_NUM5);
	}

	// Walks onto the health sign; the player then walks off and the level ends.
	protected void collectHealth(BattleCanvas battle) throws Exception {
		waitFor("the health sign", () -> battle.healthBonus && battle.playerState == 1 && battle.action == "");
		hold(Canvas.KEY_NUM6);
		waitFor("the health sign reached", () -> battle.healthCollected);
		release(Canvas.KEY_NUM6);
		// The level is over when the menu is shown.
		waitFor("the level over", () -> current() == game.menu);
	}
}
