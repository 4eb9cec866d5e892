package com.example.sarvesh.litecontacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contains the method getContacts that returns all of contacts as a Map.
 * Returns the map containing the names and numbers List as elements aligned with each other (the index values must be aligned)
 */
public class ContactLoader extends AsyncTask<Void, Void, Void> {

    // Fragment whose list view, progress bar and adapter are updated
    private ContactListFragment fragment;
    // The Activity must be passed to this Class
    private Activity activity;

    /**
     * The fragment's list view and progress bar must already exist, because onPreExecute changes
     * their visibility.
     */
    public ContactLoader(ContactListFragment contactListFragment, Activity activity) {
        super();
        this.fragment = contactListFragment;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Until the ExpandableListView has loaded the ListAdapter, set it's visibility to GONE
        fragment.expandableListView.setVisibility(View.GONE);

        // Until the ExpandableListView is visible (which will be after the ListAdapter is loaded)
        // make the ProgressBar visible
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Gets the contacts that are stored in a map with keys "names" and "numbers"
     * and values being names List and numbers List as the elements.
     * The mapping for these lists is that the index value of both the lists needs to be aligned.
     * @param activity activity whose preferences and content resolver are used
     * @return map with the "names" and "numbers" lists
     */
    public static Map<String, Object> getContacts(Activity activity) {
        // Check if the contact list is saved in the memory.
        //      If yes then load that data
        //      Else query the contact list from the phone's database
        SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        // Built only when there is no saved copy, in the form name:num1,num2;otherName:num3; and
        // then saved under "myContacts".
        StringBuilder contacts = new StringBuilder();
        String myContacts = sharedPref.getString("myContacts", null);

        Map<String, Object> result = new HashMap<>();
        // TreeMap keeps the names sorted, so both the saved string and the returned lists are in
        // name order. Contacts that share a display name are merged into one entry.
        Map<String, List<String>> nameNumberMap = new TreeMap<>();
        if (myContacts == null || myContacts.trim().isEmpty()) {
            ContentResolver cr = activity.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));

                    // Runs one extra query per contact to fetch that contact's phone rows.
                    Cursor cursorPhone = activity.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",
                            new String[]{id}, null);

                    String contactNumber = "";
                    // Only the last phone row is kept, so each contact adds at most one number. A
                    // contact with no number is skipped entirely.
                    while (cursorPhone.moveToNext()) {
                        contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        ));
                    }

                    cursorPhone.close();
                    if (!contactNumber.isEmpty()) {
                        List<String> numbers = nameNumberMap.get(name);
                        if (numbers == null) {
                            numbers = new ArrayList<>();
                            nameNumberMap.put(name, numbers);
                        }
                        numbers.add(contactNumber);
                    }
                }
            }

            // Loop thru the map and append key and values in the order
            // name:num1,num2;otherName:num3,num4;
            for (Map.Entry<String, List<String>> entry: nameNumberMap.entrySet()) {
                String name = entry.getKey();
                List<String> numbers = entry.getValue();

                boolean first = true;
                // Example: {"Ann":["1","2"],"Bob":["3"]} becomes "Ann:1,2;Bob:3;".
                contacts.append(name).append(":");
                for (String number: numbers) {
                    if (first) {
                        first = false;
                    } else {
                        contacts.append(",");
                    }
                    contacts.append(number);
                }
                contacts.append(";");
            }

            // Store the StringBuilder contacts persistently
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("myContacts", contacts.toString());
            // The new string is parsed in the same way as a saved one.
            myContacts = contacts.toString();
            editor.commit();

            cur.close();
        }

        // Extract the names and their numbers from the string.
        String[] contactArr = myContacts.isEmpty() ? new String[0] : myContacts.split(";");
        List<String> names = new ArrayList<>();
        List<List<String>> numbers = new ArrayList<>();
        List<String> valuesArr;
        for (String s : contactArr) {
            // An entry with nothing after ':' produces an empty number list.
            valuesArr = Arrays.asList(s.split(":"));
            String name = valuesArr.get(0);
            names.add(name);
            numbers.add(Arrays.asList(valuesArr.size() > 1? valuesArr.get(1).split(","): new String[] {}));
        }

        // names.get(i) pairs with numbers.get(i). Both lists are filled in the same loop, which
        // keeps their indexes aligned.
        result.put("names", names);
        result.put("numbers", numbers);

        return result;
    }

    /**
     * Reads the contacts and builds the adapter off the main thread. The adapter is attached to
     * the view later, in onPostExecute.
     */
    @Override
    protected Void doInBackground(Void... param ) {
        // Call the function responsible for getting the contacts
        Map<String, Object> contactDetails = getContacts(activity);

        // These names and numbers are needed for the ExpandableListAdapter
        List<String> names = (List<String>) contactDetails.get("names");
        List<List<String>> numbers = (List<List<String>>) contactDetails.get("numbers");

        // Set ListAdapter for the ExpandableListView
        fragment.expandableListAdapter = new ExpandableListAdapter(names, numbers, activity);

        return null;
    }

    @Override
    protected void onPostExecute( Void result ) {

        // Runs on the UI thread after doInBackground has finished, so the adapter is already
        // built.
        fragment.expandableListView.setAdapter( fragment.expandableListAdapter );

        // Set the ProgressBar to GONE and the newly ExpandableListView to VISIBLE
        fragment.progressBar.setVisibility( View.GONE );
        fragment.expandableListView.setVisibility( View.VISIBLE );
    }
}
