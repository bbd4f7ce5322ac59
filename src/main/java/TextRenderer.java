import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap fonts: each font is an image strip of equal glyph cells in the order of GLYPHS.
public final class TextRenderer {
	static final String GLYPHS="ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 :{}";
	static Image defaultFont,normalFont,highlightFont;

	static void init() {
		try {
			defaultFont = Image.createImage("/font/default.png");
			normalFont = Image.createImage("/font/normal.png");
			highlightFont = Image.createImage("/font/highlight.png");
		} catch (Exception e) { }
	}

	// Draws text from (x, y) to the right, a glyph at a time through the clip; the callers
	// anchor it at its top left. Lower case is drawn as upper case, unknown characters as space.
	static void drawText(Graphics g, String text, int x, int y, int anchor, int spacing, Image font) {
		int cellWidth=font.getWidth()/GLYPHS.length();
		text=text.toUpperCase();
		for (int i=0;i<text.length();i++) {
			int glyph=GLYPHS.indexOf(text.charAt(i));
			if (glyph>=0) {
				g.setClip(x,y,cellWidth,font.getHeight());
				g.drawImage(font,x-glyph*cellWidth,y,Graphics.TOP|Graphics.LEFT);
			}
			x+=cellWidth+spacing;
		}
	}
}
