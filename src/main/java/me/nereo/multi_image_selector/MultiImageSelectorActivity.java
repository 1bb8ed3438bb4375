/*
 * Builds its screen in code: a done button above a three-column grid backed by an anonymous
 * adapter over images. Paths are read once from MediaStore in onCreate. The adapter reads selected
 * for check marks, the button label reads it for its count, and returnResult sends it back as is.
 * When the camera cell is shown, grid positions are shifted by one, and onCellClick and getItem
 * both apply that offset. A photo's path is read back from the MediaStore entry created before the
 * capture.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images (MediaStore) in a grid. Single mode returns the tapped image; multi
 * mode toggles up to the maximum count and returns them with the done button. Optionally the
 * first cell takes a photo with the camera. Result: RESULT_OK with the paths under EXTRA_RESULT.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    /**
     * Paths of existing image files, in the order the grid shows them after the optional camera
     * cell.
     */
    private final ArrayList<String> images = new ArrayList<String>();
    /**
     * Chosen paths in the order they were picked. In multi mode it may start with the defaults
     * from the intent, and it is the list the done button returns.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private boolean showCamera;
    private int mode;
    private int maxCount;
    private Button doneButton;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        Serializable defaults = intent.getSerializableExtra(EXTRA_DEFAULT_SELECTED_LIST);
        // Defaults are copied as given, each element through String.valueOf; in single mode they
        // are ignored.
        if (mode == MODE_MULTI && defaults instanceof List) {
            for (Object path : (List<?>) defaults) {
                selected.add(String.valueOf(path));
            }
        }
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneButton = new Button(this);
        doneButton.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(selected);
            }
        });
        root.addView(doneButton);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });
        // Height 0 with weight 1 lets the grid take all the height left under the button.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // The label is the done text followed by (selected/maximum), for example (2/9); it is set
        // in single mode too, where the button is hidden.
        updateDoneButton();
    }

    /** Images newest first; rows whose file is gone are left out. */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void onCellClick(int position) {
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        // With the camera cell at position 0, grid position 4 maps to images index 3.
        String path = images.get(showCamera ? position - 1 : position);
        // Single mode finishes at once with just this path and leaves selected untouched.
        if (mode == MODE_SINGLE) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(path);
            returnResult(one);
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.wk_mis_max_reached, maxCount), Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        // Redraws the cells so each check box follows selected, then refreshes the count.
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.wk_mis_done) + "(" + selected.size() + "/" + maxCount + ")");
    }

    private void openCamera() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // the photo goes to a new MediaStore entry, whose file path is returned
        cameraUri = capture.resolveActivity(getPackageManager()) == null ? null
                : getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        // cameraUri is null both when no app handles the capture intent and when the MediaStore
        // insert fails; in either case no camera is started.
        if (cameraUri == null) {
            Toast.makeText(this, R.string.wk_mis_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        // EXTRA_OUTPUT makes the camera app write the full image into the new entry instead of
        // returning a thumbnail.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(capture, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, or arriving with no capture entry stored, are ignored.
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // A cancelled or failed capture deletes the empty entry inserted in openCamera, so it
            // does not stay in MediaStore.
            getContentResolver().delete(cameraUri, null, null);
            return;
        }
        Cursor cursor = getContentResolver().query(cameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    // The photo is returned right away. In single mode it replaces any selection;
                    // in multi mode it is added to the current picks.
                    if (mode == MODE_SINGLE) {
                        selected.clear();
                    }
                    selected.add(cursor.getString(0));
                    returnResult(selected);
                }
            } finally {
                cursor.close();
            }
        }
    }

    private void returnResult(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        finish();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // null marks the camera cell, which getView checks for.
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is a third of the grid's width, to match the three columns; 240 pixels is
            // used before the grid has a width.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            FrameLayout cell = new FrameLayout(MultiImageSelectorActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            String path = (String) getItem(position);
            if (path == null) {
                TextView camera = new TextView(MultiImageSelectorActivity.this);
                camera.setText(R.string.wk_mis_camera);
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(Color.DKGRAY);
                camera.setTextColor(Color.WHITE);
                cell.addView(camera);
                return cell;
            }
            ImageView image = new ImageView(MultiImageSelectorActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image);
            // Picasso decodes the file at cell size and crops it to fill the square, off the main
            // thread.
            Picasso.with(MultiImageSelectorActivity.this).load(new File(path)).resize(size, size).centerCrop().into(image);
            if (mode == MODE_MULTI) {
                CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
                check.setChecked(selected.contains(path));
                // The check box only shows state: it is made unclickable and unfocusable so the
                // grid still receives the tap and onCellClick does the toggling.
                check.setClickable(false);
                check.setFocusable(false);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            return cell;
        }
    };
}
