/*
 * Builds the display, the two canvases and the score table, then starts a loop thread that drives
 * the drawing of whichever canvas is on screen; the screen classes share this object and reach
 * each other's state through its fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The start the phone calls: holds the screens, the enemies and their sprite sheets,
// and runs the frame loop that repaints whatever canvas is current.
public final class DemolitionMan_N240_320 extends MIDlet implements Runnable {
	Display display;
	DemolitionCanvas menu;
	BattleCanvas gameScreen;
	Thread gameThread;
	Image loadingImage;
	HighScores highScores;
	LoadTask loadTask1,loadTask2,loadTask3,loadTask4;
	SpriteSheet spriteSheetV,spriteSheetS,spriteSheetP,spriteSheetT,spriteSheetM;
	Thug firstThug,secondThug,thirdThug;
	Thrower thrower;
	Boss levelTwoBoss,levelThreeBoss,levelFourBoss,levelFiveBoss,levelSixBoss;
	ScoreFlags scoreScreen;
	GameScreen highScoresScreen;
	CompeteScreen competeScreen;
	CountryScreen countryScreen;
	String countryName;

	public final void startApp() {
		// startApp runs again when the MIDlet resumes from pause, so this check keeps the setup
		// and the thread from being created twice.
		if (display!=null)
			return;
		display = Display.getDisplay(this);
		try {
			// If the image cannot be loaded, loadingImage stays null.
			loadingImage = Image.createImage("/loading.png");
		} catch (Exception e) { }
		menu = new DemolitionCanvas(this);
		gameScreen = new BattleCanvas(this);
		highScores = new HighScores();
		display.setCurrent(menu);
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		// Clearing the field ends the run loop after its current pass, at most one 30 ms sleep
		// later.
		gameThread = null;
	}

	public final void run() {
		while (gameThread!=null) {
			// TextBox screens such as the name entry are not canvases, so the loop only sleeps
			// while they are shown.
			if (display.getCurrent() instanceof Canvas) {
				Canvas current = (Canvas)display.getCurrent();
				current.repaint();
				// serviceRepaints waits until paint has finished, so a frame takes its paint time
				// plus 30 ms.
				current.serviceRepaints();
			}
			Timing.sleep(30);
		}
	}
}
