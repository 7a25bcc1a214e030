/*
 * Drives the ride search, booking and contact screens end to end through AppDriver, and seeds the
 * server by posting tag-keyed forms to AppConfig.URL with the same fields the app's screens send.
 * Each test gets a fresh AppDriver in start, which also resets the static search fields, and
 * closes it in stop. The helpers driver, equip and ride create members, cars and rides. The helper
 * online swaps the shadowed active network. The helpers row and texts flatten a list row into its
 * visible texts joined by '|', and most assertions compare against those strings.
 */
package pelvanix.com.karhbetna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.timessquare.CalendarPickerView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.History;
import pelvanix.com.karhbetna.Model.alerte_ride;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ItineraireActivity;
import pelvanix.com.karhbetna.Utils.ProposerTrajetGlobal;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.Utils.SessionManger;

/** Home, find a ride, refine, alerts, ride detail, booking, contacting the driver and the itinerary map. */
@RunWith(ApacheHttpTestRunner.class)
public class FindAndBookTest {
    /**
     * Computed once when the class loads, three days after today. Posted and stored dates use its
     * ISO toString form (yyyy-MM-dd), while displayed dates go through shown, so the tests compare
     * both forms.
     */
    private static final LocalDate DAY = LocalDate.now().plusDays(3);
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        ProposerTrajetGlobal.initRecherche(); // a new process: the search fields are static
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * Takes alternating key and value arguments, so an odd count throws at kv[i + 1]. For example,
     * post("tag", "getNotif", "id", "7") sends two pairs. A reply that is not a JSON object throws
     * JSONException and fails the test.
     */
    private JSONObject post(String... kv) throws Exception {
        ArrayList<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(new ServiceHandler().makeServiceCall(AppConfig.URL, ServiceHandler.POST, p));
    }

    /** A driver with a car, as the registration, profile, preference and car screens post them: {id, car}. */
    private String[] driver(String name, String tel, String smoke) throws Exception {
        String email = name.toLowerCase() + "@test.tn";
        // The new member id is read from the first object of the reply's "profil" array.
        String id = post("tag", "registration", "email", email, "mdp", "secret1", "nom", name, "prenom", "Driver",
                "pseudo", name, "from", "android").getJSONArray("profil").getJSONObject(0).getString("iMemberId");
        return equip(id, email, name, tel, smoke);
    }

    /**
     * Sets the profile, including the phone and the birth date that the detail test turns into an
     * age. Then sets the preferences, where only smoking varies, and adds a car. Returns {member
     * id, car id}, the pair that ride expects as d. Also used for a member created through the
     * Facebook login tag rather than registration.
     */
    private String[] equip(String id, String email, String name, String tel, String smoke) throws Exception {
        post("tag", "modif member", "id", id, "email", email, "nom", name, "prenom", "Driver", "pseudo", name,
                "tel", tel, "date_naissance", "1990-5-7");
        post("tag", "modifer pref", "id", id, "typeSmoke", smoke, "typeChat", "vYes", "typePets", "vNO", "typeMusic", "vYes");
        return new String[]{id, post("tag", "add car", "iMemberId", id, "vPlateno", "123 TU 4567", "iSeats", "4",
                "iModelId", "1501", "iMakeId", "15", "eComfort", "Normal", "iColourId", "3", "vColour", "Blanc",
                "iCarTypeId", "2", "vImage", "").getString("iMemberCarId")};
    }

    /**
     * Sent as both outbound and return days. With all seven days listed, a recurring ride runs on
     * every day from dStartDate to dEndDate. This is an instance field, so the reassignment in
     * bookingTakesOnlyADayTheRideRuns does not leak: JUnit 4 builds a new instance for each test.
     */
    private String w = "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday,";

