/*
 * Runs MainActivity under Robolectric against the in-memory contacts provider. Each test resets
 * the broadcast manager, seeds four contacts and starts the app through LaunchApp. LaunchApp's
 * paused executor holds load work until runLoaders, so a test can check the screen while a load is
 * pending. Results are read back from the adapter as "name: numbers" strings.
 */
package com.example.sarvesh.litecontacts;

import static com.example.sarvesh.litecontacts.LaunchApp.groups;
import static com.example.sarvesh.litecontacts.LaunchApp.runLoaders;
import static com.example.sarvesh.litecontacts.LaunchApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected from the fixture: the two "Ann" contacts merge into one group with both numbers,
     * and "Dan", who has no number, does not appear.
     */
    private static final List<String> ALL = Arrays.asList("Ann: 1, 2", "bob: 4");
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // LocalBroadcastManager keeps one instance for the process: drop the last test's receivers
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The name mInstance must match the support library's private field; if it differs,
        // getDeclaredField throws and every test fails here.
        instance.setAccessible(true);
        instance.set(null, null);
        resolver = LaunchApp.setUp();
        ContactsProvider.add(resolver, "bob", "3", "4");
        ContactsProvider.add(resolver, "Ann", "1");
        ContactsProvider.add(resolver, "Dan");
        ContactsProvider.add(resolver, "Ann", "2");
    }

    @Test
    public void startAsksForContactsThenShowsThemSorted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.findViewById(R.id.list));

        LaunchApp.allow(activity);
        // Idling commits the fragment transaction, but the load is still held in the executor, so
        // the loading view shows and the list is hidden.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
        // Typing before the first load ends
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("x", false);

        // After the load the full list shows, so the "x" typed earlier is expected not to filter
        // it.
        runLoaders();
        assertEquals(ALL, groups(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void secondStartReadsTheSavedCopy() {
        start();
        // Cy is added only after the first start, so its absence shows the second start did not
        // reread the provider.
        ContactsProvider.add(resolver, "Cy", "5");
        assertEquals(ALL, groups(start()));
    }

    @Test
    public void openingAGroupClosesTheOneBefore() {
        ExpandableListView list = start().findViewById(R.id.list);
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void searchFiltersIgnoringCaseAndCloseBringsAllBack() {
        MainActivity activity = start();
        ExpandableListView list = activity.findViewById(R.id.list);
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        list.expandGroup(0);

        search.setQuery("AN", false);
        runLoaders();
        assertEquals(Arrays.asList("Ann: 1, 2"), groups(activity));
        assertFalse(list.isGroupExpanded(0));

        // With submit true, setQuery reports the text change and then submits, so both broadcasts
        // go out.
        search.setQuery("bo", true);
        runLoaders();
        assertEquals(Arrays.asList("bob: 4"), groups(activity));

        // The first tap empties the box, the second closes it
        search.setIconified(true);
        search.setIconified(true);
        runLoaders();
        assertEquals(ALL, groups(activity));
    }

    @Test
    public void refreshShowsContactsAddedSinceTheSavedCopy() {
        MainActivity activity = start();
        // A list closed before must not take the refresh
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        ContactsProvider.add(resolver, "Cy", "5");
        // The reload must include Cy, which this test expects before "bob" because uppercase names
        // sort ahead of lowercase ones.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.refresh, 0);
        runLoaders();
        assertEquals(Arrays.asList("Ann: 1, 2", "Cy: 5", "bob: 4"), groups(activity));
    }
}
