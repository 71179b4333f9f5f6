/*
 * Crop screen: startActivity passes the source path and target size as extras, onCreate decodes
 * and shows the picture, and the OK button runs clip, which crops through cropCenter, writes a PNG
 * into the cache directory and finishes with its path. Cancel, a file that cannot be decoded, or a
 * failed write each finish with RESULT_CANCELED and no extra.
 */
package com.platform.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivino.GameTemplate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a picture and, on OK, crops its centre to the asked width : height, scales it to that
 * size and returns the new file's path as the String extra "crop_image".
 */
public class ClipImageActivity extends Activity {
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_WIDTH = "width";
    private static final String EXTRA_HEIGHT = "height";
    public static final String RESULT_PATH = "crop_image";

    /**
     * Decoded once in onCreate and used by clip; it is non-null whenever the buttons are wired,
     * because a null decode finishes before they are set up.
     */
    private Bitmap source;

    public static void startActivity(Activity activity, String path, int w, int h, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_WIDTH, w);
        intent.putExtra(EXTRA_HEIGHT, h);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_layout);
        source = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH));
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(source);
        ((FrameLayout) findViewById(R.id.clipImageLayout)).addView(image);
        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clip();
            }
        });
    }

    private void clip() {
        int w = getIntent().getIntExtra(EXTRA_WIDTH, 0);
        int h = getIntent().getIntExtra(EXTRA_HEIGHT, 0);
        // A missing or non-positive size falls back to a square of the shorter side, e.g. a 1200 x
        // 800 source gives 800 x 800.
        if (w <= 0 || h <= 0) {
            w = h = Math.min(source.getWidth(), source.getHeight());
        }
        Bitmap clipped = cropCenter(source, w, h);
        // The millisecond timestamp gives each output its own name, so a path handed back earlier
        // is not overwritten by a later crop.
        File out = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            clipped.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, out.getAbsolutePath()));
        finish();
    }

    /**
     * The largest centred part of the bitmap with the ratio w : h, scaled to w x h.
     */
    public static Bitmap cropCenter(Bitmap bitmap, int w, int h) {
        int cw = bitmap.getWidth();
        // Try the full width first: ch = cw * h / w. Example: a 1000 x 800 bitmap with target 400
        // x 300 gives ch = 750, which fits, so the crop is 1000 x 750 at offset (0, 25).
        int ch = cw * h / w;
        // Too tall for the bitmap, so use the full height and derive the width: 1000 x 600 with
        // 400 x 300 gives ch = 750 > 600, so ch = 600, cw = 800, offset (100, 0).
        if (ch > bitmap.getHeight()) {
            ch = bitmap.getHeight();
            cw = ch * w / h;
        }
        Bitmap part = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cw) / 2, (bitmap.getHeight() - ch) / 2, cw, ch);
        return Bitmap.createScaledBitmap(part, w, h, true);
    }
}
