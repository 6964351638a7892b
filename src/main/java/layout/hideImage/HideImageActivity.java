/*
 * Builds its layout in code: a column of two previews of equal height plus a save button, with a
 * full-size fragment container laid over them. That container hosts both the picker and the
 * finished screen. The flow runs from pickImages to setImages on a two-item result, then make,
 * which blends on a background thread through blendAndSave and returns to onMade on the UI thread.
 * surfacePath and hiddenPath carry the choice between these steps, and make refuses to run until
 * both are set.
 */
package layout.hideImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import analytics.GifToolAnalytics;
import app.album.ImagePickerKt;
import callback.ResultCallback;

/**
 * Hides one picture inside another: the user picks two pictures, the first is what shows on a white
 * background, the second what shows on a black one. BitmapPixelUtil.blendBitmaps makes the PNG, which
 * is saved in the hidden-image folder and shown in MyHideIamgeFinishFragment (share).
 */
public class HideImageActivity extends AppCompatActivity {
    private static final String TAG = "HideImageActivity";

    public ImageView surfaceView;
    public ImageView hiddenView;
    public Button makeButton;
    public String surfacePath;
    public String hiddenPath;
    /**
     * Read from the launching intent's extras. It may be null, so every use is guarded.
     */
    private GifToolAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = GifToolAnalytics.fromBundle(getIntent().getExtras());
        FrameLayout root = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        surfaceView = new ImageView(this);
        hiddenView = new ImageView(this);
        // Each preview gets the background the class comment assigns to its picture.
        surfaceView.setBackgroundColor(0xFFFFFFFF);
        hiddenView.setBackgroundColor(0xFF000000);
        column.addView(surfaceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(hiddenView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        makeButton = new Button(this);
        makeButton.setText(R.string.ui_save);
        column.addView(makeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the column so it lies on top, and fragments placed in it cover the previews.
        FrameLayout container = new FrameLayout(this);
        // getContainerId supplies the id here and in the picker and finish calls, so all of them
        // target this same view.
        container.setId(getContainerId());
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        surfaceView.setOnClickListener(v -> pickImages());
        hiddenView.setOnClickListener(v -> pickImages());
        makeButton.setOnClickListener(v -> make());
        // Only on a fresh start, so recreating the activity does not open the picker again.
        if (savedInstanceState == null) {
            pickImages();
        }
    }

    public int getContainerId() {
        return R.id.topfragment_container;
    }

    /** Picks the two pictures: the first shows on white, the second on black. */
    public void pickImages() {
        ImagePickerKt.createImagePickerFragment(getContainerId(), this, getString(R.string.choosepic),
                new ResultCallback<List<ItemIsStringOrVideo>>() {
                    @Override
                    public void onResult(List<ItemIsStringOrVideo> result) {
                        // Any other outcome, including null or a different count, leaves the
                        // current pictures and paths unchanged.
                        if (result != null && result.size() == 2) {
                            // The first picked item becomes the surface picture and the second the
                            // hidden one.
                            setImages(result.get(0).getmUrl(), result.get(1).getmUrl());
                        }
                    }
                }, R.string.next, 2, 2, true, false, false);
    }

    public void setImages(String surface, String hidden) {
        surfacePath = surface;
        hiddenPath = hidden;
        // Decodes at full size on the UI thread. A file that can't be decoded gives null and an
        // empty preview, while its path is still stored.
        surfaceView.setImageBitmap(BitmapFactory.decodeFile(surface));
        hiddenView.setImageBitmap(BitmapFactory.decodeFile(hidden));
    }

    /** Blends the two pictures in the background, saves the PNG and opens the finished screen. */
    public void make() {
        // Both paths come from setImages, and they are null until the first successful pick.
        if (surfacePath == null || hiddenPath == null) {
            Toast.makeText(this, R.string.choosepic, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled until the result comes back, so repeated taps can't start a second blend.
        makeButton.setEnabled(false);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String path = blendAndSave(surfacePath, hiddenPath);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enabled after both success and failure, since onMade handles a null
                        // path.
                        makeButton.setEnabled(true);
                        onMade(path);
                    }
                });
            }
        });
    }

    /** Returns the saved PNG's path, or null when a picture can't be read or the blend fails. */
    public String blendAndSave(String surface, String hidden) {
        try {
            Bitmap top = BitmapFactory.decodeFile(surface);
            Bitmap bottom = BitmapFactory.decodeFile(hidden);
            // decodeFile returns null for a file that is unreadable or not an image, and that ends
            // the blend here with null.
            if (top == null || bottom == null) {
                return null;
            }
            // The hidden picture is stretched to exactly the surface's width and height, ignoring
            // its aspect ratio. Example: with an 800x600 surface, a 400x400 hidden picture becomes
            // 800x600.
            if (bottom.getWidth() != top.getWidth() || bottom.getHeight() != top.getHeight()) {
                bottom = Bitmap.createScaledBitmap(bottom, top.getWidth(), top.getHeight(), true);
            }
            // Mutable ARGB_8888 copies give blendBitmaps editable 32-bit pixels whatever config
            // the decoder chose.
            Bitmap result = BitmapPixelUtil.blendBitmaps(top.copy(Bitmap.Config.ARGB_8888, true),
                    bottom.copy(Bitmap.Config.ARGB_8888, true), this, null);
            if (result == null) {
                return null;
            }
            // The millisecond timestamp gives each save its own name, so earlier results are not
            // overwritten.
            File file = new File(FileUtils.getHideLocationDir(this), "hide_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value is ignored and every pixel, alpha
                // included, is kept as blended.
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
            return null;
        }
    }

    public void onMade(String path) {
        if (path == null) {
            // A null path records a failure result and shows save_fail, and the finished screen
            // does not open.
            if (analytics != null) analytics.logResult("failure");
            Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (analytics != null) analytics.trackFileResult(path);
        // Decodes the bounds only, reading the width and height without allocating pixels, to fill
        // the item's hqSize.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        MyEmojiItem item = new MyEmojiItem();
        // The medium and high quality urls both point at the same local file.
        item.mdImageUrl = path;
        item.hqImageUrl = path;
        item.fileExt = "png";
        item.hqSize = new MySize(o.outWidth, o.outHeight);
        // The finished screen opens in the overlay container, on top of the previews.
        MyHideIamgeFinishFragment.showInContainer(this, getContainerId(), item, "hide_image");
    }
}
