/*
 * Checks the local top five through a played round and through HighScores.save directly; both
 * tests count on the record store starting with the default rows 1000, 800, 600, 400 and 200.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HighScoreTest extends Phone {

	@Test
	public void roundAboveAStoredRowAsksTheNameSavesItAndShowsItsRowBlinking() throws Exception {
		BattleCanvas battle = startLevel(1);
		// 900 beats 800 but not 1000, so the new row is 1.
		loseByTime(battle, 900);
		assertSame(game.scoreScreen, current());
		game.scoreScreen.setString("ACE");
		game.scoreScreen.commandAction(null, game.scoreScreen);
		waitForState("topscore");
		assertTrue(game.menu.newHighScore);
		assertEquals(1, game.highScores.rowIndex);
		assertEquals("ACE", HighScores.names[1]);
		press(Canvas.KEY_NUM5);
		assertEquals("wannacompete", game.menu.state);
	}

	@Test
	public void entriesTakeTheirRankAndOnlyFiveRowsAreKept() throws Exception {
		toMenu();
		assertEquals(0, HighScores.save("TOP", 1500));
		assertEquals(2, HighScores.save("MID", 900));
		assertEquals(4, HighScores.save("LOW", 700));
		// A tie with the last row stays out: save moves up only past strictly lower scores.
		assertEquals(5, HighScores.save("NONE", 700));
		String[] names = new String[6];
		int[] scores = new int[6];
		HighScores.loadScores(names, scores);
		// loadScores fills five slots, so the sixth keeps its null and 0.
		assertArrayEquals(new String[] {"TOP", "PLAYER", "MID", "PLAYER", "LOW", null}, names);
		assertArrayEquals(new int[] {1500, 1000, 900, 800, 700, 0}, scores);
	}
}
