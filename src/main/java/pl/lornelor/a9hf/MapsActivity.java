/*
 * Reads a MapMarker list and a "simple" flag from the intent, then asks the map fragment for its
 * map asynchronously. onMapReady adds one marker per entry, tags each marker with its MapMarker,
 * and fits the camera around all of them. onInfoWindowClick reads that tag back to open the
 * marker's event.
 */
package pl.lornelor.a9hf;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Map of the MapMarker list in the "poses" extra. With "simple" (the parking view) a marker's info
 * window opens nothing; otherwise it opens the marker's event.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    private ArrayList<MapMarker> poses;
    private boolean simple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        poses = (ArrayList<MapMarker>) getIntent().getSerializableExtra("poses");
        simple = getIntent().getBooleanExtra("simple", false);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back later, once the map exists; nothing before that touches the
        // map.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // LatLngBounds.Builder.build throws when no point has been included, so an empty list
        // leaves the map at its default view.
        if (poses.isEmpty()) return;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (MapMarker pos : poses) {
            LatLng latLng = new LatLng(pos.lat, pos.lng);
            Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).title(pos.name)
                    .icon(BitmapDescriptorFactory.defaultMarker(pos.color)));
            // The tag is the only link from a tapped marker back to its MapMarker and event.
            marker.setTag(pos);
            bounds.include(latLng);
        }
        googleMap.setOnInfoWindowClickListener(this);
        // The map may not be laid out yet, so the bounds are fitted to the screen's size.
        DisplayMetrics screen = getResources().getDisplayMetrics();
        // The last argument is padding, 100 pixels kept clear at each edge, so pins at the bounds
        // are not cut off.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), screen.widthPixels, screen.heightPixels, 100));
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Passing null skips the shared-image animation, since a map marker has no image view to
        // grow from.
        if (!simple) DetailActivity.navigate(this, null, ((MapMarker) marker.getTag()).event);
    }
}
