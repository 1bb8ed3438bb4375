/*
 * Runs the whiteboard recording activity under Robolectric with native graphics and simulated
 * codecs, walking through the user flows: permission requests, choosing a board, drawing and
 * erasing, page changes, pausing, saving with a title, and leaving with back. The setup registers
 * an AAC encoder and an AVC encoder so the activity's media code can find them, and fixes the
 * output file. The helpers grant permissions in the order the activity requests them, dispatch
 * synthetic touches to the board, click menu entries by position, pump the main looper while
 * encoder threads work, and read recorder fields by reflection. Each test builds its own activity.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellatro.wk.sdk.extra.wkforthirdparty.c.WhiteboardRecorder;
import com.bellatro.wk.sdk.extra.wkforthirdparty.widget.BaseWriteView;
import com.bellatro.wk.sdk.extra.wkforthirdparty.widget.RecordWriteLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Recording a whiteboard lecture with WKMp4RecordActivity, as VodActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WKMp4RecordActivityTest {
    /**
     * The red pen colour, compared against pixels read from the board's bitmap.
     */
    private static final int RED = Color.parseColor("#ea3f3e");
    /**
     * The target video file. It is passed in the launch intent and expected back in the result
     * intent.
     */
    private File out;

    @Before
    public void encodersAsOnADevice() {
        // Registering codec infos lets lookups by MIME type find an encoder. The video entry
        // advertises the Surface colour format, which surface-input encoding looks for.
        ShadowMediaCodecList.addCodec(encoder("c2.aac.encoder", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), null));
        ShadowMediaCodecList.addCodec(encoder("c2.avc.encoder", MediaFormat.createVideoFormat("video/avc", 320, 240),
                new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}));
        // AAC frames of the 1024 bytes AudioEncoder reads at a time
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, o) -> o.put(in)));
        out = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "wkb/wk.mp4");
    }

    private static MediaCodecInfo encoder(String name, MediaFormat format, int[] colorFormats) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true);
        // Only the video codec passes colour formats; the audio capabilities leave them unset.
        if (colorFormats != null) caps.setColorFormats(colorFormats);
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(caps.build()).build();
    }

    private ActivityController<WKMp4RecordActivity> open() {
        // setup() takes the activity through create, start and resume, so it is visible and has
        // made its first permission request on return.
        return Robolectric.buildActivity(WKMp4RecordActivity.class, new Intent()
                .putExtra(WKMp4RecordActivity.SAVE_VIDEO_PATH, out.getAbsolutePath())).setup();
    }

    /** Grants what the activity asks for, the way the system answers its requests. */
    private static void grant(Activity activity, String permission, int requestCode) {
        // These assertions pin the request order: storage with code 0 first, then audio with code
        // 2. Asking in any other order fails here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        assertEquals(requestCode, request.requestCode);
        // The permission is granted in the shadow application before the callback is delivered, so
        // later permission checks agree with the result 0, which means granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow boardPicker(WKMp4RecordActivity activity) {
        grant(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        grant(activity, Manifest.permission.RECORD_AUDIO, 2);
        // Advancing the clock 100 ms lets the work posted after the grants run; the most recent
        // popup is then taken to be the board picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static RecordWriteLayout layout(Activity activity) {
        // The first child of the content frame is the root view the activity set.
        return (RecordWriteLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Lets the encoder threads post their results to the main thread until the condition holds (60 s at most). */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock because the encoder threads run in real time. Idling
        // the main looper between checks handles whatever those threads posted.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout, the failure message includes the text of the latest toast.
        assertTrue("timed out, last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /** The recorder's timeline is kept in its own fields. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField only searches the runtime class, not its superclasses, so the field
        // must be declared on the object's own class.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // The down time is always 0 and the event time is the given value, so a test controls the
        // intervals between its touches.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Draws a horizontal line from x 20 to x 100 at height y, with moves at 60 and 100 spread over
     * 30 ms of event time.
     */
    private static void line(View view, float y) {
        touch(view, MotionEvent.ACTION_DOWN, 20, y, 0);
        touch(view, MotionEvent.ACTION_MOVE, 60, y, 10);
        touch(view, MotionEvent.ACTION_MOVE, 100, y, 20);
        touch(view, MotionEvent.ACTION_UP, 100, y, 30);
    }

    private static void menuItem(RecordWriteLayout layout, int menuId, int index) {
        // Entries are picked by position inside the menu's item list; the calls below use index 1
        // of the pen menu for hand writing and index 2 for the eraser.
        ViewGroup items = (ViewGroup) layout.findViewById(menuId).findViewById(R.id.item_layout);
        items.getChildAt(index).performClick();
    }

    @Test
    public void opensAsksPermissionsShowsBoardsAndStopsAtThePenSdk() {
        WKMp4RecordActivity activity = open().get();
        PopupWindow picker = boardPicker(activity);
        assertTrue(picker.isShowing());
        RecordWriteLayout layout = layout(activity);

        // A down touch on the green board image is enough to select it.
        picker.getContentView().findViewById(R.id.img_greenBoard).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        View finish = picker.getContentView().findViewById(R.id.btn_finish);
        // the pen controller is made here; the pen SDK's Bluetooth UUID is blank, so it fails
        IllegalArgumentException blank = assertThrows(IllegalArgumentException.class, finish::performClick);
        assertEquals("Invalid UUID string: ", blank.getMessage());
        // what ran before it: green board, white pen, boards closed, controls shown
        assertFalse(picker.isShowing());
        assertTrue(activity.isSelectBackground);
        assertEquals(View.VISIBLE, layout.controlLayout.getVisibility());
        // The chosen board sets the layout's background to a ColorDrawable of this green.
        assertEquals(Color.parseColor("#23b373"), ((android.graphics.drawable.ColorDrawable) layout.getBackground()).getColor());
        assertEquals(Color.WHITE, layout.writeView.paintColor);
        // initSavePath never ran, so there is no recorder behind the record button
        layout.startRecordButton.performClick();
        assertEquals(activity.getString(R.string.wk_device_not_support_record_video), ShadowToast.getTextOfLatestToast());
        layout.writeView.stopRecording(); // nothing was recorded: nothing to stop
    }

    @Test
    public void recordsStrokesPagesAndSavesTheVideoWithItsTitle() throws Exception {
        WKMp4RecordActivity activity = open().get();
        boardPicker(activity);
        RecordWriteLayout layout = layout(activity);
        BaseWriteView board = layout.writeView;
        // behind the pen SDK: what the finish button does after creating the controller
        layout.initSavePath(out.getAbsolutePath());

        // A touch before recording starts only shows the prompt to start recording.
        touch(board, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertEquals(activity.getString(R.string.wk_toast_record), ShadowToast.getTextOfLatestToast());
        layout.startRecordButton.performClick();
        // Recording starts on encoder threads, so the test waits until the board reports that it
        // is recording.
        await(board::getIsRecording);
        assertEquals(View.VISIBLE, layout.saveActionView.getVisibility());

        menuItem(layout, R.id.pen_or_eraser, 1); // hand write
        menuItem(layout, R.id.pen_color_menu, 1); // red
        ((SeekBar) layout.findViewById(R.id.popup_draw_pen_seekbar)).setProgress(50);
        line(board, 40);
        Bitmap ink = board.getDrawingBitmap();
        // (60, 40) lies on the line. Two pixels below it is still red, and eight below is
        // transparent.
        assertEquals(RED, ink.getPixel(60, 40));
        assertEquals(RED, ink.getPixel(60, 42)); // width 5 (x1.4 pressure)
        assertEquals(0, Color.alpha(ink.getPixel(60, 48)));

        menuItem(layout, R.id.pen_or_eraser, 2); // eraser: the first 100 ms only decide on a pinch
        touch(board, MotionEvent.ACTION_DOWN, 70, 40, 0);
        // The 200 ms gap after the down event passes the 100 ms decision window, and the following
        // move erases along the line from x 70 to x 90.
        touch(board, MotionEvent.ACTION_MOVE, 70, 40, 200);
        touch(board, MotionEvent.ACTION_MOVE, 90, 40, 210);
        touch(board, MotionEvent.ACTION_UP, 90, 40, 220);
        // The erased middle of the line is cleared, while its start at x 30 is untouched.
        assertEquals(0, Color.alpha(ink.getPixel(80, 40)));
        assertEquals(RED, ink.getPixel(30, 40));
        WhiteboardRecorder recorder = board.recordController;
        // Maps each page number, starting from 1, to the strokes recorded on that page.
        Map<Integer, List<Object>> records = field(recorder, "pageRecords");
        assertEquals(2, records.get(1).size()); // the line and the eraser stroke
        menuItem(layout, R.id.pen_or_eraser, 1);
        board.setEraserMode(); // the eraser while finger writing is on: still one stroke
        touch(board, MotionEvent.ACTION_DOWN, 70, 60, 0);
        touch(board, MotionEvent.ACTION_MOVE, 90, 60, 200);
        touch(board, MotionEvent.ACTION_UP, 90, 60, 220);
        assertEquals(3, records.get(1).size());
        menuItem(layout, R.id.pen_or_eraser, 1);

        layout.findViewById(R.id.btn_nextPage).performClick(); // last page: asks to add one
        // Confirming the dialog adds page 2 and moves to it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_positiveButton).performClick();
        TextView pages = (TextView) layout.findViewById(R.id.tv_pageNum);
        assertEquals("2/2", pages.getText().toString());
        // The new page starts blank on the same bitmap.
        assertEquals(0, Color.alpha(ink.getPixel(30, 40)));
        layout.findViewById(R.id.btn_upPage).performClick(); // back to page 1: its strokes replayed
        assertEquals("1/2", pages.getText().toString());
        // Replaying page 1 restores both the line and the erased gap.
        assertEquals(RED, ink.getPixel(30, 40));
        assertEquals(0, Color.alpha(ink.getPixel(80, 40)));

        Thread.sleep(2100); // the record button ignores presses within 2 s (wall clock)
        layout.startRecordButton.performClick();
        // A second press of the record button pauses recording, and a third press resumes it.
        assertTrue(board.getIsPaused());
        touch(board, MotionEvent.ACTION_DOWN, 10, 10, 0); // still recording while paused
        Thread.sleep(2100);
        layout.startRecordButton.performClick();
        assertFalse(board.getIsPaused());
        board.resumeRecording(); // not paused: nothing to add to the paused time
        // totalPaused is in milliseconds and covers the pause of roughly 2.1 s; the upper bound
        // allows for slow runs.
        assertTrue(recorder.totalPaused >= 2000 && recorder.totalPaused < 10000);
        layout.findViewById(R.id.btn_nextPage).performClick(); // to page 2 after about 2 s of recording
        List<Object> flips = field(recorder, "flipRecords");
        // The flip records hold one entry per page change; the last entry is the flip just made.
        long flipTime = field(flips.get(flips.size() - 1), "startTime");
        assertTrue(flipTime >= 2000 && flipTime < 10000);
        List<Object> pageList = field(recorder, "pages");

        layout.saveActionView.performClick(); // pauses, asks for the title
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(board.getIsPaused());
        line(board, 80); // drawn in this second pause: at the time the pause began, the first pause left out
        List<Object> page2 = records.get(2);
        long strokeTime = field(page2.get(page2.size() - 1), "startTime");
        // The stroke's time is pinned to within a second after the flip, not to the wall-clock
        // time spent paused.
        assertTrue(strokeTime >= flipTime && strokeTime < flipTime + 1000);
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        save.findViewById(R.id.btn_submit).performClick();
        // An empty title is rejected and the dialog stays open.
        assertEquals(activity.getString(R.string.wk_notice_of_please_insert_title_first), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        ((EditText) save.findViewById(R.id.et_set_title)).setText(" Fractions ");
        save.findViewById(R.id.btn_submit).performClick();
        await(activity::isFinishing);

        assertFalse(save.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(out.getAbsolutePath(), result.getStringExtra(WKMp4RecordActivity.SAVE_VIDEO_PATH));
        // The title comes back with the surrounding spaces trimmed.
        assertEquals("Fractions", result.getStringExtra(WKMp4RecordActivity.SAVE_VIDEO_TITLE));
        // A video file with content was written at the requested path.
        assertTrue(out.isFile());
        assertTrue(out.length() > 0);
        assertNotNull(field(pageList.get(0), "records")); // each page kept its strokes
        assertNotNull(field(pageList.get(1), "records"));
    }

    @Test
    public void permissionsDeniedForGoodCloseAndDeniedOnceAskAgainWithReason() {
        WKMp4RecordActivity activity = open().get();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With rationale allowed, a denial counts as a first refusal and not a permanent one.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        activity.onRequestPermissionsResult(0, new String[]{storage}, new int[]{-1});
        // denied once: the reason is shown, confirming asks again under the same request code
        android.app.AlertDialog reason = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wk_play_lib_storage_permission_needed),
                shadowOf(reason).getMessage().toString());
        shadowOf(activity).getLastRequestedPermission(); // the first request
        reason.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the reason re-requests the permission with the same code 0.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());

        // denied for good ("don't ask again"): toast and the screen closes
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        // Once rationale is no longer allowed, the same denial counts as permanent.
        activity.onRequestPermissionsResult(0, new String[]{storage}, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wk_play_lib_storage_permisiion_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingWithoutAResult() {
        WKMp4RecordActivity activity = open().get();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Cancelling the exit dialog dismisses it and keeps the screen open.
        exit.findViewById(R.id.btn_exit_cancle).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        layout(activity).findViewById(R.id.btn_back).performClick();
        // The layout's back button reopens the same exit dialog that system back opened.
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_exist_submit).performClick();
        assertTrue(activity.isFinishing());
        // Leaving through the exit dialog returns RESULT_CANCELED, with no video in the result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        WKMp4RecordActivity other = open().get();
        PopupWindow picker = boardPicker(other);
        other.onBackPressed(); // with the boards open, back closes them and the screen
        assertFalse(picker.isShowing());
        assertTrue(other.isFinishing());
    }
}
