/* Replacement for the maker's cropper module, which no registry serves, in a plain form: shows the
 * input image, turns it right on request, and on confirm writes it, cut to the asked aspect ratio
 * about its centre, as JPEG to the output path and returns RESULT_OK. Cancel and back return
 * RESULT_CANCELED. Layout and ids come from this package's R (activity_cropper). */
package com.youdao.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity implements View.OnClickListener {

    private static final String EXTRA_INPUT = "input";
    private static final String EXTRA_OUTPUT = "output";
    private static final String EXTRA_ASPECT_X = "aspectX";
    private static final String EXTRA_ASPECT_Y = "aspectY";

    /**
     * Larger images are decoded at a smaller sample size.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    private ImageView mImageView;
    private Bitmap mBitmap;

    public static class Builder {
        private Uri mInput;
        private String mOutput;
        private int mAspectX;
        private int mAspectY;

        public Builder setInput(Uri input) {
            mInput = input;
            return this;
        }

        public Builder setInput(String path) {
            mInput = Uri.fromFile(new File(path));
            return this;
        }

        public Builder setOutput(String path) {
            mOutput = path;
            return this;
        }

        /**
         * No output size is asked for, so there is nothing to scale to; the image keeps its size.
         */
        public Builder setScale(boolean scale) {
            return this;
        }

        public Builder setAspect(int x, int y) {
            mAspectX = x;
            mAspectY = y;
            return this;
        }

        public void startCrop(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, CropActivity.class);
            intent.putExtra(EXTRA_INPUT, mInput);
            intent.putExtra(EXTRA_OUTPUT, mOutput);
            intent.putExtra(EXTRA_ASPECT_X, mAspectX);
            intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        mImageView = (ImageView) findViewById(R.id.ImageView_image);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.crop_revise).setOnClickListener(this);
        findViewById(R.id.rotate_right).setOnClickListener(this);
        findViewById(R.id.crop_confirm).setOnClickListener(this);

        mBitmap = decode((Uri) getIntent().getParcelableExtra(EXTRA_INPUT));
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mImageView.setImageBitmap(mBitmap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rotate_right) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
            mImageView.setImageBitmap(mBitmap);
        } else if (id == R.id.crop_confirm) {
            if (save()) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(getIntent().getStringExtra(EXTRA_OUTPUT)))));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private Bitmap decode(Uri input) {
        if (input == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(input);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(input);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("CropActivity", "cannot read " + input, e);
            return null;
        }
    }

    /**
     * Cuts the image to the asked aspect ratio about its centre and writes it as JPEG.
     */
    private boolean save() {
        Bitmap out = mBitmap;
        int aspectX = getIntent().getIntExtra(EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(EXTRA_ASPECT_Y, 0);
        if (aspectX > 0 && aspectY > 0) {
            int w = out.getWidth();
            int h = out.getHeight();
            if ((long) w * aspectY > (long) h * aspectX) {
                w = (int) ((long) h * aspectX / aspectY);
            } else {
                h = (int) ((long) w * aspectY / aspectX);
            }
            out = Bitmap.createBitmap(out, (out.getWidth() - w) / 2, (out.getHeight() - h) / 2, w, h);
        }
        try {
            OutputStream os = new FileOutputStream(getIntent().getStringExtra(EXTRA_OUTPUT));
            try {
                return out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Log.e("CropActivity", "cannot write the output", e);
            return false;
        }
    }
}
