/* Replacement for the maker's media SDK, which no registry serves: fetches a URL into a file. */
package com.youdao.ysdk.network;

import java.io.File;
import java.io.IOException;

public interface Downloader {

    /**
     * Blocks until the whole body is in target; call it off the main thread.
     */
    void download(String url, File target) throws IOException;
}
