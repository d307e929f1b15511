package com.youdao.bigbang.widget.pref;

/**
 * One row of the settings screen: the key it is stored under, the title and summary it shows, and
 * its default value as a string (PreferenceSetting parses it for booleans and ints).
 */
public class BasicPreferenceSetting {
  private String key;
  private String title;
  private String summary;
  private String defaultValue;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }
}
