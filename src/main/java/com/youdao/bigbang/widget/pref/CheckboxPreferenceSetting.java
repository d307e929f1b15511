/*
 * Stores one boolean setting under getKey() in the shared PreferenceSetting store. It has separate
 * on and off summary texts, and either one falls back to the base summary when it is empty.
 */
package com.youdao.bigbang.widget.pref;

import android.text.TextUtils;

import com.youdao.bigbang.env.PreferenceSetting;

public class CheckboxPreferenceSetting extends BasicPreferenceSetting {
  private String summaryOff;
  private String summaryOn;

  /**
   * Picks summaryOn for true and summaryOff for false; a null or empty choice falls back to the
   * inherited getSummary().
   */
  public String getSummary(boolean enabled){
    return enabled?(TextUtils.isEmpty(summaryOn)?getSummary():summaryOn):
        (TextUtils.isEmpty(summaryOff)?getSummary():summaryOff);
  }

  public void setSummaryOff(String summaryOff) {
    this.summaryOff = summaryOff;
  }

  public void setSummaryOn(String summaryOn) {
    this.summaryOn = summaryOn;
  }

  public boolean getValue(){
    return PreferenceSetting.getInstance().getBoolean(getKey());
  }

  /**
   * Returns this so that a write can be chained.
   */
  public CheckboxPreferenceSetting putValue(boolean value){
    PreferenceSetting.getInstance().putBoolean(getKey(), value);
    return this;
  }
}
