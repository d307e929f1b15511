/*
 * Offers small Android view helpers: click debouncing, adding a view to the window's decor,
 * building a market rating intent and its dialog, applying an asset font and building a loading
 * dialog. The only shared state is the last accepted click time used for debouncing.
 */
package com.youdao.bigbang.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;
import com.youdao.bigbang.dialog.AskFeedbackDialog;

public class ViewUtils {
    /**
     * Shared by every caller of isFastDoubleClick, so a click on one control can debounce another.
     */
    private static long lastClickTime = 0;

    /**
     * The time is stored only when a click is accepted. For example, with a duration of 500,
     * clicks at 1000, 1300 and 1600 ms return false, true and false, because 1600 is measured from
     * 1000.
     */
    public static boolean isFastDoubleClick(long fastDDuration) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < fastDDuration) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * The view is added as the decor's last child, so it draws above the activity content. If the
     * decor is not a ViewGroup, nothing is added.
     */
    public static void addViewInWindowTop(Activity context, View view) {
        final View decorView = context.getWindow().getDecorView();

        if (decorView instanceof ViewGroup) {
            ViewGroup decor = (ViewGroup) decorView;
            decor.addView(view);
        }
        return;
    }

    private static final int GO_MARKING =0;
    private static final int GO_FEEDBACK=1;
    /**
     * 评论到市场
     * @param context
     */
    public static Intent checkMarketMark(Context context) {
        Intent goMarketIntent;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        String marketUrl = "market://details?id=" + context.getPackageName();
        goMarketIntent = new Intent(Intent.ACTION_VIEW);
        goMarketIntent.setData(Uri.parse(marketUrl));
        // Returns null when no installed app can open the market URL. Callers must check for null
        // before starting or passing on the intent.
        if (goMarketIntent.resolveActivity(packageManager) == null){
            return null;
        }
        return goMarketIntent;

    }

    /**
     * 显示市场评论Dialog
     * @param context
     */
    public static void showMarketGradeDialog(Context context, Intent goMarketIntent){
        AskFeedbackDialog ask = new AskFeedbackDialog(context, R.style.MyDialog, goMarketIntent);
        ask.show();

    }

    /**
     * The font is loaded from assets again on every call.
     */
    public static void setTypeFace(Context mContext, TextView tv) {
		Typeface mFace = Typeface.createFromAsset(mContext.getAssets(),
				"font/segoeui.ttf");
		tv.setTypeface(mFace);
	}

    /**
     * Inflates the loading layout, starts the spinner animation and sets the message. The dialog
     * is only built here, and the caller must show and dismiss it.
     */
    public static Dialog createLoadingDialog(final Context context, String msg) {

    	LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.text_view_message);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.DialogLoadingTheme);
		// Back or an outside touch can dismiss the dialog.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		return loadingDialog;

    }

}
