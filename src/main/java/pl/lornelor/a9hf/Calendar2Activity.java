/*
 * Lists festival items of one category, or the user's favourites, downloaded as JSON from the
 * server. The category comes from the "dataType" intent extra: values 0 to 6 select items whose
 * type matches, and 99 selects items whose id is among the favourite ids kept in
 * SharedPreferences. onCreate loads the favourites, starts GetEventsTask and builds the views. The
 * task's onPostExecute refills the shared items list, and onEnterAnimationComplete attaches the
 * adapter and scrolls to the first upcoming item. Toggling a heart rewrites the favourites set,
 * and drawer entries restart this screen with another dataType.
 */
package pl.lornelor.a9hf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.lornelor.a9hf.picasso.CircleTransform;

public class Calendar2Activity extends MainActivity implements RecyclerViewAdapter.OnItemClickListener {

    public static final String AVATAR_URL = "http://lorempixel.com/200/200/people/1/";
    // This screen's server base: the events API and the uploads folder lie under it.
    public static String SERVER_URL = "https://www.lornelor.pl/9hfadmin/";

    /**
     * Set to this activity so the anonymous drawer listener can build intents with it.
     */
    private Context context;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View content;
    private RecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Rows for the current dataType, rebuilt by each GetEventsTask run and handed to every adapter
     * that setRecyclerAdapter creates.
     */
    private List<BandModel> items = new ArrayList<>();
    private List<BandModel> allItems = new ArrayList<>();
    private SharedPreferences mSharedPreferences;
    /**
     * Kept only for this activity instance, so the favourites hint toast can appear again after
     * the screen is recreated.
     */
    private boolean favTextShown = false;
    /**
     * Favourite item ids as integers, mirrored to the "calendarfavs" string set in preferences by
     * onAddFavClick.
     */
    private ArrayList<Integer> calendarFavs = new ArrayList<>();

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        //Our local database
        mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        //Intent used to hold the var different for each Body
        int datatype = getIntent().getIntExtra("dataType",0);

        //Get our favorites from the SharedPrefs
        Set<String> favs = mSharedPreferences.getStringSet("calendarfavs", null);

        // getStringSet returns the null default when no favourite was ever saved, and
        // onAddFavClick removes the key once the last favourite goes, so both cases leave
        // calendarFavs empty.
        if(favs!= null && !favs.isEmpty()){
            //First lets clear our List so no duplicates
            calendarFavs.clear();

            //Now lets add each from SharedPrefs to the above.
            for (String thisFav : favs){
                // Only onAddFavClick writes this set, and it stores the decimal form of int ids,
                // so each entry parses back to the same id.
                calendarFavs.add(Integer.valueOf(thisFav));
            }
        }

        //Launch the GetEventsTask
        new GetEventsTask().execute(SERVER_URL + "api/getevents.php?v=2",Integer.toString(datatype));

        String alerttitle = "";
        String alertbody = "";

        // Picks the first-run dialog text for the category; any dataType not listed leaves both
        // title and message empty.
        if(datatype==0) {
            alerttitle="Instalacje";
            alertbody="Dowiedz się więcej o instalacjach realizowanych w trakcie Festiwalu.";
        }
        if(datatype==1) {
            alerttitle="Noclegi";
            alertbody="Tu znajdziesz informacje o bazie noclegowej.";
        }
        if(datatype==2) {
            alerttitle="Gastronomia";
            alertbody="Poznaj lokalizacje punktów kulinarnych.";
        }
        if(datatype==3) {
            alerttitle="Atrakcje Chełmna";
            alertbody="Sprawdź, czym jeszcze Chełmno może Cię zaskoczyć.";
        }
        if(datatype==4) {
            alerttitle="Bramy Czasu";
            alertbody="Odkryj unikalną przestrzeń miejskich podwórek ukrytych za bramami chełmińskich kamienic.";
        }
        if(datatype==5) {
            alerttitle="Wydarzenia";
            alertbody="Tu dowiesz się wszystkiego o wydarzeniach festiwalowych.";
        }
        if(datatype==6) {
            alerttitle="LARP";
            alertbody="Zostań Agentem Czasu i zmień bieg historii, biorąc udział w grze miejskiej.";
        }
        if(datatype==99) {
            alerttitle="Ulubione";
            alertbody="Stwórz własną przestrzeń festiwalową, klikając serduszka na kafelkach.";
        }

