package me.nereo.multi_image_selector.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Image helpers of the clipper. */
public class ToolUtils {

    /** The rotation the file's EXIF data asks for (0, 90, 180 or 270); 0 for no path or no data. */
    public static int readPictureDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            // A missing orientation tag reads as ORIENTATION_NORMAL. That case, and the flipped or
            // transposed values, all give 0.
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
            // An unreadable file counts as unrotated.
            return 0;
        }
    }

    /** The bitmap turned by angle degrees; the same bitmap when there is nothing to turn. */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // For a multiple of 360 (0, 360, -360, ...) the input itself comes back, not a copy. A
        // caller that recycles the source must check whether the result is the same object.
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The result is a new, filtered bitmap. For 90 and 270 its width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Writes the bitmap as dir/name in JPEG (the folder is made when missing); false on failure. */
    public static boolean SaveImageToJPEG(Bitmap bitmap, String dir, String name, int quality) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        // If the folder is missing and cannot be made, nothing is written.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // An existing file of that name is overwritten.
            out = new FileOutputStream(new File(folder, name));
            // quality is passed to compress (0 to 100), and compress's result is returned.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed even after a failure, and an error on closing is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
