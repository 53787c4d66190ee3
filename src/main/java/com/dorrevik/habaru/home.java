/*
 * Shows the start screen: a list of news sources read from Firebase, plus a banner ad and an
 * interstitial ad whose on/off status and links also come from Firebase. onCreate checks the
 * network once. When the phone is online, it reads a font size setting, builds a SourceAdapter
 * over empty parallel lists, then fills those lists from the source node and refreshes the
 * adapter. Tapping a row sends that source's fields to ArticleListActivity. The interstitial
 * status listener stays attached until onDestroy removes it; every other read fires only once.
 */
package com.dorrevik.habaru;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.util.ArrayList;

import me.velronia.wavedrawable.WaveDrawable;

/**
 * Extends the support ActionBarActivity so the Toolbar can act as the action bar through
 * setSupportActionBar.
 */
public class home extends ActionBarActivity {
    public static final String shared_count = "SharedCountKey";
    public static final String read_count = "ReadCountKey";


    @Override
    protected void onStart() {
        // Paired with the reportActivityStop call in onStop, so each visible period of the screen
        // is reported as one start and one stop.
        super.onStart();

        // Report activity start to Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Report activity stop to Google Analytics.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stop listening for the interstitial status, so a closed screen fetches no more ads.
        if (INTER_ADV_LISTENER != null) {
            // INTER_ADV_LISTENER is set only when onCreate found the network online, hence the
            // null check; removal must use the same child path the listener was added on.
            FB_INTER_ADV.child("home").removeEventListener(INTER_ADV_LISTENER);
        }
    }

    /**
     * Set up in onCreate; fetch and display are started only from the inter_ads listener.
     */
    MMInterstitial interstitial;
    /**
     * Opened in onCreate under the private name habaru_sp.
     */
    SharedPreferences sharedpreferences;

    //Setting up Firebase
    Firebase FB_SOURCES_REF;
    /**
     * These refs are created once in onCreate and read inside nested callbacks, which is why they
     * are fields and not locals.
     */
    Firebase FB_ADV_LINKS;
    Firebase FB_ADV_CLICK_LINKS;
    Firebase FB_INTER_ADV;
    /**
     * Kept so onDestroy can detach the one listener in this class that keeps firing on every
     * change.
     */
    ValueEventListener INTER_ADV_LISTENER;

    /**
     * Parallel lists: index i in each holds one field of the same source, in the order Firebase
     * returns the source children. They are only ever appended to, so the indexes stay aligned.
     */
    private ArrayList<String> SOURCE_ARRAYLIST, SOURCE_IDARRAYLIST, SOURCE_ICON_ARRAYLIST, SINGLE_ARTICLE_URL, SOURCE_ARTICLE_LIST_URL_ARRAYLIST, SOURCE_FEED_TYPE, SOURCE_FEED_IMAGE_STATUS, SOURCE_FEED_CONTENT_TAG;
    ListView SOURCE_LISTVIEW;

    /**
     * Volley image loader used by the banner NetworkImageView to fetch the ad image by URL.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    NetworkImageView mAdView;

    /**
     * Created only after the font size read returns, so it stays null until then; the source and
     * click callbacks that use it are set up after it exists.
     */
    SourceAdapter SOURCE_ADAPTER;

    /**
     * Loading animation shown while the sources load; the sources callback hides it.
     */
    WaveDrawable waveDrawable;
    ImageView loadingImage;

    CheckNetworkStatus NETWORK_STATUS;

    private TextView APPNAME;
    /**
     * Made visible only on the offline path; nothing in this class hides it again.
     */
    TextView ERROR_MESSAGE;

    Interpolator interpolator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Firebase needs the Android context before the refs below are created.
        Firebase.setAndroidContext(this);
        new Firebase("https://news-db.example/messages");
        Firebase FB_APP_SETTINGS_REF = new Firebase("https://news-db.example/app_settings");
        FB_SOURCES_REF = new Firebase("https://news-db.example/");
        Firebase FB_ADV_STATUS = new Firebase("https://news-db.example/adv_status");
        FB_ADV_LINKS = new Firebase("https://news-db.example/adv_links");
        FB_ADV_CLICK_LINKS = new Firebase("https://news-db.example/adv_click_links");

