/*
 * Stands in for Google's Directions (XML) and Places Autocomplete (JSON) web services, served by Backend under
 * <base>/maps/api/ (so AppConfig.URL_google = base + "/maps/api/"):
 *
 * GET /maps/api/directions/xml?origin=<lat>,<lng>&destination=<lat>,<lng>[&mode=driving&sensor=..&key=..]
 *   Straight line between the two points, driven at 80 km/h:
 *   <DirectionsResponse><status>OK</status><route><leg>
 *     <step><travel_mode>DRIVING</travel_mode><start_location><lat>36.8065</lat><lng>10.1815</lng></start_location>
 *       <end_location>..</end_location><duration>..</duration><distance>..</distance>
 *       <polyline><points>(encoded polyline, 11 points from origin to destination)</points></polyline></step>
 *     <start_location/><end_location/><duration><value>5220</value><text>1 hour 27 mins</text></duration>
 *     <distance><value>116424</value><text>116.4 km</text></distance>
 *     <start_address>origin</start_address><end_address>destination</end_address></leg></route></DirectionsResponse>
 *   Distance text is always "<km, one decimal> km". The leg's duration/distance come after the step's, so the
 *   last <duration>/<distance> element of the document is the leg's. Unparsable points: <status>NOT_FOUND</status>.
 *
 * GET /maps/api/place/autocomplete/json?input=<text>[&types=..&components=..&key=..]
 *   {"status":"OK","predictions":[{"description":"Sousse, Tunisie","place_id":"place6"},...]}: the places with a
 *   word starting with the input (case and accents ignored); none: {"status":"ZERO_RESULTS","predictions":[]}.
 */
package server;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Google {
    private Google() {
    }

    static String directions(Map<String, String> q) {
        double[] a = point(q.get("origin")), b = point(q.get("destination"));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>");
        if (a == null || b == null) return x.append("<status>NOT_FOUND</status></DirectionsResponse>").toString();
        double km = km(a[0], a[1], b[0], b[1]);
        int min = minutes(km);
        String ends = loc("start_location", a) + loc("end_location", b) + "<duration><value>" + min * 60 + "</value><text>"
                + duration(min) + "</text></duration><distance><value>" + Math.round(km * 1000) + "</value><text>"
                + distance(km) + "</text></distance>";
        StringBuilder poly = new StringBuilder();
        int[] last = {0, 0};
        for (int k = 0; k <= 10; k++) {
            int[] e = {(int) Math.round((a[0] + (b[0] - a[0]) * k / 10) * 1e5), (int) Math.round((a[1] + (b[1] - a[1]) * k / 10) * 1e5)};
            enc(poly, e[0] - last[0]);
            enc(poly, e[1] - last[1]);
            last = e;
        }
        return x.append("<status>OK</status><route><leg><step><travel_mode>DRIVING</travel_mode>").append(ends)
                .append("<polyline><points>").append(poly).append("</points></polyline></step>").append(ends)
                .append("<start_address>").append(q.get("origin")).append("</start_address><end_address>")
                .append(q.get("destination")).append("</end_address></leg></route></DirectionsResponse>").toString();
    }

    static String autocomplete(Map<String, String> q, List<String[]> places) {
        String in = norm(q.containsKey("input") ? q.get("input") : "");
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            if (!in.isEmpty() && (" " + norm(places.get(i)[0])).contains(" " + in))
                found.add(Api.obj("description", places.get(i)[0] + ", Tunisie", "place_id", "place" + (i + 1)));
        }
        return Api.json(Api.obj("status", found.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", found));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Driving time at 80 km/h, at least one minute. */
    static int minutes(double km) {
        return (int) Math.max(1, Math.round(km * 60 / 80));
    }

    static String distance(double km) {
        return String.format(Locale.US, "%.1f km", km);
    }

    static String duration(int min) {
        String m = min % 60 == 0 ? "" : (min % 60) + (min % 60 == 1 ? " min" : " mins");
        if (min < 60) return m;
        String h = (min / 60) + (min / 60 == 1 ? " hour" : " hours");
        return m.isEmpty() ? h : h + " " + m;
    }

    private static String loc(String tag, double[] p) {
        return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
    }

    private static double[] point(String s) {
        try {
            String[] ll = s.split(",");
            return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void enc(StringBuilder sb, int v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
