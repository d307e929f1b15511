/*
 * Copies one file into a directory through plain streams, 8 KB at a time.
 */
package com.youdao.community.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 将文件复制到目录 dstDir 下，文件名不变；目录不存在时先创建，同名文件被覆盖
     */
    public static void copyFile(File src, File dstDir) throws IOException {
        // A false result from mkdirs is only an error when the directory is still missing, so an
        // existing dstDir skips creation.
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            throw new IOException("Can't create the directory: " + dstDir);
        }
        InputStream in = new FileInputStream(src);
        try {
            // The output is opened inside the outer try, so the input is still closed if the
            // target cannot be created.
            OutputStream out = new FileOutputStream(new File(dstDir, src.getName()));
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at end of file, and len may be shorter than the buffer, so only
                // len bytes are written.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
