/*
 * A SurfaceView whiteboard that turns touch input into brush strokes and records them while
 * recording runs. Pen input goes from onTouchEvent through dispatchMotion into drawPoint,
 * drawInterpolated and endStroke. Each of these adds a PointSample to brushController and sends
 * the same point or segment to recordController, with lastX and lastY carrying the previous point
 * between calls. In eraser mode onTouchEvent handles events itself, waiting 100 ms to tell
 * one-finger erasing from a pinch that resizes the eraser. replaySegment, applyStroke and
 * finishStroke drive the brush without recording. initSurface, run from onMeasure, builds the
 * buffer, brush and recorder that all of these use.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bellatro.wk.sdk.extra.wkforthirdparty.R;
import com.bellatro.wk.sdk.extra.wkforthirdparty.drawing.BrushController;
import com.bellatro.wk.sdk.extra.wkforthirdparty.drawing.DrawBuffer;
import com.bellatro.wk.sdk.extra.wkforthirdparty.drawing.PointSample;
import com.bellatro.wk.sdk.extra.wkforthirdparty.drawing.StrokeStore;
import com.bellatro.wk.sdk.extra.wkforthirdparty.c.WhiteboardRecorder;

public class BaseWriteView extends SurfaceView implements ScaleGestureDetector.OnScaleGestureListener {

    public Paint strokePaint = null;

    public DrawBuffer drawBuffer;

    private PlayCompletedListener playCompletedListener;

    public StrokeStore strokeStore;

    /**
     * Outline used for the eraser circle drawn at the pen position; it is null until initSurface
     * runs.
     */
    public Paint cursorPaint = null;
    /**
     * The previous stroke point, in the coordinates handed to the brush, including any clip
     * offset. drawInterpolated and endStroke use it as the start of the segment they record.
     */
    protected float lastX;
    protected float lastY;

    protected int initialColor = Color.BLACK;

    /**
     * Where onDraw places the cursor; it is set by setTouchPoint and by eraser touches.
     */
    protected float penX = 0.0F;

    protected float penY = 0.0F;

    /**
     * 当前的页面 activity
     */
    protected Activity activity;

    private Context context;

    /**
     * Stays -1 until the first measure pass, which sets the measured size.
     */
    public int surfaceWidth = -1;
    public int surfaceHeight = -1;

    /**
     * 默认画笔的宽度
     */
    public float paintWidth = 2.0F;
    public int viewWidth;
    public int viewHeight;
    private float centerX;
    private float centerY;

    public int paintColor = Color.BLACK;

    public boolean isTouchable;
    /**
     * 橡皮擦最大宽度
     */
    private final float maxEraserWidth = 100.0F;

    /**
     * 橡皮擦最小宽度
     */
    private final float minEraserWidth = 8.0F;
    /**
     * 当前橡皮擦宽度
     */
    private float eraserWidth = 8.0F;

    private boolean pendingReset = false;


    /**
     * A single sample reused for every point instead of allocating one per event; each caller
     * overwrites all its fields with set before addPoint.
     */
    private PointSample pointSample;

    private Bitmap backgroundBitmap;

    /**
     * Gates pen input in onTouchEvent. It is toggled by enableWriting and disableWriting and stays
     * false until enableWriting is called.
     */
    private boolean isWriting = false;

    private boolean isInitialized = false;

    private Canvas bufferCanvas;

    /**
     * 光标是否在屏幕当前位置显示
     */
    private boolean cursorVisible = false;

    private Bitmap cursorBitmap;
    protected int pressure;
    protected int prevPressure;
    public BrushController brushController;
    /**
     * The tool in use before applyStroke switched it, kept so finishStroke can switch back.
     */
    protected boolean eraserActive = false;
    /**
     * Recreated on every initSurface call and fed only two-finger eraser events.
     */
    private ScaleGestureDetector scaleDetector = null;
    public WhiteboardRecorder recordController;
    protected float startX = -1;
    protected float startY = -1;
    protected float endX = -1;
    protected float endY = -1;
    protected boolean isStarted = false;
    public boolean isPaused = false;
    protected boolean isReview = false;
    /**
     * A one-shot clip: onDraw applies it to the next frame and then empties it.
     */
    public Region clipRegion;
    /**
     * While isClipped is set, its left and top are added to incoming points; resetClipBounds
     * restores it from baseBounds on page turns.
     */
    private RectF clipBounds;
    private RectF baseBounds;

    //授课记录名称Key
    private String grade = "";


    public float offsetX = 0;
    public float offsetY = 0;


    private String subject = "";


    private boolean isClipped = false;

    private boolean isLayoutReady= false;

    /**
     * Reads the mode from brushController, so this is false before initSurface creates one.
     */
    public boolean isEraser() {
        return brushController == null ? false : brushController.isEraser();
    }

    public void resetPending() {
        pendingReset = false;
    }

    public boolean hasPendingReset() {
        return pendingReset;
    }

    /**
     * The eraser shows as a circle of radius eraserWidth outlined with cursorPaint. Otherwise,
     * when shown, the cursor bitmap is placed with its bottom-left corner at the point: a bitmap
     * 32 px tall at (100, 200) is drawn from (100, 168).
     */
    private void drawCursor(float x, float y, Paint paint, Canvas canvas) {
        if (isEraser()) {
            canvas.drawCircle(x, y, eraserWidth, cursorPaint);
        } else if (cursorVisible && cursorBitmap != null) {
            canvas.drawBitmap(cursorBitmap, x, y - cursorBitmap.getHeight(),
                    null);
        }
        this.invalidate();
    }

    /**
     * Sums two scaled pressures into one brush value. Touch pressures 0.4 and 0.5 become 280 and
     * 350 after the ×700 scaling in the touch handlers, giving (280 + 350) / 1000 = 0.63; two
     * readings of 1.0 give 1.4.
     */
    private float combinePressure(int prevPressure, int pressure) {
        return (prevPressure + pressure) / 1000F;
    }

    /**
     * Does nothing until baseBounds is set. It copies the edges rather than the reference, so
     * later changes to clipBounds leave baseBounds alone.
     */
    private void resetClipBounds() {
        if (baseBounds != null) {
            clipBounds.set(baseBounds.left, baseBounds.top, baseBounds.right, baseBounds.bottom);
            invalidate();
        }
    }

    //设置光标坐标点
    public void setTouchPoint(float x, float y) {
        penX = x;
        penY = y;
    }

    /**
     * Requires recordController, which initSurface creates; review and pause state are cleared
     * before the recorder starts.
     */
    public final void startRecording() {
        isStarted = true;
        isPaused = false;
        isReview = false;
        recordController.startRecording();
    }

    /**
     * Subject and media name are handed to the recorder before stopRecording(false) runs, and the
     * canvas is cleared only after the recorder has stopped.
     */
    public final void stopRecording() {
        isStarted = false;
        isPaused = false;
        recordController.setSubjectAndGrade(subject);
        recordController.mediaName=grade;
        recordController.stopRecording(false);
        clearCanvas();
    }

    /**
     * The isPaused guard means repeated calls pause the recorder only once; resumeRecording has no
     * such guard.
     */
    public final void pauseRecording() {
        if (!isPaused) {
            isPaused = true;
            recordController.pauseRecording();
        }
    }

    public final void resumeRecording() {
        isPaused = false;
        recordController.resumeRecording();
    }

    /**
     * recordSegment:(保存一段线迹).
     *
     * @param xStart
     * @param yStart
     * @param xEnd
     * @param yEnd
     * @param prevPressure
     * @param pressure
     */
    public void recordSegment(float xStart, float yStart, float xEnd, float yEnd, int prevPressure,
                              int pressure) {


        // Width follows the current tool, eraserWidth or paintWidth, while the color is paintColor
        // even for the eraser.
        recordController.recordStroke(xStart, yStart, xEnd, yEnd, prevPressure, pressure, isEraser() ? eraserWidth : paintWidth, paintColor);

    }


    public void setRecordListener(WhiteboardRecorder.RecordCallback recordCallback) {
        if (recordController != null) {
            recordController.setListener(recordCallback);
        }
    }


    /**
     * Makes the same width and color choice as recordSegment, sent as the stroke's final segment.
     */
    public void recordStrokeEnd(float xStart, float yStart, float xEnd, float yEnd, int prevPressure,
                           int pressure) {
        recordController.recordStrokeEnd(xStart, yStart, xEnd, yEnd, prevPressure, pressure, isEraser() ? eraserWidth : paintWidth,
                paintColor);
    }



    /**
     * Replays a recorded segment by adding only its end point to the brush, with pressure combined
     * as in combinePressure; nothing is recorded.
     */
    public void replaySegment(float sx, float sy, float ex, float ey, int prevPressure, int pressure) {
        pointSample.set(ex, ey, 0f, combinePressure(prevPressure, pressure), 0, 1);
        brushController.addPoint(pointSample);
    }


    /**
     * Replays one stored point with the tool, width and color it was recorded with. tool must not
     * be null, and only the exact string "Eraser" selects the eraser; any other value selects the
     * pen.
     */
    public void applyStroke(float x, float y, int prevPressure, int pressure, float width, int color,
                            String tool) {
        ensureBuffer();
        // Saves the tool in use before switching, so finishStroke can restore it once the replayed
        // stroke ends.
        eraserActive = brushController.isEraser();

        if (tool.equals("Eraser")) {
            brushController.setEraserWidth(width);
            brushController.switchToEraser();
        } else {
            brushController.setPaintWidth(width);
            brushController.setPaintColor(color);
            brushController.switchToPen();
        }


        pointSample.set(x, y, 0.0F, combinePressure(prevPressure, pressure), 0L, 1);
        brushController.addPoint(pointSample);

    }



    public void recordPoint(float x, float y, int prevPressure, int pressure) {
        recordController.recordPoint(x, y, prevPressure, pressure, isEraser() ? eraserWidth : paintWidth, paintColor);
    }


    /**
     * Starts a stroke. It applies the current width and color to the brush on every call so setter
     * changes take effect, then adds the point, records it and stores it as the start of the next
     * segment.
     */
    public synchronized void drawPoint(float x, float y, int prevPressure, int pressure) {
        // With a clip active, input is shifted by the clip's top-left corner: clip left 40 and top
        // 10 turn (5, 5) into (45, 15). The brush, recorder and lastX/lastY all see the shifted
        // values.
        if (isClipped) {
            x+=clipBounds.left;

            y+=clipBounds.top;
        }
        ensureBuffer();
        pointSample.set(x, y, 0.0F, combinePressure(prevPressure, pressure), 0L, 1);
        if (!isEraser()) {
            brushController.setPaintWidth(paintWidth);
            brushController.setPaintColor(paintColor);
        }
        if (isEraser()) {
            brushController.setEraserWidth(eraserWidth);
        }
        brushController.addPoint(pointSample);
        recordPoint(x, y, prevPressure, pressure);
        lastX = x;
        lastY = y;
    }

    /**
     * Continues a stroke from lastX/lastY. Unlike drawPoint it neither prepares the buffer nor
     * reapplies width and color, so it relies on drawPoint having run for this stroke.
     */
    public synchronized void drawInterpolated(float x, float y, int prevPressure, int pressure) {
        if (isClipped) {
            x+=clipBounds.left;

            y+=clipBounds.top;
        }
        pointSample.set(x, y, 0.0F, combinePressure(prevPressure, pressure), 0L, 1);
        brushController.addPoint(pointSample);
        // The segment is recorded before lastX/lastY move on; assigning them first would record a
        // zero-length segment from the new point to itself.
        recordSegment(lastX, lastY, x, y, prevPressure, pressure);
        lastX = x;
        lastY = y;
    }

    public void showCursor() {
        cursorVisible = true;
    }

    /**
     * Commits the brush's pending points and records the last segment, from lastX/lastY to the
     * shifted up position; lastX/lastY are left unchanged.
     */
    public synchronized void endStroke(float x, float y, int prevPressure, int pressure) {
        if (isClipped) {
            x+=clipBounds.left;

            y+=clipBounds.top;
        }
        brushController.commit(0L);
        recordStrokeEnd(lastX, lastY, x, y, prevPressure, pressure);
    }


    public void hideCursor() {
        cursorVisible = false;
    }


    /**
     * Ends a replayed stroke and switches back to the tool saved by applyStroke.
     */
    public void finishStroke(float xStart, float yStart, float xEnd, float yEnd, int prevPressure, int pressure) {
        brushController.commit(0L);
        if (eraserActive) {
            brushController.switchToEraser();
        } else {
            brushController.switchToPen();
        }
    }


    /**
     * The context must be an Activity, or the cast throws ClassCastException; the recorder is
     * later created with this activity.
     */
    public BaseWriteView(Context context) {
        super(context);
        pointSample = new PointSample();
        clipRegion = new Region();
        isTouchable = true;
        activity = (Activity) context;
        this.context = context;
    }

    public BaseWriteView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        pointSample = new PointSample();
        clipRegion = new Region();
        isTouchable = true;
        activity = (Activity) context;
        this.context = context;
    }

    public BaseWriteView(Context context, AttributeSet attributeset, int defStyleAttr) {
        super(context, attributeset, defStyleAttr);
        pointSample = new PointSample();
        clipRegion = new Region();
        isTouchable = true;
        activity = (Activity) context;
        this.context = context;
    }


    public void enableWriting() {
        isWriting = true;
    }

    public void disableWriting() {
        isWriting = false;
    }

    /**
     * Only pointer 0 is drawn.
     * Historical samples are replayed before the current one so fast moves stay continuous.
     */
    private void dispatchMotion(MotionEvent event, int actionMasked, int historySize, int pointerCount, int actionIndex) {
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // Pressure from 0 to 1 is scaled to an int, so 0.5 gives 350. On down, the
                // previous pressure equals the current one, so the first sample is not blended
                // with an earlier stroke.
                pressure = (int) (event.getPressure() * 700F);
                prevPressure = pressure;
                drawPoint(event.getX(0), event.getY(0), prevPressure, pressure);
                break;

            case MotionEvent.ACTION_MOVE:
                // Each historical sample first shifts pressure into prevPressure, so every segment
                // carries the pressures at both of its ends.
                for (int j = 0; j < historySize; j++) {
                    prevPressure = pressure;
                    pressure = (int) (event.getHistoricalPressure(j) * 700F);
                    drawInterpolated(event.getHistoricalX(0, j),
                            event.getHistoricalY(0, j), prevPressure, pressure);
                }

                prevPressure = pressure;
                pressure = (int) (event.getPressure(0) * 700F);
                drawInterpolated(event.getX(0), event.getY(0), prevPressure,
                        pressure);
                break;

            case MotionEvent.ACTION_UP:
                endStroke(event.getX(0), event.getY(0), prevPressure, pressure);
                break;
        }
    }

    /**
     * Runs on every measure pass. Paints, the cursor bitmap and the scale detector are rebuilt
     * each time, while the draw buffer, stroke store and brush are built only when drawBuffer is
     * null, and the recorder only once. The brush takes its starting color and widths from the
     * fields, so setters called earlier carry over.
     */
    protected void initSurface(int width, int height) {
        cursorBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.wk_pen_cursor_pic);
        surfaceWidth = width;
        surfaceHeight = height;
        viewWidth = width;
        viewHeight = height;
        // Integer division happens before the float assignment: a view 1081 px wide gives centerX
        // 540.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        strokePaint =new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(paintWidth);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAlpha(200);
        strokePaint.setStrokeJoin((android.graphics.Paint.Join.ROUND));
        cursorPaint =new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeWidth(eraserWidth);
        cursorPaint.setStyle(android.graphics.Paint.Style.STROKE);
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setAlpha(200);
        cursorPaint.setStrokeJoin((android.graphics.Paint.Join.ROUND));
        // Places the surface above the window, so strokes appear over the other views.
        setZOrderOnTop(true);
        // The translucent pixel format lets the surface drawn on top show what lies beneath it.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        if (drawBuffer == null) {
            drawBuffer = new DrawBuffer(width,height, Bitmap.Config.ARGB_8888);
            if(drawBuffer == null)
                throw new RuntimeException(
                        (new StringBuilder()).append(
                                "onSizeChanged: Unable to allocate main buffer (")
                                .append(width).append("x").append(height).append(")")
                                .toString());
            strokeStore  = new StrokeStore(getContext());
            brushController = new BrushController(this);
            brushController.setPaintColor(paintColor);
            brushController.setPaintWidth(paintWidth);
            brushController.setEraserWidth(eraserWidth);
        }
        if (recordController == null) {
            recordController = new WhiteboardRecorder(activity, this);
        }

        scaleDetector = new ScaleGestureDetector(getContext(), this);
    }

    /**
     * Has no effect until initSurface has created the recorder.
     */
    public void setRecordName(String recordName) {
        if (recordController != null) {
            recordController.prepareRecorder(recordName);
        }
    }

    /**
     * Falls back to page 1 when there is no recorder, as turnToPreviousPage, turnToNextPage and
     * getTotalPage also do.
     */
    public int getCurrentPage() {
        return recordController != null ? recordController.getCurrentPage() : 1;
    }

    public boolean getIsSupportrecord() {
        return recordController == null ? false : recordController.isRecordAvailable();
    }

    public boolean getIsRecording() {
        return recordController == null ? false : recordController.isRecording();
    }

    public boolean getIsPaused() {
        return isPaused;
    }

    public boolean getIsReview() {
        return isReview;
    }

    public String getSavePath() {
        return recordController != null ? recordController.getOutputPath() : null;
    }

    public Bitmap getDrawingBitmap() {

        return drawBuffer == null ? null : drawBuffer.getBitmap();
    }

    public void setPenMode() {
        if (brushController != null)
            brushController.switchToPen();
    }

    public void setEraserMode() {
        if (brushController != null)
            brushController.switchToEraser();
    }

    public void setEraserWidth(float width) {
        eraserWidth = width;
        if (brushController != null) {
            brushController.setEraserWidth(width);
        }
    }

    public void setPaintColor(int color) {
        paintColor = color;

        if (brushController != null)
            brushController.setPaintColor(color);
    }

    public void setPaintWidth(float width) {
        paintWidth = width;


        if (brushController != null)
            brushController.setPaintWidth(width);
    }



    /**
     * Frees the recorder and bitmaps on detach but, unlike release, keeps drawBuffer. The cursor
     * bitmap is decoded again on the next initSurface.
     */
    protected void releaseBuffers() {
        if (recordController != null) {//释放录制器
            recordController.releaseRecorder();
        }


        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {//释放背景图
            backgroundBitmap.recycle();

            backgroundBitmap = null;
        }

        if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
            cursorBitmap.recycle();
            cursorBitmap = null;
        }
        System.gc();
    }

    public void setOnPlayCompletedListener(
            PlayCompletedListener playcompletedlistener) {

        playCompletedListener = playcompletedlistener;
    }

    /**
     * Commits the brush first, so pending points are flushed before the buffer is wiped, then
     * clears it with color 0 and PorterDuff SRC. Any exception is printed and swallowed.
     */
    public void clearCanvas() {

        try {
            if (drawBuffer != null) {
                ensureBuffer();
                if (brushController != null) {
                    brushController.commit(0L);
                }

                drawBuffer.clear(0, PorterDuff.Mode.SRC);
            }
            this.invalidate();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setSubjectAndGrade(String subject) {

        this.subject = subject;
    }


    /**
     * Frees everything releaseBuffers does, plus the draw buffer. Because drawBuffer is then null,
     * a later measure pass builds a new buffer and brush.
     */
    public void release() {
        {
            if (recordController != null){
                recordController.releaseRecorder();
            }

            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }

            if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
                cursorBitmap.recycle();
                cursorBitmap = null;
            }

            if (drawBuffer != null) {
                drawBuffer.recycle();
                drawBuffer = null;
            }

            System.gc();
            Log.e(BaseWriteView.class.getName(), "释放资源");
        }
    }

    public interface PlayCompletedListener {
    }

    private boolean isEnabled = true;

    private boolean isDrawing;
    private boolean isTouchMode;

    public void setBgColor(int color) {
        if (recordController != null)
            recordController.setBgColor(color);
    }

    private boolean isMultiTouch = false;

    /**
     * Returns false with a toast when not recording, so on a down event the view receives no more
     * of that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!getIsRecording()){
            Toast.makeText(getContext(), R.string.wk_toast_record, Toast.LENGTH_SHORT).show();
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        int actionMasked = event.getActionMasked();
        int historySize = event.getHistorySize();

        int pointCount = event.getPointerCount();
        int actionIndex = event.getActionIndex();

        eventTime = event.getEventTime();

        if (isEraser()) {
            // 按下后的100ms内只记录是否为多指操作
            if (isFirstSample) {
                // A gesture starting at eventTime 5000 sets the deadline to 5100; isFirstSample
                // stays false until the up event.
                firstTouchTime = eventTime;
                deadlineTime = firstTouchTime + 100;
                isFirstSample = false;
            }

            if (deadlineTime > eventTime) {
                if (pointCount >= 2) {
                    isMultiTouch = true;
                }
                return true;
            }

            // A gesture marked multi-touch within the window resizes the eraser through onScale
            // while two pointers remain. Once fewer remain, events fall through and draw nothing
            // until up.
            if (pointCount >= 2 && isMultiTouch) {
                scaleDetector.onTouchEvent(event);
                return true;
            }

            if (!isMultiTouch) {
                penX = x;
                centerX = x;
                penY = y;
                centerY = y;

                // The first event after the window starts the stroke with drawPoint, because the
                // down event itself was consumed inside the window. drawInterpolated then runs for
                // this same event as well.
                if (needsDownSample) {

                    pressure = (int) (event.getPressure() * 700f);
                    prevPressure = pressure;
                    drawPoint(event.getX(actionIndex), event.getY(actionIndex), prevPressure, pressure);
                    needsDownSample = false;
                }

                prevPressure = pressure;
                pressure = (int) (event.getPressure() * 700f);
                drawInterpolated(event.getX(), event.getY(), prevPressure, pressure);
            }

            // Up resets all three flags, so the next gesture opens a fresh window.
            if (actionMasked == MotionEvent.ACTION_UP) {//抬笔
                if (!isMultiTouch) {
                    for (int j = 0; j < pointCount; ++j) {
                        endStroke(
                                event.getX(j),
                                event.getY(j),
                                prevPressure,
                                pressure);
                    }
                }
                isFirstSample = true;
                isMultiTouch = false;
                needsDownSample = true;
            }
        }


        // Pen input runs through here; in eraser mode the eraser branch above has handled the event.
        if (isWriting && !isEraser() && getIsRecording() && actionIndex == 0) {
            dispatchMotion(event, actionMasked, historySize, pointCount, actionIndex);
        }

        this.invalidate();
        return true;
    }

    /**
     * Restores the clip to its base bounds before the recorder changes page.
     */
    public int turnToPreviousPage() {
        if (isClipped) {
            resetClipBounds();
        }
        int page;
        if (recordController != null) {
            recordController.previousPage();
            page = recordController.getCurrentPage();
        } else {
            page = 1;
        }
        return page;
    }

    public int turnToNextPage() {
        if (isClipped) {
            resetClipBounds();
        }
        int page;
        if (recordController != null) {
            recordController.nextPage();
            page = recordController.getCurrentPage();
        } else {
            page = 1;
        }
        return page;
    }

    public int getTotalPage() {
        return recordController != null ? recordController.getPageCount() : 1;
    }


    float prevX = -1.0F, prevY = -1.0F;
    RectF touchBounds = new RectF();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseBuffers();
    }

    /**
     * Keeps the frame's canvas in bufferCanvas, draws the cursor, then draws the buffer over it at
     * the origin. A non-empty clipRegion limits only this frame and is emptied, so the next frame
     * draws in full.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        bufferCanvas = canvas;
        drawCursor(penX, penY, strokePaint, canvas);

        if (drawBuffer != null) {
            if (!clipRegion.isEmpty()) {//对canvas的分区裁剪
                canvas.clipRegion(clipRegion);
                clipRegion.setEmpty();
            }


            drawBuffer.drawTo(canvas, 0.0F, 0.0F, null, false);
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scalegesturedetector) {
        //缩放手势开始事件触发
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scalegesturedetector) {
        // 缩放手势结束事件触发
    }

    /**
     * Each measure re-runs initSurface with the measured size; an existing buffer is not resized.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        surfaceWidth = getMeasuredWidth();
        surfaceHeight = getMeasuredHeight();
        initSurface(surfaceWidth, surfaceHeight);
    }

    /**
     * Scales eraserWidth by the change in finger span and clamps it to 8..100. Width 20 with spans
     * 200 then 300 becomes 30, while 90 with the same spans becomes 135 and is clamped to 100.
     * Spans below 1 are raised to 1, so the ratio never divides by zero.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float previousSpan = detector.getPreviousSpan();
        if (previousSpan < 1.0F) {
            previousSpan = 1.0F;
        }
        float currentSpan = detector.getCurrentSpan();
        if (currentSpan < 1.0F) {
            currentSpan = 1.0F;
        }

        eraserWidth *= currentSpan / previousSpan;
        eraserWidth = eraserWidth < minEraserWidth
                ? minEraserWidth : eraserWidth;
        eraserWidth = eraserWidth > maxEraserWidth
                ? maxEraserWidth : eraserWidth;

        setEraserWidth(eraserWidth);
        return true;
    }

    int touchCount = 0;
    private boolean isFirstSample = true;
    private long firstTouchTime;
    private long eventTime;
    private long deadlineTime;
    /**
     * Prepares the draw buffer before points or a clear reach it; drawPoint, applyStroke and
     * clearCanvas call it first.
     */
    public void ensureBuffer() {
        if(drawBuffer==null) {
            new Throwable().fillInStackTrace();
        }
        else {
            drawBuffer.prepare();
        }
    }
    public final int historyLimit = 10;
    private boolean needsDownSample = true;
}
