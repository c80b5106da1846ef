/*
 * Robolectric tests for SponsorsActivity, each calling Host.startProviders before building the
 * activity. The first checks that the WebView loads the partners page with JavaScript on, and that
 * the sponsor grid appears once the enter animation is reported done. It then waits for the first
 * tile and its image, and checks that a click opens the tile's link. The second test drives the
 * navigation drawer and checks which activity Back leads to.
 */
package pl.lornelor.a9hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SponsorsActivityTest {

    @Test
    public void showsPartnersPageAndSponsorGridWhoseTilesOpenTheirLinks() throws Exception {
        Host.startProviders();
        SponsorsActivity activity = Robolectric.buildActivity(SponsorsActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://www.festival.example/partnerzy-app.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The grid assertions below are made only after onEnterAnimationComplete is called
        // directly, so the recycler is expected to be filled by then.
        activity.onEnterAnimationComplete();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(34, recycler.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Polls until at least one child is laid out; before that,
        // findViewHolderForAdapterPosition(0) would give no holder to read itemView from.
        Host.idleUntil(() -> recycler.getChildCount() > 0);
        View tile = recycler.findViewHolderForAdapterPosition(0).itemView;
        ImageView image = tile.findViewById(R.id.image);
        // The tile's picture arrives later than the tile itself, so the test waits for a drawable
        // before asserting on it.
        Host.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        tile.performClick();
        // getNextStartedActivity removes the intent it returns, so the null checked afterwards can
        // only come from the onItemClick call.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://kujawsko-pomorskie.pl", link.getDataString());

        // A model with zero numbers, empty strings and null last fields must start no activity.
        activity.onItemClick(tile, new BandModel(0, 0, "", "", "", "", "", "", "", "", "", null, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerAndBack() {
        Host.startProviders();
        SponsorsActivity activity = Robolectric.buildActivity(SponsorsActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_home, 0);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Comparing the whole flags value checks that clear-top is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        drawer.getMenu().performIdentifierAction(R.id.drawer_larp, 0);
        // The default of -1 makes a missing extra fail the check instead of reading as zero.
        assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra("dataType", -1));

        activity.onBackPressed();
        // This checks the declared parent that Back returns to, not an intent that was actually
        // started.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }
}
