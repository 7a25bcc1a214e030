/*
 * Runs end-to-end scenarios against the app through an AppDriver, with the server reached directly
 * through ServiceHandler to seed members, cars, rides and alerts, and to read back what the app
 * stored. Each test logs a member in, drives screens by view id (tap, type, pick, slide, date and
 * time pickers), then checks toasts, the current activity, the text on screen, the last ride in
 * the local database and the server's copy of that ride. Offer and search state is reset before
 * each test because it lives in static fields. Helpers at the bottom build the server requests,
 * the login and the form steps that the tests repeat.
 */
package pelvanix.com.karhbetna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polyline;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pelvanix.com.karhbetna.Model.ride_new;
import pelvanix.com.karhbetna.Model.ride_points_new;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ItineraireActivity;
import pelvanix.com.karhbetna.Utils.ProposerTrajetGlobal;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

/** Propose a ride (route, stops, dates, car, preview, publish) and the events (list, detail, search, propose). */
@RunWith(ApacheHttpTestRunner.class)
public class ProposeAndEventsTest {
    /**
     * Name of the event the tests expect in the first row of the events list; it is compared with
     * the detail screen and with the event tag stored on a ride.
     */
    private static final String CARTHAGE = "Festival International de Carthage";
    private AppDriver app;
    /**
     * JUnit builds a new instance for each test, so every date in a test is an offset from the day
     * that test runs.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void start() throws Exception {
        // Each test gets its own driver, and stop() closes it after the test.
        app = new AppDriver();
        // a fresh process: the offer and search state lives in static fields
        ProposerTrajetGlobal.initReseverTrajet();
        ProposerTrajetGlobal.initRecherche();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void publishedRideIsPricedStoredListedAndFoundByAnotherMember() throws Exception {
        String sami = member("sami");
        post("tag", "createAlert", "iMemberId", sami, "vStartPoint", "Tunis", "vStartLatitude", "36.8065", "vStartLongitude",
                "10.1815", "vEndPoint", "Sousse", "vEndLatitude", "35.8256", "vEndLongitude", "10.6360", "dDate", today.plusDays(3).toString());
        login("amel", "1501:3", "26301:5");
        app.tap("proposer");
        route("Tunis", "Sousse");
        // The contribution is shown as soon as both ends of the route are chosen, before any car
        // or date is set.
        assertEquals("Cotisation : 4DT", app.text("prix"));
        // Index 1 picks the second car, the Peugeot, so the seat count follows its 5 seats.
        app.pick("spinner", 1);
        assertEquals("Peugeot 208", ((TextView) ((Spinner) app.view("spinner")).getSelectedView()).getText().toString());
        assertEquals("5", app.text("place"));
        // Tapping plus at 5 leaves the count at 5, so seats cannot go above the chosen car's
        // seats. The minus tap then brings the count to 4, which is what iSeats must hold.
        app.tap("place_plus");
        assertEquals("5", app.text("place"));
        app.tap("place_moin");
        app.tap("taille_plus");
        assertEquals("grand", app.text("taille"));
        oneOff(today.plusDays(3), 8, 30);
        app.tap("pubier");

        assertTrue(app.current() instanceof Activity_mesTrajet);
        assertTrue(app.screen().contains("row 0: \"Tunis, Tunisie\" \"Sousse, Tunisie\""));
        ride_new r = ride();
        assertEquals("116.4 km", r.vMainDistance);
        assertEquals("1 hour 27 mins", r.vMainTimeDuration);
        assertEquals(today.plusDays(3).toString(), r.dDepartureDate);
        assertEquals("08:30:00", r.vMainDepartureTime);
        assertEquals("One Time", r.eRideType);
        assertEquals(4, r.iSeats);
        assertEquals("grand", r.eLuggageSize);
        // The server must link the ride to model 26301. This proves the spinner choice reached the
        // server and not only the screen.
        JSONObject car = post("tag", "getCarCondu", "id", "" + r.iRideId).getJSONArray("car").getJSONObject(0);
        assertEquals("26301", car.getString("iModelId"));
        // With no stop, the only outbound leg carries the whole 4 DT contribution.
        assertEquals(4f, legs(r).get(0).fPrice, 0);
        assertEquals("annonce", post("tag", "getNotif", "id", sami, "offset", "0").getJSONArray("notif").getJSONObject(0).getString("type"));

        // Amel logs out and Sami logs in on the same driver, so the search runs against the ride
        // the app has just published.
        app.drawer("Déconnexion");
        enter("sami");
        app.drawer("Chercher un trajet");
        route("Tunis", "Sousse");
        app.tap("find");
        String found = app.screen();
        assertTrue(found, found.contains("row 0:") && found.contains("\"Tunis, Tunisie\" \"Sousse, Tunisie\"") && found.contains("4 dt"));
    }

    @Test
    public void withoutACarPublishingIsRefusedAndAddCarComesBackToTheForm() throws Exception {
        // Nour has no car, so the form shows 0 seats and hides the car spinner.
        login("nour");
        app.tap("proposer");
        assertEquals("0", app.text("place"));
        assertEquals(View.GONE, app.view("spinner").getVisibility());
        app.tap("pubier");
        assertEquals("Veuillez ajouter votre voiture !", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof ProposerTrajetv2);

        app.tap("addCar");
        assertTrue(app.current() instanceof AddCarActivity);
        app.tap("marque");
        app.tap("renault");
        app.tap("model");
        // Row 0 is the first model listed for the brand; the test does not depend on which model
        // it is.
        app.pick("listView", 0);
        app.type("mat", "200 TU 1234");
        app.type("nbr", "4");
        app.tap("saveCar");
        // Saving the car returns to the same form. The spinner appears and the seat count takes
        // the 4 seats just typed.
        assertTrue(app.current() instanceof ProposerTrajetv2);
        assertEquals(View.VISIBLE, app.view("spinner").getVisibility());
        assertEquals("4", app.text("place"));
    }

    @Test
    public void stopsArePricedWithinTheTotalPreviewedAndARemovedStopGivesItsPriceBack() throws Exception {
        login("amel", "1501:3");
        app.tap("proposer");
        route("Tunis", "Sousse");
        app.tap("addescale");
        app.tap("escale1");
        place("Hammamet");
        assertEquals("4 DT", app.text("maxEscale1"));
        // Sliding to 4 gives the first stop the whole price, and publishing with that split is
        // refused with the stop-price toast.
        app.slide("seekBar1", 4);
        assertEquals(4, ((SeekBar) app.view("seekBar1")).getMax());
        assertEquals("Cotisation pour le premier escale : 4DT", app.text("prix_escale1"));
        oneOff(today.plusDays(1), 9, 0);
        app.tap("pubier");
        assertEquals("Veuillez verfier les prix des escales !", ShadowToast.getTextOfLatestToast());
        app.slide("seekBar1", 1);
        app.tap("addescale2");
        app.tap("escale2");
        place("Nabeul");
        // Asking for 9 ends at the bar's maximum of 3, because 1 of the 4 DT is already on the
        // first stop.
        app.slide("seekBar2", 9);
        assertEquals(3, ((SeekBar) app.view("seekBar2")).getMax());
        assertEquals("Cotisation pour le deuxième escale : 3DT", app.text("prix_escale2"));

        app.tap("voirMap");
        assertTrue(app.current() instanceof ItineraireActivity);
        GoogleMap map = ((SupportMapFragment) ((ItineraireActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // Two stops give three drawn legs. Each is keyed by its first and last point latitudes:
        // Tunis 36.8065 to the Hammamet suggestion 36.4, then to the Nabeul suggestion 36.4561,
        // then to Sousse 35.8256.
        assertEquals(3, map.polylines.size());
        List<String> drawn = new ArrayList<>();
        for (Polyline p : map.polylines)
            drawn.add(p.getPoints().get(0).latitude + ">" + p.getPoints().get(p.getPoints().size() - 1).latitude);
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList("36.8065>36.4", "36.4>36.4561", "36.4561>35.8256")));
        app.back();

        // Removing the second stop hides its row. The publish below must then store only two
        // outbound legs, with the 3 DT from Hammamet to Sousse.
        app.tap("cancel_escale2");
        assertEquals(View.GONE, app.view("re2").getVisibility());
        app.tap("checkbox"); // the form came back from the map without it
        app.tap("pubier");
        List<ride_points_new> legs = legs(ride());
        assertEquals(2, legs.size());
        assertEquals("Hammamet, Tunisie", legs.get(0).vEndPoint);
        assertEquals(1f, legs.get(0).fPrice, 0);
        assertEquals(3f, legs.get(1).fPrice, 0);
    }

    @Test
    public void oneOffRoundTripNeedsItsReturnTime() throws Exception {
        login("amel", "1501:3");
        app.tap("proposer");
        route("Tunis", "Sousse");
        app.tap("trajetSimple");
        app.tap("timefrom");
        time(7, 0);
        app.tap("checkbox");
        app.tap("pubier"); // no departure date yet
        assertEquals("Tous les champs sont obligatoires !", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof ProposerTrajetv2);
        app.tap("alleretour");
        app.tap("dateto");
        date(today.plusDays(5));
        app.tap("datefrom");
        date(today.plusDays(2));
        // Clearing the toasts shows that the second identical message comes from the second tap,
        // not from the first refusal.
        ShadowToast.reset();
        app.tap("pubier");
        assertEquals("Tous les champs sont obligatoires !", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof ProposerTrajetv2);

        app.tap("timeto");
        time(18, 15);
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the publish stops with the connection toast. After the network is
        // restored, the same form publishes without being filled again.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.tap("pubier");
        assertEquals("Verifiez votre connexion!", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online); // the form is kept for another try
        app.tap("pubier");
        ride_new r = ride();
        assertEquals("Yes", r.eRoundTrip);
        assertEquals(today.plusDays(2).toString(), r.dDepartureDate);
        assertEquals(today.plusDays(5).toString(), r.dArrivalDate);
        assertEquals("18:15:00", r.vMainArrivalTime);
    }

    @Test
    public void regularRideNeedsBothDatesOfItsPeriod() throws Exception {
        login("amel", "1501:3");
        app.tap("proposer");
        route("Tunis", "Sousse");
        app.tap("trajetRegulier");
        app.tap("datefrom");
        Dialog days = app.dialog();
        app.tap("valider");
        assertEquals("Veuillez préciser la période de votre trajet", ShadowToast.getTextOfLatestToast());
        assertTrue(days.isShowing());
        app.tap("Apartir");
        date(today.plusDays(1));
        app.tap("Jusqua");
        date(today.plusDays(30));
        for (String id : new String[]{"lundi", "vendredi", "alleretour", "dimancheR", "valider"}) app.tap(id);
        assertFalse(days.isShowing());
        // Once the period is set, the date field shows a label for viewing the chosen days instead
        // of a date.
        assertEquals("Voir les jours du tarjet", app.text("datefrom"));
        app.tap("timefrom");
        time(7, 45);
        app.tap("checkbox");
        app.tap("pubier");
        // Ticking a return day makes the return time field visible, so publishing without it is
        // refused.
        assertEquals("Tous les champs sont obligatoires !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, app.view("timeto").getVisibility());
        app.tap("timeto");
        time(18, 0);
        app.tap("pubier");

        ride_new r = ride();
        // The stored values keep the app's own spellings: "Reccuring", and day lists with a
        // trailing comma.
        assertEquals("Reccuring", r.eRideType);
        assertEquals("Monday,Friday,", r.vOutBoundDays);
        assertEquals("Sunday,", r.vReturnDays);
        assertEquals(today.plusDays(1).toString(), r.dStartDate);
        assertEquals(today.plusDays(30).toString(), r.dEndDate);
        assertEquals("07:45:00", r.vMainOutBoundTime);
        assertEquals("18:00:00", r.vMainReturnTime);
    }

    @Test
    public void eventsListDetailAndEventNotification() throws Exception {
        String me = login("lina");
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.drawer("Évènement");
        assertEquals(0, ((ListView) app.view("messageList")).getCount());
        assertEquals(View.VISIBLE, app.view("progress").getVisibility());
        app.tap("action");
        shadowOf(cm).setActiveNetworkInfo(online);
        app.drawer("Évènement");
        String list = app.screen();
        assertTrue(list, list.contains("row 0: \"" + CARTHAGE + "\" \"Carthage\" \"De : " + dmy(today.plusDays(10))
                + "\" \"à : " + dmy(today.plusDays(40)) + "\""));
        assertTrue(list.contains("row 3: \"Festival du Sahara\""));
        app.pick("messageList", 0);
        assertTrue(app.current() instanceof activity_EventDetail);
        assertEquals(CARTHAGE, app.text("name"));
        assertEquals("De : " + dmy(today.plusDays(10)), app.text("timeDE"));
        app.back();

        JSONObject n = post("tag", "getNotif", "id", me, "offset", "0").getJSONArray("notif").getJSONObject(0);
        Bundle push = new Bundle();
        // The push message is rebuilt from Lina's newest server notification, as
        // "event:id=<type_id>:id=<id>:id=<message>". Opening it must show that event and mark the
        // notification as seen on the server.
        push.putString("message", "event:id=" + n.getString("type_id") + ":id=" + n.getString("id") + ":id=" + n.getString("message"));
        app.push(push);
        app.open(0);
        assertTrue(app.current() instanceof activity_EventDetail);
        assertEquals(CARTHAGE, app.text("name"));
        assertEquals("Carthage", app.text("place"));
        assertEquals("Yes", post("tag", "getNotif", "id", me, "offset", "0").getJSONArray("notif").getJSONObject(0).getString("seen"));
        app.back();
        assertTrue(app.current() instanceof activity_list_event);

        // an event no longer there: its screen stays empty and its buttons start nothing
        push.putString("message", "event:id=999:id=" + n.getString("id") + ":id=" + n.getString("message"));
        app.push(push);
        app.open(-1);
        app.tap("chercherEvent");
        app.tap("proposerEvent");
        assertTrue(app.current() instanceof activity_EventDetail);
    }

    @Test
    public void searchToAnEventKeepsRidesStartingNearTheDeparture() throws Exception {
        String driver = member("karim");
        String car = post("tag", "add car", "iMemberId", driver, "iMakeId", "15", "iModelId", "1501", "iSeats", "4")
                .getJSONArray("car").getJSONObject(0).getString("iMemberCarId");
        for (String from : new String[]{"Sousse:35.8256:10.6360", "Sfax:34.7406:10.7603"}) {
            String[] f = from.split(":");
            post("tag", "proposer trajet", "MemberId", driver, "iMemberCarId", car, "eRideType", "One Time",
                    "dDepartureDate", today.plusDays(12).toString(), "eRoundTrip", "No", "departTime", "08:00:00", "iSeats", "3",
                    "escale", "%7B%7D", "prix", "{\"1\":\"5\"}", "lat", "{\"1\":\"" + f[1] + "\",\"2\":\"36.8528\"}",
                    "lang", "{\"1\":\"" + f[2] + "\",\"2\":\"10.3233\"}", "vMainDeparture", f[0], "vMainArrival", "Carthage",
                    "eRidePlaceType", CARTHAGE);
        }
        login("lina");
        app.drawer("Évènement");
        app.pick("messageList", 0);
        app.tap("chercherEvent");
        assertTrue(app.current() instanceof FindRideV2);
        assertEquals("Carthage", app.text("to"));
        // Coming from an event, the destination is set to the event's place and cannot be edited.
        assertFalse(app.view("to").isEnabled());
        app.tap("from");
        place("Sousse");
        app.tap("find");
        String found = app.screen();
        assertTrue(found, found.contains("row 0: ") && found.contains("\"Sousse\" \"Carthage\""));
        assertTrue(found, found.contains("\"3\" \" places\""));
        assertFalse(found, found.contains("row 1:") || found.contains("Sfax"));
    }

    @Test
    public void proposalToAnEventThenAnOrdinaryProposal() throws Exception {
        login("amel", "1501:3");
        app.drawer("Évènement");
        app.pick("messageList", 0);
        app.tap("proposerEvent");
        assertEquals("Carthage", app.text("to"));
        assertFalse(app.view("to").isEnabled());
        app.tap("from");
        place("Sousse");
        app.tap("trajetSimple");
        app.tap("datefrom");
        DatePickerDialog dpd = picker();
        assertEquals(today.plusDays(10).toString(), day(dpd.getMinDate()));
        assertEquals(today.plusDays(40).toString(), day(dpd.getMaxDate()));
        date(today.plusDays(11));
        app.tap("timefrom");
        time(10, 0);
        app.tap("checkbox");
        app.tap("pubier");
        ride_new event = ride();
        assertEquals(CARTHAGE, event.eRidePlaceType);
        assertEquals("Carthage", event.vMainArrival);

        app.tap("proposer");
        assertTrue(app.view("to").isEnabled());
        route("Tunis", "Sousse");
        app.tap("trajetSimple");
        app.tap("datefrom");
        assertEquals(today.toString(), day(picker().getMinDate()));
        assertNull(picker().getMaxDate());
        date(today.plusDays(2));
        app.tap("timefrom");
        time(8, 0);
        app.tap("checkbox");
        app.tap("pubier");
        ride_new r = ride();
        // A different id shows that the second publish made a new ride instead of changing the
        // event ride.
        assertTrue(r.iRideId != event.iRideId);
        assertEquals("", r.eRidePlaceType);
        assertEquals("Sousse, Tunisie", r.vMainArrival);
    }

    // ---- helpers

    private static JSONObject post(String... kv) throws Exception {
        // Arguments are read as key/value pairs, so kv[0] is a key and kv[1] its value. An odd
        // count makes kv[i + 1] go past the end of the array.
        ArrayList<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(new ServiceHandler().makeServiceCall(AppConfig.URL, ServiceHandler.POST, p));
    }

    private static String member(String name) throws Exception {
        // Every member gets the same password, "secret1", which enter() types to log in.
        return post("tag", "registration", "email", name + "@test.tn", "mdp", "secret1", "nom", name, "prenom", "Test",
                "pseudo", name).getJSONArray("profil").getJSONObject(0).getString("iMemberId");
    }

    /** A member registered on the server with these cars ("model:seats", Renault 1501 or Peugeot 26301); the app logs in. */
    private String login(String name, String... cars) throws Exception {
        String id = member(name);
        for (String c : cars) {
            String[] f = c.split(":");
            // The make id is the model id without its last two digits. For example, "1501" gives
            // make "15" and "26301" gives make "263".
            post("tag", "add car", "iMemberId", id, "iMakeId", f[0].substring(0, f[0].length() - 2), "iModelId", f[0],
                    "iSeats", f[1], "vPlateno", "123 TU " + f[0]);
        }
        enter(name);
        return id;
    }

