/*
 * Loads a bitmap for a URL inside an EaseAsyncTask, preferring a copy cached on disk under
 * savePath. Otherwise it fetches the image over HTTP, passes it through ImageUtil.toMark and saves
 * it there. doInBackground reads the URL, an optional second value and an optional cache file name
 * from its params, and always closes the HTTP client afterwards. Results are paired with the
 * requested URL so the callback can match them to their request, and every failure becomes a null
 * bitmap.
 */
package com.landevex.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Pair;

import com.landevex.global.Constants;
import com.landevex.util.HttpUtils;
import com.landevex.util.ImageUtil;
import com.landevex.util.PicUtils;
import com.landevex.util.StringUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoadingTask extends BaseDataAsyncTask<String, Void, Pair<String, Bitmap>> {
    private static final String TAG = "ImageLoadingTask";

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 5;
    private static final int KEEP_ALIVE = 10;

    /**
     * With five fixed threads and this ten-slot queue, an eleventh waiting task makes
     * DiscardOldestPolicy drop the oldest queued one, which then never runs or calls back.
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "NeteaseAsyncTaskImageLoading #" + mCount.getAndIncrement());
        }
    };

    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Static and shared by every instance; each constructor resets it to Constants.FILE_TMP_IMG,
     * undoing an earlier setSavePath.
     */
    private static String savePath;

    public ImageLoadingTask(Context context, int what, DataAsyncCallback callback) {
        super(context, what, callback);
        savePath = Constants.FILE_TMP_IMG;
    }

    @Override
    protected ThreadPoolExecutor getExecutor() {
        return sExecutor;
    }

    @Override
    protected Pair<String, Bitmap> doInBackground(String... params) {
        // params[0] is required; the other two fall back to null when absent.
        final String fileUrl = params[0];
        final String printUrl;
        final String filename;
        if(params.length > 1){
        	printUrl = params[1];	
        }else{
        	printUrl = null;
        }
        if(params.length >2){
        	filename = params[2];
        }else{
        	filename = null;
        }
        try {
            return getBitmap(mContext, getHttpClient(), fileUrl, printUrl, filename, true);
        } finally {
            closeHttpClient();
        }
    }

    /**
     * An empty url and any exception both return (fileUrl, null). needReturn only matters on a
     * cache hit, where false recycles the read bitmap and returns null in its place.
     */
    public static Pair<String, Bitmap> getBitmap(Context context, AndroidHttpClient httpClient, String fileUrl, String printUrl,String filename, boolean needReturn) {
        try {
            if (TextUtils.isEmpty(fileUrl)) {
                return Pair.create(fileUrl, null);
            }
            File file = getLocalFile(fileUrl,filename);
            Bitmap bitmap = null;
            if (file == null) {
                bitmap = ImageUtil.toMark(HttpUtils.getHttpBitmapResult(httpClient, fileUrl,
                        null, null, "GET", null, context.getResources()), filename);
                Bitmap saveBitmap;
        		// The cache name is filename when given, else the name StringUtils.getNameFromPath
        		// takes from the URL; getLocalFile uses the same rule, so later lookups find this
        		// file.
        		if (filename==null) {
        			saveBitmap = PicUtils.saveBitmap(bitmap, savePath + StringUtils.getNameFromPath(fileUrl));
        		}else{
        			saveBitmap = PicUtils.saveBitmap(bitmap, savePath + filename);
        		}
                // 保存后得到新图片时回收原图
                if (bitmap != null && saveBitmap != bitmap) {
                    bitmap.recycle();
                }
                return Pair.create(fileUrl, saveBitmap);
            } else {
                bitmap = PicUtils.readBitmap(context.getResources(), file);
                if (!needReturn && bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                return Pair.create(fileUrl, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Pair.create(fileUrl, null);
    }

    /**
     * Returns null when no file exists at the cache path, which getBitmap takes as the signal to
     * download.
     */
    private static File getLocalFile(String fileUrl, String filename) {
        File file;
        if (filename==null) {
        	file = new File(savePath + StringUtils.getNameFromPath(fileUrl));
		}else{
			file = new File(savePath + filename);
		}
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        ImageLoadingTask.savePath = savePath;
    }
}
