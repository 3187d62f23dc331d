/*
 * Shows a grid of channels for a chosen category, language, country or package, keeps a highlight
 * on the selected cell for key or remote navigation, starts playback when a channel is clicked,
 * and drives ordering of a package. refreshPosts or refresh loads ChannelBean lists from DbHelper
 * into the shared static PostAdapter. A click either requests the channel's stream url through
 * OperationDispatcher, with a delayed connecting dialog, or opens the billing dialog for an
 * expired channel. The listener receives stream and billing results: stream urls with the force
 * scheme go to a local relay on a single-thread executor before the player starts, and other urls
 * go straight to the player. Several views and the adapter are static fields set in onCreateView,
 * so setStatus and the refresh methods need that call to have run first.
 */
package com.landevex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alverel.httpoperation.GetOperation;
import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.PostOperation;
import com.flurry.android.FlurryAgent;
import com.landevex.activity.ChannelActivity;
import com.landevex.activity.OperationAdapter;
import com.landevex.activity.PackageDetailActivity;
import com.landevex.activity.WebViewActivity;
import com.landevex.adapter.PostAdapter;
import com.landevex.bean.ChannelBean;
import com.landevex.bean.ListBean;
import com.landevex.bean.PackageBean;
import com.landevex.db.DbHelper;
import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.operationhandler.StreamUrlHandler;
import com.landevex.tv.R;
import com.landevex.util.DialogFactory;
import com.landevex.util.IntentUtil;
import com.landevex.util.Logger;
import com.landevex.util.OperationFactory;
import com.landevex.util.StringUtil;
import com.landevex.util.UrlFactory;
import com.landevex.widget.LoadingImageView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PostFragment extends Fragment {

	/**
	 * Order button handler: opens a month picker whose price line shows the unit price and the
	 * total for the chosen months, then a payment chooser. Each step records an analytics event
	 * through FlurryAgent.
	 */
	private View.OnClickListener onClickListenerOfBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {


			FlurryAgent.onEvent(Constants.EVENT_CODE_CHANNEL_ORDER);
			
			// 渲染月和价格，默认值是1
			Bundle args = new Bundle();
			args.putString("packages_id", currentPackageId);
			Date d = new Date();
			args.putString("month", String.valueOf(d.getMonth()));
			args.putDouble("usd", currentPrice);
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.order_info_price,null);
			final EditText monthTxt = (EditText) view.findViewById(R.id.month);
			final TextView priceTxt = (TextView) view.findViewById(R.id.usd_price);
			Button addBtn = (Button) view.findViewById(R.id.add_month);
			Button subBtn = (Button) view.findViewById(R.id.sub_month);
			// The picker starts at one month, so the first total equals the unit price.
			monthTxt.setText(String.valueOf(1));
			// The price is read once when the dialog opens, so a later change to currentPrice does
			// not change this dialog's totals.
			final Double price = getCurrentPrice();
			// Totals get two decimals, e.g. 4.5 for 3 months gives 13.50; a total under one prints
			// no leading digit, e.g. .50.
			final DecimalFormat df = new DecimalFormat("#.00");


			priceTxt.setText(String.format(Constants.PRICE, price,df.format(price*1)));

			addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int month = getMonth(monthTxt);
					// The buttons keep the month between 1 and 12. Text that does not parse as an
					// integer counts as 1.
					if(month < 12){
						monthTxt.setText(String.valueOf(++month));
						// The total is recomputed from the new month, e.g. price 9.99 at month 2
						// shows 19.98.
						priceTxt.setText(String.format(Constants.PRICE, price,df.format(price*month)));
						
					}
				}
			});

			subBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// As with the add button, unparseable text counts as 1, so this button then
					// does nothing.
					int month = getMonth(monthTxt);
					if (month > 1) {
						monthTxt.setText(String.valueOf(--month));
						priceTxt.setText(String.format(Constants.PRICE, price,df.format(price*month)));
					}
				}
			});
			
			// The dialog is not cancelable, so it closes only through Order or Cancel.
			Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("How many months you want to order?").setView(view)
					.setPositiveButton("Order", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {


							FlurryAgent.onEvent(Constants.EVENT_CODE_MONTHS_ORDER);
							
							
							
							// The positions drive the switch below: 0 opens the package detail
							// screen, 1 sends a billing request, and 2 and 3 only show a toast.
							String[] arrayPayments = new String[]{"I have a Paypal account","I have credit cards",
									"I have google checkout","我有支付宝"};
							Dialog alertDialog =  new AlertDialog.Builder(getActivity())
							.setTitle("Please Select a Payment Method:")
							.setItems(arrayPayments, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which){
									switch(which) {
									case 0:
										FlurryAgent.onEvent(Constants.EVENT_CODE_APP_PAYPAL_ORDER);
										// Month and total are read from the field when the item is
										// chosen, so hand edits count; the total is price times
										// months as an unformatted double string.
										String total_month = String.valueOf(getMonth(monthTxt));
										String total_price = String.valueOf(price*getMonth(monthTxt));
										billingPaypalPackage(total_month, total_price);
										break;
									case 1:
										FlurryAgent.onEvent(Constants.EVENT_CODE_WEB_PAYPAL_ORDER);
										String month = String.valueOf(getMonth(monthTxt));
										// billingPackage shows the progress dialog and posts the
										// request; its result comes back to listener.
										billingPackage(month);
										break;
									case 2:
										FlurryAgent.onEvent(Constants.EVENT_CODE_APP_GCHECKOUT_ORDER);
										Toast.makeText(LandeVexApplication.getInstance(),
												"Sorry,We will in the next version added this payment",Toast.LENGTH_LONG).show();
										break;
									case 3:
										FlurryAgent.onEvent(Constants.EVENT_CODE_APP_ALIPAY_ORDER);
										Toast.makeText(LandeVexApplication.getInstance(),
												"Sorry,We will in the next version added this payment",Toast.LENGTH_LONG).show();
									}
								}
							}).setNegativeButton("cancel", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).create();

							alertDialog.show();


						}
						
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogFactory.dismissDialogSafely(getActivity(), DialogFactory.DIALOG_ID_NO_NEW_VERSION_AVAILABLE);
							dialog.dismiss();
							dialog.cancel();
						}
					}).setCancelable(false).create();

					dialog.show();
		}
	};


	/** The month in the field; text that is not a number counts as the default, 1. */
	public static int getMonth(EditText monthTxt) {
		try {
			// Integer.valueOf unboxes to the int return. An empty field also throws
			// NumberFormatException and yields 1, while numbers typed by hand outside 1 to 12 are
			// returned as they are.
			return Integer.valueOf(monthTxt.getText().toString());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	public String getCurrentBeanName(){
		return currentBeanName;
	}

	public String getCurrentPackageId(){
		return currentPackageId;
	}

	/**
	 * Grid click: updates the status line, leaves only the clicked bean checked, then either plays
	 * the channel or asks to bill it.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setStatus(position, mAdapter.getCount());
			clearAdapterChecked();
			ChannelBean bean = mAdapter.getBean(position);
			
			bean.setChecked(true);
			// Playback is tried only when ChannelActivity reports data and the channel is not
			// expired; otherwise the billing-channel dialog gets the package and channel ids,
			// which are also kept in postBundle.
			if (!ChannelActivity.isNoData && !channelOutDate(bean)) {
				// Build.VERSION.SDK is a string parsed to an int. Below API 14, when the player
				// check is on and none of the supported player packages is installed,
				// NoPlayerFoundDialog is shown instead of playing.
				if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH
						&& chechPlayer()) {
					new NoPlayerFoundDialog()
							.show(getActivity().getSupportFragmentManager(),
									"dialog");
				} else {
					// packageId has to be set before getStreamUrl, because getStreamInfoOperation
					// builds the url from it.
					packageId = bean.packageId;
					getStreamUrl(bean.id);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				Bundle args = new Bundle();
				args.putString("packageId", bean.packageId);
				args.putString("channelId", bean.id);
				postBundle = args;
				getActivity().showDialog(DialogFactory.DIALOG_ID_SEND_BILLING_CHANNEL, args);
			}
		}
	};

	/**
	 * Unchecks every bean in the adapter, so after a click at most the clicked bean stays checked.
	 */
	private void clearAdapterChecked() {
		int count = mAdapter.getCount();
		for(int i=0;i<count;i++){
			ChannelBean bean = mAdapter.getBean(i);
			if(bean.getChecked())
				bean.setChecked(false);
		}
		
	}

	/**
	 * Package of the last clicked channel, used for stream urls; it is separate from
	 * currentPackageId, which belongs to the package view.
	 */
	private String packageId;
	private GridView postGridView;
	/**
	 * Set by refreshPosts for a package list; when null, both billing methods fill it with all
	 * package ids joined by commas.
	 */
	private String currentPackageId;
	private String currentBeanName;
	private String currentExpirationDate;
	private String currentPackageDescription;
	private double currentPrice;
	private String currentChannelsCount;

	/**
	 * Key or remote selection: hides the name and border on the previous cell, shows them on the
	 * new one and keeps lastSelectedView in step.
	 */
	private AdapterView.OnItemSelectedListener mPostGridOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Logger.e("gv", "onitemselected");
			// Cancels a pending delayed highlight so it cannot redraw over the new selection.
			mHandler.removeCallbacks(showFocusRun);
			setStatus(position, mAdapter.getCount());
			if (lastSelectedView != null) {
				View nameText = lastSelectedView.findViewById(R.id.name_text);
				LoadingImageView postImage = (LoadingImageView) lastSelectedView
						.findViewById(R.id.post_image);
				nameText.setVisibility(View.INVISIBLE);
				postImage.setShowBorder(false);
			}
			View _view = parent.getSelectedView();
			lastSelectedView = _view;
			if (_view != null) {
				Logger.e("gv", "onitemselected" + _view);
				View nameText = _view.findViewById(R.id.name_text);
				LoadingImageView postImage = (LoadingImageView) _view
						.findViewById(R.id.post_image);
				nameText.setVisibility(View.VISIBLE);
				postImage.setShowBorder(true);

				setStatus(position, mAdapter.getCount());
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			clearSelection();
		}
	};

	/** The m handler. */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** Shows the highlight on the selected post. */
	private Runnable showFocusRun = new Runnable() {
		@Override
		public void run() {
			// Runs 200 ms after the grid gains focus and reads the selection at run time, so it
			// highlights whichever cell is selected then.
			View _view = postGridView.getSelectedView();
			if (_view != null) {
				setStatus(postGridView.getSelectedItemPosition(),
						mAdapter.getCount());
				View nameText = _view.findViewById(R.id.name_text);
				LoadingImageView postImage = (LoadingImageView) _view
						.findViewById(R.id.post_image);
				nameText.setVisibility(View.VISIBLE);
				postImage.setShowBorder(true);
			}
		}
	};

	/**
	 * The cell whose highlight is on; clearSelection falls back to the grid's selected view when
	 * this is null.
	 */
	private View lastSelectedView = null;
	DialogPrompter mDialogPrompter = new DialogPrompter();

	/**
	 * Delayed task that shows the stream-info dialog with the channel id in b. getStreamUrl posts
	 * it 500 ms after the request, and listener removes it when the result comes, so the dialog
	 * appears only for slow requests.
	 */
	class DialogPrompter implements Runnable {
		String id;

		public void setId(String id) {
			// The id goes into the bundle, not the id field; the error handlers read it back from
			// b to rebuild the stream request.
			b.putString("id", id);
		}

		Bundle b = new Bundle();

		@Override
		public void run() {
			getActivity().showDialog(DialogFactory.DIALOG_ID_STREAM_INFO, b);
		}

	}

	public static TextView statusTextView;

	public static TextView orderInfo;

	public static TextView outdateInfo;

	public static Button orderBtn;

	/**
	 * The adapter is static, so static users such as setStatus callers see the adapter of the most
	 * recently created view. The single-thread executor runs relay calls one at a time and is
	 * replaced when a running task cannot be cancelled.
	 */
	public static PostAdapter mAdapter = null;ExecutorService localContactor = Executors.newSingleThreadExecutor();

	public static Bundle postBundle;

	/** The last billing request, repeated by the retry after it fails. */
	private PostOperation billingOperation;

	/**
	 * Receives stream and billing results; lastTask holds the latest relay task so that a newer
	 * stream result can cancel it.
	 */
	private OperationAdapter listener = new OperationAdapter() {
		private Future<?> lastTask;

		@Override
		public void onResult(long id, Bundle extras, HandledResult result) {
			// Id 23 results are HTML shown in WebViewActivity, and the same id picks
			// billingOperation in the error handlers below. Other ids are handled as stream-url
			// results.
			if (id == 23) {
				DialogFactory.dismissDialogSafely(getActivity(), DialogFactory.DIALOG_ID_PROGRESS);
				if (result != null) {
					Intent i = new Intent(getActivity(),
							WebViewActivity.class);
					i.putExtra("html", result.obj.toString());
					startActivity(i);
				}

			} else {
				DialogFactory.dismissDialogSafely(getActivity(),
						DialogFactory.DIALOG_ID_STREAM_INFO);
				mHandler.removeCallbacks(mDialogPrompter);
				ChannelActivity channel = (ChannelActivity) getActivity();
				// A result that arrives after the user cancelled the prompt, with isCancled set,
				// is dropped; getStreamUrl resets the flag for each request.
				if(channel.isCancled==false){
				String url = (String) result.obj;
				final Uri uri = Uri.parse(url);
				// force urls are not played directly: the channel id, the first path segment, and
				// host:port are sent to a local relay on the loopback address, and the player then
				// opens the stream from that relay.
				if (SCHEME_FORCE.equals(uri.getScheme())) {
					Logger.e("scehme", SCHEME_FORCE + uri);
					LandeVexApplication.getInstance().forceTv.initForceClient();
					Logger.e("uri:", uri.toString());
					Logger.e("host", uri.getHost());
					Logger.e("id:", uri.getPathSegments().get(0));
					final String localURL = "http://127.0.0.1:9906/cmd.xml?cmd=start_chan&id="
							+ uri.getPathSegments().get(0)
							+ "&server="
							+ uri.getHost() + ":" + uri.getPort();

					// An unfinished relay task is cancelled first; if cancel fails, the executor
					// is shut down and replaced so the new task does not wait behind the old one.
					if (lastTask != null && !lastTask.isDone()) {
						if (!lastTask.cancel(true)) {
							DialogFactory
									.dismissDialogSafely(getActivity(), DialogFactory.DIALOG_ID_STREAM_INFO);
							localContactor.shutdownNow();
							localContactor = Executors.newSingleThreadExecutor();
						}
					}
					// Shown at once for the relay steps and dismissed on the main looper when they
					// finish.
					getActivity().showDialog(DialogFactory.DIALOG_ID_STREAM_INFO, null);
					Runnable newTask = new Runnable() {
						@Override
						public void run() {
							HttpGet getRequest = null;
							HttpClient mClient = new DefaultHttpClient();
							try {
								getRequest = new HttpGet(
										localURL);
								HttpResponse response = mClient
										.execute(getRequest);
								Logger.e("code,",
										String.valueOf(response
												.getStatusLine()
												.getStatusCode()));
								// The start response body is read fully so the same client can
								// send the next query.
								EntityUtils.toString(response.getEntity());
								String pInfoUrl = "http://127.0.0.1:9906/cmd.xml?cmd=query_process_info";
								HttpGet getRequest1 = new HttpGet(pInfoUrl);
								String processInfo = EntityUtils
										.toString(mClient.execute(getRequest1).getEntity());
								Logger.e("pInfo", processInfo);
								// The player is started from this background thread with the
								// relay's url for the channel id.
								IntentUtil
								.startVideoPlayer(
										getActivity(),
										"http://127.0.0.1:9906/"
												+ uri.getPathSegments()
														.get(0));

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										DialogFactory.dismissDialogSafely(
												getActivity(),
												DialogFactory.DIALOG_ID_STREAM_INFO);
									}
								});
							} catch (final IOException e) {
								// A relay that cannot be reached or fails is handled on the main
								// looper like a failed stream request.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										onError(1, null, e);
									}
								});
							} finally {
								// Shuts this task's own client down whether the calls succeed or
								// fail.
								mClient.getConnectionManager().shutdown();
							}
						}
					};
					// A shut-down executor rejects new tasks; the task then runs on a plain new
					// thread.
					try {
						lastTask = localContactor.submit(newTask);
					} catch (RejectedExecutionException e) {
						new Thread(newTask).start();
					}

				} else {
					// Any other scheme goes straight to the video player.
					IntentUtil.startVideoPlayer(getActivity(), url);
				}
			}
		}
	}

	@Override
	public void onNotOkay(long id, Bundle extras,int code,String content){
		Logger.e("not okay", "code:"+code + content);

		DialogFactory.dismissDialogSafely(getActivity(), DialogFactory.DIALOG_ID_STREAM_INFO);
		DialogFactory.dismissDialogSafely(getActivity(),DialogFactory.DIALOG_ID_PROGRESS);

		String msg = Constants.errorCodeDic.get(code);
		if (msg == null) msg = "Please contact us if you see this! code:" + code + ","+content;

		new AlertDialog.Builder(getActivity()).setMessage(msg).create().show();

	}

		@Override
		public void onError(long id, Bundle extras, IOException e) {
			super.onError(id, extras, e);
			e.printStackTrace();

			DialogFactory.dismissDialogSafely(getActivity(),
					DialogFactory.DIALOG_ID_STREAM_INFO);
			DialogFactory.dismissDialogSafely(getActivity(), DialogFactory.DIALOG_ID_PROGRESS);
			// A failed request closes the connecting and billing dialogs and offers a
			// connection-error dialog that repeats the billing request or asks again for the stream.
			DialogFactory
					.getConnectionErrorialog(getActivity(),
							id == 23 ? billingOperation : getStreamInfoOperation(mDialogPrompter.b.getString("id")),
							id == 23 ? DialogFactory.DIALOG_ID_PROGRESS : DialogFactory.DIALOG_ID_STREAM_INFO).show();

		}

		@Override
		public void onError(long id, Bundle extras, Exception e) {
			super.onError(id, extras, e);
			e.printStackTrace();
			DialogFactory.dismissDialogSafely(getActivity(),
					DialogFactory.DIALOG_ID_STREAM_INFO);
			DialogFactory.dismissDialogSafely(getActivity(), DialogFactory.DIALOG_ID_PROGRESS);
			DialogFactory
					.getConnectionErrorialog(getActivity(),
							id == 23 ? billingOperation : getStreamInfoOperation(mDialogPrompter.b.getString("id")),
							id == 23 ? DialogFactory.DIALOG_ID_PROGRESS : DialogFactory.DIALOG_ID_STREAM_INFO).show();
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the base handling, the returned intent is only logged.
		super.onActivityResult(requestCode, resultCode, data);
		Logger.e("data",data.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds the layout's views into fields, several of them static, creates the shared adapter
		// and wires the click, selection and focus listeners.
		View rootView = inflater.inflate(R.layout.posts, null);
		postGridView = (GridView) rootView.findViewById(R.id.post_grid);
		statusTextView = (TextView) rootView.findViewById(R.id.status_text);

		orderBtn = (Button) rootView.findViewById(R.id.order_package);
		orderInfo = (TextView) rootView.findViewById(R.id.order_info);
		outdateInfo = (TextView) rootView.findViewById(R.id.outdate_info);

		orderBtn.setOnClickListener(onClickListenerOfBtn);

		// Each view creation replaces the static adapter with a new one.
		mAdapter = new PostAdapter(postGridView, getActivity());
		postGridView.setAdapter(mAdapter);
		postGridView.setOnItemClickListener(mOnItemClickListener);
		postGridView.setOnItemSelectedListener(mPostGridOnItemSelectedListener);
		//show Highlight view
		postGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logger.e("gv", "focuschange");
				// On gaining focus, the highlight waits 200 ms through showFocusRun; on losing it,
				// the highlight is cleared at once and again 100 ms later.
				if (hasFocus) {
					View _view = postGridView.getSelectedView();
					Logger.e("gv",
							"focuschange" + String.valueOf(lastSelectedView));
					lastSelectedView = _view;
					Logger.e("gv",
							"focuschange" + String.valueOf(lastSelectedView));
					if (_view != null) {
						mHandler.postDelayed(showFocusRun,
								200L);
					}
				} else {
					clearSelection();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							clearSelection();

						}
					}, 100L);
				}
			}
		});
		// hide the Highlight view on the first time
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Removing showFocusRun here undoes a highlight scheduled by an early focus gain.
				mHandler.removeCallbacks(showFocusRun);
				clearSelection();
			}
		}, 100L);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requesting focus fires the focus listener, which highlights the selected cell.
		postGridView.requestFocus();
	}

	/**
	 * Loads channels for a list entry: getTop picks the query (1 category, 2 language, 3 country,
	 * 4 package) with getName as the key. Only the package case sets the current package fields
	 * and shows the order button and info texts.
	 */
	public void refreshPosts(ListBean what) {
		ArrayList<ChannelBean> beans = null;
		DbHelper helper = LandeVexApplication.getInstance().getDbHelper();
		switch (what.getTop()) {
		case 1:
			beans = helper.getChannelsByCategory(what.getName());
			break;
		case 2:
			beans = helper.getChannelsByLanguage(what.getName());
			break;
		case 3:
			beans = helper.getChannelsByCountry(what.getName());
			break;
		case 4:
			// The package comes from the static packageMap keyed by name; its price, description
			// and expiration date feed the order dialog and both billing methods.
			PackageBean bean = DbHelper.packageMap.get(what.getName());
			currentBeanName = what.getName();
			currentPackageId = bean.getId();
			currentPackageDescription = bean.getDescription();
			currentExpirationDate = bean.getExpirationDate();
			
			orderBtn.setVisibility(View.VISIBLE);
			orderInfo.setVisibility(View.VISIBLE);
			outdateInfo.setVisibility(View.VISIBLE);			
			orderInfo.setText(String.format(Constants.ORDER_INFO_DESC,bean.getPrice()));
			currentPrice = bean.getPrice();
			
			outdateInfo.setText(String.format(Constants.OUTDATE_INFO_DESC,StringUtil.stringFormatToDate(bean.getExpirationDate())));
			
			beans = helper.getChannelsByPackage(currentPackageId);
			
			break;
		default:
			break;
		}
		Logger.e("beans", what.getName() + "size" + beans.size());
		mAdapter.setData(beans);
		// With channels the status reads "1 / count"; an empty list brings up the
		// no-billing-channel dialog.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			setStatus(0, mAdapter.getCount());
		} else {
			getActivity().showDialog(DialogFactory.DIALOG_ID_NO_BILLING_CHANNEL);
		}
	}

	/**
	 * Shows the progress dialog and posts a billing request with packages_id and month; the
	 * operation is kept in billingOperation so the error dialog can send it again.
	 */
	public void billingPackage(String month) {
		getActivity().showDialog(DialogFactory.DIALOG_ID_PROGRESS, null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Without a current package, all ids in packageMap are joined with commas, e.g. ids 3 and
		// 7 give "3,7" once the trailing comma is cut. The result stays in currentPackageId and is
		// reused by later calls.
		if(currentPackageId == null){
			currentPackageId = new String();
			for(Map.Entry<String,PackageBean> obj:DbHelper.packageMap.entrySet()){
				PackageBean bean = obj.getValue();
				currentPackageId = currentPackageId + bean.getId() + ",";
			}
			currentPackageId = currentPackageId.substring(0, currentPackageId.length()-1);
		}
		BasicNameValuePair pair1 = new BasicNameValuePair("packages_id",
				currentPackageId);
		params.add(pair1);
		BasicNameValuePair pair2 = new BasicNameValuePair("month", month);
		params.add(pair2);

		PostOperation op = OperationFactory.billingPackage(listener, params);
		billingOperation = op;
		OperationDispatcher.getInstance().request(op);

	}

	/**
	 * Sends no request: package id, month, price, description and name go to
	 * PackageDetailActivity, with the same fallback to all package ids as billingPackage.
	 */
	public void billingPaypalPackage(String month,String price){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		if(currentPackageId == null){
			currentPackageId = new String();
			for(Map.Entry<String,PackageBean> obj:DbHelper.packageMap.entrySet()){
				PackageBean bean = obj.getValue();
				currentPackageId = currentPackageId + bean.getId() + ",";
			}
			currentPackageId = currentPackageId.substring(0, currentPackageId.length()-1);
		}
		bundle.putString("packageId", currentPackageId);
		bundle.putString("month", month);
		bundle.putString("price", price);
		bundle.putString("description", currentPackageDescription);
		bundle.putString("packageName", currentBeanName);
		intent.setClass(getActivity(), PackageDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);  

	}


	/**
	 * True exactly when the bean reports expired.
	 */
	private boolean channelOutDate(ChannelBean bean) {
		return bean.getExpired() ? true : false;
	}

	private void setClickItemImgTextShow(View view, int position) {
	}

	/**
	 * Requests the stream url of a channel and schedules the connecting prompt.
	 * 
	 * @param channelId
	 *            the channel id
	 */
	private void getStreamUrl(String channelId) {
		// The prompt waits 500 ms and listener removes it on the result, so fast answers show no
		// dialog; isCancled is reset so that this result is not dropped.
		OperationDispatcher.getInstance().request(
				getStreamInfoOperation(channelId));
		mDialogPrompter.setId(channelId);
		mHandler.postDelayed(mDialogPrompter, 500L);
		ChannelActivity ch = (ChannelActivity) getActivity();
		ch.isCancled = false;
	}

	public void cancleDialogPrompt(){
		mHandler.removeCallbacks(mDialogPrompter);
	}

	public GetOperation getStreamInfoOperation(String channelId) {
		// Builds a GET of the stream url for packageId and channelId, with operation id 1, parsed
		// by StreamUrlHandler and reported to listener. The error handlers also call it to rebuild
		// the request for the retry dialog.
		String url = UrlFactory.getStreamUrl(packageId, channelId);
		GetOperation op = new GetOperation(1, url, StreamUrlHandler.class,
				listener);
		op.setHttpClient(OperationDispatcher.getInstance()
				.getThreadSafeDefaultHttpClient());
		return op;

	}

	public void clearSelection() {
		// Hides the name and border on lastSelectedView, or on the grid's current selection when
		// that is null; lastSelectedView is then kept, not cleared.
		if (lastSelectedView == null)
			lastSelectedView = postGridView.getSelectedView();
		if (lastSelectedView != null) {

			View nameText = lastSelectedView.findViewById(R.id.name_text);
			LoadingImageView postImage = (LoadingImageView) lastSelectedView
					.findViewById(R.id.post_image);
			nameText.setVisibility(View.INVISIBLE);

			postImage.setShowBorder(false);

		}

	}

	public static void setStatus(int current, int total) {
		// Shows a 1-based position, e.g. current 0 of 12 reads "1 / 12"; it needs statusTextView
		// from onCreateView.
		statusTextView.setText((current + 1) + " / " + total);
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
		// Shows every channel in the database, with the same empty-list handling as refreshPosts.
		mAdapter.setData(LandeVexApplication.getInstance().getDbHelper()
				.getAllChannels());
		if (mAdapter != null && mAdapter.getCount() > 0) {
			setStatus(0, mAdapter.getCount());
		} else {
			getActivity().showDialog(DialogFactory.DIALOG_ID_NO_BILLING_CHANNEL);
		}
	}



	/**
	 * Returns true only when the player check is on and none of the supported player packages is
	 * installed, the case in which the no-player dialog is shown.
	 */
	private boolean chechPlayer() {
		PackageManager pm;

		if (needToCheck()) {
			pm = getActivity().getPackageManager();
			List<PackageInfo> _infos = pm.getInstalledPackages(0);

			int size = _infos.size();
			boolean foundPlayer = false;
			for (int i = 0; i < size; i++) {
				PackageInfo pi = _infos.get(i);
				if (getSupportedPlayers().contains(pi.packageName)) {
					foundPlayer = true;
					break;
				}
			}
			if (!foundPlayer)
				return true;
			else {
				Logger.e("found", "found one");
				return false;
			}
		}
		return false;
	}

	private boolean needToCheck() {
		return LandeVexApplication.getInstance().getNeedToCheckPlayer();
	}

	private List<String> supportedPlayers = null;
	/**
	 * Uri scheme of stream urls that are played through the local relay.
	 */
	public static final String SCHEME_FORCE = "force";

	private List<String> getSupportedPlayers() {
		// Built once on first use and then reused; names are matched exactly against installed
		// package names.
		if (supportedPlayers == null) {
			supportedPlayers = new ArrayList<String>();
			supportedPlayers.add("me.abitno.vplayer.t");
			supportedPlayers.add("com.mxtech.videoplayer.ad");
		}
		return supportedPlayers;
	}

}
