/*
 * Runs a full-screen Android screen that records writing from an external pen into an MP4 and
 * hands the saved file's path and title back to the caller. onCreate builds the layout and
 * dialogs, registers a receiver for the two save broadcasts and creates the pen listeners. On API
 * 23 and up, onResume asks for storage permission and then microphone permission; once both are
 * granted (or at once below API 23), myHandler shows the background picker. Choosing a background
 * creates and starts the WKPENController wired to the listeners. Pen coordinates then flow through
 * MotionListener, clamped to the screen size taken in onResume, into recordLayout while recording.
 * The save broadcasts drive the title dialog and the final result.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bellatro.wk.sdk.extra.wkforthirdparty.utils.BoundsConfig;
import com.bellatro.wk.sdk.extra.wkforthirdparty.utils.PermissionHelper;
import com.bellatro.wk.sdk.extra.wkforthirdparty.tools.ContextUtils;
import com.bellatro.wk.sdk.extra.wkforthirdparty.widget.BackgroundPopup;
import com.bellatro.wk.sdk.extra.wkforthirdparty.widget.PopupDialog;
import com.bellatro.wk.sdk.extra.wkforthirdparty.widget.RecordWriteLayout;
import com.bellatro.wk.sdk.extra.wkforthirdparty.widget.UnderlineEditText;

import calnelin.weike.controller.WKPENController;
import calnelin.weike.listener.WKPenEnvListener;
import calnelin.weike.listener.WKPenFuncListener;
import calnelin.weike.listener.WKPenLifeStateListener;
import calnelin.weike.listener.WKPenMotionListener;
import calnelin.weike.listener.WKPenMsgListener;

public class WKMp4RecordActivity extends AppCompatActivity implements PermissionHelper.PermissionListener {
    public final int SAVE_FLAG = 0x80;
    /**
     * Broadcast action that opens the title dialog for saving the recording.
     */
    public final static String SAVE_RECORD = "WKMp4RecordActivity.save_record";
    /**
     * Broadcast action carrying the save outcome; the receiver reads an int extra under
     * SAVE_RECORD_RESULT_CODE and compares it against RESULT_CANCELED.
     */
    public final static String SAVE_RECORD_RESULT = "WKMp4RecordActivity.save_record_result";
    /**
     * Key of the int extra in the SAVE_RECORD_RESULT broadcast; it holds the same string as
     * SAVE_RECORD_RESULT but names an extra rather than an action.
     */
    public final static String SAVE_RECORD_RESULT_CODE = "WKMp4RecordActivity.save_record_result";
    public final static String PEN_WIDTH_EDIT = "WKMp4RecordActivity.pen_width_edit";
    /**
     * Extra key used twice: the caller's target path read in onCreate, and the saved path put into
     * the result intent.
     */
    public final static String SAVE_VIDEO_PATH = "WKMp4RecordActivity.save_video_path";
    /**
     * Result extra key for the title the user typed, trimmed of surrounding whitespace.
     */
    public final static String SAVE_VIDEO_TITLE = "WKMp4RecordActivity.save_video_title";
    /**
     * Set true when a background is chosen and the pen controller started; after that, onResume
     * stops requesting permissions.
     */
    public boolean isSelectBackground = false;

    private  MsgListener msgListener;
    private  FuncListener funcListener;
    private WKPENController controller;
    private  MotionListener motionListener;
    private  EnvListener envListener;
    private LifeStateListener stateListener;

    private BackgroundPopup popup;
    private RecordWriteLayout recordLayout;
    /**
     * Pressure of the previous pen event; move and up events pass it with the current pressure so
     * the layout can blend the two.
     */
    private int prePressure = 0;
    private PermissionHelper mCheckPermission;
    /**
     * Screen size in pixels, refreshed on every onResume; pen coordinates are clamped to it and
     * calibration maps onto it, and it is zero before the first resume.
     */
    private int screenW  = 0, screenH = 0;
    private SaveRecordReceiver broadcastReceiver;
    private PopupDialog saveRecordDialog,existRecordDialog;
    private View cancleBtn,submitBtn;
    private View existCancleBtn,existSubmitBtn;
    private UnderlineEditText titleEdit;
    /**
     * Null unless the caller supplied a non-empty path ending in ".mp4"; it is passed to
     * recordLayout.initSavePath when the controller starts.
     */
    private String savePath = null;
    /**
     * True between onPause and onResume; pen down, move and up events are ignored while it is set.
     */
    private boolean isActivityPause = false;

    /**
     * Runs the framework back handling directly, skipping the override below, which would
     * otherwise show the exit dialog again.
     */
    private void myBack(){
        super.onBackPressed();
    }

    /**
     * The two PopupDialogs fill titleEdit and the four button fields only inside their onViewReady
     * callbacks, so those fields stay null until each dialog calls back.
     */
    public void initView(){
        recordLayout =  new RecordWriteLayout(this);
        setContentView(recordLayout);
        popup = new BackgroundPopup(this,myClickListener);
        // Width of 400 dp, converted to pixels for this device.
        popup.setWidth(ContextUtils.dpToPx(this, 400.0F));
        recordLayout.controlLayout.setVisibility(View.VISIBLE);

        saveRecordDialog = new PopupDialog(this,R.layout.wk_save_record_popwindow,
                new PopupDialog.ViewInitListener() {
                    @Override
                    public void onViewReady(View contentView) {
                        titleEdit = (UnderlineEditText) contentView.findViewById(R.id.et_set_title);
                        cancleBtn = contentView.findViewById(R.id.btn_cancle);
                        submitBtn = contentView.findViewById(R.id.btn_submit);
                        cancleBtn.setOnClickListener(myClickListener);
                        submitBtn.setOnClickListener(myClickListener);
                    }
                });
        saveRecordDialog.setCancelable(false);//back键不会关闭dialog
        saveRecordDialog.setCanceledOnTouchOutside(false);//触摸外部不会消失dialog

        // Exit confirmation dialog; its submit button finishes the activity and its cancel button
        // only dismisses it.
        existRecordDialog = new PopupDialog(this,R.layout.wk_exit_confirm_popwindow,
                new PopupDialog.ViewInitListener() {
                    @Override
                    public void onViewReady(View contentView) {
                        existCancleBtn = contentView.findViewById(R.id.btn_exit_cancle);
                        existSubmitBtn = contentView.findViewById(R.id.btn_exist_submit);
                        existCancleBtn.setOnClickListener(myClickListener);
                        existSubmitBtn.setOnClickListener(myClickListener);
                    }
                });
    }


    @Override
    public void onBackPressed() {
        if(popup!=null&&popup.isShowing()){
            popup.dismiss();
            myBack();
        }else if(recordLayout.writeView.getIsRecording()){
            if(existRecordDialog!=null){
                existRecordDialog.show();
            }
        }else if(!recordLayout.writeView.getIsRecording()){
            if(existRecordDialog!=null){
                existRecordDialog.show();
            }
        }else{
            myBack();
        }
    }

    /**
     * One listener serves the background popup and both dialogs, dispatching on the clicked view's
     * id.
     */
    View.OnClickListener myClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            int i = view.getId();
            // Background chosen: indexes 0 and 1 both set pen colour 2 and index 2 sets 0, then
            // the background colour follows the same index.
            if (i == R.id.btn_finish) {
                int selectItem = popup.getSelectedIndex();
                if (selectItem == 0) {
                    recordLayout.setPenPaintColor(2);
                } else if (selectItem == 1) {
                    recordLayout.setPenPaintColor(2);
                } else if (selectItem == 2) {
                    recordLayout.setPenPaintColor(0);
                }
                recordLayout.setBgColor(selectItem);
                popup.dismiss();
                recordLayout.controlLayout.setVisibility(View.VISIBLE);
                isSelectBackground = true;
                // The pen controller is only created here, so no pen callbacks arrive before a
                // background is picked; each call wires all five listeners before start and
                // resume.
                controller = new WKPENController(WKMp4RecordActivity.this);
                controller.setFuncListener(funcListener);
                controller.setMotionListener(motionListener);
                controller.setMsgListener(msgListener);
                controller.setEnvListener(envListener);
                controller.setLifeStateListener(stateListener);
                controller.start();
                controller.resume();
                // The save path goes to the layout only after the controller is running; a null
                // path is passed on as is.
                recordLayout.initSavePath(savePath);
            } else if (i == R.id.btn_cancle) {
                if (saveRecordDialog != null) {
                    saveRecordDialog.dismiss();
                }
            } else if (i == R.id.btn_submit) {
                // An empty title shows a toast and keeps the dialog open; otherwise the layout is
                // reset, and the dialog stays up until the SAVE_RECORD_RESULT broadcast dismisses
                // it.
                String title = titleEdit.getText().toString();
                if (title == null || TextUtils.isEmpty(title)) {
                    Toast.makeText(getApplicationContext(), R.string.wk_notice_of_please_insert_title_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (recordLayout != null) {
                    recordLayout.reset();
                }
            } else if (i == R.id.btn_exit_cancle) {
                if (existRecordDialog != null) {
                    existRecordDialog.dismiss();
                }
            } else if (i == R.id.btn_exist_submit) {
                if (existRecordDialog != null) {
                    existRecordDialog.dismiss();
                }
                // Finishing here returns no RESULT_OK, since only the successful save broadcast
                // sets a result.
                finish();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so it comes before initView
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        initView();
        // The path check is case-sensitive: "/sdcard/a.mp4" is kept, while "a.MP4" or "" becomes
        // null.
        savePath = getIntent().getStringExtra(SAVE_VIDEO_PATH);
        if(savePath == null || TextUtils.isEmpty(savePath) || !savePath.endsWith(".mp4")){
            savePath = null;
        }
        broadcastReceiver = new SaveRecordReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SAVE_RECORD);
        // Both actions go to one receiver, which tells them apart by action.
        filter.addAction(SAVE_RECORD_RESULT);
        // From API 33 on, a receiver registered at runtime must declare whether it is exported.
        // This one only accepts broadcasts from inside the app; before API 33 the sender must hold
        // the app's own signature permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(broadcastReceiver,filter,getPackageName() + ".permission.SAVE_RECORD",null);
        }
        // The listeners must exist before the btn_finish click hands them to the controller; the
        // null checks keep one instance each.
        if(motionListener == null){
            motionListener = new MotionListener();
        }
        if(funcListener == null){
            funcListener = new FuncListener();
        }
        if(msgListener == null){
            msgListener = new MsgListener();
        }
        if(envListener == null){
            envListener = new EnvListener();
        }
        if(stateListener == null){
            stateListener = new LifeStateListener();
        }
        // Below API 23 permissions are granted at install, so the background popup is shown after
        // 100 ms; otherwise PermissionHelper is prepared here and onResume starts the requests.
        if (Build.VERSION.SDK_INT < 23) {
            myHandler.sendEmptyMessageDelayed(2, 100);
        }else{
            mCheckPermission = new PermissionHelper();
            mCheckPermission.setPermissionListener(this);
        }
    }

    /**
     * Message 2 shows the background popup centred over recordLayout unless it is already showing;
     * an exception from showing it is caught and ignored. Posting it with a delay lets the window
     * attach first.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    try {
                       if(! popup.isShowing()){
                           popup.showAtLocation(recordLayout, Gravity.CENTER,0, 0);
                       }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Only the coordinate update and the pen down, move and up callbacks act; the others ignore
     * their events.
     */
    private class MotionListener implements WKPenMotionListener {
        public MotionListener() {

        }

        @Override
        public void motionColor(int newColor) {

        }

        /**
         * Passes the controller's two values to the layout unchanged.
         */
        @Override
        public void motionCovUpdate(float changeNum, float sum) {
            if (recordLayout != null) {
                recordLayout.dispatchPoint(changeNum,sum);
            }
        }

        @Override
        public void motionBigEraser() {

        }

        @Override
        public void motionEraserCap() {

        }

        @Override
        public void motionRawUpdate(float rawx, float rawy) {

        }

        @Override
        public void motionTemperatureUpdate(int temperature) {

        }

        @Override
        public void motionPressureUpdate(int pressure) {

        }

        /**
         * A pen-down while not recording only shows a prompt toast; drawing also needs the
         * activity resumed, a controller, and the controller reporting calibration.
         */
        @Override
        public void motionPenDown(float x, float y, int pressure, int angle) {
            if(!recordLayout.writeView.getIsRecording()){
                Toast.makeText(getApplicationContext(),R.string.wk_toast_record,Toast.LENGTH_SHORT).show();
            }else if((!isActivityPause) && (controller != null) && (controller.isCalibration())){
                // Clamping keeps points on screen, e.g. with screenW 1920, x = 2000 becomes 1920
                // and x = -5 becomes 0; the upper bound is the size itself.
                if(x < 0){
                    x = 0;
                }
                if(x >= screenW){
                    x = screenW;
                }
                if(y < 0){
                    y = 0;
                }
                if(y >= screenH){
                    y = screenH;
                }
                // A stroke starts with the down pressure, so the same value is passed as both
                // previous and current pressure.
                prePressure = pressure;
                if (recordLayout != null) {
                    recordLayout.dispatchPointInView(x,y,pressure,pressure);
                }
            }
        }

        @Override
        public void motionPenMove(float x, float y, int pressure, int angle) {
            // Same gate as pen-down, but a move while not recording is dropped silently.
            if((recordLayout.writeView.getIsRecording()) && (!isActivityPause) && (controller != null) && (controller.isCalibration())){
                if(x < 0){
                    x = 0;
                }
                if(x >= screenW){
                    x = screenW;
                }
                if(y < 0){
                    y = 0;
                }
                if(y >= screenH){
                    y = screenH;
                }
                if (recordLayout != null) {
                    // Previous then current pressure, e.g. down at 30 and move at 45 gives
                    // moveInView(x, y, 30, 45), after which prePressure becomes 45.
                    recordLayout.moveInView(x,y,prePressure,pressure);
                }
                prePressure = pressure;
            }
        }

        @Override
        public void motionPenUp(float x, float y, int pressure, int angle) {
            // The stroke ends through upInView under the same gate and clamping as move.
            if((recordLayout.writeView.getIsRecording()) && (!isActivityPause) && (controller != null) && (controller.isCalibration())){
                if(x < 0){
                    x = 0;
                }
                if(x >= screenW){
                    x = screenW;
                }
                if(y < 0){
                    y = 0;
                }
                if(y >= screenH){
                    y = screenH;
                }
                if (recordLayout != null) {
                    recordLayout.upInView(x,y,prePressure,pressure);
                }
                prePressure = pressure;
            }
        }

        @Override
        public void motionHoverDown() {

        }

        @Override
        public void motionHoverMove() {

        }

        @Override
        public void motionHoverUp() {

        }

    }

    /**
     * Every function-key and station callback is accepted and ignored.
     */
    private class FuncListener implements WKPenFuncListener {
        public FuncListener() {

        }

        @Override
        public void funcPenBattery(String s) {
        }

        @Override
        public void funcStationDirectionChange(String newDirection) {
        }

        @Override
        public void funcStationBattery(String direction) {
        }

        @Override
        public void funcNewPage() {
        }
        @Override
        public void funcDuplicatePage() {
        }

    }

    /**
     * Only first data, connected and listening-failure messages act; the rest are ignored.
     */
    private class MsgListener implements WKPenMsgListener {

        // 初次有数据被上报 - 即可校准
        @Override
        public void msgFristDataRecv() {
            // 设置校准数据
            if (controller != null) {
                // Calibration maps the four corners of BoundsConfig.boundsB, taken clockwise from
                // top-left, onto a screen rectangle in des.
                PointF[] des = new PointF[4];
                PointF[] src ={new PointF(BoundsConfig.boundsB.left,BoundsConfig.boundsB.top),
                             new PointF(BoundsConfig.boundsB.right,BoundsConfig.boundsB.top),
                             new PointF(BoundsConfig.boundsB.right,BoundsConfig.boundsB.bottom),
                             new PointF(BoundsConfig.boundsB.left,BoundsConfig.boundsB.bottom)
                };
                // k1 is the bounds' width over height. When wider than tall, width fills the
                // screen unless the height then overflows, e.g. bounds 400×300 on 1920×1080 gives
                // k1 1.333, h2 1440 > 1080, so w2 1440 and h2 1080.
                float w1,h1,w2,h2,k1;
                w1 = src[1].x - src[0].x;
                h1 = src[2].y - src[0].y;
                k1 = w1 / h1;
                if(w1 > h1){
                    h2 = screenW / k1;
                    if (h2 > screenH) {
                        w2 = screenH * k1;
                        h2 = screenH;
                    } else {
                        w2 = screenW;
                    }
                }else{
                    // Taller than wide: height fills the screen unless the width overflows, e.g.
                    // bounds 300×400 on 1080×1920 gives w2 1440 > 1080, so h2 1440 and w2 1080.
                    w2 = k1 * screenH;
                    if(w2 > screenW){
                        h2 = screenW / k1;
                        w2 = screenW;
                    }else{
                        h2 = screenH;
                    }
                    des[0]=new PointF(0,0);
                    des[1]=new PointF(w2,0);
                    des[2]=new PointF(w2,h2);
                    des[3]=new PointF(0,h2);
                }
                // In portrait the fitted w2×h2 rectangle at the origin is used; in landscape the
                // whole screen is used, so the fit above only shapes des in portrait.
                if(screenW < screenH){
                    des[0]=new PointF(0,0);
                    des[1]=new PointF(w2,0);
                    des[2]=new PointF(w2,h2);
                    des[3]=new PointF(0,h2);
                }else{
                    des[0]=new PointF(0,0);
                    des[1]=new PointF(screenW,0);
                    des[2]=new PointF(screenW,screenH);
                    des[3]=new PointF(0,screenH);
                }
                controller.setCalibrationData(des, 0, src);
            }
            // The connected state and toast follow only after calibration data has been set.
            if(recordLayout!=null){
                recordLayout.setBtPenState(true);
            }
            Toast.makeText(getApplicationContext(), R.string.wk_bt_pen_connected, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void msgAudioModeUpdate(int audioMode) {
        }

        @Override
        public void msgRMBError() {
        }

        @Override
        public void msgHWVersionUpdate(int hwVer) {
        }

        @Override
        public void msgMcu1VersionUpdate(int sonVer1) {
        }

        @Override
        public void msgMcu2VersionUpdate(int sonVer2) {
        }
        @Override
        public void msgStationDirectionUpdate(String string) {
        }

        @Override
        public void msgModelCodeUpdate(int modelCode) {
        }

        @Override
        public void msgVolumeUpdate(int volume) {
        }

        /**
         * A connection only updates the state shown in the layout, with no toast.
         */
        @Override
        public void msgConnected() {
            if(recordLayout!=null){
                recordLayout.setBtPenState(true);
            }
        }

        @Override
        public void msgConnecting() {
        }

        @Override
        public void msgConnectingFail() {
        }


        @Override
        public void msgPenFailListening() {

        }

        @Override
        public void msgSessionOpen() {
        }

        @Override
        public void msgSessionConnect() {

        }

        @Override
        public void msgSessionClosed() {

        }

        @Override
        public void msgInvalidProtocol() {

        }

        @Override
        public void msgPenInvalidProtocol() {

        }

        /**
         * On losing the pen, the layout shows it disconnected and any sleep notice is hidden, so
         * the two notices never show together.
         */
        @Override
        public void msgFailListening() {
            if(recordLayout!=null){
                recordLayout.setBtPenState(false);
            }
            if(recordLayout!=null &&   recordLayout.getBtPenSleepVisiblity() == View.VISIBLE) {
                recordLayout.setBtPenSleepNotice(View.GONE);
            }
            Toast.makeText(getApplicationContext(), R.string.wk_bt_pen_disconnected, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void msgPenNotConnected() {

        }

        @Override
        public void msgFristDataError() {
        }

        @Override
        public void msgGestureClick() {
        }

        @Override
        public void msgGestureDoubleClick() {
        }

        @Override
        public void msgGestureZigzag() {
        }

        @Override
        public void msgGestureLeftToRight() {

        }

        @Override
        public void msgGestureRightToLeft() {
        }

        @Override
        public void msgGestureCounterClockwise() {
        }

        @Override
        public void msgGestureClockwise() {
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // Teardown order: popup, receiver registered in onCreate, any running recording stopped
        // before the layout is released, then the controller only if it was created and started.
        super.onDestroy();
        if(popup!=null) {
            popup.dismiss();
            popup = null;
        }
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
        if(recordLayout.writeView.getIsRecording()){
            recordLayout.writeView.stopRecording();
        }
        recordLayout.setBackground(null);
        recordLayout.release();
        recordLayout.writeView.release();
        recordLayout.writeView.setBackgroundResource(0);
        if(controller!=null&&controller.isStart()) {
            controller.stop();
        }
        System.gc();
    }

    /**
     * Each callback changes the sleep notice only when it is in the opposite state.
     */
    private class EnvListener implements WKPenEnvListener {
        public EnvListener(){}
        @Override
        public void envPenActivate() {
            if(recordLayout!=null){
                if(recordLayout!=null &&  recordLayout.getBtPenSleepVisiblity() == View.VISIBLE) {
                    recordLayout.setBtPenSleepNotice(View.GONE);
                }
            }

        }
        @Override
        public void envPenSleep() {
            if(recordLayout!=null){
                if(recordLayout!=null &&   recordLayout.getBtPenSleepVisiblity() == View.GONE) {
                    recordLayout.setBtPenSleepNotice(View.VISIBLE);
                }
            }
        }

    }

    /**
     * The pen lifecycle callbacks are accepted and ignored.
     */
    private class LifeStateListener implements WKPenLifeStateListener{
        @Override
        public void onPenStart() {

        }
        @Override
        public void onPenStop() {

        }
        @Override
        public void onPenRelease() {

        }
        @Override
        public void onPenPause() {
        }
        @Override
        public void onPenResume() {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pen events check this flag, so strokes stop while the screen is paused.
        isActivityPause  = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 0 (storage) and 2 (microphone) match those passed to requestPermission and are
        // handled the same way; only the first result is checked. Empty results do nothing; a
        // denial PermissionHelper reports as rejected ends in permissionReqDeny, another denial
        // asks again, and a grant continues the chain.
        switch (requestCode) {
            case 0:
                if (grantResults.length >= 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (mCheckPermission.isPermissionRejected(this, permissions[0])) {
                            permissionReqDeny(permissions[0]);
                            break;
                        }
                        mCheckPermission.requestAgain(this, permissions[0]);
                        break;
                    }
                    permissionReqConfirm(permissions[0]);
                }
                break;
            case 2:
                if (grantResults.length >= 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (mCheckPermission.isPermissionRejected(this, permissions[0])) {
                            permissionReqDeny(permissions[0]);
                            break;
                        }
                        mCheckPermission.requestAgain(this, permissions[0]);
                        break;
                    }
                    permissionReqConfirm(permissions[0]);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen size is refreshed on every resume because clamping and calibration both read
        // it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        isActivityPause = false;
        // Storage permission is requested with code 0 on every resume until a background has been
        // chosen.
        if (Build.VERSION.SDK_INT >= 23) {
            //6.0才用动态权限
            if(!isSelectBackground) {
                mCheckPermission.requestPermission(this,getResources().getString(R.string.wk_play_lib_storage_permission_needed),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            }
        }
    }

    /*录制过程中程序被挂起时，模拟点击录制按钮*/
    @Override
    protected void onStop() {
        super.onStop();
        // Only an active recording that is not paused is toggled, so a recording already paused is
        // not clicked again.
        if(recordLayout.writeView.getIsRecording()){
            if(!recordLayout.writeView.getIsPaused()){
               recordLayout.onClick(recordLayout.startRecordButton);
            }
        }
    }

    @Override
    public void permissionReqConfirm(String permission) {
        // A storage grant chains to the microphone request with code 2, posted so it runs after
        // the current callback returns.
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)||
                permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ) {
            myHandler.post(new Runnable() {
                public void run() {
                    mCheckPermission.requestPermission( WKMp4RecordActivity.this, getResources().
                                    getString(R.string.wk_play_lib_mic_permission_needed),
                            Manifest.permission.RECORD_AUDIO, 2);
                }
            });
        }
        // The microphone grant completes the chain, and the background popup is shown after 100
        // ms, so on API 23 and up it appears only after both grants.
        if(permission.equals(Manifest.permission.RECORD_AUDIO)){
            myHandler.sendEmptyMessageDelayed(2, 100);
        }
    }

    @Override
    public void permissionReqDeny(String permission) {
        // A storage or microphone denial shows a long toast and closes the screen, posted to a
        // Handler on the calling thread's looper.
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)||
                permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new Handler().post(new Runnable() {
                public void run() {
                    Toast.makeText(WKMp4RecordActivity.this,
                            WKMp4RecordActivity.this.getResources().getString((R.string.wk_play_lib_storage_permisiion_denied)),Toast.LENGTH_LONG).show();
                    WKMp4RecordActivity.this.finish();
                }
            });
        }
        if(permission.equals(Manifest.permission.RECORD_AUDIO)){
            new Handler().post(new Runnable() {
                public void run() {
                    Toast.makeText(WKMp4RecordActivity.this,
                            WKMp4RecordActivity.this.getResources().getString((R.string.wk_play_lib_micro_permisiion_denied)),Toast.LENGTH_LONG).show();
                    WKMp4RecordActivity.this.finish();
                }
            });
        }
    }

    /**
     * Handles the two save actions registered in onCreate; other actions are ignored.
     */
    private class SaveRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if(intentAction.equals(SAVE_RECORD)){
                if(saveRecordDialog!=null){
                    saveRecordDialog.show();
                }
            }else if(intentAction.equals(SAVE_RECORD_RESULT)){
                if(saveRecordDialog!=null){
                    saveRecordDialog.dismiss();
                }
                // A missing result extra defaults to RESULT_CANCELED and counts as a failure,
                // which leaves the screen open after the toast.
                if(intent.getIntExtra(SAVE_RECORD_RESULT_CODE,RESULT_CANCELED) == RESULT_CANCELED){
                    Toast.makeText(getApplicationContext(),R.string.wk_save_record_video_failed,Toast.LENGTH_LONG).show();
                }else{
                    // Stays empty if the title dialog never built its views.
                    String title = "";
                    if(titleEdit!=null){
                        title = titleEdit.getText().toString().trim();
                    }
                    // The returned path comes from the broadcast, not from savePath.
                    String path = intent.getStringExtra(WKMp4RecordActivity.SAVE_VIDEO_PATH);
                    WKMp4RecordActivity.this.setResult(RESULT_OK,new Intent().putExtra(SAVE_VIDEO_PATH,path).putExtra(SAVE_VIDEO_TITLE,title));
                    finish();
                }
            }
        }
    }
}
