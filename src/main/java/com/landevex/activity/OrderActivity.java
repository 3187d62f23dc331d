/*
 * Shows the channels of one package and lets the user order that package for one to twelve months.
 * onCreate reads the package and channel ids from the static PostFragment.postBundle and lists the
 * package's channels from the database, with the current one checked. It copies the package's
 * name, price and expiration from DbHelper.packageMap into fields that later steps read. The Order
 * button opens a dialog for choosing months, which leads to a payment chooser. PayPal opens
 * PackageDetailActivity with a bundle, credit card posts a billing request whose reply is shown as
 * HTML in WebViewActivity, and the other two choices only show a toast.
 */
package com.landevex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.PostOperation;
import com.flurry.android.FlurryAgent;
import com.landevex.adapter.OrderAdapter;
import com.landevex.bean.ChannelBean;
import com.landevex.bean.PackageBean;
import com.landevex.db.DbHelper;
import com.landevex.fragment.PostFragment;
import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;
import com.landevex.util.DialogFactory;
import com.landevex.util.OperationFactory;
import com.landevex.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderActivity extends Activity implements AdapterView.OnItemClickListener {
	public Button orderBtn;
	public TextView orderInfo;
	public TextView outdateInfo;
	private TextView packageName;
	private TextView statusText;

	private GridView mGridView;
	private OrderAdapter mAdapter;

	/**
	 * packageId and channelId come from PostFragment.postBundle; packageId is also sent as
	 * packages_id in the credit-card request.
	 */
	private String channelId;
	private String packageId;
	/**
	 * Index of the channel matching channelId; it stays 0 when no channel matches.
	 */
	private int currentPosition;
	private String packageNameStr;
	private double packagePrice;
	private String outdateInfoStr;

	/**
	 * The current* fields stay null when no entry in packageMap has packageId;
	 * billingPaypalPackage then replaces the id with a list of all package ids.
	 */
	private String currentPackageId;
	private String currentPackageDescription;
	private String currentExpirationDate;
	private String currentBeanName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout);
		orderBtn = (Button) findViewById(R.id.order_package);
		orderInfo = (TextView) findViewById(R.id.order_info);
		outdateInfo = (TextView) findViewById(R.id.outdate_info);
		orderBtn.setOnClickListener(onClickListenerOfBtn);

		packageName = (TextView) findViewById(R.id.package_name);
		statusText = (TextView) findViewById(R.id.status_text);
		mGridView = (GridView) findViewById(R.id.post_grid);
		mGridView.setOnItemClickListener(this);

		// PostFragment.postBundle must be set before this activity starts; if it is null, the next
		// line throws a NullPointerException.
		Bundle bundle = PostFragment.postBundle;
		packageId = (String) bundle.get("packageId");
		channelId = bundle.getString("channelId");

		ArrayList<ChannelBean> beans = LandeVexApplication.getInstance()
				.getDbHelper().getChannelsByPackage(packageId);
		int count = beans.size();
		// Every bean whose id equals channelId is checked; if several match, currentPosition keeps
		// the last index.
		for (int i = 0; i < count; i++) {
			ChannelBean bean = beans.get(i);
			if (bean.id.equals(channelId)) {
				bean.setChecked(true);
				currentPosition = i;
			}
		}

		mAdapter = new OrderAdapter(this, beans);
		mGridView.setAdapter(mAdapter);
		// The int sum is worked out before the string is joined: index 2 of 5 channels gives
		// "3/5", and no match gives "1/5".
		statusText.setText(currentPosition + 1 + "/" + count);
		// Packages are matched by the bean's id, not the map key; the scan stops at the first
		// match, and with no match price stays 0.0 and the texts stay null.
		Iterator<Map.Entry<String, PackageBean>> iter = DbHelper.packageMap
				.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, PackageBean> entry = iter.next();
			PackageBean value = entry.getValue();
			if (packageId.equals(value.getId())) {
				packageNameStr = value.getName();
				packagePrice = value.getPrice();
				outdateInfoStr = value.getExpirationDate();
				currentBeanName = value.getName();
				currentPackageId = value.getId();
				currentPackageDescription = value.getDescription();
				currentExpirationDate = value.getExpirationDate();
				break;
			}
		}

		packageName.setText(packageNameStr);
		// packagePrice is a double printed via %s, so 9.5 shows as "9.5", not "9.50".
		orderInfo.setText(String.format(Constants.ORDER_INFO_DESC, packagePrice));
		outdateInfo.setText(String.format(Constants.OUTDATE_INFO_DESC,
				StringUtil.stringFormatToDate(outdateInfoStr)));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Single choice: every item is unchecked first, then only the tapped channel is checked.
		clearAdapterChecked();
		ChannelBean bean = (ChannelBean) mAdapter.getItem(position);
		bean.setChecked(true);
	}

	private void clearAdapterChecked() {
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ChannelBean b = (ChannelBean) mAdapter.getItem(i);
			if (b.getChecked()) {
				b.setChecked(false);
			}
		}
	}

	/**
	 * Order button onClick listener
	 */
	private View.OnClickListener onClickListenerOfBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The Flurry event is logged on every press, even if the user later cancels.
			FlurryAgent.onEvent(Constants.EVENT_CODE_ORDER);
			
			View vi = LayoutInflater.from(OrderActivity.this).inflate(
					R.layout.order_info_price, null);
			/* 添加月份数 // 添加月份数的EditText */
			final EditText monthTxt = (EditText) vi.findViewById(R.id.month);

			/* 显示总价钱 */
			final TextView priceTxt = (TextView) vi.findViewById(R.id.usd_price);

			/* 添加月份数+1 */
			Button addBtn = (Button) vi.findViewById(R.id.add_month);
			/* 添加月份数-1 */
			Button subBtn = (Button) vi.findViewById(R.id.sub_month);

			/* 初始化月份数的EditText */
			monthTxt.setText(String.valueOf(1));

			/* 初始化价钱 */
			final Double price = packagePrice;
			// "#.00" always prints two decimals, so 9.5 × 3 shows "28.50", while the unit price
			// goes through String.valueOf and shows "9.5".
			final DecimalFormat df = new DecimalFormat("#.00");
			priceTxt.setText(String.format(Constants.PRICE,
					String.valueOf(price), df.format(price * 1)));

			/* 月份数增加 */
			addBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Empty or non-numeric text in the month field counts as 1.
					final int month = PostFragment.getMonth(monthTxt);
					// Twelve months is the cap; at 12 the click changes nothing.
					if (month < 12) {
						int newMonth = month + 1;
						monthTxt.setText(String.valueOf(newMonth));
						priceTxt.setText(String.format(Constants.PRICE,
								String.valueOf(price),
								df.format((price * newMonth))));
					}
				}
			});

			/* 月份数减少 */
			subBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int month = PostFragment.getMonth(monthTxt);
					// One month is the floor; at 1 the minus button changes nothing.
					if (month > 1) {
						int newMonth = month - 1;
						monthTxt.setText(String.valueOf(newMonth));
						priceTxt.setText(String.format(Constants.PRICE,
								String.valueOf(price),
								df.format((price * newMonth))));
					}
				}
			});
			// setCancelable(false) means Back does not close this dialog; only Order or Cancel
			// closes it.
			Dialog alertDialog = new AlertDialog.Builder(OrderActivity.this)
					.setTitle("How many months you want to order?")
					.setView(vi)
					.setPositiveButton("Order",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									FlurryAgent.onEvent(Constants.EVENT_CODE_MONTHS_ORDER);
									// The array order sets the which values in the switch below: 0
									// PayPal, 1 credit card, 2 and 3 toast only.
									final String[] arrayPayments = {
											"I have a Paypal account",
											"I have credit cards",
											"I have google checkout",
											"我有支付宝" };
									//input the paymentMethod
									Dialog alertPayment = new AlertDialog.Builder(
											OrderActivity.this)
											.setTitle(
													"Please Select a Payment Method:")
											.setItems(
													arrayPayments,
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
														  
															switch (which) {
															case 0:
																FlurryAgent.onEvent(Constants.EVENT_CODE_APP_PAYPAL_ORDER);
																// The month count is read again from the field at
																// this point rather than taken from the button
																// handlers.
																final String month = String
																		.valueOf(PostFragment.getMonth(monthTxt));

																// Unlike the dialog, this total is not formatted:
																// 9.5 × 3 gives "28.5".
																final String total_price = String
																		.valueOf(price
																				* PostFragment.getMonth(monthTxt));
																billingPaypalPackage(
																		month,
																		total_price);
																break;
															case 1:
																//pay by web credit card
																FlurryAgent.onEvent(Constants.EVENT_CODE_WEB_PAYPAL_ORDER);
																// Only the month count is sent; the server gets
																// packageId from billingPackage, and no price is
																// sent.
																billingPackage(String.valueOf(PostFragment.getMonth(monthTxt)));
																break;
															case 2:
																FlurryAgent.onEvent(Constants.EVENT_CODE_APP_GCHECKOUT_ORDER);
																// Choices 2 and 3 log their event and show a toast
																// without starting any order.
																Toast.makeText(
																		LandeVexApplication
																				.getInstance(),
																		"Sorry,We will in the next version added this payment",
																		Toast.LENGTH_LONG)
																		.show();
																break;
															case 3:
																FlurryAgent.onEvent(Constants.EVENT_CODE_APP_ALIPAY_ORDER);
																Toast.makeText(
																		LandeVexApplication
																				.getInstance(),
																		"Sorry,We will in the next version added this payment",
																		Toast.LENGTH_LONG)
																		.show();
																break;
															default:
																break;
															}
														}
													})
											.setNegativeButton(
													"cancel",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).create();
									alertPayment.show();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								// The Cancel handler also dismisses a DialogFactory id through
								// dismissDialogSafely, then closes this dialog.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									DialogFactory.dismissDialogSafely(OrderActivity.this, DialogFactory.DIALOG_ID_NO_NEW_VERSION_AVAILABLE);
									dialog.dismiss();
									dialog.cancel();
								}
							}).setCancelable(false).create();
			alertDialog.show();
		}
	};

	/* 用于Paypal订购一个包 */
	public void billingPaypalPackage(String month, String price) {
		// The bundle's keys (packageId, month, price, description, packageName) are what
		// PackageDetailActivity receives as extras.
		Bundle bundle_package = new Bundle();
		ArrayList<PackageBean> packageList = new ArrayList<PackageBean>();
		// When onCreate found no package, the ids of every package are joined: ids "a" and "b"
		// give "a,b," and then "a,b". An empty map gives "", and substring(0, -1) throws
		// StringIndexOutOfBoundsException. The result is stored in the field, so later calls reuse
		// it.
		if (currentPackageId == null) {
			currentPackageId = new String();
			Iterator<Map.Entry<String, PackageBean>> iter_package = DbHelper.packageMap.entrySet().iterator();
			while (iter_package.hasNext()) {
				Map.Entry<String, PackageBean> entry_package = iter_package.next();
				PackageBean value_package = entry_package.getValue();
				currentPackageId += value_package.getId() + ",";
			}
			currentPackageId = currentPackageId.substring(0,
					currentPackageId.length() - 1);

		}
		bundle_package.putString("packageId", currentPackageId);
		bundle_package.putString("month", month);
		bundle_package.putString("price", price);
		// Description and name are null when onCreate found no matching package.
		bundle_package.putString("description", currentPackageDescription);
		bundle_package.putString("packageName", currentBeanName);

		Intent intent = new Intent(this, PackageDetailActivity.class);
		intent.putExtras(bundle_package);
		startActivity(intent);
	}

	/**
	 * The progress dialog opens before the post; listener closes it when the result with id 23
	 * arrives.
	 */
	private void billingPackage(String month) {
		showDialog(DialogFactory.DIALOG_ID_PROGRESS, null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("packages_id", packageId));
		params.add(new BasicNameValuePair("month", String.valueOf(month)));
		PostOperation operation = OperationFactory.billingPackage(listener,
				params);
		OperationDispatcher.getInstance().request(operation);
	}

	/**
	 * Non-OK replies are ignored here, and both error overloads fall back to OperationAdapter's
	 * stack-trace printing.
	 */
	private OperationAdapter listener = new OperationAdapter() {

		@Override
		public void onNotOkay(long id, Bundle extras, int code, String content) {
		}

		@Override
		public void onResult(long id, Bundle extras, HandledResult result) {
			// Only results with operation id 23 are handled. A null result only closes the
			// progress dialog; otherwise result.obj's string is passed to WebViewActivity as
			// "html".
			if (id == 23L) {
				DialogFactory.dismissDialogSafely(OrderActivity.this, DialogFactory.DIALOG_ID_PROGRESS);
				if (result == null) {
				} else {
					Intent i = new Intent(OrderActivity.this,
							WebViewActivity.class);
					i.putExtra("html", result.obj.toString());
					startActivity(i);
				}
			}
		}
	};

	/**
	 * Only the progress dialog is built here; other ids go to the platform default.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DialogFactory.DIALOG_ID_PROGRESS:
			dialog = DialogFactory.getLoadingDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
