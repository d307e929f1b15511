/*
 * Subtype of BasicPreferenceSetting that adds nothing; the simple and icon views cast to it.
 */
package com.youdao.bigbang.widget.pref;

public class SimplePreferenceSetting extends BasicPreferenceSetting{
}
