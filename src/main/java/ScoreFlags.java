import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Asks a new high score's name, saves it and shows TOP SCORE with the new row.
public final class ScoreFlags extends TextBox implements CommandListener {
	// set once a new row is saved: after TOP SCORE the menu asks to compete
	static boolean competeRequested;
	DemolitionMan_N240_320 game;

	ScoreFlags(DemolitionMan_N240_320 dMan) {
		super("NEW HIGH SCORE! YOUR NAME:","",10,TextField.ANY);
		game=dMan;
		addCommand(new Command("OK",Command.OK,1));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		game.highScores.rowIndex=HighScores.save(getString(),game.gameScreen.score);
		competeRequested=true;
		game.menu.state="topscore";
		game.display.setCurrent(game.menu);
	}
}
