/*
 * Collects feedback text, an email and a subject, and on submit uploads the text, prefixed with
 * the device model and Android release, together with the email, a version string and a
 * forcetv.txt file from the SD card directory. The upload runs on a worker thread that reports
 * back through mHandler, which closes the progress dialog and either finishes the activity or
 * keeps it open for another try. Analytics session counts and Flurry sessions are paired across
 * the lifecycle methods.
 */
package com.landevex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.PostOperation;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;
import com.landevex.util.DialogFactory;
import com.landevex.util.GoogleAnalyticsSessionManager;
import com.landevex.util.PrefHelper;
import com.landevex.util.UrlFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends Activity {
	private static final String FEEDBACK_LOG_ERROR_INFO = "not find log file";
	private EditText subject;
	private EditText text;
	private EditText email;
	private Button submit;

	private String subjectContent;
	private String textContent;
	private String emailContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with decrementActivityCount in onDestroy.
		GoogleAnalyticsSessionManager.getInstance().incrementActivityCount();
		setContentView(R.layout.feedback);
		subject = (EditText) findViewById(R.id.subject);
		text = (EditText) findViewById(R.id.text);
		email = (EditText) findViewById(R.id.email);
		submit = (Button) findViewById(R.id.submit);

		// Only the text field is required; empty text shows a toast and sends nothing, while an
		// empty subject or email is allowed.
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subjectContent = subject.getText().toString();
				textContent = text.getText().toString();
				emailContent = email.getText().toString();
				if (textContent != null && textContent.length() > 0) {
					sendFeedback();
				} else {
					Toast.makeText(FeedBackActivity.this, "please write the text", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	
	private void sendFeedback() {
		FlurryAgent.onEvent(Constants.EVENT_CODE_FEEDBACK);
		// onCreateDialog returns sendFeedbackDialog for every id, so this progress id shows that
		// dialog.
		showDialog(DialogFactory.DIALOG_ID_PROGRESS);
		final String actionUrl = UrlFactory.getFeedBackUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", emailContent);
		params.put("description", "/**** Device Model: " + android.os.Build.MODEL + " ," + "Android Version: " + android.os.Build.VERSION.RELEASE + " ****/" + textContent);
		// The version sent is whichever of the stored update version and the installed version
		// name getVersionCode ranks higher; on a tie the installed name is kept. The stored key is
		// the one ChannelActivity writes when the user accepts an update.
		String old_version = PrefHelper.getString(this, ChannelActivity.CURRENT_VERSION, "SKV-A-20121025");
		String app_version = LandeVexApplication.getInstance().getVersionName();
		if(LandeVexApplication.getInstance().getVersionCode(old_version) > LandeVexApplication.getInstance().getVersionCode(app_version)){
			app_version = old_version;
		}
		final String version = app_version;
		params.put("version", app_version);
		Map<String, File> files = new HashMap<String, File>();
		// The path is built from the SD card directory, and this file is passed to postFile as the
		// debug upload.
		final String filePath = LandeVexApplication.getInstance().getSDCardDir() + File.separator
				+ "forcetv.txt";
		files.put("debug_file", new File(filePath));
		// The upload runs on a worker thread. Message 0 is sent on success: the dialog closes, the
		// success toast appears and the activity finishes. Message 1, on IOException, keeps the
		// screen and its text so the user can send again.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					PostOperation.postFile(actionUrl, emailContent, "/**** Device Model: " + android.os.Build.MODEL + " ," + "Android Version: "
							+ android.os.Build.VERSION.RELEASE + " ****/" + textContent,
							version, new File(filePath));
					mHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}

		}.start();

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * dialogs and toasts; any what other than 0 counts as a failure.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			DialogFactory.dismissDialogSafely(FeedBackActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
			if (msg.what != 0) {
				Toast.makeText(FeedBackActivity.this, "feedback is failed, please try again", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(FeedBackActivity.this, "feedback is successed", Toast.LENGTH_SHORT).show();
			FeedBackActivity.this.finish();
		};
	};
	private OperationAdapter mListener = new OperationAdapter() {

		@Override
		public void onError(long id, Bundle extras, Exception ex) {
			super.onError(id, extras, ex);
			DialogFactory.dismissDialogSafely(FeedBackActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
		}

		@Override
		public void onError(long id, Bundle extras, IOException ex) {
			super.onError(id, extras, ex);
			DialogFactory.dismissDialogSafely(FeedBackActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
		}

		@Override
		public void onResult(long id, Bundle extras, HandledResult obj) {
			DialogFactory.dismissDialogSafely(FeedBackActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
			Toast.makeText(FeedBackActivity.this, "feedback is successed", Toast.LENGTH_SHORT).show();
		};

		@Override
		public void onNotOkay(long id, Bundle extras, int responseCode, String body) {
			DialogFactory.dismissDialogSafely(FeedBackActivity.this, DialogFactory.DIALOG_ID_PROGRESS);

		}

	};

	private String getLogFileFromSDCard() {
		StringBuffer buf = new StringBuffer();
		String path = null;
		try {
			path = LandeVexApplication.getInstance().getSDCardDir() + File.separator;
			if (!path.equals("no sd card")) {
				BufferedReader in = new BufferedReader(new FileReader(path + "forcetv.txt"));
				while (true) {
					String str = in.readLine();
					if (str == null)
						break;
					buf.append(str);
					buf.append("\n");
				}
				in.close();
				path = buf.toString();
			}
		} catch (IOException e) {
			path = FEEDBACK_LOG_ERROR_INFO;
		}
		return path;
	}

	/**
	 * Ignores id and args: every showDialog call in this activity gets the same dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		return DialogFactory.sendFeedbackDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs one page view per resume, named after the activity class.
		GoogleAnalyticsTracker.getInstance().trackPageView(getClass().getSimpleName());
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending analytics data is dispatched before the activity count is lowered.
		GoogleAnalyticsTracker.getInstance().dispatch();
		GoogleAnalyticsSessionManager.getInstance().decrementActivityCount();
	}

}
