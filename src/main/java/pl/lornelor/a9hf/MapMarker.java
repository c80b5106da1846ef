/*
 * Holds one map pin's coordinates, title, hue and source event; as Serializable, with its event
 * field serialized alongside, a list of them travels as an Intent extra.
 */
package pl.lornelor.a9hf;

import java.io.Serializable;

class MapMarker implements Serializable {
    public double lat;
    public double lng;
    public String name;
    public float color;
    BandModel event;

    public MapMarker(double _lat, double _lng, String _name, float _color, BandModel _event) {
        lat = _lat;
        lng = _lng;
        name = _name;
        color = _color;
        event = _event;
    }
}