    /** Publishes Tunis (→ Hammamet) → Sousse at 08:30 (back at 17:00), 3 seats, as ProposerTrajetv2 posts it: on DAY or on the days w for days. */
    private JSONObject ride(String[] d, int price, boolean stop, int days, boolean back) throws Exception {
        // The end date is DAY plus days minus one, so days = 4 spans four dates, which is why the
        // detail calendar shows four selections. With a stop, the price splits into a first leg of
        // 5 and a second leg of price - 5 (12 gives "5" and "7"), and lat and lang carry three
        // points instead of two.
        return post("tag", "proposer trajet", "MemberId", d[0], "iMemberCarId", d[1],
                "eRideType", days == 1 ? "One Time" : "Reccuring", "dDepartureDate", DAY.toString(), "eRoundTrip", back ? "Yes" : "No",
                "dArrivalDate", DAY.toString(), "RetourTime", "17h00", "vReturnDays", w,
                "vOutBoundDays", w, "dStartDate", DAY.toString(), "dEndDate", DAY.plusDays(days - 1).toString(),
                "departTime", "08:30:00", "iSeats", "3", "eLuggageSize", "moyen", "vMainDeparture", "Tunis", "vMainArrival", "Sousse",
                "escale", stop ? "%7B%221%22%3A%22Hammamet%22%7D" : "%7B%7D",
                "prix", stop ? "{\"1\":\"5\",\"2\":\"" + (price - 5) + "\"}" : "{\"1\":\"" + price + "\"}",
                "lat", stop ? "{\"1\":\"36.8065\",\"2\":\"36.4\",\"3\":\"35.8256\"}" : "{\"1\":\"36.8065\",\"2\":\"35.8256\"}",
                "lang", stop ? "{\"1\":\"10.1815\",\"2\":\"10.6167\",\"3\":\"10.636\"}" : "{\"1\":\"10.1815\",\"2\":\"10.636\"}");
    }

    private String me() {
        // Reads the id that SessionManger stored at sign-up, so it only gives a member after
        // app.signUp.
        return new SessionManger(app.app).getUserDetails().get("id");
    }

