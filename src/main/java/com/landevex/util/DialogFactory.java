/*
 * Creates the app's progress and alert dialogs and wires their buttons to the rest of the app. The
 * int constants name dialogs for Activity.showDialog and dismissDialog, and dismissDialogSafely
 * lets handlers dismiss an id whether or not it is showing. Handlers re-queue a failed operation
 * through OperationDispatcher, start UpdateSoftWareService, open OrderActivity or ChannelActivity,
 * or call into ChannelActivity's fragments, so several builders require the given Activity to be a
 * ChannelActivity. The month-based ordering starts in calcuateThePrice, whose month field is
 * handed to sendBillingChoiceDialog and read back when a payment button is pressed.
 */
package com.landevex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.OperationDispatcher;
import com.landevex.activity.ChannelActivity;
import com.landevex.activity.OrderActivity;
import com.landevex.bean.PackageBean;
import com.landevex.db.DbHelper;
import com.landevex.global.Constants;
import com.landevex.service.UpdateSoftWareService;
import com.landevex.tv.R;

import java.util.HashMap;

public class DialogFactory {

    /**
     * Each id must differ from the others, since Activity keys managed dialogs by this int.
     */
    public static final int DIALOG_ID_PROGRESS = 1;
    public static final int DIALOG_ID_CONNECTION_ERROR = 2;
    public static final int DIALOG_ID_INTERNAL_ERROR = 3;
    public static final int DIALOG_ID_NO_CHANNEL = 4;
    public static final int DIALOG_ID_DOWNLOADING = 6;
    public static final int DIALOG_ID_NEW_VERSION_AVAILABLE = 31;
    public static final int DIALOG_ID_NO_NEW_VERSION_AVAILABLE = 32;
    public static final int DIALOG_ID_STREAM_INFO = 11;
    public static final int DIALOG_ID_NO_BILLING_CHANNEL = 44;
    public static final int DIALOG_ID_GET_CALCUATETHEPRICE = 66;
    public static final int DIALOG_ID_SEND_BILLING_CHANNEL = 55;
    public static final int DIALOG_ID_SEND_BILLING_CHOICE = 56;
    public static final int DIALOG_ID_SHOW_NOTICE = 88;
    /**
     * Shared with sendBillingTipDialog, which stores its bundle here; that dialog's Yes handler
     * reads this field when clicked.
     */
    public static Bundle b;

    /**
     * Catches any exception from dismissDialog, such as the IllegalArgumentException thrown for an
     * id that was never shown through showDialog, so calling it is harmless when the dialog is
     * absent.
     */
    public static void dismissDialogSafely(Activity activity, int dialogId) {
        try {
            activity.dismissDialog(dialogId);
        } catch (Exception e) {

        }
    }

    /**
     * Not cancelable, so Back leaves it up; its Cancel button finishes the whole activity, not
     * just the dialog.
     */
    public static Dialog getLoadingDialog(final Activity context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("Loading...");
        dialog.setMessage("Loading please wait!");
        dialog.setCancelable(false);
        dialog.setButton(context.getResources().getString(
                R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        });
        return dialog;
    }

