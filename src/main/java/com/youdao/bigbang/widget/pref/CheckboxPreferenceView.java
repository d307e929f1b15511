/*
 * Shows a boolean setting as a row with a title, a summary and an image toggle, and writes toggled
 * values back through CheckboxPreferenceSetting. Each constructor stores the context and starts
 * the push ServiceManager. setSetting must run before any click or redraw, because both the click
 * listener and setCheckStatus read the setting field. A click flips the stored value and redraws
 * the image. For the two known keys it also calls registerPushService and shows a toast.
 * setCheckStatus sends analytics events for those keys on every call.
 */
package com.youdao.bigbang.widget.pref;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pushservice.core.ServiceManager;
import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.util.Toaster;
import com.youdao.logstats.Stats;

public class CheckboxPreferenceView extends RelativeLayout{
  private TextView mTitle;
  private TextView mSummary;
  private ImageView mCheckBox;
  private CheckboxPreferenceSetting setting;
  private ServiceManager serviceManager = null ;
  private Context mContext = null ;
  public CheckboxPreferenceView(Context context) {
    super(context);
    init(context) ;
  }

  public CheckboxPreferenceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context) ;
  }

  public CheckboxPreferenceView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context) ;
  }

  /**
   * Every constructor goes through here, so each instance calls startService once.
   */
  private void init(Context context){
    mContext = context ;
    serviceManager = ServiceManager.getInstance();
    serviceManager.startService(mContext);
  }

  /**
   * The cast throws ClassCastException for other setting types. The summary is chosen once here
   * from the current value. When it is empty, the summary view is hidden and the title is laid out
   * full width and centred vertically.
   */
  public void setSetting(BasicPreferenceSetting s){
    setting = (CheckboxPreferenceSetting) s;

    initView();
    mTitle.setText(setting.getTitle());
    if (TextUtils.isEmpty(setting.getSummary(setting.getValue()))) {
      ((TextView)findViewById(R.id.summary)).setVisibility(GONE);
      LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
      params.addRule(RelativeLayout.CENTER_VERTICAL);
      ((TextView)findViewById(R.id.check_title)).setLayoutParams(params);
    } else {
      mSummary.setText(setting.getSummary(setting.getValue()));
    }
    // This draws the starting image, which also sends an open or close analytics event even though
    // nothing was clicked.
    initCheckState();
  }

  private void initCheckState(){
    boolean flag = setting.getValue();
    setCheckStatus(flag);
  }

  /**
   * Redraws only the toggle image; the summary text set in setSetting is left as it was.
   */
  public void updateView(){
    boolean checked = setting.getValue();

    setCheckStatus(checked);
  }

  @Override
  protected void onFinishInflate() {
    initView();
  }

  private void initView(){
    mTitle= (TextView) findViewById(R.id.check_title);
    mSummary= (TextView) findViewById(R.id.summary);
    mCheckBox= (ImageView) findViewById(R.id.checkbox);

    // The click handler reads the stored value, stores its negation, and then redraws from the
    // store, so the image follows the persisted value rather than any local flag.
    mCheckBox.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean afterChangedKey = !setting.getValue() ;
        setting.putValue(afterChangedKey);
        updateView();
        // switched off
        if ( !afterChangedKey ) {
          if ( setting.getKey().equals("push_recommendation") ) {
            User.getInstance().registerPushService(mContext,serviceManager);
            Toaster.toast(mContext,"已关闭学习提醒");
          } else if ( setting.getKey().equals("auto_clear_cache_data_switch") ) {
            Toaster.toast(mContext,"已关闭自动清理");
          }
        } else {
          if ( setting.getKey().equals("push_recommendation") ) {
            User.getInstance().registerPushService(mContext, serviceManager);
            Toaster.toast(mContext, "已打开学习提醒");
          } else if ( setting.getKey().equals("auto_clear_cache_data_switch") ) {
            Toaster.toast(mContext,"已打开自动清理");
          }
        }
      }
    });
  }

  /**
   * Tags the ImageView with "on" or "off" to match the drawable. Events go to both Stats and
   * UMGameAgent, and only for the two known keys.
   */
  private void setCheckStatus(boolean isChecked){
    if(isChecked) {
      mCheckBox.setImageResource(R.drawable.dict_pref_set_on_btn);
      mCheckBox.setTag("on");
      if ( setting.getKey().equals("push_recommendation") ) {
        Stats.doEventStatistics(Stats.StatsType.click, "open_push");
        UMGameAgent.onEvent(mContext, "open_push");
      } else if ( setting.getKey().equals("auto_clear_cache_data_switch") ) {
        Stats.doEventStatistics(Stats.StatsType.click, "open_auto_clear");
        UMGameAgent.onEvent(mContext,"open_auto_clear");
      }
    } else {
      mCheckBox.setImageResource(R.drawable.dict_pref_set_off_btn);
      mCheckBox.setTag("off");
      if ( setting.getKey().equals("push_recommendation") ) {
        Stats.doEventStatistics(Stats.StatsType.click, "close_push");
        UMGameAgent.onEvent(mContext, "close_push");
      } else if ( setting.getKey().equals("auto_clear_cache_data_switch") ) {
        Stats.doEventStatistics(Stats.StatsType.click, "close_auto_clear");
        UMGameAgent.onEvent(mContext, "close_auto_clear");
      }
    }
  }
}
