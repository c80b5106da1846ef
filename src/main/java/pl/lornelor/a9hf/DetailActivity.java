/*
 * Shows one BandModel that arrives as a serialized Intent extra. navigate is the entry point: it
 * packs the event and, given a view, a shared-element transition. onCreate unpacks the event and
 * gives its own image the same transition name, so the animation can match the two views.
 */
package pl.lornelor.a9hf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;

/**
 * One event: its image, name and description.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Used only as the shared transition name, never as an extra key; navigate and onCreate must
     * both use this same value.
     */
    private static final String EXTRA_IMAGE = "pl.lornelor.a9hf.extraImage";
    private static final String EXTRA_BAND = "pl.lornelor.a9hf.extraBand";

    /**
     * Opens the event's details; the image grows out of transitionImage where one is given.
     */
    public static void navigate(Activity activity, View transitionImage, BandModel band) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra(EXTRA_BAND, band);
        // Null options start the activity plainly, with no scene transition.
        Bundle options = null;
        if (transitionImage != null) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionImage, EXTRA_IMAGE).toBundle();
        }
        ActivityCompat.startActivity(activity, intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The activity must be started through navigate; without this extra, band is null and the
        // lines below throw.
        BandModel band = (BandModel) getIntent().getSerializableExtra(EXTRA_BAND);

        ImageView image = findViewById(R.id.image);
        // Must be set before the enter transition runs, or the grown image finds no target view.
        ViewCompat.setTransitionName(image, EXTRA_IMAGE);
        // Picasso loads asynchronously, so the image appears only after later main-looper work;
        // the tests wait for the drawable for this reason.
        Picasso.get().load(band.getImage()).into(image);
        ((TextView) findViewById(R.id.title)).setText(band.getText());
        ((TextView) findViewById(R.id.description)).setText(band.getDescription());
    }
}
