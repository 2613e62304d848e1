/*
 * Caches bitmaps in memory and on disk under the MD5 of their url. The memory side maps that key
 * to a soft reference to a bitmap with a last-used stamp, so the garbage collector may drop
 * entries, and clearMemoryCache recycles idle ones. The disk side stores one file per key in a
 * single directory. Each disk write or memory hit resets the file's modification time, and once a
 * write leaves more than 2000 files, a background thread deletes the least recently modified
 * third. getBitmap only consults memory; callers reach disk files through getFilePath.
 */
package com.calterio.base.utils;

import android.graphics.Bitmap;

import com.calterio.base.common.MfwCommon;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @brief  Image Cache class (memory and disk).
 */

public class ImageCache {
	
	private final static String TAG = "WebImageCache";
	
	public static final int MAX_PIC_WIDTH = 1280;

    /**
     * Non-static, so it is created inside the instance; mRecentUsedStamp is refreshed by getBitmap
     * and read by clearMemoryCache.
     */
    private class CachedBitmap {
        public CachedBitmap(Bitmap bm) {
            mBitmap = bm;
            mRecentUsedStamp = System.currentTimeMillis();
        }
        Bitmap mBitmap;
        long mRecentUsedStamp;
    }
    
    private static ImageCache mInstance;
    
    private ConcurrentHashMap<String, SoftReference<CachedBitmap>> mMemoryCache = new ConcurrentHashMap<String, SoftReference<CachedBitmap>>();
    private String mDiskCachePath = null;
    private boolean mDiskCacheEnabled = false;

	/**
	 * Read only when getInstance first builds the singleton, so setCachePath must be called before
	 * that to take effect.
	 */
	private static  String _CACHE_PATH = MfwCommon.PATH_ROOT + ".Imagecache/";

	public static void setCachePath(String cachePath) {
		_CACHE_PATH = cachePath;
	}
    
    private ImageCache( String cachePath) {
        mDiskCachePath = cachePath;
        File cachedFileDir = new File(mDiskCachePath);
        if( !cachedFileDir.exists() ) {
            cachedFileDir.mkdirs();
        }
        // Disk writes happen only if the directory exists after the mkdirs attempt; otherwise the
        // cache works in memory alone.
        this.mDiskCacheEnabled = cachedFileDir.exists();
        if( mDiskCacheEnabled) {
            try {
                this.mDiskFileCount = cachedFileDir.list().length;
            } catch(Exception e) {
                this.mDiskFileCount = 0;
            }
        }
    }
    
    /**
     * Lazily creates the one shared instance with the cache path current at the first call.
     */
    public static ImageCache getInstance() {
        if( mInstance == null ) {
            mInstance = new ImageCache( _CACHE_PATH );
        }
        return mInstance;
    }

    private static final int DISK_FILE_COUNT_MAX = 2000;
    private int mDiskFileCount = 0;
    
    public void clearMemoryCache() {
    		if( mMemoryCache != null ) {
    			Set<Map.Entry<String, SoftReference<CachedBitmap>>> entrys = mMemoryCache.entrySet();
    			for (  Map.Entry<String, SoftReference<CachedBitmap>> entry : entrys) {
    			    String  key = entry.getKey();
    			    SoftReference<CachedBitmap>  value = entry.getValue();
    			    // Entries whose soft reference was already cleared stay in the map; only live,
    			    // unrecycled bitmaps are recycled and removed.
    			    if( value != null && value.get() != null) {
    			    	CachedBitmap cacheBm = value.get();
    			    	if(cacheBm != null && System.currentTimeMillis() - cacheBm.mRecentUsedStamp > 2000 ) { // skip bitmaps used within the last two seconds
    			    		Bitmap bm = cacheBm.mBitmap;
    			    		if( bm != null && !bm.isRecycled() ) {
    			    			MfwLog.w(TAG, "+ + + + + + + recycle memory cache bitmap = %s", bm);
    			    			// After recycle the bitmap can no longer be drawn, which is why
    			    			// recently used ones are spared.
    			    			bm.recycle();
    			    			mMemoryCache.remove(key);
    			    		}
    			    	}
    			    }
    			}
    			MfwLog.w(TAG, "+++++++++ finished clear memory cache ++++++++");
    		}
    		System.gc();
    }
    
    public synchronized void putToMemory(String url, Bitmap bitmap) {
        CachedBitmap cacheObj = new CachedBitmap(bitmap);
        mMemoryCache.put(getCacheKey(url), new SoftReference<ImageCache.CachedBitmap>(cacheObj));
    }
    
