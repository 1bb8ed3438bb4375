/*
 * Lets the user crop one image: it opens the file named by the path extra, rotates it with
 * ToolUtils by the degree read from that file, and shows it in a ClipImageLayout. Back returns
 * RESULT_CANCELED; commit clips, saves the crop as a JPEG at quality 100 under the SD card path,
 * and returns that file path in the crop_image extra with RESULT_OK.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import me.nereo.multi_image_selector.utils.ToolUtils;
import me.nereo.multi_image_selector.view.ClipImageLayout;

public class ClipImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        // A missing extra makes filename null, replacing the empty default.
        filename = getIntent().getStringExtra("path");
        clipImage = (ClipImageLayout) findViewById(R.id.id_clipimage);

        //获取图片，并按照图片记录的角度修正方向
        Bitmap image = ToolUtils.rotaingImageView(ToolUtils.readPictureDegree(filename), BitmapFactory.decodeFile(filename));

        clipImage.setImageBitmap(image);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mSubmitButton = (Button) findViewById(R.id.commit);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so further taps cannot clip and save again before the activity
                // finishes.
                mSubmitButton.setEnabled(false);
                Bitmap bitmap = clipImage.clip();

                String cropDir = ToolUtils.getSDCardPath() + "/.sampleapp/temp";
                // The name is fixed, so each crop overwrites the previous one in the same folder.
                ToolUtils.SaveImageToJPEG(bitmap, cropDir, "temp_crop_image.jpg", 100);

                Intent data = new Intent();
                data.putExtra("crop_image", cropDir + "/temp_crop_image.jpg");
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

    }

    private Button mSubmitButton;
    private ClipImageLayout clipImage;
    private String filename = "";
}
