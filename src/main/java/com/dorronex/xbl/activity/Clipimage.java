package com.dorronex.xbl.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorronex.xbl.R;
import com.dorronex.xbl.util.LocalBroadcast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the input image to aspectX:aspectY (centred, the largest such area), shows it, and on
 * confirm writes it as JPEG to outputPath and sends RECEIVE_CLIP_HEADIMG.
 */
public class Clipimage extends Activity implements View.OnClickListener {
    private static final String KEY_ASPECT_X = "aspectX";
    private static final String KEY_ASPECT_Y = "aspectY";
    private static final String KEY_INPUT = "inputPath";
    private static final String KEY_OUTPUT = "outputPath";

    private Bitmap clipped;
    private String outputPath;

    public static Builder prepare() {
        return new Builder();
    }

    public static class Builder {
        private final Intent intent = new Intent();

        public Builder aspectX(int x) {
            intent.putExtra(KEY_ASPECT_X, x);
            return this;
        }

        public Builder aspectY(int y) {
            intent.putExtra(KEY_ASPECT_Y, y);
            return this;
        }

        public Builder inputPath(String path) {
            intent.putExtra(KEY_INPUT, path);
            return this;
        }

        public Builder outputPath(String path) {
            intent.putExtra(KEY_OUTPUT, path);
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, Clipimage.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        outputPath = intent.getStringExtra(KEY_OUTPUT);
        clipped = clip(intent.getStringExtra(KEY_INPUT), intent.getIntExtra(KEY_ASPECT_X, 1), intent.getIntExtra(KEY_ASPECT_Y, 1));
        if (clipped == null || outputPath == null) {
            finish();
            return;
        }
        setContentView(R.layout.clipimage);
        ((ImageView) findViewById(R.id.iv_clip)).setImageBitmap(clipped);
        findViewById(R.id.tv_clip_confirm).setOnClickListener(this);
        findViewById(R.id.tv_clip_cancel).setOnClickListener(this);
    }

    private static Bitmap clip(String path, int ax, int ay) {
        // Large camera pictures are decoded at a power-of-two fraction, longest side under 2560 px.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = 1;
        while (Math.max(opt.outWidth, opt.outHeight) / (opt.inSampleSize * 2) >= 1280) {
            opt.inSampleSize *= 2;
        }
        opt.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(path, opt);
        if (src == null) {
            return null;
        }
        int w = src.getWidth(), h = src.getHeight();
        int cw = w, ch = (int) ((long) w * ay / ax);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * ax / ay);
        }
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clip_confirm) {
            try {
                File out = new File(outputPath);
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                clipped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                LocalBroadcast.getLocalBroadcast(this).sendBroadcast(new Intent("RECEIVE_CLIP_HEADIMG"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
