/*
 * Fetches the global list on a thread started by the constructor, splits the answer at newlines
 * and lets paint draw up to ten centred rows under the heading. request is shared with the country
 * screen: one GET, only HTTP 200 accepted, the whole body read. Until the fetch ends the single
 * placeholder row is shown; a failure overwrites that row in place.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// GLOBAL SCORECARD: reads the list from the score server (the JAD's Score-URL) and shows it.
public final class GameScreen extends FullCanvas implements Runnable {
	DemolitionMan_N240_320 game;
	Vector lines=new Vector();

	GameScreen(DemolitionMan_N240_320 dMan) {
		game=dMan;
		lines.addElement("PLEASE WAIT...");
		new Thread(this).start();
	}

	public final void run() {
		try {
			String list=request(game.getAppProperty("Score-URL"));
			// filled aside, then shown whole: paint may be going through the old lines meanwhile
			Vector read=new Vector();
			int start=0;
			// Each newline closes a row: for "A", newline, "B", newline, the loop adds A and B and
			// the check below adds nothing, so a trailing newline leaves no empty row.
			for (int end=list.indexOf('\n');end>=0;end=list.indexOf('\n',start)) {
				read.addElement(list.substring(start,end));
				start=end+1;
			}
			if (start<list.length())
				read.addElement(list.substring(start));
			lines=read;
		} catch (Exception e) {
			// lines is still the placeholder vector here, so its only row becomes the notice.
			lines.setElementAt("CONNECTION FAILED",0);
		}
	}

	// Sends a GET to the score server and gives its answer (UTF-8).
	static String request(String url) throws IOException {
		HttpConnection connection=(HttpConnection)Connector.open(url);
		try {
			// A non-200 status becomes an IOException, so callers handle it like a lost
			// connection.
			if (connection.getResponseCode()!=HttpConnection.HTTP_OK)
				throw new IOException("HTTP "+connection.getResponseCode());
			InputStream in=connection.openInputStream();
			try {
				ByteArrayOutputStream answer=new ByteArrayOutputStream();
				// The body is gathered whole before decoding, so a multi-byte character is never
				// split.
				for (int c=in.read();c!=-1;c=in.read())
					answer.write(c);
				return new String(answer.toByteArray(),"UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.close();
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0,0,0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.setColor(255,0,0);
		g.drawString("GLOBAL SCORECARD",getWidth()/2,85,Graphics.TOP|Graphics.HCENTER);
		g.setColor(255,255,255);
		// Read once into a local so a swap by run during paint can't mix two lists.
		Vector shown=lines;
		// Rows 15 px apart from y 110, the tenth at 245; later rows are not drawn.
		for (int i=0;i<shown.size() && i<10;i++) {
			g.drawString((String)shown.elementAt(i),getWidth()/2,i*15+110,Graphics.TOP|Graphics.HCENTER);
		}
		g.setColor(255,215,75);
		g.drawString("BACK",getWidth()-5,getHeight()-3,Graphics.BOTTOM|Graphics.RIGHT);
	}

	public final void keyPressed(int keyCode) {
		// Only key code -7 goes back; every other key is ignored.
		if (keyCode==-7) {
			game.menu.state="menu";
			game.display.setCurrent(game.menu);
		}
	}
}
