/*
 * Links to a Bluetooth base station over a serial socket and turns its byte stream into pen points
 * and stored-stroke lists. Scanning fills deviceStack from bonded devices, connectNextDevice pops
 * a candidate into ConnectThread, and onConnected hands the socket to ConnectedThread and moves
 * state to 5. Frames passed to processPacket are decoded two samples at a time, mapped by station
 * direction, filtered for jumps and smoothed, then handed to emitPoint, which repairs missing
 * start, move and end types before queueing points in pointQueue. Responses to 11-byte commands
 * are gathered by processIncoming while busy is set; for stroke commands, parsePackets then splits
 * them into strokes that are bounded, zone-classified and posted on eventHandler. Results leave
 * through four Handlers, and resetSession and clearSessionData return the shared state to its
 * starting values.
 */
package calnelin.weike.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Callers, the two connection threads and several timer tasks all read and write these fields.
 * Only setState, getState, updateStatus, connectToDevice, stopThreads and onConnected are
 * synchronized, and the decoding fields have no locking of their own.
 */
public class BluetoothLinkManager {
    /**
     * Marks that a sent command still waits for its response, and processIncoming does nothing
     * while it is false. The -97, -81 and -65 responses clear it, as do sendCommand for commands
     * 0, 12 and 13 and clearSessionData.
     */
    boolean busy;
    int stationBattery;
    int penBattery;
    /**
     * Stored-session strings built from the command 1 response and then sorted. getDistinctDates,
     * getSessionsForDate and getSessionBytes slice them by character position, and the
     * acknowledgements of commands 4, 5, 6 and 10 remove entries or replace the list.
     */
    ArrayList fileDates;
    /**
     * Reference values for the circle solve that processPacket and computeCirclePoint use on
     * hardware below level 4; startScan sets centerX and centerY to 2255 each.
     */
    float centerX;
    float centerY;
    float centerZ;
    private String pairingLabel;
    private int pairingIndex;
    BluetoothAdapter bluetoothAdapter;
    private ConnectThread connectThread;
    /**
     * Connection phase: startScan sets 1, resetSession 2, disconnect 3, connectToDevice 4 and
     * onConnected 5. sendToConnectedThread writes only in 5, and isConnectedState accepts 4 or 5.
     */
    public int state;
    /**
     * Code of the last command sent. When a response completes, processIncoming uses it to choose
     * the handling: the directory listing for 1, stroke data for 2 and 11, the entry removals for
     * 4 and 5, and the follow-up commands after an acknowledgement.
     */
    private int command;
    private int dataOffset;
    private int segmentStart;
    private int segmentEnd;
    /**
     * Payload of a completed response after processIncoming has removed the two trailing bytes of
     * every block.
     */
    private byte[] rawBuffer;
    private byte[] extraBuffer;
    private int readIndex;
    /**
     * Running bounding box of the stroke being classified. Every classification resets maxPoint to
     * zero and minPoint to a value far above any coordinate, so the next stroke starts fresh.
     */
    private PointF minPoint;
    private PointF maxPoint;
    /**
     * Last result of classifyPoint; it travels as the arg of each stroke message sent to
     * eventHandler.
     */
    private int zoneType;
    private int headerSeen;
    private int trailerSeen;
    private ArrayList sessionBuffer;
    private boolean fastMode;
    private boolean notifyEnabled;
    private ConnectedThread connectedThread;
    private int lowLimit;
    private int highLimit;
    private boolean writeEnabled;
    private int highBound;
    private int lowBound;
    private int frameCounter;
    private int cycleCount;
    private long startTime;
    private byte[] pendingData;
    /**
     * Bytes gathered between the -113 start response and the -97 end response; sendCommand empties
     * it whenever it sends.
     */
    private byte[] receiveBuffer;
    private boolean canSend;
    /**
     * True between the -113 and -97 responses. While it is false, processIncoming swallows any
     * frame that is not a control frame.
     */
    private boolean waitingResponse;
    private boolean dataExpected;
    private int dataCount;
    private int peakCount;
    private float smoothedValue;
    private int baseX;
    private int baseY;
    private int missCount;
    private int errorFlag;
    private int frameCursor;
    private int maxPackets;
    private float varianceX;
    private float varianceY;
    private long lastSampleTime;
    private int packetSize;
    private int rangeLow;
    private int rangeHigh;
    private int rangeStep;
    private long lastTimestamp;
    boolean connected;
    UUID sppUuid;
    private BluetoothDevice targetDevice;
    public Handler statusHandler;
    public Handler dataHandler;
    public Handler eventHandler;
    public Handler commandHandler;
    boolean paused;
    boolean armed;
    public boolean ready;
    public boolean discovering;
    public boolean reversed;
    /**
     * Per-sample code byte on level 4 hardware; its low bit separates two stroke streams, a list
     * choice in parsePackets and a batch toggle in processPacket.
     */
    private byte lastCode;
    /**
     * lastCode of the previous level 4 sample, where -1 means no sample yet; parsePackets resets
     * it at every stroke break.
     */
    private byte prevCode;
    /**
     * State byte of the current and previous level 4 sample. 15 and the codes 81, 82, 83, 84, 86,
     * 88, 89 and 92 are accepted and all others skip the sample; a pressed code becomes the
     * point's colorCode.
     */
    private int currentCode;
    private int previousCode;
    /**
     * Low bit of the previous lastCode inside processPacket. It starts at -1 so the first sample
     * never counts as a flip.
     */
    private int toggleState;
    public Context context;
    /**
     * Holds the hardware level, firmware versions, station direction and audio settings that this
     * class reads throughout; only the Context constructor creates it.
     */
    public RsaHelper status;
    /**
     * 1 makes emitPoint drop every point; 2, set by startQueueingPoints, makes it queue them.
     */
    public int mode;
    /**
     * Synchronized list that emitPoint fills; callers read it from the front with getFirstPoint
     * and removeFirstPoint.
     */
    public List pointQueue;
    int timeoutCount;
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    /**
     * Name/address candidates as StringPair. connectNextDevice pops from the top, so whatever
     * restoreLastDevice or loadSavedDevice pushes last is tried first; stopTimers also clears it.
     */
    Stack deviceStack;
    private Timer discoveryTimer;
    private TimerTask discoveryTask;
    ByteArrayOutputStream outStream;
    ByteArrayInputStream inStream;
    short sequenceCount;
    short lastSequence;
    int errorCount;
    /**
     * While this is false, a -86/102 record in parsePackets never ends a stroke.
     */
    public boolean canRecord;
    boolean connectActive;
    /**
     * Chooses the command sent after command 7 is acknowledged: 14 when set, 1 otherwise. It is
     * cleared after use.
     */
    boolean pendingAlarm;
    boolean stopped;
    boolean dataReady;
    int infoFrameCount;
    /**
     * The six inner bytes of the last sendFramedPacket call. resendLastPacket sends them again on
     * some acknowledgements and retries, and they are cleared once a command 2 reply has been
     * parsed.
     */
    private byte[] lastPacket;
    /**
     * Formatted from the six bytes of the last record or date request; the -81 acknowledgement of
     * command 4 or 5 removes the fileDates entries that match it.
     */
    private String deviceLabel;
    private ArrayList outgoingPackets;
    private int requestType;
    /**
     * Counts short control-like frames seen while waiting for data. Once it passes 3 the request
     * is sent again and the count restarts at 0; any appended data frame also resets it.
     */
    private int retryRead;
    int receivedBytes;
    /**
     * Set once lastPacket has been resent because of retries; the next time retries run out,
     * command 19 is sent instead.
     */
    private boolean awaitingRetry;
    /**
     * Set by sendRecordPacket so that only the first acknowledgement of command 4 or 5 posts event
     * 4.
     */
    private boolean pendingAck;
    /**
     * sendCommand sends nothing while this is false.
     */
    boolean measuring;
    boolean gestureDone;
    boolean recording;
    ArrayList gesturePoints;
    /**
     * Double-press state for gestures: 0 is idle, and 1 follows a first gesture press that started
     * the 500 ms click timer. It becomes 2 when a second press arrives while clickTimer still
     * exists.
     */
    int clickState;
    /**
     * Set by setResumeFlag. At the next accepted pressed code, parsePackets ends the current
     * stroke and clears the flag.
     */
    boolean resumeNeeded;
    /**
     * True while the pen is pressed inside a stroke; most stroke breaks set it false.
     */
    boolean tracking;
    private int lostCount;
    /**
     * Type of the sample being built: 1 starts a stroke, 2 continues it, 3 ends it and 4 is a
     * sample without pressure. processPacket also uses 5 and 6 for the first and later gesture
     * points.
     */
    int pointType;
    int pointFlag;
    /**
     * Low six bits of byte 13 of the last processPacket frame, copied into every point built from
     * it.
     */
    int frameIndex;
    int distSqX;
    int distSqY;
    /**
     * Current and previous coordinates after orientation mapping. prevX and prevY hold the last
     * accepted, smoothed position, which out-of-range and jump samples fall back to.
     */
    int curX;
    int curY;
    int prevX;
    int prevY;
    /**
     * Intermediate values of the circle solve that turns two distances into x and y.
     */
    double solvedX;
    double solvedY;
    double tmpSq;
    double dxSq;
    /**
     * Raw 16-bit coordinates of the current and the previous accepted sample; checkJump restores
     * rawX and rawY from the previous pair.
     */
    short rawY;
    short rawX;
    short prevRawY;
    short prevRawX;
    /**
     * moveDist is the step length to the previous position and lastMoveDist the step length of the
     * previous accepted sample. moveDelta is their difference, which checkJump compares with
     * threshold.
     */
    int moveDist;
    int moveDelta;
    int lastMoveDist;
    Point currentPoint;
    /**
     * Last point built by processPacket. When a stroke is cut off, it is sent to emitPoint again
     * as type 3 to close the stroke and then set to null.
     */
    PointData pendingPoint;
    private float accumulator;
    /**
     * Strict level 4 coordinate area; samples inside it are used as they are.
     */
    private int xLow;
    private int xHigh;
    private int yLow;
    private int yHigh;
    /**
     * Width added on each side of the strict area to form the loose area.
     */
    private int marginY;
    private int marginX;
    /**
     * Loose area bounds, each 1000 beyond the strict ones, e.g. xLowLoose = 1580 - 1000 = 580.
     */
    private int yLowLoose;
    private int yHighLoose;
    private int xLowLoose;
    private int xHighLoose;
    /**
     * Number of state-15 samples since the last pressed code; only the first one, while this is
     * still 0, can count as pressed.
     */
    private int consecutiveCount;
    /**
     * Level 4 points that processPacket holds back until a batch closes or ten points have
     * collected.
     */
    ArrayList pendingList;
    /**
     * Toggled each time the low bit of lastCode flips. While it is open, pendingList is flushed
     * only once it reaches ten points.
     */
    boolean batchOpen;
    /**
     * One-shot 500 ms timer started by the first gesture press; whether it still exists decides
     * between a single and a double press.
     */
    Timer clickTimer;
    /**
     * Largest change in step length between consecutive samples that checkJump accepts; both
     * decoders set it to 600 for every sample.
     */
    private int threshold;
    /**
     * Default circle-solve constants for a base distance of 785: 785 × 785 = 616225 and 2 × 785 =
     * 1570. This matches how parsePackets derives its own values from a reference record.
     */
    float radiusSq;
    float scaleFactor;
    float scale;
    /**
     * emitPoint starts this timer at each stroke start and stops it at each stroke end; autoFlush
     * is set on moves and cleared by stopFlushTimer.
     */
    private TimerTask flushTask;
    private Timer flushTimer;
    boolean autoFlush;
    /**
     * emitPoint's memory of the last queued point. lastType starts at 3 so that the first start
     * point is taken as a start.
     */
    private int lastType;
    PointF lastPoint;
    int lastPressure;
    int lastColorCode;
    boolean lastValid;

    /**
     * Leaves every field at its Java default, including a null status, deviceStack and pointQueue,
     * which most methods dereference; only the Context constructor prepares them.
     */
    public BluetoothLinkManager() {
    }

    /**
     * Sets every field to its starting value. Only then does it store the context, create status
     * and wrap pointQueue in a synchronized list, so all three are ready once construction ends.
     */
    public BluetoothLinkManager(Context context) {
        sppUuid = UUID.fromString("");
        targetDevice = null;
        statusHandler = null;
        dataHandler = null;
        eventHandler = null;
        commandHandler = null;
        paused = false;
        armed = false;
        ready = false;
        discovering = false;
        reversed = false;
        lastCode = 0;
        prevCode = -1;
        currentCode = 0;
        previousCode = 0;
        toggleState = -1;
        this.context = null;
        status = null;
        mode = 1;
        pointQueue = null;
        timeoutCount = 0;
        timeoutTimer = null;
        timeoutTask = null;
        deviceStack = new Stack<>();
        discoveryTimer = null;
        discoveryTask = null;
        outStream = null;
        inStream = null;
        sequenceCount = 0;
        lastSequence = 0;
        errorCount = 0;
        canRecord = true;
        connectActive = true;
        pendingAlarm = false;
        stopped = true;
        dataReady = true;
        infoFrameCount = 0;
        lastPacket = null;
        deviceLabel = "";
        outgoingPackets = new ArrayList<>();
        requestType = 0;
        retryRead = 0;
        receivedBytes = 0;
        awaitingRetry = false;
        pendingAck = false;
        measuring = false;
        gestureDone = false;
        recording = false;
        gesturePoints = new ArrayList<>();
        clickState = 0;
        resumeNeeded = false;
        tracking = false;
        lostCount = 0;
        pointType = 0;
        pointFlag = 0;
        frameIndex = 0;
        distSqX = 0;
        distSqY = 0;
        curX = 0;
        curY = 0;
        prevX = 0;
        prevY = 0;
        solvedX = 0.0;
        solvedY = 0.0;
        tmpSq = 0.0;
        dxSq = 0.0;
        rawY = 0;
        rawX = 0;
        prevRawY = 0;
        prevRawX = 0;
        moveDist = 0;
        moveDelta = 0;
        lastMoveDist = 0;
        currentPoint = new Point();
        pendingPoint = new PointData();
        accumulator = 0.0F;
        xLow = 1580;
        xHigh = 20740;
        yLow = 10280;
        yHigh = 22250;
        marginY = 1000;
        marginX = 1000;
        // The loose bounds come from the strict ones plus the margins, e.g. yLowLoose = 10280 -
        // 1000 = 9280 and xHighLoose = 20740 + 1000 = 21740.
        yLowLoose = yLow - marginY;
        yHighLoose = yHigh + marginY;
        xLowLoose = xLow - marginX;
        xHighLoose = xHigh + marginX;
        consecutiveCount = 0;
        pendingList = new ArrayList<>();
        batchOpen = false;
        clickTimer = null;
        threshold = 600;
        // 616225 is 785 squared and 1570 is twice 785, so the solve in processPacket divides by
        // twice the base distance.
        radiusSq = 616225.0F;
        scaleFactor = 1570.0F;
        flushTask = null;
        flushTimer = null;
        autoFlush = true;
        lastType = 3;
        lastPoint = new PointF();
        lastPressure = 0;
        lastColorCode = 0;
        lastValid = true;
        this.context = context;
        status = new RsaHelper(context);
        pointQueue = Collections.synchronizedList(new ArrayList<>());
    }

