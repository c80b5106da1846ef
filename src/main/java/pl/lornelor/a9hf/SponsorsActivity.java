/*
 * Shows a two-column grid of 34 image entries, each carrying an outbound address, next to a
 * JavaScript-enabled web view and a navigation drawer. onCreate builds the views and fills items.
 * The adapter is attached in onEnterAnimationComplete, or directly in onCreate below Lollipop,
 * where the platform does not call that callback. Tapping a grid entry opens its address with an
 * ACTION_VIEW intent. Drawer items start other screens. Back navigates up to the parent activity
 * instead of popping the stack.
 */
package pl.lornelor.a9hf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to display sponsors.
 */

public class SponsorsActivity extends AppCompatActivity implements  RecyclerViewAdapter.OnItemClickListener {


    /**
     * Holds the activity itself so the anonymous drawer listener can build intents.
     */
    private Context context;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Filled once in onCreate; every adapter made by setRecyclerAdapter keeps a reference to this
     * same list.
     */
    private List<BandModel> items = new ArrayList<>();

    private RecyclerView recyclerView;
       @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsors);
        context = this;


        // initRecyclerView must run before any setRecyclerAdapter call, because that method uses
        // the recyclerView field.
        initRecyclerView();
        initToolbar();
        setupDrawerLayout();


        // Loads a fixed remote page with JavaScript enabled; the page is independent of the grid
        // below it.
        WebView web = findViewById(R.id.webview);
        WebSettings websettings = web.getSettings();
        websettings.setJavaScriptEnabled(true);
        web.loadUrl("https://www.festival.example/partnerzy-app.php");

        // Below API 21 onEnterAnimationComplete never runs, so the adapter is attached here,
        // before the loop fills the list that the adapter shares.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            setRecyclerAdapter(recyclerView);
        }

      // i runs from 0 to 33 inclusive, giving 34 entries. Each index selects one address in the
      // switch and the drawable p(i+1), so i=0 pairs with p1 and i=33 with p34; the order of the
      // cases must match the numbering of the drawables.
      for (int i=0; i<=33; i++) {
         String link = "";
        switch(i) {
           case 0:
               link = "https://kujawsko-pomorskie.pl";
               break;
           case 1:
               link = "https://chelmno.pl/pl/";
               break;
           case 2:
               link = "http://www.powiat-chelmno.pl";
               break;
           case 3:
               link = "http://bip.chelmno.ug.gov.pl/artykuly/503/aktualnosci";
               break;
           case 4:
               link = "https://www.swiecie.eu";
               break;
           case 5:
               link = "https://www.csw.pl";
               break;
           case 6:
               link = "http://www.lgdchelmno.pl";
               break;
           case 7:
               link = "https://soswchelmno.pl";
               break;
           case 8:
               link = "http://www.wnmpchelmno.pl";
               break;
           case 9:
               link = "https://www.facebook.com/Teatr-Agrafka-518003821697868";
               break;
           case 10:
               link = "https://www.facebook.com/Chorągiew-Ziemi-Chełmińskiej-248448528657749";
               break;
           case 11:
               link = "https://www.muzeumchelmno.pl/index.php/fundacja-mzch";
               break;
          case 12:
              link = "https://www.facebook.com/Stary-Spichrz-Restauracja-Noclegi-183272948481976/";
              break;
          case 13:
              link = "https://www.booking.com/hotel/pl/apartamenty-w-sercu-chelmna.pl.html";
              break;

              case 14:
           link="https://www.partybox.pl";
           break;
              case 15:
           link="https://adrianafurniture.com/pl/";
           break;
              case 16:
           link="https://cnieruchomosci.pl";
           break;
              case 17:
           link="http://www.bstorun.pl";
           break;
              case 18:
           link="https://www.bgzbnpparibas.pl/klienci-indywidualni";
           break;
              case 19:
           link="https://www.arpol.com.pl/salon";
           break;
              case 20:
           link="http://www.packman.pl";
           break;
              case 21:
           link="https://luminosfera.pl";
           break;
              case 22:
           link="http://bart-packaging.pl";
           break;
              case 23:
           link="https://www.facebook.com/czaschelmna";
           break;
              case 24:
           link="http://www.czasswiecia.pl";
           break;
              case 25:
           link="http://www.nowosci.com.pl";
           break;
              case 26:
           link="http://www.expressbydgoski.pl";
           break;
              case 27:
           link="http://bydgoszcz.tvp.pl";
           break;
              case 28:
           link="https://www.facebook.com/chelmno.mmsstudio/";
           break;
              case 29:
           link="https://www.rmfclassic.pl";
           break;
              case 30:
           link="http://bydgoszcz.eska.pl";
           break;
              case 31:
           link="http://www.radiopik.pl";
           break;
              case 32:
           link="http://www.e-teatr.pl/pl/index.html";
           break;
              case 33:
           link="http://www.chillitorun.pl";
           break;

    }
           // Builds an android.resource URI for the drawable, which Picasso loads in the adapter.
           // Apart from the image URI and the link, every argument is an empty string, zero or
           // null.
           BandModel placeholder = new BandModel(0, 0, "", "android.resource://" + getPackageName() + "/drawable/p" +Integer.toString(i+1),
                   "", "", "", "", link, "",
                   "", null, null);
           items.add(placeholder);
       }

    }

     @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        // Creates a fresh adapter on each call, then runs the RecyclerView's layout animation on
        // its next layout pass.
        setRecyclerAdapter(recyclerView);
        recyclerView.scheduleLayoutAnimation();

    }



    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Replaces the up arrow with a menu icon; tapping it arrives in onOptionsItemSelected
            // as android.R.id.home.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

         // Highlights this screen's entry when the drawer opens.
         navigationView.setCheckedItem(R.id.drawer_sponsors);



        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each id is tested separately and at most one can match. FLAG_ACTIVITY_CLEAR_TOP
                // brings an existing MainActivity in the task forward and clears the activities
                // above it, whereas the other branches push a new activity.
                if (menuItem.getItemId() == R.id.drawer_home) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SponsorsActivity.this.startActivity(intent);

                }
                if (menuItem.getItemId() == R.id.drawer_zespoly) {
                    Intent intent = new Intent(context, BandsActivity.class);
                    SponsorsActivity.this.startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_news) {
                    Intent intent = new Intent(context, NewsActivity.class);
                    SponsorsActivity.this.startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_more) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    // Several drawer items open Calendar2Activity; only the dataType extra differs
                    // (5, 99, 0, 4, 6, 2, 1, 3), and each value is passed as it stands.
                    intent.putExtra("dataType", 5);
                    SponsorsActivity.this.startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_favs) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 99);
                    SponsorsActivity.this.startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_inst) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 0);
                    SponsorsActivity.this.startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_bramy) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 4);
                    SponsorsActivity.this.startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.drawer_larp) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 6);
                    SponsorsActivity.this.startActivity(intent);
                }if (menuItem.getItemId() == R.id.drawer_gastro) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 2);
                    SponsorsActivity.this.startActivity(intent);
                }if (menuItem.getItemId() == R.id.drawer_sleep) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 1);
                    SponsorsActivity.this.startActivity(intent);
                }if (menuItem.getItemId() == R.id.drawer_sightseeing) {
                    Intent intent = new Intent(context, Calendar2Activity.class);
                    intent.putExtra("dataType", 3);
                    SponsorsActivity.this.startActivity(intent);
                }

                // Runs for every item, including ones with no branch such as drawer_sponsors, so
                // picking the current screen only closes the drawer.
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }


     public void sponsorClicked(View view){
        switch(view.getId()){

         }
     }


    private void initRecyclerView() {
            this.recyclerView = findViewById(R.id.recycler);
            // Two columns per row.
            this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

    }

    private void setRecyclerAdapter(RecyclerView recyclerView) {
        // nonsquare true selects item_recycler_nonsq, and this activity receives the clicks.
        RecyclerViewAdapter mAdapter = new RecyclerViewAdapter(items, true);
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button opens the drawer from the start edge rather than navigating up.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, BandModel obj) {
        Intent intent = null;


         // An empty link leaves intent null, so the tap does nothing; otherwise the system chooses
         // an app for the parsed URI.
         if (!obj.getLink().equals("")) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getLink()));

        if (intent != null) {
            startActivity(intent);

        }
    }

     @Override
    public void onBackPressed() {
        // Goes to the parent activity declared for this screen rather than just finishing it.
        NavUtils.navigateUpFromSameTask(this);
    }

     /**
      * Required by the interface; favourite taps have no effect on this screen.
      */
     @Override
     public void onAddFavClick(View view, BandModel obj) {
         // ignore
     }
}
