/*
 * Drives the app under Robolectric. setUp installs a paused executor for loader tasks and
 * registers the provider. runLoaders drains that executor between main-looper idles, and groups
 * reads back what the list shows. setUp must run before start or runLoaders, since both use
 * executor.
 */
package com.example.sarvesh.litecontacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app under Robolectric (see README): fills the stand-in contacts provider from the
 * file named by -Dcontacts, allows READ_CONTACTS when MainActivity asks and prints the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    // Holds the loaders' background work until runLoaders
    static PausedExecutorService executor;

    static ContentResolver setUp() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static void runLoaders() {
        shadowOf(Looper.getMainLooper()).idle();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Each group that the list shows, as "name: number, number"
    static List<String> groups(MainActivity activity) {
        android.widget.ExpandableListAdapter adapter =
                ((ExpandableListView) activity.findViewById(R.id.list)).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            List<String> numbers = new ArrayList<>();
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                numbers.add((String) adapter.getChild(i, j));
            }
            groups.add(adapter.getGroup(i) + ": " + String.join(", ", numbers));
        }
        return groups;
    }

    // Answers MainActivity's request for READ_CONTACTS as the user would
    static void allow(MainActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    // Starts MainActivity, allows READ_CONTACTS if it asks, and lets the first load finish
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (activity.findViewById(R.id.list) == null) {
            allow(activity);
        }
        runLoaders();
        return activity;
    }

    @Test
    public void launch() throws Exception {
        ContentResolver resolver = setUp();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("contacts", "stubs/contacts.txt")))) {
            String[] fields = line.trim().split("\\s*,\\s*");
            if (!fields[0].isEmpty()) {
                ContactsProvider.add(resolver, fields[0], Arrays.copyOfRange(fields, 1, fields.length));
            }
        }
        groups(start()).forEach(System.out::println);
    }
}