    // ==================== 计时器管理 ====================

    private void startTimeoutTimer() {
        // Cancels any earlier timeout timer first so that only one runs; because stopTimers also
        // empties deviceStack, pending candidates are lost. TimeoutTask first runs after 5 s and
        // then every second.
        stopTimers();
        timeoutCount = 0;
        timeoutTimer = new Timer();
        timeoutTask = new TimeoutTask(this);
        timeoutTimer.schedule(timeoutTask, 5000L, 1000L);
    }

    /**
     * Does nothing without an adapter. Otherwise it empties the candidate list, cancels a running
     * discovery and restarts DiscoveryTask after 1 s and then every 11 s.
     */
    private void startDiscoveryTimer() {
        if (bluetoothAdapter != null && deviceStack != null) {
            deviceStack.clear();
            bluetoothAdapter.cancelDiscovery();
            stopDiscoveryTimers();
            discoveryTimer = new Timer();
            discoveryTask = new DiscoveryTask(this);
            discoveryTimer.schedule(discoveryTask, 1000L, 11000L);
        }
    }

    // ==================== 连接管理 ====================

    private synchronized void connectToDevice() {
        // Runs under the object lock so the thread field and the state change together; state
        // stays 4 until onConnected sets 5.
        connectActive = true;
        connectThread = new ConnectThread(this, targetDevice);
        connectThread.start();
        setState(4);
        updateStatus(9);
    }

    /**
     * Cancels and forgets both threads under the object lock; either may already be null.
     */
    final synchronized void stopThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void disconnect() {
        stopThreads();
        setState(3);
        updateStatus(11);
    }

    /**
     * Stops timers and clears protocol buffers before the threads are cancelled. It then resets
     * hardware info, gesture state and tracking so a new connection starts from scratch, and
     * finally reports message 2, state 2 and status 11. A hardware level of 0 makes
     * processIncoming ignore responses until a new level is set.
     */
    void resetSession() {
        connectActive = false;
        stopTimers();
        clearSessionData();

        // Reset hardware and session state
        status.hardwareLevel = 0;
        status.hardwareVersion = 0;
        status.mcu1Version = 0;
        status.mcu2Version = 0;
        status.audioMode = 1;
        status.volume = -1;
        pendingList = new ArrayList<>();
        batchOpen = false;
        measuring = false;
        gestureDone = false;
        recording = false;
        gesturePoints = new ArrayList<>();
        clickState = 0;

        // Reset protocol and device state
        status.stationDirection = 2;
        status.lastStationDirection = -1;
        tracking = false;
        pointType = 0;
        pointFlag = 0;
        frameIndex = 0;
        distSqX = 0;
        distSqY = 0;
        curX = 0;
        curY = 0;
        prevX = 0;
        prevY = 0;
        solvedX = 0.0;
        solvedY = 0.0;
        tmpSq = 0.0;
        dxSq = 0.0;
        rawY = 0;
        rawX = 0;
        prevRawY = 0;
        prevRawX = 0;
        moveDist = 0;
        moveDelta = 0;
        lastMoveDist = 0;

        // Reset pendingPoint and currentPoint
        currentPoint = new Point();
        pendingPoint = new PointData();

        stopThreads();
        sendHandlerMessage(2);
        setState(2);
        updateStatus(11);
    }

