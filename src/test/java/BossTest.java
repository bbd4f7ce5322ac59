/*
 * Tests bosses in two ways: two tests play whole levels through the emulated phone, reaching the
 * boss by the quota's last knock-down and winning with kicks and the special power; three tests
 * build a boss with bossInTheFight and call update, checkHit and drawAttack directly. The direct
 * tests rely on the attack box set there overlapping a boss placed 108 px in.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BossTest extends Phone {

	@Test
	public void levelTwoBossIsFoughtAndBeatenAndItsSamuraiComesToLevelThree() throws Exception {
		BattleCanvas battle = startLevel(2);
		knockDownTheLastEnemy(battle);
		assertTrue(battle.bossActive);
		Boss boss = game.levelTwoBoss;
		waitFor("the boss fight", () -> battle.bossFight);
		// The boss's left edge on screen is x + offset.
		assertEquals(108, boss.x + boss.offset);
		// Health starts at 94; playerOffsetX back at 0 is the throw-back.
		waitFor("a blow taken, the player thrown back", () -> battle.health < 94 && battle.playerOffsetX == 0);
		waitFor("the power bar full", () -> battle.powerBar == 94);
		walkBackToTheBoss(battle);
		waitFor("the player standing", () -> battle.playerState == 1 && battle.action == "");
		int health = boss.health;
		press(Canvas.KEY_NUM3);
		assertEquals("specialpower", battle.action);
		waitFor("the special power's hit", () -> boss.health < health);
		fightBoss(battle, boss);
		assertEquals(1, battle.bossesKilled);
		waitFor("the death over", () -> !battle.bossActive);
		assertTrue(battle.hasSamurai);
		collectHealth(battle);
		waitForState("levelchange");
		// At least the boss's 1000 points.
		assertTrue(battle.score >= 1000);
		press(Canvas.KEY_NUM5);
		fightFromLoadScreen();
		assertEquals(3, battle.level);
		// The samurai won is not in hand when level 3 starts.
		assertEquals(0, battle.weapon);
	}

	@Test
	public void beatingTheSixthBossCompletesTheGame() throws Exception {
		BattleCanvas battle = startLevel(6);
		knockDownTheLastEnemy(battle);
		fightBoss(battle, game.levelSixBoss);
		collectHealth(battle);
		waitForState("gameover");
		assertTrue(battle.levelComplete);
		assertEquals(1, battle.gameOverFlag);
	}

	// A boss in the fight, 108 px in, and the player at it; the battle canvas is not current,
	// so only the test moves the pieces.
	private Boss bossInTheFight(int level) throws Exception {
		BattleCanvas battle = game.gameScreen;
		battle.level = level;
		battle.resetRound();
		battle.timeLeft = 120;
		battle.run();
		battle.introDone = true;
		// All of the quota counts as spawned while the test moves the pieces.
		battle.enemiesSpawned = battle.enemyQuota;
		battle.bossActive = true;
		battle.bossLevel = level;
		battle.bossFight = true;
		battle.playerOffsetX = 70;
		Boss boss = new Boss(game, level);
		// Whatever x the constructor gave, screen width + 100, the offset moves the left edge to
		// 108.
		boss.offset = 108 - boss.x;
		// Attack box from 56 + 70 = 126, 10 wide, y 130 to 137: right of and below the boss's top
		// left, 108 and 98.
		battle.attackX = 56;
		battle.attackY = 130;
		battle.attackWidth = 10;
		battle.attackHeight = 7;
		return boss;
	}

	@Test
	public void levelThreeBossIsHitOnlyInSightAndLevelFourBossOnlyWhileVulnerable() throws Exception {
		toMenu();
		Boss third = bossInTheFight(3);
		int health = third.health;
		third.checkHit(null);
		// A level 3 boss starts out of sight, so the first hit is ignored.
		assertFalse(third.visible);
		assertEquals(health, third.health);
		// The frame moves on every third update, so the boss is in sight from frame 4, after 12
		// updates.
		while (!third.visible)
			third.update();
		third.checkHit(null);
		assertEquals(health - 1, third.health);

		Boss fourth = bossInTheFight(4);
		game.levelFourBoss = fourth;
		BattleCanvas battle = game.gameScreen;
		Graphics g = Image.createImage(240, 320).getGraphics();
		health = fourth.health;
		// Frames 1 and 5 sit either side of the vulnerable range 5 to 10, and the assertion below
		// wants exactly one of the two passes to land.
		for (int frame = 1; frame <= 5; frame += 4) {
			fourth.frame = frame;
			fourth.tick = 2;
			battle.playerState = 1;
			battle.action = "punch";
			battle.animFrame = 6;
			battle.paint(g);
			assertEquals("fire", battle.attackCommand);
		}
		assertEquals(health - 1, fourth.health);
	}

	@Test
	public void eachBossHandsOnItsLevelsWeaponWhenItsDeathIsOver() throws Exception {
		toMenu();
		BattleCanvas battle = game.gameScreen;
		for (int level = 2; level <= 6; level++) {
			Boss boss = bossInTheFight(level);
			// One hit kills; level 3's boss is first stepped into sight.
			boss.health = 1;
			while (!boss.visible)
				boss.update();
			boss.checkHit(null);
			assertTrue(boss.defeated);
			assertEquals(1000, battle.score);
			// bossActive is cleared only when deathTimer reaches 70.
			while (battle.bossActive)
				boss.update();
			assertTrue(boss.deathTimer > 50);
			assertTrue(battle.healthBonus);
			assertFalse(battle.bossFight);
			boolean[] weapons = {battle.hasSamurai, battle.hasIronball, battle.hasFist, battle.hasNanchaku};
			for (int weapon = 0; weapon < 4; weapon++)
				assertEquals("level " + level + " weapon " + weapon, weapon == level - 2, weapons[weapon]);
			battle.score = 0;
			// Cleared so the next level's checks start from nothing.
			battle.hasSamurai = battle.hasIronball = battle.hasFist = battle.hasNanchaku = false;
		}
	}

	@Test
	public void bossBlowThatReachesThePlayerTakesHealthAndThrowsHimBack() throws Exception {
		toMenu();
		BattleCanvas battle = game.gameScreen;
		Boss boss = bossInTheFight(2);
		// Player box from 10 + 70 = 80, 35 wide, ends at 115, so it holds the boss's edge 108; y
		// 108 to 158 holds the boss's y + 35 = 133.
		battle.spriteX = 10;
		battle.spriteY = 108;
		battle.hitWidth = 35;
		battle.hitHeight = 50;
		boss.drawAttack(null);
		assertEquals(91, battle.health);
		assertTrue(battle.retreating);
		// While retreating, a second blow does nothing.
		boss.drawAttack(null);
		assertEquals(91, battle.health);

		battle.retreating = false;
		// At offset 0 the box ends at 45, short of 108, so no blow lands.
		battle.playerOffsetX = 0;
		boss.drawAttack(null);
		assertEquals(91, battle.health);
		assertFalse(battle.retreating);
	}
}
