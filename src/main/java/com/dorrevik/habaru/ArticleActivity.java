/*
 * Shows one news article whose title, date, image link, share link and body or body URL arrive as
 * Intent extras. When the device is online, a one-time read of a remote font-size setting fills in
 * the page: the body comes either from HTML embedded in the Intent or, for other feed types, from
 * a JSON request made by getArticle. A second one-time read decides whether the banner ad is
 * loaded or hidden. Offline, only the title and an error message appear. The menu shares the
 * article link as text, or a JPEG snapshot of the article layout placed in the media store.
 */
package com.dorrevik.habaru;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends ActionBarActivity {
    /**
     * Filled from Intent extras in onCreate; only one of FULL_ARTICLE_IF_XML and
     * SINGLE_ARTICLE_URL is set, chosen by SOURCE_FEED_TYPE.
     */
    String ARTICLE_TITLE;
    String PUB_DATE;
    String IMAGE_URL;
    String SHARE_URL;
    String SOURCE_FEED_TYPE;
    String SOURCE_FEED_IMAGE_STATUS;
    String FULL_ARTICLE_IF_XML;
    String SINGLE_ARTICLE_URL;

    TextView APPNAME;
    TextView ARTICLE_TITLE_TEXTVIEW;
    TextView ARTICLE_DATE_TEXTVIEW;
    TextView ARTICLE_TEXT_TEXTVIEW;
    NetworkImageView ARTICLE_IMAGE;
    TextView ERROR_MESSAGE;

    ProgressBar PROGRESS_BAR;

    /**
     * Shared loader from the app-wide controller; it is set when the activity object is built,
     * before onCreate runs.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    CheckNetworkStatus NETWORK_STATUS;

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    /**
     * Key under which the share count is stored, as a decimal string rather than an int.
     */
    public static final String shared_count = "SharedCountKey";
    /**
     * Root layout that takeScreenshot draws into a bitmap.
     */
    LinearLayout mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_activity);

        // Firebase needs the Android context before any reference below is created.
        Firebase.setAndroidContext(this);
        Firebase FB_APP_SETTINGS_REF = new Firebase("https://newsapp.firebaseio.example/app_settings");
        Firebase FB_ADV_STATUS = new Firebase("https://newsapp.firebaseio.example/adv_status");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        forceRTLifSupported();
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        NETWORK_STATUS = new CheckNetworkStatus(this);
        // Private preferences file that holds the share counter; the editor is kept for later
        // writes.
        sharedpreferences = getSharedPreferences("habaru_sp", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        Typeface MV_WAHEED = Typeface.createFromAsset(getAssets(), "MV_Waheed.otf");
        Typeface ROBOTO_REGULAR = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        Typeface MV_FASEYHA = Typeface.createFromAsset(getAssets(), "MV_Faseyha.otf");

        Intent GET_INTENT_DATA = getIntent();
        ARTICLE_TITLE = GET_INTENT_DATA.getStringExtra("ARTICLE_TITLE");
        SOURCE_FEED_TYPE = GET_INTENT_DATA.getStringExtra("SOURCE_FEED_TYPE");
        PUB_DATE = GET_INTENT_DATA.getStringExtra("PUB_DATE");
        SHARE_URL = GET_INTENT_DATA.getStringExtra("SHARE_URL");
        SOURCE_FEED_IMAGE_STATUS = GET_INTENT_DATA.getStringExtra("SOURCE_FEED_IMAGE_STATUS");

        // SOURCE_FEED_TYPE and SOURCE_FEED_IMAGE_STATUS are compared by calling equals on them, so
        // both extras must be present; any type other than "xml" takes the URL path.
        if(SOURCE_FEED_TYPE.equals("xml")){
            FULL_ARTICLE_IF_XML = GET_INTENT_DATA.getStringExtra("FULL_ARTICLE");
        }
        else{
            SINGLE_ARTICLE_URL = GET_INTENT_DATA.getStringExtra("SINGLE_ARTICLE_URL");
        }

        // IMAGE_URL is read only when the status is exactly "yes"; otherwise it stays null.
        if(SOURCE_FEED_IMAGE_STATUS.equals("yes")){
            IMAGE_URL = GET_INTENT_DATA.getStringExtra("IMAGE_URL");
        }

        APPNAME = (TextView) findViewById(R.id.appName);
        ARTICLE_TITLE_TEXTVIEW = (TextView) findViewById(R.id.articleTitle);
        ARTICLE_DATE_TEXTVIEW = (TextView) findViewById(R.id.articleDate);
        ARTICLE_TEXT_TEXTVIEW = (TextView) findViewById(R.id.articleText);
        ERROR_MESSAGE = (TextView) findViewById(R.id.error_message);

        ARTICLE_IMAGE = (NetworkImageView) findViewById(R.id.articleImage);
        PROGRESS_BAR = (ProgressBar) findViewById(R.id.progressBar);

        mView = (LinearLayout) findViewById(R.id.screenshot);

        ARTICLE_TEXT_TEXTVIEW.setMovementMethod(LinkMovementMethod.getInstance());
        APPNAME.setText("ހަބަރު");
        APPNAME.setTypeface(MV_WAHEED);
        ERROR_MESSAGE.setTypeface(ROBOTO_REGULAR);


        ARTICLE_TITLE_TEXTVIEW.setTypeface(MV_WAHEED);
        ARTICLE_DATE_TEXTVIEW.setTypeface(ROBOTO_REGULAR);
        ARTICLE_TEXT_TEXTVIEW.setTypeface(MV_FASEYHA);

        ARTICLE_TITLE_TEXTVIEW.setText(ARTICLE_TITLE);

        // Date, image and body are filled only inside the callback below, so they appear only
        // after the remote setting has been read once.
        if(NETWORK_STATUS.isNetworkOnline()){
            // A single-value listener reads the node once and then detaches, so later changes to
            // the setting do not restyle an open article.
            FB_APP_SETTINGS_REF.child("article_fontSize").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    //If the query is correct then text size will be overwritten. Default value is 16
                    if(snapshot.exists()){
                        // The remote value is turned into text and parsed, e.g. 18 gives an 18sp
                        // body and a 24sp title; a non-numeric value makes Float.valueOf throw.
                        Float FONT_SIZE = Float.valueOf(snapshot.getValue().toString());
                        ARTICLE_TEXT_TEXTVIEW.setTextSize(FONT_SIZE);
                        ARTICLE_TITLE_TEXTVIEW.setTextSize(FONT_SIZE + 6);

                        if(SOURCE_FEED_IMAGE_STATUS.equals("no")){
                            ARTICLE_IMAGE.setVisibility(View.GONE);

                            ARTICLE_DATE_TEXTVIEW.setText(PUB_DATE);
                        } else{
                            // Both branches swap "_thumb" for "_news" in the image URL.
                            String final_image = IMAGE_URL.replace("_thumb", "_news");

                            // For example a link ending in "pic_thumb.jpg" loads "pic_news.jpg";
                            // replace changes every occurrence, and a link without "_thumb" is
                            // used unchanged.
                            ARTICLE_IMAGE.setImageUrl(final_image, imageLoader);

                            ARTICLE_DATE_TEXTVIEW.setText(PUB_DATE);
                        }
                        if(SOURCE_FEED_TYPE.equals("xml")){
                            PROGRESS_BAR.setVisibility(View.GONE);

                            // fromHtml parses the markup and toString keeps only its text, so tags
                            // are removed and styling is not shown.
                            String article = Html.fromHtml(FULL_ARTICLE_IF_XML).toString();
                            ARTICLE_TEXT_TEXTVIEW.setText(article);
                        }
                        else{
                            // The body arrives later from getArticle, which hides the progress
                            // bar; here PUB_DATE is epoch seconds, while the xml path shows it as
                            // given.
                            getArticle(SINGLE_ARTICLE_URL);

                            // PUB_DATE must fit in an int; e.g. "3600" becomes 3,600,000 ms and is
                            // shown with the time 06:00:00, because GMT+5 is five hours ahead of
                            // UTC.
                            long unixSeconds = Integer.parseInt(PUB_DATE);
                            Date date = new Date(unixSeconds*1000L);

                            // Month names follow the device's default locale, since no locale is
                            // passed.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+5"));

                            String formattedDate = sdf.format(date);
                            ARTICLE_DATE_TEXTVIEW.setText(formattedDate);
                        }
                    }
                    else{
                        // Used when the setting node is absent: the body is 16sp and the title is
                        // 20sp, four points larger instead of the six used above.
                        Float FONT_SIZE = Float.valueOf("16");
                        ARTICLE_TEXT_TEXTVIEW.setTextSize(FONT_SIZE);
                        ARTICLE_TITLE_TEXTVIEW.setTextSize(FONT_SIZE + 4);

                        if(SOURCE_FEED_IMAGE_STATUS.equals("no")){
                            ARTICLE_IMAGE.setVisibility(View.GONE);

                            ARTICLE_DATE_TEXTVIEW.setText(PUB_DATE);
                        } else{
                            ARTICLE_IMAGE.setImageUrl(IMAGE_URL.replace("_thumb", "_news"), imageLoader);

                            ARTICLE_DATE_TEXTVIEW.setText(PUB_DATE);
                        }

                        if(SOURCE_FEED_TYPE.equals("xml")){
                            PROGRESS_BAR.setVisibility(View.GONE);

                            String article = Html.fromHtml(FULL_ARTICLE_IF_XML).toString();
                            ARTICLE_TEXT_TEXTVIEW.setText(article);
                        }
                        else{
                            getArticle(SINGLE_ARTICLE_URL);

                            long unixSeconds = Integer.parseInt(PUB_DATE);
                            Date date = new Date(unixSeconds * 1000L);

                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+5"));

                            String formattedDate = sdf.format(date);
                            ARTICLE_DATE_TEXTVIEW.setText(formattedDate);
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

            // "yes" requests and loads a banner; any other stored value hides the ad view; an
            // absent node leaves the view as laid out with no ad loaded.
            FB_ADV_STATUS.child("article").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(snapshot.exists()){
                        if(snapshot.getValue().toString().equals("yes")){
                            AdView mAdView = (AdView) findViewById(R.id.adView);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                        }
                        else{
                            AdView mAdView = (AdView) findViewById(R.id.adView);
                            mAdView.setVisibility(View.GONE);
                        }

                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });

        }
        else{
            // Offline, neither remote read is made, so the date, image and body stay empty and
            // only this message is added.
            ERROR_MESSAGE.setVisibility(View.VISIBLE);
        }
    }

    /**
     * TargetApi lets the RTL call compile for older minimum levels; the runtime check below keeps
     * it from running on devices below API 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLifSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_article, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            // The stored count is raised only when the key is already present; this method does
            // not create it. A stored value that is not a number makes Integer.valueOf throw.
            int COUNT = 0;

            if(sharedpreferences.contains(shared_count))
            {
                String countValue = sharedpreferences.getString(shared_count, "");
                COUNT = Integer.valueOf(countValue);
                COUNT = COUNT + 1;

                editor.putString(shared_count, String.valueOf(COUNT));
                // apply saves the new count asynchronously and does not report failure.
                editor.apply();
            }

            // Sends the share link as plain text and starts the activity directly, without a
            // chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, SHARE_URL);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            return true;
        }
        else if(id == R.id.action_share_screenshot){
            // Focus moves to the title before the capture, so the snapshot is taken with that view
            // focused.
            ARTICLE_TITLE_TEXTVIEW.requestFocus();
            Bitmap bitmap = takeScreenshot();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // insertImage stores the bitmap in the media store with an empty title and no
            // description, and returns the new item's content URI as a string.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,"", null);
            Uri imageUri = Uri.parse(path);

            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.putExtra(Intent.EXTRA_TEXT, SHARE_URL + " shared via short.example/newsapp");

            // After the chooser starts, control goes on to the superclass call below instead of
            // returning true.
            startActivity(Intent.createChooser(share, "Select"));
        }

        // Items this method does not handle, such as Home/Up, go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cached drawing is copied with createBitmap before caching is turned off, since turning
     * it off can release the cached bitmap.
     */
    private Bitmap takeScreenshot() {
        mView.setDrawingCacheEnabled(true);
        mView.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(mView.getDrawingCache());
        mView.setDrawingCacheEnabled(false);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        return bitmap;
    }


    public void saveBitmap(Bitmap bitmap) {
        // Each call writes the same fixed file in the external storage root, replacing any earlier
        // snapshot.
        File imagePath = new File(Environment.getExternalStorageDirectory() + "/habaru_shared_screenshot.png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException e) {
            // Errors are only logged under the "GREC" tag; the caller gets no sign that the write
            // failed.
            Log.e("GREC", e.getMessage(), e);
        }
        catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    /**
     * Fetches a JSON object whose "article" field holds HTML and shows it as plain text. A missing
     * field or a network error shows the same error message. The progress bar is hidden either way.
     */
    public void getArticle(String url){
        // Volley runs the request off the main thread and calls these listeners on the main
        // thread, so they can touch the views.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The bar is hidden before parsing, so it is gone even when the field is
                    // missing.
                    PROGRESS_BAR.setVisibility(View.GONE);
                    String article = Html.fromHtml(response.getString("article")).toString();
                    ARTICLE_TEXT_TEXTVIEW.setText(article);

                } catch (JSONException e) {
                    ERROR_MESSAGE.setVisibility(View.VISIBLE);
                    ERROR_MESSAGE.setText("Could not retrieve the article.");

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyLog.d writes only when Volley's debug logging is enabled.
                VolleyLog.d("HABARU", "Error: " + error.getMessage());

                PROGRESS_BAR.setVisibility(View.GONE);
                ERROR_MESSAGE.setVisibility(View.VISIBLE);
                ERROR_MESSAGE.setText("Could not retrieve the article.");

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "ARTICLE");
    }
}
