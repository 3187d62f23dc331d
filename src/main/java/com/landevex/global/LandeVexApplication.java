/*
 * Application subclass that installs a process-wide uncaught exception handler, publishes itself
 * as a static singleton and initialises the HTTP operation dispatcher. On a first start it also
 * unpacks a bundled photo archive into the cache folder. It serves shared helpers: a settings flag
 * for the player check, device identifiers from Wi-Fi, telephony or the eth0 sysfs file, a lazily
 * built DbHelper, a cache directory that prefers external storage, a soft-reference bitmap cache
 * and version lookup. getInstance returns null until onCreate has run.
 */
package com.landevex.global;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.alverel.httpoperation.OperationDispatcher;
import com.forcetech.android.ForceTV;
import com.landevex.db.DbHelper;
import com.landevex.tv.R;
import com.landevex.util.CompressFileGZIP;
import com.landevex.util.Logger;
import com.landevex.util.MyExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class LandeVexApplication extends Application {

    private static LandeVexApplication mInstance;

    public static final String NO_SD_CARD = "no sd card";
    
    
    /**
     * The preference key read by getNeedToCheckPlayer and written by setNeedToCheckPlayer, which
     * NoPlayerFoundDialog calls.
     */
    public static final String SP_KEY_CHECK_PLAYER = "check_player";

    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// The handler is installed before anything else in onCreate, so failures in the later
    	// steps already reach it.
    	MyExceptionHandler eHandler = new MyExceptionHandler();
    	Thread.setDefaultUncaughtExceptionHandler(eHandler);

    	
    	// Set before the dispatcher and copyPhotos run, so anything they call through getInstance
    	// sees this object.
    	mInstance = this;

    	OperationDispatcher.init(this);

    	/* init asset */
    	copyPhotos();
    }
    
    /**
     * Every call opens the private preference file named settings; the framework returns the same
     * instance for the same name.
     */
    public SharedPreferences getSetting() {
        return getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
    
    public boolean getNeedToCheckPlayer() {
        // Defaults to true, so the check runs until something stores false.
        return getSetting().getBoolean(SP_KEY_CHECK_PLAYER, true);
    }
    
    public void setNeedToCheckPlayer(boolean value) {
         getSetting().edit().putBoolean(SP_KEY_CHECK_PLAYER, value).commit();
    }

    /**
     * Unpacks only when the cache folder lists as empty. A null listing or any existing file skips
     * the copy. The raw photos resource is streamed in 10 KB chunks into temp.zip, decompressed
     * into the cache folder, and then the archive is deleted. An IOException is only printed; any
     * files it left make later starts see a non-empty folder and skip.
     */
    private void copyPhotos() {
    	// getCacheDir is overridden below, so this is the ipdvdcache folder rather than the
    	// framework's own cache directory.
    	File cacheDir = getCacheDir();
    	File[] files = cacheDir.listFiles();
    	if (files != null && files.length == 0) {
    		// do copy
    		try {
    			File tempFile = new File(cacheDir, "temp.zip");
        		FileOutputStream fos = new FileOutputStream(tempFile);
        		tempFile.createNewFile();
        		InputStream is = getResources().openRawResource(R.raw.photos);
        		byte[] buffer = new byte[1024 * 10];
        		int readen;
        		while((readen = is.read(buffer)) != -1) {
        			fos.write(buffer, 0, readen);
        		}
        		fos.close();
        		is.close();
        		CompressFileGZIP.decompressFile(tempFile.getAbsolutePath(), cacheDir);
        		Logger.e("size,", cacheDir.listFiles().length +"files");
        		tempFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	} else {
    		Logger.e("returing:", "reason:" + files);
    		if (files != null) {
    			Logger.e("size,", files.length +"files");
    		}
    	}
    }

    public static LandeVexApplication getInstance() {
        return mInstance;
    }

    public String getNewApkPath() {
        return new File(Environment.getExternalStorageDirectory(), "iptv.apk")
                .getAbsolutePath();
    }

    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Falls back to reading eth0's address file when Wi-Fi reports no connection info.
        return info != null ? info.getMacAddress() : getMAC();
    }

    public String getWifiMac() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Unlike getLocalMacAddress, this has no eth0 fallback and returns null instead.
        return info != null ? info.getMacAddress() : null;
    }

    public String getLocalDeviceId() {
        String imei = "no_find_the_all_identifi";
        // If the telephony call throws, the fixed fallback string is returned.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * Reads the whole file as text through a 1 KB buffer. Any IOException propagates to the
     * caller.
     */
    public static String loadFileAsString(String filePath)
            throws java.io.IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    public String getMacAddress() {
        String result = null;
        try {
            // Upper-cases the address and keeps its first 17 characters, the length of six
            // colon-separated hex pairs such as "AA:BB:CC:DD:EE:FF". A shorter file makes
            // substring throw StringIndexOutOfBoundsException, which this catch does not cover.
            result = loadFileAsString("/sys/class/net/eth0/address")
                    .toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getMAC() {
        String fileName = "/sys/class/net/eth0/address";
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(fileName);
            // Reads at most 17 bytes, enough for one colon-separated address without a trailing
            // newline. Unlike getMacAddress, it keeps the file's case and returns null on any
            // exception.
            byte[] buffer = new byte[17];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Logger.v("getMAC", res);
        return res;
    }

    public ForceTV forceTv = new ForceTV();
    /**
     * The Application is constructed on the main thread, so runnables posted through this handler
     * run on the UI thread.
     */
    private Handler mHandler = new Handler();

    public Handler getHandler() {
        return mHandler;
    }

    private DbHelper mDbHelper;

    public DbHelper getDbHelper() {
        // Built on the first call and reused by every later call.
        if (mDbHelper == null) {
            mDbHelper = new DbHelper(this);
        }
        return mDbHelper;
    }

    /**
     * Overrides the framework method, so every caller, including copyPhotos, gets an ipdvdcache
     * folder. That folder is on external storage when it is mounted, and otherwise under the
     * internal files directory. The folder is created if it does not exist.
     */
    @Override
    public File getCacheDir() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcard = Environment.getExternalStorageDirectory();
            File cacheDir = new File(sdcard.getAbsolutePath() + "/ipdvdcache");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            Logger.e("cache", "sdcard");
            return cacheDir;
        } else {
            File romCahceDir = getFilesDir();
            File cacheDir = new File(romCahceDir.getAbsolutePath() + "/ipdvdcache");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            Logger.e("cache", "rom");
            return cacheDir;
        }
    }

    public String getSDCardDir() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcard = Environment.getExternalStorageDirectory();
            return sdcard.getAbsolutePath();
        }
        // Returns the NO_SD_CARD marker instead of null when storage is not mounted, so callers
        // must compare against that constant.
        return NO_SD_CARD;
    }

    /**
     * Soft references let the garbage collector clear a bitmap under memory pressure. After that,
     * getBitmapCache returns null even though the key is still in the map.
     */
    private static final HashMap<String, SoftReference<Bitmap>> sBitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    public void addBitmapCache(String name, Bitmap bmp) {
        synchronized (sBitmapCache) {
            // Passing a null bitmap removes the entry instead of storing an empty reference.
            if (bmp == null) {
                sBitmapCache.remove(name);
            } else {
                sBitmapCache.put(name, new SoftReference<Bitmap>(bmp));
            }
        }
    }

    public Bitmap getBitmapCache(String name) {
        synchronized (sBitmapCache) {
            SoftReference<Bitmap> r = sBitmapCache.get(name);
            return (r == null) ? null : r.get();
        }
    }

    public String getVersionName() {

        // Looks up this package's own version name. If the lookup throws NameNotFoundException,
        // the built-in default name is returned.
        String pName = "com.landevex.tv";
        String versionName = "SKV-A-20121025";
        int versionCode = 1;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(pName,
                    PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Parses the text after the last hyphen as an integer: "A-B-42" gives 42. With no hyphen,
     * lastIndexOf returns -1, so the whole string is parsed. A non-numeric tail throws
     * NumberFormatException.
     */
    public int getVersionCode(String versionName) {
        int last = versionName.lastIndexOf("-");
        String code = versionName.substring(last + 1);
        return Integer.valueOf(code);
    }
}
