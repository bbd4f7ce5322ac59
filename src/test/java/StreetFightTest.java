/*
 * Exercises the street-fight MIDlet under an emulator by pressing, holding and releasing keys and
 * then polling the game's fields until a condition holds or a state name is reached. Most tests
 * first reach a running fight through inherited helpers such as toMenu and startLevel, then drive
 * it by keys. Others call toMenu, set hit-box, quota or projectile fields by hand and call the hit
 * or projectile methods directly, so the outcome does not depend on timing.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class StreetFightTest extends Phone {

	@Test
	public void startGameTellsTheStoryWhileLoadingThenStartsTheFightWithThePlayersIntro() throws Exception {
		toMenu();
		press(Canvas.KEY_NUM5);
		waitForState("levelload");
		hold(Canvas.KEY_NUM8);
		// Holding 8 scrolls the story upward, so scrollY falls below zero while the level loads.
		waitFor("the story scrolled", () -> game.menu.scrollY <= -20);
		release(Canvas.KEY_NUM8);
		waitFor("PRESS '5'", () -> game.menu.readyToStart);
		assertNotNull(game.spriteSheetV.frames[0]);
		press(Canvas.KEY_NUM5);
		BattleCanvas battle = game.gameScreen;
		assertEquals(battle, current());
		assertEquals(1, battle.level);
		assertFalse(battle.introDone);
		waitFor("the intro played out", () -> battle.introDone);
		assertTrue(battle.frameCount > 80);
	}

	@Test
	public void playerMovesAndEnemiesComeHitAndAreKnockedDown() throws Exception {
		BattleCanvas battle = startLevel(1);
		hold(Canvas.KEY_NUM6);
		waitFor("the street scrolled", () -> battle.scrollX <= -20);
		release(Canvas.KEY_NUM6);
		// In these tests playerState 1 is standing, 0 lasts while the jump from key 2 is in the
		// air, 2 follows key 8, and 4 marks a blow taken.
		waitFor("standing", () -> battle.playerState == 1);
		hold(Canvas.KEY_NUM2);
		assertEquals(0, battle.playerState);
		waitFor("landed", () -> battle.playerState != 0);
		hold(Canvas.KEY_NUM8);
		assertEquals(2, battle.playerState);
		hold(Canvas.KEY_NUM2);
		hold(Canvas.KEY_NUM7);
		assertEquals("kick", battle.action);

		Thug enemy = nextEnemy();
		// A health below 94 together with state 4 shows that the thug reached the player and
		// struck.
		waitFor("a blow taken", () -> battle.health < 94 && battle.playerState == 4);
		int score = battle.score;
		knockDown(enemy);
		// a blow knocks down every thug it reaches
		assertTrue(battle.enemiesDefeated >= 1);
		// Each defeated thug is worth 10 points, so the score rises by 10 times the count of thugs
		// knocked down.
		assertEquals(score + 10 * battle.enemiesDefeated, battle.score);
		waitFor("the fallen thug gone", () -> !enemy.active);
	}

	@Test
	public void lastKnockDownBringsTheHealthSignThenTheScorecardAndTheNextLevel() throws Exception {
		BattleCanvas battle = startLevel(1);
		knockDownTheLastEnemy(battle);
		assertTrue(battle.healthBonus);
		battle.health = 50;
		collectHealth(battle);
		assertEquals(94, battle.health);
		waitForState("levelchange");
		// One knockdown gives 10, and each unit of time left adds another 10: with timeLeft 30 the
		// score is 310.
		assertEquals(10 + battle.timeLeft * 10, battle.score);
		// An offset of at least 240 means the player has walked past the screen edge before the
		// scorecard.
		assertTrue(battle.playerOffsetX >= 240);
		press(Canvas.KEY_NUM5);
		waitFor("PRESS '5'", () -> game.menu.readyToStart);
		assertEquals(2, battle.level);
		assertNotNull(game.levelTwoBoss);
	}

	@Test
	public void timeRunningOutEndsInGameOverThenPlayAgain() throws Exception {
		BattleCanvas battle = startLevel(1);
		loseByTime(battle, 0);
		assertFalse(battle.levelComplete);
		waitForState("wannacompete");
		// The raw code -7 is a soft key; here it leaves the game-over prompt for the menu, and
		// during a fight it toggles pause.
		press(-7);
		assertEquals("menu", game.menu.state);
		Thread.sleep(100);
		assertEquals("PLAY AGAIN", game.menu.items[0]);
		press(Canvas.KEY_NUM5);
		waitForState("levelload");
	}

	@Test
	public void pauseAndTheInGameMenu() throws Exception {
		BattleCanvas battle = startLevel(1);
		press(-7);
		assertTrue(battle.paused);
		int frame = battle.frameCount;
		// A frame count unchanged across 200 ms shows that the paused loop does not advance.
		Thread.sleep(200);
		assertEquals(frame, battle.frameCount);
		press(-7);
		waitFor("the fight going on", () -> battle.frameCount > frame);

		// Soft key -6 opens the in-game submenu; 5 on its first item resumes, 8, 8, 5 reaches the
		// main menu, and 8, 5 restarts.
		press(-6);
		waitForState("submenu");
		press(Canvas.KEY_NUM5);
		assertEquals(battle, current());

		press(-6);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		waitForState("menu");
		Thread.sleep(100);
		assertEquals("CONTINUE", game.menu.items[0]);
		press(Canvas.KEY_NUM5);
		assertEquals(battle, current());

		// Level 3 is set first, so the later assertion of level 1 proves that restart resets the
		// level.
		battle.level = 3;
		press(-6);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		waitForState("levelload");
		assertEquals(1, battle.level);
		fightFromLoadScreen();

		press(-6);
		press(Canvas.KEY_NUM2);
		press(Canvas.KEY_NUM5);
		waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void knockDownNeedsThePlayersAttackBoxInsideTheEnemysBox() throws Exception {
		toMenu();
		BattleCanvas battle = game.gameScreen;
		// The attack box spans x 56 to 66 and y 130 to 137; thugs at x 60 and 16 miss it, and only
		// x 36 counts as a hit.
		battle.attackX = 56;
		battle.attackY = 130;
		battle.attackWidth = 10;
		battle.attackHeight = 7;
		Thug thug = game.firstThug;
		thug.y = 121;
		thug.x = 60;
		// Null stands in for the Graphics, so only the hit logic runs.
		thug.checkHit(null);
		assertFalse(thug.knockedDown);
		thug.x = 16;
		thug.checkHit(null);
		assertFalse(thug.knockedDown);
		thug.x = 36;
		thug.checkHit(null);
		assertTrue(thug.knockedDown);
		assertEquals(1, battle.enemiesDefeated);
	}

	@Test
	public void quotasLastKnockDownBringsTheHealthSignOnLevelOneAndTheBossLater() throws Exception {
		toMenu();
		BattleCanvas battle = game.gameScreen;
		battle.attackX = 56;
		battle.attackY = 130;
		battle.attackWidth = 10;
		battle.attackHeight = 7;
		battle.enemyQuota = 5;
		battle.level = 1;
		Thug[] thugs = {game.firstThug, game.secondThug, game.thirdThug};
		for (int i = 0; i < 3; i++) {
			thugs[i].x = 36;
			thugs[i].y = 121;
		}
		// With 3 already defeated against a quota of 5, the first hit makes 4 with no reward, and
		// the second reaches 5, which on level 1 brings the health sign.
		battle.enemiesDefeated = 3;
		thugs[0].checkHit(null);
		assertFalse(battle.healthBonus || battle.bossActive);
		thugs[1].checkHit(null);
		assertTrue(battle.healthBonus);
		assertFalse(battle.bossActive);

		battle.healthBonus = false;
		// On level 4 the quota-reaching hit raises the boss instead, with bossLevel copied from
		// the level.
		battle.level = 4;
		battle.enemiesDefeated = 4;
		thugs[2].checkHit(null);
		assertTrue(battle.bossActive);
		assertEquals(4, battle.bossLevel);
		assertFalse(battle.healthBonus);
	}

	@Test
	public void healthAtZeroEndsTheRound() throws Exception {
		BattleCanvas battle = startLevel(1);
		battle.health = 2;
		waitForState("gameover");
		assertEquals(0, battle.health);
		// Plenty of time is left, so the round ended because health ran out, not because the clock
		// did.
		assertTrue(battle.timeLeft > 100);
	}

	@Test
	public void throwersMissileHurtsWhereThePlayerStandsUnlessHeJumps() throws Exception {
		toMenu();
		BattleCanvas battle = game.gameScreen;
		Thrower thrower = game.thrower;
		battle.spriteX = 10;
		battle.hitWidth = 35;
		// Two rounds run, with playerState 0 and then 1. In each, the missile lands at x 27,
		// inside the player's span from 10 to 45.
		for (int state = 0; state < 2; state++) {
			battle.playerState = state;
			thrower.projectileX = 180;
			thrower.projectileEndX = 27;
			thrower.projectileLanded = false;
			while (!thrower.projectileLanded)
				thrower.drawProjectile(null);
			assertEquals(27, thrower.projectileX);
			thrower.finishImpact();
			thrower.drawImpact(null);
			assertTrue(thrower.impactShown);
		}
		assertEquals(86, battle.health);
		assertTrue(thrower.attacking);
	}
}
