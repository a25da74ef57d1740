/*
 * Runs a small arcade game on one canvas, switching its drawing and input by a state value among
 * menu, top-5 table, play, pause, won, game over and quit dialog. tick advances one frame: it
 * spawns soldiers from a fixed pool, moves them and tests them against arrows, balls and the
 * player, then moves the player, arrows and balls. paint draws whatever the current state calls
 * for. keyPressed only starts moves and aiming, while keyReleased fires, drops balls and changes
 * state. gotoTop5 loads the score table from a RecordStore and rewrites it when a score enters it.
 * Create must run before newGame or any game drawing, since it builds every pool that later calls
 * reuse.
 */
package robin;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends GameScreen, from which m_midp, m_running and m_tick_lock are used here without being
 * declared.
 */
class MainDisplay extends GameScreen {

	private Image backImage;
	private Image coverImage;
	private Robinh player;

	/**
	 * tick treats every state from STATE_MENU upward as a screen with no game motion, so any new
	 * non-game state must stay above STATE_MENU.
	 */
	private static final short STATE_IDLE = 0;
	private static final short STATE_PLAYING = 1;
	private static final short STATE_PAUSED = 2;
	private static final short STATE_WON = 3;
	private static final short STATE_GAME_OVER = 4;
	private static final short STATE_INTRO = 5;
	private static final short STATE_MENU = 6;
	private static final short STATE_TOP5 = 7;
	private static final short STATE_CONFIRM_QUIT = 8;

	/**
	 * Cursor of the 2x2 menu: 0 new game, 1 help, 2 top-5, 3 exit; menuIndex % 2 is the column and
	 * menuIndex / 2 the row.
	 */
	private short menuIndex = 0;

	private static final short LIMIT_A = 128;
	private static final short LIMIT_B = LIMIT_A;
	/**
	 * Target of soldiers.
	 */
	private CPoint target;

	private static final short ARROW_START = 0;
	private int arrowTickCounter;		//for flying speed control
	private static final short MAX_ARROWS = 3;
	private Image[] arrowImages;
	private CPoint[] arrowPos; 
	/**
	 * Arrows released since the quiver was last refilled; arrowPos below this count are in flight,
	 * and the slot at this count, when below MAX_ARROWS, is the arrow held at the player.
	 */
	public int m_arraw_Fired;
	public static final short ARRAW_SPEED = 15; // no. of pixels for each move.
	private static final short ARROW_NONE = 0;


	private int ballTickCounter;
	private static final short MAX_BALLS = 9;
	private static final short BALL_RANGE = 20;
	private MyImage ballImage;
	private MyImage iconImage;
	
	private CPoint ballPos[];
	/**
	 * Set by tick when a ball strikes a soldier, so that ball_tick retires that ball on its next
	 * move.
	 */
	private boolean[] ballHit = new boolean[MAX_BALLS];
	/**
	 * Balls below this index are no longer drawn, moved or tested; only firstActiveBall up to
	 * m_ball_Fired-1 is live.
	 */
	private int firstActiveBall = 0;

	/**
	 * Balls dropped in this life, at most MAX_BALLS; the status bar shows MAX_BALLS minus this as
	 * the balls left.
	 */
	public int m_ball_Fired;


	public static final short BALL_SPEED = 5; // no. of pixels for each move.
	private NokiaGameEffects effects;
	public static final short STAGE_SHOW_TIME = 30;

	public long  m_nFrame ; // frames since the stage began.


	/**
	 * Set by newGame to BASE_SPAWN_DELAY / (stage / 5 + 1): 150 for stages 0-4, 75 for stages 5-9,
	 * 50 for stages 10-14.
	 */
	private int spawnInterval = 100;
	private static final short SOLDIER_POOL = 30;
	private int nextSoldierIndex;
	private int soldiersSpawned = 0;
	public static final short RIGHT_SOLDIER_COUNT = 6;
	public static final short ROBINH_HEALTH = 5;
	private static final short SPAWN_BASE = 4;
	private static final short BASE_SPAWN_DELAY = 150;
	private static final short SPAWN_RANDOM = 100;


	/** Every these much points, add 1 life. */
	private static final long EXTRA_LIFE_SCORE = 10000;

	/**
	 * Soldiers to spawn per stage, indexed by stage % 5; stage 2 needs 60, and stage 7 also needs
	 * 60.
	 */
	private static final short[] soldierQuota = { 20, 40, 60, 80, 100 };




	private short state;
	private short stage;// difficulty currently faced
	private long score;
	private boolean confirmYes = false;//when QUITing confirm.
	private Soldier[] soldiers;

		private Random random;


	private short soldiersAlive;
	/**
	 * Frames left until the next spawn; gotoTop5 also zeroes it, and paint uses it as the blink
	 * counter of the top-5 screen.
	 */
	private long spawnTimer;

