/*
 * Drives the app end to end against a test server. The test builds members, a car, a ride and
 * bookings by posting server tags itself. It then uses AppDriver to log in, replay pushes as
 * tapped notifications and move through the tabs of My rides. Afterward it checks the screens, the
 * server's answers and the local model store. setUp must run first: it registers the driver and
 * the booker, creates the car and the ride, and launches the app past its first screen, so login
 * finds the login form. book needs the ride id that setUp stores. notification only sees pushes to
 * phones that member registered as "phone-" plus the name.
 */
package pelvanix.com.karhbetna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.timessquare.CalendarPickerView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.alerte_ride;
import pelvanix.com.karhbetna.Model.ride_new;
import pelvanix.com.karhbetna.Model.ride_points_new;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.fragment.Annonce;
import pelvanix.com.karhbetna.fragment.Demande;
import pelvanix.com.karhbetna.fragment.Publie;
import pelvanix.com.karhbetna.fragment.Reservation;

/** Booking requests on the driver's side, refusal notices, My rides with its four tabs, and the deletions there. */
@RunWith(ApacheHttpTestRunner.class)
public class MyRidesTest {
    /**
     * Two days ahead, so the ride is still in the future when My rides drops past entries.
     */
    private static final String DAY = LocalDate.now().plusDays(2).toString();
    /**
     * substring(8) is the day, 5 to 7 the month and 0 to 4 the year, so an ISO year-month-day
     * string becomes day-month-year, the form the screens display.
     */
    private static final String SHOWN = DAY.substring(8) + "-" + DAY.substring(5, 7) + "-" + DAY.substring(0, 4);
    private AppDriver app;
    /**
     * Server ids kept as fields because later helpers and assertions refer back to them; setUp,
     * member and book fill them.
     */
    private String driver, booker, ride, booking, car;