    /**
     * The app is launched fresh and moved past the first screen with "suivant". The email and
     * password must match those used by member().
     */
    private void enter(String name) {
        app.launch();
        app.tap("suivant");
        app.type("email", name + "@test.tn");
        app.type("mdp", "secret1");
        app.tap("login");
    }

    /** The ride the app stored last, after checking it is on the server with the same legs. */
    private ride_new ride() throws Exception {
        // The last row in query order is taken as the newest ride.
        List<ride_new> all = new com.activeandroid.query.Select().from(ride_new.class).execute();
        ride_new r = all.get(all.size() - 1);
        JSONObject s = post("tag", "getItineraire", "rideId", "" + r.iRideId);
        JSONArray legs = s.getJSONArray("escale");
        // The server's leg count must equal the local outbound leg count, and the server's first
        // leg must start at the ride's main departure.
        assertEquals(legs.length(), legs(r).size());
        assertEquals(r.vMainDeparture, legs.getJSONObject(0).getString("vStartPoint"));
        return r;
    }

    private List<ride_points_new> legs(ride_new r) {
        List<ride_points_new> l = new ArrayList<>();
        // Only points with eReverse "No" are kept, so return-direction points are never counted as
        // legs.
        for (ride_points_new p : ride_points_new.get_point_Ride_ByRideID(r.iRideId)) if (p.eReverse.equals("No")) l.add(p);
        return l;
    }

