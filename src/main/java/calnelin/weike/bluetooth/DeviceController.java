/*
 * Wraps a BluetoothLinkManager link and two coordinate converters, a Calibrator and a
 * ScreenMapper, and forwards app calls to them. The mode field picks the converter. The Context
 * constructor sets it to 4, so point mapping, point transforms, screen size and the active flag go
 * to the calibrator; any other value routes them to the mapper. Commands, packets, audio settings,
 * handlers and the point queue are passed straight to the link, and device values are read from
 * its status object. In mode 4, scale, rotation and translation edits each build a 3x3 matrix,
 * multiply it into the calibrator's transform and then call updateTransform. Many methods
 * dereference the link without a null check, so they need an instance built with a Context.
 */
package calnelin.weike.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;

public class DeviceController
{
  private static String privateKeyPath = "pem/pkcs8_private_key.pem";
  private static String publicKeyPath = "pem/public_key.pem";
  /**
   * Left null only by the no-argument constructor; the methods that test it for null are the ones
   * usable on such an instance.
   */
  BluetoothLinkManager connection = null;
  /**
   * Receives every mapping, transform and corner call while mode is 4. The matrix helpers below
   * edit its transform object directly.
   */
  private Calibrator calibrator;
  /**
   * Used for mapping, point transforms, screen size and the active flag whenever mode is not 4.
   */
  private ScreenMapper mapper;
  // 4 selects the calibrator, any other value the screen mapper
  private int mode;
  private int pendingCode;
  private boolean ready;

  /**
   * Leaves connection, calibrator and mapper null and mode 0, so any call that reaches one of them
   * throws NullPointerException.
   */
  public DeviceController()
  {
  }

  public DeviceController(Context context)
  {
    this.mode = 4;
    this.connection = new BluetoothLinkManager(context);
    this.calibrator = new Calibrator(context);
    this.mapper = new ScreenMapper(context);
    // Only the country of the configured locale is checked. US or CA set both the calibrator's
    // layout flag and the link's reversed flag to true; any other country sets both to false.
    if ((context.getResources().getConfiguration().locale.getCountry().equals("US")) || (context.getResources().getConfiguration().locale.getCountry().equals("CA")))
    {
      this.calibrator.northAmericanLayout = true;
      if (this.connection != null)
        this.connection.reversed= true;
    }
    else
    {
      this.calibrator.northAmericanLayout = false;
      this.calibrator.northAmericanLayout = false;
      if (this.connection != null)
        this.connection.reversed= false;
    }
  }

  /**
   * Sends message code 11 with argument 0 and no payload, and does nothing when there is no link.
   */
  private void sendAbortCommand()
  {
    if (this.connection != null)
      this.connection.sendMessageWithObject(11, 0, null);
  }

  /**
   * Same as sendAbortCommand, but with message code 10.
   */
  private void sendResetCommand()
  {
    if (this.connection != null)
      this.connection.sendMessageWithObject(10, 0, null);
  }

  /**
   * Compares the link state with 5, the same test setDataHandler uses before restoring a saved
   * device.
   */
  private boolean isActive()
  {
    return this.connection.state == 5;
  }

  private boolean isBluetoothEnabled()
  {
    return this.connection.isBluetoothEnabled();
  }

  private boolean isReady()
  {
    return this.connection.ready;
  }

  private int scanPairedDevices()
  {
    return this.connection.scanPairedDevices();
  }

  private void connectNextDevice()
  {
    this.connection.connectNextDevice();
  }

  private void startSession()
  {
    this.connection.startHandshake();
  }

  private void beginCalibration()
  {
    this.connection.sendCommand(13);
    this.connection.requestSync();
  }

  /**
   * Returns the size of the link's fileDates list, or 0 when the list is null or empty. The list
   * and its size are logged on the way.
   */
  private int getDiFileDateCount()
  {
    BluetoothLinkManager linkManager = this.connection;
    Log.e("0523", "di_file_dates==>" + linkManager.fileDates);
    int count;
    if (linkManager.fileDates != null && linkManager.fileDates.size() != 0) {
      Log.e("0523", "di_file_dates.size()==>" + linkManager.fileDates.size());

      count = linkManager.fileDates.size();

      return count;

    }
    count = 0;
    return count;
  }

  /**
   * Returns the link's own list object, so whatever the caller changes in it is seen by the link.
   */
  private ArrayList getDiFileDates()
  {
    return this.connection.fileDates;
  }

