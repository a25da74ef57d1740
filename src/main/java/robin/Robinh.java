/*
 * Player character driven by a status code. Each tick applies movement, advances the timed status
 * changes and animates the current status. hited pushes the player up and costs health, and
 * switches to a falling death once health drops below zero. NewLife resets position, health and
 * status.
 */
package robin;

import javax.microedition.lcdui.Image;

public class Robinh extends vitalness {

	public static final short ST_ALIVE = 0;
	public static final short ST_PREFIRING = 1; // begin to shot
	public static final short ST_FIRING = 2;// finish shot
	public static final short ST_FIRED = 3;
	public static final short ST_DYING = 4;
	public static final short ST_DEATH = 5;
	public static final short ST_HITED = 6;
	private final short initialPhase = ST_HITED;
	private final short initialCounter = 0;
	/**
	 * The hit state ends on the tick when hitCounter, checked before it is incremented, exceeds
	 * this value: 22 ticks after hited.
	 */
	private final short maxCounter = 20;
	private int counter;
	private int hitCounter;
	public int m_speeddelay;

	public Robinh() {
	}

	public void NewLife() {
		m_cur_pos.set((short) 86, (short) 38);
		m_duration = MainDisplay.ROBINH_HEALTH;
		m_speed = 5;
		m_direction.set((short) 0, (short) 0);
		m_cur_status = ST_ALIVE;
		counter = initialCounter;
		m_speeddelay = 0;
	}

	public void Create(Image images[]) {
		m_total_status = 7;
		m_Animate = new Animate[m_total_status];
		for (int i = 0; i < m_total_status; i++) {
			// Each status gets one Animate that advances every 21 ticks. The null second frames of
			// ST_DEATH and ST_HITED make those states blink.
			m_Animate[i] = new Animate(20);
		}
		m_Animate[ST_ALIVE].addimge(MyImage.CreateMyImg(images[0], (short) 22,
				(short) 0, (short) 22, (short) 22));
		m_Animate[ST_PREFIRING].addimge(MyImage.CreateMyImg(images[0],
				(short) 0, (short) 0, (short) 22, (short) 22));
		m_Animate[ST_FIRING].addimge(MyImage.CreateMyImg(images[0],
				(short) 44, (short) 0, (short) 22, (short) 22));
		m_Animate[ST_FIRED].addimge(MyImage.CreateMyImg(images[0], (short) 0,
				(short) 0, (short) 22, (short) 22));
		m_Animate[ST_DYING].addimge(MyImage.CreateMyImg(images[1], (short) 0,
				(short) 0, (short) 24, (short) 24));
		m_Animate[ST_DEATH].addimge(MyImage.CreateMyImg(images[1], (short) 0,
				(short) 0, (short) 24, (short) 24));
		m_Animate[ST_DEATH].addimge(null);
		m_Animate[ST_HITED].addimge(MyImage.CreateMyImg(images[0], (short) 24,
				(short) 0, (short) 24, (short) 24));
		m_Animate[ST_HITED].addimge(null);
	}

	public void tick() {
		// m_speeddelay starts at 0 and is post-incremented, so the first tick after NewLife does
		// not move.
		if (m_speeddelay++ > 0) {
			m_cur_pos.step(m_direction, m_speed);
		}
		switch (m_cur_status) {
		case ST_DYING:
			// While falling, the y direction grows to 2 and speed grows by one per tick, so the
			// drop accelerates until y passes 130.
			if (m_cur_pos.yPos > 130) {
				m_cur_status = ST_DEATH;
			}
			if (m_direction.yPos < 2) {
				m_direction.yPos++;
			}
			m_speed++;
			break;
		case ST_DEATH:
			m_Animate[m_cur_status].tick();
			break;
		default:
			// Keeps y within 6..90 after the move.
			if (m_cur_pos.yPos > 90) {
				m_cur_pos.set(m_cur_pos.xPos, (short) 90);
			} else if (m_cur_pos.yPos < 6) {
				m_cur_pos.set(m_cur_pos.xPos, (short) 6);
			}
			if (m_cur_status == ST_PREFIRING) {
				// Pre-increment, so ST_PREFIRING lasts 6 ticks and ST_FIRED lasts 3.
				if (++counter >= 6) {
					m_cur_status = ST_FIRING;
					counter = 0;
				}
			} else if (m_cur_status == ST_FIRED) {
				if (++counter >= 3) {
					m_cur_status = ST_ALIVE;
					counter = 0;
				}
			} else if (m_cur_status == ST_HITED) {
				if (hitCounter++ > maxCounter) {
					m_cur_status = ST_ALIVE;
				}
			}
			m_Animate[m_cur_status].tick();
			break;
		}
	}

	public void hited() {
		// Example: y 50 becomes 22, then is clamped to 30.
		m_cur_pos.yPos -= 28;
		if(m_cur_pos.yPos < 30){
			m_cur_pos.yPos = 30;
		}
		m_cur_status = ST_HITED;
		hitCounter = 0;
		// A health of 0 survives this hit. Only going below zero starts dying, with the player
		// drifting left as it falls.
		if (--m_duration < 0) {
			m_cur_status = ST_DYING;
			m_direction.set((short) -1, (short) 1);
		} else {
			m_direction.set((short) 0, (short) 0);
		}
	}

}
