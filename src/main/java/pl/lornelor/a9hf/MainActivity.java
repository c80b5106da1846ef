/*
 * Drives the home screen: the toolbar's menu button opens a navigation drawer, and logo taps and
 * drawer picks launch other activities. GetEventsTask downloads the events JSON off the main
 * thread, then on the main thread refills the static items list with one BandModel per event and
 * only then arms the map tile. That list is shared state: the drawer's parking entry and the map
 * tile read it at tap time and hand matching events to MapsActivity as a serialized MapMarker
 * list, so taps before the download ends see an empty list or one from an earlier fetch. onCreate
 * also starts a one-second CountDownTimer toward a fixed moment, which onDestroy cancels.
 */
package pl.lornelor.a9hf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.lornelor.a9hf.picasso.CircleTransform;

public class MainActivity extends AppCompatActivity {

    /**
     * Fixed avatar image shown in the drawer header; onCreate loads it with Picasso.
     */
    public static final String AVATAR_URL = "http://lorempixel.com/200/200/people/1/";
    // The festival server's base: the events API and the uploads folder lie under it.
    public static String SERVER_URL = "https://www.festival.example/admin/";

    // Widgets
    private RecyclerView recyclerView;
    /**
     * mapa holds the logo5 view; it gets a click listener only after the events download has been
     * parsed.
     */
    private ImageView logo,logo2,logo3,logo4,mapa;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private View content;
    /**
     * Set to this activity at the start of onCreate so the anonymous listeners below can build
     * Intents without naming the outer instance.
     */
    private Context context;
    private CountDownTimer mCountDownTimer;
    private TextView txtCountdown;
    /**
     * Wall-clock milliseconds at the moment the countdown is set up in onCreate.
     */
    private long startTime;

    // RecyclerView data
    static List<BandModel> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so every listener created later in this method sees a
        // non-null context.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setTitle("");

        // setupDrawerLayout must run before the header avatar lookup below, since it is what
        // assigns navigationView; initToolbar sets the menu icon whose tap onOptionsItemSelected
        // answers by opening the drawer.
        initToolbar();
        setupDrawerLayout();

        content = findViewById(R.id.content);

        // Each of the four logo tiles opens Calendar2Activity with its own dataType extra: logo,
        // logo2, logo3 and logo4 send 4, 5, 0 and 6, the same values the drawer entries
        // drawer_bramy, drawer_more, drawer_inst and drawer_larp send.
        logo = findViewById(R.id.logo);
        logo2 = findViewById(R.id.logo2);
        logo3 = findViewById(R.id.logo3);
        logo4 = findViewById(R.id.logo4);
        // The fifth tile is the map button; its listener is set in onPostExecute.
        mapa = findViewById(R.id.logo5);