  private ArrayList getDataList()
  {
    return this.connection.getDistinctDates();
  }

  /**
   * The result depends on mode, hardware level and the passed direction. For example, mode 4 with
   * level 2 and direction 4 gives mapDefault(x, y, true), while direction 1 on the same device
   * falls through to mapDefault(x, y, false). getHardwareLevel dereferences the link, so mode 4
   * needs one.
   */
  private PointF mapPoint(float x, float y, int stationDirection, boolean adjust)
  {
    if (this.mode == 4)
    {
      // A hardware level of 4 selects the calibrated mapping; otherwise a station direction of
      // 4 picks mapDefault with true.
      if (getHardwareLevel() == 4)
        return this.calibrator.mapCalibrated(x, y, stationDirection, adjust);
      if (stationDirection == 4)
        return this.calibrator.mapDefault(x, y, true);
    }
    else
    {
      return this.mapper.mapPoint(x, y);
    }
    return this.calibrator.mapDefault(x, y, false);
  }

  private ArrayList loadDates(String date)
  {
    return this.connection.getSessionsForDate(date);
  }

  private void setAudioMode(byte audioMode)
  {
    this.connection.setAudioMode(audioMode);
  }

  private void setAudioModeAndVolume(byte audioMode, byte volume)
  {
    this.connection.setAudioModeAndVolume(audioMode, volume);
  }

  /**
   * Skips the identity case, where both factors are 1.0, and any mode other than 4. With scaleX
   * 2.0 and scaleY 1.0 the test still passes, because one factor differs from 1.0, and the
   * diagonal becomes 2, 1, 1.
   */
  private void applyScale(double scaleX, double scaleY)
  {
    if (((scaleX != 1.0D) || (scaleY != 1.0D)) && this.mode == 4)
    {
      Matrix3 transform = this.calibrator.transform;
      Matrix3 scale = new Matrix3();
      scale.m00 = scaleX;
      scale.m01 = 0.0D;
      scale.m02 = 0.0D;
      scale.m10 = 0.0D;
      scale.m11 = scaleY;
      scale.m12 = 0.0D;
      scale.m20 = 0.0D;
      scale.m21 = 0.0D;
      scale.m22 = 1.0D;
      // transform is the calibrator's own matrix object, not a copy, and updateTransform is called
      // right after the multiply.
      transform.multiply(scale);
      this.calibrator.updateTransform();
    }
  }

  /**
   * Runs in mode 4 for every angle, including 0, unlike the scale and translation helpers, which
   * skip their identity input.
   */
  private void applyRotation(double angle, double centerX, double centerY)
  {
    if (this.mode == 4)
    {
      Matrix3 transform = this.calibrator.transform;
      Matrix3 rotation = new Matrix3();
      rotation.setRotation(angle);
      // The translation column comes from m00 and m10 of the rotation. If setRotation leaves m00 =
      // 0 and m10 = 1, a center of (10, 20) gives m02 = 10*1 + 20*1 = 30 and m12 = 1*20 - 1*10 =
      // 10.
      double sinAngle = rotation.m10;
      double oneMinusCos = 1.0D - rotation.m00;
      // Offsets the rotation so it turns around (centerX, centerY)
      rotation.m02 = (centerX * oneMinusCos + centerY * sinAngle);
      rotation.m12 = (oneMinusCos * centerY - sinAngle * centerX);
      transform.multiply(rotation);
      this.calibrator.updateTransform();
    }
  }

  /**
   * Writes the direction into the link's status, where mapPointSimple and getStationDirection read
   * it. Without a link this does nothing.
   */
  private void setStationDirection(int stationDirection)
  {
    if (this.connection != null)
      this.connection.status.stationDirection = stationDirection;
  }

  /**
   * Reads the default display size. The model code passed to the calibrator falls back to 0 when
   * there is no link, and the mapper gets only width and height.
   */
  private void refreshScreenSize(Context context)
  {
    Point size = new Point();
    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
    int modelCode = 0;
    if (this.connection != null)
      modelCode = this.connection.status.modelCode;
    if (this.mode == 4)
    {
      this.calibrator.setScreenSize(size.x, size.y, modelCode);
      return;
    }
    this.mapper.setScreenSize(size.x, size.y);
  }

