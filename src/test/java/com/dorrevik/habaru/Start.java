package com.dorrevik.habaru;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as Android would, with the Firebase stand-in serving
 * stubs/firebase.json, and prints what the home screen shows. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // views read below are laid out as on a device.
        home activity = Robolectric.buildActivity(home.class).setup().get();

        System.out.println("App name: " + ((TextView) activity.findViewById(R.id.appName)).getText());
        ListView sourceList = (ListView) activity.findViewById(R.id.sourceList);
        ListAdapter adapter = sourceList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, which is only read here and
            // never attached.
            View row = adapter.getView(i, null, sourceList);
            System.out.println("Source " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.sourceName)).getText());
        }
        System.out.println("Error message shown: " + (activity.findViewById(R.id.error_message).getVisibility() == View.VISIBLE));
        System.out.println("Ad shown: " + (activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE));
    }
}