    private void route(String from, String to) {
        app.tap("from");
        place(from);
        app.tap("to");
        place(to);
    }

    /** In MapsActivity: types the place, picks the first suggestion and validates. */
    private void place(String name) {
        app.type("auto", name);
        app.pick("auto", 0);
        app.tap("valider");
    }

    private void oneOff(LocalDate d, int h, int m) {
        // Tapping a checkbox toggles it, so "trajetSimple" is tapped only when unchecked. A second
        // call therefore cannot untick it.
        if (!((CheckBox) app.view("trajetSimple")).isChecked()) app.tap("trajetSimple");
        app.tap("datefrom");
        date(d);
        app.tap("timefrom");
        time(h, m);
        app.tap("checkbox");
    }

    private DatePickerDialog picker() {
        // The picker is found by the "DatePicker" tag in the current activity, so it must have
        // been opened by tapping a date field first.
        return (DatePickerDialog) app.current().getFragmentManager().findFragmentByTag("DatePicker");
    }

    private void date(LocalDate d) {
        app.date(dmy(d));
    }

    private void time(int h, int m) {
        // The hour and minute are zero-padded, so 8 and 30 become "08:30" and 7 and 0 become
        // "07:00".
        app.time(String.format("%02d:%02d", h, m));
    }

    private static String day(java.util.Calendar c) {
        // Calendar months start at 0, so 1 is added; MONTH 0 becomes month 1, which is January.
        return LocalDate.of(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH)).toString();
    }

    private static String dmy(LocalDate d) {
        // Day and month are zero-padded and the year is printed in full. For example, day 5 of
        // month 3 gives "05-03-" followed by the year.
        return String.format("%02d-%02d-%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear());
    }
}
