/*
 * Drives the whole app under Robolectric against a test server through AppDriver, covering the
 * member account screens. Each test gets a fresh driver in start and closes it in stop. Server
 * state is seeded directly with post, member and ride, which call the same HTTP API as the app.
 * The tests then check screens, toasts, the local Model tables, the SessionManger session,
 * scheduled alarms and the pushes the server records.
 */
package pelvanix.com.karhbetna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Checkable;
import android.widget.RatingBar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;

import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.Model.Comment;
import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Model.Member_car_preferences;
import pelvanix.com.karhbetna.Model.alerte_ride;
import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Model.ride_new;
import pelvanix.com.karhbetna.Model.ride_points_new;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.Utils.SessionManger;

/** Account jobs: tutorial from Home, login (e-mail, social), registration, push, drawer, logout, settings, about. */
@RunWith(ApacheHttpTestRunner.class)
public class AccountJobsTest {
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * kv alternates keys and values, so an odd count throws on kv[i + 1]. The reply is parsed as
     * one JSON object.
     */
    private JSONObject post(String... kv) throws Exception {
        ArrayList<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(new ServiceHandler().makeServiceCall(AppConfig.URL, ServiceHandler.POST, p));
    }

    /** A member registered on the server by another device; returns its id. */
    private String member(String name, String email) throws Exception {
        return post("tag", "registration", "email", email, "mdp", "secret1", "nom", name, "prenom", "Test", "pseudo", name,
                "from", "android").getJSONArray("profil").getJSONObject(0).getString("iMemberId");
    }

    /** A one-off ride Tunis → Nabeul in two days, with its driver's new car; Home lists it while seats are left. */
    private String ride(String driver, String seats) throws Exception {
        // The car is created first because the ride needs its iMemberCarId.
        String car = post("tag", "add car", "iMemberId", driver, "vPlateno", "123 TU 4567").getString("iMemberCarId");
        return post("tag", "proposer trajet", "MemberId", driver, "iMemberCarId", car, "vMainDeparture", "Tunis",
                "vMainArrival", "Nabeul", "escale", "{}", "lat", "{\"1\":\"36.8065\",\"2\":\"36.4561\"}",
                "lang", "{\"1\":\"10.1815\",\"2\":\"10.7376\"}", "prix", "{\"1\":\"8\"}", "eRideType", "One Time",
                "dDepartureDate", LocalDate.now().plusDays(2).toString(), "departTime", "08:30", "iSeats", seats)
                .getJSONArray("ride").getJSONObject(0).getString("iRideId");
    }

    /**
     * Launches the app without a session and taps suivant, after which the tests expect
     * LoginActivity.
     */
    private void loginScreen() {
        app.launch();
        app.tap("suivant");
    }

    private void login(String email, String password) {
        app.type("email", email);
        app.type("mdp", password);
        app.tap("login");
    }

    /**
     * Returns the id SessionManger saved at login or sign-up, which the tests compare with server
     * member ids.
     */
    private String session() {
        return new SessionManger(app.app).getUserDetails().get("id");
    }

    /**
     * Robolectric then reports no active network, so the app's connectivity check fails before any
     * request is sent.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Counts recorded pushes whose first element equals token; a null token matches none and gives
     * 0.
     */
    private int pushesTo(String token) {
        int n = 0;
        for (String[] p : app.server.pushes()) if (p[0].equals(token)) n++;
        return n;
    }

    /**
     * Returns the push registration id the app stored, or null when none is stored.
     */
    private String token() {
        return app.app.getSharedPreferences("GCMClientManager", 0).getString("registration_id", null);
    }

    @Test
    public void tutorialFromHomeReturnsToHome() {
        app.signUp("Amine", "amine@example.com", "secret1");
        Activity home = app.current();
        // Launching again with a session opens HomeActivity directly; Back then returns to the
        // first Home instance.
        app.launch();
        assertTrue(app.current() instanceof HomeActivity);
        app.back();
        assertSame(home, app.current());
        // The tutorial opened from Home goes back to that same Home instance and leaves the
        // session in place.
        app.tap("tuto");
        assertTrue(app.current() instanceof TutoMainActivity);
        app.tap("suivant");
        assertSame(home, app.current());
        assertTrue(new SessionManger(app.app).isLoggedIn());
    }

