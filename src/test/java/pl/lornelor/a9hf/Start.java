/*
 * Runs the app against a local FestivalServer fed Host.SAMPLE and prints what it shows instead of
 * asserting anything. The server is started first so that it is listening when MainActivity is set
 * up. The static MainActivity.items list is polled until the download fills it.
 * Calendar2Activity's rows are read through reflection from its field named items. The server is
 * stopped at the end.
 */
package pl.lornelor.a9hf;

import android.view.Menu;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.FestivalServer;

/**
 * The program's start (not a test; the test run leaves it out): serves the sample events through the festival
 * server's stand-in, starts MainActivity as Android would, waits for its download and prints what it shows, then
 * opens the Wydarzenia tile's category screen and prints its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        FestivalServer server = Host.serve(Host.SAMPLE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // items is static, so it can be read without holding the activity's instance.
        Host.idleUntil(() -> !MainActivity.items.isEmpty());

        System.out.println("Home screen tiles:");
        ViewGroup tiles = activity.findViewById(R.id.content);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Only children with a content description are printed, so tiles without one are
            // skipped.
            if (tiles.getChildAt(i).getContentDescription() != null) System.out.println("  " + tiles.getChildAt(i).getContentDescription());
        }
        System.out.println("Drawer:");
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) System.out.println("  " + drawer.getItem(i).getTitle());
        System.out.println("Downloaded events (" + MainActivity.SERVER_URL + "api/getevents.php):");
        for (BandModel event : MainActivity.items) {
            System.out.println("  " + event.getId() + " kind " + event.getKind() + ": " + event.getText() + ", " + event.getDate()
                    + ", " + event.getCategory() + ", " + event.getLine1() + ", " + event.getLat() + " " + event.getLng());
        }

        activity.findViewById(R.id.logo2).performClick();
        // The intent that the click started is passed in, so Calendar2Activity gets the same
        // extras as a real launch.
        Calendar2Activity category = Robolectric.buildActivity(Calendar2Activity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        List<BandModel> rows = ReflectionHelpers.getField(category, "items");
        // The wait polls the list object captured just above.
        Host.idleUntil(() -> !rows.isEmpty());
        category.onEnterAnimationComplete();
        System.out.println("The tile Wydarzenia lists (" + Calendar2Activity.SERVER_URL + "api/getevents.php?v=2):");
        for (BandModel event : rows) System.out.println("  " + event.getText() + ", " + event.getLine1() + ", " + event.getLine2());
        // stop(0) closes the server without a grace period for pending exchanges.
        server.stop();
    }
}
