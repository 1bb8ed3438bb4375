/*
 * Captures whiteboard writing as timestamped stroke records grouped by page, and drives an MP4
 * recorder that encodes the drawing view's bitmap. Pen or eraser events come in as a point, then
 * segments, then an end. The end commits the gathered strokes as one record under the current page
 * number. Timestamps are milliseconds since recordBaseTime minus totalPaused, and they stay frozen
 * at the pause moment while paused. Page moves add flip records, clear the canvas and replay the
 * target page's strokes through the write view. The expected order is prepareRecorder,
 * startRecording, then stroke and page calls, then stopRecording, which folds the records into
 * Page objects and resets all state.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.c;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.bellatro.wk.sdk.extra.wkforthirdparty.R;
import com.bellatro.wk.sdk.extra.wkforthirdparty.a.EraserStroke;
import com.bellatro.wk.sdk.extra.wkforthirdparty.a.FlipRecord;
import com.bellatro.wk.sdk.extra.wkforthirdparty.a.ImageStroke;
import com.bellatro.wk.sdk.extra.wkforthirdparty.a.Page;
import com.bellatro.wk.sdk.extra.wkforthirdparty.a.PointStroke;
import com.bellatro.wk.sdk.extra.wkforthirdparty.a.PageRecord;
import com.bellatro.wk.sdk.extra.wkforthirdparty.a.PageStrokeSet;
import com.bellatro.wk.sdk.extra.wkforthirdparty.tools.ContextUtils;
import com.bellatro.wk.sdk.extra.wkforthirdparty.tools.ItemFactory;
import com.bellatro.wk.sdk.extra.wkforthirdparty.tools.ShapeFactory;
import com.bellatro.wk.sdk.extra.wkforthirdparty.widget.BaseWriteView;
import com.bellatro.wk.sdk.mp4.WKMp4Recorder;
import com.bellatro.wk.sdk.mp4.interfaces.IMp4RecordListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WhiteboardRecorder {

    public Activity activity;

    // 记录是否正在录制
    public boolean recording = false;

    private BaseWriteView writeView;

    // 是否暂停
    public boolean paused = false;
    /**
     * While paused this holds the time the pause began; once the pause ends it is overwritten with
     * that pause's length in milliseconds.
     */
    public long pauseStart = 0;
    /**
     * Sum of all finished pauses in milliseconds, subtracted from every elapsed time so recorded
     * timestamps skip paused spans.
     */
    public long totalPaused = 0;

    // MP4 录像相关
    private WKMp4Recorder recorder;
    /**
     * Handed to the MP4 encoder through getRecordSources; it holds one entry, the view's drawing
     * bitmap as it was at prepare time.
     */
    private Bitmap[] recordBitmaps;
    private int bgColor = -1;
    public float canvasHeight = 0.0f;
    public float canvasWidth = 0.0f;

    // 当前工具
    private String currentTool = "";

	// 录像文件名的时间格式
	private final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
	private final String storageSubdir = "Calnelin/wk";

	private boolean recordAvailable = false;

    // 保存录像路径，可在外部获取
    private String outputPath = "";

    /**
     * Reusable buffer of stroke objects collected from a page's records before replay; it is
     * cleared before each collection.
     */
    ArrayList<Object> pendingActions = new ArrayList<>();

    // 记录录制开始时间
    public Date startDate;
    public String mediaName;
    public String subjectAndGrade;

    // 翻页记录
    ArrayList<FlipRecord> flipRecords = new ArrayList<>();
    /**
     * Page objects in creation order; index i stands for page number i + 1, the key used in
     * pageRecords.
     */
    ArrayList<Page> pages = new ArrayList<>();

    /**
     * 1-based current page number; -1 only briefly, since the constructor and resetState both end
     * by setting it to 1.
     */
    private int currentPage = -1;

    /**
     * Committed stroke records per 1-based page number, in the order the strokes ended.
     */
    private Map<Integer, ArrayList<PageRecord>> pageRecords = new HashMap<>();
    PageRecord pageRecord = null;

    /**
     * Working stroke set, record and lists for the stroke in progress; resetPageState replaces
     * them after each commit and at each new point.
     */
    PageStrokeSet pageStrokeSet = null;

    ArrayList<PointStroke> pointStrokes = null;
    ArrayList<EraserStroke> eraserStrokes = null;

    /**
     * -1 means no base time is set; startRecording sets it only from -1, so a restart without
     * stopRecording keeps the earlier base.
     */
    private long recordBaseTime = -1;
    private String timePattern = "yyyy-MM-dd HH:mm:ss";

    private Date now = new Date();
    /**
     * -1 until stopRecording computes the recording length; the stop block runs only while it is
     * negative.
     */
    private int durationMillis = -1;


    private RecordCallback listener;

    /**
     * Calls go to the host screen: elapsed time text, whether the device can record, and each
     * start result.
     */
    public interface RecordCallback {
        void onRecordTime(String time);

        void onPrepared(boolean success);

        void onRecordingChanged(boolean recording);
    }

    /**
     * Fills canvas size from the display metrics, since both fields are 0 here. Then it builds the
     * first working stroke state, which calls writeView.isEraser, so writeView must not be null.
     */
    public WhiteboardRecorder(Activity act, BaseWriteView writeView) {
        this.activity = act;
        this.writeView = writeView;

        // 从 Activity 获取屏幕尺寸作为初始值
        if (canvasWidth == 0 || canvasHeight == 0) {
            android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            canvasWidth = metrics.widthPixels;
            canvasHeight = metrics.heightPixels;
        }

        // 初始化页面计数
        resetPageState();
        initPageIndex();

    }

    protected void drawSegment(float xStart, float yStart, float xEnd, float yEnd, int prevPressure, int pressure) {
        writeView.replaySegment(xStart, yStart, xEnd, yEnd, prevPressure, pressure);
    }

    /**
     * Adds a middle segment (type 2) to the stroke opened by recordPoint. The eraser or pen list
     * is chosen by the view's current mode, and only the list for the mode seen at the last
     * resetPageState exists.
     */
    public void recordStroke(float xStart, float yStart, float xEnd, float yEnd, int prevPressure, int pressure, float width,
                             int color) {
        if (paused) {
            // While paused, strokes are still stored, each stamped with the pause moment; e.g.
            // base 1000, paused total 2000, pause at 9000 gives 6000.
            long elapsed = pauseStart - totalPaused - recordBaseTime;
            if (writeView.isEraser()) {
                addEraserStroke(elapsed, xStart, yStart, xEnd, yEnd, prevPressure, pressure, color, width);
            } else {
                addStroke(elapsed, xStart, yStart, xEnd, yEnd, prevPressure, pressure, color, width);
            }
        } else if (recording) {
            long elapsed = System.currentTimeMillis() - totalPaused - recordBaseTime;
            if (writeView.isEraser()) {
                addEraserStroke(elapsed, xStart, yStart, xEnd, yEnd, prevPressure, pressure, color, width);
            } else {
                addStroke(elapsed, xStart, yStart, xEnd, yEnd, prevPressure, pressure, color, width);
            }
        }
    }

    /**
     * Type 2 marks a segment from (prevX, prevY) to (x, y); replay sends it to drawSegment.
     */
    private void addStroke(long startTime, float prevX, float prevY, float x, float y, int prevPressure, int pressure, int color,
            float width) {
        PointStroke shape = ShapeFactory.createShapeModel(startTime, x, y, 2, prevX, prevY, prevPressure, pressure, color, width);
        pointStrokes.add(shape);
    }


    /**
     * Opens a new stroke (type 1). The working state is rebuilt first, even when neither recording
     * nor paused, so a half-built stroke from before is dropped.
     */
    public void recordPoint(float x, float y, int prevPressure, int pressure, float width, int color) {
        resetPageState();
        if (paused) {
            long elapsed = pauseStart - totalPaused - recordBaseTime;
            if (writeView.isEraser()) {
                addEraserPoint(elapsed, x, y, prevPressure, pressure, color, width);
            } else {
                addPoint(elapsed, x, y, prevPressure, pressure, color, width);
            }
        } else if (recording) {
            long elapsed = System.currentTimeMillis() - totalPaused - recordBaseTime;
            if (writeView.isEraser()) {
                addEraserPoint(elapsed, x, y, prevPressure, pressure, color, width);
            } else {
                addPoint(elapsed, x, y, prevPressure, pressure, color, width);
            }
        }
    }

    /**
     * The first point sets the record's start time; recordStrokeEnd later sets its end time.
     */
    private void addPoint(long startTime, float x, float y, int prevPressure, int pressure, int color, float width) {
        pageRecord.setStartTime(startTime);
        PointStroke shape = ShapeFactory.createShapeModel(startTime, x, y, 1, x, y, prevPressure, pressure, color, width);
        pointStrokes.add(shape);
    }

    protected void drawTool(float x, float y, int prevPressure, int pressure, float width, int color, String type) {
        writeView.applyStroke(x, y, prevPressure, pressure, width, color, type);
    }

    // 设置录制背景色
    public void setBgColor(int color) {
        this.bgColor = color;
    }

    public void setSubjectAndGrade(String subjectAndGrade) {
        this.subjectAndGrade = subjectAndGrade;
    }

    public void setListener(RecordCallback listener) {
        this.listener = listener;
    }

    // 允许外部更新当前工具标识
    public void setCurrentTool(String tool) {
        this.currentTool = tool;
    }

	/**
	 * durationMillis < 0 makes the timing part run once per recording. The recorder is stopped
	 * and all state is reset even if it has already run.
	 */
	public final void stopRecording(boolean isExit) {
        // Uses the time stored in pauseStart to add the last pause to totalPaused. The length then
        // excludes all paused time, e.g. start at 0, pause at 10 s, stop at 15 s gives 10000.
        // resetState puts durationMillis back to -1 and leaves startDate set.
        if (durationMillis < 0 && startDate != null) {
            recording = false;
            now = new Date();
            if (paused) {
                pauseStart = System.currentTimeMillis() - pauseStart;
                totalPaused = totalPaused + pauseStart;
            }
            paused = false;
            long diff = now.getTime() - startDate.getTime() - totalPaused;
            durationMillis = (int) (diff);
            // Records must be copied into the pages before resetState throws the map away, and
            // updatePageDuration must run before recordBaseTime is cleared.
            flushPageRecords();
            updatePageDuration();
            recordBaseTime = -1L;
        }
        if (recorder != null) {
            recorder.stopRecord();
        }
        resetState();
    }


    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Treats the argument as whole seconds; minutes are not wrapped into hours, so 125 gives
     * "02:05" and 3725 gives "62:05".
     */
    public String formatDuration(int totalSeconds) {
        if (totalSeconds <= 0) {
            return "00:00";
        }
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    protected void drawStrokeEnd(float xStart, float yStart, float xEnd, float yEnd, int prevPressure, int pressure) {
        writeView.finishStroke(xStart, yStart, xEnd, yEnd, prevPressure, pressure);
    }

    /**
     * Closes the stroke with a type 3 event and commits the whole record to the current page.
     * Timing follows the same paused or live rule as recordStroke.
     */
    public void recordStrokeEnd(float xStart, float yStart, float xEnd, float yEnd, int prevPressure, int pressure, float width,
                             int color) {
        if (paused) {
            long elapsed = pauseStart - totalPaused - recordBaseTime;
            if (writeView.isEraser()) {
                commitEraserStroke(elapsed, xStart, yStart, xEnd, yEnd, prevPressure, pressure, color, width);
            } else {
                commitStroke(elapsed, xStart, yStart, xEnd, yEnd, prevPressure, pressure, color, width);
            }
        } else if (recording) {
            long elapsed = System.currentTimeMillis() - totalPaused - recordBaseTime;
            if (writeView.isEraser()) {
                commitEraserStroke(elapsed, xStart, yStart, xEnd, yEnd, prevPressure, pressure, color, width);
            } else {
                commitStroke(elapsed, xStart, yStart, xEnd, yEnd, prevPressure, pressure, color, width);
            }
        }
    }

    /**
     * A null path gives a timestamped file under Movies/Calnelin/wk. listener.onPrepared is told
     * whether recording is possible, even when it is not.
     */
    public void prepareRecorder(String outputPath) {
        // 设置输出文件路径（优先使用传入参数）
        if (outputPath != null) {
            this.outputPath = outputPath;
        } else {
            this.outputPath = createOutputFile(Environment.DIRECTORY_MOVIES, ".mp4").toString();
        }

        // A new encoder is built on each call. Its availability decides whether the listener, size
        // and bitmap source are set up.
        recorder = new WKMp4Recorder(activity, this.outputPath);
        recordAvailable = recorder.isRecorderAvailable();


        if (recordAvailable) {
            // 建立录像监听和录制源
            recorder.setMp4RecordListener(new Mp4Listener());
            // Encoder size is the canvas size truncated to whole pixels; by default that is the
            // display size read in the constructor.
            recorder.prepare((int) canvasWidth, (int) canvasHeight);
            recordBitmaps = new Bitmap[1];
            recordBitmaps[0] = writeView != null ? writeView.getDrawingBitmap() : null;
        } else {
            Toast.makeText(activity, R.string.wk_device_not_support_record_video, Toast.LENGTH_LONG).show();
        }
        if (listener != null) {
            listener.onPrepared(recordAvailable);
        }
    }

	/**
	 * Gets callbacks from the MP4 recorder. startResult is the only place in this class that sets
	 * the recording flag, so strokes are stored only after a successful start reaches it.
	 */
	private class Mp4Listener implements IMp4RecordListener {

        @Override
        public void startResult(int result) {
            // Result 0 means failure and 1 success; any other value leaves the flag alone, but the
            // callback is still told the current state.
            if(result == 0) {
                Toast.makeText(activity, R.string.wk_start_record_video_failed, Toast.LENGTH_LONG).show();
                recording = false;
            } else if(result == 1) {
                Toast.makeText(activity, R.string.wk_start_record_video_success, Toast.LENGTH_LONG).show();
                recording = true;
            }
            if (listener != null) {
                listener.onRecordingChanged(recording);
            }
         }

        @Override
        public int getDefaultBgColor() {
            return bgColor;
        }

        @Override
        public void initResult(int result) {

        }

        @Override
        public void prepareResult(int result) {

        }

        @Override
        public Bitmap[] getRecordSources() {
            return recordBitmaps;
        }

        @Override
        public void pauseResult(int result) {

        }

        @Override
        public void resumeResult(int result) {

        }

        /**
         * Sends the save status and file path as a broadcast, with both extras under the same keys
         * the action name uses.
         */
        @Override
        public void stopResult(int status, String path) {
            Intent intent = new Intent("WKMp4RecordActivity.save_record_result");
            intent.putExtra("WKMp4RecordActivity.save_record_result", status);
            intent.putExtra("WKMp4RecordActivity.save_video_path", path);
            ContextUtils.sendBroadcast(activity, intent);
        }

        @Override
        public void recordTime(long time) {
            // The value is cast to int and formatted as seconds; it is forwarded only while the
            // recording flag is set.
            if (isRecording() && listener != null) {
                listener.onRecordTime(formatDuration((int) time));
            }
        }

        @Override
        public void exception(int e, String s) {
            Log.d("MP4-Exception", s);
        }
    }

    /**
     * Pads only 0 to 9, so 7 gives "07", while 12 stays "12" and -3 stays "-3".
     */
    public String padTwoDigits(int num) {
        return (num >= 0 && num < 10) ? "0" + Integer.toString(num) : num + "";
    }

    public boolean isRecordAvailable() {
        return recordAvailable;
    }

    /**
     * Clears earlier page records and opens page 1 with a "New" flip record at elapsed time about
     * 0. The pages list is not cleared here, only by resetState.
     */
    public final void startRecording() {
        if (pageRecords == null) {
            pageRecords = new HashMap<>();
        }
        if (recordBaseTime == -1) {
            recordBaseTime = System.currentTimeMillis();
        }
        // 重置画布
        writeView.clearCanvas();
        // 防止重复录制时残留数据
        if (pageRecords.size() > 0) {
            pageRecords.clear();
        }
        this.startDate = new Date();
        currentPage = 1;
        newPage();

        durationMillis = -1;

        if (recorder != null) {
            // Starting the encoder does not set recording; that waits for the listener's
            // startResult.
            recorder.startRecord();
        }
    }

    private void addEraserPoint(long startTime, float x, float y, int prevPressure, int pressure, int color, float width) {
        pageRecord.setStartTime(startTime);
        EraserStroke item = ItemFactory.createItemModel(startTime, x, y, 1, x, y, prevPressure, pressure, color, width);
        eraserStrokes.add(item);
    }

    private void addEraserStroke(long startTime, float prevX, float prevY, float x, float y, int prevPressure, int pressure,
                                 int color, float width) {
        EraserStroke item = ItemFactory.createItemModel(startTime, x, y, 2, prevX, prevY, prevPressure, pressure, color, width);
        eraserStrokes.add(item);
    }

    /**
     * Both the page index and the page are set to currentPage, so callers must change currentPage
     * before calling this.
     */
    private void addFlipRecord(String type) {
        FlipRecord flipRecord = new FlipRecord();
        flipRecord.setPageIndex(currentPage);
        // A flip starts at the recorded time of the page change (the first one at about 0).
        long startTime = System.currentTimeMillis() - totalPaused - recordBaseTime;
        flipRecord.setStartTime(startTime);
        flipRecord.setPage(currentPage);
        flipRecord.setType(type);
        flipRecords.add(flipRecord);
    }

    /**
     * Type 3 closes the pen stroke. The record gets this event's time as its end, is appended to
     * the current page's list, which is made on first use, and then fresh working state is built.
     */
    private void commitStroke(long startTime, float prevX, float prevY, float x, float y, int prevPressure, int pressure,
            int color, float width) {
        PointStroke shape = ShapeFactory.createShapeModel(startTime, x, y, 3, prevX, prevY, prevPressure, pressure, color, width);
        pointStrokes.add(shape);
        pageStrokeSet.setPointStrokes(pointStrokes);
        pageRecord.setEndTime(startTime);
        pageRecord.setStrokes(pageStrokeSet);

        // Both branches leave the record at the end of this page's list; the second lookup and put
        // write back the same list object.
        ArrayList<PageRecord> pageItems = pageRecords.get(currentPage);
        if (pageItems == null) {
            ArrayList<PageRecord> newPageItems = new ArrayList<>();
            newPageItems.add(pageRecord);
            pageRecords.put(currentPage, newPageItems);
        } else {
            pageItems = pageRecords.get(currentPage);
            pageItems.add(pageRecord);
            pageRecords.put(currentPage, pageItems);
        }
        resetPageState();
    }

    private void initPageIndex() {
        if (currentPage == -1)
            currentPage = 1;
    }

    /**
     * The new record's type and list depend on the view's eraser mode right now; the other list
     * keeps its old value or stays null.
     */
    private void resetPageState() {
        pageStrokeSet = new PageStrokeSet();
        pageRecord = new PageRecord();
        if (writeView.isEraser()) {
            pageRecord.setType("Eraser");
            eraserStrokes = new ArrayList<>();
        } else {
            pointStrokes = new ArrayList<>();
            pageRecord.setType("Point");
        }
    }

    /**
     * Eraser version of commitStroke: the same type 3 end and append to the page list, but the
     * strokes go into the eraser part of the set.
     */
    private void commitEraserStroke(long startTime, float prevX, float prevY, float x, float y, int prevPressure, int pressure,
            int color, float width) {
        EraserStroke item = ItemFactory.createItemModel(startTime, x, y, 3, prevX, prevY, prevPressure, pressure, color, width);
        eraserStrokes.add(item);
        pageStrokeSet.setEraserStrokes(eraserStrokes);
        pageRecord.setEndTime(startTime);
        pageRecord.setStrokes(pageStrokeSet);

        ArrayList<PageRecord> pageItems = pageRecords.get(currentPage);
        if (pageItems == null) {
            ArrayList<PageRecord> newPageItems = new ArrayList<>();
            newPageItems.add(pageRecord);
            pageRecords.put(currentPage, newPageItems);
        } else {
            pageItems = pageRecords.get(currentPage);
            pageItems.add(pageRecord);
            pageRecords.put(currentPage, pageItems);
        }
        resetPageState();
    }

    /**
     * Page at index i gets the record list stored under key i + 1; pages with no committed strokes
     * keep whatever records they had.
     */
    private void flushPageRecords() {
        for (int i = 0; i < pages.size(); i++) {
            if (pageRecords.get(i + 1) != null) {
                Page page = pages.get(i);
                page.setRecords(pageRecords.get(i + 1));
            }
        }
    }

    private void addPage() {
        Page page = new Page();
        pages.add(page);
    }

    /**
     * Order matters: the previous flip record gets its time before the new "New" record is added,
     * and the canvas is cleared for the empty page.
     */
    private void newPage() {
        addPage();
        updatePageDuration();
        addFlipRecord("New");
        writeView.clearCanvas();
    }

    /**
     * Puts the current elapsed recording time, counted from recordBaseTime and not from the flip,
     * on the newest flip record. For example, flips at 0 and 5000 ms and a page change at 12000 ms
     * give 12000, not 7000. It does nothing when there are no flip records.
     */
    private void updatePageDuration() {
        long startTime = recordBaseTime;
        long endTime = System.currentTimeMillis();
        long duration = (endTime - totalPaused - startTime);
        if (flipRecords.size() > 0) {
            flipRecords.get(flipRecords.size() - 1).setDuration(duration);
        }
    }

	/**
	 * Only acts while the recording flag is set; pauseStart becomes a wall-clock time here, which
	 * resumeRecording and stopRecording turn into a length.
	 */
	public final void pauseRecording() {
        if (recording) {
			if (recorder != null) {
				recorder.pauseRecord();
			}
            this.pauseStart = System.currentTimeMillis();
            paused = true;
            Toast.makeText(activity, "暂停录制", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 恢复录制
     */
	public final void resumeRecording() {
        if (recording && paused) {
			if (recorder != null) {
				recorder.resumeRecord();
			}
            paused = false;
            // Turns the pause's start time into its length and adds it up; a pause from 9000 to
            // 14000 adds 5000 to totalPaused.
            pauseStart = System.currentTimeMillis() - pauseStart;
            totalPaused = totalPaused + pauseStart;
            Toast.makeText(activity, "恢复录制", Toast.LENGTH_SHORT).show();
        }
    }

    private final String formatNow() {
        GregorianCalendar gc = new GregorianCalendar();
        return fileNameFormat.format(gc.getTime());
    }

    // 状态复位
    public void resetState() {
        // Drops every page, flip and stroke and clears the timing fields. It then rebuilds working
        // stroke state and sets currentPage to 1. The recording and paused flags, startDate, the
        // encoder and the output path are left as they are.
        pendingActions = new ArrayList<>();
        flipRecords = new ArrayList<>();
        pages = new ArrayList<>();
        currentPage = -1;
        pageRecords = new HashMap<>();
        pageStrokeSet = null;
        pageRecord = null;
        pointStrokes = null;
        eraserStrokes = null;
        recordBaseTime = -1;
        now = new Date();
        durationMillis = -1;
        totalPaused = 0;
        pauseStart = 0;

        // 重新初始化页面状态
        resetPageState();
        initPageIndex();

    }
    public boolean isRecording() {
        return recording;
    }
    /**
     * The page number drops even when not recording, but flips and replay happen only while
     * recording. Replay redraws the page's points, segments and erasers in commit order.
     */
    public void previousPage() {
        if (currentPage > 1) {
            currentPage--;
            if (recording) {
                updatePageDuration();
                addFlipRecord("Flip");
                writeView.clearCanvas();
                pendingActions.clear();
                if (pageRecords.get(currentPage) != null) {
                    // Record types "Point", "Image" and "Eraser" select which list of the stroke
                    // set is queued; records of any other type add nothing.
                    for (PageRecord item : pageRecords.get(currentPage)) {
                        if (item.getType().equals("Point")) {
                            pendingActions.addAll(item.getStrokes().getPointStrokes());
                        } else if (item.getType().equals("Image")) {
                            pendingActions.addAll(item.getStrokes().getImageStrokes());
                        } else if (item.getType().equals("Eraser")) {
                            pendingActions.addAll(item.getStrokes().getEraserStrokes());
                        }
                    }
                }
                // Any exception from replay is caught and shown as a toast, so a bad record cannot
                // stop the page change.
                try {
                    if (!pendingActions.isEmpty()) {
                        replayActions(pendingActions);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "播放出错", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(activity, "已经是第一页!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The page number rises even when not recording. While recording, moving past the last page
     * creates a new empty page, and moving to an existing page replays its strokes like
     * previousPage does.
     */
    public void nextPage() {
        currentPage++;
        if (recording) {
            if (pages.size() < currentPage) {
                newPage();
            } else {
                updatePageDuration();
                addFlipRecord("Flip");
                writeView.clearCanvas();
                pendingActions.clear();
                if (pageRecords.get(currentPage) != null) {
                    for (PageRecord item : pageRecords.get(currentPage)) {
                        if (item.getType().equals("Point")) {
                            pendingActions.addAll(item.getStrokes().getPointStrokes());
                        } else if (item.getType().equals("Image")) {
                            pendingActions.addAll(item.getStrokes().getImageStrokes());
                        } else if (item.getType().equals("Eraser")) {
                            pendingActions.addAll(item.getStrokes().getEraserStrokes());
                        }
                    }
                }
                try {
                    if (!pendingActions.isEmpty()) {
                        replayActions(pendingActions);
                    }
                } catch (Exception e) {
                    Log.d("MyRecord", e.toString());
                    Toast.makeText(activity, "播放出错", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

	/**
	 * Builds the name from the current second, so two calls in the same second give the same file
	 * name. The result of mkdirs is ignored; writability is checked right after.
	 */
	public final File createOutputFile(String baseDirectory, String extension) {
		File baseFolder = new File(Environment.getExternalStoragePublicDirectory(baseDirectory), storageSubdir);
		baseFolder.mkdirs();
		String filename = formatNow() + extension;
		File mediaFile;
		// If the subfolder cannot be written, the file goes to the root of external storage with
		// the same name.
		if (baseFolder.canWrite()) {
			mediaFile = new File(baseFolder, filename);
		} else {
			// 作为兜底，保存在外部存储根目录
			File fallbackFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			mediaFile = new File(fallbackFolder, filename);
		}
		return mediaFile;
	}

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Items are matched by exact class, so subclasses of the stroke types are skipped. Image
     * strokes are not drawn.
     */
    private void replayActions(ArrayList<Object> items) {
        if (items != null) {
            for (Object item : items) {
                if (item.getClass().equals(PointStroke.class)) {
                    PointStroke component = (PointStroke) item;
                    if (component != null) {

                        // Type 1 starts a stroke with its width and color, type 2 draws a segment,
                        // and type 3 ends the stroke; other values are ignored.
                        switch (component.getType()) {
                        case 1:
                            drawTool(component.getX(), component.getY(), component.getPrevPressure(), component.getPressure(), component.getWidth(), component.getColor(), "Point");
                            break;
                        case 2:
                            drawSegment(component.getPrevX(), component.getPrevY(), component.getX(), component.getY(), component.getPrevPressure(), component.getPressure());
                            break;
                        case 3:
                            drawStrokeEnd(component.getPrevX(), component.getPrevY(), component.getX(), component.getY(), component.getPrevPressure(), component.getPressure());
                            break;
                        default:
                            break;
                        }
                    }
                } else if (item.getClass().equals(ImageStroke.class)) {
                    // 图片笔迹不回放
                } else if (item.getClass().equals(EraserStroke.class)) {
                    EraserStroke component = (EraserStroke) item;
                    if (component != null) {

                        switch (component.getType()) {
                        case 1:
                            drawTool(component.getX(), component.getY(), component.getPrevPressure(), component.getPressure(), component.getWidth(), component.getColor(), "Eraser");
                            break;
                        case 2:
                            drawSegment(component.getPrevX(), component.getPrevY(), component.getX(), component.getY(), component.getPrevPressure(), component.getPressure());
                            break;
                        case 3:
                            drawStrokeEnd(component.getPrevX(), component.getPrevY(), component.getX(), component.getY(), component.getPrevPressure(), component.getPressure());
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
    }

    // 返回总页数（至少为1）
    public int getPageCount() {
        // An empty list still counts as one page, so callers never see 0.
        return pages.isEmpty() ? 1 : pages.size();
    }
    // 释放录制器资源
    public void releaseRecorder() {
        // Does nothing if prepareRecorder was never called.
        if (recorder != null) {
            recorder.release();
        }
    }
}
