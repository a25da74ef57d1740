/*
 * MIDlet entry point that builds the goodbye, game and help screens and forwards lifecycle calls
 * to the game screen.
 */
package robin;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

//The main MIDlet class
public class RobinMIDlet extends MIDlet {

	public final MainDisplay m_maind;
	public final CGoodbye m_bye;
	public final CHelpUI m_help = new CHelpUI("Robin");

	public RobinMIDlet() {
		m_bye = new CGoodbye(this);
		// m_bye is built first because the game screen's constructor takes it.
		m_maind = new MainDisplay(this, m_bye);
	}


  public void startApp() {
    Display d = Display.getDisplay(this);
    Displayable current = d.getCurrent();
    m_help.m_game = m_maind;
    m_help.m_let = this;
    // Only the first start, when nothing is on screen yet, shows and starts the game; a resume
    // after pauseApp keeps the current screen.
    if(current == null){
      Display.getDisplay(this).setCurrent(m_maind);
      m_maind.start();
    }
  }

  public void pauseApp() {
    m_maind.Pause();
  }

  public void destroyApp(boolean unconditional) {
    // Ends the game loop, which then releases the game's resources.
    m_maind.stop();
  }

  void exitRequested() {
    destroyApp(false);
    notifyDestroyed();
  }

}
