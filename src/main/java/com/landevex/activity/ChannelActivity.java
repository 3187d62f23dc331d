/*
 * Hosts the main screen: a list fragment and a post fragment, wired so that a list selection
 * reloads the posts, plus an ad banner for free users only. On creation it works out the local
 * version and dispatches a version-check request. Every network result comes back through the
 * single mListener adapter, which branches on the operation id (2, 25 or 20) to refresh both
 * fragments, show the no-channel dialog or offer an update. Failures store the failing id in a
 * Bundle so the connection-error dialog's retry button can rebuild the same request. Download
 * state events delivered to mListener drive a progress dialog and, after a signature check, the
 * package installer.
 */
package com.landevex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.landevex.bean.ListBean;
import com.landevex.fragment.NoPlayerFoundDialog;
import com.landevex.fragment.PostFragment;
import com.landevex.fragment.TopListFragment;
import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.operationhandler.CheckVersionHandler;
import com.landevex.operationhandler.FileDownloader;
import com.landevex.service.UpdateSoftWareService;
import com.landevex.tv.R;
import com.landevex.util.AlarmUtil;
import com.landevex.util.DialogFactory;
import com.landevex.util.GoogleAnalyticsSessionManager;
import com.landevex.util.Logger;
import com.landevex.util.OperationFactory;
import com.landevex.util.PrefHelper;
import com.landevex.util.UrlFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ChannelActivity extends FragmentActivity  {


	/**
	 * Preference key that holds the version name the user accepted in the update dialog;
	 * FeedBackActivity reads the same key.
	 */
	public static final String CURRENT_VERSION = "version";
	public static boolean isNoData = false;
	private AdView adView;

	/**
	 * Version compared against the server's: the stored preference if present, otherwise the
	 * installed package's versionName; stays null only if that package lookup fails.
	 */
	private String currentVersion;
	private PostFragment postFragment;
	private TopListFragment topListFragment;
	protected InterstitialAd interstitial;

	/**
	 * Returns the fragment bound in initUI; null until onCreate has run.
	 */
	public TopListFragment getTopListFragment() {
		return topListFragment;
	}

	public PostFragment getPostFragment() {
		return postFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferences(MODE_WORLD_READABLE);
		// Paired with decrementActivityCount in onDestroy, so each created instance is counted
		// once.
		GoogleAnalyticsSessionManager.getInstance(getApplication()).incrementActivityCount();
		// Must run before anything below, since it sets the layout and binds both fragment fields
		// that the refresh calls and mListener use.
		initUI();

		currentVersion = PrefHelper.getString(this, CURRENT_VERSION, null);
		if (currentVersion == null) {
			PackageInfo info;
			try {
				info = LandeVexApplication.getInstance().getPackageManager()
						.getPackageInfo(LandeVexApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
				currentVersion = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		// The answer arrives in mListener.onResult with id 20, where currentVersion, resolved just
		// above, is compared with the server's version.
		checkVersion();

		// Ads are added only for free users; otherwise adView stays null, which onDestroy checks.
		if (LandeVexApplication.getInstance().getDbHelper().isFreeUser()) {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

			LinearLayout layout = (LinearLayout) findViewById(R.id.ads_banner);
			RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(adView, adViewLayoutParams);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
		// Both fragments load their data at start-up without waiting for the version check.
		topListFragment.refresh();
		postFragment.refresh();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Started here and ended in onStop, so each visible period is one session.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// AlarmUtil is asked to delete its alarm every time the activity stops.
		AlarmUtil.deleteAlarm(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GoogleAnalyticsTracker.getInstance().trackPageView(getClass().getSimpleName());
		// On every resume a background thread sends a stop-all-channels command to an HTTP server
		// on port 9906 of this device and logs the status code and body; the call stays off the
		// main thread so the UI is not blocked.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String localURL = "http://127.0.0.1:9906/cmd.xml?cmd=stop_all_chan";
				HttpGet getRequest = new HttpGet(localURL);
				DefaultHttpClient mClient = new DefaultHttpClient();
				try {
					HttpResponse response = mClient.execute(getRequest);
					Logger.e("code,", response.getStatusLine().getStatusCode() + "");
					String stopResult = EntityUtils.toString(response.getEntity());
					Logger.e("stop res", stopResult);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether the request succeeds or throws, so each thread's client
					// releases its connections.
					mClient.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	/**
	 * Fragments are looked up by id only after setContentView has inflated them; list selections
	 * then flow to postFragment.refreshPosts through mOnSubItemSelectedListener.
	 */
	private void initUI() {
		setContentView(R.layout.channel);
		topListFragment = (TopListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
		postFragment = (PostFragment) getSupportFragmentManager().findFragmentById(R.id.post_fragment);
		topListFragment.setOnItemSelectedListener(mOnSubItemSelectedListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed entirely to the list fragment and never reaches super.onKeyDown; the
		// fragment's return value is reported as whether the key was consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return topListFragment.onBackPressed();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Single callback object for every operation this activity dispatches; the methods tell
	 * requests apart by the operation id.
	 */
	private OperationAdapter mListener = new OperationAdapter() {
		private static final long serialVersionUID = 1L;

		@Override
		public void onError(long id, Bundle extras, Exception ex) {
			super.onError(id, extras, ex);
			DialogFactory.dismissDialogSafely(ChannelActivity.this, DialogFactory.DIALOG_ID_PROGRESS);

			Bundle args = new Bundle();
			args.putLong("id", id);
			ex.printStackTrace();
			// The id goes into args so onPrepareDialog's retry button knows which request to
			// rebuild.
			showDialog(DialogFactory.DIALOG_ID_CONNECTION_ERROR, args);

		}

		@Override
		public void onError(long id, Bundle extras, IOException ex) {
			super.onError(id, extras, ex);
			DialogFactory.dismissDialogSafely(ChannelActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
			// Unlike the general overload, an IOException also closes the opening-stream dialog,
			// so a failed stream request does not leave it on screen.
			DialogFactory.dismissDialogSafely(ChannelActivity.this, DialogFactory.DIALOG_ID_STREAM_INFO);

			Bundle args = new Bundle();
			args.putLong("id", id);
			ex.printStackTrace();
			showDialog(DialogFactory.DIALOG_ID_CONNECTION_ERROR, args);

		}

		@Override
		public void onResult(long id, Bundle extras, HandledResult obj) {
			// all channels loaded
			if (id == 2L) {
				DialogFactory.dismissDialogSafely(ChannelActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
				if (obj != null) {
					// obj.obj carries a Boolean: true selects the no-channel dialog, false
					// refreshes both fragments.
					boolean noData = (Boolean) obj.obj;
					if (noData) {
						showDialog(DialogFactory.DIALOG_ID_NO_CHANNEL);
					} else {
						topListFragment.refresh();
						postFragment.refresh();
					}
				}

			} else if (id == 25L) {
				// Same handling as id 2, except that no progress dialog is closed first.
				if (obj != null) {
					boolean isEmpty = (Boolean) obj.obj;
					if (isEmpty) {
						showDialog(DialogFactory.DIALOG_ID_NO_CHANNEL);
					} else {
						topListFragment.refresh();
						postFragment.refresh();
					}

				}
			// version check
			} else if (id == 20L) {
				Logger.e("checkversion", "in onResult");
				boolean mustUpdate = obj.extras.getBoolean(CheckVersionHandler.KEY_MUST_UPDATE);
				if (mustUpdate) {
					// A forced update is offered only when the local version is unknown or older.
					// Example: local "x-7" and server "x-9" give 7 < 9, so the dialog appears;
					// equal codes show nothing.
					if (currentVersion == null
							|| getVersionCode(currentVersion) < getVersionCode(obj.extras
									.getString(CheckVersionHandler.KEY_VERSION))) {
						showDialog(DialogFactory.DIALOG_ID_NEW_VERSION_AVAILABLE, obj.extras);
					}
					Logger.e("checkversion", "force update");

				} else {
					// An optional update is offered whenever the server sends a non-empty URL,
					// without comparing versions.
					String apk_url = obj.extras.getString(CheckVersionHandler.KEY_URL);
					if (apk_url != null && !apk_url.equals("")) {
						showDialog(DialogFactory.DIALOG_ID_NEW_VERSION_AVAILABLE, obj.extras);
						Logger.e("checkversion", "new version");
					} else {
						Logger.e("checkversion", "no new version");
					}

				}

			}
		};

		@Override
		public void onNotOkay(long id, Bundle extras, int responseCode, String body) {
			// Known HTTP codes map to a message in Constants.errorCodeDic; any other code shows
			// the raw code and body.
			String message = Constants.errorCodeDic.get(responseCode);
			if (message == null) {
				message = "Please contact us if you see this! code:" + responseCode + "," + body;
			}
			AlertDialog dialog = new AlertDialog.Builder(ChannelActivity.this).setMessage(message)
					.create();
			dialog.show();

		}

		@Override
		public void onStateChanged(long id, Bundle extras, int what, Object obj) {
			// downloadProgressDialog is null until the downloading dialog is first created, so
			// events before then skip the dialog but still reach the superclass.
			if (downloadProgressDialog != null) {
				switch (what) {
				case FileDownloader.DOWNLOAD_START:
					downloadProgressDialog.setTitle("DownloadStarted");
					break;
				case FileDownloader.UPDATE:

					// The max is set again on each update because the total comes with every
					// event; e.g. total 2000 and current 500 fill a quarter of the bar.
					downloadProgressDialog.setMax(extras.getInt(FileDownloader.KEY_TOTAL));

					downloadProgressDialog.setProgress(extras.getInt(FileDownloader.KEY_CURRENT));
					break;
				case FileDownloader.DONE:
					DialogFactory.dismissDialogSafely(ChannelActivity.this, DialogFactory.DIALOG_ID_DOWNLOADING);
					final String filePath = extras.getString(FileDownloader.KEY_FILE_PATH);
					// The archive reaches the installer only if its package name and signatures
					// match this app; otherwise the path is logged and nothing is launched.
					if (filePath == null || !isSignedLikeThisApp(filePath)) {
						Logger.e("downloadError", "package signature mismatch:" + filePath);
						break;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					final Uri apkUri = Uri.fromFile(new File(filePath));
					// This MIME type makes the system route the view intent to the package
					// installer.
					i.setDataAndType(apkUri, "application/vnd.android.package-archive");
					Logger.e("apkuri", apkUri.toString());
					startActivity(i);

					break;
				case FileDownloader.ERROR:
					Logger.e("downloadError", "error:" + obj);

					break;
				default:
					break;
				}
			}
			super.onStateChanged(id, extras, what, obj);
		}

	};
	/**
	 * True whenever the opening-stream dialog is not showing: onPrepareDialog clears it and that
	 * dialog's dismiss listener sets it again.
	 */
	public boolean isCancled = true;
	/**
	 * Assigned when the downloading dialog is created, so onStateChanged can update it.
	 */
	ProgressDialog downloadProgressDialog = null;

	/**
	 * Each id's dialog is built once and then reused by showDialog, so per-show setup such as
	 * button listeners lives in onPrepareDialog. The connection-error dialog captures a
	 * stream-info operation for the id present when it is first built.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Logger.e("createDialog", "create dialog:" + id + args);
		switch (id) {
		case DialogFactory.DIALOG_ID_PROGRESS:
			return DialogFactory.getLoadingDialog(this);

		case DialogFactory.DIALOG_ID_CONNECTION_ERROR:
			return DialogFactory.getConnectionErrorialog(this,
					postFragment.getStreamInfoOperation(args.getLong("id") + ""),
					DialogFactory.DIALOG_ID_STREAM_INFO);

		case DialogFactory.DIALOG_ID_STREAM_INFO:
			return DialogFactory.getOpenningStreamDialog(this, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isCancled = true;
				}
			});
		case DialogFactory.DIALOG_ID_SHOW_NOTICE:
			return DialogFactory.showNotice(this, args);
		case DialogFactory.DIALOG_ID_NO_BILLING_CHANNEL:
			return DialogFactory.getBillingTipDialog(this, DialogFactory.DIALOG_ID_NO_BILLING_CHANNEL);
		case DialogFactory.DIALOG_ID_SEND_BILLING_CHANNEL:
			return DialogFactory.sendBillingTipDialog(this, args);
		case DialogFactory.DIALOG_ID_GET_CALCUATETHEPRICE:
			return DialogFactory.calcuateThePrice(this, args);
		case DialogFactory.DIALOG_ID_DOWNLOADING:
			downloadProgressDialog = DialogFactory.getDownloadProgressDialog(this);
			return downloadProgressDialog;
		case DialogFactory.DIALOG_ID_NEW_VERSION_AVAILABLE:
			return DialogFactory.getNewVersionAvailableDialog(this, args.getString(CheckVersionHandler.KEY_URL));

		}

		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog, final Bundle bundle) {
		// The connection-error and new-version cases read bundle, so those dialogs must be shown
		// with args, as mListener does.
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DialogFactory.DIALOG_ID_CONNECTION_ERROR:
			AlertDialog ad = (AlertDialog) dialog;
			// The listener is replaced on every show, so it always retries the id of the latest
			// failure.
			ad.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AbstractOperation op;
					dialog.dismiss();
					// id 2 means the channel list failed, so that list is retried behind loading
					// dialog 1, and id 20 repeats the version check. Any other id is a stream id and
					// is retried behind dialog 11.
					if (bundle.getLong("id") == 2) {
						op = OperationFactory.getAllChannelsOperation(mListener);
						showDialog(DialogFactory.DIALOG_ID_PROGRESS, bundle);
					} else if (bundle.getLong("id") == 20) {
						op = OperationFactory.getCheckVersionUpdateOPeration(mListener);
					} else {
						op = postFragment.getStreamInfoOperation(bundle.getLong("id") + "");
						showDialog(DialogFactory.DIALOG_ID_STREAM_INFO, bundle);
					}
					// Every branch sets op, so each click dispatches exactly one request.
					OperationDispatcher.getInstance().request(op);

				}
			});
			break;
		case DialogFactory.DIALOG_ID_STREAM_INFO:
			isCancled = false;
			break;

		case DialogFactory.DIALOG_ID_NEW_VERSION_AVAILABLE:
			// Copied to a final local so the negative button's listener can read it.
			final boolean mustUpdate = bundle.getBoolean(CheckVersionHandler.KEY_MUST_UPDATE);
			final AlertDialog newVersionAvailableDialog = (AlertDialog) dialog;
			newVersionAvailableDialog.setTitle("New version available:"
					+ bundle.getString(CheckVersionHandler.KEY_VERSION));
			newVersionAvailableDialog.setMessage(bundle.getString(CheckVersionHandler.KEY_DESCRIPTION));
			newVersionAvailableDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					newVersionAvailableDialog.dismiss();
					DialogFactory.dismissDialogSafely(ChannelActivity.this, DialogFactory.DIALOG_ID_NO_NEW_VERSION_AVAILABLE);
					final String versionStr = bundle.getString(CheckVersionHandler.KEY_VERSION);
					// Storing the offered version makes the next onCreate compare against it
					// instead of the installed versionName.
					PrefHelper.putString(ChannelActivity.this, CURRENT_VERSION, versionStr);
					// update imediately
					Intent updateintent = new Intent(ChannelActivity.this,
							UpdateSoftWareService.class);
					// The service receives the server-relative path prefixed with
					// UrlFactory.web_host.
					updateintent.putExtra("url", UrlFactory.web_host + bundle.getString(CheckVersionHandler.KEY_URL));
					startService(updateintent);
				}
			});

			newVersionAvailableDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mustUpdate) {
						// force update: the old version is not kept running
						newVersionAvailableDialog.dismiss();
						finish();
					} else {
						newVersionAvailableDialog.dismiss();
					}
				}
			});
			break;

		}
	}

	private void getAllPackages() {
		GetOperation opt = OperationFactory.getAllChannelsPackageOperation(mListener);
		OperationDispatcher.getInstance().request(opt);
	}

	private void getAllChannels() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				GetOperation getAllChannelsOperation = OperationFactory.getAllChannelsOperation(mListener);
				OperationDispatcher.getInstance().request(getAllChannelsOperation);
				Bundle extars = new Bundle();
				extars.putLong("id", 2);
			}
		};

		thread.start();
	}

	/**
	 * Each selection in the list fragment reloads the post fragment with the chosen bean.
	 */
	private TopListFragment.OnItemSelectedListener mOnSubItemSelectedListener = new TopListFragment.OnItemSelectedListener() {

		@Override
		public void onSelected(ListBean bean) {
			postFragment.refreshPosts(bean);
		}
	};

	public static final String MX_PLAYER_PACKAGE = "com.mxtech.videoplayer.ad";
	private List<String> supportedPlayers = null;

	/**
	 * Requests the server's version info with mListener as the callback; the retry button maps id
	 * 20 back to this same operation.
	 */
	private void checkVersion() {
		GetOperation opt = OperationFactory.getCheckVersionUpdateOPeration(mListener);
		OperationDispatcher.getInstance().request(opt);
		Bundle b = new Bundle();
		b.putLong("id", 20L);
		b.putLong("test", 20L);
	}

	@Override
	protected void onDestroy() {
		// The banner exists only for free users, so it is torn down only when it was created.
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
		// Stops the application's forceTv object after the activity itself has been destroyed.
		LandeVexApplication.getInstance().forceTv.stop();
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}

	private boolean needToCheck() {
		return LandeVexApplication.getInstance().getNeedToCheckPlayer();
	}

	private void checkPlayer() {
		if (needToCheck()) {
			List<PackageInfo> pInfo = getPackageManager().getInstalledPackages(0);
			boolean foundPlayer = false;
			int size = pInfo.size();
			PackageInfo pi = null;
			for (int i = 0; i < size; i++) {
				pi = pInfo.get(i);
				if (getSupportedPlayers().contains(pi.packageName)) {
					foundPlayer = true;
					break;
				}
			}
			if (!foundPlayer) {
				// Building the DialogFragment
				NoPlayerFoundDialog dialog = new NoPlayerFoundDialog();

				dialog.show(getSupportFragmentManager(), "dialog");
			} else {
				Logger.e("found", "found one");
			}

		}
	}

	private List<String> getSupportedPlayers() {
		if (supportedPlayers == null) {
			supportedPlayers = new ArrayList<String>();
			supportedPlayers.add("me.abitno.vplayer.t");
			supportedPlayers.add(MX_PLAYER_PACKAGE);
		}
		return supportedPlayers;
	}

	/**
	 * Accepts an archive only when it has at least one signature, declares this app's package
	 * name, and its signature array equals the installed one element by element; every failure
	 * path returns false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Example: "x-y-20" has its last '-' at index 3, so substring(4) yields "20". With no '-',
	 * lastIndexOf returns -1 and the whole string is parsed; a non-numeric tail throws
	 * NumberFormatException.
	 */
	private int getVersionCode(String version) {
		// the number after the last '-'
		int i = version.lastIndexOf("-");
		String code = version.substring(i + 1);
		return Integer.valueOf(code);
	}
}