    @Before
    public void start() throws Exception {
        // A new driver for every test, so no screen or app state carries from one test to the
        // next.
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * Takes alternating keys and values, so an odd count fails on kv[i + 1]. Returns the raw
     * response text; this matters where the server answers the bare word "null", which post cannot
     * parse as an object.
     */
    private String call(String... kv) {
        ArrayList<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new ServiceHandler().makeServiceCall(AppConfig.URL, ServiceHandler.POST, p);
    }

    private JSONObject post(String... kv) throws Exception {
        // Parses the whole response as one JSON object and throws on any other shape.
        return new JSONObject(call(kv));
    }

    /** Driver Karim (phone "phone-karim") with a Peugeot 208 and a ride Tunis - Hammamet - Sousse on that day; booker Sami. */
    private void setUp(String day) throws Exception {
        driver = member("karim@test.tn", "Karim");
        booker = member("sami@test.tn", "Sami");
        // Here the car id is read from the top level of the "add car" answer.
        car = post("tag", "add car", "iMemberId", driver, "iMakeId", "263", "iModelId", "26301", "iColourId", "4",
                "vColour", "Bleu", "iSeats", "4", "eComfort", "Normal", "iCarTypeId", "1", "vPlateno", "123 TU 4567")
                .getString("iMemberCarId");
        // A one-way ride with three points whose lat and lang objects are keyed 1 to 3, and prices
        // keyed per leg 1 and 2. The ride id is the first element of the "ride" array.
        ride = post("tag", "proposer trajet", "MemberId", driver, "eRideType", "One Time", "dDepartureDate", day,
                "eRoundTrip", "No", "vMainDistance", "140 km", "vMainTimeDuration", "1 h 50 min", "departTime", "08:30:00",
                "iSeats", "3", "eLuggageSize", "moyen", "escale", "%7B%221%22%3A%22Hammamet%22%7D", "prix", "{\"1\":\"10.5\",\"2\":\"7.5\"}",
                "lat", "{\"1\":\"36.8065\",\"2\":\"36.4000\",\"3\":\"35.8256\"}",
                "lang", "{\"1\":\"10.1815\",\"2\":\"10.6167\",\"3\":\"10.6360\"}", "vMainDeparture", "Tunis",
                "vMainArrival", "Sousse", "iMemberCarId", car).getJSONArray("ride").getJSONObject(0).getString("iRideId");
        // The app starts only after the server holds the data. Tapping "suivant" leaves the first
        // screen so the login form is current.
        app.launch();
        app.tap("suivant");
    }

    /** A member registered from their own phone, "phone-" + name. */
    private String member(String email, String name) throws Exception {
        // The registration answer nests the new member id inside the first "profil" entry.
        String id = post("tag", "registration", "email", email, "mdp", "secret1", "nom", name, "prenom", "Test",
                "pseudo", name, "from", "android").getJSONArray("profil").getJSONObject(0).getString("iMemberId");
        // Ties the member to push id "phone-" plus the name. notification() later matches the
        // server's recorded pushes against this id.
        post("tag", "registerAndroid", "userId", id, "regid", "phone-" + name);
        return id;
    }

    private void book(String day) throws Exception {
        // Books 2 of the ride's 3 seats from end to end. The price 18 is the sum of the two leg
        // prices, 10.5 + 7.5, and later appears as "18 DT". iRidePointId is sent with a null
        // value.
        booking = post("tag", "booking", "date", day, "iRideId", ride, "iRidePointId", null, "time", "08:30", "from", "Tunis",
                "to", "Sousse", "nbr", "2", "prix", "18", "iBookerId", booker, "iDriverId", driver, "connect_From", "android")
                .getJSONArray("booking").getJSONObject(0).getString("iBookingId");
    }

    /** The booker's profile photo, sent as the profile screen sends it. */
    private void bookerPhoto() {
        ArrayList<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("id", booker));
        // An 8 by 8 bitmap, encoded with the profile screen's own encoder, gives the booker a
        // photo that the Reservation row can later load.
        p.add(new BasicNameValuePair("image", ProfilActivity.encodeToBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))));
        new ServiceHandler().makeServiceCall(AppConfig.FILE_UPLOAD_URL, ServiceHandler.POST, p);
    }

    /** The picture of view ID in a row of this list, once Picasso (which waits on the clock) has loaded it, or null. */
    private Drawable photo(Class<? extends Fragment> page, int row, int id) {
        ListView l = list(page);
        // The row view is built fresh with a null convertView, not taken from the list on screen.
        ImageView image = (ImageView) l.getAdapter().getView(row, null, l).findViewById(id);
        // Polls at most 40 times, advancing the main looper's clock by 250 ms each time. That
        // gives up to 10 seconds of simulated time before it returns null.
        for (int i = 0; i < 40 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            app.settle();
        }
        return image.getDrawable();
    }

    /**
     * Assumes the login form is the current screen.
     */
    private void login(String email) {
        app.type("email", email);
        app.type("mdp", "secret1");
        app.tap("login");
    }

    private void switchTo(String email) {
        // Logging out through the drawer is expected to bring back the login form, which login()
        // then fills.
        app.drawer("Déconnexion");
        login(email);
    }

    /** The push of this type the server sent to that phone arrives here, and the user taps its notification. */
    private void notification(String phone, String type) throws Exception {
        // Each recorded push to that phone whose text starts with the type followed by ":" is
        // handed to the app as a "message" extra.
        for (String[] p : app.server.pushes()) {
            if (p[0].equals(phone) && p[1].startsWith(type + ":")) {
                Bundle b = new Bundle();
                b.putString("message", p[1]);
                app.push(b);
            }
        }
        // Then the first posted notification is opened, as when the user taps it.
        app.open(0);
    }

    private void tab(int i) {
        // The index follows the tab order: 0 Publications, 1 Demandes, 2 Réservations, 3 Annonces.
        app.tap(new String[]{"Publications", "Demandes", "Réservations", "Annonces"}[i]);
    }

    private ListView list(Class<? extends Fragment> page) {
        // Looks for the fragment of the requested class among the current activity's support
        // fragments. Every tab's list shares the id publieList, so the fragment class tells them
        // apart.
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (ListView) f.getView().findViewById(R.id.publieList);
        }
        // Failing with a screen dump shows what was displayed when the expected tab is missing.
        throw new AssertionError(page.getSimpleName() + " not shown: " + app.screen());
    }

    private List<String> rows(Class<? extends Fragment> page) {
        ListView l = list(page);
        List<String> rows = new ArrayList<>();
        // Each adapter row is flattened to one string, so a whole list can be compared with a
        // single assertEquals.
        for (int i = 0; i < l.getAdapter().getCount(); i++) rows.add(texts(l.getAdapter().getView(i, null, l)));
        return rows;
    }

    private static String texts(View v) {
        // Depth-first, each visible TextView adds its text followed by "|", so a row showing Tunis
        // then Sousse yields "Tunis|Sousse|". Only the TextView's own visibility is checked; the
        // recursion still enters every ViewGroup child.
        String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private JSONObject seatsLeft() throws Exception {
        // The booker's first "last ride" search result. Its iSeats shows the seats left on the
        // ride: 3 offered minus 2 accepted gives "1", and a refusal or cancellation leaves "3".
        return post("tag", "last ride", "idMember", booker, "offset", "0").getJSONArray("recherche").getJSONObject(0);
    }

    private void assertNotice(String what) {
        // These fields are shared by the refusal, ride-cancellation and reservation-cancellation
        // notices; only the "tt" headline differs.
        assertTrue(app.current() instanceof Booking_refuse_Activity);
        assertEquals(what, app.text("tt"));
        assertEquals("Karim Test", app.text("name"));
        assertEquals("Tunis", app.text("de"));
        assertEquals("Sousse", app.text("a"));
        assertEquals(SHOWN, app.text("date"));
    }

    @Test
    public void driverOpensTheRequestFromItsNotificationAndAcceptsIt() throws Exception {
        setUp(DAY);
        // The photo is uploaded before the request, so the Reservation row checked at the end has
        // an image to load.
        bookerPhoto();
        login("karim@test.tn");
        book(DAY);
        // The driver's phone receives the "booking" push; tapping its notification must open the
        // request screen.
        notification("phone-Karim", "booking");
        assertTrue(app.current() instanceof Booking_Activity);
        assertEquals("Sami Test", app.text("name"));
        assertEquals("souhaite réserver 2 places dans votre trajet", app.text("nbr"));
        assertEquals("Tunis vers Sousse", app.text("place"));
        assertEquals(SHOWN, app.text("date"));
        assertEquals("08:30", app.text("time"));
        // The request should count as exactly one unread notification for the driver.
        assertEquals(1, post("tag", "nbrNotif", "id", driver).getInt("nbr"));

        app.tap("accepter");
        assertTrue(app.current() instanceof Activity_mesTrajet);
        assertEquals("Accepted", post("tag", "getBooking", "iBookingId", booking).getString("eStatus"));
        // Accepting the request takes the 2 booked seats from the 3 offered.
        assertEquals("1", seatsLeft().getString("iSeats"));
        // The local copy of the booking is marked confirmed, not only the server copy.
        assertEquals("Yes", Booking.getDemande(booking).eBookerConfirmation);
        tab(2);
        assertEquals(Collections.singletonList("Tunis|Sousse|accompagné par|" + DAY + " 08:30|"), rows(Reservation.class));
        assertNotNull(photo(Reservation.class, 0, R.id.conduc_image));
    }

    @Test
    public void acceptingARequestWithdrawnMeanwhileShowsTheServersMessage() throws Exception {
        setUp(DAY);
        login("karim@test.tn");
        book(DAY);
        notification("phone-Karim", "booking");
        // The request is deleted on the server while the driver's screen is already open. The
        // accept tap then meets a missing booking and must show the server's message and stay put.
        post("tag", "deleteDemande", "id", booking);
        app.tap("accepter");
        assertEquals("Cette demande a été annulée", ShadowToast.getTextOfLatestToast());
        assertFalse(app.current() instanceof Activity_mesTrajet);
    }

    @Test
    public void driverRefusesAndTheBookerReadsWhoRefused() throws Exception {
        setUp(DAY);
        login("karim@test.tn");
        book(DAY);
        notification("phone-Karim", "booking");
        app.tap("refuser");
        assertTrue(app.current() instanceof HomeActivity);
        assertEquals("Refused", post("tag", "getRefusedBookingById", "iBookingId", booking).getString("eStatus"));
        // A refusal leaves all 3 seats free.
        assertEquals("3", seatsLeft().getString("iSeats"));

        switchTo("sami@test.tn");
        notification("phone-Sami", "refuser");
        assertNotice("a refusé votre demande de covoiturage");
        app.tap("ok");
        assertTrue(app.current() instanceof HomeActivity);
    }

    @Test
    public void myRidesOpensOnFourTabsAndDropsWhatIsPast() throws Exception {
        // The ride, the booking and one alert are dated yesterday; a second alert is dated DAY.
        // Opening My rides should drop only the past ones.
        String yesterday = LocalDate.now().minusDays(1).toString();
        setUp(yesterday);
        book(yesterday);
        for (String day : new String[]{yesterday, DAY}) {
            post("tag", "createAlert", "iMemberId", booker, "vAlertEmail", "sami@test.tn", "vStartPoint", "Tunis",
                    "vStartLatitude", "36.8065", "vStartLongitude", "10.1815", "vEndPoint", "Sousse",
                    "vEndLatitude", "35.8256", "vEndLongitude", "10.6360", "dDate", day);
        }
        login("sami@test.tn");
        // Right after login both alerts and the past booking are still stored locally. The pruning
        // happens only when My rides opens.
        assertEquals(2, alerte_ride.getAll(booker).size());
        assertEquals(yesterday, Booking.getDemande(booking).dBookingDate);

        app.drawer("Mes trajets");
        // The first child of the tabs view holds the four labels in index order.
        assertEquals("Publications|Demandes|Réservations|Annonces|", texts(((ViewGroup) app.view("tabs")).getChildAt(0)));
        assertNull(Booking.getDemande(booking));
        // Only the alert dated DAY remains, now at position 0.
        assertEquals(DAY, alerte_ride.getAll(booker).get(0).dDate);
        assertEquals(1, alerte_ride.getAll(booker).size());
        assertTrue(rows(Demande.class).isEmpty());
        tab(3);
        assertEquals(Collections.singletonList("Tunis|Sousse|" + SHOWN + "|"), rows(Annonce.class));
    }

    @Test
    public void publishedRideShowsEachLegOnceAndDeletingItCancelsTheBooking() throws Exception {
        setUp(DAY);
        book(DAY);
        login("karim@test.tn");
        app.drawer("Mes trajets");
        // The ride has two legs but should appear as one row from departure to arrival.
        assertEquals(Collections.singletonList("Tunis|Sousse|"), rows(Publie.class));
        app.pick("publieList", 0);
        assertTrue(app.current() instanceof Activity_affiche_trajet);
        assertEquals("Tunis", app.text("de"));
        assertEquals("Sousse", app.text("a"));
        assertEquals("08:30", app.text("heure"));
        assertEquals("3", app.text("place"));
        assertEquals("Peugeot 208", app.text("nameVehicule"));
        assertEquals("18 DT", app.text("prix"));
        GoogleMap map = ((SupportMapFragment) ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Three points give two legs, drawn as two polylines.
        assertEquals(2, map.polylines.size());
        assertEquals(4, map.markers.size());
        // Tapping the date shows a calendar with DAY as its only selected date; back returns to
        // the ride screen.
        app.tap("date");
        assertEquals(Collections.singletonList(java.sql.Date.valueOf(DAY)),
                ((CalendarPickerView) app.view("calendar_view")).getSelectedDates());
        app.back();

        // On this screen the "reserver" button deletes the published ride.
        app.tap("reserver");
        assertTrue(app.current() instanceof Activity_mesTrajet);
        assertTrue(rows(Publie.class).isEmpty());
        assertNull(ride_new.getRide(ride));
        // The ride's points must go from the local store together with the ride.
        assertTrue(ride_points_new.get_point_Ride_ByRideID(Integer.parseInt(ride)).isEmpty());
        assertNull(Booking.getDemande(booking));
        assertEquals("Cancelled", post("tag", "getRefusedBookingById", "iBookingId", booking).getString("eStatus"));
        // The booker's search no longer finds the ride.
        assertEquals(0, post("tag", "last ride", "idMember", booker, "offset", "0").getJSONArray("recherche").length());

        switchTo("sami@test.tn");
        notification("phone-Sami", "trajet_annuler");
        assertNotice("a annulé son trajet");
    }

    @Test
    public void publishedRideStaysWhenTheServerDoesNotDeleteIt() throws Exception {
        setUp(DAY);
        login("karim@test.tn");
        app.drawer("Mes trajets");
        app.pick("publieList", 0);
        // The server is stopped before the delete tap, so the ride must stay both on screen and in
        // the local store.
        app.server.stop();
        app.tap("reserver");
        assertEquals("problème de connexion au serveur", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof Activity_affiche_trajet);
        assertNotNull(ride_new.getRide(ride));
    }

    @Test
    public void recurringRoundTripShowsItsReturnTime() throws Exception {
        setUp(DAY);
        // The one-time ride is deleted first, so the recurring round trip is the only published
        // ride and sits at row 0.
        post("tag", "delete ride", "iRideId", ride);
        String week = "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday";
        post("tag", "proposer trajet", "MemberId", driver, "eRideType", "Reccuring", "dStartDate", DAY,
                "dEndDate", LocalDate.now().plusDays(9).toString(), "vOutBoundDays", week, "eRoundTrip", "Yes",
                "vReturnDays", week, "departTime", "08:30:00", "RetourTime", "18:15:00", "iSeats", "3", "prix", "{\"1\":\"10\"}",
                "lat", "{\"1\":\"36.8065\",\"2\":\"35.8256\"}", "lang", "{\"1\":\"10.1815\",\"2\":\"10.6360\"}",
                "vMainDeparture", "Tunis", "vMainArrival", "Sousse", "iMemberCarId", car);
        login("karim@test.tn");
        app.drawer("Mes trajets");
        app.pick("publieList", 0);
        assertEquals("08:30", app.text("heure"));
        assertEquals("18:15", app.text("heureR"));
    }

    @Test
    public void requestShowsDriverCarPreferencesAndReviewsAndCanBeWithdrawn() throws Exception {
        setUp(DAY);
        book(DAY);
        // The driver's smoking preference is set to "vNO", which should show the no-smoking icon
        // below.
        post("tag", "modifer pref", "id", driver, "typeSmoke", "vNO");
        // The comment goes in form-encoded, as the app sends it; the review list must show the
        // decoded text "Très ponctuel".
        post("tag", "giveRite", "iBookingId", booking, "idmember", booker, "idmemberto", driver, "rite", "4",
                "comment", "Tr%C3%A8s+ponctuel");
        login("sami@test.tn");
        app.drawer("Mes trajets");
        tab(1);
        assertEquals(Collections.singletonList("Tunis|Sousse|Demandé à|" + DAY + " 08:30|"), rows(Demande.class));
        app.pick("publieList", 0);
        assertTrue(app.current() instanceof Activity_detail_booking);
        assertEquals("Demande", app.text("title"));
        assertEquals("demandé à", app.text("fonction"));
        assertEquals("Karim Test", app.text("profilName"));
        assertEquals("Tunis", app.text("row_textView1"));
        assertEquals("Sousse", app.text("row_textView11"));
        assertEquals("Peugeot 208", app.text("nameVehicule"));
        assertEquals("4", app.text("placeVoiture"));
        assertEquals(R.mipmap.notabac, shadowOf(((ImageView) app.view("smoke")).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.disccu, shadowOf(((ImageView) app.view("chat")).getDrawable()).getCreatedFromResId());
        ListView reviews = (ListView) app.view("avisList");
        assertTrue(texts(reviews.getAdapter().getView(0, null, reviews)).contains("Très ponctuel"));

        // For the booker, "reserver" on the request screen withdraws the request.
        app.tap("reserver");
        assertTrue(app.current() instanceof Activity_mesTrajet);
        assertTrue(rows(Demande.class).isEmpty());
        assertNull(Booking.getDemande(booking));
        // After the withdrawal the server answers the bare word "null", so call() is used here
        // because post() could not parse it.
        assertEquals("null", call("tag", "getBooking", "iBookingId", booking));

        // the driver then opens the request from its notification: it is gone
        switchTo("karim@test.tn");
        notification("phone-Karim", "booking");
        // The driver's later "booking" notification must not open a request that no longer exists;
        // a toast replaces it.
        assertFalse(app.current() instanceof Booking_Activity);
        assertEquals("La demande a été annulée", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingAReservationGivesTheSeatsBackAndNotifiesTheBooker() throws Exception {
        setUp(DAY);
        login("karim@test.tn");
        book(DAY);
        notification("phone-Karim", "booking");
        app.tap("accepter");
        tab(2);
        app.pick("publieList", 0);
        assertEquals("Réservation", app.text("title"));
        // The label is expected with a trailing space.
        assertEquals("accompagné par ", app.text("fonction"));
        assertEquals("Sami Test", app.text("profilName"));
        assertEquals("Peugeot 208", app.text("nameVehicule"));

        app.tap("reserver");
        assertTrue(app.current() instanceof Activity_mesTrajet);
        assertTrue(rows(Reservation.class).isEmpty());
        assertNull(Booking.getDemande(booking));
        assertEquals("Cancelled", post("tag", "getRefusedBookingById", "iBookingId", booking).getString("eStatus"));
        // Cancelling the accepted reservation returns the 2 seats, so iSeats goes back to "3".
        assertEquals("3", seatsLeft().getString("iSeats"));

        switchTo("sami@test.tn");
        notification("phone-Sami", "resrvation_annuler");
        assertNotice("a annulé la réservation pour le trajet");
    }

    @Test
    public void alertIsDeletedAfterTheConfirmationAndNotOffline() throws Exception {
        booker = member("sami@test.tn", "Sami");
        post("tag", "createAlert", "iMemberId", booker, "vAlertEmail", "sami@test.tn", "vStartPoint", "Tunis",
                "vStartLatitude", "36.8065", "vStartLongitude", "10.1815", "vEndPoint", "Sousse", "vEndLatitude", "35.8256",
                "vEndLongitude", "10.6360", "dDate", DAY);
        app.launch();
        app.tap("suivant");
        login("sami@test.tn");
        app.drawer("Mes trajets");
        tab(3);

        // The current network info is saved so it can be restored after the offline step.
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the delete tap on row 0 must show no dialog, only a toast, and
        // keep the alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.tap("moin", 0);
        assertNull(app.dialog());
        assertEquals("Verifiez votre connexion internet!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, alerte_ride.getAll(booker).size());

        // Once back online, the same tap asks for confirmation.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.tap("moin", 0);
        assertEquals("Voulez vous supprimer cette annonce?",
                ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button; confirming deletes the alert on screen, locally
        // and on the server.
        app.tap("button1");
        assertTrue(rows(Annonce.class).isEmpty());
        assertTrue(alerte_ride.getAll(booker).isEmpty());
        // A fresh server login returns an empty "alerte" array, which confirms the server-side
        // deletion.
        assertEquals(0, post("tag", "login", "email", "sami@test.tn", "mdp", "secret1").getJSONArray("alerte").length());
    }
}
