/*
 * Holds application-wide constants: the cache path on external storage, the server host, watermark
 * keys, format strings for order and package text, a map from server error codes to user messages,
 * analytics event names, analytics keys and a mutable device type.
 */
package com.landevex.global;

import android.os.Environment;

import java.util.HashMap;

public class Constants {


    public static final int BOOK_DETAILS_DOWNLOAD_IMAGE = 1;
    /**
     * Evaluated once, at class load, from external storage. LandeVexApplication.getCacheDir uses
     * the same folder name under external storage, so both point at one directory when storage is
     * mounted.
     */
    public static final String FILE_SDCARD_BASE = Environment.getExternalStorageDirectory().toString()
            + "/ipdvdcache/";
    /**
     * Temporary images go straight into the cache folder itself.
     */
    public static final String FILE_TMP_IMG = FILE_SDCARD_BASE;
    
    public static final String ACTION_LOADIMAGE_FAILED = "action_loadimage_failed";
    
    public static final String HOST_URL = "http://203.0.113.10";
    
    public static final String WATER_MARK_FREE = "free";
    public static final String WATER_MARK_EXPIRED = "expired";
    public static final String WATER_MARK_NO = "no";
    
    /**
     * Format strings for String.format, each %s taking one value. For example, ORDER_INFO_DESC
     * with "9.99" gives "Price: USD9.99/month", and PRICE with "9.99" and "29.97" gives "* USD9.99
     * = USD29.97".
     */
    public static final String OUTDATE_INFO_DESC = "Expired:%s";
    public static final String ORDER_INFO_DESC = "Price: USD%s/month";
    public static final String PRICE = "* USD%s = USD%s";
    public static final String PACKAGE_NAME = "Package Name: %s";
    public static final String PACKAGE_ORDERED_MONTHS = "Ordered Months: %s";
    public static final String PACKAGE_TOTAL_PRICE = "USD%s";
    
    
    /**
     * A mutable static HashMap filled once in the static block with codes 100 to 102. A lookup for
     * any other code returns null.
     */
    public static HashMap<Integer, String> errorCodeDic = new HashMap<Integer, String>();
    static {
        errorCodeDic.put(100, "Your device is not registered. Please contact your vendor!");
        errorCodeDic.put(101, "Your network is not available, please check it again.");
        errorCodeDic.put(102, "Your device is registered by others, please contact your vendor!");
    }
    
    /**
     * Event names passed to FlurryAgent.onEvent, as TopListFragment does for the order and about
     * clicks.
     */
    public static final String EVENT_CODE_CHANNEL_ORDER = "click_order_button";
    public static final String EVENT_CODE_FIRST_ORDER = "click_channel_Activity_order_button";
    public static final String EVENT_CODE_MONTHS_ORDER = "click_select_months_order_button";
    public static final String EVENT_CODE_ORDER = "click_order_Activity_order_button";
    
    
    public static final String EVENT_CODE_LOGIN = "click_login";
    
    public static final String EVENT_CODE_PAYPAL_CANCEL = "paypal_click_cancel";
    public static final String EVENT_CODE_PAYPAL_ERROR = "paypal_error";
    public static final String EVENT_CODE_PAYPAL_CLICK = "paypal_button_clicked";
    
    public static final String EVENT_CODE_FEEDBACK = "send_feedback";
    public static final String EVENT_CODE_ABOUT = "click_about_activity";
    
    public static final String EVENT_CODE_APP_ALIPAY_ORDER = "click_app_alipay_order_button";
    public static final String EVENT_CODE_APP_PAYPAL_ORDER = "click_app_paypal_order_button";
    public static final String EVENT_CODE_WEB_PAYPAL_ORDER = "click_web_paypal_order_button";
    public static final String EVENT_CODE_APP_GCHECKOUT_ORDER = "click_app_google_checkout_order_button";
    
    public static final String GOOOGLE_PROPERTY_ID = "YOUR_GOOGLE_PROPERTY_ID";
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    
    
    /**
     * Not final, and it starts as DEVICE_PHONE, so other code can switch it to DEVICE_TV at run
     * time.
     */
    public static int device = 2;
    
    public static final int DEVICE_TV = 1;
    public static final int DEVICE_PHONE = 2;
}
