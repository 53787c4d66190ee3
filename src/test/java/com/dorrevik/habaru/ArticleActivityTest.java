/*
 * Robolectric tests for ArticleActivity. They start it with article intents shaped like those
 * ArticleListActivity builds, then check the title, date, body, image, ad and error views, the two
 * share menu items and the screenshot file. Each test first writes the Firebase data the activity
 * reads, using firebase(...). JSON articles get their body from a local HTTP server, which
 * stopServer shuts down after each test, and waitFor drives the main looper until Volley's answer
 * has been applied. The last test walks from home through the article list to an article.
 */
package com.dorrevik.habaru;

import static com.dorrevik.habaru.Fixtures.firebase;
import static com.dorrevik.habaru.Fixtures.serve;
import static com.dorrevik.habaru.Fixtures.url;
import static com.dorrevik.habaru.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    private HttpServer server;

    /**
     * server stays null in tests that need no HTTP server, so it is stopped only when one was
     * started.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * An RSS article: its HTML already travels in FULL_ARTICLE, so showing it needs no request.
     */
    static Intent xmlArticle() {
        return new Intent().putExtra("ARTICLE_TITLE", "First").putExtra("PUB_DATE", "Thu, 01 Jan 2015").putExtra("SHARE_URL", "http://feeds.example/1")
                .putExtra("SOURCE_FEED_TYPE", "xml").putExtra("SOURCE_FEED_IMAGE_STATUS", "yes")
                .putExtra("FULL_ARTICLE", "<p>One <b>two</b></p>").putExtra("IMAGE_URL", "http://feeds.example/1_thumb.jpg");
    }

    /**
     * A JSON article with images turned off; its body has to be fetched from url.
     */
    static Intent jsonArticle(String url) {
        return new Intent().putExtra("ARTICLE_TITLE", "Seven").putExtra("PUB_DATE", "1420070400").putExtra("SHARE_URL", "http://feeds.example/7")
                .putExtra("SOURCE_FEED_TYPE", "json").putExtra("SOURCE_FEED_IMAGE_STATUS", "no").putExtra("SINGLE_ARTICLE_URL", url);
    }

    private static ArticleActivity start(Intent intent) {
        // setup creates, starts, resumes and shows the activity, so every view not waiting on a
        // network answer is already filled when it returns.
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    private static String text(ArticleActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void xmlArticleShowsItsHtmlAsTextAtTheDefaultSizes() throws Exception {
        firebase("{}");
        ArticleActivity activity = start(xmlArticle());

        assertEquals("First", text(activity, R.id.articleTitle));
        assertEquals("Thu, 01 Jan 2015", text(activity, R.id.articleDate));
        // HTML tags are dropped when the body is shown, so the markup reads as One two; trim
        // allows for the line breaks the conversion leaves around it.
        assertEquals("One two", text(activity, R.id.articleText).trim());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // With no stored font size, the body is 16 and the title is 20, as getTextSize reports
        // them.
        assertEquals(16f, ((TextView) activity.findViewById(R.id.articleText)).getTextSize(), 0.01);
        assertEquals(20f, ((TextView) activity.findViewById(R.id.articleTitle)).getTextSize(), 0.01);
        // The image shown is not the intent's URL: the _thumb.jpg ending is replaced by _news.jpg.
        assertEquals("http://feeds.example/1_news.jpg", ((NetworkImageView) activity.findViewById(R.id.articleImage)).getImageURL());
    }

    @Test
    public void aStoredFontSizeSetsTheBodyAndLoadsTheNewsImage() throws Exception {
        // firebase() turns the single quotes into double quotes before the data is read; a stored
        // article_fontSize of 14 changes only the body.
        firebase("{'app_settings':{'article_fontSize':'14'}}");
        ArticleActivity activity = start(xmlArticle());

        assertEquals(14f, ((TextView) activity.findViewById(R.id.articleText)).getTextSize(), 0.01);
        assertEquals(20f, ((TextView) activity.findViewById(R.id.articleTitle)).getTextSize(), 0.01);
        assertEquals("http://feeds.example/1_news.jpg", ((NetworkImageView) activity.findViewById(R.id.articleImage)).getImageURL());
    }

    @Test
    public void jsonArticleFetchesItsBodyAndShowsTheDateInGmtPlus5() throws Exception {
        firebase("{}");
        server = serve("/article/7", "{\"article\":\"<p>Body seven</p>\"}");
        final ArticleActivity activity = start(jsonArticle(url(server, "/article/7")));

        // The body arrives through Volley, so the test waits for the text view to fill before
        // checking it.
        waitFor(() -> text(activity, R.id.articleText).length() > 0);
        assertEquals("Body seven", text(activity, R.id.articleText).trim());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // PUB_DATE holds epoch seconds, and the activity formats them at GMT+5, so an instant at
        // midnight UTC shows as 05:00:00.
        assertEquals("01 January 2015 05:00:00", text(activity, R.id.articleDate));
        // An image status of no hides the image view.
        assertEquals(View.GONE, activity.findViewById(R.id.articleImage).getVisibility());
    }

    @Test
    public void anArticleThatFailsOrHasNoBodyShowsTheError() throws Exception {
        firebase("{}");
        server = serve("/empty", "{}");
        // /missing answers 404 and /empty answers an object with no article field; both must end
        // with the error text shown and the body left empty.
        for (String path : new String[] {"/missing", "/empty"}) {
            final ArticleActivity activity = start(jsonArticle(url(server, path)));

            waitFor(() -> activity.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
            assertEquals("Could not retrieve the article.", text(activity, R.id.error_message));
            assertEquals("", text(activity, R.id.articleText));
        }
    }

    @Test
    public void offlineShowsTheErrorAndLoadsNothing() throws Exception {
        firebase("{}");
        // With the active network cleared, the activity shows the error and neither sets a body
        // nor gives the image view a URL.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ArticleActivity activity = start(xmlArticle());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_message).getVisibility());
        assertEquals("", text(activity, R.id.articleText));
        assertNull(((NetworkImageView) activity.findViewById(R.id.articleImage)).getImageURL());
    }

    @Test
    public void theAdLoadsWhenItsStatusIsYesAndHidesOtherwise() throws Exception {
        firebase("{'adv_status':{'article':'yes'}}");
        // An article ad status of yes shows the ad view and logs loadAd under the AdView tag; any
        // other status hides the view.
        assertEquals(View.VISIBLE, start(xmlArticle()).findViewById(R.id.adView).getVisibility());
        assertEquals("loadAd", ShadowLog.getLogsForTag("AdView").get(0).msg);

        firebase("{'adv_status':{'article':'no'}}");
        assertEquals(View.GONE, start(xmlArticle()).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void shareSendsTheLinkAndCountsOnlyAStoredCount() throws Exception {
        firebase("{}");
        ArticleActivity activity = start(xmlArticle());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        SharedPreferences preferences = activity.getSharedPreferences("habaru_sp", Context.MODE_PRIVATE);

        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_share)));
        // With no stored count, sharing still sends the link but writes no SharedCountKey; an
        // existing count is only raised by one, as the step from 3 to 4 below checks.
        assertFalse(preferences.contains("SharedCountKey"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("http://feeds.example/1", sent.getStringExtra(Intent.EXTRA_TEXT));

        // commit writes at once, so the next share reads 3.
        preferences.edit().putString("SharedCountKey", "3").commit();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_share));
        assertEquals("4", preferences.getString("SharedCountKey", null));
    }

    @Test
    public void shareScreenshotSendsTheCapturedArticleThroughAChooser() throws Exception {
        firebase("{}");
        ArticleActivity activity = start(xmlArticle());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.action_share_screenshot));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot goes into the media store, so its URI starts with the external images
        // URI; the URI is also the failure message.
        assertTrue(image.toString(), image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // The text is the article link followed by a fixed sharing suffix.
        assertEquals("http://feeds.example/1 shared via short.example/newsapp", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveBitmapWritesTheScreenshotFile() throws Exception {
        firebase("{}");
        // saveBitmap is called directly with an 8 by 8 bitmap, and the file must then exist under
        // external storage with some content.
        start(xmlArticle()).saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        File saved = new File(Environment.getExternalStorageDirectory(), "habaru_shared_screenshot.png");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void aReaderGoesFromHomeThroughTheArticleListToAnArticle() throws Exception {
        // Serves the two-article list and the body of article 7. The source's single_article_url
        // is the server's /article/ path, so tapping the first item, id 7, fetches /article/7.
        server = serve("/list", ArticleListActivityTest.JSON, "/article/7", "{\"article\":\"<p>Body seven</p>\"}");
        firebase("{'source':{'0':{'id':'1','name':'Beta','type':'json','feed_url':'" + url(server, "/list")
                + "','content_tag':'','icon':'file:///icon.png','img_status':'no','single_article_url':'" + url(server, "/article/") + "'}}}");
        home home = Robolectric.buildActivity(home.class).setup().get();
        ((ListView) home.findViewById(R.id.sourceList)).performItemClick(null, 0, 0);

        // Each activity is built from the intent the one before it started, so the extras pass
        // along just as they do in the app.
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView articles = (ListView) list.findViewById(R.id.articleList);
        // Waits for both list items to arrive before tapping the first.
        waitFor(() -> articles.getCount() == 2);
        articles.performItemClick(null, 0, 0);

        final ArticleActivity article = start(shadowOf(list).getNextStartedActivity());
        waitFor(() -> text(article, R.id.articleText).length() > 0);
        // The title comes from the list's JSON, and the body comes from the second request.
        assertEquals("First", text(article, R.id.articleTitle));
        assertEquals("Body seven", text(article, R.id.articleText).trim());
    }
}
