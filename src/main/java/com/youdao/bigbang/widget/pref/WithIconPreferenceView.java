/*
 * Shows the same title and summary row as the simple view, plus an icon. The icon's visibility
 * follows a stored update flag. setSetting binds the text, and checkUpdate separately shows or
 * hides the icon.
 */
package com.youdao.bigbang.widget.pref;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;

public class WithIconPreferenceView extends RelativeLayout {
  private TextView mTitle;
  private TextView mSummary;
  private ImageView mIcon;
  private SimplePreferenceSetting setting;

  public WithIconPreferenceView(Context context) {
    super(context);
  }

  public WithIconPreferenceView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public WithIconPreferenceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The cast throws for setting types other than SimplePreferenceSetting. Once hidden, the summary
   * is not made visible again by this method.
   */
  public void setSetting(BasicPreferenceSetting s){
    setting = (SimplePreferenceSetting)s;

    initView();
    mTitle.setText(setting.getTitle());
    if(TextUtils.isEmpty(setting.getSummary())) {
      mSummary.setVisibility(GONE);
    } else {
      mSummary.setText(setting.getSummary());
    }
  }

  /**
   * 检查更新入口icon显示
   * @param context
   */
  public void checkUpdate(Context context){
    // Reads isNeedUpdate from the private (mode 0) appUpdateInfo preferences, defaulting to false,
    // so the icon shows only when true was stored. mIcon is set in initView, so inflation or
    // setSetting must come first.
    boolean isNeed = context.getSharedPreferences("appUpdateInfo", 0).getBoolean("isNeedUpdate", false);
    if(isNeed){
      mIcon.setVisibility(VISIBLE);
    }else {
      mIcon.setVisibility(GONE);
    }
  }

  @Override
  protected void onFinishInflate() {
    initView();
  }

  private void initView(){
    mTitle= (TextView) findViewById(R.id.title);
    mSummary= (TextView) findViewById(R.id.summary);
    mIcon = (ImageView) findViewById(R.id.icon);
  }
}
