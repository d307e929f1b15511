/*
 * Extends Volley's NetworkImageView with a placeholder taken from the XML attribute and an
 * animation played each time a bitmap is set. The shorter constructors chain to the three-argument
 * one, which reads the placeholder, turns animation on and loads the default animation.
 * setImageBitmap starts the animation before passing the bitmap to the parent, and the animation
 * runs only while an animation object is set and the flag is on.
 */
package com.youdao.ydimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.youdao.library.R;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class YDNetworkImageView extends NetworkImageView {

    // 是否动画显示图片
    private boolean isAnimation;
    // 动画对象
    private Animation animation;

    public YDNetworkImageView(Context context) {
        this(context, null);
    }

    public YDNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YDNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.WebImageView);
        // When the placeholder attribute is absent this is 0, which is passed on as the default
        // image id.
        int defaultResId = ta.getResourceId(
                R.styleable.WebImageView_placeholder, 0);
        // The TypedArray is released here, after the id has been read, and must not be used
        // afterwards.
        ta.recycle();
        setDefaultImageResId(defaultResId); // 设置默认图片
        isAnimation = true; // 默认开启动画
        animation = AnimationUtils.loadAnimation(context,
                R.anim.image_load_animation);// 默认图片加载动画
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        // 图片显示动画
        startAnimation();
        // The animation is started first, then the parent shows the bitmap; a null bitmap also
        // triggers the animation.
        super.setImageBitmap(bm);
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    /**
     * 设置动画是否开启。
     * 
     * @param isAnimation
     */
    public void setIsAnimation(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }

    /**
     * 设置动画效果。
     * 
     * @param animation
     */
    public void setImageAnimation(Animation animation) {
        this.animation = animation;
    }

    public Animation getImageAnimation() {
        return animation;
    }

    private void startAnimation() {
        // Passing null to setImageAnimation disables the animation just as setIsAnimation(false)
        // does.
        if (animation != null && isAnimation) {
            startAnimation(animation);
        }
    }
}
