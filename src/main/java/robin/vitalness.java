/*
 * Shared state for animated actors. m_cur_status indexes m_Animate, so a subclass's Create must
 * fill one Animate per status before draw is called.
 */
package robin;

import javax.microedition.lcdui.Graphics;

//a class that has basic vitalization.
public class vitalness {
  public short m_total_status;
  public short m_cur_status;
  protected CPoint m_endpos;
  protected CPoint m_cur_pos;
  public short m_speed;
  public short m_duration;
  public CPoint m_direction;
  public Animate[] m_Animate;
  public boolean m_isDeath;
  public short m_nFrames;

  public vitalness(){
    m_endpos = new CPoint();
    m_cur_pos = new CPoint();
    m_direction = new CPoint();
  }
  public void draw(Graphics g) {
	  m_Animate[m_cur_status].Draw(g, m_cur_pos);
  }

  /**
   * After Release the object holds no position, direction or animations, so draw or setDir would
   * throw NullPointerException.
   */
  public void Release(){

      m_endpos = null;
      m_direction = null;
      m_cur_pos= null;

    for (int i = 0, length = m_Animate.length; i < length; i++) {
            m_Animate[i] = null;
    }
    m_Animate = null;
  }

  public void setDir(int x, int y) {
    m_direction.set((short)x, (short)y);
  }


}
