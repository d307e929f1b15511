package com.youdao.bigbang.view.imageslider.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One slide of a SliderLayout. Subclasses build the slide's view in getView(), which the slider
 * calls each time the page is created; a slide that shows a picture sets it with image() and
 * puts it into its ImageView with loadImage().
 */
public abstract class BaseSliderView {

    protected Context mContext;

    private String mUrl = null;
    private int mRes = 0;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A picture by URI (http://, file://, assets:// ... as Universal Image Loader reads them).
     */
    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    /**
     * A picture from a drawable resource.
     */
    public BaseSliderView image(int res) {
        mRes = res;
        return this;
    }

    public abstract View getView();

    /**
     * Shows the picture set with image() in target; a URI is loaded by Universal Image Loader.
     * With no picture set, target is left as it is.
     */
    protected void loadImage(ImageView target) {
        if (mUrl != null) {
            ImageLoader.getInstance().displayImage(mUrl, target);
        } else if (mRes != 0) {
            target.setImageResource(mRes);
        }
    }
}
