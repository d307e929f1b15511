/* Replacement for the maker's media SDK, which no registry serves: where a recording is written.
 * YSDK.init must have run. */
package com.youdao.ysdk.audiorecord;

import com.youdao.ysdk.YSDK;

import java.io.File;

public class AudioPathUtil {

    /**
     * One file in the app's cache, so each recording replaces the last.
     */
    public static String getPath() {
        return new File(YSDK.getContext().getCacheDir(), "ysdk_record.aac").getAbsolutePath();
    }
}