    /**
     * Writes the raw bytes unchanged; the modification time is touched and the file count
     * rechecked even when the disk cache is disabled or the write failed.
     */
    public synchronized void putToDisk( String url, byte[] data ) {
        if (this.mDiskCacheEnabled) {
            BufferedOutputStream bos = null;
            try {
                FileOutputStream fos = new FileOutputStream(getFile(url));
                bos = new BufferedOutputStream(fos, 2048);
                bos.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if( bos != null) {
                    try {
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        updateModTime( url );
        File cachedFileDir = new File(mDiskCachePath);
        if( cachedFileDir.exists()) {
            mDiskFileCount = cachedFileDir.list().length;
            if( mDiskFileCount > DISK_FILE_COUNT_MAX ) {
                deleteOldFile();
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 80 whatever its source format. Returns true once
     * compress runs without throwing, and false for a null bitmap, which also skips the count
     * check.
     */
    public synchronized boolean putToDisk(String url, Bitmap bm) {
        boolean result = false;
        if( bm != null  ) {
            if( this.mDiskCacheEnabled ) {
                 OutputStream os = null;
                 try {
                     os = new FileOutputStream(getFile(url));
                     bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
                     result = true;
                 } catch (Exception e) {
                     e.printStackTrace();
                 } finally {
                     if (os != null) {
                         try {
                             os.flush();
                             os.close();
                         } catch (IOException e) {
                         }
                     }
                 }
            }
            updateModTime( url );
            File cachedFileDir = new File(mDiskCachePath);
            if( cachedFileDir.exists()) {
                mDiskFileCount = cachedFileDir.list().length;
                if( mDiskFileCount > DISK_FILE_COUNT_MAX ) {
                    deleteOldFile();
                }
            }
        }
        return result;
    }
    
    public synchronized void remove( String url ) {
        if (url == null) return;
        mMemoryCache.remove( getCacheKey( url ) );
        File f = getFile(url);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }
    
    /**
     * Deletes plain files only; subdirectories inside the cache directory are left in place.
     */
    public synchronized void clear() {
        mMemoryCache.clear();
        File cachedFileDir = new File(mDiskCachePath);
        if( cachedFileDir.exists() && cachedFileDir.isDirectory() ) {
            File[] cachedFiles = cachedFileDir.listFiles();
            for( File f : cachedFiles ) {
                if( f.exists() && f.isFile() ) {
                	MfwLog.w(TAG, "& & & & clear file>> %s", f);
                    f.delete();
                }
            }
        }
    }
    
    /**
     * Returns the bitmap held in the memory cache for the url, or null.
     */
    public synchronized Bitmap getBitmap(String url) {
        if( url == null ) return null;
        Bitmap bitmap = null;
       
        SoftReference<CachedBitmap> softRef = mMemoryCache.get(getCacheKey(url));
        if (softRef != null && softRef.get() != null) {
            bitmap = softRef.get().mBitmap;
            softRef.get().mRecentUsedStamp = System.currentTimeMillis();
            // A memory hit also refreshes the disk file's age, so that file is deleted later by
            // deleteOldFile.
            updateModTime( url );
        }

        return bitmap;
    }
    
    private File getFile(String url) {
        return new File( mDiskCachePath, getCacheKey(url));
    }
    
    public String getFilePath(String url) {
        // Joins without a separator, so it relies on the cache path ending in one, as the default
        // path does.
        return mDiskCachePath + getCacheKey(url);
    }
    
    private String getCacheKey(String url) {
        // The MD5 digest gives the same key for the same url and serves both as the map key and as
        // the file name.
        return url == null ? null : StringUtils.md5(url);
    }
    
    private void updateModTime( String url ) {
        File file = getFile( url );
        // Modification time marks last use; deleteOldFile orders files by it.
        file.setLastModified( System.currentTimeMillis() );
    }
    
    private void deleteOldFile() {
        final long now = System.currentTimeMillis();
        // Runs on its own thread so the synchronized put that triggered it returns without
        // waiting; the thread does not take the cache lock.
        Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				File dir = new File(mDiskCachePath);
		        File[] fileList = dir.listFiles();
		        // One third rounded down, the least recently used first: with 2001 files, the 667
		        // with the oldest modification times are deleted.
		        final Map<File, Long> modTimes = new HashMap<File, Long>();
		        // Times are read once up front because touches during the sort could otherwise
		        // change the order the comparator reports, which Arrays.sort may reject.
		        for (File f : fileList) {
		            modTimes.put(f, f.lastModified());
		        }
		        Arrays.sort(fileList, new Comparator<File>() {
		            @Override
		            public int compare(File a, File b) {
		                return modTimes.get(a).compareTo(modTimes.get(b));
		            }
		        });
		        int count = fileList.length / 3;
		        for( int i = 0; i < count; i++ ) {
		            fileList[i].delete();
		            if( MfwCommon.DEBUG ) {
		                MfwLog.d( "ImageCache", "delete Old file  = " + fileList[i].getName() );
		            }
		        }
			}
		});
        t.start();
    }
}
