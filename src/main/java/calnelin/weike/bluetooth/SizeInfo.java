/*
 * Holds width, height and depth, all starting at 0.
 */
package calnelin.weike.bluetooth;

public final class SizeInfo
{
  public int depth = 0;
  public int height = 0;
  private float scaleX;
  private float scaleY;
  public int width = 0;
}
