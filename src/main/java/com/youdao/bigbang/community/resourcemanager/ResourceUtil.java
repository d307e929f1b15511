package com.youdao.bigbang.community.resourcemanager;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File work of the resource manager. A downloaded file sits in the download cache at the same
 * relative path it gets in the resource directory, plus DownloadRequest.DOWNLOAD_FILE_SUFFIX;
 * a zip unpacks into the directory that holds it.
 */
public class ResourceUtil {

    private static final String UTF_8 = "utf-8";

    public static String readFromFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(readAll(in), UTF_8);
        } finally {
            in.close();
        }
    }

    public static void writeToFile(String content, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Deletes everything inside dir; dir itself stays.
     */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(file);
            }
            file.delete();
        }
    }

    /**
     * Paths of all files under dir, at any depth.
     */
    public static ArrayList<String> getAllFilesPath(File dir) {
        ArrayList<String> paths = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    paths.addAll(getAllFilesPath(file));
                } else {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    /**
     * Judged by the zip signature "PK\3\4" at the start of the file, since a downloaded file
     * carries the download suffix in its name.
     */
    public static boolean isZipFile(File file) {
        byte[] head = new byte[4];
        try {
            InputStream in = new FileInputStream(file);
            try {
                if (in.read(head) != head.length) {
                    return false;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
        return head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
    }

    /**
     * The directory of the resource directory that a downloaded zip replaces: its path in the
     * resource directory without ".zip", e.g. downloadCache/wenda.zip.download gives
     * resources/wenda.
     */
    public static String getDownloadZipDirInData(File downloadFile) {
        String path = getPathInResource(downloadFile.getPath());
        if (path.endsWith(".zip")) {
            path = path.substring(0, path.length() - ".zip".length());
        }
        return path;
    }

    /**
     * Moves a downloaded file from the download cache to its place in the resource directory,
     * dropping the download suffix, and returns the moved file.
     */
    public static File adjustFileFromCache(String cachePath) {
        File cacheFile = new File(cachePath);
        File realFile = new File(getPathInResource(cachePath));
        realFile.getParentFile().mkdirs();
        if (realFile.exists()) {
            realFile.delete();
        }
        cacheFile.renameTo(realFile);
        return realFile;
    }

    /**
     * A zip unpacks beside itself: its entries carry their own top directory (e.g. wenda/).
     */
    public static String getZipFileDir(File zipFile) {
        return zipFile.getParent();
    }

    /**
     * Unpacks zipFile into dir; an entry that would land outside dir is an error.
     */
    public static void unzipFiles(File zipFile, String dir) throws IOException {
        File destDir = new File(dir);
        String destPath = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(zin, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    /**
     * Packs the files (directories with their content) into zipFile, each under its own name.
     */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            for (File file : files) {
                zip(zout, file, file.getName());
            }
        } finally {
            zout.close();
        }
    }

    public static void copyAssetsFileToPath(Context context, String assetPath, String dir, String fileName)
            throws IOException {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(assetPath);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void zip(ZipOutputStream zout, File file, String name) throws IOException {
        if (file.isDirectory()) {
            zout.putNextEntry(new ZipEntry(name + "/"));
            zout.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zip(zout, child, name + "/" + child.getName());
                }
            }
            return;
        }
        zout.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, zout);
        } finally {
            in.close();
        }
        zout.closeEntry();
    }

    /**
     * downloadCache/a/b.zip.download gives resources/a/b.zip.
     */
    private static String getPathInResource(String cachePath) {
        String rootDir = ResourceManager.getInstance().getRootDir();
        String relative = cachePath.substring((rootDir + ResourceManager.DOWNLOAD_CACHE_DIR).length());
        if (relative.endsWith(DownloadRequest.DOWNLOAD_FILE_SUFFIX)) {
            relative = relative.substring(0, relative.length() - DownloadRequest.DOWNLOAD_FILE_SUFFIX.length());
        }
        return rootDir + ResourceManager.RESOURCE_DIR + relative;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
