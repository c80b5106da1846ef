/*
 * Provides a fragment whose only work is inflating the fragment_main layout as its view.
 */
package pl.lornelor.a9hf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A placeholder fragment containing a simple view.
 */
public class MainActivityFragment extends Fragment {

    public MainActivityFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // false leaves attaching the inflated view to the fragment manager, with container used
        // only for layout parameters.
        return inflater.inflate(R.layout.fragment_main, container, false);

    }
}
