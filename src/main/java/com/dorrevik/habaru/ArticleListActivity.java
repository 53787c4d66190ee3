/*
 * Shows one source's articles as a list of titles and starts ArticleActivity for the title tapped.
 * onCreate reads the source's settings from the starting intent and queues one Volley request for
 * the feed. When the type is "xml" the body is fetched as a string and parsed by readRss; for any
 * other type it is fetched as a JSON array and read item by item. Both paths build each article's
 * intent with newArticleIntent and pass it to addArticle, which puts the title and the intent at
 * the same index of two parallel lists. A failed request or an RSS body that cannot be parsed only
 * shows the error view, and articles already added stay listed.
 */
package com.dorrevik.habaru;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the articles of the source that home hands over, in feed order, and opens the article
 * tapped. "xml" sources are RSS feeds; every other type is a JSON array of articles.
 */
public class ArticleListActivity extends ActionBarActivity {
    String SOURCE_FEED_TYPE;
    String SOURCE_FEED_IMAGE_STATUS;
    /**
     * The name of the RSS element that holds an article's HTML, written with its prefix, such as
     * content:encoded; readRss maps it to the FULL_ARTICLE extra.
     */
    String SOURCE_FEED_CONTENT_TAG;
    /**
     * The prefix to which a JSON article's id is appended to form the URL of that article's own
     * body.
     */
    String SINGLE_ARTICLE_URL;

    TextView ERROR_MESSAGE;

    // One title and one ready ArticleActivity intent per article, at the same index.
    private ArrayList<String> ARTICLE_TITLES = new ArrayList<String>();
    private ArrayList<Intent> ARTICLE_INTENTS = new ArrayList<Intent>();
    ArrayAdapter<String> ARTICLE_ADAPTER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_list_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent GET_INTENT_DATA = getIntent();
        SOURCE_FEED_TYPE = GET_INTENT_DATA.getStringExtra("SOURCE_FEED_TYPE");
        SOURCE_FEED_IMAGE_STATUS = GET_INTENT_DATA.getStringExtra("SOURCE_FEED_IMAGE_STATUS");
        SOURCE_FEED_CONTENT_TAG = GET_INTENT_DATA.getStringExtra("SOURCE_FEED_CONTENT_TAG");
        SINGLE_ARTICLE_URL = GET_INTENT_DATA.getStringExtra("SINGLE_ARTICLE_URL");

        ((TextView) findViewById(R.id.appName)).setText(GET_INTENT_DATA.getStringExtra("SOURCE_TITLE"));
        ERROR_MESSAGE = (TextView) findViewById(R.id.error_message);