    private void requestStop() {
        stopTimers();
        updateStatus(11);
        // Hardware levels 3 and 4 get an 11-byte stop frame; other levels write an empty array.
        byte[] stopPacket = new byte[]{};
        switch (status.hardwareLevel) {
            case 3:
            case 4:
                stopPacket = new byte[]{0x70, 0x70, 0, 0, 0, 0, 0, 0, 0, (byte)0xFF, (byte)0xFF};
                break;
            case 0:
            case 1:
            case 2:
            default:
                stopPacket = new byte[]{};
                break;
        }

        if (connectedThread != null) {
            connectedThread.write(stopPacket);
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; StopDelayTask runs 1 s later.
        new Handler().postDelayed(new StopDelayTask(this), 1000L);
    }

    // ==================== 工具方法 ====================

    private static int currentTimeSeconds() {
        // Seconds since the epoch, truncated to an int.
        return (int)(new Date().getTime() / 1000L);
    }

    private void resendLastPacket() {
        sendFramedPacket(lastPacket);
    }

    /**
     * Six bytes of the local clock: year counted from 2000, month turned from Calendar's 0-based
     * value into 1 to 12, day, 24-hour hour, minute and second.
     */
    private static byte[] currentDateBytes() {
        byte[] dateBytes = new byte[6];
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        dateBytes[0] = (byte) year;
        dateBytes[1] = (byte) month;
        dateBytes[2] = (byte) day;
        dateBytes[3] = (byte) hour;
        dateBytes[4] = (byte) minute;
        dateBytes[5] = (byte) second;
        return dateBytes;
    }

    private byte[] getBufferedBytes() {
        return null;
    }

    private int getPendingCount() {
        return 0;
    }

    /**
     * Copies the current position into the previous one, so the first step of the stroke has
     * length 0 and moveDelta 0 and cannot trip checkJump.
     */
    private void beginTracking() {
        tracking = true;
        pointType = 1;
        prevX = curX;
        prevY = curY;
        prevRawY = rawY;
        prevRawX = rawX;
        accumulator = 0.0F;
        lastMoveDist = 0;
    }

    /**
     * Starts the 500 ms click window only if none is running.
     */
    private void startClickTimer() {
        if (clickTimer == null) {
            clickTimer = new Timer();
            ClickWindowTask task = new ClickWindowTask(this);
            clickTimer.schedule(task, 500L);
        }
    }

    /**
     * Returns 25 for fewer than nine points and 0 for exactly nine. With ten or more, the first
     * five and last two points are dropped before analyzeShape; e.g. 19 points leave indexes 5 to
     * 16, twelve points, the least the winding test needs.
     */
    private int computeGestureCode() {
        int clusterResult = 0;
        int pointCount = gesturePoints.size();

        if (pointCount < 9) {
            clusterResult = 25;
        } else if (pointCount >= 10) {
            Point[] processedPoints = new Point[pointCount];
            new Point();
            int validIndex = 0;

            for (int i = 0; i < pointCount - 2; i++) {
                if (i >= 5) {
                    processedPoints[validIndex] = (Point) gesturePoints.get(i);
                    validIndex++;
                }
            }

            clusterResult = analyzeShape(processedPoints, validIndex);
        }

        return clusterResult;
    }

    private static int getDefaultMode() {
        return 1;
    }

    /**
     * Restarts the flush timer: FlushTask first runs after 400 ms and then every 800 ms.
     */
    private void startFlushTimer() {
        stopFlushTimer();
        flushTimer = new Timer();
        flushTask = new FlushTask(this);
        flushTimer.schedule(flushTask, 400L, 800L);
    }

    // ==================== 数据解析 ====================

    private float angleBetween(Point endPoint, Point startPoint, Point centerPoint) {
        // Signed angle in radians at centerPoint between the rays to startPoint and endPoint,
        // found by the law of cosines. E.g. center (0,0), start (1,0) and end (0,1) give acos(0) =
        // π/2, and the positive cross product keeps it positive. Any zero distance returns 0.
        float angle;
        float distToCenter = distance(startPoint, endPoint);
        float distToEnd = distance(startPoint, centerPoint);
        float distFromCenterToEnd = distance(endPoint, centerPoint);

        if (distToCenter > 0.0F && distToEnd > 0.0F && distFromCenterToEnd > 0.0F) {
            angle = (float) Math.acos((distFromCenterToEnd * distFromCenterToEnd + distToEnd * distToEnd - distToCenter * distToCenter)
                    / (distToEnd * (2.0 * distFromCenterToEnd)));

            PointF startVec = vectorBetween(centerPoint, startPoint);
            PointF endVec = vectorBetween(centerPoint, endPoint);
            // Cross product of center→start and center→end; a negative value flips the angle, so
            // the sign gives the turn direction.
            if (startVec.x * endVec.y - startVec.y * endVec.x < 0.0F) {
                angle = -angle;
            }
        } else {
            angle = 0.0F;
        }

        return angle;
    }

    /**
     * Tests the rectangles in order and returns the first one the point box overlaps, meaning its
     * max is at or above the low edge and its min at or below the high edge. A timeRange below 2
     * gives -1, and level 4 with no match keeps 9.
     */
    private int classifyZone(int timeRange, PointF minPoint, PointF maxPoint) {
        int zone = 9;

        if (timeRange < 2) {
            zone = -1;
        } else if (status.hardwareLevel == 4) {
            if (maxPoint.x >= 1728.0F && minPoint.x <= 15524.0F && maxPoint.y >= 45372.0F && minPoint.y <= 54824.0F) {
                zone = 6;
            } else if (maxPoint.x >= 1830.0F && minPoint.x <= 15506.0F && maxPoint.y >= 44156.0F && minPoint.y <= 56034.0F) {
                zone = 7;
            } else if (maxPoint.x >= 1868.0F && minPoint.x <= 20153.0F && maxPoint.y >= 45377.0F && minPoint.y <= 54735.0F) {
                zone = 8;
            } else if (maxPoint.x >= 1810.0F && minPoint.x <= 20164.0F && maxPoint.y >= 44163.0F && minPoint.y <= 55938.0F) {
                zone = 9;
            }
        } else if (maxPoint.x >= 2500.0F && minPoint.x <= 4704.0F && maxPoint.y >= 544.0F && minPoint.y <= 3154.0F) {
            zone = 4;
        } else if (maxPoint.x >= 2341.0F && minPoint.x <= 4865.0F && maxPoint.y >= 542.0F && minPoint.y <= 3631.0F) {
            zone = 2;
        } else if (maxPoint.x >= 2027.0F && minPoint.x <= 5183.0F && maxPoint.y >= 561.0F && minPoint.y <= 4462.0F) {
            zone = 3;
        } else {
            // When the box misses the 1768 rectangle, the result is 0 if the box overlaps the 1737
            // rectangle or reversed is set, and 1 otherwise.
            if (!(maxPoint.x >= 1768.0F && minPoint.x <= 5392.0F && maxPoint.y >= 563.0F && minPoint.y <= 5160.0F)) {
                if (maxPoint.x >= 1737.0F && minPoint.x <= 5445.0F && maxPoint.y >= 541.0F && minPoint.y <= 4818.0F) {
                    return 0;
                }
                if (reversed) {
                    return 0;
                }
            }
            zone = 1;
        }

        return zone;
    }

    /**
     * Callers pass the stroke maximum as the first argument and the minimum as the second, so a
     * test passes only when the whole stroke box lies inside the rectangle. E.g. level 4,
     * direction 1, x 13000..19000 and y 2000..13000 gives 10; on other levels the result falls
     * back to 0 unless the last condition holds.
     */
    private int classifyPoint(PointF minPoint, PointF maxPoint, int stationDirection) {
        int pointZone = 0;

        if (status.hardwareLevel == 4) {
            // Level 4 zones depend on the station direction stored on the stroke's first point: 1
            // gives 10 to 12, 2 and 3 give 6 to 9, 4 gives 13 to 15, and anything else gives 0.
            switch (stationDirection) {
                case 1:
                    if (maxPoint.x >= 12790.0F && minPoint.x <= 19966.0F && maxPoint.y >= 1547.0F && minPoint.y <= 13248.0F) {
                        pointZone = 10;
                    } else if (maxPoint.x >= 12790.0F && minPoint.x <= 19966.0F && maxPoint.y >= 1532.0F && minPoint.y <= 15298.0F) {
                        pointZone = 11;
                    } else {
                        pointZone = 12;
                    }
                    break;
                case 2:
                case 3:
                    if (maxPoint.x >= 1728.0F && minPoint.x <= 15524.0F && maxPoint.y >= 45372.0F && minPoint.y <= 54824.0F) {
                        pointZone = 6;
                    } else if (maxPoint.x >= 1830.0F && minPoint.x <= 15506.0F && maxPoint.y >= 44156.0F && minPoint.y <= 56034.0F) {
                        pointZone = 7;
                    } else if (maxPoint.x >= 1868.0F && minPoint.x <= 20153.0F && maxPoint.y >= 45377.0F && minPoint.y <= 54735.0F) {
                        pointZone = 8;
                    } else if (maxPoint.x >= 1810.0F && minPoint.x <= 20164.0F && maxPoint.y >= 44163.0F && minPoint.y <= 55938.0F) {
                        pointZone = 9;
                    } else {
                        pointZone = 9;
                    }
                    break;
                case 4:
                    if (maxPoint.x >= 46612.0F && minPoint.x <= 53788.0F && maxPoint.y >= 53961.0F && minPoint.y <= 65662.0F) {
                        pointZone = 13;
                    } else if (maxPoint.x >= 46612.0F && minPoint.x <= 53788.0F && maxPoint.y >= 51800.0F && minPoint.y <= 65566.0F) {
                        pointZone = 14;
                    } else {
                        pointZone = 15;
                    }
                    break;
                default:
                    pointZone = 0;
                    break;
            }
        } else if (maxPoint.x >= 2500.0F && minPoint.x <= 4704.0F && maxPoint.y >= 544.0F && minPoint.y <= 3154.0F) {
            pointZone = 4;
        } else if (maxPoint.x >= 2341.0F && minPoint.x <= 4865.0F && maxPoint.y >= 542.0F && minPoint.y <= 3631.0F) {
            pointZone = 2;
        } else if (maxPoint.x >= 2027.0F && minPoint.x <= 5183.0F && maxPoint.y >= 561.0F && minPoint.y <= 4462.0F) {
            pointZone = 3;
        } else if ((maxPoint.x >= 1768.0F && minPoint.x <= 5392.0F && maxPoint.y >= 563.0F && minPoint.y <= 5160.0F) ||
                (!(maxPoint.x >= 1737.0F && minPoint.x <= 5445.0F && maxPoint.y >= 541.0F && minPoint.y <= 4818.0F) && !reversed)) {
            pointZone = 1;
        }

        return pointZone;
    }

    private static int parseHexBytes(byte[] sourceBytes, int startIndex, int endIndex) {
        String hexString = "";
        for (int i = 0; i <= 3; i++) {
            hexString = hexString + String.format("", sourceBytes[endIndex - i]);
        }
        return Integer.parseInt(hexString, 16);
    }

    /**
     * Returns 22 or 23 when the points wind steadily around the middle of their bounding box, and
     * 0 otherwise. pointCount must be at least 1 because the delta arrays hold pointCount - 1
     * entries.
     */
    private int analyzeShape(Point[] points, int pointCount) {
        int[] deltaX = new int[pointCount - 1];
        int[] deltaY = new int[pointCount - 1];
        int maxY = 0;
        int minX = 99999;
        int minY = 99999;
        int turnCountX = 0;
        int turnCountY = 0;
        int lastDeltaX = 0;
        int lastDeltaY = 0;
        Point[] turnsX = new Point[pointCount];
        for (int i = 0; i < turnsX.length; i++) {
            turnsX[i] = new Point();
        }
        Point[] turnsY = new Point[pointCount];
        for (int i = 0; i < turnsY.length; i++) {
            turnsY[i] = new Point();
        }
        int reversingX = 0;
        int reversingY = 0;
        int maxX = 0;

        // Bounding box and the points where the x/y direction turns
        for (int i = 0; i < pointCount; i++) {
            if (maxX < points[i].x) {
                maxX = points[i].x;
            }
            if (maxY < points[i].y) {
                maxY = points[i].y;
            }
            if (minX > points[i].x) {
                minX = points[i].x;
            }
            minY = minY > points[i].y ? points[i].y : minY;
            if (i != 0) {
                int prev = i - 1;
                deltaX[prev] = points[i].x - points[i - 1].x;
                deltaY[prev] = points[i].y - points[i - 1].y;
                // A turn is stored when, after a sign change, the next non-zero delta has the new
                // sign. E.g. x deltas +3, -2, -4 store a turn at index 3 with depth -4 - (-2) =
                // -2; zero deltas leave the last direction unchanged.
                if (lastDeltaX != 0) {
                    if (lastDeltaX > 0) {
                        if (deltaX[prev] > 0) {
                            if (reversingX != 0) {
                                turnsX[turnCountX].x = i;
                                turnsX[turnCountX].y = deltaX[prev] - lastDeltaX;
                                turnCountX++;
                                reversingX = 0;
                            }
                            lastDeltaX = deltaX[prev];
                        } else if (deltaX[prev] != 0) {
                            reversingX = 1;
                            lastDeltaX = deltaX[prev];
                        }
                    } else if (deltaX[prev] > 0) {
                        reversingX = 1;
                        lastDeltaX = deltaX[prev];
                    } else if (deltaX[prev] != 0) {
                        if (reversingX != 0) {
                            turnsX[turnCountX].x = i;
                            turnsX[turnCountX].y = deltaX[prev] - lastDeltaX;
                            turnCountX++;
                            reversingX = 0;
                        }
                        lastDeltaX = deltaX[prev];
                    }
                } else {
                    lastDeltaX = deltaX[prev];
                }
                // The y pass follows the same rule. Its continue statements skip the closing
                // lastDeltaY update either after the value is already stored or on a zero delta,
                // which keeps the direction unchanged.
                if (lastDeltaY != 0) {
                    if (lastDeltaY > 0) {
                        if (deltaY[prev] > 0) {
                            if (reversingY != 0) {
                                turnsY[turnCountY].x = i;
                                turnsY[turnCountY].y = deltaY[prev] - lastDeltaY;
                                turnCountY++;
                                reversingY = 0;
                            }
                            lastDeltaY = deltaY[prev];
                            continue;
                        }
                        if (deltaY[prev] == 0) {
                            continue;
                        }
                        reversingY = 1;
                    } else if (deltaY[prev] > 0) {
                        reversingY = 1;
                    } else {
                        if (deltaY[prev] == 0) {
                            continue;
                        }
                        if (reversingY != 0) {
                            turnsY[turnCountY].x = i;
                            turnsY[turnCountY].y = deltaY[prev] - lastDeltaY;
                            turnCountY++;
                            reversingY = 0;
                        }
                    }
                }
                lastDeltaY = deltaY[prev];
            }
        }

        float midX = (maxX + minX) / 2.0F;
        float midY = (minY + maxY) / 2.0F;
        for (int i = 0; i < pointCount; i++) {
            if (i < pointCount - 1) {
                float slope = 1E09F;
                if (deltaX[i] != 0) {
                    slope = (float) deltaY[i] / deltaX[i];
                } else if (deltaY[i] == 0) {
                    continue;
                }
                Math.abs(slope);
            }
        }

        // The center is the middle of the bounding box, truncated to whole units.
        Point center = new Point();
        center.x = (int) midX;
        center.y = (int) midY;

        // Winding direction around the center decides the result
        float lastAngle = 0.0F;
        int positiveTurn;
        int negativeTurn;
        // Needs at least twelve points. Each step's signed angle around the center is added to a
        // sum; runs of positive steps set positiveTurn, runs of negative steps set negativeTurn,
        // and any sign change clears both and stops the loop. Zero angles keep the previous sign.
        if (pointCount >= 12) {
            float angleSum = 0.0F;
            int i = 1;
            positiveTurn = 0;
            negativeTurn = 0;
            while (i < pointCount) {
                float angle = angleBetween(points[i - 1], points[i], center);
                angleSum += angle;
                if (i != 1 && lastAngle != 0.0F) {
                    if (angle != 0.0F) {
                        if (lastAngle > 0.0F && angle > 0.0F) {
                            positiveTurn = 1;
                            angle = lastAngle;
                        } else {
                            if (lastAngle >= 0.0F || angle >= 0.0F) {
                                negativeTurn = 0;
                                positiveTurn = 0;
                                break;
                            }
                            negativeTurn = 1;
                            angle = lastAngle;
                        }
                    } else {
                        angle = lastAngle;
                    }
                }
                i++;
                lastAngle = angle;
            }
            // The total must lie between 5 and 10 radians, about 0.8 to 1.6 full turns, or the
            // winding is discarded.
            if (Math.abs(angleSum) < 5.0F) {
                negativeTurn = 0;
                positiveTurn = 0;
            }
            if (Math.abs(angleSum) > 10.0F) {
                positiveTurn = 0;
                negativeTurn = 0;
            }
        } else {
            positiveTurn = 0;
            negativeTurn = 0;
        }

        if (turnCountY == 1 && turnCountX == 0) {
            float turnAngle = angleBetween(points[0], points[pointCount - 1], points[turnsY[0].x]);
            if (Math.abs(turnAngle) <= 2.0F && turnAngle != 0.0F) {
                int turnDepth = turnsY[0].y;
            }
        }
        if (turnCountX == 1 && turnCountY == 0) {
            int turnDepth = turnsX[0].y;
        }
        if (turnCountY == 3 && turnCountX < 2) {
            int rising;
            int falling;
            if (turnsY[0].y > 0) {
                rising = 1;
                falling = 0;
            } else if (turnsY[0].y < 0) {
                falling = 1;
                rising = 0;
            } else {
                rising = 0;
                falling = 0;
            }
            if (falling != 0 || rising != 0) {
                float turnAngle = angleBetween(points[0], points[turnsY[1].x], points[turnsY[0].x]);
                if (Math.abs(turnAngle) <= 3.0F && turnAngle != 0.0F) {
                    Math.abs(angleBetween(points[turnsY[1].x], points[pointCount - 1], points[turnsY[2].x]));
                }
            }
        }
        if (turnCountX == 3 && turnCountY < 2) {
            int rising;
            int falling;
            if (turnsX[0].y > 0) {
                rising = 1;
                falling = 0;
            } else if (turnsX[0].y < 0) {
                falling = 1;
                rising = 0;
            } else {
                falling = 0;
                rising = 0;
            }
            if (rising != 0 || falling != 0) {
                float turnAngle = angleBetween(points[0], points[turnsX[1].x], points[turnsX[0].x]);
                if (Math.abs(turnAngle) <= 3.0F && turnAngle != 0.0F) {
                    Math.abs(angleBetween(points[turnsX[1].x], points[pointCount - 1], points[turnsX[2].x]));
                }
            }
        }
        if (turnCountX == 2 && turnsX[0].y < 0) {
            int turnDepth = turnsX[1].y;
        }
        // 22 for steady negative winding, 23 for positive winding, 0 when neither survived.
        return negativeTurn != 0 ? 22 : positiveTurn != 0 ? 23 : 0;
    }

    private static PointF vectorBetween(Point source, Point target) {
        return new PointF(target.x - source.x, target.y - source.y);
    }

    /**
     * Builds a little-endian 16-bit value, e.g. low 0x34 and high 0x12 give 0x1234 = 4660. A high
     * byte of 0x80 or more gives a negative short, so 0xFF, 0xFF becomes -1.
     */
    public static short toShort(int lowByte, int highByte) {
        return (short) ((0 << 8) + (lowByte & 255) + ((highByte & 255) << 8));
    }

    /**
     * Takes position from the arguments and pressure, colorCode and valid from sourcePoint. It
     * then fixes the type against the last queued point so that a move is preceded by a start and
     * an end by a move.
     */
    void emitPoint(int type, float x, float y, PointData sourcePoint) {
        PointData newPoint = new PointData();
        newPoint.type = type;
        newPoint.position.x = x;
        newPoint.position.y = y;
        newPoint.pressure = sourcePoint.pressure;
        newPoint.colorCode = sourcePoint.colorCode;
        newPoint.valid = sourcePoint.valid;

        // Handle multi-point mode
        if (mode == 1) {
            // In mode 1 the point is built but never queued.
            return;
        }
        if (pointQueue == null) {
            return;
        }

        // Type transition logic
        if (newPoint.type == 1) {
            // A start after a start becomes a move. A start after a move first queues an end at
            // the last position, and a start after an end stays a start.
            if (lastType == 1) {
                newPoint.type = 2;
            } else if (lastType == 2) {
                PointData prevPoint = new PointData();
                prevPoint.type = 3;
                prevPoint.position.x = lastPoint.x;
                prevPoint.position.y = lastPoint.y;
                prevPoint.pressure = lastPressure;
                prevPoint.colorCode = lastColorCode;
                prevPoint.valid = lastValid;
                pointQueue.add(prevPoint);
                newPoint.type = 1;
            } else if (lastType == 3) {
                newPoint.type = 1;
            }
        } else if (newPoint.type == 2) {
            // A move after an end first queues a start at the last position, so a stroke resumed
            // without a start still opens.
            if (lastType == 1) {
                newPoint.type = 2;
            } else if (lastType == 2) {
                newPoint.type = 2;
            } else if (lastType == 3) {
                PointData prevPoint = new PointData();
                prevPoint.type = 1;
                prevPoint.position.x = lastPoint.x;
                prevPoint.position.y = lastPoint.y;
                prevPoint.pressure = lastPressure;
                prevPoint.colorCode = lastColorCode;
                prevPoint.valid = lastValid;
                pointQueue.add(prevPoint);
                newPoint.type = 2;
            }
        } else if (newPoint.type == 3) {
            // An end after a start first queues a move at the last position, giving every such
            // stroke a move before its end.
            if (lastType == 1) {
                PointData prevPoint = new PointData();
                prevPoint.type = 2;
                prevPoint.position.x = lastPoint.x;
                prevPoint.position.y = lastPoint.y;
                prevPoint.pressure = lastPressure;
                prevPoint.colorCode = lastColorCode;
                prevPoint.valid = lastValid;
                pointQueue.add(prevPoint);
                newPoint.type = 3;
            } else if (lastType == 2) {
                newPoint.type = 3;
            } else if (lastType == 3) {
                newPoint.type = 3;
            }
        }

        // Add point to queue
        pointQueue.add(newPoint);

        // Update last point tracking
        lastType = newPoint.type;
        lastPoint.x = x;
        lastPoint.y = y;
        lastPressure = newPoint.pressure;
        lastColorCode = newPoint.colorCode;
        lastValid = newPoint.valid;

        // Timer management
        if (lastType == 1) {
            // The flush timer runs from each stroke start until its end; types other than 1 to 3
            // leave it alone.
            startFlushTimer();
        } else if (lastType == 2) {
            autoFlush = true;
        } else if (lastType == 3) {
            stopFlushTimer();
        }
    }

    // ==================== 设备管理 ====================

    private void setTargetDevice(BluetoothDevice device) {
        targetDevice = device;
    }

    /**
     * Only names containing the fixed fragment are stored; commit writes the preferences
     * synchronously.
     */
    private void saveDeviceInfo(String deviceName, String deviceAddress) {
        if (deviceName.contains("Equil")) {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("PNFBluetoothDevic", 0).edit();
            editor.putString("deviceName", deviceName);
            editor.putString("deviceAddress", deviceAddress);
            editor.commit();
        }
    }

    /**
     * Copies the lists (not the points inside them) and drops any list with fewer than three
     * points. With useSessionList the copies are gathered in paths for one batch message;
     * otherwise each copy is bounded, classified and posted at once as event 3.
     */
    private void splitPaths(boolean useSessionList, ArrayList pathA, ArrayList pathB, ArrayList paths) {
        ArrayList copyA = new ArrayList(pathA);
        ArrayList copyB = new ArrayList(pathB);
        boolean shouldSkipA = copyA.size() < 3;
        boolean shouldSkipB = copyB.size() < 3;

        if (useSessionList && !shouldSkipA) {
            paths.add(copyA);
        } else if (!useSessionList && !shouldSkipA) {
            for (PointData currentPoint : (ArrayList<PointData>) copyA) {
                if (maxPoint.x < currentPoint.position.x) {
                    maxPoint.x = currentPoint.position.x;
                }
                if (minPoint.x > currentPoint.position.x) {
                    minPoint.x = currentPoint.position.x;
                }
                if (maxPoint.y < currentPoint.position.y) {
                    maxPoint.y = currentPoint.position.y;
                }
                if (minPoint.y > currentPoint.position.y) {
                    minPoint.y = currentPoint.position.y;
                }
            }

            // minPoint and maxPoint must hold a reset box on entry, which parsePackets ensures;
            // they are reset again right after classification.
            zoneType = classifyPoint(maxPoint, minPoint, ((PointData) copyA.get(0)).stationDirection);
            maxPoint = new PointF();
            minPoint = new PointF();
            maxPoint.x = 0.0F;
            maxPoint.y = 0.0F;
            minPoint.x = 9.999999E06F;
            minPoint.y = 9.999999E06F;
            sendMessageWithObject(3, zoneType, copyA);
        }

        if (useSessionList && !shouldSkipB) {
            paths.add(copyB);
        } else if (!useSessionList && !shouldSkipB) {
            for (PointData currentPoint : (ArrayList<PointData>) copyB) {
                if (maxPoint.x < currentPoint.position.x) {
                    maxPoint.x = currentPoint.position.x;
                }
                if (minPoint.x > currentPoint.position.x) {
                    minPoint.x = currentPoint.position.x;
                }
                if (maxPoint.y < currentPoint.position.y) {
                    maxPoint.y = currentPoint.position.y;
                }
                if (minPoint.y > currentPoint.position.y) {
                    minPoint.y = currentPoint.position.y;
                }
            }

            zoneType = classifyPoint(maxPoint, minPoint, ((PointData) copyB.get(0)).stationDirection);
            maxPoint = new PointF();
            minPoint = new PointF();
            maxPoint.x = 0.0F;
            maxPoint.y = 0.0F;
            minPoint.x = 9.999999E06F;
            minPoint.y = 9.999999E06F;
            sendMessageWithObject(3, zoneType, copyB);
        }
    }

    /**
     * Reads packetData as 12-byte records, but seqCount leaves out the last whole record: e.g. 48
     * bytes give records 0 to 2. When processIncoming has cut the data, that left-out record is
     * the closing run of 12 bytes of -1. With allowOnce the strokes are collected for one batch
     * message instead of being posted one by one.
     */
    private void parsePackets(boolean skipNoise, byte[] packetData, boolean allowOnce) {
        byte[] buffer = new byte[packetData.length];
        System.arraycopy(packetData, 0, buffer, 0, packetData.length);

        float refRadiusSq = 0.0F;
        float refRadius = 0.0F;
        float refX = 0.0F;
        float refY = 0.0F;
        int seqCount = buffer.length / 12 - 1;
        maxPoint = new PointF();
        minPoint = new PointF();
        maxPoint.x = 0.0F;
        maxPoint.y = 0.0F;
        minPoint.x = 1.0E8F;
        minPoint.y = 1.0E8F;

        // side remembers which list the previous level 4 sample joined, with -1 meaning none yet.
        int side = -1;
        ArrayList leftSession = new ArrayList();
        ArrayList rightSession = new ArrayList();
        ArrayList tempList = new ArrayList();
        int markerIndex = 0;
        int orientation = -1;
        prevCode = -1;
        int listSide = 0;

        for (int i = 0; i < seqCount; i++) {
            try {
                byte[] packet = new byte[12];
                System.arraycopy(buffer, i * 12, packet, 0, 12);

                // Reference packet: geometry used to solve the coordinates
                if (packet[0] == 0 && packet[1] == 127) {
                    // A record starting 0, 127 sets the circle-solve geometry. If byte 2 is 4 the
                    // configured constants are used; otherwise the base distance in bytes 4-5
                    // gives its square and its double (785 gives 616225 and 1570), and bytes 6-7
                    // give both reference offsets.
                    if (packet[2] == 4) {
                        refRadiusSq = radiusSq;
                        refRadius = scaleFactor;
                        refX = centerX;
                        refY = centerY;
                        continue;
                    }

                    float baseline = toShort(packet[4], packet[5]);
                    refRadiusSq = baseline * baseline;
                    refRadius = baseline * 2.0F;
                    refY = toShort(packet[6], packet[7]);
                    refX = refY;
                    continue;
                }

                // A record ending -86, 102 can end the current strokes. On level 4 the first such
                // record also sets the orientation, first flushing the strokes unless it directly
                // follows a -86/119 record.
                if (packet[10] == -86 && packet[11] == 102) {
                    if (status.hardwareLevel == 4 && orientation == -1) {
                        if (markerIndex + 1 != i) {
                            splitPaths(allowOnce, leftSession, rightSession, tempList);
                            leftSession = new ArrayList();
                            rightSession = new ArrayList();
                            side = -1;
                            prevCode = -1;
                            tracking = false;
                        }
                        orientation = classifyStationDirection(
                                toShort(packet[0], packet[1]),
                                toShort(packet[2], packet[3]),
                                toShort(packet[4], packet[8]));
                    }
                    // Levels 3 and below always use orientation 2.
                    orientation = status.hardwareLevel <= 3 ? 2 : orientation;
                    int allBlank = packet[0] == -1 && packet[1] == -1 && packet[2] == -1 && packet[3] == -1
                            && packet[4] == -1 && packet[5] == -1 ? 1 : 0;
                    byte level = packet[5];
                    if (status.hardwareLevel == 4) {
                        level = 0;
                    }
                    // The strokes end only when recording is allowed and either bytes 0 to 5 are
                    // all -1 or byte 5 is above 80. On level 4 byte 5 is read as 0, so only the
                    // all -1 form ends them.
                    if (level <= 80 && allBlank == 0 || !canRecord) {
                        continue;
                    }
                    splitPaths(allowOnce, leftSession, rightSession, tempList);
                    leftSession = new ArrayList();
                    rightSession = new ArrayList();
                    orientation = -1;
                    prevCode = -1;
                    tracking = false;
                    side = -1;
                    continue;
                }
                // A record ending -86, 119 always ends the current strokes and remembers its
                // index, so a -86/102 record right after it does not split them again.
                if (packet[10] == -86 && packet[11] == 119) {
                    splitPaths(allowOnce, leftSession, rightSession, tempList);
                    leftSession = new ArrayList();
                    rightSession = new ArrayList();
                    orientation = -1;
                    prevCode = -1;
                    tracking = false;
                    side = -1;
                    markerIndex = i;
                    continue;
                }

                // Each data packet carries two samples of 6 bytes
                for (int j = 0; j < 2; j++) {
                    int offset = j * 6;
                    PointData point = new PointData();
                    new SizeInfo();
                    byte pressFlag;
                    short signalStrength;

                    // Level 4 sample layout: x in bytes 0-1, y in bytes 2-3 with the top bit of
                    // the high byte masked off, the code in byte 4 and the state in byte 5.
                    if (status.hardwareLevel == 4) {
                        rawX = toShort(packet[offset + 0], packet[offset + 1]);
                        rawY = toShort(packet[offset + 2], packet[offset + 3] & 0x7f);
                        lastCode = packet[offset + 4];
                        offset += 5;
                        currentCode = packet[offset];
                        int pressValue;

                        switch (currentCode) {
                            // On level 4 with mcu1Version 4 or higher, the first state-15 sample
                            // after a pressed code other than 89 or 92 still counts as pressed and
                            // keeps that code as its color; later ones are released. Below version
                            // 4, a 15 right after a 15 is skipped.
                            case 15:
                                if (status.hardwareLevel == 4 && status.mcu1Version >= 4) {
                                    if (consecutiveCount <= 0 && previousCode != 89 && previousCode != 92) {
                                        pointFlag = previousCode;
                                        pressValue = 64;
                                    } else {
                                        pressValue = 0;
                                    }
                                    consecutiveCount++;
                                    break;
                                }
                                pressValue = 0;
                                if (previousCode == 15) {
                                    continue;
                                }
                                break;
                            case 81:
                            case 82:
                            case 83:
                            case 84:
                            case 86:
                            case 88:
                            case 89:
                            case 92:
                                pointFlag = currentCode;
                                pressValue = 64;
                                consecutiveCount = 0;
                                // A change of pressed code while tracking ends the stroke, and the
                                // point keeps the old code as its color.
                                if (tracking && previousCode != currentCode) {
                                    tracking = false;
                                    pointFlag = previousCode;
                                }
                                if (resumeNeeded) {
                                    tracking = false;
                                    resumeNeeded = false;
                                }
                                break;
                            default:
                                continue;
                        }
                        previousCode = currentCode;

                        int outOfRange;
                        // Outside the strict area a sample is dropped unless a stroke is open. If
                        // one is, the sample is kept unpressed at the previous position, so the
                        // stroke ends there.
                        if (rawX >= xLow && rawX <= xHigh && rawY >= yLow && rawY <= yHigh) {
                            outOfRange = 0;
                        } else {
                            if (!tracking) {
                                continue;
                            }
                            pressValue = 0;
                            outOfRange = 1;
                        }

                        // Apply orientation-specific coordinate transformation
                        switch (orientation) {
                            // Maps raw axes to screen axes by station direction, e.g. direction 2
                            // with rawX 5000 and rawY 20000 gives (5000, 66535 - 20000 = 46535).
                            // Unknown orientations behave as 2.
                            case 1:
                                curX = rawY;
                                curY = rawX;
                                point.stationDirection = 1;
                                break;
                            case 2:
                                curX = rawX;
                                curY = (int) (66535.0F - rawY);
                                point.stationDirection = 2;
                                break;
                            case 3:
                                curY = rawY;
                                curX = (int) (66535.0F - rawX);
                                point.stationDirection = 3;
                                break;
                            case 4:
                                curX = (int) (66535.0F - rawY);
                                curY = (int) (66535.0F - rawX);
                                point.stationDirection = 4;
                                break;
                            default:
                                curX = rawX;
                                curY = (int) (66535.0F - rawY);
                                point.stationDirection = 2;
                                break;
                        }
                        threshold = 600;

                        if (outOfRange != 0) {
                            curX = prevX;
                            curY = prevY;
                        }
                        pressFlag = (byte) pressValue;
                        signalStrength = 100;
                    } else {
                        // Other levels: the signal is in bytes 4-5 with 0x08 masked out of the
                        // high byte, x and y keep six bits of their high bytes, and the pressed
                        // bit 0x40 is in byte 3.
                        signalStrength = toShort(packet[offset + 4], packet[offset + 5] & 0xf7);
                        rawX = toShort(packet[offset + 0], packet[offset + 1] & 0x3f);
                        rawY = toShort(packet[offset + 2], packet[offset + 3] & 0x3f);
                        offset += 3;
                        pressFlag = (byte) (packet[offset] & 0x40);

                        // Intersects two circles whose centers lie the base distance b apart: x =
                        // (b² + d1² - d2²) / (2b) and y = √|d1² - x²|, then offsets them by 3000
                        // and 200. E.g. b = 785 and d1 = d2 = 500 give x = 392.5 and y ≈ 309.7, so
                        // the point is (3392, 509).
                        tmpSq = rawX - refY;
                        dxSq = tmpSq * tmpSq;
                        tmpSq = rawY - refX;
                        tmpSq *= tmpSq;
                        solvedX = (refRadiusSq + dxSq - tmpSq) / refRadius;
                        tmpSq = solvedX * solvedX;
                        solvedY = Math.abs(dxSq - tmpSq);
                        solvedY = Math.sqrt(solvedY);
                        curX = (int) (solvedX + 3000.0);
                        curY = (int) (solvedY + 200.0);
                        threshold = 600;
                    }

                    // Signal quality check for hardware levels 2-3
                    if ((status.hardwareLevel == 2 || status.hardwareLevel == 3) &&
                            pressFlag == 64 && signalStrength <= 25) {
                        // On levels 2 and 3 a pressed sample with a signal of 25 or less is
                        // treated as released.
                        pressFlag = 0;
                    }

                    // Tracking state management
                    if (pressFlag == 64) {
                        // A pressed sample continues a stroke (2) or starts one (1), and the first
                        // unpressed sample after a stroke ends it (3). Other unpressed samples are
                        // type 4 and are never stored.
                        if (tracking) {
                            pointType = 2;
                        } else {
                            beginTracking();
                        }
                    } else if (tracking) {
                        tracking = false;
                        pointType = 3;
                    } else {
                        pointType = 4;
                    }

                    // Distance and movement calculations
                    int diffX = Math.abs(curX - prevX);
                    int diffY = Math.abs(curY - prevY);
                    distSqX = diffX * diffX;
                    distSqY = diffY * diffY;
                    moveDist = (int) Math.sqrt(distSqX + distSqY);
                    moveDelta = Math.abs(moveDist - lastMoveDist);

                    // A rejected jump skips the sample. Jumps are counted since the last report:
                    // the first five are skipped, and the sixth is kept at the previous position.
                    if (checkJump(true)) {
                        continue;
                    }

                    // Apply smoothing filter
                    lastMoveDist = moveDist;
                    // Weights the new position twice against the previous one, e.g. 300 after 0
                    // becomes 200, which damps single-sample noise.
                    curX = (curX + curX + prevX) / 3;
                    curY = (curY + curY + prevY) / 3;
                    prevX = curX;
                    prevY = curY;
                    prevRawX = rawX;
                    prevRawY = rawY;

                    currentPoint.x = curX;
                    currentPoint.y = curY;

                    if (pointType != 4) {
                        // On level 4 the low bit of the code byte picks the stroke list. A switch
                        // of list ends tracking, and a sample that was continuing a stroke becomes
                        // a start in the other list.
                        if (status.hardwareLevel == 4) {
                            // When the code changes, the previous code is kept if tracking is off
                            // or if point.position.x equals curX, so the sample stays in its
                            // current list.
                            if (prevCode != -1 && prevCode != lastCode) {
                                if (!tracking) {
                                    lastCode = prevCode;
                                } else if (point.position.x == curX) {
                                    lastCode = prevCode;
                                }
                            }
                            if ((lastCode & 1) == 1) {
                                if (side == 0) {
                                    tracking = false;
                                    if (point.type == 2 || point.type == 1) {
                                        point.type = 3;
                                        switch (orientation) {
                                            case 2:
                                            case 3:
                                                leftSession.add(point);
                                                break;
                                            default:
                                                leftSession.add(point);
                                                break;
                                        }
                                    }
                                    if (pointType == 2) {
                                        pointType = 1;
                                    }
                                }
                                side = 1;
                                point.valid = true;
                                listSide = 1;
                            } else {
                                if (side == 1) {
                                    tracking = false;
                                    if (point.type == 2 || point.type == 1) {
                                        point.type = 3;
                                        rightSession.add(point);
                                    }
                                    if (pointType == 2) {
                                        pointType = 1;
                                    }
                                }
                                side = 0;
                                point.valid = false;
                                listSide = 0;
                            }
                            prevCode = lastCode;
                        } else {
                            point.valid = true;
                        }
                    }

                    // Build PointData object
                    point.frameIndex = frameIndex;
                    point.pressure = signalStrength;
                    point.type = pointType;
                    point.colorCode = pointFlag;
                    point.position.x = currentPoint.x;
                    point.position.y = currentPoint.y;

                    // On level 4, points with valid set go to rightSession and the rest to
                    // leftSession; other levels use only leftSession.
                    if (pointType != 4) {
                        if (status.hardwareLevel == 4) {
                            if (point.valid) {
                                rightSession.add(point);
                            } else {
                                switch (orientation) {
                                    case 2:
                                    case 3:
                                        leftSession.add(point);
                                        break;
                                    default:
                                        leftSession.add(point);
                                        break;
                                }
                            }
                        } else {
                            leftSession.add(point);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure in one record is logged and only that record is lost; the loop
                // continues with the next one.
                Log.e("error", "convertData Exception e ==> " + e.getMessage());
            }
        }

        // Strokes still open at the end are handled like those split off above. Without allowOnce,
        // the left list is posted as event 1 when the right list is too short to post, or as event
        // 3 otherwise, and the right list is posted as event 1.
        if (leftSession.size() >= 3) {
            if (allowOnce) {
                tempList.add(leftSession);
            }

            for (PointData pd : (ArrayList<PointData>) leftSession) {
                if (maxPoint.x < pd.position.x) {
                    maxPoint.x = pd.position.x;
                }
                if (minPoint.x > pd.position.x) {
                    minPoint.x = pd.position.x;
                }
                if (maxPoint.y < pd.position.y) {
                    maxPoint.y = pd.position.y;
                }
                if (minPoint.y > pd.position.y) {
                    minPoint.y = pd.position.y;
                }
            }

            zoneType = classifyPoint(maxPoint, minPoint, ((PointData) leftSession.get(0)).stationDirection);
            maxPoint = new PointF();
            minPoint = new PointF();
            maxPoint.x = 0.0F;
            maxPoint.y = 0.0F;
            minPoint.x = 9.999999E06F;
            minPoint.y = 9.999999E06F;

            if (!allowOnce) {
                if (rightSession.size() < 3) {
                    sendMessageWithObject(1, zoneType, leftSession);
                } else {
                    sendMessageWithObject(3, zoneType, leftSession);
                }
            }
        }

        if (rightSession.size() >= 3) {
            if (allowOnce) {
                tempList.add(rightSession);
            }

            for (PointData pd : (ArrayList<PointData>) rightSession) {
                if (maxPoint.x < pd.position.x) {
                    maxPoint.x = pd.position.x;
                }
                if (minPoint.x > pd.position.x) {
                    minPoint.x = pd.position.x;
                }
                if (maxPoint.y < pd.position.y) {
                    maxPoint.y = pd.position.y;
                }
                if (minPoint.y > pd.position.y) {
                    minPoint.y = pd.position.y;
                }
            }

            zoneType = classifyPoint(maxPoint, minPoint, ((PointData) rightSession.get(0)).stationDirection);
            maxPoint = new PointF();
            minPoint = new PointF();
            maxPoint.x = 0.0F;
            maxPoint.y = 0.0F;
            minPoint.x = 9.999999E06F;
            minPoint.y = 9.999999E06F;

            if (!allowOnce) {
                sendMessageWithObject(1, zoneType, rightSession);
            }
        }

        // Batch mode posts the gathered strokes twice, as events 9 and 2, with the last zone
        // computed.
        if (allowOnce && tempList.size() > 0) {
            sendMessageWithObject(9, zoneType, tempList);
            sendMessageWithObject(2, zoneType, tempList);
        }

        // Leaves tracking off so that the next parse or live frame starts a fresh stroke.
        prevCode = -1;
        tracking = false;
    }

    private static float distance(Point point1, Point point2) {
        return (float) Math.sqrt((point1.x - point2.x) * (point1.x - point2.x)
                + (point1.y - point2.y) * (point1.y - point2.y));
    }

    /**
     * Same circle solve as processPacket using the configured constants, with distA measured
     * against centerX and distB against centerY; called as (rawY, rawX), it reproduces
     * processPacket's result.
     */
    private PointF computeCirclePoint(int distA, int distB) {
        double yDiff = distB - centerY;
        double yDiffSq = yDiff * yDiff;
        double xDiff = distA - centerX;
        double calcValue = (radiusSq + yDiffSq - xDiff * xDiff) / scaleFactor;
        double sqrtValue = Math.sqrt(Math.abs(yDiffSq - calcValue * calcValue));
        return new PointF((float)(calcValue + 3000.0), (float)(sqrtValue + 200.0));
    }

    /**
     * A sample is a jump when its step length differs from the previous step by more than
     * threshold, e.g. 50 then 700 differ by 650 > 600. Position and step then revert to the last
     * accepted values. The sixth jump since the last report sends status 6, ends any stroke and
     * returns false so that sample is kept.
     */
    private boolean checkJump(boolean resetOnLimit) {
        boolean jumpDetected = false;

        if (moveDelta > threshold) {
            lostCount++;
            curX = prevX;
            curY = prevY;
            rawX = prevRawX;
            rawY = prevRawY;
            moveDist = lastMoveDist;

            if (lostCount > 5) {
                lostCount = 0;
                sendHandlerMessage(6);
                if (tracking) {
                    tracking = false;
                    pointType = 3;
                }
            } else {
                jumpDetected = true;
            }
        }

        return jumpDetected;
    }

    private static int decodeBcd(byte bcdByte) {
        String binaryStr = String.format("", bcdByte);
        int decimalValue = Integer.valueOf(binaryStr);
        return decimalValue;
    }

    /**
     * Negative 16-bit fields are lifted by 65535, e.g. -1 becomes 65534. The result is 1 when
     * field2 is out of range and field1 is between 48000 and 50000, 4 when field1 is between 15000
     * and 17000 instead, and 3 when field1 is out of range and field2 is between 48000 and 50000.
     * Everything else, including field1 out of range with field2 between 15000 and 17000, gives 2.
     */
    final int classifyStationDirection(int distField1, int distField2, int distField3) {
        int result = 2;
        int field1 = distField1;
        int field2 = distField2;
        if (field1 < 0) {
            field1 = 65535 + field1;
        }
        if (field2 < 0) {
            field2 = 65535 + field2;
        }
        if (!isOutOfRange(field1) || field2 <= 15000 || field2 >= 17000) {
            if (isOutOfRange(field2) && field1 > 48000 && field1 < 50000) {
                result = 1;
            } else if (isOutOfRange(field2) && field1 > 15000 && field1 < 17000) {
                result = 4;
            } else if (isOutOfRange(field1) && field2 > 48000 && field2 < 50000) {
                result = 3;
            }
        }
        return result;
    }

    /**
     * Out of range means above 60000 or below 5000.
     */
    private static boolean isOutOfRange(int value) {
        return value > 60000 || value < 5000 ? true : false;
    }

    private static int decodeBcdValue(byte bcdByte) {
        String binaryStr = String.format("", bcdByte);
        int decimalValue = Integer.valueOf(binaryStr);
        return decimalValue;
    }

    /**
     * Widens a byte to 0..255, e.g. -1 becomes 255.
     */
    private static int toUnsignedByte(byte value) {
        return value & 0xff;
    }

    /**
     * Builds the 11-byte frame. Byte 0 is the low eight bits of the sum of bytes 1 to 8; bytes 1-2
     * are -112 and the type 4, bytes 3 to 8 carry the six payload bytes and bytes 9-10 are -1.
     * With an all-zero payload the sum is -108. Here the frame is only added to outgoingPackets.
     */
    private void queuePacket(byte[] templateBytes) {
        byte[] packet = new byte[]{(byte)-1, (byte)-112, (byte)4, templateBytes[0], templateBytes[1], templateBytes[2], templateBytes[3], templateBytes[4], templateBytes[5], (byte)-1, (byte)-1};
        packet[0] = (byte)(packet[1] + packet[2] + packet[3] + packet[4] + packet[5] + packet[6] + packet[7] + packet[8]);
        outgoingPackets.add(packet);
    }


    /**
     * Builds the same frame as queuePacket but sends it at once, recorded as command 5 so that the
     * acknowledgement removes matching fileDates entries. templateBytes needs at least six bytes.
     */
    private void sendDateCommand(byte[] templateBytes) {
        byte[] packet = new byte[]{(byte)-1, (byte)-112, (byte)4, templateBytes[0], templateBytes[1], templateBytes[2], templateBytes[3], templateBytes[4], templateBytes[5], (byte)-1, (byte)-1};
        packet[0] = (byte)(packet[1] + packet[2] + packet[3] + packet[4] + packet[5] + packet[6] + packet[7] + packet[8]);
        command = 5;
        busy = true;
        deviceLabel = String.format("", templateBytes[0], templateBytes[1], templateBytes[2],
                templateBytes[3], templateBytes[4], templateBytes[5]);
        setPendingData(packet);
    }

    /**
     * Flag 0 is Base64.DEFAULT, whose encoder inserts line breaks; a null input returns null.
     */
    public static synchronized byte[] base64Encode(byte[] data) {
        byte[] base64Str = null;
        if (data != null) {
            base64Str = Base64.encode(data, 0);
        }
        return base64Str;
    }

    public static synchronized byte[] base64Decode(byte[] base64Str) {
        byte[] data = null;
        if (base64Str != null) {
            data = Base64.decode(base64Str, 0);
        }
        return data;
    }

    /**
     * pendingData ends up as the given array itself. The write goes straight to ConnectedThread,
     * without the state 5 check that sendToConnectedThread makes.
     */
    private void setPendingData(byte[] data) {
        if (pendingData == null) {
            pendingData = new byte[11];
        }
        pendingData = data;
        if (connectedThread != null) {
            connectedThread.write(pendingData);
        }
    }

    // ==================== 状态管理 ====================

    private synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Takes the thread reference under the lock and writes outside it, so a slow write does not
     * hold the lock that setState and the thread methods need. Nothing is written unless state is
     * 5.
     */
    private void sendToConnectedThread(byte[] data) {
        ConnectedThread thread;
        synchronized (this) {
            if (state != 5) {
                return;
            }
            thread = connectedThread;
        }
        thread.write(data);
    }

    /**
     * The parameter hides the status field here and is only the message code.
     */
    private synchronized void updateStatus(int status) {
        sendHandlerMessage(status);
    }

    private synchronized int getState() {
        return state;
    }

    /**
     * Moves whole chunks from the front of receiveBuffer into a new array of the buffer's full
     * length. E.g. 40 bytes with chunk size 16 move 32 bytes, leave the last 8 of the result zero
     * and keep 8 bytes in receiveBuffer; receiveBuffer becomes null once it is empty.
     */
    private byte[] extractChunk(int chunkSize) {
        byte[] chunkBytes = null;

        if (receiveBuffer != null && receiveBuffer.length >= chunkSize) {
            chunkBytes = new byte[receiveBuffer.length];
            int chunkCount = receiveBuffer.length / chunkSize;

            // Extract chunks from receive buffer
            for (int i = 0; i < chunkCount; i++) {
                System.arraycopy(receiveBuffer, 0, chunkBytes, i * chunkSize, chunkSize);
                byte[] newBuffer = new byte[receiveBuffer.length - chunkSize];
                System.arraycopy(receiveBuffer, chunkSize, newBuffer, 0, receiveBuffer.length - chunkSize);
                receiveBuffer = null;
                if (newBuffer.length != 0) {
                    receiveBuffer = newBuffer;
                }
            }
        }

        return chunkBytes;
    }

    /**
     * Adding 256 and dropping the first digit forces two hex digits: 5 gives "105" and then "05",
     * and -1 gives 511, "1ff" and then "ff". Each byte is followed by a space.
     */
    private static String toHexString(byte[] byteArray) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            hexString.append(Integer.toHexString((byteArray[i] & 255) + 256).substring(1));
            hexString.append(" ");
        }
        return hexString.toString();
    }

    /**
     * Treats the first eight characters of each entry as its date and characters 8 to 15 as its
     * time. It returns each distinct time of the entries whose date contains dateString, in list
     * order, skipping entries of 15 characters or fewer; the result is null when there are no
     * entries.
     */
    final ArrayList getSessionsForDate(String dateString) {
        int fileCount = 0;
        if (fileDates == null || fileDates.size() == 0) {
            return null;
        }
        fileCount = fileDates.size();
        ArrayList sessionList = new ArrayList();

        for (int i = 0; i < fileCount; i++) {
            String fileDate = (String) fileDates.get(i);
            if (fileDate == null || fileDate.length() <= 15) {
                continue;
            }
            String datePrefix = fileDate.substring(0, 8);
            if (datePrefix.contains(dateString)) {
                String timePart = fileDate.substring(8, 16);
                if (!sessionList.contains(timePart)) {
                    sessionList.add(timePart);
                }
            }
        }

        return sessionList;
    }

    /**
     * Starts discovery the same way startDiscoveryTimer does, after resetting the circle centers
     * and looking up the default adapter. State becomes 1 even when no adapter exists.
     */
    public final void startScan() {
        paused = false;
        centerX = 2255.0F;
        centerY = 2255.0F;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && deviceStack != null) {
            deviceStack.clear();
            bluetoothAdapter.cancelDiscovery();
            stopDiscoveryTimers();

            discoveryTimer = new Timer();
            discoveryTask = new DiscoveryTask(this);
            discoveryTimer.schedule(discoveryTask, 1000L, 11000L);
        }

        setState(1);
        updateStatus(11);
    }

    /**
     * The audio settings travel with command 20, which writes audioMode and volume into payload
     * bytes 3 and 4.
     */
    final void setAudioMode(byte audioMode) {
        status.audioMode = audioMode;
        sendCommand(20);
    }

    final void setAudioModeAndVolume(byte audioMode, byte volume) {
        status.audioMode = audioMode;
        status.volume = volume;
        sendCommand(20);
    }

    /**
     * Does nothing unless measuring is set. It records the code for retries, drops partial data
     * and fills the payload for each command. Commands 0, 12 and 13 clear busy because no reply is
     * awaited, and command 1 also forgets the directory so it is rebuilt.
     */
    final void sendCommand(int commandCode) {
        if (measuring) {
            requestType = commandCode;

            receiveBuffer = null;
            byte[] packet = new byte[11];
            char[] cmdBytes;

            cmdBytes = new char[]{};
            packet[0] = (byte) cmdBytes[0];
            packet[1] = (byte) cmdBytes[1];
            packet[2] = (byte) cmdBytes[commandCode];

            command = commandCode;
            busy = true;
            if (commandCode == 1) {
                dataOffset = 0;
                dataCount = 0;
                fileDates = null;
                rawBuffer = null;
            }

            switch (commandCode) {
                case 0:
                    busy = false;
                    break;
                case 1:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 14:
                case 19:
                    for (int i = 0; i < 6; i++) {
                        packet[i + 3] = 0;
                    }
                    break;
                // Command 7 swaps in a type-7 frame carrying the current clock; the checksum below
                // is still computed over it.
                case 7: {
                    byte[] dateTimeBytes = currentDateBytes();
                    packet = new byte[]{(byte)-1, (byte)-112, (byte)7, dateTimeBytes[0], dateTimeBytes[1], dateTimeBytes[2], dateTimeBytes[3], dateTimeBytes[4], dateTimeBytes[5], (byte)-1, (byte)-1};
                    break;
                }
                case 12:
                case 13:
                    busy = false;
                    for (int i = 0; i < 6; i++) {
                        packet[i + 3] = 0;
                    }
                    break;
                case 20:
                    packet[3] = status.audioMode;
                    packet[4] = status.volume;
                    for (int i = 2; i < 6; i++) {
                        packet[i + 3] = 0;
                    }
                    break;
                default:
                    break;
            }

            // The checksum and trailer are set last so that they cover whatever payload the switch
            // produced.
            packet[0] = (byte)(packet[1] + packet[2] + packet[3] + packet[4] + packet[5] + packet[6] + packet[7] + packet[8]);
            packet[10] = (byte)-1;
            packet[9] = (byte)-1;
            setPendingData(packet);
        }
    }

    /**
     * Sends nothing when no eventHandler is set.
     */
    public final void sendMessageWithObject(int what, int arg, Object object) {
        if (eventHandler != null) {
            eventHandler.obtainMessage(what, arg, 0, object).sendToTarget();
        }
    }

    /**
     * Runs under the object lock and replaces any previous connected thread before starting the
     * new one. It then reports message 5, state 5 and status 9, and remembers the device if its
     * name contains the fixed fragment.
     */
    public final synchronized void onConnected(BluetoothSocket socket, BluetoothDevice targetDevice) {
        paused = false;
        deviceStack.clear();
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectedThread = new ConnectedThread(this, socket);
        connectedThread.start();

        sendHandlerMessage(5);
        setState(5);
        updateStatus(9);

        String deviceName = targetDevice.getName();
        String deviceAddress = targetDevice.getAddress();
        if (deviceName.contains("Equil")) {
            SharedPreferences.Editor editor = context.getSharedPreferences("PNFBluetoothDevic", 0).edit();
            editor.putString("deviceName", deviceName);
            editor.putString("deviceAddress", deviceAddress);
            editor.commit();
        }
    }

    /**
     * Removes the saved device from the caller's list, pushes the rest in list order and pushes
     * the saved one last, so it is popped first. E.g. [A, S, B] with S saved pops S, then B, then
     * A. A saved device is looked up only if its name has the fixed fragment.
     */
    final void restoreLastDevice(ArrayList devices) {
        String savedName = "";
        String savedAddress = "";
        boolean foundDevice = false;

        SharedPreferences prefs = context.getSharedPreferences("PNFBluetoothDevic", 0);
        savedName = prefs.getString("deviceName", "");
        savedAddress = prefs.getString("deviceAddress", "");

        if (savedName != null && savedName.contains("Equil")) {
            for (int i = 0; i < devices.size(); i++) {
                StringPair pair = (StringPair) devices.get(i);
                if (savedAddress.equals(pair.second)) {
                    savedName = pair.first;
                    savedAddress = pair.second;
                    devices.remove(i);
                    foundDevice = true;
                    break;
                }
            }
        }

        // Add other devices to stack
        for (int i = 0; i < devices.size(); i++) {
            StringPair pair = (StringPair) devices.get(i);
            deviceStack.push(new StringPair(pair.first, pair.second));
        }

        // Add saved device at the end
        if (foundDevice) {
            deviceStack.push(new StringPair(savedName, savedAddress));
        }
    }

    /**
     * Posts a new SizeInfo as message 1 on dataHandler when one is set.
     */
    public final void notifyPenSleep(short rawCode, short txPowerShort, int pointZone) {
        if (dataHandler != null) {
            SizeInfo info = new SizeInfo();
            dataHandler.obtainMessage(1, 0, 0, info).sendToTarget();
        }
    }

    public final void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Wraps six bytes in a type-2 frame, sends it and keeps the bytes in lastPacket, so retries
     * and acknowledgements can send the same request again. innerData needs at least six bytes.
     */
    final void sendFramedPacket(byte[] innerData) {
        byte[] framedData = new byte[]{(byte)-1, (byte)-112, (byte)2, innerData[0], innerData[1], innerData[2], innerData[3], innerData[4], innerData[5], (byte)-1, (byte)-1};
        framedData[0] = (byte)(framedData[1] + framedData[2] + framedData[3] + framedData[4] + framedData[5] + framedData[6] + framedData[7] + framedData[8]);
        setPendingData(framedData);
        command = 2;
        busy = true;
        lastPacket = innerData;
    }

    /**
     * dateIndex picks an entry of getDistinctDates; an index past the end gives 0.
     */
    final int countSessions(int dateIndex) {
        int sessionCount = 0;

        if (fileDates != null && fileDates.size() != 0) {
            ArrayList datesList = getDistinctDates();
            if (dateIndex < datesList.size()) {
                String dateString = (String) datesList.get(dateIndex);
                ArrayList sessions = getSessionsForDate(dateString);
                sessionCount = sessions.size();
            }
        }

        return sessionCount;
    }

    public final void pause() {
        paused = true;
    }

    final void setVolume(byte volume) {
        status.volume = volume;
        sendCommand(20);
    }

    /**
     * Sends nothing when no commandHandler is set.
     */
    public final void sendCommandMessage(int arg1, int arg2, int arg3) {
        if (commandHandler != null) {
            commandHandler.obtainMessage(arg1, arg2, arg3).sendToTarget();
        }
    }

    /**
     * Returns quietly on null or empty input; otherwise it needs at least six bytes. As command 4
     * with pendingAck set, the first acknowledgement posts event 4 and removes the matching
     * fileDates entries.
     */
    final void sendRecordPacket(byte[] templateBytes) {
        if (templateBytes == null || templateBytes.length == 0) {
            return;
        }

        byte[] recordPacket = new byte[]{(byte)-1, (byte)-112, (byte)4, templateBytes[0], templateBytes[1], templateBytes[2], templateBytes[3], templateBytes[4], templateBytes[5], (byte)-1, (byte)-1};
        recordPacket[0] = (byte)(recordPacket[1] + recordPacket[2] + recordPacket[3] + recordPacket[4] + recordPacket[5] + recordPacket[6] + recordPacket[7] + recordPacket[8]);

        command = 4;
        pendingAck = true;
        busy = true;

        deviceLabel = String.format("", templateBytes[0],
                templateBytes[1], templateBytes[2],
                templateBytes[3], templateBytes[4],
                templateBytes[5]);
        setPendingData(recordPacket);
    }

    public final void resume() {
        paused = false;
    }

    /**
     * Returns false and leaves the bytes to the caller unless the hardware level is 3 or more and
     * a command is waiting; otherwise it returns true. A control frame starts with mcu2Version,
     * has 127 in byte 2, zeros in bytes 8 to 11 and 255 in bytes 14 and 15, and byte 3 then names
     * the event.
     */
    final boolean processIncoming(byte[] responseBytes) {
        boolean handled = false;

        if (status.hardwareLevel >= 3 && busy) {
            int maxDataSize;
            // Stroke-data commands 2, 3 and 11 use 4098-byte blocks; all other commands use
            // 16-byte blocks.
            if (command != 2 && command != 3 && command != 11) {
                maxDataSize = 16;
            } else {
                maxDataSize = 4098;
            }

            int firstByte = responseBytes[0];
            if (firstByte == status.mcu2Version && responseBytes[2] == 127 &&
                    responseBytes[8] == 0 && responseBytes[9] == 0 &&
                    responseBytes[10] == 0 && responseBytes[11] == 0 &&
                    (255 & responseBytes[14]) == 255 && (255 & responseBytes[15]) == 255) {

                switch (responseBytes[3]) {
                    // -113 opens collection: data frames that follow are appended to
                    // receiveBuffer.
                    case -113:
                        waitingResponse = true;
                        sendMessageWithObject(5, 0, null);
                        break;
                    // -97 closes collection. With an empty result, command 1 still reports the end
                    // of the listing, and command 11 reports its end and asks for the directory
                    // again.
                    case -97: {
                        receivedBytes = 0;
                        waitingResponse = false;
                        busy = false;

                        sendMessageWithObject(6, 0, null);

                        if (receiveBuffer == null || receiveBuffer.length == 0) {
                            if (command == 1) {
                                sendMessageWithObject(11, 0, null);
                            }
                            if (command == 11) {
                                sendMessageWithObject(10, 0, null);
                                sendCommand(1);
                            }
                            return true;
                        }

                        if (rawBuffer != null) {
                            rawBuffer = null;
                        }

                        // chunkSize equals the buffer length, so the loop runs once, moves the
                        // whole buffer into chunkData and leaves receiveBuffer null.
                        dataCount = receiveBuffer.length;
                        int chunkSize = dataCount;
                        byte[] chunkData;

                        if (receiveBuffer == null) {
                            chunkData = null;
                        } else if (receiveBuffer.length >= chunkSize) {
                            chunkData = new byte[receiveBuffer.length];
                            int iterations = receiveBuffer.length / chunkSize;
                            for (int i = 0; i < iterations; i++) {
                                System.arraycopy(receiveBuffer, 0, chunkData, i * chunkSize, chunkSize);
                                byte[] newBuffer = new byte[receiveBuffer.length - chunkSize];
                                System.arraycopy(receiveBuffer, chunkSize, newBuffer, 0, receiveBuffer.length - chunkSize);
                                receiveBuffer = null;
                                if (newBuffer.length != 0) {
                                    receiveBuffer = newBuffer;
                                }
                            }
                        } else {
                            chunkData = null;
                        }

                        rawBuffer = new byte[chunkData.length];

                        if (chunkData != null) {
                            // Strip the 2 trailing bytes of every block
                            if (dataCount == maxDataSize) {
                                // Every block carries two trailing bytes, so e.g. 32 bytes in
                                // 16-byte blocks become 28 bytes of payload.
                                chunkSize = maxDataSize - 2;
                                rawBuffer = new byte[chunkSize];
                                System.arraycopy(chunkData, 0, rawBuffer, 0, chunkSize);
                            } else {
                                int iterations = dataCount / maxDataSize;
                                rawBuffer = new byte[dataCount - iterations * 2];
                                chunkSize = maxDataSize - 2;
                                for (int i = 0; i < iterations; i++) {
                                    System.arraycopy(chunkData, i * maxDataSize, rawBuffer, i * chunkSize, chunkSize);
                                }
                            }

                            // Directory reply made of 7-byte entries: an entry with the high bit
                            // of byte 0 set is a date, and the entries after it are times on that
                            // date.
                            if (command == 1) {
                                int[] dateTime = new int[6];
                                int count = rawBuffer.length / 7;
                                int validCount = 0;

                                for (int i = 0; i < count; i++) {
                                    HashMap fileInfo = new HashMap();
                                    byte[] entryBytes = new byte[7];
                                    System.arraycopy(rawBuffer, i * 7, entryBytes, 0, 7);

                                    if (entryBytes[0] == 0 && entryBytes[1] == 0 && entryBytes[2] == 0 &&
                                            entryBytes[3] == 0 && entryBytes[4] == 0 && entryBytes[5] == 0 &&
                                            entryBytes[6] == 0) {
                                        // An all-zero entry right after a date sends a type-5
                                        // frame with that date's three fields.
                                        if (validCount + 1 == i) {
                                            byte[] dateBytes = new byte[]{(byte)-1, (byte)-112, (byte)5, (byte)dateTime[0], (byte)dateTime[1], (byte)dateTime[2], 0, 0, 0, (byte)-1, (byte)-1};
                                            dateBytes[0] = (byte)(dateBytes[1] + dateBytes[2] + dateBytes[3] + dateBytes[4] + dateBytes[5] + dateBytes[6] + dateBytes[7] + dateBytes[8]);
                                            setPendingData(dateBytes);
                                        }
                                    } else {
                                        if (fileDates == null) {
                                            fileDates = new ArrayList();
                                        }

                                        // The high bit marks a date entry, otherwise it is a time entry
                                        if ((entryBytes[0] & 128) != 0) {
                                            entryBytes[0] = (byte)(entryBytes[0] & 127);
                                            for (int j = 0; j < 3; j++) {
                                                dateTime[j] = decodeBcd(entryBytes[j]);
                                                if (j == 0) {
                                                    dateTime[j] += 2000;
                                                }
                                            }
                                            validCount = i;
                                        } else {
                                            for (int k = 0; k < 3; k++) {
                                                dateTime[k + 3] = decodeBcd(entryBytes[k]);
                                            }

                                            String dateStr = String.format("", dateTime[0], dateTime[1], dateTime[2], dateTime[3], dateTime[4], dateTime[5], parseHexBytes(entryBytes, 3, 6));
                                            fileDates.add(dateStr);
                                        }
                                    }
                                }

                                if (fileDates == null) {
                                    fileDates = new ArrayList();
                                }
                                // Sorting puts the entries in ascending text order before event 11
                                // reports the listing.
                                Collections.sort(fileDates);
                                sendMessageWithObject(11, 0, null);
                                break;
                            }

                            if (command != 2 && command != 11) {
                                if (command == 3) {
                                    byte[] data = rawBuffer;
                                    int totalBytes = rawBuffer.length;
                                    int chunkEnd = 0;
                                    int chunkStart = 0;

                                    for (int i = 0; i < totalBytes; i++) {
                                        int j = 0;
                                        int markerFound;
                                        while (true) {
                                            if (j >= 12) {
                                                markerFound = 1;
                                                break;
                                            }
                                            if (data[i + j] != 255) {
                                                markerFound = 0;
                                                break;
                                            }
                                            j++;
                                        }

                                        if (markerFound != 0) {
                                            int markerEnd = i + 12;
                                            int k = 0;
                                            do {
                                                k++;
                                            } while (data[markerEnd + k] == 0 && chunkEnd < countSessions(0) - 1);

                                            Byte[] extractedData = new Byte[i + 12 - chunkStart];
                                            for (int m = 0; m < i + 12 - (chunkStart << 1); m++) {
                                                extractedData[m] = rawBuffer[chunkStart + m];
                                            }

                                            chunkEnd++;
                                            chunkStart = k + markerEnd - 1;
                                        }
                                    }

                                    rawBuffer = null;
                                    break;
                                }
                                if (command == 8) {
                                }
                                break;
                            }

                            // Cut the data after the first run of 12 0xFF bytes (without one, all of it is kept)
                            byte[] received = rawBuffer;
                            rawBuffer = null;
                            int length = received.length;
                            // E.g. a run of twelve -1 bytes starting at index 24 keeps bytes 0 to
                            // 35.
                            for (int i = 0; i < length - 11; i++) {
                                int j = 0;
                                int markerFound;
                                while (true) {
                                    if (j >= 12) {
                                        markerFound = 1;
                                        break;
                                    }
                                    if (received[i + j] != -1) {
                                        markerFound = 0;
                                        break;
                                    }
                                    j++;
                                }
                                if (markerFound != 0) {
                                    i += 12;
                                    rawBuffer = new byte[i];
                                    System.arraycopy(received, 0, rawBuffer, 0, i);
                                    break;
                                }
                            }

                            byte[] trimmed = rawBuffer != null ? rawBuffer : received;
                            // Command 2 posts each stroke as it is found. Command 11 gathers the
                            // strokes into one batch, reports event 10 and returns at once.
                            if (command == 2) {
                                parsePackets(true, trimmed, false);
                            } else if (command == 11) {
                                parsePackets(true, trimmed, true);
                                sendMessageWithObject(10, 0, null);
                                return true;
                            }
                            // Clearing lastPacket after a parsed command 2 reply stops the -81 and
                            // -49 handlers from sending the same request again.
                            lastPacket = null;
                        }
                        break;
                    }
                    // -81 acknowledges a command: busy is cleared and, after the per-command
                    // follow-up, event 7 is posted.
                    case -81:
                        busy = false;

                        // After a clock set, command 14 follows when pendingAlarm was set, and the
                        // directory request otherwise.
                        if (command == 7) {
                            if (pendingAlarm) {
                                sendCommand(14);
                            } else {
                                sendCommand(1);
                            }
                            pendingAlarm = false;
                        } else if (command == 2) {
                            if (lastPacket != null) {
                                resendLastPacket();
                            }
                        } else if (command == 13) {
                            connectActive = false;
                        } else if (command == 14) {
                            // The value read from bytes 4 to 7 of the reply decides the next
                            // request: zero asks for the directory, anything else for command 11.
                            if (parseHexBytes(responseBytes, 3, 7) == 0) {
                                sendCommand(1);
                            } else {
                                sendCommand(11);
                            }
                        } else if (command != 18) {
                            // fileDates must exist here. Entries containing deviceLabel are
                            // removed from the end backwards, so a removal does not shift entries
                            // still to be checked.
                            if (command == 4) {
                                if (pendingAck) {
                                    pendingAck = false;
                                    sendMessageWithObject(4, 0, null);
                                }
                                for (int i = fileDates.size() - 1; i >= 0; i--) {
                                    String existingFile = (String) fileDates.get(i);
                                    if (existingFile.contains(deviceLabel)) {
                                        fileDates.remove(i);
                                    }
                                }
                            } else if (command == 5) {
                                if (pendingAck) {
                                    pendingAck = false;
                                    sendMessageWithObject(4, 0, null);
                                }
                                // Removes every entry whose first eight characters contain the
                                // first six characters of deviceLabel.
                                String headerPrefix = deviceLabel.substring(0, 6);
                                for (int i = fileDates.size() - 1; i >= 0; i--) {
                                    String existingFile = ((String) fileDates.get(i)).substring(0, 8);
                                    if (existingFile.contains(headerPrefix)) {
                                        fileDates.remove(i);
                                    }
                                }
                            } else if (command != 6 && command != 7 && command != 10) {
                                if (command == 19) {
                                    clearSessionData();
                                }
                            } else {
                                // Commands 6 and 10 empty the directory.
                                fileDates = new ArrayList();
                            }
                        }
                        sendMessageWithObject(7, 0, null);
                        break;
                    case -65:
                        busy = false;

                        sendMessageWithObject(8, 0, null);
                        break;
                    // -49 resends the last framed request and posts command message 2.
                    case -49:
                        if (lastPacket != null) {
                            resendLastPacket();
                        }

                        sendCommandMessage(2, 0, 0);
                        break;
                    case -1:
                        connectActive = false;
                        break;
                    default:
                        break;
                }
            } else {
                // Data frames are consumed and dropped while no -113 has been seen.
                if (!waitingResponse) {
                    return true;
                }

                // A short frame that arrives before any data, has both top bits of byte 2 set (on
                // level 4 also zeros in bytes 11-12) and ends in 255, 255 counts as a retry
                // signal. On the fourth in a row the request is repeated and the count restarts.
                if (responseBytes.length <= 16 && (receiveBuffer == null || receiveBuffer.length == 0)) {
                    boolean shouldRetry = false;

                    if (status.hardwareLevel < 4 &&
                            (responseBytes[2] & 192) == 192) {
                        shouldRetry = true;
                    } else if (status.hardwareLevel == 4) {
                        if ((responseBytes[2] & 192) == 192 &&
                                responseBytes[11] == 0 && responseBytes[12] == 0) {
                            shouldRetry = true;
                        }
                    }

                    if (shouldRetry && (255 & responseBytes[14]) == 255 && (255 & responseBytes[15]) == 255) {
                        retryRead++;
                        if (retryRead > 3) {
                            retryRead = 0;
                            receiveBuffer = new byte[0];

                            // If lastPacket has already been resent, command 19 is sent instead.
                            // Otherwise command 2 resends lastPacket, command 11 repeats itself
                            // and any other command repeats requestType.
                            if (awaitingRetry) {
                                sendCommand(19);
                            } else if (command == 2) {
                                if (lastPacket != null) {
                                    resendLastPacket();
                                    awaitingRetry = true;
                                }
                            } else if (command == 11) {
                                sendCommand(11);
                            } else {
                                sendCommand(this.requestType);
                            }
                        }
                        return true;
                    }
                }

                // A short frame that starts with mcu2Version and ends in 255, 255 is counted the
                // same way.
                if (responseBytes.length <= 16 && (receiveBuffer == null || receiveBuffer.length == 0)) {
                    if (responseBytes[0] == status.mcu2Version &&
                            (255 & responseBytes[14]) == 255 && (255 & responseBytes[15]) == 255) {
                        retryRead++;
                        if (retryRead > 3) {
                            retryRead = 0;
                            receiveBuffer = new byte[0];

                            if (awaitingRetry) {
                                sendCommand(19);
                            } else if (command == 2) {
                                if (lastPacket != null) {
                                    resendLastPacket();
                                    awaitingRetry = true;
                                }
                            } else if (command == 11) {
                                sendCommand(11);
                            } else {
                                sendCommand(this.requestType);
                            }
                        }
                        return true;
                    }
                }

                // receivedBytes tracks progress for stroke downloads only.
                if (responseBytes.length < 4098) {
                    if (command == 2 || command == 11) {
                        receivedBytes += responseBytes.length;
                    }
                }

                retryRead = 0;
                if (receiveBuffer == null) {
                    receiveBuffer = new byte[0];
                }

                // Appends the frame to receiveBuffer by copying both into a new array.
                int combinedLength = receiveBuffer.length + responseBytes.length;
                byte[] combinedBytes = new byte[combinedLength];

                System.arraycopy(receiveBuffer, 0, combinedBytes, 0, receiveBuffer.length);
                System.arraycopy(responseBytes, 0, combinedBytes, receiveBuffer.length, responseBytes.length);

                receiveBuffer = new byte[combinedLength];
                receiveBuffer = combinedBytes;
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Reads characters 2 to 13 of the entry as six two-digit decimal numbers, e.g. "010203040506"
     * there gives bytes 1, 2, 3, 4, 5, 6. fileDates must not be null.
     */
    final byte[] getSessionBytes(int sessionIndex) {
        if (sessionIndex >= fileDates.size()) {
            return null;
        }

        return new byte[]{(byte) Integer.valueOf(((String) fileDates.get(sessionIndex)).substring(2, 4)).intValue(), (byte) Integer.valueOf(((String) fileDates.get(sessionIndex)).substring(4, 6)).intValue(), (byte) Integer.valueOf(((String) fileDates.get(sessionIndex)).substring(6, 8)).intValue(), (byte) Integer.valueOf(((String) fileDates.get(sessionIndex)).substring(8, 10)).intValue(), (byte) Integer.valueOf(((String) fileDates.get(sessionIndex)).substring(10, 12)).intValue(), (byte) Integer.valueOf(((String) fileDates.get(sessionIndex)).substring(12, 14)).intValue()};
    }

    /**
     * Points reach pointQueue only after this call.
     */
    public final void startQueueingPoints() {
        mode = 2;
    }

    /**
     * Sends nothing when no statusHandler is set.
     */
    public final void sendHandlerMessage(int msg) {
        if (statusHandler != null) {
            statusHandler.obtainMessage(msg).sendToTarget();
        }
    }

    /**
     * Decodes a live frame: byte 13 holds the frame index, and bytes 1-6 and 7-12 hold two
     * samples. Each sample is range-checked, mapped, jump-filtered and smoothed before it reaches
     * emitPoint, and a stroke cut off along the way is closed by re-emitting pendingPoint as an
     * end.
     */
    public final void processPacket(byte[] data) {
        frameIndex = data[13] & 0x3f;

        // Each packet carries two samples
        for (int i = 0; i < 2; i++) {
            PointData pointData = new PointData();
            int pressFlag;
            short pressure;
            int gestureFlag;

            if (status.hardwareLevel == 4) {
                if (i == 0) {
                    rawX = toShort(data[1], data[2]);
                    rawY = toShort(data[3], data[4] & 0x7f);
                    lastCode = data[5];
                    currentCode = data[6];
                } else {
                    rawX = toShort(data[7], data[8]);
                    rawY = toShort(data[9], data[10] & 0x7f);
                    lastCode = data[11];
                    currentCode = data[12];
                }

                switch (currentCode) {
                    case 15:
                        // The first state-15 sample after a pressed code other than 89 or 92 still
                        // counts as pressed and takes that code as its color; later ones are
                        // released.
                        if (consecutiveCount <= 0 && previousCode != 89 && previousCode != 92) {
                            currentCode = previousCode;
                            pressFlag = 64;
                        } else {
                            pressFlag = 0;
                        }
                        consecutiveCount++;
                        break;
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                    case 86:
                    case 88:
                    case 89:
                    case 92:
                        pressFlag = 64;
                        consecutiveCount = 0;
                        // Changing the pressed code mid-stroke closes the open stroke with an end
                        // point at its last position and discards the held-back points.
                        if (tracking && previousCode != currentCode) {
                            tracking = false;
                            if (pendingPoint != null) {
                                if (pendingPoint.type == 1 || pendingPoint.type == 2) {
                                    previousCode = pendingPoint.colorCode;
                                    pendingPoint.type = 3;
                                    emitPoint(pendingPoint.type, pendingPoint.position.x, pendingPoint.position.y, pendingPoint);
                                }
                                pendingPoint = null;
                            }
                            pendingList = new ArrayList();
                        }
                        break;
                    default:
                        continue;
                }

                pointData.colorCode = currentCode;
                previousCode = currentCode;

                // Inside the strict area, inside the loose area, or outside both
                int outOfRange;
                // Inside the loose area but outside the strict one, an open stroke stays pressed
                // at its last position and status 6 is posted. Outside both areas, an open stroke
                // is released there. With no open stroke, either case closes any pending point and
                // skips the sample.
                if (rawX >= xLow && rawX <= xHigh && rawY >= yLow && rawY <= yHigh) {
                    outOfRange = 0;
                } else if (rawX >= xLowLoose && rawX <= xHighLoose && rawY >= yLowLoose && rawY <= yHighLoose) {
                    if (!tracking) {
                        tracking = false;
                        if (pendingPoint != null) {
                            if (pendingPoint.type == 1 || pendingPoint.type == 2) {
                                previousCode = pendingPoint.colorCode;
                                pendingPoint.type = 3;
                                emitPoint(pendingPoint.type, pendingPoint.position.x, pendingPoint.position.y, pendingPoint);
                            }
                            pendingPoint = null;
                        }
                        pendingList = new ArrayList();
                        continue;
                    }
                    pendingList = new ArrayList();
                    sendHandlerMessage(6);
                    outOfRange = 1;
                } else {
                    if (!tracking) {
                        tracking = false;
                        if (pendingPoint != null) {
                            if (pendingPoint.type == 1 || pendingPoint.type == 2) {
                                previousCode = pendingPoint.colorCode;
                                pendingPoint.type = 3;
                                emitPoint(pendingPoint.type, pendingPoint.position.x, pendingPoint.position.y, pendingPoint);
                            }
                            pendingPoint = null;
                        }
                        pendingList = new ArrayList();
                        continue;
                    }
                    pressFlag = 0;
                    outOfRange = 1;
                    pendingList = new ArrayList();
                }

                switch (status.stationDirection) {
                    case 1:
                        curX = rawY;
                        curY = rawX;
                        pointData.stationDirection = 1;
                        break;
                    case 2:
                        curX = rawX;
                        curY = (int) (66535.0F - rawY);
                        pointData.stationDirection = 2;
                        break;
                    case 3:
                        curY = rawY;
                        curX = (int) (66535.0F - rawX);
                        pointData.stationDirection = 3;
                        break;
                    case 4:
                        curX = (int) (66535.0F - rawY);
                        curY = (int) (66535.0F - rawX);
                        pointData.stationDirection = 4;
                        break;
                    default:
                        curX = rawX;
                        curY = (int) (66535.0F - rawY);
                        pointData.stationDirection = 2;
                        break;
                }
                threshold = 600;

                if (outOfRange != 0) {
                    curX = prevX;
                    curY = prevY;
                }
                pressure = 100;
                gestureFlag = 0;
            } else {
                if (i == 0) {
                    rawX = toShort(data[1], data[2] & 0x3f);
                    rawY = toShort(data[3], data[4] & 0x3f);
                    pressFlag = data[5] & 1;
                    gestureFlag = data[5] & 2;
                    // Pressure is 11 bits: bits 5-7 of byte 5 become bits 0-2, bits 0-4 of byte 6
                    // become bits 3-7, and bits 5-7 of byte 6 become bits 8-10. E.g. 0xE0 then
                    // 0x01 give 7 + 8 = 15.
                    pressure = toShort((data[5] & 0xe0) >> 5 | (data[6] & 0x1f) << 3, (data[6] & 0xe0) >> 5);
                } else {
                    rawX = toShort(data[7], data[8] & 0x3f);
                    rawY = toShort(data[9], data[10] & 0x3f);
                    pressFlag = data[11] & 1;
                    gestureFlag = data[11] & 2;
                    pressure = toShort((data[11] & 0xe0) >> 5 | (data[12] & 0x1f) << 3, (data[12] & 0xe0) >> 5);
                }

                // Circle solve with the configured constants, with rawX measured from centerY and
                // rawY from centerX.
                tmpSq = rawX - centerY;
                dxSq = tmpSq * tmpSq;
                tmpSq = rawY - centerX;
                tmpSq *= tmpSq;
                solvedX = (radiusSq + dxSq - tmpSq) / scaleFactor;
                tmpSq = solvedX * solvedX;
                solvedY = Math.abs(dxSq - tmpSq);
                solvedY = Math.sqrt(solvedY);
                curX = (int) (solvedX + 3000.0);
                curY = (int) (solvedY + 200.0);
                threshold = 600;
            }

            // Level 4 reports a press as 64 and other levels as 1; either one starts or continues
            // a stroke, and starting one first closes any pending point.
            if (status.hardwareLevel == 4 && pressFlag == 64) {
                if (tracking) {
                    pointType = 2;
                } else {
                    if (pendingPoint != null) {
                        if (pendingPoint.type == 1 || pendingPoint.type == 2) {
                            previousCode = pendingPoint.colorCode;
                            pendingPoint.type = 3;
                            emitPoint(pendingPoint.type, pendingPoint.position.x, pendingPoint.position.y, pendingPoint);
                        }
                        pendingPoint = null;
                    }
                    pendingList = new ArrayList();
                    beginTracking();
                }
            } else if (pressFlag == 1) {
                if (tracking) {
                    pointType = 2;
                } else {
                    if (pendingPoint != null) {
                        if (pendingPoint.type == 1 || pendingPoint.type == 2) {
                            previousCode = pendingPoint.colorCode;
                            pendingPoint.type = 3;
                            emitPoint(pendingPoint.type, pendingPoint.position.x, pendingPoint.position.y, pendingPoint);
                        }
                        pendingPoint = null;
                    }
                    pendingList = new ArrayList();
                    beginTracking();
                }
            } else if (tracking) {
                tracking = false;
                pointType = 3;
            } else {
                if (pendingPoint != null) {
                    if (pendingPoint.type == 1 || pendingPoint.type == 2) {
                        previousCode = pendingPoint.colorCode;
                        pendingPoint.type = 3;
                        emitPoint(pendingPoint.type, pendingPoint.position.x, pendingPoint.position.y, pendingPoint);
                    }
                    pendingPoint = null;
                }
                pendingList = new ArrayList();
                pointType = 4;

                // Hovering with the gesture flag records a shape
                if (gestureFlag == 2) {
                    // While hovering with the gesture bit, the first frame starts recording. If no
                    // click timer exists it sets clickState 1 and starts the 500 ms window; if the
                    // window is still open after a first press, it sets 2.
                    if (!recording) {
                        gestureDone = false;
                        recording = true;
                        gesturePoints.clear();
                        if (clickTimer != null) {
                            if (clickState == 1) {
                                clickState = 2;
                            }
                        } else {
                            clickState = 1;
                            if (clickTimer == null) {
                                clickTimer = new Timer();
                                ClickWindowTask task = new ClickWindowTask(this);
                                clickTimer.schedule(task, 500L);
                            }
                        }
                    } else if (!gestureDone) {
                        gesturePoints.add(new Point(curX, curY));
                        if (gesturePoints.size() == 1) {
                            pointType = 5;
                        } else {
                            pointType = 6;
                        }
                        // From eleven points on, every new point reruns the shape test. A winding
                        // result reports 22 or 23 once and ends the gesture.
                        if (gesturePoints.size() > 10) {
                            switch (computeGestureCode()) {
                                case 22:
                                    sendHandlerMessage(22);
                                    gestureDone = true;
                                    if (clickTimer != null) {
                                        clickTimer.cancel();
                                        clickTimer = null;
                                    }
                                    gesturePoints.clear();
                                    clickState = 0;
                                    break;
                                case 23:
                                    sendHandlerMessage(23);
                                    gestureDone = true;
                                    if (clickTimer != null) {
                                        clickTimer.cancel();
                                        clickTimer = null;
                                    }
                                    gesturePoints.clear();
                                    clickState = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if (recording) {
                    // When the gesture bit is released with the click window still open, 26 is
                    // posted after a second press (which also closes the window) or 25 after a
                    // single one. With no window, the gesture state is simply cleared.
                    recording = false;
                    if (clickTimer != null) {
                        if (clickState == 2) {
                            if (clickTimer != null) {
                                clickTimer.cancel();
                                clickTimer = null;
                            }
                            clickState = 0;
                            sendHandlerMessage(26);
                        } else {
                            sendHandlerMessage(25);
                        }
                    } else {
                        clickState = 0;
                        gesturePoints.clear();
                    }
                }
            }

            float distX = Math.abs(curX - prevX);
            float distY = Math.abs(curY - prevY);
            distSqX = (int) (distX * distX);
            distSqY = (int) (distY * distY);
            moveDist = (int) Math.sqrt(distSqX + distSqY);
            moveDelta = Math.abs(moveDist - lastMoveDist);

            // Only samples that pass checkJump update the previous position, reach the queue and
            // become pendingPoint.
            if (!checkJump(true)) {
                lastMoveDist = moveDist;
                curX = (curX + curX + prevX) / 3;
                curY = (curY + curY + prevY) / 3;
                prevX = curX;
                prevY = curY;
                prevRawX = rawX;
                prevRawY = rawY;

                if (status.hardwareLevel == 4) {
                    // The previous code is kept when the low bits differ and either tracking is
                    // off or the position did not move. A flip of the low bit ends the stroke,
                    // adds this point to pendingList as an end and toggles batchOpen; when a batch
                    // closes, its held points are dropped.
                    if (prevCode != -1 && (prevCode & 1) != (lastCode & 1)) {
                        if (!tracking) {
                            lastCode = prevCode;
                        } else if (currentPoint.x == curX) {
                            lastCode = prevCode;
                        }
                    }
                    if ((lastCode & 1) == 1) {
                        if (toggleState == 0) {
                            tracking = false;
                            pointData.valid = false;
                            pointData.pressure = pressure;
                            pointData.type = 3;
                            pointData.frameIndex = frameIndex;
                            pendingList.add(pointData);
                            batchOpen = !batchOpen;
                            if (!batchOpen) {
                                pendingList = new ArrayList();
                            }
                        }
                        toggleState = 1;
                        pointData.valid = true;
                    } else {
                        if (toggleState == 1) {
                            tracking = false;
                            pointData.valid = true;
                            pointData.pressure = pressure;
                            pointData.type = 3;
                            pointData.frameIndex = frameIndex;
                            pendingList.add(pointData);
                            batchOpen = !batchOpen;
                            if (!batchOpen) {
                                pendingList = new ArrayList();
                            }
                        }
                        toggleState = 0;
                        pointData.valid = false;
                    }
                    prevCode = lastCode;
                }

                // PointData with current point information
                currentPoint.x = curX;
                currentPoint.y = curY;
                pointData.position.x = currentPoint.x;
                pointData.position.y = currentPoint.y;
                pointData.type = pointType;
                pointData.frameIndex = frameIndex;
                // Levels below 2 always report a pressure of 1.
                if (status.hardwareLevel < 2) {
                    pointData.pressure = 1;
                } else {
                    pointData.pressure = pressure;
                }

                // Level 4 points wait in pendingList: while a batch is open they are released in
                // groups of ten, otherwise at once. Hover points are never held.
                if (status.hardwareLevel == 4) {
                    if (pointData.type != 4) {
                        pendingList.add(pointData);
                    }
                    if (batchOpen && pendingList.size() >= 10) {
                        for (PointData p1 : (ArrayList<PointData>) pendingList) {
                            emitPoint(p1.type, p1.position.x, p1.position.y, p1);
                        }
                        pendingList = new ArrayList();
                        batchOpen = false;
                    } else if (!batchOpen) {
                        for (PointData p1 : (ArrayList<PointData>) pendingList) {
                            emitPoint(p1.type, p1.position.x, p1.position.y, p1);
                        }
                        pendingList = new ArrayList();
                    }
                } else {
                    emitPoint(pointType, currentPoint.x, currentPoint.y, pointData);
                }
                pendingPoint = new PointData();
                pendingPoint = pointData;
            }
        }
    }

    /**
     * Switches emitPoint back to dropping points and empties the queue.
     */
    public final void stopQueueingPoints() {
        mode = 1;
        clearPoints();
    }

    public final void sendCommandCode(int msg) {
        sendMessageWithObject(msg, 0, null);
    }

    /**
     * Pairs with getFirstPoint. On an empty queue, List.remove throws IndexOutOfBoundsException.
     */
    public final void removeFirstPoint() {
        pointQueue.remove(0);
    }

    public final void sendCommandWithArgs(int msg) {
        sendCommandMessage(msg, 0, 0);
    }

    public final void clearPoints() {
        pointQueue.clear();
    }

    /**
     * Peeks without removing; returns null when the queue is empty or missing.
     */
    final PointData getFirstPoint() {
        PointData pd = null;
        if (pointQueue != null && pointQueue.size() > 0) {
            pd = (PointData) pointQueue.get(0);
        }
        return pd;
    }

    final void setResumeFlag() {
        resumeNeeded = true;
    }

    /**
     * bluetoothAdapter is set only by startScan, so startScan must have run before this is called.
     */
    public final boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Also empties deviceStack, so every timeout restart forgets the pending candidates.
     */
    final void stopTimers() {
        if (deviceStack != null) {
            deviceStack.clear();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    final void stopDiscoveryTimers() {
        if (discoveryTask != null) {
            discoveryTask.cancel();
            discoveryTask = null;
        }
        if (discoveryTimer != null) {
            discoveryTimer.cancel();
            discoveryTimer = null;
        }
    }

    /**
     * Gathers bonded devices whose non-empty name contains the fixed fragment and that have a
     * non-empty address. restoreLastDevice then orders them, and the method returns how many
     * candidates are stacked; discovering is true only during this call.
     */
    final int scanPairedDevices() {
        int deviceCount = 0;

        if (bluetoothAdapter == null) {
            return 0;
        }

        if (deviceStack == null) {
            return 0;
        }

        discovering = true;
        deviceStack.clear();

        ArrayList pairedDevices = new ArrayList();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            if (device != null) {
                String name = device.getName();
                String address = device.getAddress();
                if (name != null && !name.isEmpty() && name.length() > 0
                        && address != null && !address.isEmpty() && address.length() > 0) {
                    if (name.contains("Equil")) {
                        pairedDevices.add(new StringPair(name, address));
                    }
                }
            }
        }

        restoreLastDevice(pairedDevices);
        discovering = false;
        deviceCount = deviceStack.size();
        return deviceCount;
    }

    /**
     * Acts only when no connection attempt is running. A popped candidate that is no longer bonded
     * is dropped without a connection attempt.
     */
    final void connectNextDevice() {
        BluetoothDevice device = null;
        if (connectThread == null && deviceStack.size() > 0) {
            StringPair pair = (StringPair) deviceStack.pop();
            device = bluetoothAdapter.getRemoteDevice(pair.second);
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                targetDevice = device;
                connectToDevice();
            }
        }
    }

    public final boolean isConnectedState() {
        return state == 4 || state == 5;
    }

    /**
     * Fills an empty candidate stack with the remembered device, if its name has the fixed
     * fragment.
     */
    final void loadSavedDevice() {
        if (deviceStack.empty()) {
            SharedPreferences prefs = context.getSharedPreferences("PNFBluetoothDevic", 0);
            String label = prefs.getString("deviceName", "");
            String address = prefs.getString("deviceAddress", "");

            if (label != null && label.contains("Equil")) {
                deviceStack.push(new StringPair(label, address));
            }
        }
    }

    /**
     * Sends command 13, then the same stop frame and delayed StopDelayTask as requestStop, and
     * marks the session stopped.
     */
    public final void stopMeasurement() {
        sendCommand(13);

        stopTimers();
        updateStatus(11);

        byte[] stopPacket = new byte[]{};
        switch (status.hardwareLevel) {
            case 3:
            case 4:
                stopPacket = new byte[]{(byte)0x70, (byte)0x70, 0, 0, 0, 0, 0, 0, 0, (byte)0xFF, (byte)0xFF};
                break;
            default:
                stopPacket = new byte[]{};
                break;
        }

        if (this.connectedThread != null) {
            connectedThread.write(stopPacket);
        }

        new Handler().postDelayed(new StopDelayTask(this), 1000L);
        stopped = true;
    }

    /**
     * Clears the protocol buffers, battery values and the directory; stroke tracking and gesture
     * state are left to resetSession.
     */
    final void clearSessionData() {
        dataReady = true;
        pendingData = null;
        receiveBuffer = null;
        busy = false;
        waitingResponse = false;
        dataCount = 0;
        command = 0;
        dataOffset = 0;
        stationBattery = 0;
        penBattery = 0;
        readIndex = 0;
        rawBuffer = null;
        fileDates = null;
        extraBuffer = null;
        new ArrayList<>();
    }

    /**
     * Marks a reply as awaited before writing, so processIncoming will accept the answer.
     */
    final void requestSync() {
        busy = true;

        byte[] packet = new byte[]{};
        switch (status.hardwareLevel) {
            case 3:
            case 4:
                packet = new byte[]{(byte)0x70, (byte)0x70, 0, 0, 0, 0, 0, 0, 0, (byte)0xFF, (byte)0xFF};
                break;
            default:
                packet = new byte[]{};
                break;
        }

        if (connectedThread != null) {
            connectedThread.write(packet);
        }
    }

    /**
     * Starts the same timeout schedule as startTimeoutTimer and reports status 10 before writing.
     */
    final void startHandshake() {
        stopTimers();
        timeoutCount = 0;
        timeoutTimer = new Timer();
        timeoutTask = new TimeoutTask(this);
        timeoutTimer.schedule(timeoutTask, 5000L, 1000L);

        updateStatus(10);

        byte[] connectPacket;
        switch (status.hardwareLevel) {
            case 3:
            case 4:
                connectPacket = new byte[]{};
                connectPacket[0] = (byte) (connectPacket[1] + connectPacket[2] + connectPacket[3] + connectPacket[4]
                        + connectPacket[5] + connectPacket[6] + connectPacket[7] + connectPacket[8]);
                break;
            default:
                connectPacket = new byte[]{};
                break;
        }

        if (connectedThread != null) {
            connectedThread.write(connectPacket);
        }

        int timestamp = (int) (new Date().getTime() / 1000L);
    }

    /**
     * Returns 0 when the directory is missing or empty.
     */
    final int getSessionCount() {
        Log.e("0523", "di_file_dates==>" + fileDates);

        if (fileDates == null || fileDates.size() == 0) {
            return 0;
        }

        Log.e("0523", "di_file_dates.size()==>" + fileDates.size());
        return fileDates.size();
    }

    /**
     * Returns the same list object that fileDates refers to, so later changes to the directory are
     * visible to the caller.
     */
    final ArrayList getSessionList() {
        return fileDates;
    }

    /**
     * Takes the first eight characters of each entry longer than 15 characters, each date once, in
     * list order. The result is null when there are no entries, which is why countSessions checks
     * first.
     */
    final ArrayList getDistinctDates() {
        int itemsCount = 0;
        if (fileDates == null || fileDates.size() == 0) {
            return null;
        }

        itemsCount = fileDates.size();
        ArrayList dateList = new ArrayList();

        for (int i = 0; i < itemsCount; i++) {
            String fileDate = (String) fileDates.get(i);
            if (fileDate == null || fileDate.length() <= 15) {
                continue;
            }
            String dateStr = fileDate.substring(0, 8);
            if (!dateList.contains(dateStr)) {
                dateList.add(dateStr);
            }
        }

        return dateList;
    }

    /**
     * Also clears autoFlush; when no timer exists, that is all it changes.
     */
    final void stopFlushTimer() {
        autoFlush = false;
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
        if (flushTimer != null) {
            flushTimer.cancel();
            flushTimer = null;
        }
    }

    /**
     * Below level 4 the station direction becomes 1; level 4 uses 2 and sets enabled only when
     * mcu1Version is below 5. The level is then stored under lastModelCode in a preferences file.
     */
    final void saveModel() {
        int newHardwareLevel = status.hardwareLevel;
        int mcu1Version = status.mcu1Version;

        if (newHardwareLevel < 4) {
            status.stationDirection = 1;
        } else {
            status.stationDirection = 2;
            if (mcu1Version < 5) {
                status.enabled = true;
            } else {
                status.enabled = false;
            }
        }

        RsaHelper hardware = status;
        hardware.modelCode = newHardwareLevel;

        SharedPreferences.Editor editor = hardware.context.getSharedPreferences("PNFHardwareData", 0).edit();
        editor.putInt("lastModelCode", hardware.modelCode);
        editor.commit();
    }
}
