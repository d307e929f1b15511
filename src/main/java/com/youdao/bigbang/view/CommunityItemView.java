/*
 * Shows one community tile with a label and an image. XML attributes can set them, or setData can
 * bind a CommunityItem and load its image through the Universal Image Loader. A click opens a page
 * from the local community resource directory: the channel list when the item has no id, otherwise
 * that channel's detail page. Each click also logs statistics. Clicks do nothing until setData has
 * been called.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.community.CommunityItem;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.community.resourcemanager.ResourceManager;
import com.youdao.community.webapp.WebFactory;
import com.youdao.logstats.Stats;

public class CommunityItemView extends LinearLayout {
    private String mText;
    private Drawable mDrawable;

    private CommunityItem mData;

    private TextView mTextView;
    private ImageView mImageView;

    /**
     * Shows the banner drawable while loading, for an empty URI and on failure. Images are cached
     * in memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead of
     * four.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.image_theme_banner)
                        .showImageForEmptyUri(R.drawable.image_theme_banner)
                        .showImageOnFail(R.drawable.image_theme_banner)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .considerExifParams(true)
                        .build();

    public CommunityItemView(Context context) {
        super(context);
        initView(context);
    }

    public CommunityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Attribute values are only stored here; onFinishInflate applies them once the children
        // exist.
        initAttrs(context, attrs);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_community_item, this);
        mTextView = (TextView)findViewById(R.id.tv_text);
        mImageView = (ImageView)findViewById(R.id.iv_image);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tile configured only by XML attributes has no data to open until setData.
                if (mData == null) {
                    return;
                }
                String id = mData.getId();
                String url = null;
                // A null or empty id opens the channel list. An id such as 42 opens
                // channel_detail.html?id=42 under the resource directory.
                if (TextUtils.isEmpty(id)) {
                    url = String.format("file://%s/wenda/channels.html",
                            ResourceManager.getInstance().getResourceDir());
                    StatsUtils.getInstance().statString(context, "CommunityEntry", "theme", "more");
                    WebFactory.startCommunity(
                            CommunityItemView.this.getContext(), url, "from_bigbang_main");
                    Stats.doEventStatistics("bigbang", "sub_more_community", null);
                } else {
                    url = String.format("file://%s/wenda/channel_detail.html?id=%s",
                            ResourceManager.getInstance().getResourceDir(), id);
                    StatsUtils.getInstance().statString(context, "CommunityEntry", "theme", id);
                    WebFactory.startCommunity(
                            CommunityItemView.this.getContext(), url, "from_bigbang_main");
                    Stats.doEventStatistics("bigbang", "sub_channel_community", id);
                }
            }
        });
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Index 0 holds the text and index 1 the drawable, in styleable order. The finally block
        // recycles the array even when reading fails.
        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.CommunityIndexItem);
        try {
            mText = typed.getString(0);
            mDrawable = typed.getDrawable(1);
        } finally {
            typed.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView)findViewById(R.id.tv_text);
        mImageView = (ImageView)findViewById(R.id.iv_image);
        mImageView.setImageDrawable(mDrawable);
        mTextView.setText(mText);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setData(CommunityItem data) {
        // data must not be null. The image loads asynchronously, showing the banner placeholder
        // until it arrives.
        mData = data;
        mTextView.setText(data.getName());
        ImageLoader.getInstance().displayImage(data.getImage(), mImageView, mOptions);
    }
}
