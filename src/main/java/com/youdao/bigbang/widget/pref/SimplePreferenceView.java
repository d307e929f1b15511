/*
 * Shows a SimplePreferenceSetting's title and summary in a RelativeLayout, and hides the summary
 * when it is empty. Child views are looked up by id in onFinishInflate and again in setSetting, so
 * binding does not depend on when inflation finished.
 */
package com.youdao.bigbang.widget.pref;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.bigbang.R;

public class SimplePreferenceView extends RelativeLayout {
  private TextView mTitle;
  private TextView mSummary;
  private SimplePreferenceSetting setting;

  public SimplePreferenceView(Context context) {
    super(context);
  }

  public SimplePreferenceView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public SimplePreferenceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The cast throws for other setting types. Once the summary view is hidden, a later call with a
   * non-empty summary sets its text but does not make it visible again.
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

  @Override
  protected void onFinishInflate() {
    initView();
  }

  private void initView(){
    mTitle= (TextView) findViewById(R.id.title);
    mSummary= (TextView) findViewById(R.id.summary);
  }
}
