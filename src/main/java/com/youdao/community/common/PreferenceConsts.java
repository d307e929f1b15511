/*
 * Preference key for a community interval and its default value of zero.
 */
package com.youdao.community.common;

public class PreferenceConsts {
    public static final String COMMUNITY_INTERVAL = "community_interval";
    public static final long USE_INTERVAL_DFV = 0;
}
