package calnelin.weike.bluetooth;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The plain mapping (DeviceController modes other than 4): the bounding box of the pen range is
 * scaled onto the bounding box of the screen range, each axis on its own. Also holds the AES-128
 * cipher the authorisation request uses.
 */
public class ScreenMapper
{
  public boolean active;
  public PointF[] penRangePoints;
  public PointF[] screenRangePoints;
  /** Distance of the screen range from the screen's top or left edge, whichever is less. */
  public int screenMargin;
  /**
   * Boxes are {minX, minY, maxX, maxY}.
   */
  private float[] pen = { 0, 0, 1, 1 };
  private float[] screen = { 0, 0, 1, 1 };

  public ScreenMapper(Context context)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    setScreenSize(metrics.widthPixels, metrics.heightPixels);
  }

  /** Takes the whole screen as the target area. */
  public void setScreenSize(int width, int height)
  {
    this.screen = new float[] { 0, 0, width, height };
  }

  public void transformPoints(PointF[] screenPoints, int index, PointF[] penPoints)
  {
    // The arrays are kept as given, not copied. The boxes below are computed now, so later changes
    // to the arrays do not alter the mapping.
    this.penRangePoints = penPoints;
    this.screenRangePoints = screenPoints;
    this.pen = bounds(penPoints, index);
    this.screen = bounds(screenPoints, index);
    // For example, a screen box starting at (40, 25) gives a margin of 25.
    this.screenMargin = (int) Math.min(this.screen[0], this.screen[1]);
    this.active = true;
  }

  /** Uncalibrated it is the identity. */
  public PointF mapPoint(float x, float y)
  {
    if (!this.active)
      return new PointF(x, y);
    // Example: pen x 0..1000 onto screen x 100..1900 maps x = 500 to 100 + 500 * 1800 / 1000 =
    // 1000. A pen box of zero width or height divides by zero and gives Infinity or NaN, with no
    // exception.
    return new PointF(this.screen[0] + (x - this.pen[0]) * (this.screen[2] - this.screen[0]) / (this.pen[2] - this.pen[0]),
        this.screen[1] + (y - this.pen[1]) * (this.screen[3] - this.screen[1]) / (this.pen[3] - this.pen[1]));
  }

  /** {minX, minY, maxX, maxY} of the four points from index on. */
  private static float[] bounds(PointF[] points, int index)
  {
    // -Float.MAX_VALUE, not Float.MIN_VALUE, so the first point sets every bound.
    float[] b = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
    for (int i = index; i < index + 4; i++)
    {
      b[0] = Math.min(b[0], points[i].x);
      b[1] = Math.min(b[1], points[i].y);
      b[2] = Math.max(b[2], points[i].x);
      b[3] = Math.max(b[3], points[i].y);
    }
    return b;
  }

  /** AES-128 (ECB, PKCS5 padding) with a 16-byte key; null on any failure. */
  public static byte[] encrypt(byte[] data, byte[] key16)
  {
    return aes(Cipher.ENCRYPT_MODE, data, key16);
  }

  public static byte[] decrypt(byte[] data, byte[] key16)
  {
    return aes(Cipher.DECRYPT_MODE, data, key16);
  }

  private static byte[] aes(int mode, byte[] data, byte[] key16)
  {
    try
    {
      // ECB handles each 16-byte block on its own. PKCS5 padding always adds at least one byte, so
      // 20 bytes encrypt to 32 and 16 bytes to 32.
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      // A key that is not 16, 24 or 32 bytes makes init throw, and the result is then null.
      cipher.init(mode, new SecretKeySpec(key16, "AES"));
      return cipher.doFinal(data);
    }
    catch (Exception e)
    {
      // Any failure, including a padding mismatch on decrypt with a wrong key, gives null with the
      // cause dropped. Callers must check for null.
      return null;
    }
  }
}
