package calnelin.weike.bluetooth;

/**
 * A 3x3 matrix in homogeneous 2D coordinates, m[row][column]; a new matrix is the identity.
 */
public final class Matrix3
{
  public double m00 = 1.0D;
  public double m01;
  public double m02;
  public double m10;
  public double m11 = 1.0D;
  public double m12;
  public double m20;
  public double m21;
  public double m22 = 1.0D;

  /**
   * this = this * other, so other acts on a point first.
   */
  public void multiply(Matrix3 o)
  {
    // All nine products go into locals before any field is written, because each one reads old
    // values. This also holds when o is this.
    double a00 = m00 * o.m00 + m01 * o.m10 + m02 * o.m20;
    double a01 = m00 * o.m01 + m01 * o.m11 + m02 * o.m21;
    double a02 = m00 * o.m02 + m01 * o.m12 + m02 * o.m22;
    double a10 = m10 * o.m00 + m11 * o.m10 + m12 * o.m20;
    double a11 = m10 * o.m01 + m11 * o.m11 + m12 * o.m21;
    double a12 = m10 * o.m02 + m11 * o.m12 + m12 * o.m22;
    double a20 = m20 * o.m00 + m21 * o.m10 + m22 * o.m20;
    double a21 = m20 * o.m01 + m21 * o.m11 + m22 * o.m21;
    double a22 = m20 * o.m02 + m21 * o.m12 + m22 * o.m22;
    m00 = a00; m01 = a01; m02 = a02;
    m10 = a10; m11 = a11; m12 = a12;
    m20 = a20; m21 = a21; m22 = a22;
  }

  /**
   * A rotation by angle radians about the origin.
   */
  public void setRotation(double angle)
  {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    // A positive angle turns the x axis toward the y axis: pi/2 maps (1, 0) to (0, 1). With y
    // pointing down on screen, that is clockwise.
    m00 = cos; m01 = -sin; m02 = 0.0D;
    m10 = sin; m11 = cos; m12 = 0.0D;
    m20 = 0.0D; m21 = 0.0D; m22 = 1.0D;
  }
}
