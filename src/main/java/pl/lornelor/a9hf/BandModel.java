/*
 * Holds one event or sponsor tile as the app builds it from downloaded data. Every field is set
 * once by the constructor and read back through getters. Being Serializable lets the whole object,
 * with its HFMarker list, travel as an Intent extra, which is how DetailActivity.navigate hands an
 * event to the detail screen.
 */
package pl.lornelor.a9hf;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One event of the festival's list, or one sponsor tile. Serializable, as MapMarker carries it
 * through an Intent.
 */
public class BandModel implements Serializable {

    private int id;
    private int kind;
    private String text;
    private String image;
    private String category;
    private String line1;
    private String line2;
    private String description;
    private String link;
    /**
     * Coordinates are kept as the text they arrived in; a map LatLng needs doubles, so they must
     * be parsed before they can be plotted.
     */
    private String lat;
    private String lng;
    private Date date;
    private List<HFMarker> markers;

    /**
     * The markers list is stored as the very reference passed in, so later changes by the caller
     * show here too. Every element must also be Serializable, as HFMarker is, or serializing the
     * model fails.
     */
    public BandModel(int id, int kind, String text, String image, String category, String line1, String line2,
                     String description, String link, String lat, String lng, Date date, List<HFMarker> markers) {
        this.id = id;
        this.kind = kind;
        this.text = text;
        this.image = image;
        this.category = category;
        this.line1 = line1;
        this.line2 = line2;
        this.description = description;
        this.link = link;
        this.lat = lat;
        this.lng = lng;
        this.date = date;
        this.markers = markers;
    }

    public int getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public Date getDate() {
        return date;
    }
}
