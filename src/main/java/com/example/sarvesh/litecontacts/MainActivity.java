/*
 * Hosts the contact list: onCreate adds the list fragment at once if READ_CONTACTS is held, and
 * otherwise only after the user grants it. The menu is built apart from the fragment and never
 * calls it directly; every action goes out as a broadcast carrying the search text, or null for
 * refresh.
 */
package com.example.sarvesh.litecontacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

/**
 * Asks for READ_CONTACTS, then shows a ContactListFragment; the action bar's search box and
 * refresh item reach it through local broadcasts.
 */
public class MainActivity extends Activity {

    /**
     * Echoed back in onRequestPermissionsResult, where it tells this request apart from any other.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        } else {
            requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or interrupted request, whose grantResults can be empty, leaves the activity
        // blank, and nothing asks again until the activity is next created.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        }
    }

    private void showContacts() {
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactListFragment())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Both handlers return true to mark the event handled, so SearchView takes no default
        // action on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                send("com.litecontacts.ON_QUERY_SUBMIT", query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                send("com.litecontacts.ON_QUERY_TEXT_CHANGE", newText);
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Sends an empty query, the same text an emptied box reports through
                // onQueryTextChange.
                send("com.litecontacts.ON_SEARCH_CLOSE", "");
                // Let the search box collapse as usual
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            send("com.litecontacts.REFRESH", null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // The fragment's receiver listens for these actions, with the search text as "query"
    private void send(String action, String query) {
        // sendBroadcast queues delivery on the main thread, so receivers run after this returns.
        // It reaches only receivers registered with this process's LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtra("query", query));
    }
}
