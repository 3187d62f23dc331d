/*
 * Shows a two-level list in one ListView by swapping adapters. The top level holds items read from
 * the database; clicking one loads its children into the sub adapter, shows the back button and
 * switches currentAdapter. Back, from the button or onBackPressed, restores the top adapter and
 * hides the order views held as static fields on PostFragment, or finishes the activity when
 * already at the top. Selection changes report the position and row count to PostFragment, and
 * sub-level clicks go to the registered listener. The hosting layout must contain a PostFragment
 * with id post_fragment, and refresh fills the top level.
 */
package com.landevex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.landevex.activity.AboutActivity;
import com.landevex.adapter.SubListAdapter;
import com.landevex.adapter.TopListAdapter;
import com.landevex.bean.ListBean;
import com.landevex.global.Constants;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;

public class TopListFragment extends Fragment {

    /**
     * Identifies which adapter is attached to topListView. Every handler branches on
     * currentAdapter, so it must be updated each time the adapter is swapped.
     */
    private static final int ADAPTER_ID_TOP = 1;
    private static final int ADAPTER_ID_SUB = 2;
    private int currentAdapter = ADAPTER_ID_TOP;
    private ListView topListView;
    private Handler mhandler;
    private TopListAdapter topListAdapter;
    private SubListAdapter subListAdapter;

    private Button backButton;

    public interface OnItemSelectedListener {
        public void onSelected(ListBean bean);
    }

    private OnItemSelectedListener mOnItemSelectedListener;

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * The handler and both adapters are created once per fragment instance, so their data outlives
     * onCreateView calls that rebuild the views. A no-argument Handler binds to the looper of the
     * thread that constructs the fragment.
     */
    public TopListFragment() {
        mhandler = new Handler();
        topListAdapter = new TopListAdapter();
        subListAdapter = new SubListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.top_list, null);
        topListView = (ListView) rootView.findViewById(R.id.top_list);
        backButton = (Button) rootView.findViewById(R.id.back_button);

        // Pressing D-pad right from the list moves focus to the view with id sub_list.
        topListView.setNextFocusRightId(R.id.sub_list);

        topListView.setAdapter(topListAdapter);
        topListView.setOnItemClickListener(mOnItemClickListener);

        topListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // At the first row, D-pad up moves focus to the back button. Returning false still
                // lets the list handle the key in its usual way.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (topListView.getSelectedItemPosition() == 0) {
                        backButton.requestFocus();
                    }
                }
                return false;
            }
        });
        backButton.setOnClickListener(mBackButtonListener);
        // Starts hidden because the top level has nothing to go back to; it is shown only when a
        // sub level is entered.
        backButton.setVisibility(View.INVISIBLE);

        topListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PostFragment postFragment = (PostFragment) getActivity().getSupportFragmentManager().findFragmentById(
                        R.id.post_fragment);
                // Each selection change clears the post list's selection. It then passes the row
                // index and the row count of whichever adapter is attached to the static
                // setStatus. total starts at -1, but both branches overwrite it.
                postFragment.clearSelection();
                int total = -1;
                if (currentAdapter == ADAPTER_ID_SUB) {
                    total = subListAdapter.getCount();
                } else {
                    total = topListAdapter.getCount();
                }
                PostFragment.setStatus(position, total);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mhandler.post(new Runnable() {

            @Override
            public void run() {
                PostFragment postFragment = (PostFragment) getActivity().getSupportFragmentManager().findFragmentById(
                        R.id.post_fragment);
                int total = -1;
                if (currentAdapter == ADAPTER_ID_SUB) {
                    total = subListAdapter.getCount();
                } else {
                    total = topListAdapter.getCount();
                }

            }
        });


          rootView.findViewById(R.id.about_button).setOnClickListener(new View.OnClickListener() {
        	  
        	  @Override
        	  public void onClick(View v) {
        		  // Logs the about event to analytics before opening AboutActivity.
        		  FlurryAgent.onEvent(Constants.EVENT_CODE_ABOUT);
                  getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
              }
          });
        
        return rootView;

    }

    /**
     * Returns true when the press was consumed by leaving the sub level. It returns false after
     * finishing the activity, so the caller can tell whether any default back handling is still
     * needed.
     */
    public boolean onBackPressed() {

        boolean result = true;

        if (currentAdapter == ADAPTER_ID_SUB) {
            topListView.setAdapter(topListAdapter);
            currentAdapter = ADAPTER_ID_TOP;
            backButton.setVisibility(View.INVISIBLE);
            // These static views on PostFragment belong to the sub level and must be hidden when
            // returning to the top.
            PostFragment.orderBtn.setVisibility(View.GONE);
            PostFragment.orderInfo.setVisibility(View.GONE);
            PostFragment.outdateInfo.setVisibility(View.GONE);
        } else {
            getActivity().finish();
            result = false;
        }

        return result;
    }

    View.OnClickListener mBackButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// At the top level this finishes the activity; the lines below still hide
        	// PostFragment's order views either way.
        	onBackPressed();
        	PostFragment.orderBtn.setVisibility(View.GONE);
            PostFragment.orderInfo.setVisibility(View.GONE);
            PostFragment.outdateInfo.setVisibility(View.GONE);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentAdapter == ADAPTER_ID_TOP) {
                // Top row 3 is handled specially: getPackageData enters it and also loads the
                // posts of its first child. Any other row, such as position 1, only swaps in its
                // children.
                if (position == 3) {
                    FlurryAgent.onEvent(Constants.EVENT_CODE_FIRST_ORDER);
                    getPackageData();
                } else {
                    backButton.setVisibility(View.VISIBLE);

                    subListAdapter.setBean(topListAdapter.getBean(position));
                    topListView.setAdapter(subListAdapter);
                    currentAdapter = ADAPTER_ID_SUB;
                }
            } else {
                // Sub-level clicks hand the clicked child bean to the listener, when one is set,
                // and mark that row selected in the adapter.
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onSelected(subListAdapter.getBean(position));
                }
                if (currentAdapter == ADAPTER_ID_SUB) {
                    subListAdapter.setSelection(position);
                }
            }

        }
    };

    /**
     * Replaces the top adapter's data with the available top items from the database. It does not
     * switch back to the top level, so with the sub adapter attached the new data appears only
     * after going back.
     */
    public void refresh() {
        topListAdapter.setData(LandeVexApplication.getInstance().getDbHelper().getAvailableTopItems());
    }

    /**
     * Enters top row 3, preselects its first child and asks PostFragment to load posts for that
     * child. It expects the top adapter to hold at least four rows.
     */
    public void getPackageData() {
        backButton.setVisibility(View.VISIBLE);

        subListAdapter.setBean(topListAdapter.getBean(3));
        subListAdapter.setSelection(0);
        topListView.setAdapter(subListAdapter);
        currentAdapter = ADAPTER_ID_SUB;

        PostFragment postFragment = (PostFragment) getActivity().getSupportFragmentManager().findFragmentById(
                R.id.post_fragment);
        postFragment.refreshPosts(subListAdapter.getBean(0));
    }
}
