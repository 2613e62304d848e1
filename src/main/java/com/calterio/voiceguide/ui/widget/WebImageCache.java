/*
 * Caches images at two levels keyed by the MD5 of their URL: in memory as soft references to
 * bitmaps stamped with their last use, and on disk as files in a directory under external storage.
 * getBitmap reads only memory and touches the matching file's modification time. Disk writes
 * refresh that time and, once there are more than DISK_FILE_COUNT_MAX files, delete the oldest
 * one. clearMemoryCache recycles bitmaps idle for more than two seconds. One shared instance is
 * created when the class loads.
 */
package com.calterio.voiceguide.ui.widget;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.calterio.voiceguide.utility.helper.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步图片显示缓存管理类
 */
public class WebImageCache {

    private static final String TAG = "WebImageCache";

    // 磁盘缓存路径
    private static final String DISK_CACHE_PATH = "/.cache_data/.cache_image/";

    // 磁盘缓存最大文件数
    private static final int DISK_FILE_COUNT_MAX = 500;

    /**
     * Built eagerly, so the constructor's directory creation and listing run when the class first
     * loads.
     */
    private static WebImageCache mInstance = new WebImageCache();
    private ConcurrentHashMap<String, SoftReference<CachedBitmap>> mMemoryCache;
    private String mDiskCachePath;
    private boolean mDiskCacheEnabled;
    private int mDiskFileCount;

    /**
     * 获取对象实例
     */
    public static WebImageCache getInstance() {
        return mInstance;
    }

    /**
     * 构造器，初始化基本信息
     */
    public WebImageCache() {
        mMemoryCache = new ConcurrentHashMap<String, SoftReference<CachedBitmap>>();
        mDiskCachePath = null;
        mDiskCacheEnabled = false;
        mDiskFileCount = 0;

        // 硬盘缓存文件夹
        String sCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The path ends with a slash, which getFilePath relies on when it appends the key by plain
        // concatenation.
        mDiskCachePath = sCardPath + DISK_CACHE_PATH;

        File filedir = new File(mDiskCachePath);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }

