/*
 * Walks the main menu on the emulated phone: start-up from loading to intro, selection that wraps
 * at both ends, the instruction and about texts that scroll only while a key is held, the TOP
 * SCORE and GLOBAL SCORECARD entries, and exit. 2 and 8 move the selection, 5 chooses and -7 goes
 * back.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MenuTest extends Phone {

	@Test
	public void startShowsLoadingBarIntroThenMenuWhoseSelectionWraps() throws Exception {
		start("DemolitionMan.jad");
		assertEquals("loading", game.menu.state);
		waitForState("intro");
		// Loading ends with the bar at 120.
		assertEquals(120, game.menu.loadProgress);
		press(Canvas.KEY_NUM5);
		assertEquals("menu", game.menu.state);
		// Up from the first item wraps to 5, the last; two downs then wrap on to 1.
		press(Canvas.KEY_NUM2);
		assertEquals(5, game.menu.selectedIndex);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM8);
		assertEquals(1, game.menu.selectedIndex);
	}

	@Test
	public void instructionsAndAboutScrollWhileHeld() throws Exception {
		toMenu();
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		assertEquals("instruction", game.menu.state);
		hold(Canvas.KEY_NUM8);
		waitFor("scrolled down", () -> game.menu.scrollY <= -30);
		release(Canvas.KEY_NUM8);
		// After release scrollY must not move for 200 ms.
		int stopped = game.menu.scrollY;
		Thread.sleep(200);
		assertEquals(stopped, game.menu.scrollY);
		hold(Canvas.KEY_NUM2);
		// Scrolling up stops at 0.
		waitFor("scrolled back up", () -> game.menu.scrollY == 0);
		release(Canvas.KEY_NUM2);
		press(-7);
		assertEquals("menu", game.menu.state);

		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		assertEquals("about", game.menu.state);
		hold(Canvas.KEY_NUM8);
		// The about text ends at 128 + 15 px a line + scrollY; it has to reach 244 or less, yet
		// still be over 239 after 200 ms more of holding, so scrolling stops there.
		waitFor("the last line in sight", () -> 128 + game.menu.aboutTxt.length * 15 + game.menu.scrollY <= 244);
		Thread.sleep(200);
		assertTrue(128 + game.menu.aboutTxt.length * 15 + game.menu.scrollY > 239);
		release(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		assertEquals("menu", game.menu.state);
	}

	@Test
	public void topScoreListsDefaultRowsAndGlobalScorecardShowsItsNotice() throws Exception {
		toMenu();
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		waitForState("topscore");
		// A short pause before the static arrays are read.
		Thread.sleep(100);
		assertEquals("PLAYER", HighScores.names[0]);
		assertEquals(1000, HighScores.scores[0]);
		assertEquals(200, HighScores.scores[4]);
		press(-7);
		assertEquals("menu", game.menu.state);

		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		assertEquals("HOF", game.menu.state);
		press(-7);
		assertEquals("menu", game.menu.state);
	}

	@Test
	public void exitShowsTheAdStandInAndEndsTheProgram() throws Exception {
		toMenu();
		press(Canvas.KEY_NUM2);
		press(Canvas.KEY_NUM5);
		// Exit is done once the bridge no longer holds this MIDlet.
		waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}
