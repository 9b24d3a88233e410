/*
 * Holds a current x/y position; setPosition also records it as the initial position.
 */
package nortania;

public class CoordinatePair {
  public int x;
  public int y;

  public int initialX;
  public int initialY;

  public void setPosition(int x, int y) {
    this.x = x;
    this.initialX = x;
    this.y = y;
    this.initialY = y;
  }
}
