/*
 * Stores the three signals ResourceManager uses to pick a start path: a pending-update flag in
 * preferences, an init-needed test that compares the stored native version with the constant, and
 * a copy-complete marker file in a given directory.
 */
package com.youdao.bigbang.community.resourcemanager;

import com.youdao.bigbang.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;

public class ResourceMarker
{
    private static final String RESOURCE_UPDATE_MARK_KEY = "resource_update_mark_key";
    private static final String COPY_NAME = "copyed.dat";
    public static boolean isMarkedUpdate()
    {
        return PreferenceUtil.getBoolean(RESOURCE_UPDATE_MARK_KEY, false);
    }

    public static void markUpdateResource(boolean mark)
    {
        PreferenceUtil.putBoolean(RESOURCE_UPDATE_MARK_KEY, mark);
    }

    public static boolean isMarkedInit()
    {
        int version = PreferenceUtil.getInt(ResourceManager.NATIVE_RESOURCE_VERSION_KEY, 0);
        // An unset preference reads as 0, so a fresh install with constant 25 returns true.
        return ResourceManager.NATIVE_RESOURCE_VERSION > version;
    }

    public static void markCopyed(String dir) throws IOException {
        // The marker exists only as an empty file, and its presence alone is checked.
        File file = new File(dir, COPY_NAME);
        if (file != null && !file.exists())
        {
            file.createNewFile();
        }
    }

    public static boolean isMarkCopyed(String dir)
    {
        File copyFile = new File(dir, COPY_NAME);
        if (copyFile != null && copyFile.exists())
        {
            return true;
        }

        return false;
    }

}
