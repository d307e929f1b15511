package com.youdao.bigbang.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Progress of unzipFile, reported on the unzipping thread.
	 */
	public interface UnzipObserver {
		/** Number of files in the zip, before any is written. */
		void unzipFilesNum(int num);

		/** A file was written; leftNum files remain. */
		void unzipFileDone(int leftNum);

		/** This file is about to be written. */
		void unzipFile(String fileName);

		/** Every file was written. */
		void taskFinished();
	}

	/**
	 * Unpacks the zip at zipPath into the folder dir, keeping the zip's folders. Files already
	 * there are replaced when overwrite is true and kept otherwise. Returns false on any failure.
	 */
	public static boolean unzipFile(String zipPath, String dir, boolean overwrite, UnzipObserver observer) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			File root = new File(dir);
			String rootPath = root.getCanonicalPath() + File.separator;
			List<ZipEntry> files = new ArrayList<ZipEntry>();
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!new File(root, entry.getName()).getCanonicalPath().startsWith(rootPath)) {
					throw new IOException("zip entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					new File(root, entry.getName()).mkdirs();
				} else {
					files.add(entry);
				}
			}
			if (observer != null) {
				observer.unzipFilesNum(files.size());
			}
			byte[] buffer = new byte[8192];
			for (int i = 0; i < files.size(); i++) {
				ZipEntry entry = files.get(i);
				File out = new File(root, entry.getName());
				if (observer != null) {
					observer.unzipFile(entry.getName());
				}
				if (overwrite || !out.exists()) {
					out.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					try {
						int n;
						while ((n = in.read(buffer)) > 0) {
							os.write(buffer, 0, n);
						}
					} finally {
						in.close();
						os.close();
					}
				}
				if (observer != null) {
					observer.unzipFileDone(files.size() - i - 1);
				}
			}
			if (observer != null) {
				observer.taskFinished();
			}
			return true;
		} catch (IOException e) {
			Logger.e(ZipUtils.class, "unzip failed: " + e);
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
