/*
 * Shows a route on a Google map, drawn from one or more driving legs. onCreate takes the leg end
 * points either from the static ProposerTrajetGlobal fields or from the static list
 * getItineraireTrajet.trajet. It calls findDirections once per leg, with a code that chooses the
 * icons for that leg's two ends. Each call starts its own GetDirectionAsyncTask, so legs are
 * requested side by side and their results may come back in any order. Each result draws a blue
 * polyline, adds two markers to the shared markers list and refits the camera to every marker
 * collected so far.
 */
package pelvanix.com.karhbetna.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelvanix.com.karhbetna.Parser.getItineraireTrajet;
import pelvanix.com.karhbetna.R;

public class ItineraireActivity extends FragmentActivity {
    /**
     * Intent extra key for the display mode. The value "proposerTrajet" takes the
     * ProposerTrajetGlobal points, and any other value takes getItineraireTrajet.trajet.
     */
    public static String Key_type = "type";
    /**
     * Start and end markers of every leg drawn so far, two per result. The camera bounds are built
     * from this list, and nothing here ever clears it.
     */
    List<Marker> markers;
    /**
     * Set once by setUpMapIfNeeded; handleGetDirectionsResult fetches the map again from the
     * fragment instead of reading this field.
     */
    private GoogleMap mMap;
    private String type;
    private String dur;
    private String dist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itineraire);
        setUpMapIfNeeded();

        // Must exist before any findDirections call, since each result appends to it.
        markers = new ArrayList<Marker>();
        type = getIntent().getStringExtra(Key_type);
        if (type.equals("proposerTrajet")) {

            // Nothing is drawn unless both departure and arrival are set. With two stopovers the
            // codes run 0, 1, 2 for the first, middle and last leg. With one stopover the middle
            // code is skipped, giving 0 then 2. With none, the single leg gets code 3, which puts
            // the begin and end icons on the same leg.
            if (ProposerTrajetGlobal.lat_depart != null && ProposerTrajetGlobal.lat_arrive != null) {
                if (ProposerTrajetGlobal.lat_escal2 != null) {
                    findDirections(ProposerTrajetGlobal.lat_depart.latitude, ProposerTrajetGlobal.lat_depart.longitude, ProposerTrajetGlobal.lat_escal1.latitude, ProposerTrajetGlobal.lat_escal1.longitude, "driving", 0);
                    findDirections(ProposerTrajetGlobal.lat_escal1.latitude, ProposerTrajetGlobal.lat_escal1.longitude, ProposerTrajetGlobal.lat_escal2.latitude, ProposerTrajetGlobal.lat_escal2.longitude, "driving", 1);
                    findDirections(ProposerTrajetGlobal.lat_escal2.latitude, ProposerTrajetGlobal.lat_escal2.longitude, ProposerTrajetGlobal.lat_arrive.latitude, ProposerTrajetGlobal.lat_arrive.longitude, "driving", 2);

                } else {
                    if (ProposerTrajetGlobal.lat_escal1 != null) {
                        findDirections(ProposerTrajetGlobal.lat_depart.latitude, ProposerTrajetGlobal.lat_depart.longitude, ProposerTrajetGlobal.lat_escal1.latitude, ProposerTrajetGlobal.lat_escal1.longitude, "driving", 0);
                        findDirections(ProposerTrajetGlobal.lat_escal1.latitude, ProposerTrajetGlobal.lat_escal1.longitude, ProposerTrajetGlobal.lat_arrive.latitude, ProposerTrajetGlobal.lat_arrive.longitude, "driving", 2);

                    } else {
                        findDirections(ProposerTrajetGlobal.lat_depart.latitude, ProposerTrajetGlobal.lat_depart.longitude, ProposerTrajetGlobal.lat_arrive.latitude, ProposerTrajetGlobal.lat_arrive.longitude, "driving", 3);

                    }
                }
            }

        } else {
            // Each entry holds its coordinates as strings under fromLat, fromLong, toLat and
            // toLong, which are parsed here with Double.parseDouble.
            ArrayList<HashMap<String, String>> trajet = getItineraireTrajet.trajet;
            if (trajet.size() == 1) {
                findDirections(Double.parseDouble(trajet.get(0).get("fromLat")), Double.parseDouble(trajet.get(0).get("fromLong")), Double.parseDouble(trajet.get(0).get("toLat")), Double.parseDouble(trajet.get(0).get("toLong")), "driving", 3);
            } else {
                findDirections(Double.parseDouble(trajet.get(0).get("fromLat")), Double.parseDouble(trajet.get(0).get("fromLong")), Double.parseDouble(trajet.get(0).get("toLat")), Double.parseDouble(trajet.get(0).get("toLong")), "driving", 0);
                // Legs between the first and the last get code 1. For three entries, index 0 gets
                // 0, index 1 gets 1 and index 2 gets 2. For two entries the loop body never runs,
                // so only codes 0 and 2 are used.
                for (int i = 1; i < trajet.size() - 1; i++) {

                    findDirections(Double.parseDouble(trajet.get(i).get("fromLat")), Double.parseDouble(trajet.get(i).get("fromLong")), Double.parseDouble(trajet.get(i).get("toLat")), Double.parseDouble(trajet.get(i).get("toLong")), "driving", 1);

                }
                findDirections(Double.parseDouble(trajet.get(trajet.size() - 1).get("fromLat")), Double.parseDouble(trajet.get(trajet.size() - 1).get("fromLong")), Double.parseDouble(trajet.get(trajet.size() - 1).get("toLat")), Double.parseDouble(trajet.get(trajet.size() - 1).get("toLong")), "driving", 2);

            }
        }
    }


    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * The marker at (0, 0) is not added to markers, so it stays out of the camera bounds built
     * later.
     */
    private void setUpMap() {
        mMap.addMarker(new MarkerOptions().position(new LatLng(0, 0)).title("Marker"));
    }

    /**
     * Packs both points as strings, together with the travel mode, into a map under fixed keys,
     * and runs a new GetDirectionAsyncTask for this one leg. pos is handed to the task along with
     * this activity.
     */
    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode, int pos) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
        map.put("user_current_long", String.valueOf(fromPositionDoubleLong));
        map.put("destination_lat", String.valueOf(toPositionDoubleLat));
        map.put("destination_long", String.valueOf(toPositionDoubleLong));
        map.put("directions_mode", mode);

        GetDirectionAsyncTask asyncTask = new GetDirectionAsyncTask(this, pos);
        asyncTask.execute(map);
    }


    /**
     * Draws one leg. directionPoints holds LatLng values, with the first point as the leg's start
     * and the last as its end. pos picks the icons: 0 gives begin/stopover, 1 gives
     * stopover/stopover, 2 gives stopover/end and 3 gives begin/end. Any other code leaves the
     * default marker icons.
     */
    public void handleGetDirectionsResult(ArrayList directionPoints, int pos) {
        GoogleMap mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        PolylineOptions rectLine = new PolylineOptions().width(3).color(Color.BLUE);
        // This jump to the leg's start at zoom 14 is followed by the animated bounds fit below, so
        // the view ends on the bounds fit.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom((LatLng) directionPoints.get(0), 14));
        mMap.setBuildingsEnabled(true);
        Bitmap end = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_a);
        Bitmap begin = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_de);
        Bitmap escale = BitmapFactory.decodeResource(getResources(), R.mipmap.marker);
        Marker m1 = mMap.addMarker(new MarkerOptions().position((LatLng) directionPoints.get(0)));
        Marker m2 = mMap.addMarker(new MarkerOptions().position((LatLng) directionPoints.get(directionPoints.size() - 1)));
        if (pos == 2) {
            m1.setIcon(BitmapDescriptorFactory.fromBitmap(escale));
            m2.setIcon(BitmapDescriptorFactory.fromBitmap(end));
        }
        if (pos == 1) {
            m1.setIcon(BitmapDescriptorFactory.fromBitmap(escale));
            m2.setIcon(BitmapDescriptorFactory.fromBitmap(escale));
        }
        if (pos == 3) {
            m1.setIcon(BitmapDescriptorFactory.fromBitmap(begin));
            m2.setIcon(BitmapDescriptorFactory.fromBitmap(end));
        }
        if (pos == 0) {
            m1.setIcon(BitmapDescriptorFactory.fromBitmap(begin));
            m2.setIcon(BitmapDescriptorFactory.fromBitmap(escale));
        }
        for (int i = 0; i < directionPoints.size(); i++) {
            rectLine.add((LatLng) directionPoints.get(i));
        }
        mMap.addPolyline(rectLine);
        markers.add(m1);
        markers.add(m2);
        // The bounds cover every marker in the list, not only this leg's two. Once the last result
        // has arrived, the whole route is framed whatever the order of arrival.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        int padding = 0; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        mMap.animateCamera(cu);
    }


}
