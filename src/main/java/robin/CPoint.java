/*
 * A mutable pair of short coordinates. step adds direction times length, and the compound
 * assignment narrows the result back to short.
 */
package robin;

//Class to support short coordinate
public class CPoint {
  public short xPos;
  public short yPos;
  
  public void step(CPoint dir, short len) {
    xPos += dir.xPos * len;
    yPos += dir.yPos * len;
  }
  
  public void set(short x, short y) {
    xPos = x;
    yPos = y;
  }

};
