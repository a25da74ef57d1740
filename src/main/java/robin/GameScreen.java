package robin;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for all game-like screens. This class extends the FullCanvas class by a 'gameLoop' method, which is run by a separate thread. The
 * method constantly calls the current class'es 'tick' method (which should implement the game logic), followed by the 'repaint' command. It also handles
 * the life cycle of the thread through its 'start' and 'stop' methods.
 */
abstract class GameScreen extends FullCanvas implements Runnable {
	/**
	 * Static, so every screen shares the last MIDlet passed to init.
	 */
	protected static RobinMIDlet m_midp = null;
	protected volatile Thread animationThread = null;
	protected boolean m_running;
	protected volatile boolean m_tick_lock;

	protected long m_nFPSTime;
	protected long m_nFPS;
	protected long m_nFrames;

	abstract protected void keyPressed(int keyCode);

	/**
	 * Method to store the owning MIDlet.
	 */
	protected void init(RobinMIDlet in_m) {
		m_midp = in_m;
	}

	/**
	 * Method to invoke/call to start the game logic.
	 */
	public synchronized void start() {
		animationThread = new Thread(this);
		animationThread.start();
		m_running = true;
	}

	/**
	 * Method to invoke/call to stop the game logic.
	 */
	public synchronized void stop() {
		animationThread = null;
	}

	/**
	 * Method that is called each tick.
	 */
	abstract protected void tick();

	/**
	 * Method to pause the screen; does nothing by default.
	 */
	public void pause() {
	}

	/**
	 * Method to load images and other resource
	 */
	public abstract void Create();

	/**
	 * Method to Release images and other resource
	 */
	public abstract void Release();

	public abstract void paint(Graphics g);
	
	/**
	 * The method that is called by the new thread, and which implements the main game loop.
	 */
	public void run() {
		Thread thisThread = Thread.currentThread();

		// The loop ends when stop() clears animationThread or start() replaces it with a newer
		// thread, so only one loop keeps running.
		while (thisThread == animationThread) {
			long currentTime = System.currentTimeMillis();
			// Counts every pass, including the passes made while paused.
			m_nFrames++;

			// While m_running is false the thread keeps looping and waiting but neither ticks nor
			// repaints.
			if (m_running) {
				// Stays true for exactly as long as tick() runs, so other threads can see that a
				// tick is in progress.
				m_tick_lock = true;
				tick();
				m_tick_lock = false;

				// Always repaints a fixed 128 by 128 pixel area, whatever the canvas size.
				repaint(0, 0, 128, 128);
				serviceRepaints(); // Perform requested repaints
			}
			// Waits out the rest of a 50 ms frame, so the game runs at the same pace on any
			// device; paused passes wait too.
			long delay = 50 - (System.currentTimeMillis() - currentTime);
			if (delay > 0) {
				try {
					synchronized (this) {
						this.wait(delay);
					}
				} catch (InterruptedException ie) {
				}
			}
		}
		// Runs on the loop thread after the loop has ended, so resources are not freed while a
		// tick is running.
		Release(); // Release resouce
	}

}