        logo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, Calendar2Activity.class);
                intent.putExtra("dataType", 4);
                startActivity(intent);
            }
        });
        logo2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, Calendar2Activity.class);
                intent.putExtra("dataType", 5);
                startActivity(intent);
            }
        });
        logo3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, Calendar2Activity.class);
                intent.putExtra("dataType", 0);
                startActivity(intent);
            }
        });
        logo4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, Calendar2Activity.class);
                intent.putExtra("dataType", 6);
                startActivity(intent);
            }
        });

        // Starts the download on a background thread and returns at once, so items is still empty,
        // or left from an earlier fetch, while the rest of onCreate runs.
        new GetEventsTask().execute(SERVER_URL + "api/getevents.php");

        // Header view 0 is the drawer's first header, which holds the avatar ImageView.
        ImageView navHeaderAvatar = navigationView.getHeaderView(0).findViewById(R.id.avatar);

        // Picasso fetches and decodes the image asynchronously and applies CircleTransform before
        // setting it on the header view.
        Picasso.get().load(AVATAR_URL).transform(new CircleTransform()).into(navHeaderAvatar);

        // Reading date string
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss");
        // Strict parsing rejects out-of-range fields, such as hour 25, instead of rolling them
        // over.
        format.setLenient(false);
        // Stays 0 if parsing fails, which makes the timer duration below negative, so it finishes
        // at once.
        long millisEnd = 0;
        try {
            millisEnd = format.parse("25.06.2018, 15:05:36").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The timer duration is the end moment minus this instant, in milliseconds.
        startTime = System.currentTimeMillis();
        // Ticks every 1000 ms until the end date; a date already past finishes it at once.
        mCountDownTimer = new CountDownTimer(millisEnd - startTime, 1000) {
            @Override
            public void onTick(long millis) {
                startTime = startTime - 1;

                // millis is the time remaining as the timer reports it; truncating division turns
                // it into whole seconds.
                long totalSecondsLeft = millis / 1000;

                // The formatted parts are computed but not displayed
                String daysLeft = String.format("%d", totalSecondsLeft / 86400);

                // For 90061 seconds left: 90061 / 86400 gives 1 day, the remainder 3661 / 3600
                // gives hour 01, and 3661 % 3600 = 61 gives minute 01 and second 01.
                String hoursLeft = String.format("%02d", (totalSecondsLeft % 86400) / 3600);

                // Taking % 86400 before % 3600 changes nothing, since 86400 is a multiple of 3600;
                // the result is the minutes within the current hour, zero-padded to two digits.
                String minutesLeft = String.format("%02d", ((totalSecondsLeft % 86400) % 3600) / 60);
                String secondsLeft = String.format("%02d", ((totalSecondsLeft % 86400) % 3600) % 60);
            }

            // Reaching zero triggers no action.
            @Override
            public void onFinish() {
            }
        }.start();

    }
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }

    @Override
    protected void onDestroy() {
        // The timer's ticks hold this activity, so they end with it.
        mCountDownTimer.cancel();
        super.onDestroy();
    }

    // Initialize widgets
    private void initRecyclerView() {
        // Two-column grid; the adapter is attached separately by setRecyclerAdapter.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    private void setRecyclerAdapter(RecyclerView rv) {

        // The adapter receives the shared static items list that GetEventsTask fills.
        rv.setAdapter(new RecyclerViewAdapter(items));

    }

    private void initFab() {
        View fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The snackbar is anchored on the content view, which onCreate must have looked up
                // before this listener fires.
                Snackbar.make(content, "FAB Clicked",
                        Snackbar.LENGTH_SHORT).show();
            }

        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The null check guards against getSupportActionBar returning null, which leaves the
        // toolbar without the menu icon.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            // Showing the home button makes its taps arrive in onOptionsItemSelected as
            // android.R.id.home, which opens the drawer.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        // Marks the home entry as selected when the drawer is first shown.
        navigationView.setCheckedItem(R.id.drawer_home);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Each entry is tested by its own if rather than else-if; resource ids are
                // distinct, so at most one branch launches an activity per pick.
                if (menuItem.getItemId() == R.id.drawer_zespoly) {
                    Intent intent = new Intent(context, BandsActivity.class);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_news) {
                    Intent intent = new Intent(context, NewsActivity.class);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_more) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 5);
                    startActivity(intent);
                }
                // drawer_favs sends dataType 99, a value no logo tile sends.
                if (menuItem.getItemId() == R.id.drawer_favs) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 99);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_inst) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 0);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_bramy) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 4);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_larp) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 6);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_sponsors) {
                    Intent intent = new Intent(context, SponsorsActivity.class);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_gastro) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 2);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_sleep) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 1);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_sightseeing) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 3);
                    startActivity(intent);
                }
                // The parking entry builds its marker list from the shared items at tap time; if
                // the download has not finished, the map opens with no markers.
                if (menuItem.getItemId() == R.id.drawer_parkingi) {
                    final Intent intent = new Intent(context, MapsActivity.class);
                    ArrayList<MapMarker> poses = new ArrayList<>();
                    float hue;
                    // The switch maps kinds 0 to 7 to marker hues; any other kind falls to violet,
                    // like kind 7.
                    for(BandModel m : MainActivity.items) {
                        switch(m.getKind()) {
                            case 0:
                                hue=BitmapDescriptorFactory.HUE_AZURE;
                                break;
                            case 1:
                                hue=BitmapDescriptorFactory.HUE_BLUE;
                                break;
                            case 2:
                                hue=BitmapDescriptorFactory.HUE_CYAN;
                                break;
                            case 3:
                                hue=BitmapDescriptorFactory.HUE_GREEN;
                                break;
                            case 4:
                                hue=BitmapDescriptorFactory.HUE_MAGENTA;
                                break;
                            case 5:
                                hue=BitmapDescriptorFactory.HUE_ORANGE;
                                break;
                            case 6:
                                hue=BitmapDescriptorFactory.HUE_RED;
                                break;
                            case 7:
                                hue=BitmapDescriptorFactory.HUE_VIOLET;
                                break;
                            default:
                                hue=BitmapDescriptorFactory.HUE_VIOLET;
                        }
                        // Only events of kind 7 with both coordinates non-empty become markers, so
                        // every marker here gets the violet hue; the coordinates are stored as
                        // strings and parsed to doubles at this point.
                        if(!m.getLat().equals("") && !m.getLng().equals("") && m.getKind()==7) poses.add(new MapMarker(Double.parseDouble(m.getLat()), Double.parseDouble(m.getLng()), m.getText(), hue, m));
                    }
                    // The ArrayList of MapMarker goes in as a Serializable extra; the simple flag
                    // is set only on this path, not by the map tile.
                    intent.putExtra("poses", poses);
                    intent.putExtra("simple", true);
                    startActivity(intent);
                }
                // Every pick, including one that launched nothing, is checked, closes the drawer
                // and returns true to mark it handled.
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here, by opening the drawer from the start edge; other
        // items go to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs getJSON on a background thread and parses its result on the main thread; the Integer
     * progress type is never published.
     */
    private class GetEventsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
            // 10000 is the timeout in milliseconds, applied separately to connecting and to
            // reading, so each of these may wait up to ten seconds.
            String json = getJSON(urls[0], 10000);
            // String.valueOf logs the word null rather than throwing when the fetch failed.
            Log.d("JSON", String.valueOf(json));
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // Clearing first means a failed fetch or parse leaves the list empty rather than
            // holding the previous events.
            items.clear();
            try {
                // A null body from a failed fetch makes this constructor throw, and the outer
                // catch takes it, so items stays empty.
                JSONObject obj = new JSONObject(json);
                JSONArray arr = obj.getJSONArray("events");
                // Three catch levels decide what a bad entry costs: a field error inside one event
                // drops only that event, while an entry that is not a JSON object stops the loop
                // and keeps the events already added.
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        JSONObject s = arr.getJSONObject(i);
                        Log.v("JSON", s.toString());
                        try {
                            int id = s.getInt("id");
                            int type = s.getInt("type");
                            // Html.fromHtml turns markup and entities into plain text, for example
                            // &amp; becomes &, for each text field shown to the user; lat, lng,
                            // the dates and the image name are taken raw.
                            String title = Html.fromHtml(s.getString("name")).toString();
                            String date = s.getString("date");
                            String dat2 = s.getString("date2");
                            String s1 = Html.fromHtml(s.getString("short1")).toString();
                            String s2 = Html.fromHtml(s.getString("short2")).toString();
                            String s3 = Html.fromHtml(s.getString("short3")).toString();
                            String desc = Html.fromHtml(s.getString("desc")).toString();
                            String link = Html.fromHtml(s.getString("link")).toString();
                            String lat = s.getString("lat");
                            String lng = s.getString("lng");
                            String img = s.getString("image");
                            List<HFMarker> markers = new ArrayList<HFMarker>();
                            // The pattern is year-month-day with a 24-hour time; this format is
                            // left lenient, so overflowing fields roll over instead of failing.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date parsedDate = null;
                            // A date2 that does not match the pattern, such as one without the
                            // time part, leaves parsedDate null and the event is still added.
                            try {
                                parsedDate = format.parse(dat2);
                            } catch (ParseException e) {

                            }
                            // markers is required: an event lacking this array, or any marker
                            // lacking one of the four fields, throws and is dropped entirely.
                            JSONArray markersarray = s.getJSONArray("markers");
                            for (int j = 0; j < markersarray.length(); j++) {
                                Log.v("HFMARKER", "found for: " + Integer.toString(id));
                                JSONObject eachMarker = markersarray.getJSONObject(j);
                                markers.add(new HFMarker(eachMarker.getString("marker_title"), eachMarker.getString("marker_subtitle"), eachMarker.getString("marker_lat"), eachMarker.getString("marker_lng")));
                            }
                            // The image reference is the server's uploads folder plus the file
                            // name, so an image value of a.jpg yields SERVER_URL followed by
                            // uploads/a.jpg.
                            items.add(new BandModel(id, type, title, SERVER_URL + "uploads/" + img, s1, s2, s3, desc, link, lat, lng, parsedDate, markers));

                        } catch (Exception ex) {
                            Log.e("JSONIN", ex.getLocalizedMessage());
                        }
                    } catch (Exception ex) {
                        Log.e("JSON", ex.getLocalizedMessage());
                        // Stop reading the remaining events
                        break;
                    }
                }
            } catch (Exception ex) {
                Log.e("JSON", ex.getLocalizedMessage());
            }
            // The map tile's listener is attached only here, after parsing, so taps on it before
            // the download completes do nothing; it is attached even when parsing failed.
            mapa.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Intent intent = new Intent(context, MapsActivity.class);
                    ArrayList<MapMarker> poses = new ArrayList<>();
                    // Each pass's switch overwrites this value, so the starting violet is never
                    // used.
                    float hue = BitmapDescriptorFactory.HUE_VIOLET;
                    for(BandModel m : MainActivity.items) {
                        switch(m.getKind()) {
                            case 0:
                                hue=BitmapDescriptorFactory.HUE_AZURE;
                                break;
                            case 1:
                                hue=BitmapDescriptorFactory.HUE_BLUE;
                                break;
                            case 2:
                                hue=BitmapDescriptorFactory.HUE_CYAN;
                                break;
                            case 3:
                                hue=BitmapDescriptorFactory.HUE_GREEN;
                                break;
                            case 4:
                                hue=BitmapDescriptorFactory.HUE_MAGENTA;
                                break;
                            case 5:
                                hue=BitmapDescriptorFactory.HUE_ORANGE;
                                break;
                            case 6:
                                hue=BitmapDescriptorFactory.HUE_RED;
                                break;
                            case 7:
                                hue=BitmapDescriptorFactory.HUE_VIOLET;
                                break;
                            default:
                                hue=BitmapDescriptorFactory.HUE_VIOLET;
                        }
                        // Unlike the parking entry, this keeps kinds below 7, negative ones
                        // included, and leaves kind 7 off the map; each kind keeps its own hue.
                        if(!m.getLat().equals("") && !m.getLng().equals("") && m.getKind()<7) poses.add(new MapMarker(Double.parseDouble(m.getLat()), Double.parseDouble(m.getLng()), m.getText(), hue, m));
                    }
                    intent.putExtra("poses", poses);
                    // No simple extra is sent here, so MapsActivity receives only the poses list.
                    startActivity(intent);
                }
            });
            super.onPostExecute(json);
        }

        /**
         * Returns the response body, or null for any status other than 200 and 201, for a
         * malformed URL or for an I/O failure.
         */
        public String getJSON(String url, int timeout) {
            HttpURLConnection c = null;
            try {
                URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                // Sent as a GET with caching disabled, so each call goes to the server rather than
                // to a cached response.
                c.setRequestProperty("Content-length", "0");
                c.setUseCaches(false);
                c.setAllowUserInteraction(false);
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
                c.connect();
                int status = c.getResponseCode();

                // 200 and 201 share the reading branch; any other status falls out of the switch
                // to the null return.
                switch (status) {
                    case 200:
                    case 201:
                        BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            // readLine strips line endings, so each line gets a newline back; a
                            // non-empty body therefore always ends with one.
                            sb.append(line + "\n");
                        }
                        br.close();
                        return sb.toString();
                }

            } catch (MalformedURLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } finally {
                // finally runs on every path, including after the body has been read for return,
                // so the connection is always disconnected.
                if (c != null) {
                    try {
                        c.disconnect();
                    } catch (Exception ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            return null;
        }
    }

}
