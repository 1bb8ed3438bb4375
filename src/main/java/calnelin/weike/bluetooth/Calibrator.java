package calnelin.weike.bluetooth;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

/**
 * Maps pen coordinates to screen coordinates with the perspective transform that takes four pen
 * points (penRangePoints) onto four screen points (corners); uncalibrated it is the identity.
 */
public class Calibrator
{
  public boolean northAmericanLayout;
  public boolean active;
  public Matrix3 transform = new Matrix3();
  public PointF[] corners = { new PointF(), new PointF(), new PointF(), new PointF() };
  public int width;
  public int height;
  public PointF[] penRangePoints;
  public PointF[] screenRangePoints;
  /** Distance of the calibrated screen area from the screen's top or left edge, whichever is less. */
  public int screenMargin;

  public Calibrator(Context context)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    this.width = metrics.widthPixels;
    this.height = metrics.heightPixels;
  }

  /**
   * Calibrates with the four point pairs starting at index: pen[index + i] maps to
   * screen[index + i].
   */
  public void transformPoints(PointF[] screen, int index, PointF[] pen)
  {
    this.penRangePoints = new PointF[4];
    this.screenRangePoints = new PointF[4];
    // -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float. With these
    // starting values the first point sets all four bounds.
    float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
    for (int i = 0; i < 4; i++)
    {
      // The points are copied, so later changes to the caller's arrays do not move the
      // calibration.
      this.penRangePoints[i] = new PointF(pen[index + i].x, pen[index + i].y);
      this.screenRangePoints[i] = new PointF(screen[index + i].x, screen[index + i].y);
      minX = Math.min(minX, screen[index + i].x);
      minY = Math.min(minY, screen[index + i].y);
      maxX = Math.max(maxX, screen[index + i].x);
      maxY = Math.max(maxY, screen[index + i].y);
    }
    // For example, screen points spanning x 40..1000 and y 25..700 give a margin of 25.
    this.screenMargin = (int) Math.min(minX, minY);
    // Width and height become the size of the screen points' bounding box: 960 x 675 in the
    // example above.
    setCorners(this.screenRangePoints, (int) (maxX - minX), (int) (maxY - minY));
    this.active = true;
  }

  /**
   * Sets the screen corners the pen range maps onto and recomputes the transform.
   */
  public void setCorners(PointF[] points, int width, int height)
  {
    for (int i = 0; i < 4; i++)
      this.corners[i].set(points[i].x, points[i].y);
    this.width = width;
    this.height = height;
    // Before any calibration there are no pen points, so the transform is left as it is, which is
    // the identity at start.
    if (this.penRangePoints != null)
      this.transform = solve(this.penRangePoints, this.corners);
  }

  /**
   * Takes the whole screen as the target area.
   */
  public void setScreenSize(int width, int height, int model)
  {
    // The order is top-left, top-right, bottom-right, bottom-left. Corner i is where pen point i
    // lands, so this must follow the order of penRangePoints.
    PointF[] screen = { new PointF(0, 0), new PointF(width, 0), new PointF(width, height), new PointF(0, height) };
    setCorners(screen, width, height);
  }

  /**
   * After transform was changed in place, moves the corners to where it now puts the pen range.
   */
  public void updateTransform()
  {
    if (this.penRangePoints != null)
      for (int i = 0; i < 4; i++)
        this.corners[i].set(map(this.penRangePoints[i].x, this.penRangePoints[i].y));
  }

  /**
   * stationDirection and adjust (the page side) need no work here: processPacket
   * has already rotated the coordinates by the direction, and one calibration covers both sides.
   */
  public PointF mapCalibrated(float x, float y, int stationDirection, boolean adjust)
  {
    return map(x, y);
  }

  public PointF mapDefault(float x, float y, boolean flag)
  {
    return map(x, y);
  }

  private PointF map(float x, float y)
  {
    Matrix3 t = this.transform;
    // w is the homogeneous divisor. For an affine transform m20 = m21 = 0, so w is 1.
    double w = t.m20 * x + t.m21 * y + t.m22;
    return new PointF((float) ((t.m00 * x + t.m01 * y + t.m02) / w), (float) ((t.m10 * x + t.m11 * y + t.m12) / w));
  }

  /**
   * The perspective transform taking src[i] to dst[i] (i = 0..3): the 8x8 linear system solved by
   * Gaussian elimination with partial pivoting.
   */
  private static Matrix3 solve(PointF[] src, PointF[] dst)
  {
    double[][] a = new double[8][9];
    for (int i = 0; i < 4; i++)
    {
      double x = src[i].x, y = src[i].y, u = dst[i].x, v = dst[i].y;
      // This is u = (m00 x + m01 y + m02) / (m20 x + m21 y + 1) multiplied out. Columns 0..7 are
      // m00, m01, m02, m10, m11, m12, m20, m21, and column 8 is the right-hand side.
      a[2 * i] = new double[] { x, y, 1, 0, 0, 0, -x * u, -y * u, u };
      a[2 * i + 1] = new double[] { 0, 0, 0, x, y, 1, -x * v, -y * v, v };
    }
    for (int col = 0; col < 8; col++)
    {
      int pivot = col;
      for (int r = col + 1; r < 8; r++)
        if (Math.abs(a[r][col]) > Math.abs(a[pivot][col]))
          pivot = r;
      // Swapping in the row with the largest magnitude keeps tiny pivots out of the divisions.
      double[] tmp = a[col]; a[col] = a[pivot]; a[pivot] = tmp;
      // Every other row is eliminated, not only the rows below, so the matrix ends diagonal and
      // each unknown is a[i][8] / a[i][i]. A zero pivot, as with three collinear points, skips the
      // column, and its unknown then divides by zero (Infinity or NaN).
      for (int r = 0; r < 8; r++)
      {
        if (r == col || a[col][col] == 0.0D)
          continue;
        double f = a[r][col] / a[col][col];
        for (int c = col; c < 9; c++)
          a[r][c] -= f * a[col][c];
      }
    }
    Matrix3 m = new Matrix3();
    m.m00 = a[0][8] / a[0][0]; m.m01 = a[1][8] / a[1][1]; m.m02 = a[2][8] / a[2][2];
    m.m10 = a[3][8] / a[3][3]; m.m11 = a[4][8] / a[4][4]; m.m12 = a[5][8] / a[5][5];
    // A perspective transform is fixed only up to a common factor, so m22 is pinned to 1.
    m.m20 = a[6][8] / a[6][6]; m.m21 = a[7][8] / a[7][7]; m.m22 = 1.0D;
    return m;
  }
}
