/*
 * Sends the score off the drawing thread: init sets the wait message and starts run, which builds
 * a GET query from the compete screen's text, the chosen country and the battle score, then
 * replaces message with the server's trimmed answer or a failure notice. paint only draws message,
 * and any key returns to the menu. init has to run before the first paint, since only init and run
 * set message.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Sends the name, country and score to the score server and shows the rank it answers.
public final class CountryScreen extends FullCanvas implements Runnable {
	DemolitionMan_N240_320 game;
	String message;

	CountryScreen(DemolitionMan_N240_320 dMan) {
		game=dMan;
	}

	/**
	 * Each call starts a new thread, so the request is sent again every time the screen is opened.
	 */
	final void init() {
		message="PLEASE WAIT...";
		new Thread(this).start();
	}

	public final void run() {
		try {
			// Any exception, from the URL through the HTTP status to the encoding, ends in the
			// same failure text; trim drops a trailing newline from the answer.
			message="YOUR RANK: "+GameScreen.request(game.getAppProperty("Score-URL")+"?name="+encode(game.competeScreen.getString())
					+"&country="+encode(game.countryName)+"&score="+game.gameScreen.score).trim();
		} catch (Exception e) {
			message="SCORE COULD NOT BE SENT";
		}
	}

	// Escapes all but letters and digits of the text's UTF-8 bytes for the URL's query.
	static String encode(String text) throws IOException {
		byte[] bytes=text.getBytes("UTF-8");
		StringBuffer out=new StringBuffer();
		for (int i=0;i<bytes.length;i++) {
			// Masking with 255 turns Java's signed byte into 0 to 255, so a byte of a multi-byte
			// character, say -61, becomes 195 and is written %C3.
			int c=bytes[i]&255;
			if ((c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9'))
				out.append((char)c);
			else
				out.append('%').append("0123456789ABCDEF".charAt(c>>4&15)).append("0123456789ABCDEF".charAt(c&15));
		}
		return out.toString();
	}

	public final void paint(Graphics g) {
		g.setColor(0,0,0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.setColor(255,255,255);
		g.drawString(message,getWidth()/2,getHeight()/2,Graphics.TOP|Graphics.HCENTER);
	}

	public final void keyPressed(int keyCode) {
		game.menu.state="menu";
		game.display.setCurrent(game.menu);
	}
}