  /**
   * date needs at least 8 characters and time at least 6. Date characters 2 to 7 and time
   * characters 0 to 5 are parsed as two-digit decimal numbers, so date 99887766 and time 123456
   * give bytes 88, 77, 66, 12, 34, 56. Non-digits throw NumberFormatException and strings that are
   * too short throw StringIndexOutOfBoundsException.
   */
  private void sendDeviceCodeA(String date, String time)
  {
    byte[] code = new byte[6];
    code[0] = ((byte)Integer.valueOf(date.substring(2, 4)).intValue());
    code[1] = ((byte)Integer.valueOf(date.substring(4, 6)).intValue());
    code[2] = ((byte)Integer.valueOf(date.substring(6, 8)).intValue());
    code[3] = ((byte)Integer.valueOf(time.substring(0, 2)).intValue());
    code[4] = ((byte)Integer.valueOf(time.substring(2, 4)).intValue());
    code[5] = ((byte)Integer.valueOf(time.substring(4, 6)).intValue());
    this.connection.sendFramedPacket(code);
  }

  private void setCalibrator(Calibrator calibrator)
  {
    this.calibrator = calibrator;
  }

  private void setMapper(ScreenMapper mapper)
  {
    this.mapper = mapper;
  }

  private void sendFramedPacket(byte[] data)
  {
    this.connection.sendFramedPacket(data);
  }

  private void setVolume(byte volume)
  {
    this.connection.setVolume(volume);
  }

  private void sendRecordPacket(byte[] data)
  {
    this.connection.sendRecordPacket(data);
  }

  private void applyTranslation(double offsetX, double offsetY)
  {
    if (((offsetX != 0.0D) || (offsetY != 0.0D)) && this.mode == 4)
    {
      Matrix3 transform = this.calibrator.transform;
      Matrix3 translation = new Matrix3();
      translation.m00 = 1.0D;
      translation.m01 = 0.0D;
      translation.m02 = offsetX;
      translation.m10 = 0.0D;
      translation.m11 = 1.0D;
      translation.m12 = offsetY;
      translation.m20 = 0.0D;
      translation.m21 = 0.0D;
      translation.m22 = 1.0D;
      transform.multiply(translation);
      this.calibrator.updateTransform();
    }
  }

  /**
   * Cycles the four calibrator corners in place, then reapplies them through setCorners with the
   * current width and height. Direction 1 moves each corner's values down one index: 0 takes 1, 1
   * takes 2, 2 takes 3, and 3 takes the old 0. Direction 2 moves them the other way. Any other
   * direction or mode changes nothing.
   */
  private void rotateCorners(int direction)
  {
    if (this.mode == 4)
    {
      PointF saved;
      switch (direction)
      {
      default:
        return;
      case 1:
        Calibrator target = this.calibrator;
        saved = new PointF(0.0F, 0.0F);
        saved.x = target.corners[0].x;
        saved.y = target.corners[0].y;
        target.corners[0].x = target.corners[1].x;
        target.corners[0].y = target.corners[1].y;
        target.corners[1].x = target.corners[2].x;
        target.corners[1].y = target.corners[2].y;
        target.corners[2].x = target.corners[3].x;
        target.corners[2].y = target.corners[3].y;
        target.corners[3].x = saved.x;
        target.corners[3].y = saved.y;
        target.setCorners(target.corners, target.width, target.height);
        return;
      // Case 2 has no body, so control leaves the switch and runs the reverse cycle below; it is
      // the only way to reach that code.
      case 2:
      }
      Calibrator target = this.calibrator;
      saved = new PointF(0.0F, 0.0F);
      saved.x = target.corners[0].x;
      saved.y = target.corners[0].y;
      target.corners[0].x = target.corners[3].x;
      target.corners[0].y = target.corners[3].y;
      target.corners[3].x = target.corners[2].x;
      target.corners[3].y = target.corners[2].y;
      target.corners[2].x = target.corners[1].x;
      target.corners[2].y = target.corners[1].y;
      target.corners[1].x = saved.x;
      target.corners[1].y = saved.y;
      target.setCorners(target.corners, target.width, target.height);
    }
  }

  public final void setUnused(boolean value)
  {
  }