	/**
	 * State to return to when the quit dialog is declined or left with the right soft key.
	 */
	public short m_savestate;

	/**
	 * Scratch array for image loading; Create reuses slot 0, and slot 1 keeps the image that every
	 * soldier is given.
	 */
	Image imlist[] = new Image[3];
	
	public CPoint tmppos= new CPoint();//scratch position for drawing
	/**
	 * Score table, best first, filled by gotoTop5.
	 */
	public long [] top5 = new long [5];
	private short highlightRank; //-1 if no highlight
	
		
	/**
	 * initialize
	 * 
	 */

	public MainDisplay(RobinMIDlet m_midp, Displayable alt) {
		this.m_midp = m_midp;
		highlightRank = -1;
		//initial state: menu
		state = STATE_MENU;

		// Create and initialize random number generator with current time value
		random = new Random(System.currentTimeMillis());
		// All resources load here, once; an exception is printed and construction still completes.
		try {
			Create();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Menu, top-5 and quit dialog replace the whole screen and return; idle and intro draw
	 * nothing; every other state draws the field, the status bar and then an overlay.
	 */
	public void paint(Graphics g) {
		if (state == STATE_MENU) {
			g.drawImage(coverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			// Example: menuIndex 3 puts the marker at x 19+46 = 65, y 95+15 = 110.
			tmppos.set((short)(19+menuIndex % 2* 46), (short)(95+ menuIndex /2*15));
			iconImage.draw(g,tmppos);
			return;
		} else if (state == STATE_TOP5) { //show TOP5
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(102, 0, 102);
			g.fillRect(10, 10, 100, 110);
			g.setColor(0xffffff);

			g.drawRect(12, 12, 95, 105);

			g.setColor(0xffffff);
			g.drawString("Top5", 45, 15, Graphics.LEFT | Graphics.TOP);
			g.drawString("N             SCORE", 25, 30, Graphics.LEFT | Graphics.TOP);
			
			for(int i=0; i<5;i++){
				// The highlighted row is skipped for 30 of every 50 paints, so it blinks;
				// spawnTimer starts at 0 from gotoTop5, so it begins hidden.
				if(highlightRank==i)    //blink it
					if( (spawnTimer++ %50) <30) continue;		//blink
				g.drawString(String.valueOf(i+1), 25, 45+15*i, Graphics.LEFT | Graphics.TOP);
				g.drawString(String.valueOf(top5[i]), 100, 45+15*i, Graphics.RIGHT | Graphics.TOP);
			}
			return;

		} else if (state == STATE_CONFIRM_QUIT) {
			DrawConfirmDiag(g);
			return;
		} else if (state == STATE_IDLE || state == STATE_INTRO) {

			return;
		}
		// Game field, drawn for play, pause, won and game over.
		g.drawImage(backImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		player.draw(g);
		// Free soldiers, in ST_DEATH, are not drawn.
		for (int i =0; i< SOLDIER_POOL; i++){
			if( soldiers[i].m_cur_status != Soldier.ST_DEATH )
				soldiers[i].draw(g);
		}
		// Arrows, balls and the status bar are drawn with the clip set to the full canvas,
		// whatever clip the drawing above left.
		g.setClip(0, 0, getWidth(), getHeight());

		// An arrow at x -15 or less has left the screen; arraw_tick stops moving it there, so it
		// is not drawn.
		for(int i=0; i<m_arraw_Fired ;i++ )
			if (arrowPos[i].xPos > -15)	
				g.drawImage(arrowImages[i], arrowPos[i].xPos , arrowPos[i].yPos, Graphics.LEFT | Graphics.TOP);

		//draw balls, even if it has hit another object, it still must be there.
		g.setColor(0xffffff);
		// Balls below firstActiveBall have landed or been resolved.
		for(int i= firstActiveBall; i<m_ball_Fired ;i++){
			ballImage.draw(g, ballPos[i]);			
		}

		

		//next prepared arrow
		if(m_arraw_Fired<MAX_ARROWS && player.m_cur_status != Robinh.ST_FIRED)
			g.drawImage(arrowImages[m_arraw_Fired], arrowPos[m_arraw_Fired].xPos, arrowPos[m_arraw_Fired].yPos, Graphics.LEFT | Graphics.TOP);
		//draw the status bar
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		// The icon is followed by player.m_duration, which tick raises by one at each multiple of
		// EXTRA_LIFE_SCORE.
		tmppos.set((short)0, (short)0);
		iconImage.draw(g, tmppos);
	    g.setColor(255, 255, 255);
        g.drawString(String.valueOf(player.m_duration), 12, 0, Graphics.LEFT | Graphics.TOP);	

		tmppos.set((short)100, (short)0);
		ballImage.draw(g, tmppos);
	    g.setColor(255, 255,255); 
	    g.drawString(String.valueOf(MAX_BALLS -m_ball_Fired), 110, 0, Graphics.LEFT | Graphics.TOP);		

	    //show score
		g.setColor(255, 255,255);
		g.drawString("Score:".concat(String.valueOf(score)), 60, 0, Graphics.HCENTER | Graphics.TOP);
	    
	    
	    
		//show current stage at the beginning
		if(m_nFrame < STAGE_SHOW_TIME &&  state!= STATE_CONFIRM_QUIT) {
			// The banner shows for the first STAGE_SHOW_TIME frames after newGame; stage is
			// zero-based, so stage 0 reads STAGE 1.
			g.setColor(102, 0, 102);
			g.fillRect(31, 60, 66, 35);
			g.setColor(0xffffff);
			g.drawRect(33, 62, 61, 30);
		
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(255, 255, 255);
            g.drawString("STAGE " + (stage+1),64, 70, Graphics.HCENTER | Graphics.TOP);
		}
		
		// The won and game-over boxes are drawn over the frozen field.
		switch (state) {
		case STATE_WON:
			//show a status... show:Stage Clear
			g.setColor(102, 0, 102);
			g.fillRect(39, 44, 50, 32);
			g.setColor(0xffffff);
			g.drawRect(41, 46, 45, 28);

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("WON", 64, 52, Graphics.HCENTER | Graphics.TOP);
			//if stage 4, show congratulation. 
			if(stage == 4){

				// Stage 4 is the last entry of soldierQuota; stages after it reuse the quota
				// through stage % 5, but only stage 4 gets this message.
				g.setColor(102, 0, 102);
				g.fillRect(16, 80, 96, 32);
				g.setColor(0xffffff);
				g.drawRect(18, 82, 92, 28);
			
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.setColor(255, 255,255);
	            g.drawString("STAGES  CLEAN",64, 90, Graphics.HCENTER | Graphics.TOP);

			} else { //show next level
				g.setColor(102, 0, 102);
				g.fillRect(16, 80, 96, 32);
				g.setColor(0xffffff);
				g.drawRect(18, 82, 92, 28);
			
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.setColor(255, 255, 255);
	            g.drawString("STAGE " + (stage+1) + " CLEAN",64, 90, Graphics.HCENTER | Graphics.TOP);
			}			


			break;
		case STATE_GAME_OVER:
			g.setColor(102, 0, 102);
			g.fillRect(29, 64, 70, 32);
			g.setColor(0xffffff);
			g.drawRect(31, 66, 66, 28);

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("GAMEOVER",64, 75, Graphics.HCENTER | Graphics.TOP);
			break;
		default:
			break;					
		}
		
	}

	/**
	 * Builds every object the game reuses: MAX_ARROWS arrow slots sharing one image, MAX_BALLS
	 * ball positions and SOLDIER_POOL soldiers. newGame and tick only reset these; an IOException
	 * stops at the failing image and is printed.
	 */
	public void Create() {

		try {

			backImage = Image.createImage("/data/back.png");
			coverImage = Image.createImage("/data/cover.png");
			player = new Robinh();
			imlist[0] = Image.createImage("/data/1.png");
			imlist[1] = Image.createImage("/data/11.png");
			player.Create(imlist);
			player.NewLife();
			//arrows
			arrowImages = new Image[MAX_ARROWS];
			arrowPos = new CPoint[MAX_ARROWS];
			
			//all arrows share one image
			arrowImages[0] = Image.createImage("/data/j.png");
			
			arrowPos[0] = new CPoint();
			for (int i = 1; i < MAX_ARROWS; i++) {
				arrowImages[i] = arrowImages[0];
				arrowPos[i] = new CPoint();
			} 

			//balls
			ballPos = new CPoint[MAX_BALLS];
			imlist[0] = Image.createImage("/data/ball.png");
			ballImage = MyImage.CreateMyImg(imlist[0],(short)0, (short)0, (short)8, (short)8);
			imlist[0] = Image.createImage("/data/icon.png");
			iconImage = MyImage.CreateMyImg(imlist[0],(short)0, (short)0, (short)13, (short)13);
			ballPos[0] = new CPoint();
			for (int i = 1; i < MAX_BALLS; i++) {
				ballPos[i] = new CPoint();
			} 
			

			//Create enough soldier-instances in advance
			
			soldiers = new Soldier[SOLDIER_POOL];
			for (int i = 0; i < SOLDIER_POOL; i++) {
				soldiers[i] = new Soldier();
				// imlist[1] still holds the second player image here, since only slot 0 was
				// overwritten by the ball and icon images.
				soldiers[i].Create(imlist[1]);
			} 
			target = new CPoint();


						
			effects = new NokiaGameEffects();
			menuIndex=0;

		} catch (IOException e) {
			System.out.println(e.toString()
					.concat("in create of maindisplay"));
		}
	}

	/**
	 * Initialize variables and start a new game.
	 */
	 public void newGame() {
		// Reset the game state.
		state = STATE_IDLE;
	    nextSoldierIndex = 0;
	    confirmYes = false;
		soldiersSpawned=0;
		// The stage must already be set before this call, as the spawn interval and the quota both
		// come from it.
		spawnInterval = BASE_SPAWN_DELAY / (stage / 5 + 1);
    
		// Java's % keeps the sign of nextInt(), so for stage 0 this is -149..149 plus 75, giving
		// -74..224; a value of zero or less spawns on the first tick.
		spawnTimer = (random.nextInt() % BASE_SPAWN_DELAY) + spawnInterval
		- (BASE_SPAWN_DELAY/2);
    	soldiersAlive = 0;

		//clear all the original soldiers.
		for (int i = 0; i < SOLDIER_POOL; i++) {
			// Marking every slot ST_DEATH frees the whole pool; paint and tick skip soldiers in
			// that status.
			soldiers[i].m_cur_status = Soldier.ST_DEATH;
		}

		player.NewLife();
	    //re-init the arraws
	    m_arraw_Fired = 0;
		arrowTickCounter = 0;
	    //re-init the balls
	   	m_ball_Fired =0;
		ballTickCounter = 0;
		for(int i=0; i<MAX_BALLS; i++) {
			ballHit[i] = false;
		}
		firstActiveBall = 0; 

		// Restarts the frame count, so the stage banner shows again.
		m_nFrame = 0;
		// Soldiers walk toward this point; IshitbySoldier depends on its x of 107.
		target.set((short)107, (short)126);
		 // While the fields were reset, state was IDLE, for which tick returns and paint draws
		 // nothing; play starts only once all is ready.
		 state = STATE_PLAYING;


	}
	/**
	 * Drops the field and arrow and ball images; coverImage and iconImage, which the menu draws,
	 * are kept.
	 */
	public void Release() {
		backImage = null;
		for (int i = 0; i < MAX_ARROWS ; i++)
			arrowImages[i] = null;
		arrowImages = null;
		ballImage = null ;
	}
	/**
	 * Presses only start actions: the left soft key pauses play, arrows move the menu cursor, up
	 * and down start the player moving, and left, right and fire put the player in PREFIRING; the
	 * shot itself comes from keyReleased.
	 */
	protected void keyPressed(int keyCode) {
		if (keyCode == KEY_SOFTKEY1 && state ==  STATE_PLAYING) {
			state =  STATE_PAUSED;
		}
		if (  state == STATE_GAME_OVER ||state == STATE_WON) return;
		if (state == STATE_MENU) {
			switch (getGameAction(keyCode)) {
			case UP:
				// Up and down both add 2 and so switch rows: 1 goes to 3 and back to 1; left adds
				// 3, which steps back one with wrap, so 0 goes to 3.
				menuIndex = (short)((menuIndex + 2) %4);
				break;
			case DOWN:
				menuIndex = (short)((menuIndex + 2) % 4);
				break;
			case LEFT:
				menuIndex = (short)((menuIndex + 3) %4);
				break;
			case RIGHT:
				menuIndex = (short) ((menuIndex + 1) % 4);
				break;
			}	
			return;
		}
		if (	player.m_cur_status== Robinh.ST_DYING ||
				player.m_cur_status== Robinh.ST_DEATH) return;
		// Spins while m_tick_lock is set; tick clears it when it runs to its end.
		while (super.m_tick_lock) {}
		switch (getGameAction(keyCode)) {
		case UP:

			player.m_direction.set((short)0, (short)-1  );
			player.m_speeddelay =0;
			break;
		case DOWN:
			if(state == STATE_WON ||state == STATE_GAME_OVER ) return;
			player.m_direction.set((short)0, (short)1  );
			player.m_speeddelay =0;
			break;
		case LEFT:
		case RIGHT:
			// In the quit dialog, left and right flip between YES and NO.
			if(state== STATE_CONFIRM_QUIT)
				confirmYes = !confirmYes;
		// LEFT and RIGHT fall through to here, so they also set the player to PREFIRING.
		case FIRE:
			player.m_cur_status= Robinh.ST_PREFIRING;
			break;

		}
	}




	/**
	 * Releases do the actions: menu choice, dropping a ball, firing an arrow, leaving pause,
	 * moving on after a win or game over, closing the top-5 table and answering the quit dialog.
	 */
	protected void keyReleased(int keyCode) {
		int mGameAction = 0;
		// MIDP's getGameAction throws IllegalArgumentException for a key code that is not valid;
		// mGameAction then stays 0, which MIDP uses for no game action and which matches no case
		// below.
		try {
			mGameAction = getGameAction(keyCode);
		} catch (Exception e) {
			System.out.println(e.toString().concat("errorin key Release"));
		}
		
		if(state == STATE_MENU){
			if((keyCode == KEY_NUM1 || FIRE== getGameAction(keyCode)  )){
				switch(menuIndex){
				case 0:
					// Score and stage are zeroed before newGame, since newGame derives the spawn
					// interval from stage.
					score=0;//set to 0 for new game
					stage  = 0;
					newGame();
					break;
				case 1:
					// Shows the help screen and clears m_running, the run flag inherited from
					// GameScreen.
					Display.getDisplay(m_midp).setCurrent(m_midp.m_help);
					m_running = false;
					return;
				case 2:
					state = STATE_TOP5;					
					// A score of 0 is never above a stored entry, so the table is only loaded and
					// no row is highlighted.
					gotoTop5(0);
					break;
				case 3:
					exit();
					break;
				}
			}
			return;
		}
		//keyCode -6: the LSK,  -7:the RSK
		if(keyCode == KEY_SOFTKEY1 && state != STATE_PAUSED){
			// Outside a pause the left soft key is handled as FIRE first; its release leaves the
			// pause that its press made. Its own game action is then still processed below.
			keyReleased(getKeyCode(FIRE));
		}
		while (super.m_tick_lock) {}
		switch (mGameAction) {
		case UP:
			if (player.m_cur_status== Robinh.ST_DYING ||
					player.m_cur_status== Robinh.ST_DEATH) return;
			if(state == STATE_WON ||state == STATE_GAME_OVER ) return;
			// Stops only an upward move, so releasing up after down was pressed leaves the
			// downward move running.
			if(player.m_direction.yPos < 0)
				player.m_direction.set((short)0, (short)0  );
			player.m_speeddelay =0;
			break;
		case DOWN:
			if (	player.m_cur_status== Robinh.ST_DYING ||
					player.m_cur_status== Robinh.ST_DEATH) 
				return;
			if(state == STATE_WON ||state == STATE_GAME_OVER ) return;
			if(player.m_direction.yPos > 0)
				player.m_direction.set((short)0, (short)0  );
			break;
		case RIGHT:
		case Canvas.GAME_A:
			if (player.m_cur_status == Robinh.ST_DYING ||
				player.m_cur_status == Robinh.ST_DEATH )		return;
			// Right or GAME_A drops the next ball at x 98, 15 pixels below the player; after
			// MAX_BALLS drops the key does nothing until newGame resets the count.
			if(state == STATE_PLAYING){
				if(m_ball_Fired < MAX_BALLS )
					ballPos[m_ball_Fired++].set(( short) 98, (short)( player.m_cur_pos.yPos + 15));
				
			}
			
			break;
		case FIRE:
			switch(state){
			case STATE_PLAYING:
				if (player.m_cur_status == Robinh.ST_DYING ||
					player.m_cur_status == Robinh.ST_DEATH )		return;
				player.m_cur_status= Robinh.ST_FIRED;
				if(m_arraw_Fired <MAX_ARROWS){
					effects.playBullet();
					// Raising the count releases the arrow that arraw_tick has been holding at the
					// player.
					m_arraw_Fired++;
				}
				break;
			case STATE_PAUSED:
				state=STATE_PLAYING;
				break;
			case STATE_WON:
				// The score carries over into the next stage.
				stage++;
				newGame();
				break;
			case STATE_GAME_OVER:
				score=0;
				stage  = 0;
				newGame();
				break;
			case STATE_TOP5:
				state=STATE_MENU;
				break;
			case STATE_CONFIRM_QUIT:
				// YES leaves to the menu; NO returns to m_savestate, which Pause_Exit sets to
				// PLAYING.
				if(confirmYes){
					state = STATE_MENU;
					break;
				}  else 
					state = m_savestate;
					
				break;
			default:
				break;
			}
		
			break;
		default:
		
		}
		
		// The RSK goes back to the saved state from the quit dialog; otherwise Pause_Exit() acts
		// only while PLAYING, so the RSK in other states does nothing here.
		if (keyCode == KEY_SOFTKEY2 && state == STATE_CONFIRM_QUIT)
			state = m_savestate;
		else if (keyCode == KEY_SOFTKEY2)
			Pause_Exit();
		
	}
	
	
	/**
	 * One frame: spawn a soldier when due, move soldiers and test hits, handle the player's death,
	 * check for a win, then move the player, arrows and balls.
	 */
	public void tick() {
			
		if( state ==STATE_IDLE || state>= STATE_MENU || state == STATE_PAUSED) return;
	    // The count stops at STAGE_SHOW_TIME, which ends the stage banner.
	    if(m_nFrame < STAGE_SHOW_TIME) m_nFrame++;
		if (STATE_GAME_OVER == state || STATE_WON == state){
				// After a win or game over only the player keeps animating.
				player.tick();
			return;
		}
    	
		//Create a new soldier
	try{	
		// The countdown is decremented on every test, and a spawn also needs a free slot and an
		// unfilled quota.
		if (spawnTimer-- <= 0 && soldiersAlive < SOLDIER_POOL &&
				soldiersSpawned < soldierQuota[stage % 5]) {
			// nextInt() % 100 is -99..99, so stages 0-4 give 1..199 frames; from stage 5, with 75,
			// the range is -74..124 and the clamp below applies.
			spawnTimer =  (random.nextInt() % SPAWN_RANDOM ) + spawnInterval -50;
			// make sure spawnTimer can't be 0 or less.
			if (spawnTimer <= 0) {
				spawnTimer = 1;
			}

			//soldier speed grows with the stage.
			short soldierSpeed = (short) ( SPAWN_BASE + stage /2 + random.nextInt() %(RIGHT_SOLDIER_COUNT/3)  - RIGHT_SOLDIER_COUNT/4);
			//Make sure the speed is greater than zero.
			if (soldierSpeed <= 0) {
				// Before this clamp the speed is 4 + stage/2 + nextInt()%2 - 1, where nextInt()%2
				// is -1..1: stage 0 gives 2..4, stage 6 gives 5..7.
				soldierSpeed = 1;
			}
			soldiersAlive++;
			soldiersSpawned++;
			//reuse a free soldier object.
			if(soldiers[nextSoldierIndex].m_cur_status != Soldier.ST_DEATH) {
				// When the remembered slot is busy, a scan starts at soldiersAlive modulo the pool
				// and checks at most SOLDIER_POOL slots for a free one.
				int search = soldiersAlive;
				while(soldiers[search % SOLDIER_POOL].m_cur_status != Soldier.ST_DEATH && 
						search < soldiersAlive + SOLDIER_POOL ){
					search++;
				}
				//point the nextSoldierIndex to the new place
				if (search < soldiersAlive + SOLDIER_POOL) {
					nextSoldierIndex =  search  % SOLDIER_POOL;
				} else System.out.println("ERROR in Generating a new soldiers!");
			} 
		
			soldiers[nextSoldierIndex].NewLife( (short)random.nextInt(), soldierSpeed, (short)(1) );	
		} //	end if(soldierGeneration)

	
	
	
		//move soldiers.
		int active = 0;
		int safe = 0;
		for (int i = 0; i < SOLDIER_POOL; i++) {
			if(soldiers[i].m_cur_status != Soldier.ST_DEATH) {

				soldiers[i].tick(target);
				
				// Dying and firing soldiers skip the hit tests and are never counted in active.
				// The stage can be won while they remain.
				if(soldiers[i].m_cur_status == Soldier.ST_DYING) continue;
				// Firing soldiers count as safe and are tested only against the player; a catch
				// sets the player dying and knocks him back along (2, -2).
				if(soldiers[i].m_cur_status == Soldier.ST_FIRING) {
					safe++;
					//see if the soldier is colliding with player.
					if(IshitbySoldier(i )) {
						player.hited();
						player.m_cur_status = Robinh.ST_DYING;
						player.m_direction.set(( short) 2, (short) -2);
					}
					continue;
				}

				for ( int arraw_index=0;arraw_index < m_arraw_Fired ;  arraw_index ++)
					if( soldiers[i].isSafe() )break;
					else if(IshitbyArrow(i, arraw_index)){
						soldiers[i].hitted(1);
						soldiers[i].setDir((random.nextInt()%3 -1), (-2));
						// Moving the arrow to y -180 keeps it from striking again while it still
						// flies out to the left.
						arrowPos[arraw_index].yPos = -180;
							score += 100;			
						// Score rises only in steps of 100, so it lands exactly on each multiple
						// of 10000: going from 9900 to 10000 gives one life.
						if(score %EXTRA_LIFE_SCORE==0) player.m_duration++;						  						
						effects.playBaseExplosion();				
						break;
					}

				for(int j =firstActiveBall; j< m_ball_Fired  ;j++)
					if( soldiers[i].isSafe() )break;
					else if(BoomByBall(i, j)){
						soldiers[i].hitted(1);
						int dir = (random.nextInt()%3 - 1);
						// A zero direction becomes 1, so the vertical part is always -1 or 1.
						if (dir ==0) dir++;
						soldiers[i].setDir((random.nextInt()%3 -1), dir);
						ballHit[j]=true;
							score += 100;
						if(score %EXTRA_LIFE_SCORE==0) player.m_duration++;						  						
						break;
					}
			
				// A soldier that reached ST_DEATH this frame frees its slot for the next spawn;
				// the decrement here and the increment below cancel, so it adds nothing to active.
				if(soldiers[i].m_cur_status == Soldier.ST_DEATH) {
					// Remember the index of this basis object, for free.
					nextSoldierIndex = i;
					active--;
					soldiersAlive--;
				}

				if(soldiers[i].m_cur_status != Soldier.ST_DYING)
					active++;
			}			
		}//end of for move soldier
		//check if the player is hit.
		if(player.m_cur_status==Robinh.ST_DEATH ) {
			// With no lives left the score is offered to the table; gotoTop5 switches to
			// STATE_TOP5 when the score enters it.
			if	(player.m_duration<=0){
				state = STATE_GAME_OVER;
				effects.playGameOverMusic(false);
				gotoTop5(score);
				return;
			}
			// newGame calls player.NewLife, so the lives count is saved and written back to carry
			// across the restart of the stage.
			short cache = player.m_duration; 
			newGame();
			player.m_duration = cache;			
		}
		// The quota is reached only by spawning; active soldiers are those neither dead, dying nor
		// firing.
		if (active ==0   && 	soldiersSpawned == soldierQuota[stage % 5] ) {
			state = STATE_WON;
			
			//render win music
			effects.playGameOverMusic(true);
			return; 
		}
		//move the player.
		player.tick();
	
		// Arrows and balls move after the player, so the held arrow follows the player's new
		// position.
		arraw_tick();
		ball_tick();

		}catch(Exception e){
			System.out.println(e.toString()
					.concat("int tick()"));			
		}
		// Lets the key handlers, which spin on this flag, go on.
		super.m_tick_lock =false;
	}

	
	/**
	 * Moves released arrows left and keeps the next one placed at the player according to his
	 * status.
	 */
	public void arraw_tick(){
		// The counter alternates 0 and 1, so arrows move only on every second call.
		if(arrowTickCounter++ >0){
			arrowTickCounter = 0;
			int arrowsGone = 0;
			for(int i=0; i< m_arraw_Fired;i++){
				// Example: an arrow starting at x 95 goes out after 8 moves, at -25, which is 16
				// ticks; only when all MAX_ARROWS are out does the count return to 0 and the
				// quiver refill.
				if(arrowPos[i].xPos<=-15)
					arrowsGone++;
				else 
					arrowPos[i].xPos-= ARRAW_SPEED;								

			}
			if(arrowsGone==MAX_ARROWS) m_arraw_Fired=0;
		}
		if(m_arraw_Fired<MAX_ARROWS){
			CPoint rob =player.m_cur_pos;
			switch(player.m_cur_status){
			case Robinh.ST_ALIVE:				
			case Robinh.ST_HITED:
				arrowPos[m_arraw_Fired].set((short)(rob.xPos-5), (short)(rob.yPos+9));
				break;
			case Robinh.ST_PREFIRING:
			case Robinh.ST_FIRED:
				arrowPos[m_arraw_Fired].set((short)(rob.xPos-5), (short)(rob.yPos+10));
				break;
			case Robinh.ST_FIRING:
				arrowPos[m_arraw_Fired].set(rob.xPos, (short)(rob.yPos + 10));
				break;
			}
		}
	}

	/**
	 * Moves live balls down by BALL_SPEED on every second call and retires balls in index order:
	 * firstActiveBall moves past any ball that hit or reached y 208, and with it every ball below
	 * that one.
	 */
	public void ball_tick(){
		if(ballTickCounter++ >0){
			ballTickCounter = 0;
			
			for(int i=firstActiveBall; i< m_ball_Fired;i++){
				if (ballHit[i]) {
					effects.playBlockExplosion();
					firstActiveBall = i+1;
				} else
					if (ballPos[i].yPos < 208)
						ballPos[i].yPos+=BALL_SPEED;
					else firstActiveBall = i+1;
			}
		}
	}


	/**
	 * Hit when the ball point offset by 3 lies within BALL_RANGE of the soldier on both axes; ball
	 * (98,50) and soldier (110,40) give dx -9, dy 13, a hit.
	 */
	public boolean BoomByBall(int i, int j){
		int dx = ballPos[j].xPos + 3 - soldiers[i].m_cur_pos.xPos ;
		int dy = ballPos[j].yPos +3 - soldiers[i].m_cur_pos.yPos ;
		if (dx >=- BALL_RANGE && dx <= BALL_RANGE &&
				dy >=- BALL_RANGE && dy <= BALL_RANGE)
			return true;
		else return false;
	}
	/**
	 * Hit box relative to the soldier is x -4..15 and y 2..18; arrow (60,30) and soldier (50,20)
	 * give dx 10, dy 10, a hit.
	 */
	public boolean IshitbyArrow(int i, int j){
		int dx = arrowPos[j].xPos  - soldiers[i].m_cur_pos.xPos ;
		int dy = arrowPos[j].yPos  - soldiers[i].m_cur_pos.yPos ;
		if (dx >= -4 && dx <= 15 &&
				dy >= 2 && dy <= 18)
			return true;
		else return false;
	}
	/*
	 * Judge: whether the player is blocked by a soldier?
	 * 
	 */
	public boolean IshitbySoldier(int i) {
		// A dying or dead player cannot be caught again, so each life is lost at most once.
		if(player.m_cur_status == Robinh.ST_DYING ||
				player.m_cur_status == Robinh.ST_DEATH)
			return false;
		int dy = soldiers[i].m_cur_pos.yPos - player.m_cur_pos.yPos;
		 // The soldier must stand exactly at the target's x of 107, above y 104 and within 15
		 // pixels of the player vertically.
		 if (soldiers[i].m_cur_pos.xPos == 107 
				 && soldiers[i].m_cur_pos.yPos < 104 //judge soldier go  under the robinh's foot
				 &&  ((dy >=- 15) && (dy <= 15)))
			return true;
		else
			return false;
	}


	public void Pause() {
		// Only a running game is paused; the menu and the other screens stay as they are.
		if (state == STATE_PLAYING)
			state =  STATE_PAUSED;
	}
	
	/**
	 * Load the top-5 table and insert the given score if it beats an entry.
	 * On a storage error the highlight is set to -6.
	 */
	public void gotoTop5(long score) {
		RecordStore rs = null;
		String storeName = "RobinTop5";
		// Restarts the blink counter that paint uses for the highlighted row.
		spawnTimer = 0;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			byte[] b = new byte[16];
			// Record IDs start at 1, and the store is only ever rewritten with five records, so
			// this is the number of records written.
			int records = rs.getNextRecordID()-1;

			for (int i = 0; i < 5; i++)
				top5[i] = 0;
		   highlightRank =-1;
			for (int i = 0; i < records && i<5  ; i++) {
				rs.getRecord(i + 1, b, 0);
				// each byte holds 4 bits of the score
				for (int j = 0; j < 16; j++) {
					// Each record holds 16 bytes of 4 bits each, low bits first; 3000 (0xBB8) is
					// stored as 8, 11, 11 and then zeros.
					top5[i] |= ((long) b[j]) << j * 4;
				}
			}

			// An empty table is filled with these default scores.
			if (top5[0] == 0) {
				top5[0] = 20000;
				top5[1] = 15000;
				top5[2] = 10000;
				top5[3] = 6000;
				top5[4] = 3000;
			}

			// The first entry below the score takes it, lower entries shift down and the store is
			// rewritten; with the defaults, 12000 lands at rank 2, giving 20000, 15000, 12000,
			// 10000, 6000. An equal score does not enter.
			for (int i = 0; i < 5; i++)
				if (top5[i] < score) {
					rs.closeRecordStore();
					RecordStore.deleteRecordStore(storeName);
					rs = RecordStore.openRecordStore(storeName, true);
					
					for (int j = 4; j > i; j--) {
						top5[j] = top5[j - 1];
					}
					top5[i] = score;
					records++;
					highlightRank = ( short)i;
					for (int l = 0; l < 5; l++) {
						for (int j = 0; j < 16; j++) {
							b[j] =(byte)((top5[l] >> j * 4) & 0xf);
						}
						rs.addRecord(b, 0, 16);
					}

					state = STATE_TOP5;
					break;
				}

			rs.closeRecordStore();
		} catch (Exception e) {
			// -6 matches no row, so no row blinks.
			highlightRank = -6;
		}
	}


	/**
	 * Both answers are drawn in white, then the chosen one is drawn again in yellow.
	 */
	public void DrawConfirmDiag(Graphics g) {
		g.setColor(102, 0, 102);
		g.fillRect(10, 50, 100, 60);
		g.setColor(0xffffff);
		g.drawRect(12, 52, 96, 56);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		g.drawString("QUIT GAME?", 63, 56, Graphics.HCENTER | Graphics.TOP);

		g.drawString("YES", 15, 90, Graphics.LEFT | Graphics.TOP);
		g.drawString("NO", 105, 90, Graphics.RIGHT | Graphics.TOP);

		g.setColor(255, 255,0);
		if(confirmYes)
			g.drawString("YES", 15, 90, Graphics.LEFT | Graphics.TOP);
		else
			g.drawString("NO", 105, 90, Graphics.RIGHT | Graphics.TOP);	
	}

	
	
	/**
	 * Ask for confirmation before quitting.
	 */
	
	public void Pause_Exit() {
		
		
		// Only a running game opens the dialog, so m_savestate is PLAYING whenever the dialog is
		// up.
		if(state== STATE_PLAYING){
			m_savestate = state; 
			state=  STATE_CONFIRM_QUIT;
		} else return;
		
	}
	
	
	/**
	 * Hands the display to the goodbye screen and starts it.
	 */
	public void exit() {
		//Jump to the bye-canvas
		Display.getDisplay(m_midp).setCurrent(m_midp.m_bye); 
		m_midp.m_bye.start();
	}
}
