/*
 * Robolectric tests for ArticleListActivity. Each serves a feed from a local HTTP server and
 * starts the activity with a source intent shaped like the one home builds. It then waits for
 * Volley's response and checks the listed titles and the extras of the intent a tap starts. There
 * is one test for RSS, one for JSON, and one with a 404 feed for the error view. stopServer
 * assumes that every test has started a server.
 */
package com.dorrevik.habaru;

import static com.dorrevik.habaru.Fixtures.serve;
import static com.dorrevik.habaru.Fixtures.url;
import static com.dorrevik.habaru.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {
    /**
     * The two items cover both ways RSS carries HTML, CDATA in the first and escaped markup in the
     * second, and only the first has an enclosure. The channel's own title and link lie outside
     * every item, so they must not be listed.
     */
    static final String RSS = "<rss><channel><title>Feed</title><link>http://feeds.example/</link>"
            + "<item><title>First</title><pubDate>Thu, 01 Jan 2015 00:00:00 GMT</pubDate><link>http://feeds.example/1</link>"
            + "<content:encoded><![CDATA[<p>One</p>]]></content:encoded><enclosure url=\"http://feeds.example/1_thumb.jpg\"/></item>"
            + "<item><title>Second</title><pubDate>Fri, 02 Jan 2015 00:00:00 GMT</pubDate><link>http://feeds.example/2</link>"
            + "<content:encoded>&lt;p&gt;Two&lt;/p&gt;</content:encoded></item></channel></rss>";
    /**
     * Ids and dates are numbers, which checks that they reach the intents as text.
     */
    static final String JSON = "[{\"id\":7,\"title\":\"First\",\"date\":1420070400,\"url\":\"http://feeds.example/7\",\"image\":\"http://feeds.example/7.jpg\"},"
            + "{\"id\":8,\"title\":\"Second\",\"date\":1420156800,\"url\":\"http://feeds.example/8\",\"image\":\"http://feeds.example/8.jpg\"}]";

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    static Intent sourceIntent(String type, String url, String singleArticleUrl, String imageStatus) {
        // The content tag content:encoded matches the RSS element's name as written, prefix
        // included.
        return new Intent().putExtra("SOURCE_FEED_TYPE", type).putExtra("SOURCE_URL", url).putExtra("SOURCE_TITLE", "Beta")
                .putExtra("SOURCE_FEED_CONTENT_TAG", "content:encoded").putExtra("SINGLE_ARTICLE_URL", singleArticleUrl)
                .putExtra("SOURCE_FEED_IMAGE_STATUS", imageStatus);
    }

    /**
     * Waits until both items are listed, checks that they keep feed order, then taps position and
     * returns the intent the tap started.
     */
    private Intent tapAfterLoad(ArticleListActivity activity, int position) throws Exception {
        final ListView articleList = (ListView) activity.findViewById(R.id.articleList);
        waitFor(() -> articleList.getAdapter().getCount() == 2);
        assertEquals("First", articleList.getAdapter().getItem(0));
        assertEquals("Second", articleList.getAdapter().getItem(1));
        articleList.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rssItemsAreListedAndATapOpensTheArticleWithItsHtml() throws Exception {
        server = serve("/rss", RSS);
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class,
                sourceIntent("xml", url(server, "/rss"), "", "yes")).setup().get();
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.appName)).getText().toString());

        Intent article = tapAfterLoad(activity, 0);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        // There are seven extras: two copied from the source, four mapped elements and the
        // enclosure URL, with no SINGLE_ARTICLE_URL for RSS.
        assertEquals(7, article.getExtras().size());
        assertEquals("First", article.getStringExtra("ARTICLE_TITLE"));
        assertEquals("Thu, 01 Jan 2015 00:00:00 GMT", article.getStringExtra("PUB_DATE"));
        assertEquals("http://feeds.example/1", article.getStringExtra("SHARE_URL"));
        assertEquals("xml", article.getStringExtra("SOURCE_FEED_TYPE"));
        assertEquals("yes", article.getStringExtra("SOURCE_FEED_IMAGE_STATUS"));
        // The CDATA content arrives as HTML text with its wrapper removed.
        assertEquals("<p>One</p>", article.getStringExtra("FULL_ARTICLE"));
        assertEquals("http://feeds.example/1_thumb.jpg", article.getStringExtra("IMAGE_URL"));
    }

    @Test
    public void jsonArticlesAreListedAndATapOpensTheArticleByItsId() throws Exception {
        server = serve("/list", JSON);
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class,
                sourceIntent("json", url(server, "/list"), "http://feeds.example/article/", "no")).setup().get();

        Intent article = tapAfterLoad(activity, 1);
        // There are six extras: image status no leaves out IMAGE_URL, and a JSON article carries
        // no FULL_ARTICLE.
        assertEquals(6, article.getExtras().size());
        assertEquals("Second", article.getStringExtra("ARTICLE_TITLE"));
        assertEquals("1420156800", article.getStringExtra("PUB_DATE"));
        assertEquals("http://feeds.example/8", article.getStringExtra("SHARE_URL"));
        assertEquals("json", article.getStringExtra("SOURCE_FEED_TYPE"));
        assertEquals("no", article.getStringExtra("SOURCE_FEED_IMAGE_STATUS"));
        // The prefix followed by id 8, which belongs to the tapped second item.
        assertEquals("http://feeds.example/article/8", article.getStringExtra("SINGLE_ARTICLE_URL"));
    }

    @Test
    public void aFeedThatFailsToLoadShowsTheError() throws Exception {
        // A server given no paths answers 404 to every request, so the feed request fails.
        server = serve();
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class,
                sourceIntent("xml", url(server, "/missing"), "", "yes")).setup().get();
        final View error = activity.findViewById(R.id.error_message);

        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Nothing is listed after a failed feed.
        assertFalse(((ListView) activity.findViewById(R.id.articleList)).getAdapter().getCount() > 0);
    }
}
