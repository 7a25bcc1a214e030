/*
 * Fetches a route from the Google Directions API as XML and reads values out of the parsed DOM.
 * getDocument makes the network call, and its Document is then passed to getDistanceText,
 * getDurationText or getDirection. These walk the document through child and location.
 * getDirection also expands each step's encoded polyline with decodePoly. No state is kept between
 * calls, so one instance can read several documents.
 */
package pelvanix.com.karhbetna.Utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Google Directions API (XML output): fetches a route and reads its points, distance and duration.
 */
public class GMapV2Direction {

    public GMapV2Direction(Context context) {
    }

    /**
     * Blocks on the network, so it has to run off the main thread; GetDurationAsynckTask calls it
     * from doInBackground. The whole body is parsed before the finally block disconnects.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) throws Exception {
        String url = AppConfig.URL_google + "directions/xml?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = conn.getInputStream();
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            conn.disconnect();
        }
    }

    // Total distance of the route, e.g. "12.3 km"
    public String getDistanceText(Document doc) {
        // Reads the first leg only. child returns null for an absent element, so a reply without a
        // leg or a distance throws here instead of returning null.
        return child(child(doc.getElementsByTagName("leg").item(0), "distance"), "text").getTextContent();
    }

    // Total duration of the route, e.g. "1 hour 5 mins"
    public String getDurationText(Document doc) {
        return child(child(doc.getElementsByTagName("leg").item(0), "duration"), "text").getTextContent();
    }

    /**
     * Points come in document order, step by step: each step's start_location, then its decoded
     * polyline, then its end_location.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> listGeopoints = new ArrayList<LatLng>();
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Node step = steps.item(i);
            listGeopoints.add(location(child(step, "start_location")));
            listGeopoints.addAll(decodePoly(child(child(step, "polyline"), "points").getTextContent()));
            listGeopoints.add(location(child(step, "end_location")));
        }
        return listGeopoints;
    }

    private LatLng location(Element e) {
        return new LatLng(Double.parseDouble(child(e, "lat").getTextContent()),
                Double.parseDouble(child(e, "lng").getTextContent()));
    }

    /**
     * Looks only at direct children and returns the first one whose node name matches, or null
     * when none does.
     */
    private Element child(Node parent, String name) {
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (name.equals(nl.item(i).getNodeName())) {
                return (Element) nl.item(i);
            }
        }
        return null;
    }

    // Google encoded polyline algorithm
    private ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        // Each pass decodes one latitude delta and one longitude delta and adds them to the
        // running totals. For example, with "A@": 'A' is 65, so b is 2, which is even and gives
        // +1; '@' gives b 1, which is odd and gives ~0 = -1. The point is (0.00001, -0.00001).
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // A character minus 63 is a 6-bit chunk: the low five bits are data, placed least
                // significant first, and 0x20 means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
