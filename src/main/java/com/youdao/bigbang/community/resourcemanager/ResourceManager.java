/*
 * Keeps a local resource directory in step with a server-side list that maps relative file paths
 * to integer versions. A single instance is used, and initResourceAndStart picks one of three
 * paths from persisted marks: copy and unzip the bundled assets (InitResourceTask), apply files
 * waiting in the download cache (UpdateTask), or compare lists with the server (runCheck). A check
 * that finds newer versions downloads them into the cache. When every download succeeds it sets
 * the update mark, so the next start applies them. mIsRunning blocks overlapping runs and is
 * cleared where each path ends. A separate startShell path downloads every listed file to external
 * storage and zips the result.
 */
package com.youdao.bigbang.community.resourcemanager;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.youdao.bigbang.community.resourcemanager.http.ResuorceHttpClient;
import com.youdao.bigbang.constant.Configs;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.BigBangApplication;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.task.UserTask;
import com.youdao.bigbang.util.FileUtils;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.PreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {

    private static final String TAG = "ResourceManager";
    // for test
    public static boolean isTestMode = true;
    static final String RESOURCE_DIR = "/resources";
    static final String DOWNLOAD_CACHE_DIR = "/downloadCache";
    // native resource version
    static final String NATIVE_RESOURCE_VERSION_KEY = "native_resource_version";
    /**
     * ResourceMarker.isMarkedInit compares this with the stored value. Raising it, for example
     * from a stored 24 to 25, makes the next start clear the resource directory and copy the
     * assets again.
     */
    static final int NATIVE_RESOURCE_VERSION = 25;
    /**
     * Name of the path-to-version list file. It is read from the resource directory and written to
     * the cache directory.
     */
    static final String JSON_TXT = "/json.txt";
    private static final String ASSETS_RESOURCE_DIR = "resources";

    /**
     * 这个文件夹暂用来测试时，存放中间结果
     */
    private static final String RESOURCE_UPDATE_NAME = "dict_resource";
    /**
     * Evaluated when the class loads. startShell downloads into this directory, and
     * zipResourceFile archives it.
     */
    private static final File RESOURCE_UPDATE_DIR = new File(Environment.getExternalStorageDirectory(), RESOURCE_UPDATE_NAME);

    /**
     * Number of downloads in the current batch that have not reported back yet. Finish and error
     * callbacks both decrement it, and the batch ends at zero.
     */
    private AtomicInteger mCount = new AtomicInteger(0);
    /**
     * Source of per-batch request tags. It is reset to 1 for each batch, so tags run 1..n.
     */
    private AtomicInteger mTagCount = new AtomicInteger(1);

    /**
     * Set by initResourceAndStart and cleared where the chain ends. While it is true, further
     * initResourceAndStart calls return at once.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    /**
     * Reset for each batch. Any download error keeps the finished batch from being marked for use.
     */
    private final AtomicBoolean mDownloadFailed = new AtomicBoolean(false);
    /**
     * When true, runCheck does nothing unless the device is on wifi.
     */
    private boolean mIsWifi = true;
    /**
     * When true, a successful init or update continues into runCheck.
     */
    private boolean mIsStartCheck = false;
    private String mRootDir; // android:  xxx/...../files/ResourceManager

    private String mResourceDir; // mRootDir + RESOURCE_DIR

    private String mCacheDir; // mRootDir + DOWNLOAD_CACHE_DIR

    private ResourceHandleCallback mResourceHandleCallback;

    private volatile static ResourceManager smInstance;

    private AtomicInteger resourceCount = new AtomicInteger(0);
    private AtomicInteger taskCount = new AtomicInteger(0);

    private ResourceManager() {
        // The config value is read first because the root directory depends on it.
        isTestMode = Configs.isTestMode;
        if (isTestMode) {
            mRootDir = Environment.getExternalStorageDirectory() + "/ResourceManager";
        } else {
            mRootDir = BigBangApplication.getInstance().getFilesDir() + "/ResourceManager";
        }
        mResourceDir = mRootDir + RESOURCE_DIR;
        mCacheDir = mRootDir + DOWNLOAD_CACHE_DIR;

        // Creates the resource and cache directories up front if they are absent.
        File resourceDir = new File(mResourceDir);
        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }

        File mCachedir = new File(mCacheDir);
        if (!mCachedir.exists()) {
            mCachedir.mkdirs();
        }
    }

    /**
     * Order of choice: init wins when the stored native version is lower or the copy marker is
     * missing from the resource directory. Otherwise a pending update mark runs UpdateTask, and
     * otherwise a server check runs. Callers can only start a new run after the previous one has
     * cleared mIsRunning.
     */
    public void initResourceAndStart(final boolean isWifi, final boolean start, ResourceHandleCallback callback) {
        if (mIsRunning.get()) {
            return;
        }

        mIsWifi = isWifi;
        mIsStartCheck = start;
        mResourceHandleCallback = callback;
        // Set before any task starts, so a second call during this run returns early.
        mIsRunning.set(true);

        if (ResourceMarker.isMarkedInit() || !ResourceMarker.isMarkCopyed(mResourceDir)) {
            new InitResourceTask().execute();
        } else if (ResourceMarker.isMarkedUpdate()) {
            new UpdateTask().execute();
        } else {
            runCheck();
        }
    }

    /**
     * Double-checked locking on the volatile field, so only one instance is created even when
     * several threads call this at once.
     */
    public static ResourceManager getInstance() {
        if (smInstance == null) {
            synchronized (ResourceManager.class) {
                if (smInstance == null) {
                    smInstance = new ResourceManager();
                }
            }
        }
        return smInstance;
    }

    public String getRootDir() {
        return mRootDir;
    }

    public String getResourceDir() {
        return mResourceDir;
    }

    /**
     * Runs in the background. It yields null (nothing to do) or a map of changed paths, and
     * onPostExecute either ends the run or starts the downloads.
     */
    private void runCheck() {
        new UserTask<Void, Void, HashMap<String, Integer>>() {

            @Override
            public HashMap<String, Integer> doInBackground(Void... arg0) {
                HashMap<String, Integer> updateFiles = null;

                // Returning null here ends the run through onPostExecute, which clears mIsRunning.
                if (!NetWorkUtils.isConnectWifi(BigBangApplication.getInstance()) && mIsWifi) {
                    return updateFiles; // Just Return null
                }

                Env.agent().readAbtest();

                if (mResourceDir == null) {
                    return updateFiles;
                }

                // A missing abtest value ends the check. In test mode any value present is
                // replaced with "-1".
                String abTest = Env.agent().abtest();
                if (abTest == null) {
                    return updateFiles;
                }
                if (isTestMode) {
                    abTest = "-1";
                }
                String url = String.format("http://dict.example/files/list?product=bigbang&version=%1$s&platform=android&abtest=%2$s",
                        Env.agent().version(), abTest);

                Map<String, String> header = User.getInstance().getCookieHeader();

                String newList = ResuorceHttpClient.getString(url, header);
                if (newList == null) {
                    return updateFiles;
                }

                // read from network
                HashMap<String, Integer> newlyFileMap = null;
                try {
                    JSONObject jsonObject = new JSONObject(newList);
                    newlyFileMap = jsonObjectToMap(jsonObject);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }

                // read from cache
                HashMap<String, Integer> cacheFileMap = null;
                String cacheList;
                try {
                    cacheList = ResourceUtil.readFromFile(new File(mResourceDir + JSON_TXT));
                    JSONObject jsonObject = new JSONObject(cacheList);
                    cacheFileMap = jsonObjectToMap(jsonObject);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, e.toString());
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
                if (newlyFileMap == null || cacheFileMap == null) {
                    return updateFiles;
                }

                // compare
                updateFiles = filterFilesToUpdate(newlyFileMap, cacheFileMap);

                // save to cache file
                if (updateFiles != null && !updateFiles.isEmpty()) {
                    try {

                        File dir = new File(mCacheDir);
                        if (dir != null && dir.exists()) {
                            // Old cache contents are removed before a new batch, because
                            // UpdateTask applies every file it finds in the cache directory.
                            ResourceUtil.clearDir(dir);
                        }

                        // The new list is stored in the cache with the downloads, so UpdateTask
                        // processes it along with them.
                        ResourceUtil.writeToFile(newList, mCacheDir + JSON_TXT);
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                return updateFiles;
            }

            // On the main thread. With no changes the run ends here; otherwise mIsRunning stays
            // true until the download callbacks count down to zero.
            public void onPostExecute(HashMap<String, Integer> updateFiles) {
                if (updateFiles == null || updateFiles.isEmpty()) {
                    mIsRunning.set(false);
                } else {
                    excuteDownload(updateFiles);
                }
            }

        }.execute();
    }

    /**
     * Issues one download per entry, placing each file under the cache directory at its listed
     * relative path.
     */
    private void excuteDownload(HashMap<String, Integer> updateFiles) {
        // Entries that would resolve outside the cache directory are dropped. If none remain, the
        // run ends without downloading.
        removeOutsidePaths(updateFiles, new File(mCacheDir));
        if (updateFiles.isEmpty()) {
            mIsRunning.set(false);
            return;
        }
        mTagCount.set(1);
        // The counter is set before any task is queued, so callbacks count down from the full
        // batch size.
        mCount.set(updateFiles.size());
        mDownloadFailed.set(false);
        Log.d("DownloadTask#count:", String.valueOf(mCount.intValue()));
        for (String filePath : updateFiles.keySet()) {
            int version = updateFiles.get(filePath);
            // The request URL carries only the version number from the list, not the path.
            String getFileUrl = "http://dict.example/files/get?version=" + version;
            // For example, the entry "a/b.zip" becomes mCacheDir/a/b.zip, and its parent folder a
            // is created if needed.
            String path = mCacheDir + "/" + filePath;
            File downloadFile = new File(path);
            File downloadFileDir = downloadFile.getParentFile();
            if (downloadFileDir != null & !downloadFileDir.exists()) {
                downloadFileDir.mkdirs();
            }
            DownloadRequest downloadRequest = new DownloadRequest(getFileUrl, downloadFileDir.getPath(), downloadFile.getName(), new DownloadListener() {

                @Override
                public void onDownloadStart(DownloadRequest downloadRequest) {
                    Log.d(TAG, "download start:" + downloadRequest.customFileName);
                }

                @Override
                public void onDownloadProgress(DownloadRequest downloadRequest, int progress) {
                    Log.d(TAG, "download:" + downloadRequest.customFileName + "progress :" + progress);
                }

                @Override
                public void onDownloadFinish(DownloadRequest downloadRequest) {
                    Log.d(TAG, "download finish:" + downloadRequest.customFileName);
                    mCount.decrementAndGet();
                    // Only the last callback sees zero. If it is a finish and no earlier error
                    // occurred, the update mark is set. For example, with 3 files where 2 finish
                    // and 1 fails, the mark stays unset.
                    if (mCount.intValue() == 0) {
                        // A set in which a file failed is not marked for use.
                        if (!mDownloadFailed.get()) {
                            ResourceMarker.markUpdateResource(true);
                        }
                        mIsRunning.set(false);
                    }
                }

                @Override
                public void onDownloadError(DownloadRequest downloadRequest, Throwable error) {
                    Log.d(TAG, "download " + downloadRequest.customFileName + "#error:" + error.getMessage());
                    mDownloadFailed.set(true);
                    // An error can also be the last callback. The run then ends without setting
                    // the update mark.
                    if (mCount.decrementAndGet() == 0) {
                        mIsRunning.set(false);
                    }
                }
            });

            DownloadTask downloadTask = new DownloadTask(downloadRequest);
            downloadRequest.setTag(String.valueOf(mTagCount.getAndIncrement()));
            DownloadManager.getInstance().excute(downloadTask);
        }
    }

    /**
     * Removes entries whose canonical path is not under baseDir. The trailing separator keeps a
     * sibling such as "downloadCacheX" from passing the prefix test, and "../x" resolves outside
     * and is dropped. If baseDir itself cannot be canonicalized, every entry is removed.
     */
    private static void removeOutsidePaths(HashMap<String, Integer> files, File baseDir) {
        String basePath;
        try {
            basePath = baseDir.getCanonicalPath() + File.separator;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            files.clear();
            return;
        }
        Iterator<String> iterator = files.keySet().iterator();
        while (iterator.hasNext()) {
            String filePath = iterator.next();
            boolean inside;
            try {
                // A path that cannot be canonicalized counts as outside and is removed.
                inside = new File(baseDir, filePath).getCanonicalPath().startsWith(basePath);
            } catch (IOException e) {
                inside = false;
            }
            if (!inside) {
                Log.e(TAG, "invalid resource path:" + filePath);
                iterator.remove();
            }
        }
    }

    /**
     * Each value is read as a string and parsed, so both 5 and "5" give 5. A non-numeric value
     * makes parseInt throw NumberFormatException.
     */
    private HashMap<String, Integer> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        HashMap<String, Integer> fileMap = new HashMap<String, Integer>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String filePath = iterator.next();
            int version = Integer.parseInt(jsonObject.getString(filePath));
            fileMap.put(filePath, version);
        }
        return fileMap;
    }

    /**
     * A server entry is kept when the path is absent locally or its local version is lower.
     * Local-only paths are ignored. For example, new {a:3, b:2} against cached {a:3, b:1, c:4}
     * gives {b:2}.
     */
    private HashMap<String, Integer> filterFilesToUpdate(HashMap<String, Integer> newlyFileMap, HashMap<String, Integer> cacheFileMap) {
        HashMap<String, Integer> filesToBeUpdate = new HashMap<String, Integer>();
        for (String filePath : newlyFileMap.keySet()) {
            Integer newVersion = newlyFileMap.get(filePath);
            Integer cacheVersion = cacheFileMap.get(filePath);
            if (cacheVersion == null || cacheVersion < newVersion) {
                filesToBeUpdate.put(filePath, newVersion);
            }
        }
        return filesToBeUpdate;
    }

    /**
     * Runs only when a root directory was set, and moves runShell off the calling thread.
     */
    public void startShell() {
        if (mRootDir != null) {
            new UserTask<Void, Void, Void>() {

                @Override
                public Void doInBackground(Void... params) {
                    runShell();
                    return null;
                }

            }.execute();
        }
    }

    private void runShell() {
        // getAllResourceFile only starts its own task and returns, so getFileJson then runs on
        // this thread while that task may still be working.
        getAllResourceFile();
        getFileJson();
    }

    /**
     * 这个方法不要在主U线程中用
     */
    private static void getFileJson() {

        // The abtest value is fixed at "0" here (or "-1" in test mode), unlike runCheck, which
        // uses the agent's value.
        String abTest = "0";
        if (isTestMode) {
            abTest = "-1";
        }
        String url = String.format("http://dict.example/files/list?product=bigbang&version=%1$s&platform=android&abtest=%2$s",
                Env.agent().version(), abTest);

        Map<String, String> header = User.getInstance().getCookieHeader();

        // read from network
        String newList = ResuorceHttpClient.getString(url, header);
        try {
            ResourceUtil.writeToFile(newList, RESOURCE_UPDATE_DIR + JSON_TXT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears or creates RESOURCE_UPDATE_DIR and fetches the list without a cookie header. It
     * downloads every listed file regardless of version, then zips the directory once every
     * download has reported back.
     */
    private void getAllResourceFile() {
        new UserTask<Void, Void, HashMap<String, Integer>>() {

            @Override
            public HashMap<String, Integer> doInBackground(Void... arg0) {
                if (!RESOURCE_UPDATE_DIR.exists()) {
                    RESOURCE_UPDATE_DIR.mkdirs();
                } else {
                    ResourceUtil.clearDir(RESOURCE_UPDATE_DIR);
                }
                // Env is initialised before the agent's version is read for the URL.
                Env.init(BigBangApplication.getInstance());
                String abTest = "0";
                if (isTestMode) {
                    abTest = "-1";
                }
                String url = String.format("http://dict.example/files/list?product=bigbang&version=%1$s&platform=android&abtest=%2$s",
                        Env.agent().version(), abTest);
                String newList = ResuorceHttpClient.getString(url, null);

                // read from network
                HashMap<String, Integer> newlyFileMap = new HashMap<String, Integer>();
                // With no response an empty map is returned, so no downloads start.
                if (newList == null) {
                    return newlyFileMap;
                }
                try {
                    JSONObject jsonObject = new JSONObject(newList);

                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String filePath = iterator.next();
                        int version = Integer.parseInt(jsonObject.getString(filePath));
                        newlyFileMap.put(filePath, version);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }

                return newlyFileMap;
            }

            public void onPostExecute(final HashMap<String, Integer> fileMap) {

                // Only a toast. An empty map then starts no downloads, so zipResourceFile is never
                // reached on this path.
                if (fileMap == null || fileMap.isEmpty()) {
                    Toast.makeText(BigBangApplication.getInstance(), "fileMap error", Toast.LENGTH_LONG).show();
                }
                removeOutsidePaths(fileMap, RESOURCE_UPDATE_DIR);
                // Both finish and error callbacks decrement this counter, so the zip starts once
                // after the last callback whichever way it ended.
                resourceCount.set(fileMap.size());
                taskCount.set(0);
                Toast.makeText(BigBangApplication.getInstance(), "开启下载所有资源文件#count" + resourceCount.get(), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "开启下载所有资源文件#count" + resourceCount.get());
                for (String filePath : fileMap.keySet()) {
                    int version = fileMap.get(filePath);
                    String getFileUrl = "http://dict.example/files/get?version=" + version;
                    String path = RESOURCE_UPDATE_DIR.getPath() + "/" + filePath;
                    File downloadFile = new File(path);
                    File downloadFileDir = downloadFile.getParentFile();
                    if (downloadFileDir != null & !downloadFileDir.exists()) {
                        downloadFileDir.mkdirs();
                    }
                    DownloadRequest downloadRequest = new DownloadRequest(getFileUrl, downloadFileDir.getPath(), downloadFile.getName(), new DownloadListener() {

                        @Override
                        public void onDownloadStart(DownloadRequest downloadRequest) {
                            Log.d(TAG, "download start:" + downloadRequest.customFileName);

                        }

                        @Override
                        public void onDownloadProgress(DownloadRequest downloadRequest, int progress) {
                            Log.d(TAG, "download:" + downloadRequest.customFileName + "progress :" + progress);
                        }

                        @Override
                        public void onDownloadFinish(DownloadRequest downloadRequest) {
                            if (resourceCount.decrementAndGet() == 0) {
                                Toast.makeText(BigBangApplication.getInstance(), "下载所有资源文件完成", Toast.LENGTH_LONG).show();
                                zipResourceFile();
                            }
                            Log.d(TAG, "download finish:" + downloadRequest.customFileName);
                        }

                        @Override
                        public void onDownloadError(DownloadRequest downloadRequest, Throwable error) {
                            Log.d(TAG, "download " + downloadRequest.customFileName + "#error:" + error.getMessage());
                            if (resourceCount.decrementAndGet() == 0) {
                                zipResourceFile();
                            }
                        }
                    });
                    // Tags run "countTag:1" through "countTag:n".
                    downloadRequest.setTag("countTag:" + taskCount.incrementAndGet());

                    DownloadTask downloadTask = new DownloadTask(downloadRequest);
                    DownloadManager.getInstance().excute(downloadTask);
                }
            }
        }.execute();
    }

    /**
     * Deletes any earlier dict_resource.zip at the external storage root, zips RESOURCE_UPDATE_DIR
     * into it in the background, and reports the outcome with a toast.
     */
    public void zipResourceFile() {
        Toast.makeText(BigBangApplication.getInstance(), "开启压缩", Toast.LENGTH_SHORT).show();
        new UserTask<Void, Void, Boolean>() {

            @Override
            public Boolean doInBackground(Void... arg0) {
                File resZipFile = new File(Environment.getExternalStorageDirectory(), "dict_resource.zip");
                if (resZipFile.exists()) {
                    resZipFile.delete();
                }
                List<File> res = new ArrayList<File>();
                res.add(RESOURCE_UPDATE_DIR);
                try {
                    ResourceUtil.zipFiles(res, resZipFile);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    return false;
                }
                return true;
            }

            public void onPostExecute(Boolean result) {
                if (result) {
                    Toast.makeText(BigBangApplication.getInstance(), "压缩完成", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BigBangApplication.getInstance(), "压缩失败", Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(result);
            };
        }.execute();
    }

    /**
     * Moves files from the download cache into place. Zip archives replace their extracted
     * directory, and other files are only adjusted out of the cache.
     */
    private class UpdateTask extends UserTask<Void, Void, Boolean> {

        public void onPreExecute() {
            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerStart(ResourceHandleCallback.State.UPDATE);
            }
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            File downloadDir = new File(mCacheDir);
            // Without a cache directory there is nothing to apply, and the update counts as
            // failed.
            if (downloadDir == null || !downloadDir.exists()) {
                return false;
            }

            ArrayList<String> pathes = ResourceUtil.getAllFilesPath(downloadDir);
            for (String downloadFilePath : pathes) {
                File downloadFile = new File(downloadFilePath);
                if (ResourceUtil.isZipFile(downloadFile)) {
                    // The extracted directory for this archive is deleted first, so files dropped
                    // from the new archive do not linger.
                    String realDir = ResourceUtil.getDownloadZipDirInData(downloadFile);
                    File dir = new File(realDir);
                    try {
                        if (dir != null && dir.exists()) {
                            FileUtils.delDir(realDir);
                        }

                        //下载下来的有了DownloadRequest.DOWNLOAD_FILE_SUFFIX 后缀需要adjust 去除后缀，然后解压
                        File realFile = ResourceUtil.adjustFileFromCache(downloadFile.getPath());
                        ResourceUtil.unzipFiles(realFile, ResourceUtil.getZipFileDir(realFile));
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        // The first failure stops processing and skips clearing the cache.
                        return false;
                    }

                } else {
                    ResourceUtil.adjustFileFromCache(downloadFilePath);
                }
            }

            // clear cache directory
            ResourceUtil.clearDir(new File(mCacheDir));
            return true;
        }

        public void onPostExecute(Boolean result) {
            if (result && mIsStartCheck) {
                ResourceManager.getInstance().runCheck();
            } else {
                mIsRunning.set(false);
            }

            // The update mark is cleared whatever the result, so a failed apply is not retried on
            // the next start.
            ResourceMarker.markUpdateResource(false);
            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.UPDATE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Replaces the resource directory with the assets bundled under "resources". Each asset is
     * unpacked as an archive.
     */
    private class InitResourceTask extends UserTask<Void, Void, Boolean> {
        public void onPreExecute() {
            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerStart(ResourceHandleCallback.State.INIT);
            }
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {

            try {
                // Step1. 清空resource文件夹，下面会重新拷贝
                ResourceUtil.clearDir(new File(ResourceManager.getInstance().mResourceDir));

                // Step2. 拷贝资源文件且解压，将原assets下资源文件路径改为实际路径
                AssetManager am = BigBangApplication.getInstance().getAssets();
                String[] fileNames = am.list(ASSETS_RESOURCE_DIR);
                for (String fileName : fileNames) {
                    File desFile = new File(ResourceManager.getInstance().mResourceDir, fileName);
                    ResourceUtil.copyAssetsFileToPath(BigBangApplication.getInstance(), ASSETS_RESOURCE_DIR + "/" + fileName, desFile.getParent(),
                            fileName);
                    // Each copied asset is unzipped beside itself and then deleted, so only the
                    // extracted contents remain.
                    ResourceUtil.unzipFiles(desFile, desFile.getParent());
                    desFile.delete();
                }

                // Step3. 设置初始化完成标记
                PreferenceUtil.putInt(NATIVE_RESOURCE_VERSION_KEY, NATIVE_RESOURCE_VERSION);
                ResourceMarker.markCopyed(mResourceDir);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                return false;
            }
            return true;

        }

        @Override
        public void onPostExecute(Boolean isSuccess) {
            // Continues into a server check only on success when a check was requested; otherwise
            // the run ends here.
            if (isSuccess && mIsStartCheck) {
                ResourceManager.getInstance().runCheck();
            } else {
                mIsRunning.set(false);
            }

            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.INIT);
            }
            super.onPostExecute(isSuccess);
        }
    }
}
