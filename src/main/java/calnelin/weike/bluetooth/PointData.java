/*
 * Holds one queued point: position, pressure, type and other readings, with valid starting true.
 */
package calnelin.weike.bluetooth;

import android.graphics.PointF;

public final class PointData
{
  public int pressure = 0;
  public int countD = 0;
  public int countE = 0;
  public int colorCode = 0;
  public int frameIndex = 0;
  public int stationDirection = 0;
  public int temperature = 0;
  public PointF position = new PointF();
  public int type = 0;
  public boolean valid = true;
}