        FB_INTER_ADV = new Firebase("https://news-db.example/inter_ads");

        // Interstitial ad setup
        interstitial = new MMInterstitial(this);

        // An empty request with no targeting is attached before the ad unit id is set; the fetch
        // happens later, only when the inter_ads status reads yes.
        MMRequest interrequest = new MMRequest();

        interstitial.setMMRequest(interrequest);
        interstitial.setApid("YOUR_MM_APID");

        // Get tracker.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.GLOBAL_TRACKER);
        // Sends one event hit per onCreate, so each recreation of the activity, such as after a
        // rotation, counts again.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Article List Home")
                .setAction("Home Screen")
                .build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar below returns this toolbar only after this call.
        setSupportActionBar(toolbar);
        forceRTLifSupported();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Connectivity is checked only once, here in onCreate; a later change does not rerun the
        // reads.
        NETWORK_STATUS = new CheckNetworkStatus(this);

        // Typefaces are loaded from the asset files by name; a missing file makes createFromAsset
        // throw.
        Typeface MV_WAHEED = Typeface.createFromAsset(getAssets(), "MV_Waheed.otf");
        Typeface.createFromAsset(getAssets(), "MV_Faseyha.otf");
        Typeface ROBOTO_REGULAR = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        APPNAME = (TextView) findViewById(R.id.appName);
        ERROR_MESSAGE = (TextView) findViewById(R.id.error_message);

        loadingImage = (ImageView) findViewById(R.id.image);
        // The wave keeps animating until the sources callback sets the image to GONE. When
        // offline, or when the read is cancelled, it stays on screen.
        waveDrawable = new WaveDrawable(Color.parseColor("#2f2f2f"), 500);
        loadingImage.setBackgroundDrawable(waveDrawable);
        interpolator = new LinearInterpolator();
        waveDrawable.setWaveInterpolator(interpolator);
        waveDrawable.startAnimation();

        sharedpreferences = getSharedPreferences("habaru_sp", Context.MODE_PRIVATE);
        sharedpreferences.edit();

        // Setting up Title Font
        APPNAME.setText("ހަބަރު");
        APPNAME.setTypeface(MV_WAHEED); // Appname Headline

        ERROR_MESSAGE.setTypeface(ROBOTO_REGULAR); // Error Message

        // Initializing ArrayLists
        SOURCE_ARRAYLIST = new ArrayList<String>();
        SOURCE_IDARRAYLIST = new ArrayList<String>();
        SOURCE_ARTICLE_LIST_URL_ARRAYLIST = new ArrayList<String>();
        SOURCE_FEED_TYPE = new ArrayList<String>();
        SOURCE_FEED_CONTENT_TAG = new ArrayList<String>();
        SOURCE_FEED_IMAGE_STATUS = new ArrayList<String>();
        SINGLE_ARTICLE_URL = new ArrayList<String>();
        SOURCE_ICON_ARRAYLIST = new ArrayList<String>();
        SOURCE_LISTVIEW = (ListView) findViewById(R.id.sourceList);