        // The content view must be set before the helpers below look up their views by id.
        setContentView(R.layout.activity_calendar2);
        initRecyclerView();
        initFab();
        initToolbar();
        setupDrawerLayout();

        content = findViewById(R.id.content);

        // navigationView is only assigned in setupDrawerLayout, so the header lookup has to follow
        // that call.
        View header = navigationView.getHeaderView(0);
        ImageView avatar = header.findViewById(R.id.avatar);
        Picasso.get()
                .load(AVATAR_URL)
                .transform(new CircleTransform()) // mind proper order
                .into(avatar);

        // onEnterAnimationComplete is an API 21 callback, so on older devices the adapter is
        // attached here instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setRecyclerAdapter(recyclerView);
        }

        //Dialog, shown only once per data type
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alertbody)
                .setTitle(alerttitle)
                .setNeutralButton("Pokaż!", null);

        AlertDialog dialog = builder.create();

        // The key is per category, for example "dialog5" for dataType 5. The flag is written
        // before show, so the dialog appears once per category even if the screen is closed at
        // once.
        if (!mSharedPreferences.getBoolean("dialog"+Integer.toString(datatype), false)) {
            mSharedPreferences.edit().putBoolean("dialog"+Integer.toString(datatype), true).apply();
                dialog.show();
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // A new adapter is built over items each time this runs, which happens after the system's
        // enter animation and again from onPostExecute on API 21 and later.
        setRecyclerAdapter(recyclerView);
        recyclerView.scheduleLayoutAnimation();

        int upcoming = -1;
        for (BandModel bandModel : items){
            if(upcoming==-1) {
                // Only the first event dated after now is taken; later matches are ignored because
                // upcoming is no longer -1. An event whose date did not parse is skipped.
                if (bandModel.getDate() != null && bandModel.getDate().after(Calendar.getInstance().getTime())) {
                    Log.v("UPCOMING", "Found: " + bandModel.getText());
                    upcoming = items.indexOf(bandModel);
                }
            }
        }
        // Index 0 is already at the top, and -1 means no item lies in the future, so only a
        // positive index scrolls. For example, with items dated yesterday, tomorrow and next week,
        // upcoming is 1 and the list scrolls to the second row.
        if(upcoming>0) {
            recyclerView.scrollToPosition(upcoming);
        }

        Log.v("UPCOMING","First upcoming: "+Integer.toString(upcoming));
    }

    private class GetEventsTask extends AsyncTask<String, Integer, String> {

        /**
         * Written in doInBackground on the worker thread and read in onPostExecute, which
         * AsyncTask runs after doInBackground returns.
         */
        int datatype;

        @Override
        protected String doInBackground(String... urls) {
            datatype = Integer.parseInt(urls[1]);

            // Waits at most 10000 ms for the connection and 10000 ms for each read; a failure
            // yields null instead of throwing.
            String json = getJSON(urls[0],10000);

            Log.d("JSON",String.valueOf(json));

            return json;
        }

        @Override
        protected void onPostExecute(String result) {

            // Cleared before parsing, so a failed download or bad JSON leaves an empty list rather
            // than stale rows.
            items.clear();
            try {

                final JSONObject json = new JSONObject(result);
                // A missing "events" array throws and lands in the outer catch, so no row is
                // added.
                JSONArray eventsarray = json.getJSONArray("events");

                for(int i=0; i<eventsarray.length(); i++) {

                    JSONObject eachEvent = eventsarray.getJSONObject(i);
                    Log.v("JSON", eachEvent.toString());

                    //Setting variables
                    try{
                        final int id = eachEvent.getInt("id");

                        final int type = eachEvent.getInt("type");

                        // Html.fromHtml turns tags and entities into styled text, and toString
                        // keeps only the plain characters.
                        final String name = Html.fromHtml(eachEvent.getString("name")).toString();
                        final String date = eachEvent.getString("date");
                        final String date2 = eachEvent.getString("date2");

                        final String text1 = Html.fromHtml(eachEvent.getString("short1")).toString();
                        final String text2 = Html.fromHtml(eachEvent.getString("short2")).toString();
                        final String text3 = Html.fromHtml(eachEvent.getString("short3")).toString();

                        final String desc = Html.fromHtml(eachEvent.getString("desc")).toString();
                        final String link = Html.fromHtml(eachEvent.getString("link")).toString();

                        final String lat = eachEvent.getString("lat");
                        final String lng = eachEvent.getString("lng");

                        final String image = eachEvent.getString("image");

                        Date parseddate = null;

                        // No locale is given, so parsing uses the device's default locale and time
                        // zone; a value in the form "yyyy-MM-dd HH:mm:ss" is expected in "date2".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        try {
                            // An unparseable date2 leaves parseddate null, and
                            // onEnterAnimationComplete then never picks this item as upcoming.
                            parseddate = sdf.parse(date2);
                        } catch (ParseException e){

                        }

                        //Markers of the event
                        try {
                            // The markers array is read inside the same try as items.add, so an
                            // event with no "markers" array or a marker missing a field is dropped
                            // from the list entirely.
                            final ArrayList<HFMarker> markers = new ArrayList<>();

                            JSONArray markersarray = eachEvent.getJSONArray("markers");

                            for (int j = 0; j < markersarray.length(); j++) {
                                Log.v("HFMARKER", "found for: "+Integer.toString(id));

                                JSONObject eachMarker = markersarray.getJSONObject(j);

                                String mtitle = eachMarker.getString("marker_title");
                                String msubtitle = eachMarker.getString("marker_subtitle");
                                String mlat = eachMarker.getString("marker_lat");
                                String mlng = eachMarker.getString("marker_lng");

                                HFMarker hfmarker = new HFMarker(mtitle, msubtitle, mlat, mlng);
                                markers.add(hfmarker);
                            }


                        // A category screen keeps items whose type equals the dataType. The
                        // favourites screen (99) keeps items whose id was hearted, whatever their
                        // type. Both build the image URL from the server base plus "uploads/" plus
                        // the file name.
                        if (datatype != 99) {
                            if (type == datatype) {
                                items.add(new BandModel(id,
                                        type,
                                        name,
                                        SERVER_URL + "uploads/" + image,
                                        text1,
                                        text2,
                                        text3,
                                        desc,
                                        link,
                                        lat,
                                        lng,
                                        parseddate,
                                        markers));
                            }
                        } else {
                            if (calendarFavs.contains(id)) {
                                items.add(new BandModel(id,
                                        type,
                                        name,
                                        SERVER_URL + "uploads/" + image,
                                        text1,
                                        text2,
                                        text3,
                                        desc,
                                        link,
                                        lat,
                                        lng,
                                        parseddate,
                                        markers));
                            }
                        }

                        } catch (Exception e) {
                            Log.e("JSONIN", e.getLocalizedMessage());
                        }

                    } catch (Exception e){
                        // Catches a missing or mistyped required field such as id or name; only
                        // that event is skipped, and the loop goes on with the next one.
                        Log.e("JSONIN", e.getLocalizedMessage());
                    }
                }

                // Refreshes the adapter that was attached before this point; the rows come from
                // the items list filled above.
                adapter.notifyDataSetChanged();
                // The adapter is set, so the enter animation has ended: search the downloaded items
                // for the first upcoming event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) onEnterAnimationComplete();

            } catch (Exception e) {
                // Any failure above, including a null result from getJSON, is only logged, and the
                // list stays as cleared at the start.
                Log.e("JSON", e.getLocalizedMessage());
            }

            super.onPostExecute(result);
        }

        /**
         * Returns the whole response body, each line ending in a newline, for status 200 or 201.
         * Any other status, a bad URL or an I/O error returns null.
         */
        public String getJSON(String url, int timeout) {
            HttpURLConnection c = null;
            try {
                URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.setRequestProperty("Content-length", "0");
                c.setUseCaches(false);
                c.setAllowUserInteraction(false);
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
                c.connect();
                int status = c.getResponseCode();

                // Statuses other than 200 and 201 fall through the switch without reading the body
                // and reach the final return null.
                switch (status) {
                    case 200:
                    case 201:
                        BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line+"\n");
                        }
                        br.close();
                        return sb.toString();
                }

            } catch (MalformedURLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } finally {
                // The finally block also runs after the return inside the switch, so the
                // connection is disconnected on every path once it was opened.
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

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler);
        // A grid with a span count of 1 lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
    }

    private void setRecyclerAdapter(RecyclerView recyclerView) {
        // Row clicks and heart clicks on this adapter call back into onItemClick and onAddFavClick
        // of this activity.
        adapter = new RecyclerViewAdapter(items, R.layout.item_calendar);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initFab() {
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // content is assigned in onCreate after initFab runs, but a click can only come
                // once onCreate has finished, by which time it is set.
                Snackbar.make(content, "FAB Clicked", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is replaced by a menu icon, and onOptionsItemSelected opens the drawer
            // for android.R.id.home instead of navigating up.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        // The drawer_zespoly entry is shown as checked whichever category this instance shows.
        navigationView.setCheckedItem(R.id.drawer_zespoly);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int id = menuItem.getItemId();
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task and
                // removes the activities above it.
                if (id == R.id.drawer_home) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                if (id == R.id.drawer_zespoly ) {
                    Intent intent = new Intent(context, BandsActivity.class);
                    startActivity(intent);
                }
                if (id == R.id.drawer_news) {
                    Intent intent = new Intent(context, NewsActivity.class);
                    startActivity(intent);
                }

                // Each entry that reopens this screen finishes the current instance first, so
                // switching categories does not stack copies. The mapping is: more to 5, favs to
                // 99, inst to 0, bramy to 4, larp to 6, gastro to 2, sleep to 1 and sightseeing to
                // 3.
                if (id == R.id.drawer_more) {
                    finish();
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType",5);
                    startActivity(intent);
                }

                if (id == R.id.drawer_favs) {
                    finish();
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType",99);
                    startActivity(intent);
                }

                if (id == R.id.drawer_inst) {
                    finish();
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType",0);
                    startActivity(intent);
                }

                if (id == R.id.drawer_bramy) {
                    finish();
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType",4);
                    startActivity(intent);
                }

                if (id == R.id.drawer_larp) {
                    finish();
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType",6);
                    startActivity(intent);
                }

                // Like home, bands and news, this entry starts another screen and keeps this one
                // in the back stack.
                if (id == R.id.drawer_sponsors) {
                    Intent intent = new Intent(context, SponsorsActivity.class);
                    startActivity(intent);
                }

                if (id == R.id.drawer_gastro) {
                    finish();
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType",2);
                    startActivity(intent);
                }

                if (id == R.id.drawer_sleep) {
                    finish();
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType",1);
                    startActivity(intent);
                }

                if (id == R.id.drawer_sightseeing) {
                    finish();
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType",3);
                    startActivity(intent);
                }
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                // Returning true tells NavigationView to show the item as selected.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(View view, BandModel band) {
        // Hands the clicked row's R.id.image view to DetailActivity together with the row's model.
        DetailActivity.navigate(Calendar2Activity.this, view.findViewById(R.id.image), band);
    }

    @Override
    public void onAddFavClick(View view, BandModel band) {

        // The heart image is flipped right away from the in-memory list; preferences are saved
        // below in the same call.
        if (calendarFavs.contains(band.getId())){
            // Removing through a singleton collection matches the id by value, while a remove call
            // with an int argument would treat the id as a list index.
            calendarFavs.removeAll(Collections.singleton(band.getId()));
            ((ImageView)view).setImageResource(R.drawable.ic_favorite_transparent_24dp);
        } else {
            // The explanatory toast appears only for the first heart added in this activity
            // instance.
            if(favTextShown == false) {
                Toast.makeText(getApplicationContext(),"Kliknięcie w serduszko powoduje zapisanie wybranej pozycji do listy ulubionych dostępnej z menu po lewej stronie.", Toast.LENGTH_LONG).show();
                favTextShown = true;
            }

            calendarFavs.add(band.getId());
            ((ImageView)view).setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // The set is rebuilt from scratch instead of editing the one getStringSet returned, which
        // Android forbids. When the list is empty the key is removed, so onCreate later reads
        // null.
        if (calendarFavs.size() > 0){
            Set<String> stringSet = new HashSet<>();
            for( int fav : calendarFavs ){
                stringSet.add(String.valueOf(fav));
            }
            editor.putStringSet("calendarfavs",stringSet);
        } else {
            editor.remove("calendarfavs");
        }

        // commit writes synchronously on the main thread, so the favourites are on disk before
        // this handler returns.
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        // Back goes up to the parent declared for this activity rather than popping the back
        // stack, which matters because category switches finish the previous instance.
        NavUtils.navigateUpFromSameTask(this);
    }
}
