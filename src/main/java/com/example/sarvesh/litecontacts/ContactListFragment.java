/*
 * Shows the device contacts as an expandable list, with each group a name and its numbers.
 * Creating the view registers a local broadcast receiver for search and refresh actions, then
 * starts a ContactLoader. The loader hides the list, shows the progress bar, builds
 * expandableListAdapter in the background and then attaches it. Search broadcasts filter that
 * adapter, and a refresh clears the cached contacts and reloads them. Only one group stays
 * expanded at a time, tracked by lastExpandedPosition.
 */
package com.example.sarvesh.litecontacts;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

public class ContactListFragment extends Fragment {
    protected ExpandableListView expandableListView;
    protected ProgressBar progressBar;
    protected ExpandableListAdapter expandableListAdapter;
    /**
     * -1 means no group has been expanded yet; the expand listener updates it on each expansion.
     */
    private int lastExpandedPosition = -1;

    /**
     * Lets the receiver's anonymous class hand this fragment to a new ContactLoader on refresh; it
     * is assigned in onCreateView before the first load.
     */
    protected ContactListFragment contactListFragment;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three search actions carry a "query" extra and share one filtering path.
            if (intent.getAction().equalsIgnoreCase("com.litecontacts.ON_QUERY_SUBMIT") ||
                    intent.getAction().equalsIgnoreCase("com.litecontacts.ON_QUERY_TEXT_CHANGE") ||
                    intent.getAction().equalsIgnoreCase("com.litecontacts.ON_SEARCH_CLOSE")) {
                String query = intent.getStringExtra("query");
                // Nothing to filter until the first load has built the adapter
                if (expandableListAdapter == null) return;
                expandableListAdapter.filterData(query);
                expandableListView.collapseGroup(lastExpandedPosition);
            } else if (intent.getAction().equalsIgnoreCase("com.litecontacts.REFRESH")) {
                SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                // Clearing the activity's preferences drops the cached "myContacts" string, so the
                // new loader queries the contacts provider again. The commit finishes before the
                // loader starts.
                sharedPref.edit().clear().commit();
                ContactLoader loader = new ContactLoader(contactListFragment, getActivity());
                loader.execute();
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.litecontacts.ON_QUERY_SUBMIT");
        intentFilter.addAction("com.litecontacts.ON_QUERY_TEXT_CHANGE");
        intentFilter.addAction("com.litecontacts.ON_SEARCH_CLOSE");
        intentFilter.addAction("com.litecontacts.REFRESH");
        // The receiver is unregistered in onDestroyView, so broadcasts reach the fragment only
        // while its views exist.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

        final View v = inflater.inflate(R.layout.saved_tabes, null);

        expandableListView = v.findViewById(R.id.list);
        progressBar = v.findViewById(R.id.loading);
        progressBar.setVisibility(View.GONE);

        // Get rid of the group indicator view
        expandableListView.setGroupIndicator(null);

        // Load the list data in the AsyncTask
        contactListFragment = this;
        // Both views must already be assigned, because the loader's onPreExecute changes their
        // visibility.
        ContactLoader loader = new ContactLoader(this, this.getActivity());
        loader.execute();

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // With group 2 open, expanding group 5 collapses group 2 and records 5; expanding
                // group 2 again while it is recorded skips the collapse.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        return v;
    }

    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