        // Checking if phone is online
        if (NETWORK_STATUS.isNetworkOnline() == true) {
            // The stored font size sets the row text size. The source list is requested only after
            // this value arrives, which is why the reads are nested in this order.
            FB_APP_SETTINGS_REF.child("list_view_fontSize").addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // The value is converted to text and parsed; for example, a stored 18
                        // gives 18.0f. Text that is not a number throws NumberFormatException.
                        Float FONT_SIZE = Float.valueOf(snapshot.getValue().toString());

                        // The adapter gets only the icon and name lists; the other six lists are
                        // read only by the click listener.
                        SOURCE_ADAPTER = new SourceAdapter(home.this, SOURCE_ICON_ARRAYLIST, SOURCE_ARRAYLIST, FONT_SIZE);
                        SOURCE_LISTVIEW.setAdapter(SOURCE_ADAPTER);
                        FB_SOURCES_REF.child("source").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // Each child of source appends one entry to all eight lists, so
                                // position p means the same source in every list. If a child lacks
                                // any of the eight fields, getValue returns null and toString
                                // throws.
                                for (DataSnapshot source : snapshot.getChildren()) {
                                    SOURCE_ARRAYLIST.add(source.child("name").getValue().toString());
                                    SOURCE_IDARRAYLIST.add(source.child("id").getValue().toString());
                                    SOURCE_ARTICLE_LIST_URL_ARRAYLIST.add(source.child("feed_url").getValue().toString());
                                    SOURCE_FEED_TYPE.add(source.child("type").getValue().toString());
                                    SOURCE_FEED_CONTENT_TAG.add(source.child("content_tag").getValue().toString());
                                    SOURCE_ICON_ARRAYLIST.add(source.child("icon").getValue().toString());
                                    SOURCE_FEED_IMAGE_STATUS.add(source.child("img_status").getValue().toString());
                                    SINGLE_ARTICLE_URL.add(source.child("single_article_url").getValue().toString());
                                }
                                // Hiding the loader and notifying the adapter after the loop makes
                                // the ListView redraw once with all rows. An empty source node
                                // still hides the loader and leaves the list empty.
                                loadingImage.setVisibility(View.GONE);
                                SOURCE_ADAPTER.notifyDataSetChanged();
                            }