        // Fixed for the cache's lifetime: when the directory could not be made, disk writes are
        // skipped.
        mDiskCacheEnabled = filedir.exists();
        if (mDiskCacheEnabled) {
            // Starting file count; it is recomputed after each disk write.
            mDiskFileCount = filedir.list().length;
        }
    }

    /**
     * 清空内存缓存图片
     */
    public void clearMemoryCache() {
        if (mMemoryCache != null) {
            Set<Map.Entry<String, SoftReference<CachedBitmap>>> cacheSet = mMemoryCache.entrySet();
            // ConcurrentHashMap iterators tolerate the removals made below without throwing.
            Iterator<Entry<String, SoftReference<CachedBitmap>>> iter = cacheSet.iterator();
            while (iter.hasNext()) {
                Entry<String, SoftReference<CachedBitmap>> entry = iter.next();
                String key = entry.getKey();
                SoftReference<CachedBitmap> value = entry.getValue();
                // 如果不为null
                if (value != null && value.get() != null) {
                    // 获取软引用对象，检测是否需要回收该对象
                    CachedBitmap cacheBm = value.get();
                    if (cacheBm != null) {
                        // 超过2秒未用则回收对象图片
                        if (System.currentTimeMillis() - cacheBm.mRecentUsedStamp > 2000) {
                            Bitmap bm = cacheBm.mBitmap;
                            if (bm != null && !bm.isRecycled()) {
                                bm.recycle();
                                mMemoryCache.remove(key);
                            }
                        }
                    }
                }
            }
            Log.w(TAG, "+++++++++ finished clear memory cache ++++++++");
        }

        // Asks the runtime to run a collection after recycling; the request may be ignored.
        System.gc();
    }

    /**
     * 缓存数据到内存中
     */
    public synchronized void putToMemory(String url, Bitmap bitmap) {
        if (true) {
            cacheBitmapToMemory(url, bitmap);
        }
    }

    /**
     * 缓存数据到磁盘中
     */
    public synchronized void putToDisk(String url, byte[] data) {
        if (true) {
            cacheBitmapToDisk(url, data);
        }
    }

    /**
     * 移除指定访问地址url缓存在内存/磁盘中的图片
     */
    public synchronized void remove(String url) {
        if (null == url) {
            return;
        }

        // The memory entry and the disk file are both found by the same MD5 key.
        mMemoryCache.remove(getCacheKey(url));
        File f = getFile(url);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    /**
     * 清空内存及磁盘中的缓存图片
     */
    public synchronized void clear() {
        mMemoryCache.clear();

        File cachedDir = new File(mDiskCachePath);
        if (!cachedDir.exists() || !cachedDir.isDirectory()) {
            return;
        }

        // Only regular files are deleted and subdirectories stay. mDiskFileCount is recomputed on
        // the next disk write.
        File[] cachedFiles = cachedDir.listFiles();
        int len = cachedFiles.length;
        for (int i = 0; i < len; i++) {
            File f = cachedFiles[i];
            if (f.exists() && f.isFile()) {
                f.delete();
            }
        }
    }

    /**
     * 根据地址获取与之对应的图片
     */
    public synchronized Bitmap getBitmap(String url) {
        // Only memory is consulted, so a miss returns null even when the disk file exists.
        if (url == null) {
            return null;
        }

        Bitmap bitmap = null;
        SoftReference<CachedBitmap> softRef = mMemoryCache.get(getCacheKey(url));
        // Held once, so the collector cannot clear it between the check and the reads.
        CachedBitmap cached = softRef == null ? null : softRef.get();
        if (cached != null) {
            bitmap = cached.mBitmap;
            cached.mRecentUsedStamp = System.currentTimeMillis();
            // Marks the disk file as recently used so deleteOldFile passes it over; for a missing
            // file the call just returns false.
            updateModTime(url);
        }

        return bitmap;
    }

    /**
     * 将bitmap对象缓存到内存中
     */
    private void cacheBitmapToMemory(String url, Bitmap bitmap) {
        CachedBitmap cacheObj = new CachedBitmap(bitmap);
        mMemoryCache.put(getCacheKey(url), new SoftReference<CachedBitmap>(cacheObj));
    }

    /**
     * 将图片数据缓存到硬盘中
     */
    private void cacheBitmapToDisk(String url, byte[] data) {
        // When the disk cache is disabled no file is written, but the time update and the trim
        // below still run.
        if (mDiskCacheEnabled) {
            BufferedOutputStream ostream = null;
            try {
                // FileOutputStream replaces any existing file for this key; writes go through a 2
                // KB buffer.
                ostream = new BufferedOutputStream(new FileOutputStream(getFile(url)), 2 * 1024);
                ostream.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (ostream != null) {
                    try {
                        ostream.flush();
                        ostream.close();
                        ostream = null;
                    } catch (IOException e) {
                    }
                }
            }
        }

        updateModTime(url);

        File file = new File(mDiskCachePath);
        if (file.exists()) {
            // Recounted from the directory listing. At most one file is deleted per write, so a
            // count of 501 drops back to 500.
            mDiskFileCount = file.list().length;
            if (mDiskFileCount > DISK_FILE_COUNT_MAX) {
                deleteOldFile();
            }
        }
    }

    /**
     * 获取图片地址对应的缓存文件
     */
    private File getFile(String url) {
        return new File(mDiskCachePath, getCacheKey(url));
    }

    /**
     * 获取硬盘文件地址
     */
    public String getFilePath(String url) {
        return mDiskCachePath + getCacheKey(url);
    }

    /**
     * 以图片的访问地址转换为缓存键值
     */
    private String getCacheKey(String url) {
        // A null URL gives a null key.
        return (url == null) ? null : StringUtils.md5(url);
    }

    /**
     * 将指定缓存图片文件的修改时间更新为当前时间
     */
    private void updateModTime(String url) {
        File file = getFile(url);
        file.setLastModified(System.currentTimeMillis());
    }

    /**
     * 删除修改时间最早的图片文件
     */
    private void deleteOldFile() {
        // Starting at the current time, only files modified earlier qualify, and the one with the
        // smallest time is deleted. Example: times 100, 50 and 200 delete the file stamped 50.
        long minTime = System.currentTimeMillis();
        File fileToDel = null;
        File dir = new File(mDiskCachePath);
        File[] fileList = dir.listFiles();
        for (File file : fileList) {
            long modTime = file.lastModified();
            if (minTime > modTime) {
                minTime = modTime;
                fileToDel = file;
            }
        }
        fileToDel.delete();
    }

    /**
     * 缓存bitmap对象包装类
     */
    private class CachedBitmap {

        // bitmap对象
        Bitmap mBitmap;

        // 最后使用时间
        long mRecentUsedStamp;

        /**
         * 构造器
         */
        public CachedBitmap(Bitmap bm) {
            this.mBitmap = bm;
            this.mRecentUsedStamp = System.currentTimeMillis();
        }
    }
}