  /**
   * Same parsing and input rules as sendDeviceCodeA, but the six bytes go out through
   * sendRecordPacket instead of sendFramedPacket.
   */
  private void sendDeviceCodeB(String date, String time)
  {
    byte[] code = new byte[6];
    code[0] = ((byte)Integer.valueOf(date.substring(2, 4)).intValue());
    code[1] = ((byte)Integer.valueOf(date.substring(4, 6)).intValue());
    code[2] = ((byte)Integer.valueOf(date.substring(6, 8)).intValue());
    code[3] = ((byte)Integer.valueOf(time.substring(0, 2)).intValue());
    code[4] = ((byte)Integer.valueOf(time.substring(2, 4)).intValue());
    code[5] = ((byte)Integer.valueOf(time.substring(4, 6)).intValue());
    this.connection.sendRecordPacket(code);
  }

  private void setConnected(boolean connected)
  {
    this.connection.ready = connected;
  }

  private void sendCommand(int command)
  {
    this.connection.sendCommand(command);
  }

  private void setCanRecord(boolean canRecord)
  {
    this.connection.canRecord = canRecord;
  }

  private int countSessions(int index)
  {
    return this.connection.countSessions(index);
  }

  /**
   * Installing any of the four handlers clears the link's armed flag, and so does connect.
   * stopMeasurement is the only method here that sets it back to true.
   */
  private void setEventHandler(Handler handler)
  {
    if (this.connection != null)
    {
      this.connection.eventHandler = handler;
      this.connection.armed = false;
    }
  }

  /**
   * Returns null when there is no link or when index is not below the list size; a negative index
   * or a null fileDates list throws instead. Each entry needs 14 characters, so 00112233445566
   * gives 11, 22, 33, 44, 55, 66.
   */
  private byte[] getDateBytes(int index)
  {

    byte[] result = null;

    if (this.connection != null) {
      BluetoothLinkManager linkManager = this.connection;
      if (index < linkManager.fileDates.size()) {
        // Six two-digit fields of the stored date string, starting at offset 2
        byte[] dateBytes = new byte[6];
        dateBytes[0] = (byte)Integer.valueOf(((String)linkManager.fileDates.get(index)).substring(2, 4)).intValue();
        dateBytes[1] = (byte)Integer.valueOf(((String)linkManager.fileDates.get(index)).substring(4, 6)).intValue();
        dateBytes[2] = (byte)Integer.valueOf(((String)linkManager.fileDates.get(index)).substring(6, 8)).intValue();
        dateBytes[3] = (byte)Integer.valueOf(((String)linkManager.fileDates.get(index)).substring(8, 10)).intValue();
        dateBytes[4] = (byte)Integer.valueOf(((String)linkManager.fileDates.get(index)).substring(10, 12)).intValue();
        dateBytes[5] = (byte)Integer.valueOf(((String)linkManager.fileDates.get(index)).substring(12, 14)).intValue();
        result = dateBytes;
      }
    }
    return result;
  }

  /**
   * Passes getDateBytes' result, null included, to sendFramedPacket; sendBytesAt does the same
   * through sendRecordPacket.
   */
  private void sendDateAt(int index) {
    byte[] dateBytes = getDateBytes(index);
    this.connection.sendFramedPacket(dateBytes);
  }

  private void sendBytesAt(int index)
  {
    byte[] dateBytes = getDateBytes(index);
    this.connection.sendRecordPacket(dateBytes);
  }

  /**
   * Unlike getHardwareLevel, returns 0 instead of throwing when there is no link.
   */
  private int getDeviceLevel()
  {
    return this.connection == null ? 0 : this.connection.status.hardwareLevel;
  }

  private boolean isEnabledFlag()
  {
    return this.connection == null ? false : this.connection.status.enabled;
  }

  /**
   * Reports the active flag of whichever converter mode selects.
   */
  private boolean isActiveMode()
  {
    if (this.mode == 4)
      return this.calibrator.active;
    return this.mapper.active;
  }

  private void clearPoints()
  {
    this.connection.clearPoints();
  }

  private void setResumeFlag()
  {
    this.connection.resumeNeeded = true;
  }

  private static void reservedOne()
  {
  }

  private static void reservedTwo()
  {
  }

  public final int getMode()
  {
    return this.mode;
  }