    @Test
    public void emailLoginStoresTheMembersDataAndOpensHome() throws Exception {
        String a = member("Amine", "amine@example.com"), b = member("Badr", "badr@example.com");
        String mine = ride(a, "3"), theirs = ride(b, "1");
        String date = LocalDate.now().plusDays(2).toString();
        // Amine books one seat on Badr's ride and the booking is accepted, so a reminder alarm
        // exists at login.
        String booking = post("tag", "booking", "iRideId", theirs, "iBookerId", a, "nbr", "1", "from", "Tunis",
                "to", "Nabeul", "date", date, "time", "08:30").getJSONArray("booking").getJSONObject(0).getString("iBookingId");
        post("tag", "accepterBooking", "idbooking", booking);
        post("tag", "createMessage", "fromid", b, "toid", a, "sujet", "Trajet", "message", "Bonjour");
        post("tag", "createAlert", "iMemberId", a, "vStartPoint", "Tunis", "vEndPoint", "Bizerte", "dDate", date);
        // The rating of 4 shows on Home's ratingBar, and the comment shows in the Comment table.
        post("tag", "giveRite", "idmember", b, "idmemberto", a, "rite", "4", "comment", "Très ponctuel");

        loginScreen();
        login("amine@example.com", "secret1");
        assertTrue(app.current() instanceof HomeActivity);
        assertEquals(a, session());
        assertEquals("Amine", Member.getMember(a).vFirstName);
        assertEquals(4, Member_car_preferences.getPrefById(a).size());
        // One car and one ride, those that ride created for Amine; Badr's are not copied.
        assertEquals(1, Car.getAll(a).size());
        assertEquals(1, ride_new.getAll(a).size());
        // The ride was posted with two coordinate pairs, yet one point row is stored for it.
        assertEquals(1, ride_points_new.get_point_Ride_ByRideID(Integer.parseInt(mine)).size());
        assertEquals("Bonjour", message.getAll(a).get(0).tMessage);
        assertEquals(booking, Booking.getAllBooking(a).get(0).iBookingId);
        assertEquals("Bizerte", alerte_ride.getAll(a).get(0).vEndPoint);
        assertEquals("Très ponctuel", Comment.getAllComment(a).get(0).tFeedback);
        assertEquals(4f, ((RatingBar) app.view("ratingBar")).getRating(), 0f);
        // the accepted booking's reminder: booking date and time + 1 h
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf((AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().getTriggerAtMs());
        // 08:30 plus one hour is 9:30. %d prints the hour and the minute unpadded, so the expected
        // text is the date followed by " 9:30".
        assertEquals(date + " 9:30", String.format("%tF %d:%d", at, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
    }

    @Test
    public void emailLoginRefusedByTheServerOrOffline() throws Exception {
        member("Amine", "amine@example.com");
        loginScreen();
        // A wrong password keeps LoginActivity, shows the server's refusal and saves no session.
        login("amine@example.com", "mauvais1");
        assertTrue(app.current() instanceof LoginActivity);
        assertEquals("E-mail ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManger(app.app).isLoggedIn());
        // With no network, even the right password is refused, with the connection message.
        offline();
        login("amine@example.com", "secret1");
        assertEquals("Pas de connexion internet", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManger(app.app).isLoggedIn());
    }

    @Test
    public void socialLoginCreatesTheMemberOnceThenFindsIt() {
        loginScreen();
        // The Facebook login creates a member from the profile's name, id and picture and opens
        // Home.
        app.tap("facebook");
        assertTrue(app.current() instanceof HomeActivity);
        String sami = session();
        Member m = Member.getMember(sami);
        assertEquals("Sami", m.vFirstName);
        assertEquals("100004567890123", m.iFBid);
        assertEquals("https://localhost/signin/facebook.png", m.vImage);
        app.drawer("Déconnexion");
        // Signing in again with Facebook finds the same member instead of creating a new one.
        app.tap("facebook");
        assertEquals(sami, session());
        app.drawer("Déconnexion");
        // Google gives a different member, recognised by its iGPId.
        app.tap("google");
        assertTrue(app.current() instanceof HomeActivity);
        assertFalse(sami.equals(session()));
        assertEquals("104567890123456789012", Member.getMember(session()).iGPId);
        app.drawer("Déconnexion");
        // Offline, social login stops on LoginActivity with the connection message.
        offline();
        app.tap("google");
        assertEquals("Pas de connexion internet", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof LoginActivity);
    }

    /**
     * Fills the registration form; its submit button shares the login id.
     */
    private void fill(String email, String password, String again) {
        app.type("nom", "Amine");
        app.type("prenom", "Test");
        app.type("pseudo", "amine");
        app.type("email", email);
        app.type("mdp", password);
        app.type("Rmdp", again);
        app.tap("login");
    }

    @Test
    public void registrationChecksTheFormThenCreatesTheMember() {
        loginScreen();
        app.tap("inscription");
        // Mismatched passwords, an e-mail without a domain and a three-letter password each give
        // the same refusal.
        fill("amine@example.com", "secret1", "secret2");
        assertEquals("Veuillez verfier vos informations", ShadowToast.getTextOfLatestToast());
        // The toast is reset between tries, so each assertion sees a new toast and not the one
        // left by the previous try.
        ShadowToast.reset();
        fill("amine@", "secret1", "secret1");
        assertEquals("Veuillez verfier vos informations", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        fill("amine@example.com", "abc", "abc");
        assertEquals("Veuillez verfier vos informations", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof RegistrationActivity);
        // A valid form creates the member and its four car preferences, the first being vMAYBE.
        fill("amine@example.com", "secret1", "secret1");
        assertTrue(app.current() instanceof HomeActivity);
        String a = session();
        Member m = Member.getMember(a);
        assertEquals("Amine", m.vFirstName);
        assertEquals("Test", m.vLastName);
        assertEquals(4, Member_car_preferences.getPrefById(a).size());
        assertEquals("vMAYBE", Member_car_preferences.getPrefById(a).get(0).vType);
        // the same e-mail again is refused with the server's message
        app.drawer("Déconnexion");
        ShadowToast.reset();
        app.tap("inscription");
        fill("amine@example.com", "secret1", "secret1");
        assertTrue(app.current() instanceof RegistrationActivity);
        assertEquals("Cet e-mail est déjà utilisé", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManger(app.app).isLoggedIn());
        // With the server stopped, the app reports a server problem; offline, it reports the
        // missing connection instead.
        app.server.stop();
        fill("badr@example.com", "secret1", "secret1");
        assertEquals("problème de connexion au serveur", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof RegistrationActivity);
        offline();
        fill("badr@example.com", "secret1", "secret1");
        assertEquals("Pas de connexion internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void carCatalogueIsNotLoadedAgainWhenPresent() {
        loginScreen();
        // Opening the login screen fills marque; a second visit keeps the same count, so the
        // catalogue is not added twice.
        int makes = marque.getAll().size();
        assertTrue(makes > 0);
        app.back();
        loginScreen();
        assertTrue(app.current() instanceof LoginActivity);
        assertEquals(makes, marque.getAll().size());
    }

    @Test
    public void pushTokenReachesTheServerAfterRegistrationAndLogin() throws Exception {
        String b = member("Badr", "badr@example.com");
        app.signUp("Amine", "amine@example.com", "secret1");
        String a = session();
        post("tag", "createMessage", "fromid", b, "toid", a, "sujet", "Trajet", "message", "Bonjour");
        // One message to Amine reaches the device token once.
        assertEquals(1, pushesTo(token()));
        app.drawer("Déconnexion");
        // After logout and a new login, the same token still receives pushes, so the count grows
        // to 2.
        login("amine@example.com", "secret1");
        post("tag", "createMessage", "fromid", b, "toid", a, "sujet", "Trajet", "message", "Encore");
        assertEquals(2, pushesTo(token()));
    }

    @Test
    public void drawerOpensEachScreenFromEachScreen() {
        app.signUp("Amine", "amine@example.com", "secret1");
        // Pairs of drawer label and expected activity class name, visited in order, each from the
        // screen the previous step opened.
        String[][] path = {{"Mes trajets", "Activity_mesTrajet"}, {"Chercher un trajet", "FindRideV2"},
                {"Proposer un trajet", "ProposerTrajetv2"}, {"Messages", "MessageActivity"},
                {"Paramètres", "SettingsActivity"}, {"Accueil", "HomeActivity"}, {"Évènement", "activity_list_event"}};
        for (String[] step : path) {
            app.drawer(step[0]);
            // The drawer label is the assertion message, so a failure names the entry.
            assertEquals(step[0], step[1], app.current().getClass().getSimpleName());
        }
        // The walk ends on activity_list_event, and one Back returns to Home.
        app.back();
        assertTrue(app.current() instanceof HomeActivity);
        // The drawer header image opens the profile.
        app.tap("image_drawer");
        assertTrue(app.current() instanceof ProfilActivity);
    }

    @Test
    public void logoutRemovesTheMembersRowsAndTheSession() throws Exception {
        String b = member("Badr", "badr@example.com");
        app.signUp("Amine", "amine@example.com", "secret1");
        String a = session();
        app.drawer("Déconnexion");
        assertTrue(app.current() instanceof LoginActivity);
        // Logout deletes the member's local rows as well as the session.
        assertNull(Member.getMember(a));
        assertTrue(Member_car_preferences.getPrefById(a).isEmpty());
        assertFalse(new SessionManger(app.app).isLoggedIn());
        // A message sent after logout gives no push to the stored token.
        post("tag", "createMessage", "fromid", b, "toid", a, "sujet", "Trajet", "message", "Bonjour");
        assertEquals(0, pushesTo(token()));
        // Back from the login screen leaves no activity.
        app.back();
        assertNull(app.current());
    }

    @Test
    public void settingsAreReadAndSaved() throws Exception {
        app.signUp("Amine", "amine@example.com", "secret1");
        String a = session();
        // The server is changed before the screen opens, so the screen and the local row must take
        // the server's value.
        post("tag", "editSettings", "id", a, "eGiveRatingsPost", "No");
        app.drawer("Paramètres");
        assertTrue(((Checkable) app.view("notifMail")).isChecked());
        assertFalse(((Checkable) app.view("giveRatings")).isChecked());
        assertEquals("No", Member.getMember(a).eGiveRatingsPost);
        // showPhone toggles off, and saving writes No both locally and on the server.
        app.tap("showPhone");
        app.tap("save");
        assertEquals("Paramètres enregistrés", ShadowToast.getTextOfLatestToast());
        assertEquals("No", Member.getMember(a).eShowPhoneOnline);
        assertEquals("No", post("tag", "getSettings", "id", a).getString("eShowPhoneOnline"));
        offline();
        // Offline, the toggle is not saved: the local value stays No.
        app.tap("showPhone");
        app.tap("save");
        assertEquals("Verifiez votre connexion internet!", ShadowToast.getTextOfLatestToast());
        assertEquals("No", Member.getMember(a).eShowPhoneOnline);
    }

    @Test
    public void aboutOpensOverTheScreenAndBackReturns() {
        app.signUp("Amine", "amine@example.com", "secret1");
        Activity home = app.current();
        app.drawer("A propos");
        assertTrue(app.current() instanceof AproposActivity);
        app.back();
        assertSame(home, app.current());
        // The action button closes the about screen just as Back does, returning to the same Home.
        app.drawer("A propos");
        app.tap("action");
        assertSame(home, app.current());
    }
}
