/*
 * A form that holds the game's help text and a single Back command. Pressing Back puts the game
 * screen back on the display and sets its m_running flag.
 */
package robin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Helper UI for Help button.
 */
public class CHelpUI extends Form implements CommandListener {
	/**
	 * Must be set before Back is pressed; RobinMIDlet.startApp assigns both m_game and m_let.
	 */
	public MainDisplay m_game;
	public RobinMIDlet m_let;

	/**
	 * Priority 2 only orders this command among commands of the same type in the device's menu.
	 */
	public Command cmd_back = new Command("Back", Command.BACK, 2);

	public CHelpUI(String title) {
		super(title);
		// The form is its own listener, so commandAction receives the Back command.
		setCommandListener(this);
		addCommand(cmd_back);
		// Each append adds its text as a separate string item, and the two paragraphs appear in
		// order.
		append("Choose the start to enter a new game. In the game, you can manipulate the direction key to move up and down the bines. In the move, you could shoot the guardsman on the opposite bines (you could shoot three arrows at the same time, and only when the arrows all arrived at the farthest bines, you could shoot a next three arrows). On your opposite, there are three bines with the same length, and the guardsman moved down to ground along the bines. For those who have arrived at the ground, you could only smash them to death with your apple, and you have 3 apples available. If the guardsman were not killed, they will climb up the bines behind you. You couldn\u2019t move to the place behind which there is a guardsman, or you will lose a life. If there are five guardsmen escaping your shooting, the game is over. There are a fixed number of guardsmen in every scenario. To win the game, you must shoot necessary guardsmen. The player has 3 lives, and the game is over when you lose all of your lives.");
		append(" Killing a guardsman gives you a score of 100. Each time you got a score of 10000, you will be awarded a life.The game has five scenarios.There are 30 guardsmen for scenario 1, 50 guardsmen for scenario 2, 100 guardsmen for scenario 3, 160 guardsmen for scenario 4 and 255 guardsmen for the last scenario. The rate of the guardsmen is 20% greater than the previous scenario.");
	}

	public void commandAction(Command c, Displayable s) {

		// Compared by reference, because only this Command instance is registered.
		if (c == cmd_back) {
			// Showing the game is not enough: the game loop skips tick and repaint until m_running
			// is true again.
			Display.getDisplay(m_let).setCurrent(m_game);
			m_game.m_running = true;
		}
	}
}
