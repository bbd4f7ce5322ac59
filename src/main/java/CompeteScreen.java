import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// Asks the name to send with the score; OK goes on to the country picker.
public final class CompeteScreen extends TextBox implements CommandListener {
	DemolitionMan_N240_320 game;
	Command ok=new Command("OK",Command.OK,1);

	CompeteScreen(DemolitionMan_N240_320 dMan) {
		super("YOUR NAME:","",10,TextField.ANY);
		game=dMan;
		addCommand(ok);
		addCommand(new Command("Back",Command.BACK,1));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		game.menu.state=c==ok ? "setcountry" : "menu";
		game.display.setCurrent(game.menu);
	}
}
