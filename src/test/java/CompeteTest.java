/*
 * Tests the online score paths against a local HTTP server: each test starts it on a free port,
 * and the phone starts from a copy of the project's .jad whose score URL points there. One test
 * sends a score through the name and country screens and reads the rank, then stops the server and
 * expects the failure text; the other seeds two scores over HTTP and reads them back in the global
 * scorecard, then its failure notice.
 */
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class CompeteTest extends Phone {
	private HttpServer server;
	private String url;

	// The score server's stand-in on a free port, and the game's .jad pointing at it.
	@Before
	public void startTheScoreServer() throws Exception {
		// Port 0 lets the system pick the port read back below.
		server = ScoreServer.start(0);
		url = "http://localhost:" + server.getAddress().getPort() + "/scores";
		File file = File.createTempFile("DemolitionMan", ".jad");
		file.deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("DemolitionMan.jad")), "UTF-8");
		// The jad field is what start uses through toMenu and startLevel.
		Files.write(file.toPath(), text.replace("http://localhost:8080/scores", url).getBytes("UTF-8"));
		jad = file.getPath();
	}

	@After
	public void stopTheScoreServer() {
		server.stop(0);
	}

	private void compete(String name) throws Exception {
		press(-6);
		assertSame(game.competeScreen, current());
		game.competeScreen.setString(name);
		// Called directly, as if OK had been chosen.
		game.competeScreen.commandAction(game.competeScreen.ok, game.competeScreen);
		waitForState("setcountry");
		// 6, 8 and 5 pick a country and confirm, which opens the rank screen.
		press(Canvas.KEY_NUM6);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		assertSame(game.countryScreen, current());
	}

	@Test
	public void competeSendsNameCountryAndScoreAndShowsTheRankOrThatItCouldNotBeSent() throws Exception {
		BattleCanvas battle = startLevel(1);
		loseByTime(battle, 150);
		waitForState("wannacompete");
		compete("ACE");
		waitFor("the rank", () -> game.countryScreen.message.equals("YOUR RANK: 1"));
		// Read back with the game's own request: the server keeps one row per line, name, country,
		// score.
		assertEquals("ACE Bangladesh 150\n", GameScreen.request(url));
		press(Canvas.KEY_NUM1);
		waitForState("menu");

		// With the server stopped, the second send has to fail.
		server.stop(0);
		press(Canvas.KEY_NUM5);
		fightFromLoadScreen();
		loseByTime(battle, 100);
		waitForState("wannacompete");
		compete("BOB");
		waitFor("the failure", () -> game.countryScreen.message.equals("SCORE COULD NOT BE SENT"));
		press(Canvas.KEY_NUM1);
		waitForState("menu");
	}

	@Test
	public void globalScorecardListsTheServersScoresBestFirstOrThatTheConnectionFailed() throws Exception {
		for (String query : new String[] {"?name=ACE&country=India&score=240", "?name=BOB&country=Peru&score=460"}) {
			InputStream in = new URL(url + query).openStream();
			in.close();
		}
		toMenu();
		// Three steps down reach the scorecard item, state HOF.
		for (int i = 0; i < 3; i++)
			press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
		assertEquals("HOF", game.menu.state);
		press(-6);
		GameScreen screen = game.highScoresScreen;
		assertSame(screen, current());
		// The placeholder must be gone and the two rows there, the higher score first.
		waitFor("the list", () -> screen.lines.size() == 2 && !screen.lines.contains("PLEASE WAIT..."));
		assertEquals("BOB Peru 460", screen.lines.elementAt(0));
		assertEquals("ACE India 240", screen.lines.elementAt(1));
		press(-7);
		waitForState("menu");

		// With no server, the next fetch's first row becomes the failure notice.
		server.stop(0);
		press(Canvas.KEY_NUM5);
		press(-6);
		GameScreen failed = game.highScoresScreen;
		waitFor("the failure", () -> "CONNECTION FAILED".equals(failed.lines.elementAt(0)));
	}
}
