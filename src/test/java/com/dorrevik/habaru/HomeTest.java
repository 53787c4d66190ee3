/*
 * Robolectric tests for the home screen. Each writes the Firebase data home reads, with sources,
 * font size, ad status and interstitial status. It then checks the source list, the intent a tap
 * starts, the offline error, the banner and interstitial, the analytics event and the settings
 * menu. Ads, interstitials and tracker events are checked through ShadowLog entries under their
 * tags.
 */
package com.dorrevik.habaru;

import static com.dorrevik.habaru.Fixtures.firebase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.firebase.client.Firebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Two sources keyed '0' and '1', which home lists in that order.
     */
    static final String SOURCES = "'source':{'0':" + source("Alpha", "xml") + ",'1':" + source("Beta", "json") + "}";

    /**
     * Fills every field home passes on, and derives the id, the feed URL and the article URL from
     * the name.
     */
    static String source(String name, String type) {
        return "{'id':'" + name + "-id','name':'" + name + "','type':'" + type + "','feed_url':'http://feeds.example/" + name
                + "','content_tag':'description','icon':'file:///icon.png','img_status':'yes','single_article_url':'http://feeds.example/"
                + name + "/'}";
    }

    /**
     * Builds the row for position straight from the adapter and returns its sourceName view, so
     * rows can be read without laying out the list.
     */
    private TextView row(home activity, int position) {
        ListView sourceList = (ListView) activity.findViewById(R.id.sourceList);
        return (TextView) sourceList.getAdapter().getView(position, null, sourceList).findViewById(R.id.sourceName);
    }

    @Test
    public void listsSourcesInOrderWithTheStoredFontSize() throws Exception {
        firebase("{'app_settings':{'list_view_fontSize':'20'}," + SOURCES + "}");
        home activity = Robolectric.buildActivity(home.class).setup().get();

        assertEquals("ހަބަރު", ((TextView) activity.findViewById(R.id.appName)).getText().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.sourceList)).getAdapter().getCount());
        assertEquals("Alpha", row(activity, 0).getText().toString());
        assertEquals("Beta", row(activity, 1).getText().toString());
        // A stored list_view_fontSize of 20 sets the row text size.
        assertEquals(20f, row(activity, 0).getTextSize(), 0.01);
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void withoutAFontSizeRowsAre16AndATapOpensThatSourcesArticleList() throws Exception {
        firebase("{" + SOURCES + "}");
        home activity = Robolectric.buildActivity(home.class).setup().get();
        // With no stored size, rows are 16.
        assertEquals(16f, row(activity, 1).getTextSize(), 0.01);

        ((ListView) activity.findViewById(R.id.sourceList)).performItemClick(null, 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Beta-id", started.getStringExtra("SOURCE_ID"));
        // The tapped position goes in as an int extra; the other extras copy the source's id,
        // content_tag, type, feed_url, name, single_article_url and img_status.
        assertEquals(1, started.getIntExtra("SOURCE_POSITION", -1));
        assertEquals("description", started.getStringExtra("SOURCE_FEED_CONTENT_TAG"));
        assertEquals("json", started.getStringExtra("SOURCE_FEED_TYPE"));
        assertEquals("http://feeds.example/Beta", started.getStringExtra("SOURCE_URL"));
        assertEquals("Beta", started.getStringExtra("SOURCE_TITLE"));
        assertEquals("http://feeds.example/Beta/", started.getStringExtra("SINGLE_ARTICLE_URL"));
        assertEquals("yes", started.getStringExtra("SOURCE_FEED_IMAGE_STATUS"));
    }

    @Test
    public void offlineShowsTheErrorAndListsNoSource() throws Exception {
        firebase("{" + SOURCES + "}");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home activity = Robolectric.buildActivity(home.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_message).getVisibility());
        // Offline, home sets no adapter at all, so getAdapter returns null rather than an empty
        // adapter.
        assertNull(((ListView) activity.findViewById(R.id.sourceList)).getAdapter());
    }

    @Test
    public void bannerAndInterstitialShowWhenTheirStatusIsYes() throws Exception {
        firebase("{" + SOURCES + ",'adv_status':{'home':'yes'},'adv_links':{'home':'http://ads.example/banner.png'},"
                + "'adv_click_links':{'home':'http://ads.example/offer'},'inter_ads':{'home':'yes'}}");
        home activity = Robolectric.buildActivity(home.class).setup().get();

        NetworkImageView adView = (NetworkImageView) activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // The banner shows the home ad image, and a click opens the click link with ACTION_VIEW.
        assertEquals("http://ads.example/banner.png", adView.getImageURL());
        adView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://ads.example/offer"), opened.getData());

        // Two MMInterstitial log entries are expected, and the second is the display call.
        assertEquals(2, ShadowLog.getLogsForTag("MMInterstitial").size());
        assertEquals("display YOUR_MM_APID", ShadowLog.getLogsForTag("MMInterstitial").get(1).msg);
    }

    @Test
    public void bannerAndInterstitialStayAwayForAnyOtherStatus() throws Exception {
        firebase("{" + SOURCES + ",'adv_status':{'home':'no'},'inter_ads':{'home':'no'}}");
        home activity = Robolectric.buildActivity(home.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // Any status other than yes hides the banner and writes nothing under the interstitial
        // tag.
        assertTrue(ShadowLog.getLogsForTag("MMInterstitial").isEmpty());
    }

    @Test
    public void aClosedHomeFetchesNoInterstitialWhenItsStatusTurnsYes() throws Exception {
        firebase("{" + SOURCES + ",'inter_ads':{'home':'no'}}");
        // The activity is destroyed before the status turns yes, and no interstitial log may
        // follow, so home must stop reacting to that path once destroyed.
        Robolectric.buildActivity(home.class).setup().destroy();

        new Firebase("https://news-db.example/inter_ads/home").setValue("yes");

        assertTrue(ShadowLog.getLogsForTag("MMInterstitial").isEmpty());
    }

    @Test
    public void sendsTheHomeScreenEventThroughTheAppTracker() throws Exception {
        firebase("{" + SOURCES + "}");
        Robolectric.buildActivity(home.class).setup();

        // One event with category Article List Home and action Home Screen goes through the
        // tracker that AppController.getTracker creates.
        assertEquals("YOUR_GA_TRACKING_ID {category=Article List Home, action=Home Screen}",
                ShadowLog.getLogsForTag("Tracker").get(0).msg);
    }

    @Test
    public void settingsSaysComingSoon() throws Exception {
        firebase("{" + SOURCES + "}");
        home activity = Robolectric.buildActivity(home.class).setup().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        // Settings shows a toast instead of opening a screen.
        assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
    }
}
