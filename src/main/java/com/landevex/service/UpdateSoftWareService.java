/*
 * Downloads the file named by the "url" start extra on a worker thread and shows its progress in a
 * status-bar notification. onCreate takes a partial wake lock and a Wi-Fi lock, and onStart
 * launches an UpdateThread. The thread calls stopSelf when it ends, so onDestroy releases both
 * locks. FileDownload callbacks on the worker become MSG_DOWNLOAD and MSG_ERROR messages for the
 * thread's Handler, which redraws the notification on every tenth progress message, switches to an
 * install notification at 100%, and cancels it with a toast on error.
 */
package com.landevex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.landevex.activity.ChannelActivity;
import com.landevex.operationhandler.DownLoadBean;
import com.landevex.operationhandler.DownloadProgressListener;
import com.landevex.operationhandler.FileDownload;
import com.landevex.tv.R;
import com.landevex.util.FileUtils;
import com.landevex.util.Logger;

import java.io.File;

public class UpdateSoftWareService extends Service {

	/**
	 * what codes posted to UIHandler: MSG_DOWNLOAD carries a DownLoadBean in obj, MSG_ERROR
	 * carries nothing.
	 */
	public static final int MSG_DOWNLOAD = 1;
	public static final int MSG_ERROR = 2;
	
	private NotificationManager mNotificationManager;
	/**
	 * Built once in onCreate and reused; setNotification swaps its icon, view, intent and flags
	 * before each notify.
	 */
	private Notification mNotification;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock;
	private UpdateThread mUpdateThread;
	
	private RemoteViews remoteView;
	long currentTimeMillis = 0;
	private PendingIntent pIntent;
	
	public FileDownload mDownLoader = null;
	String title = "CloudTV";
	
	// 进度通知每10条消息刷新一次
	private int mMessageCount = 0; 
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent yields a null url; the thread then skips the download and only stops the
		// service.
		String url = intent == null ? null : intent.getStringExtra("url");
		mUpdateThread = new UpdateThread(this, url);
		mUpdateThread.start();
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UpdateThread");
        
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock("UpdateThread");  
        
        currentTimeMillis = System.currentTimeMillis();
        mNotification = new Notification(
        		android.R.drawable.stat_sys_download,
                "已经添加到下载列表",
                currentTimeMillis);
		