        ListView ARTICLE_LISTVIEW = (ListView) findViewById(R.id.articleList);
        // The adapter wraps ARTICLE_TITLES itself, so addArticle only has to add to that list and
        // call notifyDataSetChanged.
        ARTICLE_ADAPTER = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ARTICLE_TITLES);
        ARTICLE_LISTVIEW.setAdapter(ARTICLE_ADAPTER);
        ARTICLE_LISTVIEW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes ARTICLE_INTENTS, which stays in step with the titles
                // because addArticle always adds to both lists.
                startActivity(ARTICLE_INTENTS.get(position));
            }
        });

        // Shared by both requests: any network or HTTP error shows the error view and leaves the
        // list as it is.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ERROR_MESSAGE.setVisibility(View.VISIBLE);
            }
        };

        String SOURCE_URL = GET_INTENT_DATA.getStringExtra("SOURCE_URL");
        // The intent must carry SOURCE_FEED_TYPE, because equals is called on it; only the exact
        // value "xml" selects RSS.
        if (SOURCE_FEED_TYPE.equals("xml")) {
            // Both requests are tagged ARTICLE_LIST, so they can be cancelled together on the
            // shared queue.
            AppController.getInstance().addToRequestQueue(new StringRequest(SOURCE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        readRss(response);
                    } catch (XmlPullParserException | IOException e) {
                        ERROR_MESSAGE.setVisibility(View.VISIBLE);
                    }
                }
            }, errorListener), "ARTICLE_LIST");
        } else {
            AppController.getInstance().addToRequestQueue(new JsonArrayRequest(SOURCE_URL, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject item = response.optJSONObject(i);
                        Intent ARTICLE_INTENT = newArticleIntent();
                        ARTICLE_INTENT.putExtra("ARTICLE_TITLE", item.optString("title"));
                        ARTICLE_INTENT.putExtra("PUB_DATE", item.optString("date"));
                        ARTICLE_INTENT.putExtra("SHARE_URL", item.optString("url"));
                        // optString gives numbers as text, so id 8 with prefix P becomes P8, and a
                        // numeric date such as 1420156800 is passed on as the string "1420156800".
                        ARTICLE_INTENT.putExtra("SINGLE_ARTICLE_URL", SINGLE_ARTICLE_URL + item.optString("id"));
                        // The image URL is passed on only when the image status is exactly "yes";
                        // for any other value the article intent has no IMAGE_URL.
                        if (SOURCE_FEED_IMAGE_STATUS.equals("yes")) {
                            ARTICLE_INTENT.putExtra("IMAGE_URL", item.optString("image"));
                        }
                        addArticle(ARTICLE_INTENT);
                    }
                }
            }, errorListener), "ARTICLE_LIST");
        }
    }

    /**
     * Each <item> gives title, pubDate, link, the element named by SOURCE_FEED_CONTENT_TAG (the
     * article's HTML) and the enclosure's url (the image).
     */
    private void readRss(String feed) throws XmlPullParserException, IOException {
        // Maps RSS element names to the extras they fill. Because the content tag is put last, a
        // content tag equal to one of the fixed names replaces that entry.
        HashMap<String, String> EXTRAS = new HashMap<String, String>();
        EXTRAS.put("title", "ARTICLE_TITLE");
        EXTRAS.put("pubDate", "PUB_DATE");
        EXTRAS.put("link", "SHARE_URL");
        EXTRAS.put(SOURCE_FEED_CONTENT_TAG, "FULL_ARTICLE");

        XmlPullParser parser = Xml.newPullParser();
        // Elements are matched by their written names, prefix and all, such as content:encoded.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(feed));
        Intent ARTICLE_INTENT = null;
        // ARTICLE_INTENT is non-null only between an item's start and end tags, so the channel's
        // own title and link never become an article.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                ARTICLE_INTENT = newArticleIntent();
            } else if (event == XmlPullParser.START_TAG && ARTICLE_INTENT != null && parser.getName().equals("enclosure")) {
                if (SOURCE_FEED_IMAGE_STATUS.equals("yes")) {
                    ARTICLE_INTENT.putExtra("IMAGE_URL", parser.getAttributeValue(null, "url"));
                }
            } else if (event == XmlPullParser.START_TAG && ARTICLE_INTENT != null && EXTRAS.containsKey(parser.getName())) {
                // nextText returns the element's text and moves the parser to its end tag. HTML
                // wrapped in CDATA and HTML written as escaped markup both come out as plain HTML
                // strings. A repeated element overwrites the earlier value.
                ARTICLE_INTENT.putExtra(EXTRAS.get(parser.getName()), parser.nextText());
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                // Adds the finished item, then clears the intent so that elements between items
                // are skipped.
                addArticle(ARTICLE_INTENT);
                ARTICLE_INTENT = null;
            }
        }
    }

    private Intent newArticleIntent() {
        // Every article intent starts with the source's feed type and image status; the article's
        // own extras are added after it.
        Intent ARTICLE_INTENT = new Intent(this, ArticleActivity.class);
        ARTICLE_INTENT.putExtra("SOURCE_FEED_TYPE", SOURCE_FEED_TYPE);
        ARTICLE_INTENT.putExtra("SOURCE_FEED_IMAGE_STATUS", SOURCE_FEED_IMAGE_STATUS);
        return ARTICLE_INTENT;
    }

    private void addArticle(Intent ARTICLE_INTENT) {
        ARTICLE_TITLES.add(ARTICLE_INTENT.getStringExtra("ARTICLE_TITLE"));
        ARTICLE_INTENTS.add(ARTICLE_INTENT);
        // Volley calls back on the main thread, so the list refreshes after each article is added.
        ARTICLE_ADAPTER.notifyDataSetChanged();
    }
}
