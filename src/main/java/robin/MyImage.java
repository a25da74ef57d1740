/*
 * Treats a rectangle of a larger image as a single sprite. The CreateMyImg factories record the
 * source image and the rectangle. draw clips the target to the rectangle's size at the destination
 * and offsets the whole image so that only that rectangle shows, then restores the caller's clip.
 */
package robin;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MyImage {

	private Image image;
	private CRect rect;
	/**
	 * Manipulation value passed to DirectGraphics.drawImage, used only by the CPoint overload; 0
	 * draws the image unchanged.
	 */
	private int rotation;

	public void MyImage(Image sourceImage, short x, short y, short in_width, short in_height) {
		image = sourceImage;
		rect = new CRect((short) 0, (short) 0, (short) 0, (short) 0);
		rect.set(x, y, in_width, in_height);
		rotation = 0;
	}

	public static MyImage CreateMyImg(Image in_img, short x, short y, short in_width, short in_height) {
		MyImage myImg = new MyImage();
		myImg.Create(in_img, x, y, in_width, in_height);
		return myImg;
	}

	public void setRotation(int in_rotation) {
		rotation = in_rotation;
	}

	public void Create(Image sourceImage, short x, short y, short in_width, short in_height) {
		image = sourceImage;
		rect = new CRect((short) 0, (short) 0, (short) 0, (short) 0);
		rect.set(x, y, in_width, in_height);
	}

	public static MyImage CreateMyImg(Image sourceImage) {
		MyImage myImg = new MyImage();
		short x = 0;
		short y = 0;
		// The whole image becomes the rectangle, so draw shows all of it.
		short in_width = (short) sourceImage.getWidth();
		short in_height = (short) sourceImage.getHeight();

		myImg.Create(sourceImage, x, y, in_width, in_height);
		return myImg;
	}

	public void Release() {
		image = null;
		rect = null;
	}

	public void draw(Graphics g, CPoint in_pos) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		// Replaces the current clip outright; it is saved above and restored below, so later
		// drawing is unaffected.
		g.setClip(in_pos.xPos, in_pos.yPos, rect.width, rect.height);

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// Example: a rectangle at x 24 with width 24, drawn at x 86, puts the image origin at 62.
		// The clip 86..110 then shows source pixels 24..48.
		dg.drawImage(image, in_pos.xPos - rect.xPos, in_pos.yPos - rect.yPos,
				Graphics.LEFT | Graphics.TOP, rotation);

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	// the function does not support rotating other than 0 at this moment

	public void draw(Graphics g, short x, short y) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		g.setClip(x, y, rect.width, rect.height);
		g.drawImage(image, x - rect.xPos, y - rect.yPos, Graphics.LEFT
				| Graphics.TOP);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public Image getImage() {
		return image;
	}

}
