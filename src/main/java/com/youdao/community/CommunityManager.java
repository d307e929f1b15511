/*
 * Holds process-wide static state for the community module. init stores the context and a new
 * OkHttpDownloader, and copies test mode, the user interface, the package name and the version
 * into Configs and CommunityUser. The other setters fill Configs with a default ID and theme
 * colours. applicationContext and okHttpDownloader stay null until init runs.
 */
package com.youdao.community;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.ColorInt;

import com.youdao.community.common.Configs;
import com.youdao.community.user.CommunityUser;
import com.youdao.community.user.UserInterface;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ysdk.network.OkHttpDownloader;

public class CommunityManager {

    public static OkHttpDownloader okHttpDownloader;

    public static Context applicationContext;

    /**
     * 初始化
     * @param context
     * @param isTest
     * @param userInterface
     * @param packageName
     * @param versionName
     */
    public static void init(Context context,boolean isTest,UserInterface userInterface,String packageName,String versionName){

        // Each call replaces the downloader and overwrites every value set here, so calling init
        // again resets the module's configuration.
        okHttpDownloader = new OkHttpDownloader(context);
        applicationContext = context;
        PreferenceUtil.init(context);
        Configs.isTestMode = isTest;
        CommunityUser.userInterface = userInterface;
        Configs.packageInfo = packageName;
        Configs.VERSION_NAME = versionName;
    }

    /**
     * 设置默认ID
     * @param defaultID
     */
    public static void setDefaultID(String defaultID) {
        Configs.defaultID = defaultID;
    }

    /**
     * Returns the external storage root path itself, not an app-specific folder inside it.
     */
    public static String fileDir(){
        String path= Environment.getExternalStorageDirectory().toString();
        return path;
    }

    /**
     * 设置主题色
     * @param primaryColor
     * @param statusBarColor
     */
    public static void setTheme(@ColorInt int primaryColor,@ColorInt int statusBarColor){
        // THEME_SET records that custom colours were supplied; statusBarColor is stored as
        // primaryColorDark.
        Configs.THEME_SET = true;
        Configs.primaryColor = primaryColor;
        Configs.primaryColorDark = statusBarColor;
    }
}
