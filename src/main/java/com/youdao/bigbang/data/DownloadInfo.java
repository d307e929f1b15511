/*
 * An immutable resume record for one download file: the byte range it covers and how many bytes of
 * it are done. It has getters only, so a changed record needs a new instance.
 */
package com.youdao.bigbang.data;

/**
 * 断点续传信息：一个下载文件已完成的字节范围，存于download_info表。
 */
public class DownloadInfo {
    private long startPos;
    private long endPos;
    private long compeleteSize;
    private String file;

    public DownloadInfo(long startPos, long endPos, long compeleteSize, String file) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.file = file;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public long getCompeleteSize() {
        return compeleteSize;
    }

    public String getFile() {
        return file;
    }
}
