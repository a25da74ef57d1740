// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	/**
	 * Draws the image; manipulation 0 draws it as it is.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
