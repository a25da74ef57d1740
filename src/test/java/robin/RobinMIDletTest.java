/*
 * Runs each test against a freshly started MIDlet in a headless MicroEmulator and destroys it
 * afterwards, reading MainDisplay's private fields by reflection to check state. Tests that drive
 * the game step by step first call hold and then advance it with game.tick. Keys go straight to
 * keyPressed and keyReleased, using codes mapped from game actions through getKeyCode. Screens are
 * checked by painting the canvas into an image and reading one pixel. The top-5 table is prepared
 * and checked through the RobinTop5 record store, in the same layout the game keeps.
 */
package robin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of shared/JOBS.md, played on RobinMIDlet started in a headless MicroEmulator, then the
 * rules they rest on. Most tests hold the game loop (as the help screen does) and tick the game
 * themselves, so that they need no waiting.
 */
class RobinMIDletTest {

	// The colours of the placeholder images in src/main/resources/data.
	static final int COVER = 0x1e1e78, BACK = 0x285a28, ICON = 0xf0c800, ARROW = 0xe6e6e6,
			BALL = 0xdc2828, BOX = 0x660066;

	RobinMIDlet midlet;
	MainDisplay game;

	@BeforeEach
	void startMIDlet() throws Exception {
		// The system class loader puts RobinMIDlet in the same classes as this test; under another
		// loader the cast to RobinMIDlet below would throw ClassCastException.
		Class.forName("org.microemu.app.Headless").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { "--appclassloader", "system", "robin.RobinMIDlet" });
		midlet = (RobinMIDlet) MIDletBridge.getCurrentMIDlet();
		game = midlet.m_maind;
		// Waits up to 100 × 20 ms = 2 s for the canvas to become current. If it never does, the
		// loop ends without failing, and the later assertSame calls report it.
		for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() != game; i++) {
			Thread.sleep(20);
		}
	}

	@AfterEach
	void destroyMIDlet() {
		// destroyApp lets the MIDlet release what it holds; notifyDestroyed then tells the
		// emulator the MIDlet has ended.
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	// 1
	@Test
	void startShowsTheMenuWithTheLoopRunningAndAResumeKeepsTheScreen() throws Exception {
		assertSame(game, current());
		assertEquals(COVER, pixel(5, 5));
		assertEquals(ICON, pixel(25, 101));
		// Counts loop passes over 200 ms. At 50 ms a pass that is about 4; up to 6 allows for
		// timer slack, and at least 1 proves the loop is running.
		long passes = game.m_nFrames;
		Thread.sleep(200);
		long made = game.m_nFrames - passes;
		assertTrue(made > 0 && made <= 6, made + " passes of 50 ms in 200 ms");

		// A pause and resume on the menu must keep the cover. Once RIGHT and FIRE have opened
		// help, a resume must keep help current rather than bring the game back.
		midlet.pauseApp();
		midlet.startApp();
		assertEquals(COVER, pixel(5, 5));
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		midlet.pauseApp();
		midlet.startApp();
		assertSame(midlet.m_help, current());
	}

	// 2
	@Test
	void menuCursorSwitchesRowsAndStepsThroughTheFourEntries() {
		// Each pair is a key and the entry the cursor should then be on. Entries sit two to a row,
		// so entry i has its icon at x 25 + i%2*46, y 101 + i/2*15; entry 3 is at (71, 116). The
		// cursor goes 0→2→3, then RIGHT wraps it to 0, LEFT wraps it back to 3, UP gives 1 and
		// DOWN gives 3.
		int[][] moves = { { Canvas.DOWN, 2 }, { Canvas.RIGHT, 3 }, { Canvas.RIGHT, 0 }, { Canvas.LEFT, 3 },
				{ Canvas.UP, 1 }, { Canvas.DOWN, 3 } };
		for (int i = 0; i < moves.length; i++) {
			press(moves[i][0]);
			int index = moves[i][1];
			assertEquals(ICON, pixel(25 + index % 2 * 46, 101 + index / 2 * 15), "entry " + index);
		}
		// The cursor has left entry 0, so that spot must show the cover: only the selected entry
		// is drawn with the icon.
		assertEquals(COVER, pixel(25, 101));
	}

	// 3
	@Test
	void oneOnStartBeginsStageOneWithItsBanner() throws Exception {
		hold();
		// 49 is Canvas.KEY_NUM1.
		key(49);
		assertEquals(0, ((Short) read("stage")).intValue());
		assertEquals(0L, read("score"));
		assertEquals(5, player().m_duration);
		assertEquals(0, game.m_ball_Fired);
		assertEquals(BOX, pixel(32, 61));
		// The banner box at (32, 61) lasts STAGE_SHOW_TIME ticks, after which the background shows
		// there.
		ticks(MainDisplay.STAGE_SHOW_TIME);
		assertEquals(BACK, pixel(32, 61));
	}

	// 4
	@Test
	void helpShowsTheFormAndBackResumesTheLoop() throws Exception {
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertSame(midlet.m_help, current());
		assertEquals("Robin", midlet.m_help.getTitle());
		assertFalse(game.m_running);

		// Invokes the form's back command directly, as selecting it on the phone would.
		midlet.m_help.commandAction(midlet.m_help.cmd_back, midlet.m_help);
		assertSame(game, current());
		// LEFT returns the cursor to entry 0 and FIRE starts play there. Because the test makes no
		// ticks, m_nFrame can rise within 300 ms only if back restarted the loop.
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		Thread.sleep(300);
		assertTrue(game.m_nFrame > 0);
	}

	// 5
	@Test
	void top5ShowsTheDefaultTableAndFireGoesBack() {
		// Two RIGHTs put the cursor on entry 2, the top-5 screen.
		press(Canvas.RIGHT);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertArrayEquals(new long[] { 20000, 15000, 10000, 6000, 3000 }, game.top5);
		assertEquals(BOX, pixel(11, 11));
		press(Canvas.FIRE);
		assertEquals(COVER, pixel(5, 5));
	}

	// 6
	@Test
	void exitShowsGoodbyeThenDestroysTheMIDlet() throws Exception {
		// LEFT from entry 0 wraps to entry 3.
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		// The goodbye screen shows while the MIDlet is still current; the MIDlet must then end by
		// itself within 50 × 100 ms.
		assertSame(midlet.m_bye, current());
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(100);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	// 7
	@Test
	void upAndDownMoveRobinAlongHisBineWithinItsEnds() throws Exception {
		startGame();
		int y = player().m_cur_pos.yPos;
		// Robin moves 5 pixels a tick, starting on the tick after the press: 3 ticks give 10 here,
		// 4 give 15 in the pause test. Releasing the key stops him.
		game.keyPressed(game.getKeyCode(Canvas.DOWN));
		ticks(3);
		assertEquals(y + 10, player().m_cur_pos.yPos);
		game.keyReleased(game.getKeyCode(Canvas.DOWN));
		ticks(3);
		assertEquals(y + 10, player().m_cur_pos.yPos);

		// 20 ticks up and 30 down are more than the bine's length, so he ends pinned at its ends,
		// y 6 and y 90.
		game.keyPressed(game.getKeyCode(Canvas.UP));
		ticks(20);
		assertEquals(6, player().m_cur_pos.yPos);
		game.keyReleased(game.getKeyCode(Canvas.UP));
		game.keyPressed(game.getKeyCode(Canvas.DOWN));
		ticks(30);
		assertEquals(90, player().m_cur_pos.yPos);
	}

	@Test
	void keysPressedWhileTheLoopTicksAreNeverStuckWaitingForTheTick() throws Exception {
		// FIRE starts play without hold, so the loop's own thread keeps ticking while this thread
		// presses UP for 2 s. If any press waited on a tick, the thread would outlive the 6 s join
		// and the assertion would fail.
		press(Canvas.FIRE);
		final long end = System.currentTimeMillis() + 2000;
		Thread player = new Thread() {
			public void run() {
				while (System.currentTimeMillis() < end) {
					press(Canvas.UP);
				}
			}
		};
		player.setDaemon(true);
		player.start();
		player.join(6000);
		assertFalse(player.isAlive());
	}

	// 8
	@Test
	void fireShootsUpToThreeArrowsAndTheQuiverRefillsOnceAllAreGone() throws Exception {
		startGame();
		ticks(1);
		press(Canvas.FIRE);
		assertEquals(1, game.m_arraw_Fired);
		ticks(2);
		// Two ticks after firing, the arrow is drawn 7 pixels right of x 66 at y 48.
		assertEquals(ARROW, pixel(66 + 7, 48));
		// Presses past the third arrow are refused. After 12 ticks all three are still counted;
		// after 16 the count drops to 0 at once, so the quiver refills only when every arrow is
		// gone.
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals(3, game.m_arraw_Fired);
		ticks(12);
		assertEquals(3, game.m_arraw_Fired);
		ticks(4);
		assertEquals(0, game.m_arraw_Fired);

		shootOne();
		assertArrayEquals(tune("baseExplosionSound"), lastTune());
	}

	// 9
	@Test
	void rightDropsNineApplesThatFallAndFellAGuardsmanOnTheGround() throws Exception {
		startGame();
		press(Canvas.RIGHT);
		// The apple leaves (101, 56) within 8 ticks and is then drawn 20 pixels lower, at y 76.
		assertEquals(BALL, pixel(101, 56));
		ticks(8);
		assertNotEquals(BALL, pixel(101, 56));
		assertEquals(BALL, pixel(101, 76));

		holdKey(Canvas.DOWN, 12);
		Soldier s = soldier(29);
		// Sends guardsman 29 down again and ticks until he stands on the ground (y 104) at x ≥ 81,
		// below Robin's drop point, giving up after 300 ticks.
		s.NewLife((short) 0, (short) 4, (short) 1);
		for (int t = 0; t < 300 && !(s.m_cur_pos.yPos == 104 && s.m_cur_pos.xPos >= 81); t++) {
			game.tick();
		}
		press(Canvas.RIGHT);
		ticks(2);
		assertEquals(Soldier.ST_DYING, s.m_cur_status);
		assertTrue((Long) read("score") >= 100);
		assertArrayEquals(tune("blockExplosionSound"), lastTune());

		// With the two earlier drops this makes ten presses, yet only nine apples count; GAME_A
		// adds none either.
		for (int i = 2; i < 10; i++) {
			press(Canvas.RIGHT);
		}
		assertEquals(9, game.m_ball_Fired);
		press(Canvas.GAME_A);
		assertEquals(9, game.m_ball_Fired);
	}

	// 10
	@Test
	void aGuardsmanLevelWithRobinCostsALifeAndRestartsTheStage() throws Exception {
		startGame();
		shootOne();
		long score = 0;
		// Score is sampled before each tick, so when the loop ends it holds the score from just
		// before the life was lost. The stage restart must keep that score, stay on stage 0, show
		// the banner again and reset m_nFrame.
		for (int t = 0; t < 5000 && player().m_duration == 5; t++) {
			score = (Long) read("score");
			game.tick();
		}
		assertEquals(4, player().m_duration);
		assertEquals(Robinh.ST_DYING, player().m_cur_status);
		for (int t = 0; t < 100 && player().m_cur_status != Robinh.ST_ALIVE; t++) {
			game.tick();
		}
		assertEquals(4, player().m_duration);
		assertEquals(score, read("score"));
		assertEquals(0, ((Short) read("stage")).intValue());
		assertEquals(BOX, pixel(32, 61));
		assertEquals(0, game.m_nFrame);
	}

	// 11
	@Test
	void every10000PointsAddALife() throws Exception {
		startGame();
		set("score", Long.valueOf(9800));
		shootOne();
		assertEquals(5, player().m_duration);
		shootOne();
		assertEquals(10000L, read("score"));
		assertEquals(6, player().m_duration);
	}

	// 12
	@Test
	void aStageIsWonOnceItsWholeQuotaIsDownAndFireStartsTheNext() throws Exception {
		startGame();
		int[] quota = { 20, 40, 60, 80, 100 };
		for (int stage = 0; stage < 5; stage++) {
			for (int t = 0; t < 100000 && state() == 1; t++) {
				// Every tick, every walking or climbing guardsman of the pool of 30 is hit. Only
				// spawning limits progress, so state 3 is reached exactly when stage n's quota of
				// 20 × (n + 1) has spawned.
				for (int i = 0; i < 30; i++) {
					Soldier s = soldier(i);
					if (s.m_cur_status == Soldier.ST_WALKING || s.m_cur_status == Soldier.ST_CLIMING) {
						s.hitted(1);
					}
				}
				game.tick();
			}
			assertEquals(3, state(), "stage " + stage);
			assertEquals(quota[stage], read("soldiersSpawned"));
			assertEquals(BOX, pixel(40, 45));
			assertEquals(BOX, pixel(17, 81));
			assertArrayEquals(tune("gameOverWinSound"), lastTune());
			press(Canvas.FIRE);
			assertEquals(stage + 1, ((Short) read("stage")).intValue());
			assertEquals(1, state());
		}
	}

	// 13
	@Test
	void gameOverStoresABeatingScoreAndOtherwiseFireStartsANewGame() throws Exception {
		// One felled guardsman scores 100, which beats only the 50 in last place: the 50 drops out
		// and rank 4 (the last, counting from 0) is highlighted. The second game fells none, so
		// nothing changes in the table and state 4 is reached instead of 7.
		writeTop5(500, 400, 300, 200, 50);
		startGame();
		shootOne();
		playUntilGameOver();
		assertArrayEquals(tune("gameOverLoseSound"), lastTune());
		assertEquals(7, state());
		assertArrayEquals(new long[] { 500, 400, 300, 200, 100 }, readTop5());
		assertEquals(4, ((Short) read("highlightRank")).intValue());
		press(Canvas.FIRE);
		assertEquals(COVER, pixel(5, 5));

		startGame();
		playUntilGameOver();
		assertEquals(4, state());
		assertEquals(BOX, pixel(30, 65));
		assertArrayEquals(new long[] { 500, 400, 300, 200, 100 }, readTop5());
		press(Canvas.FIRE);
		assertEquals(1, state());
		assertEquals(5, player().m_duration);
	}

	// 14
	@Test
	void theLeftSoftKeyOrThePhonePausesTheGameUntilFire() throws Exception {
		startGame();
		// -6 is FullCanvas.KEY_SOFTKEY1. While the game is paused, DOWN moves nothing; after FIRE,
		// 4 ticks give 15 pixels because of the one-tick delay.
		key(-6);
		game.keyPressed(game.getKeyCode(Canvas.DOWN));
		int y = player().m_cur_pos.yPos;
		ticks(4);
		assertEquals(y, player().m_cur_pos.yPos);
		press(Canvas.FIRE);
		game.keyPressed(game.getKeyCode(Canvas.DOWN));
		ticks(4);
		assertEquals(y + 15, player().m_cur_pos.yPos);

		// pauseApp freezes movement as the soft key does. DOWN was never released, so after
		// resuming and pressing FIRE a single tick moves Robin 5 pixels.
		midlet.pauseApp();
		ticks(4);
		assertEquals(y + 15, player().m_cur_pos.yPos);
		midlet.startApp();
		press(Canvas.FIRE);
		ticks(1);
		assertEquals(y + 20, player().m_cur_pos.yPos);
	}

	// 15
	@Test
	void theRightSoftKeyAsksBeforeQuittingToTheMenu() throws Exception {
		startGame();
		// -7 is FullCanvas.KEY_SOFTKEY2. It shows the question box, and FIRE on the answer first
		// offered keeps play going (state 1). A second -7 opens state 8, and a third -7 closes it
		// again.
		key(-7);
		assertEquals(BOX, pixel(11, 51));
		press(Canvas.FIRE);
		assertEquals(1, state());
		key(-7);
		assertEquals(8, state());
		key(-7);
		assertEquals(1, state());

		key(-7);
		// RIGHT, LEFT, RIGHT leaves the other answer selected, and FIRE on it returns to the menu.
		press(Canvas.RIGHT);
		press(Canvas.LEFT);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals(COVER, pixel(5, 5));
	}

	// 16
	@Test
	void anArrowIsHeardThroughThePhonesSound() throws Exception {
		startGame();
		press(Canvas.FIRE);
		assertArrayEquals(tune("bulletSound"), lastTune());
	}

	// The rules the jobs rest on.

	@Test
	void aGuardsmanWalksToHisBineClimbsDownCrossesAndClimbsUpBehindRobin() throws Exception {
		// Logs every status change of a guardsman as status@x,y. The target is (107, 126), so each
		// guardsman crosses at y 104 to x 107. The log ends with the change to ST_FIRING, which
		// stops the loop; the rest height is 104 - 22k for the picks used.
		Image cells = Image.createImage("/data/11.png");
		CPoint target = new CPoint();
		target.set((short) 107, (short) 126);
		short[] picks = { 2, 3, 1, -4, 0, 1 };
		int[] bines = { 31, -3, 14, -3, -3, 14 };
		int[] rests = { 104, 82, 60, 38, 16, 16 };
		for (int n = 0; n < picks.length; n++) {
			Soldier s = new Soldier();
			s.Create(cells);
			s.NewLife(picks[n], (short) 3, (short) 1);
			StringBuffer path = new StringBuffer();
			int last = s.m_cur_status;
			for (int t = 0; t < 1000 && s.m_cur_status != Soldier.ST_FIRING; t++) {
				s.tick(target);
				if (s.m_cur_status != last) {
					last = s.m_cur_status;
					path.append(last).append('@').append(s.m_cur_pos.xPos).append(',').append(s.m_cur_pos.yPos).append(' ');
				}
			}
			assertEquals("1@" + bines[n] + ",-18 0@" + bines[n] + ",104 1@107,104 2@107," + rests[n] + " ",
					path.toString(), "guardsman " + n);
		}
	}

	@Test
	void hitBoxesOfArrowsApplesAndGuardsmen() throws Exception {
		startGame();
		Soldier s = soldier(0);
		s.NewLife((short) 0, (short) 1, (short) 1);
		CPoint arrow = ((CPoint[]) read("arrowPos"))[0];
		CPoint ball = ((CPoint[]) read("ballPos"))[0];
		// Each row is dx, dy from the guardsman at (40, 40) and whether an arrow there hits. Hits
		// span dx -4..15 and dy 2..18; one step outside either range misses.
		int[][] arrowHits = { { -4, 2, 1 }, { 15, 18, 1 }, { -5, 10, 0 }, { 16, 10, 0 }, { 5, 1, 0 }, { 5, 19, 0 } };
		for (int i = 0; i < arrowHits.length; i++) {
			s.m_cur_pos.set((short) 40, (short) 40);
			arrow.set((short) (40 + arrowHits[i][0]), (short) (40 + arrowHits[i][1]));
			assertEquals(arrowHits[i][2] == 1, game.IshitbyArrow(0, 0), "arrow " + i);
		}
		// Apple hits span -23..17 on both axes around the guardsman on the ground at (90, 104);
		// -24 and 18 miss.
		int[][] ballHits = { { -23, -23, 1 }, { 17, 17, 1 }, { -24, 0, 0 }, { 18, 0, 0 }, { 0, -24, 0 }, { 0, 18, 0 } };
		for (int i = 0; i < ballHits.length; i++) {
			s.m_cur_pos.set((short) 90, (short) 104);
			ball.set((short) (90 + ballHits[i][0]), (short) (104 + ballHits[i][1]));
			assertEquals(ballHits[i][2] == 1, game.BoomByBall(0, 0), "apple " + i);
		}
		// With Robin at (86, 90), a guardsman knocks him only at x 107 with y 75..103. A dying
		// Robin cannot be knocked.
		player().m_cur_pos.set((short) 86, (short) 90);
		int[][] knocks = { { 107, 103, 1 }, { 107, 75, 1 }, { 107, 74, 0 }, { 106, 90, 0 }, { 107, 104, 0 } };
		for (int i = 0; i < knocks.length; i++) {
			s.m_cur_pos.set((short) knocks[i][0], (short) knocks[i][1]);
			assertEquals(knocks[i][2] == 1, game.IshitbySoldier(0), "guardsman " + i);
		}
		player().m_cur_status = Robinh.ST_DYING;
		s.m_cur_pos.set((short) 107, (short) 90);
		assertFalse(game.IshitbySoldier(0));
	}

	@Test
	void theTop5TableIsReadFromAndWrittenToItsRecordsInRankOrder() throws Exception {
		// 0x123456789 needs more than 32 bits, so it checks that all 16 nibbles of each record
		// round-trip.
		writeTop5(0x123456789L, 0xFFF, 0x12C, 15, 1);
		game.gotoTop5(0);
		assertArrayEquals(new long[] { 0x123456789L, 0xFFF, 0x12C, 15, 1 }, game.top5);
		assertEquals(-1, ((Short) read("highlightRank")).intValue());
		// A score equal to 0x12C ranks below the stored one, at 3, pushing 15 and 1 down. 0x12D
		// then beats it at rank 2, which leaves 0x12C twice.
		game.gotoTop5(0x12C);
		assertEquals(3, ((Short) read("highlightRank")).intValue());
		game.gotoTop5(0x12D);
		assertEquals(2, ((Short) read("highlightRank")).intValue());
		assertArrayEquals(new long[] { 0x123456789L, 0xFFF, 0x12D, 0x12C, 0x12C }, readTop5());
	}

	// Helpers.

	/** Stops the game loop's ticks, as the help screen does, so that the test ticks the game. */
	void hold() throws InterruptedException {
		game.m_running = false;
		// 60 ms is longer than one 50 ms pass, so a pass already under way can finish before the
		// test starts ticking.
		Thread.sleep(60);
	}

	void startGame() throws Exception {
		hold();
		press(Canvas.FIRE);
		// FIRE on the menu's first entry leads to state 1, which the tests treat as play.
		assertEquals(1, state());
	}

	void ticks(int n) {
		for (int i = 0; i < n; i++) {
			game.tick();
		}
	}

	void key(int code) {
		// Press and release are sent back to back, so no tick sees the key as held.
		game.keyPressed(code);
		game.keyReleased(code);
	}

	void press(int gameAction) {
		key(game.getKeyCode(gameAction));
	}

	void holdKey(int gameAction, int n) {
		game.keyPressed(game.getKeyCode(gameAction));
		ticks(n);
		game.keyReleased(game.getKeyCode(gameAction));
	}

	/**
	 * Sends the last guardsman of the pool down the right bine, again each time he gets past, and
	 * shoots one arrow at him as he climbs down to Robin's height, until an arrow fells a guardsman.
	 */
	void shootOne() throws Exception {
		long score = (Long) read("score");
		Soldier s = soldier(29);
		boolean shot = false;
		// Stops as soon as the score changes, giving up after 2000 ticks. A guardsman who has
		// reached firing or died is sent down the bine again and gets a fresh shot. Exactly 100
		// points must be gained.
		for (int t = 0; t < 2000 && score == (Long) read("score"); t++) {
			if (s.m_cur_status == Soldier.ST_FIRING || s.m_cur_status == Soldier.ST_DEATH) {
				s.NewLife((short) 2, (short) 4, (short) 1);
				shot = false;
			}
			if (!shot && s.m_cur_status == Soldier.ST_CLIMING && s.m_cur_pos.yPos >= player().m_cur_pos.yPos - 14) {
				press(Canvas.FIRE);
				shot = true;
			}
			game.tick();
		}
		assertEquals(score + 100, read("score"));
	}

	void playUntilGameOver() throws Exception {
		// Stops once state leaves 1, giving up after 50000 ticks.
		for (int t = 0; t < 50000 && state() == 1; t++) {
			game.tick();
		}
	}

	/** The screen shown once the display has taken the last change. */
	Displayable current() throws InterruptedException {
		// Display changes can be applied on another thread; 100 ms lets them take effect before
		// the current screen is read.
		Thread.sleep(100);
		return Display.getDisplay(midlet).getCurrent();
	}

	int pixel(int x, int y) {
		// Paints into a new 128 × 128 image and masks off alpha, so the result compares with the
		// 24-bit colour constants.
		Image image = Image.createImage(128, 128);
		game.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	int state() throws Exception {
		return ((Short) read("state")).intValue();
	}

	Robinh player() throws Exception {
		return (Robinh) read("player");
	}

	Soldier soldier(int i) throws Exception {
		return ((Soldier[]) read("soldiers"))[i];
	}

	Object read(String name) throws Exception {
		return field(MainDisplay.class, name).get(game);
	}

	void set(String name, Object value) throws Exception {
		field(MainDisplay.class, name).set(game, value);
	}

	byte[] lastTune() throws Exception {
		// Reaches the Sound held by the effects object; its m_data is the last byte array passed
		// to init.
		Object sound = field(NokiaGameEffects.class, "sound").get(read("effects"));
		return (byte[]) field(sound.getClass(), "m_data").get(sound);
	}

	static byte[] tune(String name) throws Exception {
		return (byte[]) field(NokiaGameEffects.class, name).get(null);
	}

	static Field field(Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		// setAccessible lets private fields and static tunes be read and written.
		f.setAccessible(true);
		return f;
	}

	/** Writes the store as the game keeps it: one record a rank, one 4-bit digit a byte, lowest first. */
	static void writeTop5(long... scores) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("RobinTop5", true);
		for (int i = 0; i < scores.length; i++) {
			byte[] b = new byte[16];
			for (int j = 0; j < 16; j++) {
				// Byte j holds bits 4j..4j+3, so 0x12C is stored as 0xC, 0x2, 0x1 followed by
				// thirteen zeros.
				b[j] = (byte) ((scores[i] >> j * 4) & 0xf);
			}
			rs.addRecord(b, 0, 16);
		}
		rs.closeRecordStore();
	}

	static long[] readTop5() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("RobinTop5", false);
		long[] scores = new long[rs.getNumRecords()];
		for (int i = 0; i < scores.length; i++) {
			// Reads record i + 1 as rank i and shifts each nibble back into place.
			byte[] b = rs.getRecord(i + 1);
			for (int j = 0; j < 16; j++) {
				scores[i] |= (long) b[j] << j * 4;
			}
		}
		rs.closeRecordStore();
		return scores;
	}
}
