/*
 * Downloads remote images into the app's private files directory and remembers which URL maps to
 * which local file name. getImage answers from an in-memory map; on a miss it queues an
 * ImageLoadThread on ThreadPoolUtil. The thread fetches the bytes, writes the file, records the
 * pair in the map and through the database adapter, and then posts a message to the UI handler.
 * imageLoading stops the same URL from being queued twice while its download is pending. start
 * must run before any lookup, because it creates both collections and fills the map from stored
 * rows.
 */
package com.prilerex.chinadaily.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.FileUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.ThreadPoolUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageEngine {
    private static String DEBUG_TAG = "ImageEngine";
    private Context mContext;
    private Handler mUIHandler;
    private DatabaseAdapter mDbAdapter;
    /**
     * URLs whose download is queued or running; the list is synchronized because worker threads
     * remove entries while downloadImage adds them.
     */
    private List<String> imageLoading;
    /**
     * URL to a file name relative to getFilesDir; filled from the database in start and read from
     * any thread without locking.
     */
    private Map<String, String> imageCache;

    /**
     * The UI handler gets NOTIFY_IMAGE_DOWNLOAD with the URL in obj, and it must handle that code
     * to react.
     */
    private void notifyImageDownloaded(String url) {
        Message uimsg = mUIHandler.obtainMessage(Constant.NOTIFY_IMAGE_DOWNLOAD);
        uimsg.obj = url;
        uimsg.sendToTarget();
    }

    /**
     * The URL is underscored first and then cut by the length of GET_URL. This works because
     * replace keeps the length the same. Example: GET_URL + "pics/a.jpg" becomes "pics_a.jpg". A
     * URL without that prefix loses its first characters instead.
     */
    private String getImageLocalPath(String url) {
        String newurl = url.replace('/', '_');
        StringBuilder local = new StringBuilder(newurl);
        local.delete(0, ServerEngine.GET_URL.length());
        return local.toString();
    }

    /**
     * Synchronized so the two checks and the add happen together: two callers asking for the same
     * URL at once start only one thread.
     */
    private synchronized void downloadImage(String url) {
        if (!imageCache.containsKey(url)) {
            if (!imageLoading.contains(url)) {
                imageLoading.add(url);
                ThreadPoolUtil.start(new ImageLoadThread(url));
            }
        }
    }

    /**
     * Returns the absolute path only for an image that is already cached. Otherwise it returns
     * null and starts a download, and NOTIFY_IMAGE_DOWNLOAD follows when the file is ready. A null
     * or empty URL gives null and starts nothing.
     */
    public String getImage(String url) {
        String s = null;
        if (url != null && !"".equals(url)) {
            String imgpath = imageCache.get(url);
            if (imgpath == null) {
                downloadImage(url);
            } else {
                s = mContext.getFilesDir() + "/" + imgpath;
            }
        }
        return s;

    }

    /**
     * Same lookup as getImage, but it never starts a download, so a miss just returns null.
     */
    public String getLocalImage(String url) {
        String s = null;
        if (url != null && !"".equals(url)) {
            String imgpath = imageCache.get(url);
            if (imgpath != null) {
                s = mContext.getFilesDir() + "/" + imgpath;
            }
        }
        return s;
    }

    /**
     * Each normal or exception exit from run removes imageUrl from imageLoading, so a later
     * getImage can retry a failed URL.
     */
    private class ImageLoadThread extends Thread {
        private String imageUrl;

        public ImageLoadThread(String url) {
            imageUrl = url;
        }

        @Override
        public void run() {
            // Without a usable network it gives up at once, even when the file already exists on
            // disk.
            if (!SettingsUtil.checkNetworkUsable(mContext)) {
                imageLoading.remove(imageUrl);
                return;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                String local = getImageLocalPath(imageUrl);
                // A file already present is reused without downloading, yet it is still registered
                // and announced below.
                if (!FileUtil.checkLocalFileExist(mContext.getFilesDir() + "/" + local)) {
                    URL url = new URL(imageUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.connect();
                    InputStream is = con.getInputStream();
                    // getContentLength is -1 when the server sends no length; the value is only
                    // logged, and reading continues to the end of the stream either way.
                    int maxSize = con.getContentLength();
                    Log.i(DEBUG_TAG, "image download: url = " + imageUrl);
                    Log.i(DEBUG_TAG, "image download: len = " + maxSize);
                    int nowSize = 0;
                    byte[] buffer = new byte[1024];
                    int len;
                    try {
                        // The whole body is buffered in memory before the file is opened, so a
                        // failed read leaves no file on disk.
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                            bos.flush();
                            nowSize += len;
                        }
                    } finally {
                        is.close();
                        con.disconnect();
                    }
                    byte[] imgBytes = bos.toByteArray();
                    // MODE_PRIVATE creates or overwrites the file in getFilesDir, where getImage
                    // later builds its path.
                    FileOutputStream outfile = mContext.openFileOutput(local, Context.MODE_PRIVATE);
                    try {
                        outfile.write(imgBytes);
                    } catch (IOException e) {
                        // A partial file would count as downloaded on the next try.
                        mContext.deleteFile(local);
                        throw e;
                    } finally {
                        outfile.close();
                    }
                }
                // The map entry is added before the loading mark is removed, so a concurrent
                // getImage sees either the cached name or the pending mark and never queues a
                // second download.
                imageCache.put(imageUrl, local);
                // If insertImage throws, the catch below still clears the loading mark, and the
                // map keeps the entry for this session.
                mDbAdapter.insertImage(imageUrl, local);
                imageLoading.remove(imageUrl);

                notifyImageDownloaded(imageUrl);
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "======net error: " + e.toString());
                imageLoading.remove(imageUrl);
            }
        }
    }

    /**
     * Only stores the context and handler; the collections stay null until start, so calling
     * getImage before start throws a NullPointerException.
     */
    public ImageEngine(Context context, Handler uihandler) {
        mContext = context;
        mUIHandler = uihandler;
    }

    /**
     * Copies the stored URL-to-file map into a ConcurrentHashMap, which throws if the source map
     * holds a null key or value. A second start replaces both collections and drops any pending
     * marks.
     */
    public void start(DatabaseAdapter dbadapter) {
        mDbAdapter = dbadapter;
        imageLoading = Collections.synchronizedList(new ArrayList<String>());
        imageCache = new ConcurrentHashMap<String, String>(mDbAdapter.fetchAllImages());
    }

    /**
     * Calls ThreadPoolUtil.terminate, then empties both collections.
     */
    public void stop() {
        ThreadPoolUtil.terminate();
        imageLoading.clear();
        imageCache.clear();
    }

    /**
     * Forgets only the in-memory map; files and database rows remain. The next getImage for a URL
     * then runs a thread that finds the file on disk and skips the download, but only when the
     * network is usable.
     */
    public void clear() {
        imageCache.clear();
    }
}
