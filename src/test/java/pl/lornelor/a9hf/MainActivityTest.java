/*
 * Robolectric tests of MainActivity against the sample server from Host. Before each test, the
 * static item list is cleared and the test waits for the download to add all ten events. Tests
 * click tiles and drawer entries and check the intents they start. Map screens are driven with a
 * mocked GoogleMap and mocked static Maps factories. Other tests check the bands grid, the website
 * view, CircleTransform's pixels, the fragment, and dropping an event that has no markers.
 */
package pl.lornelor.a9hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import pl.lornelor.a9hf.picasso.CircleTransform;
import stubs.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private FestivalServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = Host.serve(Host.SAMPLE);
        // The static list outlives each test, so it is emptied first; otherwise the wait for 10
        // items could pass on the previous test's data.
        MainActivity.items.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sample file yields ten items once downloaded.
        Host.idleUntil(() -> MainActivity.items.size() == 10);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void startShowsTilesDrawerAndDownloadsTheEvents() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_menu_black_24dp, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        for (int id : new int[]{R.id.logo, R.id.logo2, R.id.logo3, R.id.logo4, R.id.logo5}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        assertTrue(drawer.getHeaderView(0).findViewById(R.id.avatar) != null);
        // Index 7 is the upcoming event; its image path is resolved against the server base, as
        // base + "uploads/event2.png".
        BandModel upcoming = MainActivity.items.get(7);
        assertEquals("Turniej rycerski", upcoming.getText());
        assertEquals(server.base("admin") + "uploads/event2.png", upcoming.getImage());
    }

    @Test
    public void tilesOpenTheirCategories() {
        int[] tiles = {R.id.logo, R.id.logo2, R.id.logo3, R.id.logo4};
        // The tiles map to data types in order: logo to 4, logo2 to 5, logo3 to 0 and logo4 to 6.
        int[] types = {4, 5, 0, 6};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Calendar2Activity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getIntExtra("dataType", -1));
        }
    }

    @Test
    public void menuIconOpensTheDrawerWhoseEntriesOpenTheirScreens() {
        List<Integer> drawerStates = new ArrayList<>();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                drawerStates.add(state);
            }
        });
        // A mocked item carrying android.R.id.home stands for the toolbar's menu icon; the drawer
        // then starts to settle open, recording exactly one state change.
        MenuItem home = mock(MenuItem.class);
        when(home.getItemId()).thenReturn(android.R.id.home);
        assertTrue(activity.onOptionsItemSelected(home));
        assertEquals(List.of(DrawerLayout.STATE_SETTLING), drawerStates);

        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        int[] entries = {R.id.drawer_zespoly, R.id.drawer_news, R.id.drawer_more, R.id.drawer_favs, R.id.drawer_inst,
                R.id.drawer_bramy, R.id.drawer_larp, R.id.drawer_gastro, R.id.drawer_sleep, R.id.drawer_sightseeing,
                R.id.drawer_sponsors, R.id.drawer_parkingi};
        String[] screens = {"BandsActivity", "NewsActivity", "Calendar2Activity 5", "Calendar2Activity 99",
                "Calendar2Activity 0", "Calendar2Activity 4", "Calendar2Activity 6", "Calendar2Activity 2",
                "Calendar2Activity 1", "Calendar2Activity 3", "SponsorsActivity", "MapsActivity"};
        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // getShortClassName starts with a dot for app classes, so substring(1) drops it; with
            // a dataType extra of 5 this gives "Calendar2Activity 5".
            String screen = intent.getComponent().getShortClassName().substring(1);
            if (intent.hasExtra("dataType")) screen += " " + intent.getIntExtra("dataType", -1);
            assertEquals(screens[i], screen);
        }
    }

    @Test
    public void mapTileMarksEachEventOfKindsZeroToSixWithCoordinates() {
        activity.findViewById(R.id.logo5).performClick();
        List<MarkerOptions> markers = new ArrayList<>();
        List<Float> hues = placeMarkers(shadowOf(activity).getNextStartedActivity(), markers);
        List<String> titles = new ArrayList<>();
        for (MarkerOptions m : markers) titles.add(m.getTitle());
        // Eight of the ten downloaded items get pins, in list order.
        assertEquals(List.of("Instalacja świetlna", "Dom Pielgrzyma", "Karczma", "Baszta Prochowa", "Brama pod Orłem",
                "Parada otwarcia", "Turniej rycerski", "Agenci Czasu"), titles);
        // One hue per pin in the same order; the seventh pin sits at latitude 53.3510 within 1e-9.
        assertEquals(List.of(210f, 240f, 180f, 120f, 300f, 30f, 30f, 0f), hues);
        assertEquals(53.3510, markers.get(6).getPosition().latitude, 1e-9);
    }

    @Test
    public void parkingEntryMarksTheParkingsAndTheirInfoWindowsOpenNothing() {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_parkingi, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The parking entry sets "simple", and its map has a single pin of hue 270.
        assertTrue(intent.getBooleanExtra("simple", false));
        List<MarkerOptions> markers = new ArrayList<>();
        List<Float> hues = placeMarkers(intent, markers);
        assertEquals("Parking Dworcowa", markers.get(0).getTitle());
        assertEquals(List.of(270f), hues);
    }

    /**
     * Opens MapsActivity with the intent, hands it a map as Google Play services would, collects the markers that it
     * places and returns their hues; then taps the first info window.
     */
    private List<Float> placeMarkers(Intent intent, List<MarkerOptions> markers) {
        List<Float> hues = new ArrayList<>();
        // The real fragment never delivers a map here, so onMapReady is called directly with a
        // mock below.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap map = mock(GoogleMap.class);
        Marker marker = mock(Marker.class);
        ArgumentCaptor<MarkerOptions> placed = ArgumentCaptor.forClass(MarkerOptions.class);
        // Every placed MarkerOptions is captured, and the same mock Marker is returned for each,
        // so setTag calls on it do no harm.
        when(map.addMarker(placed.capture())).thenReturn(marker);
        // The static factories are mocked only inside this block, which lets icon and camera
        // creation run without Play services; leaving the try closes both mocks.
        try (MockedStatic<BitmapDescriptorFactory> icons = mockStatic(BitmapDescriptorFactory.class);
             MockedStatic<CameraUpdateFactory> camera = mockStatic(CameraUpdateFactory.class)) {
            icons.when(() -> BitmapDescriptorFactory.defaultMarker(anyFloat())).thenAnswer(a -> {
                // Records each requested hue in call order; the null return serves as the icon.
                hues.add(a.getArgument(0));
                return null;
            });
            maps.onMapReady(map);
            // Confirms the camera was fitted to the marker bounds instead of left at its default.
            camera.verify(() -> CameraUpdateFactory.newLatLngBounds(any(), anyInt(), anyInt(), anyInt()));
        }
        markers.addAll(placed.getAllValues());
        ArrayList<MapMarker> poses = (ArrayList<MapMarker>) intent.getSerializableExtra("poses");
        // The tag is stubbed to the first entry, as setTag on a real marker would have kept it.
        when(marker.getTag()).thenReturn(poses.get(0));
        maps.onInfoWindowClick(marker);
        Intent detail = shadowOf(maps).getNextStartedActivity();
        // A simple map must start nothing; an event map must open DetailActivity.
        if (intent.getBooleanExtra("simple", false)) assertNull(detail);
        else assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        return hues;
    }

    @Test
    public void bandsAndNewsEntriesOpenTheDownloadedEventsAndTheWebsite() throws Exception {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_zespoly, 0);
        BandsActivity bands = Robolectric.buildActivity(BandsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // BandsActivity's content view is the RecyclerView it built in code, the first child of
        // the content frame.
        RecyclerView grid = (RecyclerView) ((ViewGroup) bands.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        Host.idleUntil(() -> grid.getChildCount() > 0);
        assertEquals("Instalacja świetlna", ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString());
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(bands).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.drawer_news, 0);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) news.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.festival.example/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarTransformCropsToACircle() throws Exception {
        ImageView avatar = new ImageView(activity);
        Picasso.get().load(server.base("admin") + "uploads/event1.png").transform(new CircleTransform()).into(avatar);
        Host.idleUntil(() -> avatar.getDrawable() != null);
        Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The sample image's shorter side is 80 px, giving a circle of radius 40 centred at (40,
        // 40). The corners (0, 0) and (79, 79) fall outside it and stay transparent, while the
        // centre is opaque.
        assertEquals(80, round.getWidth());
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(0, Color.alpha(round.getPixel(79, 79)));
        assertEquals(255, Color.alpha(round.getPixel(40, 40)));
    }

    @Test
    public void fragmentShowsItsLayout() {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof MainActivityFragment);
        assertTrue(fragment.getView().isShown());
    }

    @Test
    public void eventWithoutMarkersIsDropped() throws Exception {
        server.stop();
        // The regex drops the first empty markers entry, with brackets escaped because this is a
        // regex. The event losing its markers key is then left out, giving 9 items; the list now
        // starts at "Dom Pielgrzyma".
        server = Host.serveSample(", \"markers\": \\[\\]", "");
        // Emptied again so that only the new activity's download is counted.
        MainActivity.items.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idleUntil(() -> MainActivity.items.size() == 9);
        assertEquals(9, MainActivity.items.size());
        assertEquals("Dom Pielgrzyma", MainActivity.items.get(0).getText());
    }
}
