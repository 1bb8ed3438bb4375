/*
 * Builds a whiteboard recording screen: the constructor inflates a layout, wires three pop-out
 * RayMenu controls (pen/hand/eraser mode, pen color, pen width) plus the record and page buttons,
 * and forwards each choice to the BaseWriteView that draws and records. Pen input arrives from
 * outside through dispatchPoint, dispatchPointInView, moveInView and upInView, which pass
 * coordinates and pressures straight to the write view. The write view reports back through the
 * RecordCallback methods once initSavePath has registered this layout as its listener; onPrepared
 * gates the small record button and onRecordingChanged updates the controls. Save and pen-width
 * requests leave as action broadcasts rather than direct calls.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.wk.sdk.extra.wkforthirdparty.R;
import com.bellatro.wk.sdk.extra.wkforthirdparty.c.WhiteboardRecorder;
import com.bellatro.wk.sdk.extra.wkforthirdparty.tools.ContextUtils;

public class RecordWriteLayout extends LinearLayout implements View.OnClickListener, WhiteboardRecorder.RecordCallback {

    /**
     * Mode indexes are positions in penIcons and the cases of setPenOrEraser; index 2 (eraser) has
     * no named constant.
     */
    private final int penModeIndex = 0;
    private final int handWriteModeIndex = 1;
    private int currentMode = handWriteModeIndex;
    public BaseWriteView writeView;
    public LinearLayout controlLayout;
    public Button createFileButton, startRecordButton, startRecordBigButton;
    private String savePath = null;
    /**
     * Stays false until onPrepared(true) arrives, and while false the small record button only
     * shows a toast.
     */
    private boolean recordEnabled = false;


    private Activity activity = null;
    private RelativeLayout parentView;
    private TextView recordTimeText, pageNumText;
    public View saveActionView;
    private View waitingLayout, penStyleView, penWidthEditView, rootView;
    protected BitmapDrawable backgroundDrawable;
    private CheckBox penStateCheckBox;
    private LinearLayout recordingLayout;
    private ImageView upPageView, nextPageView;
    private RayMenu penOrEraserMenu, penWidthMenu, penColorMenu;
    private SeekBar penSizeSeekBar;
    private View sleepNoticeLayout, backView;

    private boolean initialized = true;
    private float screenWidth, screenHeight;
    private int pageIndex = 0;
    /**
     * Order matters: bindPenIcons passes each icon's array position to setPenOrEraser, so position
     * 0 must be the pen, 1 hand writing and 2 the eraser.
     */
    private final int[] penIcons = {R.mipmap.wk_ic_pen_write, R.mipmap.wk_ic_hand_write, R.mipmap.wk_ic_eraser_write};
    /**
     * Parallel to penColors: color icon i selects penColors[i], and both arrays hold seven
     * entries, so valid color indexes are 0 to 6.
     */
    private final int[] colorIcons = {R.mipmap.pen_balck_icon, R.mipmap.pen_red_icon, R.mipmap.pen_white_icon,
            R.mipmap.pen_blue_icon, R.mipmap.pen_green_icon, R.mipmap.pen_pink_icon, R.mipmap.pen_yellow_icon};
    public static final String[] penColors = {"#323232", "#ea3f3e", "#ffffff", "#07a2ef", "#23b373", "#ba30d0", "#f17800"};
    /**
     * setBgColor indexes this array, so only 0 to 2 are valid there.
     */
    public static final String[] boardColors = {"#323232", "#23b373", "#ffffff"};
    /**
     * Static, so the last chosen color index is shared by every instance of this layout.
     */
    public static int penColorIndex = 2;


    /**
     * Needs an Activity rather than a plain Context because setup reads its window metrics and
     * clicks call onBackPressed and send broadcasts through it.
     */
    public RecordWriteLayout(Activity context) {
        super(context);
        this.activity = context;
        initViews();
    }

    /**
     * Each added icon calls setPenOrEraser with its own array index, captured in a final copy for
     * the listener.
     */
    private void bindPenIcons(RayMenu rayMenu, int[] imageResArray) {
        for (int i = 0, length = imageResArray.length; i < length; i++) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(imageResArray[i]);
            final int index = i;
            rayMenu.addItem(image, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPenOrEraser(index);
                }
            });
        }
    }

    private void bindColorIcons(RayMenu rayMenu, int[] imageResArray) {
        for (int i = 0, length = imageResArray.length; i < length; i++) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(imageResArray[i]);
            final int index = i;
            rayMenu.addItem(image, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a color while erasing or with a pending reset first switches back to
                    // pen mode, so the new color goes to a drawing tool.
                    if (writeView.isEraser() || writeView.hasPendingReset()) setPenOrEraser(penModeIndex);
                    setPenPaintColor(index);
                }
            });
        }
    }

    /**
     * Order matters: writeView and penOrEraserMenu must be looked up before setPenOrEraser runs,
     * since it calls both.
     */
    private void initViews() {
        rootView = View.inflate(activity, R.layout.layout_record, null);
        //获取屏幕分辨率信息
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        sleepNoticeLayout = rootView.findViewById(R.id.bt_pen_sleep_notice_layout);
        waitingLayout = rootView.findViewById(R.id.record_waiting_layout);
        writeView = (BaseWriteView) rootView.findViewById(R.id.showview);
        recordTimeText = (TextView) rootView.findViewById(R.id.record_time_text);
        controlLayout = (LinearLayout) rootView.findViewById(R.id.ll);
        controlLayout.setVisibility(GONE);
        createFileButton = (Button) rootView.findViewById(R.id.btn_createfile);
        penStateCheckBox = (CheckBox) rootView.findViewById(R.id.btn_pen_state);
        startRecordButton = (Button) rootView.findViewById(R.id.btn_startRecorde);
        startRecordBigButton = (Button) rootView.findViewById(R.id.btn_startRecorde_big);
        penWidthEditView = rootView.findViewById(R.id.iv_pen_width_edit);
        recordingLayout = (LinearLayout) rootView.findViewById(R.id.ll_recording);
        upPageView = (ImageView) rootView.findViewById(R.id.btn_upPage);
        nextPageView = (ImageView) rootView.findViewById(R.id.btn_nextPage);
        pageNumText = (TextView) rootView.findViewById(R.id.tv_pageNum);
        parentView = (RelativeLayout) rootView.findViewById(R.id.rela_parent_view);
        saveActionView = rootView.findViewById(R.id.btn_save_action);
        backView = rootView.findViewById(R.id.btn_back);

        penOrEraserMenu = (RayMenu) rootView.findViewById(R.id.pen_or_eraser);
        penOrEraserMenu.setHintView(penIcons[penModeIndex]);
        penColorMenu = (RayMenu) rootView.findViewById(R.id.pen_color_menu);
        penColorMenu.setHintView(colorIcons[0]);
        setPenOrEraser(penModeIndex);
        bindPenIcons(penOrEraserMenu, penIcons);
        bindColorIcons(penColorMenu, colorIcons);
        // ----------------------create popup----------------------
        penStyleView = View.inflate(activity, R.layout.popup_draw_pen_style_dialog_layout, null);
        penSizeSeekBar = (SeekBar) penStyleView.findViewById(R.id.popup_draw_pen_seekbar);
        // The listener is registered after setProgress(20), so that call does not fire it;
        // setPenSize(2) applies the matching width of 20 / 10 by hand.
        penSizeSeekBar.setMax(100);
        penSizeSeekBar.setProgress(20);
        penSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        setPenSize(2);
        penWidthMenu = (RayMenu) rootView.findViewById(R.id.pen_width_menu);
        // The width menu holds the whole popup view as its only item, with no click listener and
        // no expand animation.
        penWidthMenu.addItem(penStyleView, null);
        penWidthMenu.setHintView(R.mipmap.pen_size_icon);
        penWidthMenu.setIsAnimation(false);
        // ----------------------create popup----------------------
        penWidthEditView.setOnClickListener(this);
        createFileButton.setOnClickListener(this);
        startRecordButton.setOnClickListener(this);
        startRecordBigButton.setOnClickListener(this);
        upPageView.setOnClickListener(this);
        nextPageView.setOnClickListener(this);
        saveActionView.setOnClickListener(this);
        backView.setOnClickListener(this);
        setOnClickListener(this);
        addView(rootView);
    }

    /**
     * Shared listener for the pen-size seek bar; any move also leaves eraser or pending-reset
     * state for pen mode.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (writeView.isEraser() || writeView.hasPendingReset()) setPenOrEraser(penModeIndex);
            // Progress below 10 is clamped and written back, so width ranges from 1.0 to 10.0;
            // e.g. progress 4 becomes 10 and width 1.0, progress 35 gives width 3.5.
            progress = progress < 10 ? 10 : progress;
            penSizeSeekBar.setProgress(progress);
            setPenSize(progress / 10f);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * On each touch down, any expanded menu the touch falls outside of collapses; the event is
     * then dispatched as usual, so the touch still reaches its own target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (penOrEraserMenu.isExpanded() && isTouchOutside(penOrEraserMenu, ev)) {
                penOrEraserMenu.collapse();
            }
            if (penColorMenu.isExpanded() && isTouchOutside(penColorMenu, ev)) {
                penColorMenu.collapse();
            }
            if (penWidthMenu.isExpanded() && isTouchOutside(penWidthMenu, ev)) {
                penWidthMenu.collapse();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stops recording and restores the idle controls; recordEnabled and the current pen settings
     * are left unchanged.
     */
    public void reset() {
        saveActionView.setVisibility(GONE);
        writeView.stopRecording();
        startRecordButton.setBackgroundResource(R.mipmap.record_start_record_icon);
        pageNumText.setText("1/1");
    }

    /**
     * Forwards a pen position to the write view without drawing.
     */
    public void dispatchPoint(float x, float y) {
        writeView.setTouchPoint(x, y);
    }

    /**
     * Drawing input entry points: this one, moveInView and upInView pass coordinates and pressures
     * to the write view unchanged.
     */
    public void dispatchPointInView(float x, float y, int prevPressure, int pressure) {
        writeView.drawPoint(x, y, prevPressure, pressure);
    }

    /**
     * Time of the last accepted small-record-button click, used for the two-second guard below.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (id == R.id.btn_save_action) {
            // Only acts while recording: an active recording is paused and its icon reset before
            // the save broadcast; when not recording nothing happens.
            if (writeView.getIsRecording()) {
                if (!writeView.getIsPaused()) {
                    writeView.pauseRecording();
                    startRecordButton.setBackgroundResource(R.mipmap.record_start_record_icon);
                }
                ContextUtils.sendActionBroadcast(activity, "WKMp4RecordActivity.save_record");
            }
        } else if (id == R.id.btn_startRecorde) {
            if (!recordEnabled) {
                Toast.makeText(activity, R.string.wk_device_not_support_record_video, Toast.LENGTH_SHORT).show();
                return;
            }
            // Clicks within 2000 ms of the last accepted one are dropped, and only accepted clicks
            // move lastClickTime; e.g. accepted at 10000, a click at 11500 is ignored and one at
            // 12000 goes through.
            if ((System.currentTimeMillis() - lastClickTime) < 2000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // Starting forces pen mode and shows page 1 of the total; the pause icon is set later
            // by onRecordingChanged(true), not here.
            if (!writeView.getIsRecording()) {
                setPenOrEraser(penModeIndex);
                pageNumText.setText("1/" + writeView.getTotalPage());// 总的页数
                writeView.startRecording();
            } else {
                if (writeView.getIsPaused()) {
                    startRecordButton.setBackgroundResource(R.mipmap.record_pause_record_icon);
                    writeView.resumeRecording();
                } else {
                    startRecordButton.setBackgroundResource(R.mipmap.record_start_record_icon);
                    writeView.pauseRecording();
                }
            }
        } else if (id == R.id.btn_startRecorde_big) {// 包含暂停录制的功能
            // Unlike the small button, this one has no recordEnabled check or click guard, hides
            // itself on start and toggles pause without changing any icon.
            if (!writeView.getIsRecording()) {
                startRecordBigButton.setVisibility(View.GONE);
                writeView.startRecording();
            } else {
                if (writeView.getIsPaused()) {
                    writeView.resumeRecording();
                } else {
                    writeView.pauseRecording();
                }
            }
        } else if (id == R.id.btn_upPage) {
            if (!writeView.getIsRecording()) {
                Toast.makeText(getContext(), R.string.wk_toast_record, Toast.LENGTH_SHORT).show();
                return;
            }
            // Going back needs an active recording and a current page above 1.
            if (writeView.getCurrentPage() == 1) {
                Toast.makeText(getContext(), R.string.wk_toast_have_been_first_page, Toast.LENGTH_SHORT).show();
                return;
            }
            // Overlay shown and hidden around the page turn in the same call; the label is
            // "current/total" from turnToPreviousPage's return.
            showWaiting();
            pageNumText.setText(writeView.turnToPreviousPage() + "/" + writeView.getTotalPage());
            hideWaiting();
        } else if (id == R.id.btn_nextPage) {// 点击获取下一页
            if (!writeView.getIsRecording()) {
                Toast.makeText(getContext(), R.string.wk_toast_record, Toast.LENGTH_SHORT).show();
                return;
            }
            // On the last page a confirm dialog appears, and turnToNextPage runs only from its
            // positive button, after which the label shows the returned page over the new total.
            if (writeView.getCurrentPage() == writeView.getTotalPage()) {
                NormalDialog.Builder ab = new NormalDialog.Builder(activity);
                ab.setTitle(R.string.wk_notice);
                ab.setMessage(R.string.wk_add_new_page);
                ab.setPositiveButton(R.string.wk_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pageNumText.setText(writeView.turnToNextPage() + "/"
                                + writeView.getTotalPage());
                        dialog.dismiss();
                    }
                });
                ab.setNegativeButton(R.string.wk_cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ab.create().show();
            } else {
                showWaiting();
                pageNumText.setText(writeView.turnToNextPage() + "/" + writeView.getTotalPage());
                hideWaiting();
            }
        } else if (id == R.id.iv_pen_width_edit) {
            // Pen-width editing is handed off as a broadcast; this layout does not act on it
            // itself.
            ContextUtils.sendActionBroadcast(activity, "WKMp4RecordActivity.pen_width_edit");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the write view's buffers whenever this layout leaves the window.
        writeView.releaseBuffers();
    }

    /**
     * Applies the same board color to this layout and to the write view; the index must be 0 to 2.
     */
    public void setBgColor(int index) {
        int color = Color.parseColor(boardColors[index]);
        setBackgroundColor(color);
        writeView.setBgColor(color);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it as is.
     */
    public void setBtPenSleepNotice(int status) {
        sleepNoticeLayout.setVisibility(status);
    }

    public void setBtPenState(boolean state) {
        if (penStateCheckBox != null)
            penStateCheckBox.setChecked(state);
    }

    /**
     * Index 0 shows the cursor with writing disabled, 1 hides it and enables hand writing, 2
     * switches to eraser; every case clears a pending reset. Any other index changes no mode but
     * throws at penIcons[index].
     */
    public void setPenOrEraser(int index) {
        if (index == 0) {
            writeView.showCursor();
            writeView.disableWriting();
            writeView.setPenMode();
            writeView.resetPending();
        } else if (index == 1) {
            writeView.hideCursor();
            writeView.enableWriting();
            writeView.setPenMode();
            writeView.resetPending();
        } else if (index == 2) {
            writeView.hideCursor();
            writeView.disableWriting();
            writeView.setEraserMode();
            writeView.resetPending();
        }
        penOrEraserMenu.setHintView(penIcons[index]);
    }

    /**
     * Stores the index in the static field, so later instances start from it, then updates paint
     * and menu icon; index must be 0 to 6.
     */
    public void setPenPaintColor(int index) {
        penColorIndex = index;
        writeView.setPaintColor(Color.parseColor(penColors[penColorIndex]));
        penColorMenu.setHintView(colorIcons[penColorIndex]);
    }

    public void setPenSize(float size) {
        writeView.setPaintWidth(size);
    }


    @Override
    public void onRecordingChanged(boolean isRecording) {
        // Only the start case is handled; a false value leaves the controls as they are.
        if (isRecording) {
            startRecordBigButton.setVisibility(View.GONE);
            saveActionView.setVisibility(View.VISIBLE);
            startRecordButton.setBackgroundResource(R.mipmap.record_pause_record_icon);
        }
    }

    @Override
    public void onRecordTime(String timeText) {
        if (recordTimeText != null)
            recordTimeText.setText(timeText);
    }

    /**
     * Called with the recorder's preparation result; it alone sets recordEnabled.
     */
    @Override
    public void onPrepared(boolean success) {
        recordEnabled = success;
    }

    /**
     * Bounds come from the view's window position plus its size, compared strictly with the event
     * point, so a point on the edge counts as outside; e.g. location (100, 200) and size 50x40
     * give an inside range of x in (100, 150) and y in (200, 240). A null view returns false, so
     * nothing collapses.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if (v != null) {
            int location[] = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], right = left + v.getWidth(), bottom = top + v.getHeight();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the root background and unhooks backgroundDrawable's callback so the drawable no
     * longer refers back to a view.
     */
    @SuppressLint("NewApi")
    public void release() {
        rootView.setBackgroundResource(0);

        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
            backgroundDrawable = null;
        }


    }

    public void moveInView(float x, float y, int prevPressure,
                           int pressure) {
        writeView.drawInterpolated(x, y, prevPressure, pressure);
    }

    /**
     * Registers this layout as the write view's record listener and sets the record name; the
     * RecordCallback methods reach this layout only after this call.
     */
    public void initSavePath(String path) {
        if (writeView != null) {
            writeView.setRecordListener(this);
            writeView.setRecordName(path);
        }
    }

    /**
     * Both overlay methods check the current visibility first, so repeated calls do nothing.
     */
    public void showWaiting() {
        if (waitingLayout != null && waitingLayout.getVisibility() == GONE) {
            waitingLayout.setVisibility(VISIBLE);
        }
    }

    public void upInView(float x, float y, int prevPressure,
                         int pressure) {
        writeView.endStroke(x, y, prevPressure, pressure);
    }

    public void hideWaiting() {
        if (waitingLayout != null && waitingLayout.getVisibility() == VISIBLE) {
            waitingLayout.setVisibility(GONE);
        }
    }

    public int getBtPenSleepVisiblity() {
        return sleepNoticeLayout.getVisibility();
    }

    /**
     * Returns null when no write view exists; otherwise the path comes from the write view.
     */
    public String getSavePath() {
        return writeView != null ? writeView.getSavePath() : null;
    }
}
