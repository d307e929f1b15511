/*
 * One page of an image carousel. newInstance puts the page index in the argument bundle but keeps
 * the PicSlideItem and Handler in plain fields; onCreate reads the index back, and onCreateView
 * loads the item's image with Universal Image Loader or falls back to a bundled drawable. Clicking
 * the image logs a HeadCardClick stat with the 1-based position and runs the item's jump action.
 * Becoming visible logs HeadCardShow and reschedules the handler's page-turn message. A fragment
 * created without newInstance has neither item nor handler, so it shows the fallback image and
 * does nothing on click.
 */
package com.youdao.bigbang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youdao.bigbang.R;
import com.youdao.bigbang.template.PicSlideItem;
import com.youdao.bigbang.util.JumpActionUtils;
import com.youdao.bigbang.util.Logger;
import com.youdao.bigbang.util.StatsUtils;
import com.youdao.bigbang.util.StringUtils;

import java.util.HashMap;

public class PictureSlideFragment extends Fragment {

    private int mIndex;

    /**
     * The handler passed to this fragment's newInstance call.
     */
    private Handler mHandler;

    private PicSlideItem picSlideItem;
    private String logName;

    /**
     * Built once per fragment instance during field initialization.
     */
    private DisplayImageOptions options = getOption();

    private ImageView imageView;
    private Context mContext;

    public static PictureSlideFragment newInstance(int page,PicSlideItem picSlideItem, Handler handler) {

        PictureSlideFragment pictureSlideFragment = new PictureSlideFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("index", page);
        // This overload passes the bundle on to Fragment and keeps the item in a field, since the
        // item is not stored in the bundle.
        pictureSlideFragment.setArguments(bundle, picSlideItem);

        pictureSlideFragment.mHandler = handler;
        return pictureSlideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pic_slide, container, false);
        imageView = (ImageView) v.findViewById(R.id.iv_main_pic);

        // With no item or an empty URL the fallback drawable is set directly. Otherwise the
        // options show banner_loading while the image loads and offline_banner if loading fails.
        if(picSlideItem != null && !StringUtils.isEmpty(picSlideItem.getImgUrl()))
        {
            ImageLoader.getInstance().displayImage(picSlideItem.getImgUrl(), imageView,options);
        }
        else
        {
            imageView.setImageResource(R.drawable.offline_banner);
        }
        mContext = getActivity();

        // logName is only set here, so visibility callbacks that arrive before onCreateView find
        // it null and skip the show stat.
        if(picSlideItem != null && !StringUtils.isEmpty(picSlideItem.getImgUrl())){
            logName=StringUtils.processImageName(picSlideItem.getImgUrl());
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (picSlideItem != null) {

                    if (!StringUtils.isEmpty(logName)) {
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("name", logName);
                        // The stored index is 0-based, so page 0 is logged as position "1".
                        param.put("position", String.valueOf(mIndex + 1));
                        StatsUtils.getInstance().statString(mContext,
                            "HeadCardClick", param);
                    }

                    // The jump action runs whenever the item has one, even if no stat was logged
                    // for lack of a name.
                    if (picSlideItem.getAct() != null) {
                        if (logName != null) {
                            JumpActionUtils.processAction(mContext, picSlideItem.getAct(), logName);
                        } else {
                            JumpActionUtils.processAction(mContext, picSlideItem.getAct(), null);
                        }
                    }

                }
            }
        });
        return v;
    }

    public void setArguments(Bundle bundle,PicSlideItem picSlideItem) {
        super.setArguments(bundle);
        this.picSlideItem = picSlideItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(this, "recreated");
        // Falls back to 1 when the fragment has no arguments.
        mIndex = getArguments() != null ? getArguments().getInt("index") : 1;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            Logger.d(this, "setUserVisibleHint " + logName);
            if (!StringUtils.isEmpty(logName)) {
                StatsUtils.getInstance().statString(mContext, "HeadCardShow", "name", logName);
            }
            if(mHandler!=null){
                // restart the delayed page-turn message
                mHandler.removeMessages(PicSlideView.HOME_TURN_PAGE);
                mHandler.sendEmptyMessageDelayed(PicSlideView.HOME_TURN_PAGE, PicSlideView.PAGE_TURN_TIME);
            }

        }
    }

    /**
     * RGB_565 stores each pixel in 2 bytes, and EXACTLY_STRETCHED scales the image to fill the
     * target size. Results are cached in memory and on disc.
     */
    private DisplayImageOptions getOption() {
        DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.banner_loading)
            .showImageForEmptyUri(R.drawable.offline_banner)
            .showImageOnFail(R.drawable.offline_banner)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();
        return option;
    }
}