		acquireLock();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseLock();
	}
	
	private void acquireLock() {
        if (null != mWakeLock) {  
            mWakeLock.acquire();  
        }  
        if (null != mWifiLock) {  
            mWifiLock.acquire();  
        }  
    }  
	
	/**
	 * The isHeld checks keep release from being called on a lock that is not held, which throws
	 * for reference-counted locks.
	 */
	private void releaseLock() {
        if (null != mWifiLock && mWifiLock.isHeld()) {  
            mWifiLock.release();  
        }  
        if (null != mWakeLock && mWakeLock.isHeld()) {  
            mWakeLock.release();  
        }  
    }
	
	/**
	 * Below 1 MiB it gives whole KiB; otherwise it gives whole MiB plus two truncated hundredths,
	 * padded to two digits. For example, 500 gives "0K". 1,572,864 leaves 524,288, and
	 * 52,428,800/1,048,576 = 50, so the result is "1.50M". 1,100,000 gives 4, padded to "1.04M".
	 */
	public static String getSoftwareSize(long size) {
        String tempsize;
        if (size < 1024 * 1024) {
            tempsize = "" + size / 1024 + "K";
        } else {
            String temp = "" + size%(1024*1024)*100/(1024*1024);
            if (temp.length() < 2) {
                temp = "0" + temp;
            }
            tempsize = size / (1024 * 1024) + "." + temp + "M";
        }
        return tempsize;
    }
	
	/**
	 * Each call makes a new RemoteViews for the layout; callers fill that view after this call and
	 * then notify, and must set pIntent first because it is copied here.
	 */
	private void setNotification(int layout, int resource, String tip, int flag) {
        remoteView = new RemoteViews(getPackageName(), layout);  
        mNotification.icon = resource;  
        mNotification.contentView = remoteView;  
        mNotification.contentIntent = pIntent;  
        mNotification.flags = flag;  
    }
	
	/**
	 * 根据路徑,來獲取文件名
	 */
	public String  getFileName(String path){
		// Takes everything after the last '/'; with no slash lastIndexOf is -1 so the whole path
		// comes back, and a trailing slash gives an empty name.
		int index = path.lastIndexOf("/");
		return path.substring(index+1,path.length());
	}
	
	public class UpdateThread extends Thread {
	
	    private String mUrl;
	    private String mSaveFile;
	
	    Context mContext;
	    
	    public UpdateThread(Context context, String url) {
	        mUrl = url;
	        mSaveFile = url == null ? null : getFileName(url);
	        mContext = context;
	    }
	
	    public void run() {  
	        if (mUrl != null) {
	        	   // Saves into the app download directory under the name taken from the url;
	        	   // initStatus returning false is reported as an error without downloading.
	        	   mDownLoader = new FileDownload(mContext, mUrl , new File(FileUtils.getAppDownloadPath()), mSaveFile ,1);
	        	   try{
	        	   if(mDownLoader.initStatus()){
	               mDownLoader.download(new DownloadProgressListener() {
					@Override
					public void onDownloadSize(long curr,long filesize) {
						DownLoadBean dlb = new DownLoadBean();
						dlb.setSumsize(filesize);
						dlb.setTitle(title);
						dlb.setDownloadsize(curr);
						// autoid 1 becomes the notification id, which is why MSG_ERROR cancels id
						// 1.
						dlb.setAutoid(1);
						Message msg = new Message();
						msg.what = MSG_DOWNLOAD;
						msg.obj = dlb;
						UIHandler.sendMessage(msg);
					}
					@Override
					public void onExitListener(long date) {
						UIHandler.sendEmptyMessage(MSG_ERROR);
					}
					@Override
					public void onErrorListener(String exception) {
						UIHandler.sendEmptyMessage(MSG_ERROR);
					}
			       }) ;
	        	   }else{
	        		   UIHandler.sendEmptyMessage(MSG_ERROR);}
	        	   }catch(Exception e){
	        		   UIHandler.sendEmptyMessage(MSG_ERROR);
	        		   }
	        	}
	        
	        Logger.i("UpdateThread is over");
	        // Done, failed or given no url: stopping lets onDestroy release the locks.
	        stopSelf();
	    }
	
	    /**
	     * Created when onStart constructs the thread on the main thread, so this no-argument
	     * Handler is bound to the main looper and handleMessage runs there, where notifications
	     * and toasts are posted.
	     */
	    private Handler UIHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	
	            switch (msg.what) {
	                case MSG_DOWNLOAD:
	                    DownLoadBean dlb = (DownLoadBean) msg.obj;
						// Long arithmetic, truncated: 3,145,728 of 10,485,760 bytes gives 30 and
						// the text "30%(3.00M/10.00M)".
						Long percent = dlb.getDownloadsize() * 100 / dlb.getSumsize();
						String percenttext = percent + "%(" + getSoftwareSize(dlb.getDownloadsize()) + "/" + getSoftwareSize(dlb.getSumsize()) + ")";
	                    String title = dlb.getTitle();
						int autoid = dlb.getAutoid();
						if (percent >= 100) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							String filePath = FileUtils.getAppDownloadPath() + getFileName(mUrl);
							i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							pIntent = PendingIntent.getActivity(mContext, 0, i,0);
							setNotification(R.layout.download_finish_notify, android.R.drawable.stat_sys_download_done, "下载已完成,点击进行安装", Notification.FLAG_AUTO_CANCEL);  
							
							// detailtitle keeps the full title for the toast, while title is cut
							// to its first eight characters plus ".." for the view.
							String detailtitle = title;
							if (title.length() > 8) {
								title = title.substring(0, 8) + "..";
							}
							remoteView.setImageViewResource(R.id.download_finish_notify_img, android.R.drawable.stat_sys_download_done);  
							remoteView.setTextViewText(R.id.download_finish_notify_title, title);  
							remoteView.setTextViewText(R.id.download_finish_notify_percenttext, percenttext);
							remoteView.setTextViewText(R.id.download_finish_notify_text, "下载已完成,点击进行升级安装");
							mNotificationManager.notify(autoid, mNotification);  
							Toast.makeText(mContext, "\"" + detailtitle + "\"下载完成", Toast.LENGTH_SHORT).show();
						} else {
							// mMessageCount starts at 0 and rises after every progress message, so
							// the 1st, 11th, 21st and so on redraw the notification; the
							// completion branch ignores this count.
							if (mMessageCount % 10 == 0) {
								Intent i_activity = new Intent(mContext, ChannelActivity.class);
								i_activity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								i_activity.putExtra("noticefy", true);
								// FLAG_UPDATE_CURRENT makes the existing PendingIntent take this
								// intent's extras.
								pIntent = PendingIntent.getActivity(mContext, 0, i_activity, PendingIntent.FLAG_UPDATE_CURRENT);
								setNotification(R.layout.download_notify, android.R.drawable.stat_sys_download, "CloundTV is downloading", Notification.FLAG_ONGOING_EVENT);  
								remoteView.setProgressBar(R.id.download_notify_pb, 100, percent.intValue(), false);
								if (title.length() > 8) {
									title = title.substring(0, 8) + "..";
								}
								remoteView.setImageViewResource(R.id.download_notify_img, android.R.drawable.stat_sys_download);  
								remoteView.setTextViewText(R.id.download_notify_title, title);  
								remoteView.setTextViewText(R.id.download_notify_percenttext, percenttext);
								mNotificationManager.notify(autoid, mNotification);  
							}
						}
						mMessageCount++;
	                    break;
	                case MSG_ERROR:
	                    mNotificationManager.cancel(1);
	                    Toast.makeText(mContext, "抱歉，下载错误", Toast.LENGTH_SHORT).show();
						break;
	
	                default:
	                    break;
	            }
	        }
	    };
	}

}
