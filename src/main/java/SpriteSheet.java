/*
 * Cuts a strip into count frames of width getWidth()/count, so a 320-pixel strip with 8 frames
 * gives 40-pixel frames at x 0, 40 and so on up to 280; any leftover pixels are dropped.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// One image strip cut into equal frames.
public final class SpriteSheet {
	Image[] frames;

	SpriteSheet(String path, int count) {
		frames=new Image[count];
		try {
			Image strip=Image.createImage(path);
			int frameWidth=strip.getWidth()/count;
			for (int i=0;i<count;i++) {
				frames[i]=Image.createImage(strip,i*frameWidth,0,frameWidth,strip.getHeight(),Sprite.TRANS_NONE);
			}
		} catch (Exception e) { }
	}

	final void release() {
		for (int i=0;i<frames.length;i++) {
			frames[i]=null;
		}
	}
}
