/*
 * Shows MainActivity.items, the static list the home screen downloads into, as a two-column grid
 * built in code with no layout file. Tapping a tile opens DetailActivity, with the tile's image as
 * the shared element of the transition.
 */
package pl.lornelor.a9hf;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The events that the home screen downloaded, as a two-column grid of tiles.
 */
public class BandsActivity extends AppCompatActivity implements RecyclerViewAdapter.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter gets the home screen's static list itself, so this screen shows only what
        // MainActivity has already put there.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(MainActivity.items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
    }

    @Override
    public void onItemClick(View view, BandModel band) {
        // If the tile holds no view with this id, findViewById gives null and navigate simply
        // opens the details without the image animation.
        DetailActivity.navigate(this, view.findViewById(R.id.image), band);
    }

    @Override
    public void onAddFavClick(View view, BandModel band) {
        // item_recycler has no heart
    }
}
