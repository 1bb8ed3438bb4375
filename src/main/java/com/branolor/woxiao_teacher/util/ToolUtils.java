/*
 * Gathers static helpers used across the app: files and folders on storage, app and OS versions,
 * notification sound, clipboard, screen units, picture decoding, scaling, rotating and JPEG
 * saving, avatar paths, class names from numeric codes, and list and dialog views. The methods
 * that write files call createFolder first. The stream-based ones close their streams through
 * closeQuietly in finally blocks. The only static data are the log tag and the grade-name table,
 * so no state is kept between calls.
 */
package com.branolor.woxiao_teacher.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao_teacher.MyApp;
import com.branolor.woxiao_teacher.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 常用工具
 */
public class ToolUtils {

    private static final String TAG = "ToolUtils";

    /** Grade names by the phone-side grade number (appSectID) that starts a class code. */
    private static final String[] GRADE_NAMES = {"", "一年级", "二年级", "三年级", "四年级", "五年级",
            "六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三"};

    // ---- storage ----

    public static boolean existSDcard() {
        // Only the fully mounted state counts, so read-only media or a removed card give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * @return true when the folder exists afterwards
     */
    public static boolean createFolder(String path) {
        File dir = new File(path);
        // Short-circuits so that an existing folder is accepted as it is. mkdirs also builds
        // missing parents, and it returns false when it fails or when the path is already a file.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyFile(File src, String dir, String fileName) {
        // The target folder must exist before the output stream is opened there.
        if (!createFolder(dir)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(new File(dir, fileName));
            // Copies in 8 KB chunks and writes only the n bytes each read returned, so the last
            // partial chunk is not padded.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "copyFile " + src + ": " + e);
            return false;
        } finally {
            // Both streams are closed on every path, and closeQuietly skips the one that may still
            // be null when opening failed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean delteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Deletes the pictures in a folder and then the folder itself.
     */
    public static void deleteAllPhoto(String dir) {
        File folder = new File(dir);
        // listFiles gives null for a missing or unreadable folder, and then nothing is deleted.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subfolders are skipped. Deleting a folder fails while anything is left in it, so
                // a subfolder keeps the outer folder in place.
                if (f.isFile() && !f.delete()) {
                    LogUtil.e(TAG, "cannot delete " + f);
                }
            }
        }
        // The result is ignored, and the folder remains if any entry in it could not be removed.
        folder.delete();
    }

    public static boolean deletePhotoAtPathAndName(String dir, String fileName) {
        return new File(dir, fileName).delete();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    // ---- versions ----

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAPPVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAPPVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---- sound, clipboard, screen ----

    /**
     * Plays the default notification sound once.
     */
    public static void getMsgRingtone(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getRingtone can return null when no sound can be resolved for the URI, hence the check.
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // Same rounding the other way: 5 px at density 1.5 is 3.33, plus 0.5 truncates to 3 dp.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- pictures ----

    /**
     * Reads a picture file scaled down by a power of two until it fits the screen.
     */
    public static Bitmap cropBitmap(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int sample = 1;
        // Doubles the sample while one more halving would still reach the screen size on either
        // side. For a 4000x3000 photo on a 1080x1920 screen, 4000/2 = 2000 ≥ 1080 gives 2; then
        // 1000 < 1080 and 750 < 1920, so it stops at 2 and decodes 2000x1500. An unreadable file
        // reports a width of -1, so the loop does not run.
        while (options.outWidth / (sample * 2) >= dm.widthPixels
                || options.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The second pass decodes the pixels at that sample, and gives null when the file is not a
        // decodable picture.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A received chat picture scaled down, keeping its proportions, so that neither side is
     * longer than half the screen width.
     */
    public static Bitmap cropChatImageToBitmap(Context context, Bitmap bitmap) {
        int max = getScreenWidth(context) / 2;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= max) {
            // A picture that already fits comes back as a new immutable ARGB_8888 copy, not as the
            // bitmap passed in.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // One factor for both sides keeps the proportions. A 1200x800 picture on a 720-wide screen
        // gives max 360 and scale 0.3, so the result is 360x240. Math.max keeps a very thin side
        // from rounding to 0 pixels.
        float scale = (float) max / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * @return true when the JPEG file was written
     */
    public static boolean SaveImageToJPEG(Bitmap bitmap, String dir, String fileName, int quality) {
        if (bitmap == null || !createFolder(dir)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // compress reports whether encoding succeeded. quality is the JPEG quality from 0 to
            // 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "SaveImageToJPEG " + fileName + ": " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * @return the rotation (0, 90, 180 or 270) recorded in a JPEG's EXIF data
     */
    public static int readPictureDegree(String path) {
        try {
            // A missing tag reads as normal. Any value other than the three rotations, such as a
            // mirrored orientation, gives 0, and so does a file whose EXIF cannot be read.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap with the matrix returns a new bitmap sized to the rotated bounds, so 90 or
        // 270 swaps width and height. The last argument turns on filtering for smoother edges.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // ---- icons ----

    /**
     * The avatar file that MyHttpHandler.getIcon writes: &lt;iconDir&gt;/icon_&lt;type&gt;_&lt;id&gt;.jpg
     * (type 1 teacher, 0 family).
     */
    public static File getIconToFile(Context context, String iconDir, int userType, int userID) {
        // The context is not used, and the path depends only on folder, type and id: type 1 with
        // id 25 gives icon_1_25.jpg.
        return new File(iconDir, "icon_" + userType + "_" + userID + ".jpg");
    }

    public static Uri getIconToUri(Context context, String iconDir, int userType, int userID) {
        // Wraps that same path as a file URI.
        return Uri.fromFile(getIconToFile(context, iconDir, userType, userID));
    }

    /**
     * @return the id of the mipmap resource of that name, 0 when there is none
     */
    public static int getMipMap_RID(String name) {
        Context context = MyApp.getInstance();
        // Looks the name up at run time through the application instance, so callers need no
        // context.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    // ---- class names ----

    /**
     * A class code is the section (appSectID) followed by the class id (classID): two digits of
     * grade and two of class number, e.g. 10401 = "四年级1班", 20701 = "七年级1班".
     */
    public static String convetSectName(int classCode) {
        // Takes the two digits above the class number as the grade: 10312 gives 103 % 100 = 3
        // (三年级) and class 12, so the result is 三年级12班.
        int grade = classCode / 100 % 100;
        // Grades outside 1 to 12 fall back to the bare number, so 0 gives "0年级" and 15 gives
        // "15年级".
        String gradeName = grade > 0 && grade < GRADE_NAMES.length ? GRADE_NAMES[grade] : grade + "年级";
        return gradeName + (classCode % 100) + "班";
    }

    /**
     * The class name from its code, with the school's own name for it in brackets when there is
     * one, e.g. "四年级1班(火箭班)".
     */
    public static String convertClassName(int classCode, String cuClassName) {
        String name = convetSectName(classCode);
        // A null, empty or all-space school name adds nothing. Otherwise the trimmed name goes in
        // brackets.
        if (cuClassName == null || "".equals(cuClassName.trim())) {
            return name;
        }
        return name + "(" + cuClassName.trim() + ")";
    }

    // ---- views ----

    /**
     * Lays a hint over the content that the list shows while it is empty.
     */
    public static void setEmptyViewHint(Activity activity, ListView listView, String hint) {
        // Inflated without a parent, then added over the whole activity content. setEmptyView then
        // shows it only while the list's adapter is empty.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.item_emptyview, null);
        TextView content = (TextView) emptyView.findViewById(R.id.id_item_emptyview_tv_content);
        content.setText(hint);
        activity.addContentView(emptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
    }

    public static Dialog getProgressDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // The dialog is only built here, not shown. Tapping outside does not close it, but the
        // back key still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Close failures are dropped so that cleanup in a finally block does not replace the result
     * already computed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more to do with a stream that will not close
            }
        }
    }
}
