/*
 * Robolectric tests for the image picker and the avatar clipper. setUp puts four rows into the
 * MediaStore, writes a JPEG at each row's path and then deletes the file of one row. Each test
 * starts MultiImageSelectorActivity or ClipImageActivity with a chosen Intent and taps the views
 * it finds by their place in the layout. It then reads the result code, the result Intent and any
 * toast through the Robolectric shadows.
 */
package me.nereo.multi_image_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Picking images (MediaStore listing, single / multi, camera) and clipping an avatar. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerAndClipTest {
    /**
     * Paths of the images whose file exists, newest first, so files[2] is img3. When the camera
     * cell is shown, files[k] sits at grid position k + 1.
     */
    private final ArrayList<String> files = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // newest first: img0, img1, a row whose file is gone (not listed), img2
        for (int i = 0; i < 4; i++) {
            // The dates fall as i rises (img0 gets 100, img3 gets 97), so a listing sorted newest
            // first follows the loop order.
            String path = mediaImage("img" + i + ".jpg", 100 - i);
            // The row stays in the MediaStore after its file is deleted, which lets the tests
            // check that the picker leaves it out.
            if (i == 2) new File(path).delete();
            else files.add(path);
        }
    }

    /** A MediaStore image: a row, then the file at the row's path; returns that path. */
    private static String mediaImage(String name, long dateAdded) throws Exception {
        // The provider assigns the DATA path; the JPEG is then written at that path so the picker
        // lists a file it can decode.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear(); // the provider stamps date_added with the insert's second, so it is set after
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        resolver.update(row, values, null, null);
        String path = dataOf(resolver, row);
        writeJpeg(path, 200, 100);
        return path;
    }

    private static void writeJpeg(String path, int w, int h) throws Exception {
        // The parent folder of the provider's path may not exist yet.
        new File(path).getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Returns the file path held in the DATA column of the row the uri names; the uri must name an
     * existing row.
     */
    private static String dataOf(ContentResolver resolver, Uri uri) {
        Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        String path = row.getString(0);
        row.close();
        return path;
    }

    private static ActivityController<MultiImageSelectorActivity> picker(Intent intent) {
        // setup() takes the activity through create, start and resume. The tests read the grid
        // straight after, so they rely on the listing being filled by then.
        return Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup();
    }

    private static GridView grid(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Relies on the layout: the content view's first child is a LinearLayout whose child 1 is
        // the grid and whose child 0 is the done button.
        return (GridView) ((LinearLayout) content.getChildAt(0)).getChildAt(1);
    }

    private static void click(GridView grid, int position) {
        // Passes a null view and uses the adapter position as the id too. Position 0 is the camera
        // cell whenever show_camera is set.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void multiPickKeepsPreselectionHonoursMaxAndReturnsPaths() {
        // as SendHomeWork / SendNotice start it: literal keys, camera offered, max count, preselection
        Intent intent = new Intent().putExtra("show_camera", true).putExtra("select_count_mode", 1)
                .putExtra("max_select_count", 2).putExtra("default_list", new ArrayList<String>(Arrays.asList(files.get(2))));
        MultiImageSelectorActivity activity = picker(intent).get();
        GridView grid = grid(activity);
        // Three cells, not four, because the row whose file was deleted is not shown.
        assertEquals(1 + 3, grid.getAdapter().getCount()); // camera cell + existing images

        // The preselected files[2] already counts, so this makes 2 of the maximum 2.
        click(grid, 1); // files[0]: 2 of 2
        click(grid, 2); // files[1]: over the maximum, refused
        assertEquals(activity.getString(R.string.wk_mis_max_reached, 2), ShadowToast.getTextOfLatestToast());
        click(grid, 3); // files[2]: the preselected one, deselected
        click(grid, 2); // files[1] now fits
        ((LinearLayout) grid.getParent()).getChildAt(0).performClick(); // done

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The paths come back in the order they were picked, and the deselected preselection is no
        // longer among them.
        assertEquals(Arrays.asList(files.get(0), files.get(1)),
                shadow.getResultIntent().getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singlePickReturnsTheTappedImageAndBackReturnsNothing() {
        // No camera cell here, so grid position 1 is files[1]. The whole list is preselected, yet
        // in single mode the result holds only the tapped image.
        MultiImageSelectorActivity activity = picker(new Intent()
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE)
                .putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, new ArrayList<String>(files))).get();
        click(grid(activity), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(files.get(1)),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));

        MultiImageSelectorActivity cancelled = picker(new Intent().putExtra("select_count_mode", 0)).get();
        // Back sets no result, so the activity finishes with the default RESULT_CANCELED and no
        // Intent.
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void cameraCellTakesAPhotoIntoMediaStoreAndReturnsIt() throws Exception {
        // No activity resolves ACTION_IMAGE_CAPTURE yet, so tapping the camera cell only shows the
        // no-camera toast.
        MultiImageSelectorActivity noCamera = picker(new Intent().putExtra("show_camera", true)).get();
        click(grid(noCamera), 0);
        assertEquals(noCamera.getString(R.string.wk_mis_no_camera), ShadowToast.getTextOfLatestToast());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registering a resolvable capture activity lets the picker start the camera for a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MultiImageSelectorActivity activity = picker(new Intent().putExtra("show_camera", true)
                .putExtra("select_count_mode", 0)).get();
        click(grid(activity), 0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The picker hands the camera a MediaStore row as EXTRA_OUTPUT; the row's DATA path is
        // where the photo must be written.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String photo = dataOf(activity.getContentResolver(), output);
        writeJpeg(photo, 40, 40); // the camera app stores the shot
        // The result Intent is null, so the picker has to take the photo's path from the uri it
        // created itself.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(photo), shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void clipWritesTheFramedSquareAndReturnsItsPath() throws Exception {
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class,
                new Intent().putExtra("path", files.get(0))).setup().get();
        activity.findViewById(R.id.commit).performClick();
        // Commit writes the crop to this fixed path under external storage, whichever image was
        // opened.
        String expected = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.sampleapp/temp/temp_crop_image.jpg";
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(expected, shadowOf(activity).getResultIntent().getStringExtra("crop_image"));
        // After one commit the button stays disabled.
        assertFalse(activity.findViewById(R.id.commit).isEnabled());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(expected, bounds);
        // The crop frame is the clip view's width minus a 20 dp margin on each side. For example,
        // a 480-pixel view at density 1.5 has 30-pixel margins, so the saved square is 420 by 420.
        int frame = activity.findViewById(R.id.id_clipimage).getWidth() - 2 * Math.round(20 * activity.getResources().getDisplayMetrics().density);
        assertEquals(frame, bounds.outWidth);
        assertEquals(frame, bounds.outHeight);
    }

    @Test
    public void clipWithoutPathOpensAndBackCancels() {
        // With no path extra the activity still opens. Its back button then finishes it with no
        // result set.
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