    /**
     * Built the same way as getLoadingDialog but with sending text; Cancel likewise finishes the
     * activity.
     */
    public static Dialog sendFeedbackDialog(final Activity context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("sending...");
        dialog.setMessage("sending feedback, please wait!");
        dialog.setCancelable(false);
        dialog.setButton(context.getResources().getString(
                R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
            }
        });
        return dialog;
    }

    /**
     * Left cancelable and without buttons, so Back closes it; the given listener runs on every
     * dismissal, whether from Back or from code.
     */
    public static Dialog getOpenningStreamDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("Loading...");
        dialog.setMessage("Loading Stream,please wait!");
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
    }

    /**
     * Not cancelable, so the user must pick: Yes hands the same operation object back to the
     * dispatcher singleton, and Quit finishes the activity.
     */
    public static Dialog getConnectionErrorialog(final Activity context, final AbstractOperation operation, final int dialogId) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("ConnectionFailed")
                .setMessage("Your network is not connected, please check it again.")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                OperationDispatcher.getInstance().request(
                                        operation);

                                // -1 means no follow-up dialog; any other id is shown with null
                                // args right after the request is queued.
                                if (dialogId != -1) {
                                    context.showDialog(dialogId, null);
                                }
                            }
                        })
                .setNegativeButton("Quit",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                context.finish();
                            }
                        }).setCancelable(false).create();
        return dialog;
    }

    /**
     * Update starts UpdateSoftWareService with extra "url" set to UrlFactory.host followed
     * directly by apkUrl; nothing is put between them, so any separator must already end host or
     * begin apkUrl.
     */
    public static Dialog getNewVersionAvailableDialog(final Activity context, final String apkUrl) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("New version available!")
                .setMessage("Description:").setPositiveButton(
                        "Update", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DialogFactory.dismissDialogSafely(context,
                                        DialogFactory.DIALOG_ID_NO_NEW_VERSION_AVAILABLE);
                                Intent updateintent = new Intent(context,
                                        UpdateSoftWareService.class);
                                updateintent.putExtra("url", UrlFactory.host
                                        + apkUrl);
                                context.startService(updateintent);
                            }
                        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        DialogFactory.dismissDialogSafely(context,
                                DialogFactory.DIALOG_ID_NO_NEW_VERSION_AVAILABLE);
                    }

                }).setCancelable(false).create();
        return dialog;
    }

    /**
     * A max of 100 lets callers pass progress as a percentage, e.g. setProgress(45) for 45 of 100.
     */
    public static ProgressDialog getDownloadProgressDialog(Activity context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Downloading ....");
        pd.setMax(100);
        return pd;
    }

    /**
     * OK has a null listener, so pressing it only closes the dialog; with cancel disabled, Back
     * does not close it.
     */
    public static Dialog getNoNewVersionAvailableDialog(Activity context) {
        AlertDialog noNewVersionAvailableDialog = new AlertDialog.Builder(
                context).setTitle("No version available!")
                .setPositiveButton("OK", null).setCancelable(false).create();
        return noNewVersionAvailableDialog;
    }

    /**
     * Requires a ChannelActivity: Yes casts context to it, throwing ClassCastException for any
     * other activity, then asks its top list fragment to load package data; No dismisses
     * DIALOG_ID_NO_BILLING_CHANNEL.
     */
    public static Dialog getBillingTipDialog(final Activity context, int dialogId) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("It is Empty")
                .setMessage("Do you want to order more?")
                .setPositiveButton("Yes，go to Order.",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ((ChannelActivity) context)
                                        .getTopListFragment()
                                        .getPackageData();
                            }
                        })
                .setNegativeButton("No, thanks",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DialogFactory.dismissDialogSafely(context,
                                        DialogFactory.DIALOG_ID_NO_BILLING_CHANNEL);
                            }
                        }).setCancelable(false).create();
        return dialog;
    }

    /**
     * Stores b in the shared static field before building; Yes opens OrderActivity with extras
     * copied from that field, and No dismisses DIALOG_ID_SEND_BILLING_CHANNEL.
     */
    public static Dialog sendBillingTipDialog(final Activity context, Bundle b) {
        DialogFactory.b = b;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Not ordered yet.")
                .setMessage("Would you like to order it now?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent i = new Intent(context, OrderActivity.class);
                                // Read at click time, so if another sendBillingTipDialog call
                                // stored a newer bundle in the meantime, those extras are the ones
                                // sent.
                                i.putExtras(DialogFactory.b);

                                context.startActivity(i);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                DialogFactory.dismissDialogSafely(context,
                                        DialogFactory.DIALOG_ID_SEND_BILLING_CHANNEL);
                            }
                        }).setCancelable(false).create();
        return dialog;
    }

    /**
     * Ok opens ChannelActivity with a plain explicit intent, with no flags or extras, and does not
     * finish the current activity.
     */
    public static Dialog paypalLibFaildDialog(final Activity context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("FAILURE")
                .setMessage("Could not initialize the PayPal library.")
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(context, ChannelActivity.class);

                                context.startActivity(i);
                            }
                        }).setCancelable(false).create();
        return dialog;
    }

    /**
     * Yes and No run the same code: each reads the month field's text at click time and passes it
     * to the ChannelActivity post fragment's billingPackage, so context must be a ChannelActivity.
     */
    public static Dialog sendBillingChoiceDialog(final Activity context, final Bundle b, final EditText monthTxt) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(
                "Please select a payment method.").setMessage("Do you have a paypal account?").setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String month = monthTxt.getText().toString();
                        ((ChannelActivity) context).getPostFragment().billingPackage(month);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String month = monthTxt.getText().toString();

                ((ChannelActivity) context).getPostFragment().billingPackage(month);
            }
        }).setCancelable(false).create();
        return dialog;
    }

    /**
     * Not cancelable: Continue dismisses the notice by DIALOG_ID_SHOW_NOTICE, and Quit finishes
     * the activity.
     */
    public static Dialog showNotice(final Activity context, Bundle b) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Help")
                .setMessage("Thanks a lot for using Cloud TV," +
                        "which provides high quality TV services. \n\n" +
                        "Cloud TV provides a free trial for new users. If you want to check expired dates and all content, please press 'Order' button in the mainpage. \n\n" +
                        "If you have any problem, please write in the Feedback in the About. Also, we are waiting for you in tvservice.example/forum. \n\n" +
                        "Thanks and hope you enjoying CloudTV. \n\n" +
                        "Keep contact, \n\ntvservice.example")
                .setPositiveButton(
                        "Continue", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        DialogFactory.dismissDialogSafely(context,
                                DialogFactory.DIALOG_ID_SHOW_NOTICE);
                        HashMap<String, PackageBean> packageMap = DbHelper.packageMap;


                    }

                }).setNegativeButton("Quit",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        context.finish();
                    }

                }).setCancelable(false).create();
        return dialog;
    }

    /**
     * Inflates order_info_price and keeps a month count in its EditText, starting at 1 and kept
     * within 1 to 12 by the add and subtract buttons. Each change rewrites the price text from
     * Constants.PRICE with two arguments: the unit price as text and the total as a Double.
     * Example: a unit price of 5.0 at 3 months formats with "5.0" and 15.0.
     */
    public static Dialog calcuateThePrice(final Activity context, final Bundle b) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_info_price, null);
        final EditText monthTxt = (EditText) view.findViewById(R.id.month);
        final TextView priceTxt = (TextView) view.findViewById(R.id.usd_price);
        Button addBtn = (Button) view.findViewById(R.id.add_month);
        Button subBtn = (Button) view.findViewById(R.id.sub_month);

        monthTxt.setText(String.valueOf(1));
        // The unit price is read once here, so a price change in the fragment does not reach a
        // dialog already built; a null Double would throw on unboxing at price * 1.
        final Double price = ((ChannelActivity) context).getPostFragment().getCurrentPrice();
        priceTxt.setText(String.format(Constants.PRICE, String.valueOf(price),
                price * 1));
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Parses whatever the field currently holds, so that text is the starting point;
                // empty or non-numeric text throws NumberFormatException.
                int month = Integer.valueOf(monthTxt.getText().toString());
                // At 12 the click does nothing, and a typed value above 12 is left as is;
                // otherwise, for example, text 3 becomes 4 and the total becomes 4 × price.
                if (month < 12) {
                    month++;
                    monthTxt.setText(String.valueOf(month));
                    priceTxt.setText(String.format(Constants.PRICE, String.valueOf(price),
                            price * month));
                }
            }
        });

        subBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int month = Integer.valueOf(monthTxt.getText().toString());
                // Mirrors the add button: at 1 the click does nothing, otherwise the count drops
                // by one, e.g. 4 to 3 with a total of 3 × price.
                if (month > 1) {
                    month--;
                    monthTxt.setText(String.valueOf(month));
                    priceTxt.setText(String.format(Constants.PRICE, String.valueOf(price),
                            price * month));
                }
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("How many months you want to order?")
                .setView(view)
                .setPositiveButton("Order", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the live month EditText, so the payment-choice handlers read the
                        // count when pressed, not at this moment.
                        DialogFactory.sendBillingChoiceDialog(context, b, monthTxt);
                    }

                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogFactory.dismissDialogSafely(context,
                                DialogFactory.DIALOG_ID_NO_NEW_VERSION_AVAILABLE);
                        // Closes this dialog through the handler's own DialogInterface,
                        // independent of any managed-dialog id.
                        dialog.dismiss();
                    }

                }).setCancelable(false).create();
        return dialog;
    }
}
