/*
 * Startup screen that shows the app version and sends a request for all channels, then leaves for
 * the next screen once that request is answered. loadChannels first records in isNewInstall
 * whether the local database already holds channels, then sends the request on a background thread
 * through OperationDispatcher. The shared mListener gets the outcome: errors and non-OK replies
 * close the progress dialog and show a connection-error dialog built in onCreateDialog with a
 * fresh all-channels operation, while a channels result calls gotoChannelActivity. That method
 * reads isNewInstall and the free-user flag to pick Whatsnew, FullAdActivity or ChannelActivity,
 * and then finishes this activity.
 */
package com.landevex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.landevex.global.LandeVexApplication;
import com.landevex.operationhandler.WebSiteAndLogoHandler;
import com.landevex.tv.R;
import com.landevex.util.DialogFactory;
import com.landevex.util.Logger;
import com.landevex.util.OperationFactory;
import com.landevex.util.StringUtil;

import java.io.IOException;

public class MainActivity extends Activity {
	/**
	 * Operation ids are compared in onResult.
	 */
	private static final int OID_WEBSITE_LOGO = 1;
	/**
	 * This id is a long while OID_WEBSITE_LOGO is an int; both are compared with the long id
	 * passed to onResult.
	 */
	private static final long OID_CHANNELS = 2;
	private ImageView logoImageView;
	private TextView websiteTextView;

	private Gallery menuGallery;
	/**
	 * Set in loadChannels before the request starts and read later in gotoChannelActivity, so it
	 * reflects the channel count before any new data arrives.
	 */
	private boolean isNewInstall;

	/**
	 * One listener serves both the first channel request and the retry built for the
	 * connection-error dialog.
	 */
	private OperationAdapter mListener = new OperationAdapter() {
		
		@Override
		public void onError(long id, Bundle extras, Exception e) {
			// The superclass prints the stack trace; then the progress dialog is closed before the
			// error dialog opens.
			super.onError(id, extras, e);
			DialogFactory.dismissDialogSafely(MainActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
			showDialog(DialogFactory.DIALOG_ID_CONNECTION_ERROR, null);
		}
		@Override
		public void onError(long id, Bundle extras, IOException e) {
			super.onError(id, extras, e);
			DialogFactory.dismissDialogSafely(MainActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
			showDialog(DialogFactory.DIALOG_ID_CONNECTION_ERROR, null);
			e.printStackTrace();
		}

		@Override
		public void onNotOkay(long id, Bundle extras, int code, String content) {
			DialogFactory.dismissDialogSafely(MainActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
			showDialog(DialogFactory.DIALOG_ID_CONNECTION_ERROR, null);
		}

		
		
		@Override
		public void onResult(long id, Bundle extras, HandledResult result) {
			// The website string is shown with its http prefix removed by
			// StringUtil.chopHttpPrefix.
			if(id == OID_WEBSITE_LOGO){
				String website = result.extras.getString(WebSiteAndLogoHandler.KEY_WEB_SITE);
				String logoUrl = result.extras.getString(WebSiteAndLogoHandler.KEY_LOGO_URL);
				
				websiteTextView.setText(StringUtil.chopHttpPrefix(website));
				
			}else if(id == OID_CHANNELS){
				DialogFactory.dismissDialogSafely(MainActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
				 // An empty channel list shows the no-channel dialog, but navigation still follows
				 // at once, and that call finishes this activity.
				 if (result.results.size() == 0) {
					 showDialog(DialogFactory.DIALOG_ID_NO_CHANNEL, null);
				 }
				gotoChannelActivity();
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DialogFactory.DIALOG_ID_PROGRESS:
			dialog = DialogFactory.getLoadingDialog(this);
			break;
		// The error dialog is handed a new all-channels operation bound to mListener, plus the
		// progress dialog id.
		case DialogFactory.DIALOG_ID_CONNECTION_ERROR:
			dialog = DialogFactory.getConnectionErrorialog(this, OperationFactory.getAllChannelsOperation(mListener), DialogFactory.DIALOG_ID_PROGRESS);
			break;
		// Any other id goes to the platform default, which returns null for ids it does not know.
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before loadChannels, because the listener's callbacks write
		// to views and open dialogs.
		initUI();
		loadChannels();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initUI() {
		setContentView(R.layout.main);
		String vn = null;
		try {
			// The version name comes from the package info. If the package cannot be found, the
			// label falls back to "unknown", and the finally block still sets the label and shows
			// the loading toast.
			vn = LandeVexApplication.getInstance().getPackageManager().getPackageInfo(LandeVexApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
			Logger.e("vn", vn+"");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			vn = "unknown";
		}finally{
			TextView versionNumber = (TextView)findViewById(R.id.versionNumber);
			versionNumber.setText("Version " + vn);
			Toast.makeText(LandeVexApplication.getInstance(), "Loading data now......", Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadChannels() {
		// Any stored channel counts as an existing install; zero rows counts as a new install.
		if(LandeVexApplication.getInstance().getDbHelper().getChannelCountNoWhere() > 0){
			isNewInstall = false;			
		}else {
			isNewInstall = true;			
		}
		// The dispatcher request is made from a new thread rather than the UI thread; the result
		// arrives through mListener.
		Thread getAllChannelsThread = new Thread() {
			@Override
			public void run() {
				GetOperation operation = OperationFactory.getAllChannelsOperation(mListener);
				OperationDispatcher.getInstance().request(operation);
				Bundle b = new Bundle();
				b.putLong("id", OID_CHANNELS);
			}
		};
		getAllChannelsThread.start();
		
	}

	/**
	 * A new install always goes to Whatsnew, whatever the free-user flag says. Otherwise free
	 * users go through FullAdActivity and paying users go straight to ChannelActivity. finish()
	 * removes this screen so Back cannot return to it.
	 */
	private void gotoChannelActivity() {
		if(isNewInstall){
			startActivity(new Intent(this, Whatsnew.class));
		}else {
			if(LandeVexApplication.getInstance().getDbHelper().isFreeUser()){
				startActivity(new Intent(MainActivity.this, FullAdActivity.class));
			}else{
				startActivity(new Intent(MainActivity.this, ChannelActivity.class));
			}
		}
		
		
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
