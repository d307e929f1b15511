/*
 * Title bar whose child views are bound by Injector from their @ViewId annotations after
 * view_title is inflated, so the fields stay null until initView has run in a constructor. Setters
 * change the title text, the number badge and the operation slot, which can show an icon or a text
 * label. Clicks on the back icon, badge, operation icon and operation text all go through onClick
 * to a single OnTitleClickListener, and both operation views map to onOperaClick.
 */
package com.youdao.bigbang.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.annotation.Injector;
import com.youdao.bigbang.annotation.ViewId;

public class TitleView extends LinearLayout implements View.OnClickListener {

    @ViewId(R.id.tv_title)
    private TextView titleView;
    @ViewId(R.id.im_back)
    private ImageView backView;
    @ViewId(R.id.tv_title_num)
    private TextView titleNumView;
    @ViewId(R.id.im_opera)
    private ImageView operaView;

    @ViewId(R.id.tv_opera_text)
    private TextView operaTextView;

    private OnTitleClickListener mListener;

    public TitleView(Context context) {
        // Delegates so that initView runs exactly once.
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_title, this);
        // Injection must follow inflate so the annotated ids exist among the children; the
        // listener calls below need the bound fields.
        Injector.inject(this, this);
        backView.setOnClickListener(this);
        titleNumView.setOnClickListener(this);
        operaView.setOnClickListener(this);
        operaTextView.setOnClickListener(this);
    }

    public void setTitleListener(OnTitleClickListener listener) {
        mListener = listener;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Also makes the badge visible; drawable is a background resource id, not an image.
     */
    public void setTitleNum(int drawable, String num) {
        titleNumView.setVisibility(VISIBLE);
        titleNumView.setBackgroundResource(drawable);
        titleNumView.setText(num);
    }

    public void setTitleNumVisible(boolean isVisible) {
        if (isVisible) {
            titleNumView.setVisibility(VISIBLE);
        } else {
            titleNumView.setVisibility(GONE);
        }
    }

    /**
     * Shows the icon without changing operaTextView's visibility, while the text setters below
     * hide the icon.
     */
    public void setOpera(int resId) {
        operaView.setVisibility(VISIBLE);
        operaView.setImageResource(resId);
    }


    public void setOperaTextView(String opera){

        operaView.setVisibility(GONE);
        operaTextView.setVisibility(View.VISIBLE);
        operaTextView.setText(opera);
    }

    public void setOperaTextView(int resId){
        operaView.setVisibility(GONE);
        operaTextView.setVisibility(View.VISIBLE);
        operaTextView.setText(resId);
    }
    public TextView getTitleNumView() {
        return titleNumView;
    }

    public ImageView getOperaView() {
        return operaView;
    }

    /**
     * setTitleListener must be called before any click reaches here, because mListener is called
     * without a null check. Ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                mListener.onBackClick();
                break;
            case R.id.tv_title_num:
                mListener.onNumClick();
                break;
            case R.id.im_opera:
                mListener.onOperaClick();
                break;
            case R.id.tv_opera_text:
                mListener.onOperaClick();
                break;
        }
    }

    public interface OnTitleClickListener {
        void onBackClick();

        void onNumClick();

        void onOperaClick();
    }
}
