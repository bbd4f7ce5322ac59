// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils, which no registry serves.
// Only getDirectGraphics is called, and its caller discards the result.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

	public static Graphics getDirectGraphics(Graphics g) {
		return g;
	}
}