    /**
     * Holds the network info saved when going offline, so that online(true) can restore the same
     * object.
     */
    private android.net.NetworkInfo net;

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved only when switching off. Calling online(true) before any
        // online(false) therefore sets null, which leaves the app offline.
        if (!on) net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? net : null);
    }

    /** Types into a place field and picks this suggestion. */
    private void place(String id, String typed, String choice) {
        app.type(id, typed);
        ListAdapter hints = ((AutoCompleteTextView) app.view(id)).getAdapter();
        for (int i = 0; i < hints.getCount(); i++) {
            // Matches the whole suggestion text, such as "Sousse, Tunisie", not just a prefix.
            if (hints.getItem(i).equals(choice)) {
                app.pick(id, i);
                return;
            }
        }
        // Fails the test, naming the missing choice, when no suggestion equals it.
        throw new AssertionError(choice + " not suggested");
    }

    /** On FindRideV2: picks the departure and the arrival on the map screen. */
    private void route(String from, String to) {
        app.tap("from");
        // Types only the first three letters ("Hammamet" becomes "Ham") and picks the "<name>,
        // Tunisie" suggestion. A name shorter than three characters throws at substring.
        place("auto", from.substring(0, 3), from + ", Tunisie");
        app.tap("valider");
        app.tap("to");
        place("auto", to.substring(0, 3), to + ", Tunisie");
        app.tap("valider");
    }

    private ListView list(String id) {
        return (ListView) app.view(id);
    }

    private String row(ListView l, int n) {
        StringBuilder b = new StringBuilder();
        // Passing a null convertView makes the adapter build a fresh row view, so the texts come
        // from the bound data rather than a recycled view.
        texts(l.getAdapter().getView(n, null, l), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // Appends only visible TextViews, each followed by '|'. That is why expected rows end in
        // '|', as in "Tunis|Sousse|<date>|12 dt|3| places|". Buttons are TextViews, so their
        // labels count too.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        // Children are visited even when their parent is hidden, so a visible child of a GONE
        // group is still collected.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    /** Touches a date field (or taps a link) and picks the day in its date picker. */
    private void pickDate(String id, LocalDate d) {
        app.tap(id);
        app.date(shown(d));
    }

    private void pickTime(int h, int m) {
        app.tap("time");
        // Zero-pads both parts, so (9, 0) becomes "09:00". The field then shows "09h00".
        app.time(String.format("%02d:%02d", h, m));
    }

    private static String shown(LocalDate d) {
        // The same day-month-year pattern the date fields and list rows display.
        return d.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private JSONArray notifs(String member) throws Exception {
        // Reads only the first page (offset 0). Tests inspect entry 0 of it.
        return post("tag", "getNotif", "id", member, "offset", "0").getJSONArray("notif");
    }

    /** The list of a tab of My rides (all tabs share the list id). */
    private ListView tab(int n) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) app.view("pager");
        // Switching the page and settling lets the pager create that tab's fragment before it is
        // looked up.
        pager.setCurrentItem(n);
        app.settle();
        // Fragments added by a FragmentPagerAdapter carry the tag "android:switcher:<pager
        // id>:<position>". Tests use position 1 for bookings and 3 for alerts.
        android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentActivity) app.current())
                .getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + n);
        // Searched inside the fragment's own view because every tab uses the publieList id, and a
        // search from the activity could return another tab's list.
        return (ListView) f.getView().findViewById(R.id.publieList);
    }

    @Test
    public void homeShowsLastRidesRetriesOfflinePagesBy15AndRefreshes() throws Exception {
        String[] d = driver("Sami", "", "vNO");
        // Sixteen rides with 15 shown per page leave exactly one for the second page.
        for (int i = 0; i < 16; i++) ride(d, 12, false, 1, false);
        app.signUp("Amel", "amel@test.tn", "secret1");
        assertEquals(15, list("lastRide").getAdapter().getCount());
        assertEquals("Tunis|Sousse|" + shown(DAY) + "|12 dt|3| places|", row(list("lastRide"), 0));

        online(false);
        app.launch();
        // Launched offline, the list's empty view shows a retry message, and tapping it reloads
        // once back online.
        assertEquals("Pas de connexion internet. Touchez pour réessayer.", app.text("empty"));
        assertEquals(View.VISIBLE, app.view("empty").getVisibility());
        online(true);
        app.tap("empty");
        ListView last = list("lastRide");
        assertEquals(15, last.getAdapter().getCount());
        // scrolled to the bottom offline: that page is asked for at the next scroll
        online(false);
        last.setSelection(14);
        app.settle();
        online(true);
        last.setSelection(0);
        app.settle();

        // scrolled to the bottom: the next 15 (one left), and no page after the end
        last.setSelection(14);
        app.settle();
        assertEquals(16, last.getAdapter().getCount());

        // pull to refresh starts over from the first page, and paging follows it
        ride(d, 30, false, 1, false);
        // The refresh listener is a private field of SwipeRefreshLayout, read by reflection so
        // onRefresh can be called as a pull would call it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(app.view("activity_main_swipe_refresh_layout"))).onRefresh();
        app.settle();
        assertEquals(15, last.getAdapter().getCount());
        // The ride published last comes first after the refresh.
        assertTrue(row(last, 0).contains("30 dt"));
        last.setSelection(14);
        app.settle();
        // Seventeen rides now exist, so the second page adds the remaining 2 to the first 15.
        assertEquals(17, last.getAdapter().getCount());
    }

    @Test
    public void historyTabReplaysAPastSearch() throws Exception {
        ride(driver("Sami", "", "vNO"), 12, false, 1, false);
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.drawer("Chercher un trajet");
        route("Tunis", "Sousse");
        app.tap("find");
        // The search was stored in the history, which the home screen's history tab lists once
        // back on HomeActivity.
        app.back();
        assertTrue(app.current() instanceof HomeActivity);
        app.tap("txtHisto");
        assertEquals("Tunis, Tunisie|Sousse, Tunisie|", row(list("history"), 0));
        // Picking the entry opens the search with both places filled and reruns it, finding the
        // one ride.
        app.pick("history", 0);
        assertEquals("Tunis, Tunisie", app.text("from"));
        assertEquals("Sousse, Tunisie", app.text("to"));
        assertEquals(1, list("listRide").getAdapter().getCount());
    }

    @Test
    public void homeDestinationSearchesFromTheCurrentPosition() throws Exception {
        ride(driver("Sami", "", "vNO"), 12, false, 1, false);
        app.signUp("Amel", "amel@test.tn", "secret1");
        // Only the destination is typed; the departure is filled in as "Tunis, Tunisie" without
        // typing.
        place("auto", "sou", "Sousse, Tunisie");
        assertTrue(app.current() instanceof FindRideV2);
        assertEquals("Tunis, Tunisie", app.text("from"));
        assertEquals("Sousse, Tunisie", app.text("to"));
        assertEquals("Tunis|Sousse|" + shown(DAY) + "|12 dt|3| places|", row(list("listRide"), 0));
    }

    @Test
    public void notificationBadgeShowsOnlyForUnreadNotifications() throws Exception {
        app.signUp("Amel", "amel@test.tn", "secret1");
        // a new member is told of the next event
        assertEquals(View.VISIBLE, app.view("badge").getVisibility());
        JSONArray n = notifs(me());
        // Marks every listed notification read, so reopening the home screen must hide the badge.
        for (int i = 0; i < n.length(); i++) post("tag", "updateNotif", "id", n.getJSONObject(i).getString("id"));
        app.drawer("Accueil");
        assertEquals(View.GONE, app.view("badge").getVisibility());
    }

    @Test
    public void findRideSwapsPlacesFiltersByDateAndTimeAndKeepsHistory() throws Exception {
        ride(driver("Sami", "", "vNO"), 12, false, 1, false);
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.drawer("Chercher un trajet");
        route("Sousse", "Tunis");
        app.tap("find");
        // The only ride goes Tunis to Sousse, so the reversed route finds nothing and shows the
        // empty text.
        assertEquals(0, list("listRide").getAdapter().getCount());
        assertEquals(View.VISIBLE, app.view("empty").getVisibility());
        assertEquals("Aucun trajet trouvé", app.text("empty"));

        app.tap("inverse");
        assertEquals("Tunis, Tunisie", app.text("from"));
        app.tap("find");
        assertEquals(1, list("listRide").getAdapter().getCount());
        List<History> h = History.getAllHistory(me());
        // The search just made is the last history entry, stored with the places in the order
        // searched.
        assertEquals("Tunis, Tunisie", h.get(h.size() - 1).de);
        assertEquals("Sousse, Tunisie", h.get(h.size() - 1).a);

        pickDate("date", DAY.plusDays(1));
        assertEquals(shown(DAY.plusDays(1)), app.text("date"));
        app.tap("find");
        // The ride runs only on DAY, so the next day finds nothing.
        assertEquals(0, list("listRide").getAdapter().getCount());
        pickDate("date", DAY);
        app.tap("find");
        assertEquals(1, list("listRide").getAdapter().getCount());
        pickTime(9, 0);
        assertEquals("09h00", app.text("time"));
        app.tap("find");
        // The ride leaves at 08:30, so 09:00 finds nothing while 08:30 finds it again.
        assertEquals(0, list("listRide").getAdapter().getCount());
        pickTime(8, 30);
        app.tap("find");
        assertEquals(1, list("listRide").getAdapter().getCount());
    }

    @Test
    public void findRideNeedsBothPlacesAndAConnection() throws Exception {
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.drawer("Chercher un trajet");
        app.tap("find");
        // With no places chosen the search is refused, and the alert link stays hidden.
        assertEquals("Veuillez saisir l'adresse de départ et d'arrivée ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, app.view("addAlert").getVisibility());
        route("Tunis", "Sousse");
        online(false);
        app.tap("find");
        assertEquals("Verifiez votre connexion internet!", ShadowToast.getTextOfLatestToast());
        // ListView.getCount is used because the list may have no adapter at all; it reports 0 in
        // that case.
        assertEquals(0, list("listRide").getCount());
    }

    @Test
    public void refineKeepsRidesUnderThePriceAndWithThePreferences() throws Exception {
        // The 12 dt ride's driver is posted with smoking "vYes" and the 20 dt ride's with "vNO".
        // The two refinements tell them apart by price and then by that preference.
        ride(driver("Sami", "", "vYes"), 12, false, 1, false);
        ride(driver("Hedi", "", "vNO"), 20, false, 1, false);
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.drawer("Chercher un trajet");
        route("Tunis", "Sousse");
        app.tap("find");
        assertEquals(2, list("listRide").getAdapter().getCount());

        app.tap("affiner");
        app.slide("seekBar", 15);
        assertEquals("15DT", app.text("prix"));
        app.tap("save");
        // A cap of 15 keeps only the 12 dt ride.
        assertEquals(1, list("listRide").getAdapter().getCount());
        assertTrue(row(list("listRide"), 0).contains("12 dt"));

        app.tap("affiner");
        app.tap("smokeyes");
        app.tap("smokeyes");
        app.tap("save");
        assertEquals(1, list("listRide").getAdapter().getCount());
        // After the second save the 20 dt ride shows although it is above the earlier cap, and the
        // list holds only the ride of the driver posted with "vNO".
        assertTrue(row(list("listRide"), 0).contains("20 dt"));
    }

    @Test
    public void alertForADateShowsInMyRidesAlerts() throws Exception {
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.drawer("Chercher un trajet");
        route("Tunis", "Sousse");
        app.tap("find");
        // Picking a day from the alert link saves the alert and opens My rides. The alert is
        // stored with the ISO date and listed in tab 3.
        pickDate("addAlert", DAY);
        assertTrue(app.current() instanceof Activity_mesTrajet);
        assertEquals(DAY.toString(), alerte_ride.getAll(me()).get(0).dDate);
        assertTrue(row(tab(3), 0).startsWith("Tunis, Tunisie|Sousse, Tunisie|"));
    }

    @Test
    public void rideDetailShowsRouteDatesPriceDriverCarPreferencesAndReviews() throws Exception {
        String[] d = driver("Sami", "22 123 456", "vNO");
        ride(d, 12, false, 4, false);
        String rim = post("tag", "registration", "email", "rim@test.tn", "mdp", "secret1", "nom", "Rim", "prenom", "B",
                "pseudo", "rim", "from", "android").getJSONArray("profil").getJSONObject(0).getString("iMemberId");
        // Rim's rating of 4 is posted with booking id "0", without booking a ride; it is what
        // fills ratingBar and the review list.
        post("tag", "giveRite", "iBookingId", "0", "idmember", rim, "idmemberto", d[0], "rite", "4", "comment", "Tr%C3%A8s+ponctuel");
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.pick("lastRide", 0);
        assertEquals("Tunis", app.text("row_textView1"));
        assertEquals("Sousse", app.text("row_textView11"));
        assertEquals("08:30", app.text("row_textView22"));
        assertEquals("12DT", app.text("prix"));
        assertEquals("Sami Driver", app.text("profilName"));
        assertEquals(4f, ((RatingBar) app.view("ratingBar")).getRating(), 0);
        // The age is the whole years from the birth date set in equip to today.
        assertEquals(java.time.Period.between(LocalDate.of(1990, 5, 7), LocalDate.now()).getYears() + " ans", app.text("naiss"));
        assertEquals("Renault Clio", app.text("nameVehicule"));
        // Shows the ride's 3 seats, not the car's 4.
        assertEquals("3", app.text("placeVoiture"));
        // The posted "vNO" smoking preference shows the no-smoking icon, and music "vYes" shows
        // the music icon.
        assertEquals(R.mipmap.notabac, shadowOf(((ImageView) app.view("smoke")).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.musicc, shadowOf(((ImageView) app.view("musicc")).getDrawable()).getCreatedFromResId());
        assertTrue(row(list("avisList"), 0).contains("Très ponctuel"));
        assertEquals("Voir date du trajet", app.text("row_textView2"));
        app.tap("row_textView2");
        // Four dates are selected: DAY through DAY + 3, since w lists every day.
        assertEquals(4, ((CalendarPickerView) app.view("calendar_view")).getSelectedDates().size());
    }

    @Test
    public void bookingPicksADayAndSeatsWithinTheLimits() throws Exception {
        String[] d = driver("Sami", "", "vNO");
        ride(d, 12, true, 4, true);
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.drawer("Chercher un trajet");
        route("Hammamet", "Tunis");
        app.tap("find");
        // The leg id is read from the first result's map before opening it, so the booking can be
        // checked against the same leg on the server.
        String leg = ((java.util.HashMap<?, ?>) list("listRide").getAdapter().getItem(0)).get("iRidePointId").toString();
        app.pick("listRide", 0);
        app.tap("reserver");
        app.date(shown(DAY.plusDays(2)));
        app.tap("send");
        // One is the lower limit: minus at 1 leaves "1".
        app.tap("place_moin");
        assertEquals("1", app.text("place"));
        // From 1, three taps would reach 4, but the ride offers 3 seats, so the count stops at 3.
        // One minus then gives the 2 seats stored as iNoOfSeats.
        for (int i = 0; i < 3; i++) app.tap("place_plus");
        assertEquals("3", app.text("place"));
        app.tap("place_moin");
        app.tap("save");
        assertTrue(app.current() instanceof Activity_mesTrajet);
        Booking b = Booking.getAllBooking(me()).get(0);
        assertEquals("2", b.iNoOfSeats);
        assertEquals(DAY.plusDays(2).toString(), b.dBookingDate);
        assertEquals("Hammamet", b.vFromPlace);
        JSONObject s = post("tag", "getBooking", "iBookingId", b.iBookingId);
        // The server booking refers to the leg that was picked in the results, the Hammamet part
        // of the ride.
        assertEquals(leg, s.getString("iRidePointId"));
        assertEquals("booking", notifs(d[0]).getJSONObject(0).getString("type"));
        assertTrue(row(tab(1), 0).contains("Hammamet"));
    }

    @Test
    public void bookingTakesOnlyADayTheRideRuns() throws Exception {
        // Lists only the weekdays of DAY and DAY + 2 in English full names, so a three-day ride
        // runs on those two days but not on DAY + 1.
        w = DAY.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + ","
                + DAY.plusDays(2).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + ",";
        ride(driver("Sami", "", "vNO"), 12, false, 3, false);
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.pick("lastRide", 0);
        app.tap("reserver");
        // Sending with no day, and then with DAY + 1, must not book. Only DAY + 2 is accepted, so
        // the single stored booking carries that date.
        app.tap("send"); // no day picked
        app.date(shown(DAY.plusDays(1))); // the ride does not run that day
        app.tap("send");
        app.date(shown(DAY.plusDays(2)));
        app.tap("send");
        app.tap("save");
        assertEquals(DAY.plusDays(2).toString(), Booking.getAllBooking(me()).get(0).dBookingDate);
    }

    @Test
    public void messageToTheDriverIsSent() throws Exception {
        String[] d = driver("Sami", "", "vNO");
        ride(d, 12, false, 1, false);
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.pick("lastRide", 0);
        app.tap("sms");
        // The heading ends with the driver's full name, first name then "Driver".
        assertTrue(app.text("conduName").endsWith("Sami Driver"));
        app.type("sms", "Bonjour, reste-t-il une place ?");
        app.tap("send");
        assertEquals("Message envoyé", ShadowToast.getTextOfLatestToast());
        // The sent message is kept locally for the sender, and the driver gets a "message"
        // notification.
        assertEquals("Bonjour, reste-t-il une place ?", message.getAll(me()).get(0).tMessage);
        assertEquals("message", notifs(d[0]).getJSONObject(0).getString("type"));
    }

    @Test
    public void callingNeedsAPhoneAndTheFacebookBadgeOpensTheProfile() throws Exception {
        ride(driver("Sami", "", "vNO"), 12, false, 1, false);
        // A second driver is created through the Facebook login tag and given the phone "22 123
        // 456". The first driver, Sami, has an empty phone.
        String fb = post("tag", "login_FB", "id", "100012345", "email", "hedi@test.tn", "nom", "Hedi", "prenom", "Driver")
                .getJSONArray("profil").getJSONObject(0).getString("iMemberId");
        ride(equip(fb, "hedi@test.tn", "Hedi", "22 123 456", "vNO"), 20, false, 1, false);
        app.signUp("Amel", "amel@test.tn", "secret1");
        // Row 0 is the later ride, the Facebook driver's, which shows the badge and can be called.
        app.pick("lastRide", 0);
        assertEquals(View.VISIBLE, app.view("badge").getVisibility());
        app.tap("call");
        // The call and the profile link are read from the last intent recorded in app.outside.
        Intent call = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:22 123 456", call.getDataString());
        app.tap("fl");
        assertEquals("https://www.facebook.com/rideshare.example", app.outside.get(app.outside.size() - 1).getDataString());
        app.back();
        app.pick("lastRide", 1);
        // Sami's ride has no badge, and with an empty phone the call is refused with a toast.
        assertEquals(View.GONE, app.view("badge").getVisibility());
        app.tap("call");
        assertEquals("Vous ne pouvez pas appeler ce conducteur", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itineraryMapDrawsEachLegOfTheRide() throws Exception {
        ride(driver("Sami", "", "vNO"), 12, true, 1, false);
        app.signUp("Amel", "amel@test.tn", "secret1");
        app.pick("lastRide", 0);
        app.tap("voirMap");
        ItineraireActivity it = (ItineraireActivity) app.current();
        GoogleMap map = ((SupportMapFragment) it.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // A ride with one stop has three points, hence two polylines. The first runs from the
        // Tunis latitude to the stop's 36.4, and the second ends at Sousse.
        assertEquals(2, map.polylines.size());
        assertEquals(5, map.markers.size());
        List<LatLng> first = map.polylines.get(0).getPoints(), second = map.polylines.get(1).getPoints();
        assertEquals(36.8065, first.get(0).latitude, 1e-4);
        assertEquals(36.4, first.get(first.size() - 1).latitude, 1e-4);
        assertEquals(35.8256, second.get(second.size() - 1).latitude, 1e-4);
    }

    @Test
    public void rideFromAnAlertMatchOpensAndIsBooked() throws Exception {
        String[] d = driver("Sami", "", "vNO");
        app.signUp("Amel", "amel@test.tn", "secret1");
        // The alert is created before the ride is published, so publishing a matching Tunis to
        // Sousse ride on DAY produces the match notification.
        post("tag", "createAlert", "iMemberId", me(), "vAlertEmail", "amel@test.tn", "vStartPoint", "Tunis, Tunisie",
                "vStartLatitude", "36.8065", "vStartLongitude", "10.1815", "vEndPoint", "Sousse, Tunisie",
                "vEndLatitude", "35.8256", "vEndLongitude", "10.636", "dDate", DAY.toString());
        String ride = ride(d, 12, false, 1, false).getJSONArray("ride").getJSONObject(0).getString("iRideId");
        app.tap("notif");
        app.pick("notifList", 0);
        assertTrue(app.current() instanceof DetailRide);
        assertEquals("Tunis", app.text("row_textView1"));
        assertEquals(shown(DAY), app.text("row_textView2"));
        app.tap("reserver");
        // No day is picked here; the one-time ride books on DAY.
        app.tap("save");
        assertTrue(app.current() instanceof Activity_mesTrajet);
        assertEquals(DAY.toString(), Booking.getAllBooking(me()).get(0).dBookingDate);
        assertEquals("booking", notifs(d[0]).getJSONObject(0).getString("type"));
        // Opening the match from the list marks that notification seen.
        assertEquals("Yes", notifs(me()).getJSONObject(0).getString("seen"));

        // the driver cancels the ride: the match no longer opens
        post("tag", "delete ride", "iRideId", ride);
        app.drawer("Accueil");
        app.tap("notif");
        // After the ride is deleted, entry 1 is tapped. It shows the cancellation toast and stays
        // on NotifActivity instead of opening DetailRide.
        app.pick("notifList", 1);
        assertEquals("Ce trajet a été annulé", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof NotifActivity);
    }
}
