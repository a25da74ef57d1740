/*
 * Holds an ordered list of frames and draws the current one at a point; tick steps to the next
 * frame, wrapping back to the first.
 */
package robin;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// This class shows that a series of pictuers run periodically. 
public class Animate {

	private Vector m_images = new Vector();
	private short m_curFrame = 0;

	private int m_delay = 10;
	private int m_counter = 0;

	public Animate(int in) {
		m_delay = in;
		m_curFrame = 0;
		m_counter = 0;
	}

	public void addimge(MyImage in_img) {
		m_images.addElement(in_img);
	}

	public void Draw(Graphics g, CPoint in_pos) {
		MyImage image = (MyImage) m_images.elementAt(m_curFrame);
		// Null entries are allowed, so a frame list such as image then null makes the sprite
		// blink.
		if (image == null) {
			return;
		}
		image.draw(g, in_pos);
	}

	public void tick() {
		// The counter is post-incremented. With m_delay 20 the check sees 0 through 20, so the
		// frame advances on every 21st call. With m_delay 0 it advances on every call.
		if (m_counter++ >= m_delay) {
			m_counter = 0;
			m_curFrame++;
			m_curFrame = (short) (m_curFrame % m_images.size());
		}
	}

	public void Release() {
		m_images.removeAllElements();
		m_images = null;
	}
}
