/*
 * Holds one map point of an event: title, subtitle and coordinates as text, set once by the
 * constructor. It is Serializable so a BandModel's list of them can travel inside an Intent.
 */
package pl.lornelor.a9hf;

import java.io.Serializable;

/**
 * A point of an event's "markers" list.
 */
class HFMarker implements Serializable {
    public String title;
    public String subtitle;
    public String lat;
    public String lng;

    public HFMarker(String _title, String _subtitle, String _lat, String _lng) {
        title = _title;
        subtitle = _subtitle;
        lat = _lat;
        lng = _lng;
    }
}