                            // A cancelled read leaves the lists empty and the loading animation
                            // showing.
                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                            }
                        });
                        // A row position maps straight to a list index, because the adapter shows
                        // SOURCE_ARRAYLIST in order and no header is added here.
                        SOURCE_LISTVIEW.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent ARTICLE_LIST_INTENT = new Intent(home.this, ArticleListActivity.class);
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_ID", SOURCE_IDARRAYLIST.get(position));
                                // The position is sent along with the fields taken at that same
                                // index.
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_POSITION", position);
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_FEED_CONTENT_TAG", SOURCE_FEED_CONTENT_TAG.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_FEED_TYPE", SOURCE_FEED_TYPE.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_URL", SOURCE_ARTICLE_LIST_URL_ARRAYLIST.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_TITLE", SOURCE_ARRAYLIST.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SINGLE_ARTICLE_URL", SINGLE_ARTICLE_URL.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_FEED_IMAGE_STATUS", SOURCE_FEED_IMAGE_STATUS.get(position));

                                // Each extra uses a fixed key string, so the receiving side must
                                // use the same spelling.
                                startActivity(ARTICLE_LIST_INTENT);
                            }
                        });
                    } else {
                        // Default font size when no setting exists
                        Float FONT_SIZE = Float.valueOf("16");

                        //Setting adapter with fontSize
                        SOURCE_ADAPTER = new SourceAdapter(home.this, SOURCE_ICON_ARRAYLIST, SOURCE_ARRAYLIST, FONT_SIZE);
                        // Same setup as the branch above, except the adapter gets the default size
                        // of 16.
                        SOURCE_LISTVIEW.setAdapter(SOURCE_ADAPTER);
                        // Fills the same eight lists from the source children, exactly as in the
                        // branch where the setting exists.
                        FB_SOURCES_REF.child("source").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                for (DataSnapshot source : snapshot.getChildren()) {
                                    SOURCE_ARRAYLIST.add(source.child("name").getValue().toString());
                                    SOURCE_IDARRAYLIST.add(source.child("id").getValue().toString());
                                    SOURCE_ARTICLE_LIST_URL_ARRAYLIST.add(source.child("feed_url").getValue().toString());
                                    SOURCE_FEED_TYPE.add(source.child("type").getValue().toString());
                                    SOURCE_FEED_CONTENT_TAG.add(source.child("content_tag").getValue().toString());
                                    SOURCE_ICON_ARRAYLIST.add(source.child("icon").getValue().toString());
                                    SOURCE_FEED_IMAGE_STATUS.add(source.child("img_status").getValue().toString());
                                    SINGLE_ARTICLE_URL.add(source.child("single_article_url").getValue().toString());
                                }
                                loadingImage.setVisibility(View.GONE);
                                SOURCE_ADAPTER.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                            }
                        });
                        // Same click handling as above: index p of each list goes into the intent.
                        SOURCE_LISTVIEW.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent ARTICLE_LIST_INTENT = new Intent(home.this, ArticleListActivity.class);
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_ID", SOURCE_IDARRAYLIST.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_POSITION", position);
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_FEED_CONTENT_TAG", SOURCE_FEED_CONTENT_TAG.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_FEED_TYPE", SOURCE_FEED_TYPE.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_URL", SOURCE_ARTICLE_LIST_URL_ARRAYLIST.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_TITLE", SOURCE_ARRAYLIST.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SINGLE_ARTICLE_URL", SINGLE_ARTICLE_URL.get(position));
                                ARTICLE_LIST_INTENT.putExtra("SOURCE_FEED_IMAGE_STATUS", SOURCE_FEED_IMAGE_STATUS.get(position));

                                startActivity(ARTICLE_LIST_INTENT);
                            }
                        });
                    }
                }

                // If the font size read is cancelled, neither branch runs, so the list never gets
                // an adapter or a click listener.
                @Override
                public void onCancelled(FirebaseError firebaseError) {
                }
            });

            // Firebase Inter Adv ref
            INTER_ADV_LISTENER = FB_INTER_ADV.child("home").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        String inter_status = snapshot.getValue().toString();
                        // Only the exact text yes turns the ad on; any other value, or a missing
                        // node, does nothing.
                        if (inter_status.equals("yes")) {
                            // The listener shows the ad as soon as a fetch completes, so it has to
                            // be in place before fetch is called.
                            interstitial.setListener(new RequestListener.RequestListenerImpl() {
                                @Override
                                public void requestCompleted(MMAd ad) {
                                    interstitial.display();
                                }
                            });
                            interstitial.fetch();
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                }
            });

            // Banner status is read once. Yes loads the image and the click link, any other
            // existing value hides the ad view, and a missing node leaves the view as the layout
            // defines it.
            FB_ADV_STATUS.child("home").addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        if (snapshot.getValue().toString().equals("yes")) {

                            // Looked up as a NetworkImageView so Volley can load into it straight
                            // from a URL.
                            mAdView = (NetworkImageView) findViewById(R.id.adView);

                            FB_ADV_LINKS.child("home").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        if (snapshot.exists()) {
                                            // setImageUrl fetches the image through the shared
                                            // imageLoader; the click link is read only once an
                                            // image URL exists.
                                            mAdView.setImageUrl(snapshot.getValue().toString(), imageLoader);
                                            FB_ADV_CLICK_LINKS.child("home").addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(final DataSnapshot snapshot) {
                                                    if (snapshot.exists()) {
                                                        mAdView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Opens the link in whichever app handles
                                                                // ACTION_VIEW for that URI; if no app does,
                                                                // startActivity throws ActivityNotFoundException.
                                                                Uri uri = Uri.parse(snapshot.getValue().toString());
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                startActivity(intent);
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(FirebaseError firebaseError) {
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {
                                }
                            });
                        } else {
                            // Cast to ImageView, which also fits the NetworkImageView from the
                            // layout because it is an ImageView subclass.
                            ImageView mAdView = (ImageView) findViewById(R.id.adView);
                            mAdView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                }
            });
        } else {
            // Offline path: only the error text is made visible.
            ERROR_MESSAGE.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Forces a right-to-left layout for the whole window, mirroring the toolbar and the list.
     * Below API 17 the call is skipped, because layout direction does not exist there.
     */
    private void forceRTLifSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //forcing Right-To-Left
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item only shows a short toast. Other ids go to the superclass, which
        // returns false for items it does not handle.
        if (id == R.id.action_settings) {
            Toast.makeText(home.this, "Coming Soon!", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
