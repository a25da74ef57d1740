/*
 * Enemy that follows a fixed route. It walks right along the top row to one of three bine ends,
 * climbs down to the ground and walks right to x 107. It then climbs back up toward a target taken
 * from the shared root point and stops in ST_FIRING. tick switches status whenever it reaches
 * m_endpos; hitted drains its health and starts a fall.
 */
package robin;

import javax.microedition.lcdui.Image;

public class Soldier extends vitalness {

	public static final short ST_WALKING = 0;
	public static final short ST_CLIMING = 1;
	public static final short ST_FIRING = 2;
	public static final short ST_DYING = 3;
	public static final short ST_DEATH = 4;

	private final int startDelay = 1;

	private int counter;

	public Soldier() {
		m_cur_pos.set((short) 30, (short) 4);
		m_cur_status = ST_WALKING;
		m_direction.set((short) 0, (short) 0);
		m_nFrames = 0;
		// A fresh soldier is flagged m_isDeath until NewLife activates it.
		m_isDeath = true;
	}

	public void NewLife(short num, short speed, short duration) {
		m_cur_pos.set((short) -30, (short) -18);
		int endx = -3;
		// pick one of the three bines
		num = (short) (num % 3);
		if (num == 1) {
			endx = 14;
		} else if (num == 2) {
			endx = 31;
		}
		m_endpos.set((short) endx, (short) -18);
		m_duration = duration;
		m_cur_status = ST_WALKING;
		m_direction.set((short) 1, (short) 0);
		m_speed = speed;
		m_nFrames = 0;
		m_isDeath = false;
	}

	public void Create(Image image) {
		m_total_status = 5;
		m_Animate = new Animate[m_total_status];
		for (int i = 0; i < m_total_status; i++) {
			// Delay 0 advances frames every tick, so walking alternates its two frames.
			m_Animate[i] = new Animate(0);
		}
		m_Animate[ST_WALKING].addimge(MyImage.CreateMyImg(image,
				(short) 24, (short) 0, (short) 24, (short) 24));
		m_Animate[ST_WALKING].addimge(MyImage.CreateMyImg(image,
				(short) 48, (short) 0, (short) 24, (short) 24));
		m_Animate[ST_CLIMING].addimge(MyImage.CreateMyImg(image,
				(short) 98, (short) 0, (short) 24, (short) 24));
		m_Animate[ST_FIRING].addimge(MyImage.CreateMyImg(image,
				(short) 120, (short) 0, (short) 24, (short) 24));
		m_Animate[ST_DYING].addimge(MyImage.CreateMyImg(image,
				(short) 73, (short) 1, (short) 23, (short) 22));
		m_Animate[ST_DEATH].addimge(MyImage.CreateMyImg(image,
				(short) 73, (short) 1, (short) 23, (short) 22));
	}

	public void tick(CPoint root) {

		// m_nFrames is 0 right after each step, so this returns on alternate calls and the soldier
		// moves every second tick; ST_FIRING stays frozen.
		if (m_nFrames++ < startDelay || m_cur_status == ST_FIRING) {
			return;
		}
		if (m_cur_status == ST_WALKING) {
			if (m_nFrames < 2) {
				return;
			}
			m_cur_pos.step(m_direction, (short) (m_speed * 2));
			m_Animate[m_cur_status].tick();
		} else {
			m_Animate[m_cur_status].tick();
			m_cur_pos.step(m_direction, m_speed);
		}

		m_nFrames = 0;
		if (m_cur_status == ST_DYING) {
			m_speed++;
			if (m_cur_pos.yPos > 128) {
				m_cur_status = ST_DEATH;
			}
			if (m_direction.yPos < 2) {
				m_direction.yPos++;
			}

			return;
		}
		// Climbing up at x 107 arrives with y decreasing, which the arrival test below cannot
		// detect, so it is handled here.
		if (isSafe()) {
			if (m_cur_pos.yPos <= m_endpos.yPos) {
				m_cur_pos.set((short) (107), m_endpos.yPos);
				m_cur_status = ST_FIRING;
			}
			return;
		}

		if ((m_cur_pos.xPos >= m_endpos.xPos)
				&& (m_cur_pos.yPos >= m_endpos.yPos)) {
			// Snapping to the end point is what lets isSafe match x 107 exactly after an
			// overshooting step.
			m_cur_pos.set(m_endpos.xPos, m_endpos.yPos);
			switch (m_cur_status) {
			case ST_WALKING:
				if (m_cur_pos.xPos > 80) {
					m_cur_status++;
					m_direction.set((short) 0, (short) -1);
					// root is the caller's object. Each soldier that starts climbing up lowers
					// root.yPos by 22 while it is above 26, so later climbers aim higher on
					// screen.
					if(root.yPos > 26){
						root.yPos -= 22;
					}
					m_endpos.set(root.xPos, root.yPos);
				} else {
					m_cur_status++;
					m_direction.set((short) 0, (short) 1);
					m_endpos.set(m_endpos.xPos, (short) (104));
				}
				break;
			case ST_CLIMING:
				m_cur_status = ST_WALKING;
				m_direction.set((short) 1, (short) 0);
				m_endpos.set((short) (107), m_endpos.yPos);
				break;
			default:
				// do nothing
				break;
			}
		}
	}

	public void hitted(int loss) {
		m_duration -= loss;
		if (m_duration <= 0) {
			m_cur_status = ST_DYING;
		}
	}

	public boolean isSafe() {
		if (m_cur_pos.xPos == (107) && m_cur_status == ST_CLIMING) {
			return true;
		}
		return false;
	}
}
