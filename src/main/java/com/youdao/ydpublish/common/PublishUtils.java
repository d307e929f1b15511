/*
 * Static helpers for a publish flow. They show and hide the soft keyboard and locate per-app
 * "publish" folders in external and internal storage. They also name temporary photos uniquely and
 * compute a power-of-two decode sample size. Finally, they launch camera, gallery and square-crop
 * activities for a result. The caller supplies the Uris, paths and request codes and must match
 * them up in onActivityResult.
 */
package com.youdao.ydpublish.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.youdao.cropper.CropActivity;

import java.io.File;
import java.util.UUID;

public class PublishUtils {

    public static final int OUTPUT_PIXEL = 600;

    /**
     * getRandomFileName fills the first slot with a random UUID and the second with epoch
     * milliseconds.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "publish_%s_%s.jpg";

    private static final String PUBLISH_DIR = "publish";

    public static void showSoftInputMethod(Context context, View v) {
        if (context != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null context makes this a no-op; SHOW_FORCED keeps the keyboard shown until it is
            // hidden explicitly.
            manager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideSoftInputMethod(Context context, View v) {
        if (context != null) {
            InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
            // The view's window token is read here, so v must be non-null.
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static File getExternalTempPath(Context context) {
        File filePath = new File(context.getExternalFilesDir(null), PUBLISH_DIR);
        if (filePath != null && !filePath.exists()) {
            // The folder is created on first use; the result of mkdirs is not checked, so the File
            // is returned even if creation failed.
            filePath.mkdirs();
        }
        return filePath;
    }

    public static boolean isExternalStorageWriteable() {
        // Only a read-write mount counts, so a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    public static File getSavePath(Context context) {
        // Same as the external folder but in the app's private internal storage.
        File filePath = new File(context.getFilesDir(), PUBLISH_DIR);
        if (filePath != null && !filePath.exists()) {
            filePath.mkdirs();
        }

        return filePath;
    }

    public static String getRandomFileName() {
        String filename = String.format(TEMP_PHOTO_FILE_NAME, UUID.randomUUID(), System.currentTimeMillis());
        return filename;
    }

    /**
     * 根据实际的图片大小和最大的展示范围大小计算比例因子。
     * 
     * @param maxWidth
     * @param maxHeight
     * @param actualWidth
     * @param actualHeight
     * @return
     */
    public static int findBestSampleSize(int maxWidth, int maxHeight, int actualWidth, int actualHeight) {
        // Example: bounds 600x600, image 2400x1800 give desired 600x450, ratios 4 and 4, result 4.
        int desiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
        // The arguments are swapped so the same routine computes the height.
        int desiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        // Taking the smaller ratio keeps the decoded image at least as large as the desired size
        // on both axes.
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        // Gives the largest power of two not above the ratio; a ratio of 3.2 yields 2, and any
        // ratio below 2 yields 1.
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {

        // When there are no bounds at all, the size is left unchanged.
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }

        if (maxPrimary == 0) {
            // If primary is unspecified, scale primary to match secondary's
            // scaling ratio.
            double ratio = (double) maxSecondary / (double) actualSecondary;
            // For example, maxSecondary 300, actualSecondary 1200 and actualPrimary 800 give a
            // ratio of 0.25 and a result of 200.
            int resized = (int) (actualPrimary * ratio);
            return resized;
        }

        if (maxSecondary == 0) {
            // With only the primary bound set, it is used as is without an aspect check.
            return maxPrimary;
        }

        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        // For the height of a 2400x1800 image in 600x600 bounds: the ratio is 2400/1800≈1.33, and
        // 600*1.33=800 exceeds 600, so the result is 600/1.33=450.
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    public static void takePhoto(Activity c, Uri photo, int requestCode) {
        // take photo
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置文件保存的位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photo);
        // The captured image is written to the given Uri, so the caller reads it there when the
        // result arrives.
        intent.putExtra("return-data", true);
        c.startActivityForResult(intent, requestCode);
    }

    public static void selectImage(Activity c, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to images; the chosen item's Uri comes back as the result Intent's
        // data.
        intent.setType("image/*");
        c.startActivityForResult(intent, requestCode);
    }

    public static void cropImage(Activity c, Uri imagePath, String outputPath, int requestCode) {
        CropActivity.Builder builder = new CropActivity.Builder();
        builder.setInput(imagePath);
        builder.setOutput(outputPath);
        builder.setScale(true);
        // Aspect 1:1 with scaling on gives a square crop written to outputPath.
        builder.setAspect(1, 1);
        builder.startCrop(c, requestCode);
    }

    /**
     * Same as the Uri overload but takes the input as a file path string.
     */
    public static void cropImage(Activity c, String imagePath, String outputPath, int requestCode) {
        CropActivity.Builder builder = new CropActivity.Builder();
        builder.setInput(imagePath);
        builder.setOutput(outputPath);
        builder.setScale(true);
        builder.setAspect(1, 1);
        builder.startCrop(c, requestCode);
    }
}
