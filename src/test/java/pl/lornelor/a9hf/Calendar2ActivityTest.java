/*
 * Robolectric tests of Calendar2Activity, run against a local festival server that Host starts
 * before each test and stops after it. Each test opens the screen with a "dataType" extra, waits
 * for the download and the rows, then checks the row text and colours, the scroll to the first
 * upcoming event, the intro dialog, the favourite hearts, and navigation. scrolledTo is shared
 * state, written by the recording layout manager that open installs.
 */
package pl.lornelor.a9hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class Calendar2ActivityTest {

    private FestivalServer server;
    /**
     * -1 means no scrollToPosition call has been recorded.
     */
    private int scrolledTo = -1;

    @Before
    public void serve() throws Exception {
        // Besides starting the server, Host.serve points both activities' static SERVER_URL fields
        // at it and registers Picasso's provider.
        server = Host.serve(Host.SAMPLE);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Calendar2Activity open(int dataType, int rows) throws Exception {
        return open(dataType, rows, true);
    }

    /**
     * Starts the screen as the home screen's tiles do and ends its enter animation after its download, or, as is usual
     * on a phone, before it.
     */
    private Calendar2Activity open(int dataType, int rows, boolean downloadFirst) throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        // When the download should come second, AsyncTask work is queued in downloads instead of
        // running, so it runs only after the enter animation ends, as usually happens on a phone.
        if (!downloadFirst) ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Calendar2Activity.class).putExtra("dataType", dataType);
        Calendar2Activity activity = Robolectric.buildActivity(Calendar2Activity.class, intent).setup().get();
        // This is the activity's own list reached by reflection, so the lambda below sees it grow
        // as the download fills it.
        List<BandModel> items = ReflectionHelpers.getField(activity, "items");
        if (downloadFirst) Host.idleUntil(() -> items.size() == rows);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Installed after setup so every scrollToPosition call is recorded; a single column makes
        // adapter positions match rows.
        recycler.setLayoutManager(new GridLayoutManager(activity, 1) {
            @Override
            public void scrollToPosition(int position) {
                scrolledTo = position;
                super.scrollToPosition(position);
            }
        });
        // Called directly to end the enter animation at the moment each case needs.
        activity.onEnterAnimationComplete();
        // With downloadFirst this list is empty; otherwise it runs the queued download now.
        downloads.forEach(Runnable::run);
        // Waits until every expected row is laid out, so row() finds a view holder for each
        // position.
        Host.idleUntil(() -> recycler.getChildCount() == rows);
        return activity;
    }

    private static RecyclerView.ViewHolder row(Calendar2Activity activity, int position) {
        // Gives null for a position that is not laid out.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    /** Rebinds the second row, as scrolling does, and gives the drawable that its heart then shows. */
    private static int rebindHeart(Calendar2Activity activity) {
        ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().notifyItemChanged(1);
        // A second of looper time lets the rebind run before the heart is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getCreatedFromResId gives the drawable resource id the image was inflated from, which
        // tells the filled heart from the empty one.
        return shadowOf(((ImageView) row(activity, 1).itemView.findViewById(R.id.addfav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheEventsOfItsTypeGreyingPastOnesAndScrollsToTheFirstUpcoming() throws Exception {
        // In the sample, data type 5 has two events: row 0 is past and shown grey, row 1 is
        // upcoming and shown red, so the list scrolls to 1.
        Calendar2Activity activity = open(5, 2);
        ImageView image = row(activity, 1).itemView.findViewById(R.id.image);
        TextView past = row(activity, 0).itemView.findViewById(R.id.text);
        TextView name = row(activity, 1).itemView.findViewById(R.id.text);
        assertEquals("Parada otwarcia", past.getText().toString());
        assertEquals(Color.rgb(100, 100, 100), past.getCurrentTextColor());
        assertEquals("Turniej rycerski", name.getText().toString());
        assertEquals(Color.rgb(184, 30, 49), name.getCurrentTextColor());
        assertEquals("Wydarzenia", ((TextView) row(activity, 1).itemView.findViewById(R.id.categoryTxt)).getText().toString());
        assertEquals("Błonia\n15:00", ((TextView) row(activity, 1).itemView.findViewById(R.id.text2)).getText().toString());
        ImageView heart = row(activity, 1).itemView.findViewById(R.id.addfav);
        assertEquals(R.drawable.ic_favorite_transparent_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(1, scrolledTo);
        Host.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        scrolledTo = -1;
        // Same screen, but the download finishes after the animation; the scroll must still land
        // on row 1.
        open(5, 2, false);
        assertEquals(1, scrolledTo);
    }

    @Test
    public void eventWithAnUnreadableDateIsListedAsNotPast() throws Exception {
        server.stop();
        // Replaces the first matching date with unparseable text. That row is then not greyed, yet
        // it is not taken as upcoming either, so nothing scrolls and scrolledTo stays -1.
        server = Host.serveSample("2030-06-21 15:00:00", "wkrótce");
        Calendar2Activity activity = open(5, 2);
        assertEquals(Color.rgb(184, 30, 49), ((TextView) row(activity, 1).itemView.findViewById(R.id.text)).getCurrentTextColor());
        assertEquals(-1, scrolledTo);
    }

    @Test
    public void introDialogShowsOncePerDataType() throws Exception {
        // The first open of type 4 shows the intro, a second open shows no new dialog, and type 0
        // shows its own, giving a total of 2.
        open(4, 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        open(4, 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        open(0, 1);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void heartTogglesTheFavouriteWhichTheFavouritesScreenLists() throws Exception {
        Calendar2Activity activity = open(5, 2);
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        ImageView heart = row(activity, 1).itemView.findViewById(R.id.addfav);
        heart.performClick();
        // The favourite is stored as the event id "8" in the "calendarfavs" string set of the
        // package-named preferences.
        assertEquals(Set.of("8"), preferences.getStringSet("calendarfavs", null));
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Kliknięcie w serduszko"));
        assertEquals(R.drawable.ic_favorite_black_24dp, rebindHeart(activity));

        // Data type 99 lists only the favourites, here the single event just added.
        Calendar2Activity favourites = open(99, 1);
        assertEquals("Turniej rycerski", ((TextView) row(favourites, 0).itemView.findViewById(R.id.text)).getText().toString());

        heart.performClick();
        // Removing the last favourite removes the key entirely, rather than leaving an empty set.
        assertFalse(preferences.contains("calendarfavs"));
        assertEquals(R.drawable.ic_favorite_transparent_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_favorite_transparent_24dp, rebindHeart(activity));
        heart.performClick();
        // Add, remove, then add again yields one toast in all, so the hint is shown only on the
        // first add.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void rowOpensTheEventsDetails() throws Exception {
        Calendar2Activity activity = open(5, 2);
        row(activity, 1).itemView.performClick();
        // The intent from the row tap is fed to a real DetailActivity to check that the event
        // arrives intact.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Turniej rycerski", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Pokazy walk.", ((TextView) detail.findViewById(R.id.description)).getText().toString());
        ImageView image = detail.findViewById(R.id.image);
        Host.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void drawerHomeBackAndFab() throws Exception {
        Calendar2Activity activity = open(5, 2);
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Home starts MainActivity with exactly CLEAR_TOP and keeps this screen open; other
        // entries, like gastro (type 2), finish it.
        drawer.getMenu().performIdentifierAction(R.id.drawer_home, 0);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertFalse(activity.isFinishing());

        drawer.getMenu().performIdentifierAction(R.id.drawer_gastro, 0);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("dataType", -1));
        assertTrue(activity.isFinishing());

        // Under Robolectric navigateUpFromSameTask starts nothing; it throws where the manifest names no parent.
        activity.onBackPressed();
        // This reads the parent the manifest declares, the target of the back navigation.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());

        activity.findViewById(R.id.fab).performClick();
        // The snackbar animates in, so its text view exists only after the looper has run.
        Host.idleUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("FAB Clicked", ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
