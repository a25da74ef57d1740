package robin;

//Class to support short rectangle: origin and size
public class CRect {
  public short xPos;
  public short yPos;
  public short width;
  public short height;

  public CRect(short x, short y, short in_width, short in_height) {
    set(x, y, in_width, in_height);
  }

  public void set(short x, short y, short in_width, short in_height) {
    xPos = x;
    yPos = y;
    width = in_width;
    height = in_height;
  }

};