  /**
   * Same decision tree as mapPoint, but the station direction comes from the link's status, as set
   * by setStationDirection, so a link is always required.
   */
  public final PointF mapPointSimple(float x, float y, boolean adjust)
  {
    if (this.mode == 4)
    {
      if (getHardwareLevel() == 4)
        return this.calibrator.mapCalibrated(x, y, this.connection.status.stationDirection, adjust);
      if (this.connection.status.stationDirection == 4)
        return this.calibrator.mapDefault(x, y, true);
    }
    else
    {
      return this.mapper.mapPoint(x, y);
    }
    return this.calibrator.mapDefault(x, y, false);
  }

  public final void setStatusHandler(Handler handler)
  {
    if (this.connection != null)
    {
      this.connection.statusHandler = handler;
      this.connection.armed = false;
    }
  }

  public final void transformPoints(PointF[] source, int count, PointF[] target)
  {
    if (this.mode == 4)
    {
      this.calibrator.transformPoints(source, count, target);
      return;
    }
    this.mapper.transformPoints(source, count, target);
  }

  public final void connect()
  {
    this.connection.startScan();
    this.connection.armed = false;
  }

  /**
   * Before storing the handler, this may restore a remembered device. That happens only when the
   * link state is not 5 and its deviceStack is empty, and only if the saved name contains the
   * fixed fragment. The saved name and address are then pushed as one StringPair.
   */
  public final void setDataHandler(Handler handler)
  {
    if (this.connection != null)
    {
      boolean active = this.connection.state == 5;
      if ((!active) && (this.connection.deviceStack.empty()))
      {
        SharedPreferences preferences = this.connection.context.getSharedPreferences("PNFBluetoothDevic", 0);
        String deviceName = preferences.getString("deviceName", "");
        String deviceAddress = preferences.getString("deviceAddress", "");
        if ((deviceName != null) && (deviceName.contains("Equil")))
          this.connection.deviceStack.push(new StringPair(deviceName, deviceAddress));
      }
      this.connection.dataHandler = handler;
      this.connection.armed = false;
    }
  }

  public final void stopTimers()
  {
    this.connection.stopFlushTimer();
    this.connection.stopDiscoveryTimers();
    this.connection.stopTimers();
  }

  public final void setCommandHandler(Handler handler)
  {
    if (this.connection != null)
    {
      this.connection.commandHandler = handler;
      this.connection.armed = false;
    }
  }

  public final void resume()
  {
    this.connection.resume();
  }

  public final void pause()
  {
    this.connection.pause();
  }

  /**
   * Sets link mode 2 here and mode 1 on stop; stopping also empties the queue through clearPoints.
   */
  public final void startQueueingPoints()
  {
    this.connection.mode = 2;
  }

  public final void stopQueueingPoints()
  {
    this.connection.mode = 1;
    this.connection.clearPoints();
  }

  public final void removeFirstEntry()
  {
    this.connection.pointQueue.remove(0);
  }

  /**
   * Returns the head of the link's point queue without removing it, or null when the queue is null
   * or empty. removeFirstEntry drops that same head and needs a non-empty queue.
   */
  public final PointData peekFirstPoint()
  {
    BluetoothLinkManager linkManager = this.connection;
    PointData point = null;
    if (linkManager.pointQueue != null)
    {
      boolean empty = this.connection.pointQueue.size() < 1;
      if (!empty)
        point = (PointData)this.connection.pointQueue.get(0);
    }
    return point;
  }

  /**
   * These getters read the link's status directly and throw without a link; getDeviceLevel and
   * isEnabledFlag are the null-checked variants.
   */
  public final int getHardwareLevel()
  {
    return this.connection.status.hardwareLevel;
  }

  public final int getModelCode()
  {
    return this.connection.status.modelCode;
  }

  public final int getHardwareVersion()
  {
    return this.connection.status.hardwareVersion;
  }

  public final int getMcu1Version()
  {
    return this.connection.status.mcu1Version;
  }

  public final int getMcu2Version()
  {
    return this.connection.status.mcu2Version;
  }

  public final byte getAudioMode()
  {
    return this.connection.status.audioMode;
  }

  public final byte getVolume()
  {
    return this.connection.status.volume;
  }

  public final int getStationDirection()
  {
    return this.connection.status.stationDirection;
  }

  /**
   * armed goes back to true only after the link has been told to stop measuring.
   */
  public final void stopMeasurement()
  {
    this.connection.stopMeasurement();
    this.connection.armed = true;
  }

  public final Calibrator getCalibrator()
  {
    return this.calibrator;
  }

  public final ScreenMapper getMapper()
  {
    return this.mapper;
  }
}
