/*
 * Shows one full-screen picture for about three seconds, then shuts the MIDlet down. start
 * launches a thread that runs run, which repaints repeatedly. Once 3000 ms have passed since the
 * loop began, it calls stop and the MIDlet's destroyApp. The loop then ends because
 * animationThread is no longer its thread, and the image is dropped before notifyDestroyed.
 */
package robin;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class CGoodbye extends FullCanvas implements Runnable {

	protected static RobinMIDlet m_midp = null;
	protected volatile Thread animationThread = null;
	protected long m_starttime;
	public static final short ST_ADDINGSTEP = 18;
	private Image image;
	private int alpha;
	private short step;

	public CGoodbye(RobinMIDlet in_m) {
		m_midp = in_m;
		alpha = 255;
		step = -1 * ST_ADDINGSTEP;
		try {
			Create();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	public void Create() {
		try {
			image = Image.createImage("/data/goodbye.png");
		} catch (IOException e) {
			System.out.println(e.toString() + "in create of maindisplay");
		}
	}

	public void Release() {
		image = null;
	}

	public synchronized void start() {
		animationThread = new Thread(this);
		animationThread.start();
	}

	public synchronized void stop() {
		animationThread = null;
	}

	public void run() {
		Thread thisThread = Thread.currentThread();
		long currentTime = 0;
		try {
			m_starttime = System.currentTimeMillis();
			while (thisThread == animationThread) {
				currentTime = System.currentTimeMillis();
				repaint(0, 0, getWidth(), getHeight());
				serviceRepaints(); // Perform requested repaints
				if (currentTime - m_starttime > 3000) {
					stop();
					m_midp.destroyApp(true);
				}
				long mytime = System.currentTimeMillis() - currentTime;
				// Waits 100 ms only when the pass took under a millisecond; slower passes loop
				// again at once.
				if (mytime < 1) {
					synchronized (this) {
						this.wait(100);
					}
				}
			}

			Release();
			m_midp.notifyDestroyed();
		} catch (InterruptedException ie) {
		}
	}
}
