/*
 * Shows a swipeable pager of images whose URLs arrive in the launching intent, and lets the user
 * copy the shown image into a folder on external storage. During onInit, readArgs reads the URL
 * list and starting URL and finishes the activity if either is missing. setupView then attaches an
 * adapter that builds one loading view per page and fills it by decoding a local file or
 * downloading a remote one. Each page that loads stores its local file path as the view's tag. The
 * save action reads that tag from the adapter's primary page, copies the file and asks the media
 * scanner to index the copy.
 */
package com.youdao.community.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.youdao.bigbang.view.MutilStateView;
import com.youdao.bigbang.view.TitleView;
import com.youdao.community.R;
import com.youdao.community.activity.base.BigBangBaseActivity;
import com.youdao.community.task.SaveBitmapTask;
import com.youdao.community.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class ImagePagerActivity extends BigBangBaseActivity implements TitleView.OnTitleClickListener {

    /**
     * Relative to the external storage root; getImageSavePath joins the two.
     */
    private static final String IMAGE_SAVE_PATH = "DCIM/example/photos";
    private static final String TAG = "ImagePagerActivity";
    /**
     * Picks the starting page by matching an entry of mUrlList; the list itself is handed to the
     * adapter, one page per entry.
     */
    private String mCurrentUrl;
    private ArrayList<String> mUrlList;
    private ViewPager mViewPager;
    private Toolbar toolbar;
    /**
     * Null when external storage was not mounted at init time; saving then shows the failure
     * toast.
     */
    private File mDirDcim;
    private String mFrom = "";

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {

    }

    @Override
    protected void onInitControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_image_pager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.save == item.getItemId()) {
            // The result is passed on, so the item counts as handled only when the copy succeeded.
            return saveImage();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onInit() {
        readArgs();
        // readArgs may already have called finish(); returning here keeps setupView from using a
        // null URL list.
        if (isFinishing()) {
            return;
        }
        setupView();
        mDirDcim = getImageSavePath();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_image_detail_pager;
    }

    private File getImageSavePath() {
        // Only MEDIA_MOUNTED (readable and writable) counts; read-only or absent storage gives
        // null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();
            return new File(sdDir, IMAGE_SAVE_PATH);
        }
        return null;
    }

    private void setupView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(new ImageAdapter(mUrlList));
        // Example: urls [a, b, c] with currentUrl b gives index 1, and setCurrentItem(1) fires the
        // page listener itself.
        int index = mUrlList.indexOf(mCurrentUrl);
        mViewPager.setCurrentItem(index);
        // ViewPager already sits on page 0, so setCurrentItem(0) changes nothing and fires no
        // callback; it is called by hand instead.
        if (index == 0) {
            mOnPageChangeListener.onPageSelected(0);
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    private class ImageAdapter extends PagerAdapter {
        private ArrayList<String> mUrls;
        private View mCurrentView;

        private ImageAdapter(ArrayList<String> urls) {
            mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh view that stays in its loading state until loadImage reports
            // success or failure.
            final MutilStateView view = new MutilStateView(container.getContext());
            view.showLoadingView();
            loadImage(view, mUrls.get(position));
            // The view is both the page object and the child, so isViewFromObject can match them
            // by identity.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager passes the page now on screen here; saveImage and the popup read it
            // through getPrimaryItem.
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

    }

    @Override
    public void onNumClick() {

    }

    @Override
    public void onOperaClick() {

    }

    private void readArgs() {
        mFrom = getIntent().getStringExtra("FROM");
        mCurrentUrl = getIntent().getStringExtra("currentUrl");
        mUrlList = getIntent().getStringArrayListExtra("urls");
        // A missing current URL, a missing list or an empty list all end the activity before any
        // view is set up.
        if (mCurrentUrl == null || mUrlList == null || mUrlList.size() < 1) {
            finish();
        }
    }

    /**
     * All callbacks are empty, so the manual onPageSelected(0) in setupView has no effect yet.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public boolean saveImage() {
        // The tag is set only after a successful decode, so a page still loading or one that
        // failed has no String tag. Such a page returns false without any toast.
        View view = ((ImageAdapter) mViewPager.getAdapter()).getPrimaryItem();
        Object tag = view.getTag();
        if (tag instanceof String) {
            String path = (String) tag;
            if (mDirDcim != null) {
                try {
                    File srcFile = new File(path);
                    FileUtils.copyFile(srcFile, mDirDcim);
                    Toast.makeText(this, getString(R.string.save_image_to_dcim), Toast.LENGTH_SHORT).show();
                    // The scan targets the source file's name inside mDirDcim, so the media
                    // scanner looks for the copy under that name.
                    scanPhoto(this, new File(mDirDcim, srcFile.getName()));
                    return true;
                } catch (IOException e) {
                    Log.w(TAG, "save image fail...");
                }
            }
            // Reached when the save folder is null or the copy threw.
            Toast.makeText(this, getString(R.string.save_image_to_dcim_fail), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_image_pager, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // The clicked item is not checked, so every item in this popup runs the same save
            // steps as saveImage.
            public boolean onMenuItemClick(MenuItem item) {
                View view = ((ImageAdapter) mViewPager.getAdapter()).getPrimaryItem();
                Object tag = view.getTag();
                if (tag instanceof String) {
                    String path = (String) tag;
                    if (mDirDcim != null) {
                        try {
                            File srcFile = new File(path);
                            FileUtils.copyFile(srcFile, mDirDcim);
                            Toast.makeText(ImagePagerActivity.this, getString(R.string.save_image_to_dcim),
                                    Toast.LENGTH_SHORT).show();
                            scanPhoto(ImagePagerActivity.this, new File(mDirDcim, srcFile.getName()));
                            return true;
                        } catch (IOException e) {
                            Log.w(TAG, "save image fail...");
                        }
                    }
                    Toast.makeText(ImagePagerActivity.this, getString(R.string.save_image_to_dcim_fail),
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        popup.show();
    }

    public static void scanPhoto(Context context, File file) {
        // Broadcasting a scan request for this file URI lets the media store, and the gallery apps
        // that read it, pick up the new image.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the early one in readArgs, so the screen always
        // closes with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected boolean showBottomAd() {
        return false;
    }

    private void loadImage(final MutilStateView view, String url) {
        if (url.startsWith("file://")) {
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                view.showFailView();
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options());
            if (bitmap == null) {
                view.showFailView();
            } else {
                view.getImageView().setImageBitmap(bitmap);
                view.showSuccessView();
                // The decoded path becomes the tag that saveImage later copies.
                view.setTag(uri.getPath());
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // Builds a new Volley request queue for every remote page.
            SaveBitmapTask task = new SaveBitmapTask(Volley.newRequestQueue(ImagePagerActivity.this), url, new SaveBitmapTask.Completion() {

                @Override
                public void onSuccess(String url, String localPath) {
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath, options());
                    if (bitmap == null) {
                        view.showFailView();
                    } else {
                        view.getImageView().setImageBitmap(bitmap);
                        view.showSuccessView();
                        view.setTag(localPath);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Any download error leaves the page without a tag, so it cannot be saved.
                    view.showFailView();
                }
            });
            task.execute();
        }
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 image takes
     * about 2 MB rather than 4 MB. It drops alpha, and dithering softens the colour banding.
     */
    private BitmapFactory.Options options() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return options;
    }

}
