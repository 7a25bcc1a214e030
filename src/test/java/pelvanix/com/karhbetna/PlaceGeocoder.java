/*
 * Stands in for the platform geocoder under Robolectric and answers both lookups from the static
 * places list, whose entries are {name, latitude, longitude} strings. isPresent always reports a
 * geocoder, so the app takes its geocoding path. A name lookup returns the places whose names
 * appear as whole words in the query. A reverse lookup returns the single place nearest the point.
 * Both build their results through address.
 */
package pelvanix.com.karhbetna;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** The host's geocoder under Robolectric: answers from the replacement server's place list. */
@Implements(Geocoder.class)
public class PlaceGeocoder {
    /**
     * Shared by every instance and every test. Coordinates are parsed on each use, so a
     * non-numeric latitude or longitude throws NumberFormatException at lookup time, not when
     * added.
     */
    static List<String[]> places = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (String[] p : places) {
            // The place name must be bounded by a non-letter or an end of the query, matching
            // case-insensitively with Unicode letters; quote makes any regex characters in the
            // name literal. For example, an entry "Tunis" matches "Tunis centre" but not
            // "Tunisie", because the following "i" is a letter. Results keep the list's order and
            // stop growing at max.
            if (found.size() < max && Pattern.compile("(?iu)(^|\\P{L})" + Pattern.quote(p[0]) + "(\\P{L}|$)").matcher(name).find()) {
                found.add(address(p));
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        String[] near = null;
        for (String[] p : places) {
            // Distance is straight-line in raw degrees, not along the earth. The strict less-than
            // keeps the earlier entry on a tie.
            if (near == null || distance(p, lat, lng) < distance(near, lat, lng)) {
                near = p;
            }
        }
        List<Address> found = new ArrayList<>();
        // An empty list comes back when no places are set or max is zero or negative.
        if (near != null && max > 0) {
            found.add(address(near));
        }
        return found;
    }

    private static double distance(String[] p, double lat, double lng) {
        return Math.hypot(Double.parseDouble(p[1]) - lat, Double.parseDouble(p[2]) - lng);
    }

    private static Address address(String[] p) {
        Address a = new Address(Locale.FRANCE);
        a.setAddressLine(0, p[0]);
        a.setLocality(p[0]);
        a.setCountryName("Tunisie");
        a.setLatitude(Double.parseDouble(p[1]));
        a.setLongitude(Double.parseDouble(p[2]));
        return a;
    }
}
