/*
 * Drives notifications, conversations, driver ratings, pushes, the reminder alarm and token
 * refresh end to end. Server-side events such as accepting, refusing or cancelling bookings,
 * sending messages and giving ratings are produced by posting tags straight to the test server.
 * AppDriver logs in, shows the notification list and conversations, and delivers pushes and
 * alarms. start registers a driver and a booker before each test. ride creates the driver's car on
 * its first call and reuses it. book always books the booker onto a given ride for YESTERDAY.
 * notifs reads the server's list page by page, rows reads what the list screen holds, and push
 * delivers a message bundle and returns the notification posted under id 0.
 */
package pelvanix.com.karhbetna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.Comment;
import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Model.message;
import pelvanix.com.karhbetna.Utils.AlarmManger;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.MyGcmListenerService;
import pelvanix.com.karhbetna.Utils.MyInstanceIDListenerService;
import pelvanix.com.karhbetna.Utils.ServiceHandler;

/** Notifications, conversations, rating a driver, push messages, the reminder alarm and token refresh. */
@RunWith(ApacheHttpTestRunner.class)
public class NotificationsTest {
    /**
     * Rides and bookings dated yesterday have already happened. The reminder for an 08:00
     * departure is expected at 09:00 that day, and accepted bookings on such rides count as
     * expired when opened.
     */
    private static final LocalDate YESTERDAY = LocalDate.now().minusDays(1);
    private AppDriver app;
    /**
     * car stays null until the first ride() call creates it.
     */
    private String driver, booker, car;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
        // Both members are registered before every test, so each test starts with the same two
        // ids.
        driver = member("amine@test.tn", "Amine", "Ben Ali");
        booker = member("sami@test.tn", "Sami", "Trabelsi");
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void listShowsNewestFirstByPagesOfFiveAndActsOnUnreadRows() throws Exception {
        // Two rides: the second is deleted later to produce a ride-cancellation notice for the
        // booking made on it.
        String ride = ride(YESTERDAY), other = ride(YESTERDAY);
        String kept = book(ride), refused = book(ride), dropped = book(other);
        login("sami@test.tn");
        // A booking freshly synced after login is not yet confirmed locally.
        assertEquals("No", Booking.getDemande(kept).eBookerConfirmation);
        post("tag", "accepterBooking", "idbooking", kept);
        post("tag", "annulerBooking", "idbooking", refused);
        post("tag", "delete ride", "iRideId", other);
        // The first message's id is kept so the test can check that the list screen fetched it
        // into the local store.
        String first = message(driver, booker, "Rendez-vous devant la gare");
        message(driver, booker, "J'ai de la place pour tes bagages");
        app.tap("notif");
        List<Map<String, String>> rows = rows();
        // Six rows: two messages, the ride cancellation, the refusal, the acceptance and an
        // "event" row, newest first. Six rows need more than one page of five.
        assertEquals(6, rows.size());
        assertEquals("message", rows.get(0).get("type"));
        assertEquals("Nouveau message de Amine Ben Ali", rows.get(0).get("message"));
        // Rows 0 and 1 are the two messages, posted last; row 2 is the ride cancellation posted
        // just before them.
        assertEquals("trajet_annuler", rows.get(2).get("type"));
        assertEquals("event", rows.get(5).get("type"));
        // Unread rows are recognised by their background color; see unread().
        assertTrue(unread(5));
        // shown unread rows acted: accepted booking confirmed, refused and cancelled ones removed, message fetched
        assertEquals("Yes", Booking.getDemande(kept).eBookerConfirmation);
        assertNull(Booking.getDemande(refused));
        assertNull(Booking.getDemande(dropped));
        assertEquals("Rendez-vous devant la gare", message.getMess(Integer.parseInt(first)).tMessage);

        // With the server stopped, reopening the list must show no rows and the empty text, not
        // stale data.
        app.server.stop();
        app.back();
        app.tap("notif");
        assertEquals(0, rows().size());
        assertEquals("Aucune notification", app.text("empty"));
    }

    @Test
    public void tappingARowOpensItsScreenAndMarksItRead() throws Exception {
        alert();
        String ride = ride(YESTERDAY), other = ride(YESTERDAY);
        // Four bookings: one to accept, one to refuse, one on the ride that gets deleted, and one
        // accepted and then cancelled by the driver.
        String accepted = book(ride), refused = book(ride), dropped = book(other), cancelled = book(ride);
        login("sami@test.tn");
        // A ride on the alert's date, which should yield the "annonce" row.
        ride(YESTERDAY.plusDays(2));
        post("tag", "accepterBooking", "idbooking", accepted);
        post("tag", "annulerBooking", "idbooking", refused);
        post("tag", "delete ride", "iRideId", other);
        post("tag", "accepterBooking", "idbooking", cancelled);
        post("tag", "deleteReservation", "id", cancelled, "name", "Amine Ben Ali", "idMember", booker);
        // The rating request is added by hand for the accepted booking, giving the "Noter_condu"
        // row.
        post("tag", "addNotif", "message", "Evaluez votre conducteur", "type_id", accepted, "memberId", booker, "type", "Noter_condu");
        message(driver, booker, "Rendez-vous devant la gare");
        app.tap("notif");
        // Nine rows: event, annonce, two accepter, refuser, trajet_annuler, resrvation_annuler,
        // Noter_condu and message.
        assertEquals(9, rows().size());
        Object[][] routes = {{"event", activity_EventDetail.class}, {"annonce", DetailRide.class},
                {"accepter", Activity_detail_booking.class}, {"refuser", Booking_refuse_Activity.class},
                {"trajet_annuler", Booking_refuse_Activity.class}, {"resrvation_annuler", Booking_refuse_Activity.class},
                {"Noter_condu", activity_evalu_condu.class}, {"message", ConversationActivity.class}};
        for (Object[] route : routes) {
            // Two "accepter" rows exist, so the valid booking's row is chosen by its type_id;
            // every other type takes its first row.
            app.pick("notifList", row((String) route[0], route[0].equals("accepter") ? accepted : null));
            assertEquals(route[1], app.current().getClass());
            if (route[0].equals("annonce")) assertEquals("3", app.text("placeVoiture"));
            // closed, not backed out of: some of these screens go elsewhere on back
            app.current().finish();
            app.settle();
        }
        for (Map<String, String> n : notifs(booker)) {
            // After the loop every notification is seen except the "accepter" row of the
            // later-cancelled booking, which was never tapped.
            assertEquals(n.toString(), n.get("type").equals("accepter") && n.get("type_id").equals(cancelled) ? "No" : "Yes", n.get("seen"));
        }
        assertFalse(unread(row("event", null)));
        assertTrue(unread(row("accepter", cancelled)));
        app.pick("notifList", row("accepter", cancelled));
        // Tapping that remaining row shows the expiry toast and keeps the list screen open.
        assertEquals("Ce trajet est expiré", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof NotifActivity);
    }

    @Test
    public void conversationsListOneRowAThreadThenReadAndReply() throws Exception {
        String lina = member("lina@test.tn", "Lina", "Gharbi");
        message(driver, booker, "Bonjour Sami");
        message(booker, driver, "Bonjour Amine");
        message(lina, booker, "Tu passes par Sfax ?");
        login("sami@test.tn");
        app.drawer("Messages");
        // Three messages but two threads: both directions between the driver and the booker form
        // one thread, and the third member's message forms another.
        assertEquals(2, ((ListView) app.view("messageList")).getAdapter().getCount());
        String screen = app.screen();
        // Each thread row shows the other member's name and the thread's latest message, here the
        // booker's own reply.
        assertTrue(screen, screen.contains("\"Amine Ben Ali\" \"Bonjour Amine\""));
        assertTrue(screen, screen.contains("\"Lina Gharbi\" \"Tu passes par Sfax ?\""));
        // Row order is not assumed; the index comes from where the driver's name appears in the
        // screen dump.
        app.pick("messageList", screen.indexOf("Amine Ben Ali") < screen.indexOf("Lina Gharbi") ? 0 : 1);
        assertEquals(2, ((ListView) app.view("chat_list_view")).getAdapter().getCount());
        assertTrue(app.screen().contains("\"Bonjour Sami\""));

        reply("À demain 8h, près de la gare");
        assertEquals(3, ((ListView) app.view("chat_list_view")).getAdapter().getCount());
        assertTrue(app.screen().contains("\"À demain 8h, près de la gare\""));
        // The input field is cleared after a send.
        assertEquals("", app.text("chat_text"));
        Map<String, String> n = notifs(driver).get(0);
        assertEquals("Nouveau message de Sami Trabelsi", n.get("message"));
        // The message notification's type_id is a message id, and looking it up returns the whole
        // thread of 3.
        JSONArray thread = post("tag", "getMessageById", "iMessageId", n.get("type_id")).getJSONArray("mes");
        assertEquals(3, thread.length());
        assertEquals("À demain 8h, près de la gare", thread.getJSONObject(2).getString("tMessage"));

        // Offline, the reply must not reach the server, so the thread stays at 3.
        shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        reply("Tu es là ?");
        assertEquals("Verifiez votre connexion internet!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, post("tag", "getMessageById", "iMessageId", n.get("type_id")).getJSONArray("mes").length());
        app.back();
        // Back on the thread list, the driver's thread shows the last reply that was sent.
        assertTrue(app.screen().contains("\"Amine Ben Ali\" \"À demain 8h, près de la gare\""));
    }

    @Test
    public void scrolledConversationKeepsEachMessageOnItsSendersSide() throws Exception {
        // Messages 0, 4, 8 and 12 come from the driver and the other twelve from the booker.
        // Logged in as the booker, the driver's messages must sit on the left.
        for (int i = 0; i < 16; i++) message(i % 4 == 0 ? driver : booker, i % 4 == 0 ? booker : driver, "Message " + i);
        login("sami@test.tn");
        app.drawer("Messages");
        app.pick("messageList", 0);
        ListView chat = (ListView) app.view("chat_list_view");
        // Fewer than 16 child views means the list recycles rows. Scrolling then checks that a
        // reused row takes the gravity of its new message.
        assertTrue(chat.getChildCount() < 16);
        chat.scrollListBy(chat.getHeight()); // a finger swipes the thread up by a screen
        app.settle();
        for (int i = 0; i < chat.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) chat.getChildAt(i);
            // substring(8) drops the 8 characters of "Message " and leaves the number, which
            // decides the expected side.
            int n = Integer.parseInt(((TextView) row.findViewById(R.id.message_text)).getText().toString().substring(8));
            assertEquals("Message " + n, n % 4 == 0 ? Gravity.LEFT : Gravity.RIGHT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
    }

    @Test
    public void conversationOpensFromANotificationRowAndFromAPush() throws Exception {
        login("sami@test.tn");
        message(driver, booker, "Je t'attends devant la gare");
        app.tap("notif");
        app.pick("notifList", row("message", null));
        assertTrue(app.current() instanceof ConversationActivity);
        assertTrue(app.screen().contains("\"Je t'attends devant la gare\""));
        // The newest server notification is the message just opened, now marked seen.
        assertEquals("Yes", notifs(booker).get(0).get("seen"));
        app.back();
        // Back from the conversation lands on the message list, not on the notification list.
        assertTrue(app.current() instanceof MessageActivity);

        message(driver, booker, "Tu arrives ?");
        // The most recently recorded push, the message just sent, is delivered to the app.
        Notification n = push(last());
        assertEquals("Nouveau message de Amine Ben Ali", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        app.open(0);
        assertTrue(app.current() instanceof ConversationActivity);
        // The conversation opened from the push shows both messages of the thread.
        assertEquals(2, ((ListView) app.view("chat_list_view")).getAdapter().getCount());
        reply("J'arrive");
        assertEquals(3, ((ListView) app.view("chat_list_view")).getAdapter().getCount());
        assertEquals("Nouveau message de Sami Trabelsi", notifs(driver).get(0).get("message"));
    }

    @Test
    public void rateTheDriverFromItsNotification() throws Exception {
        String b = book(ride(YESTERDAY));
        post("tag", "accepterBooking", "idbooking", b);
        post("tag", "addNotif", "message", "Evaluez votre conducteur", "type_id", b, "memberId", booker, "type", "Noter_condu");
        login("sami@test.tn");
        app.tap("notif");
        app.pick("notifList", row("Noter_condu", null));
        assertTrue(app.current() instanceof activity_evalu_condu);
        // The rating bar is set to 4.
        app.slide("ratingBar2", 4);
        app.type("sms", "Très ponctuel");
        app.tap("save");
        assertEquals("Merci pour votre évaluation", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof NotifActivity);
        JSONObject c = post("tag", "getCommentById", "id", driver).getJSONArray("comment").getJSONObject(0);
        assertEquals("Très ponctuel", c.getString("tFeedback"));
        assertEquals("Sami Trabelsi", c.getString("iMemberFromName"));
        Map<String, String> n = notifs(driver).get(0);
        // The driver's notification carries the rating as a decimal, 4.0.
        assertEquals("Sami Trabelsi vous a donné la note 4.0", n.get("message"));
        assertEquals("4.0", post("tag", "getNote", "Id", n.get("type_id")).getString("iRating"));
    }

    @Test
    public void pushesToTheBookerPostTheirNotificationAndDoTheirLocalWork() throws Exception {
        String ride = ride(YESTERDAY), other = ride(YESTERDAY);
        String accepted = book(ride), refused = book(ride), dropped = book(other), cancelled = book(ride);
        alert();
        login("sami@test.tn");
        // Pushes recorded during setup and login are cleared, so the list below holds only the six
        // produced here.
        app.server.pushes().clear();
        ride(YESTERDAY.plusDays(2));
        post("tag", "accepterBooking", "idbooking", accepted);
        post("tag", "annulerBooking", "idbooking", refused);
        post("tag", "delete ride", "iRideId", other);
        post("tag", "accepterBooking", "idbooking", cancelled);
        post("tag", "deleteReservation", "id", cancelled, "name", "Amine Ben Ali", "idMember", booker);
        // Expected screen behind each of the six pushes, in server order: the alert match,
        // acceptance, refusal, ride cancellation, acceptance, reservation cancellation.
        Class<?>[] behind = {DetailRide.class, Activity_detail_booking.class, Booking_refuse_Activity.class,
                Booking_refuse_Activity.class, Activity_detail_booking.class, Booking_refuse_Activity.class};
        List<String[]> pushes = new ArrayList<>(app.server.pushes());
        assertEquals(6, pushes.size());
        for (int i = 0; i < 6; i++) {
            Notification n = push(pushes.get(i)[1]);
            // A push text is split on ":id=". Part 3 is the text shown in the notification, as in
            // the event push below, where parts 1 and 2 are ids.
            assertEquals(pushes.get(i)[1].split(":id=")[3], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(behind[i].getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals("Yes", Booking.getDemande(accepted).eBookerConfirmation);
        assertNull(Booking.getDemande(refused));
        assertNull(Booking.getDemande(dropped));
        assertNull(Booking.getDemande(cancelled));
        // the reminder: one hour after the ride
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        List<String> reminded = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Trigger times are compared in whole seconds, so the milliseconds from getTriggerAtMs
            // are divided by 1000.
            assertEquals(YESTERDAY.atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), alarm.getTriggerAtMs() / 1000);
            reminded.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmManger.Key_id));
        }
        // Reminders exist for the two bookings that were ever accepted, including the one
        // cancelled afterward. Sets are compared because alarm order is not fixed.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(accepted, cancelled)), new java.util.HashSet<>(reminded));
        // An event push built by hand in the same format.
        Notification n = push("event:id=1:id=0:id=Nouvel événement : Festival International de Carthage");
        assertEquals(activity_EventDetail.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        app.open(0);
        assertTrue(app.screen().contains("Festival International de Carthage"));
    }

    @Test
    public void theDriverGetsRatingsAndRequestsByPushAndInTheList() throws Exception {
        String ride = ride(YESTERDAY);
        login("amine@test.tn");
        // Cleared after login, so the three pushes read below are the request, the rating and the
        // message, in that order.
        app.server.pushes().clear();
        String b = book(ride);
        rate(b, "3.5", "Bien");
        message(booker, driver, "Merci !");
        Class<?>[] behind = {Booking_Activity.class, ProfilActivity.class, ConversationActivity.class};
        for (int i = 0; i < 3; i++) {
            Notification n = push(app.server.pushes().get(i)[1]);
            assertEquals(behind[i].getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // After one rating the driver's stored rating is 3.5.
        assertEquals("3.5", Member.getMember(driver).iRating);
        assertEquals("Bien", Comment.getAllComment(driver).get(0).tFeedback);

        rate(b, "4.5", "Très bien");
        app.tap("notif");
        // After ratings of 3.5 and 4.5 the stored value is their mean, (3.5 + 4.5) / 2 = 4.0.
        assertEquals("4.0", Member.getMember(driver).iRating);
        assertEquals(2, Comment.getAllComment(driver).size());
        app.pick("notifList", row("note", null));
        assertTrue(app.current() instanceof ProfilActivity);
        app.current().finish();
        app.settle();
        app.pick("notifList", row("booking", null));
        assertTrue(app.current() instanceof Booking_Activity);
        List<Map<String, String>> n = notifs(driver);
        // Newest first the driver's list is rating, message, rating and request, so index 0 is
        // "note" and index 3 is "booking".
        assertEquals("note booking", n.get(0).get("type") + " " + n.get(3).get("type"));
        assertEquals("Yes Yes", n.get(0).get("seen") + " " + n.get(3).get("seen"));
    }

    @Test
    public void reminderAlarmPostsTheRateYourDriverNotification() throws Exception {
        String b = book(ride(YESTERDAY));
        post("tag", "accepterBooking", "idbooking", b);
        login("sami@test.tn");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        assertEquals(YESTERDAY.atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), alarm.getTriggerAtMs() / 1000);
        // The alarm's intent is kept so the receiver can be fired again by hand while offline.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        app.alarm();
        Map<String, String> row = notifs(booker).get(0);
        assertEquals("Noter_condu", row.get("type"));
        assertEquals(b, row.get("type_id"));
        Notification n = shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Evaluez votre conducteur", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        app.open(0);
        assertTrue(app.current() instanceof activity_evalu_condu);
        assertEquals(b, app.current().getIntent().getStringExtra(activity_evalu_condu.Key_id));
        assertEquals("Yes", notifs(booker).get(0).get("seen"));
        app.back();

        // the driver cancels: the rating screen, opened again from the same notification, closes
        post("tag", "deleteReservation", "id", b, "name", "Amine Ben Ali", "idMember", booker);
        // The same notification is opened again after the driver cancelled, so the rating screen
        // must close with a toast and return home.
        n.contentIntent.send();
        app.settle();
        assertEquals("La demande a été annulée", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof HomeActivity);

        shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int before = notifs(booker).size();
        // Offline, firing the alarm must only show a toast and add no notification on the server.
        new AlarmManger().onReceive(app.app, fired);
        app.settle();
        assertEquals("Veuillez verifier votre connexion!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, notifs(booker).size());
        n.contentIntent.send();
        app.settle();
        // The notification opened offline shows a different toast text from the alarm receiver.
        assertEquals("Verifiez votre connexion!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenRefreshRestartsThePushListener() {
        // The service instance is created through the driver, so onTokenRefresh can be called on
        // it directly.
        MyInstanceIDListenerService s = (MyInstanceIDListenerService) app.startService(new Intent(app.app, MyInstanceIDListenerService.class));
        s.onTokenRefresh();
        Intent started = shadowOf(app.app).getNextStartedService();
        assertEquals(MyGcmListenerService.class.getName(), started.getComponent().getClassName());
        // The service it started must itself be startable.
        assertNotNull(app.startService(started));
    }

    // ---- setup through the server tags the app posts, and what the app shows

    private String member(String email, String name, String last) throws Exception {
        // The third argument goes into "prenom"; the member id is read from the first "profil"
        // entry.
        return post("tag", "registration", "email", email, "mdp", "secret1", "nom", name, "prenom", last, "pseudo", name,
                "from", "android").getJSONArray("profil").getJSONObject(0).getString("iMemberId");
    }

    /** The booker's alert for Tunis - Sousse tomorrow. */
    private void alert() throws Exception {
        post("tag", "createAlert", "iMemberId", booker, "vAlertEmail", "sami@test.tn", "vStartPoint", "Tunis",
                "vStartLatitude", "36.8065", "vStartLongitude", "10.1815", "vEndPoint", "Sousse", "vEndLatitude", "35.8256",
                "vEndLongitude", "10.6360", "dDate", YESTERDAY.plusDays(2).toString());
    }

    /** The driver's ride Tunis - Sousse at 08:00 on that day, 3 seats. */
    private String ride(LocalDate day) throws Exception {
        // The car is created once per test instance, and its id here is nested under a "car"
        // array.
        if (car == null) {
            car = post("tag", "add car", "iMemberId", driver, "iMakeId", "15", "iModelId", "1501", "iColourId", "3",
                    "vColour", "Blanc", "iSeats", "4", "eComfort", "Normal", "iCarTypeId", "1", "vPlateno", "123 TU 4567")
                    .getJSONArray("car").getJSONObject(0).getString("iMemberCarId");
        }
        // A one-way ride with two points, departing 08:00 with 3 seats; its id is the first
        // element of "ride".
        return post("tag", "proposer trajet", "MemberId", driver, "iMemberCarId", car, "eRideType", "One Time",
                "dDepartureDate", day.toString(), "eRoundTrip", "No", "departTime", "08:00:00", "iSeats", "3",
                "eLuggageSize", "Moyen", "escale", "%7B%7D", "prix", "{\"1\":10}", "lat", "{\"1\":\"36.8065\",\"2\":\"35.8256\"}",
                "lang", "{\"1\":\"10.1815\",\"2\":\"10.6360\"}", "vMainDeparture", "Tunis", "vMainArrival", "Sousse")
                .getJSONArray("ride").getJSONObject(0).getString("iRideId");
    }

    /** The booker asks for a seat on the driver's ride. */
    private String book(String ride) throws Exception {
        // Books 1 seat for 10 and always dates the booking YESTERDAY, whatever the ride's own
        // date.
        return post("tag", "booking", "date", YESTERDAY.toString(), "iRideId", ride, "time", "08:00", "from", "Tunis",
                "to", "Sousse", "nbr", "1", "prix", "10", "iBookerId", booker, "iDriverId", driver, "connect_From", "android")
                .getJSONArray("booking").getJSONObject(0).getString("iBookingId");
    }

    private void rate(String booking, String stars, String comment) throws Exception {
        // The comment is form-encoded, as the app sends it.
        post("tag", "giveRite", "iBookingId", booking, "idmember", booker, "idmemberto", driver, "rite", stars,
                "comment", URLEncoder.encode(comment, "utf-8"));
    }

    private String message(String from, String to, String text) throws Exception {
        // The subject is empty and the text form-encoded; the new message's id is returned for
        // later lookups.
        return post("tag", "createMessage", "sujet", "", "message", URLEncoder.encode(text, "utf-8"), "fromid", from,
                "toid", to).getJSONArray("mes").getJSONObject(0).getString("iMessageId");
    }

    private void login(String email) {
        // The app is relaunched on every login. The HomeActivity check fails with a screen dump if
        // login did not land there.
        app.launch();
        app.tap("suivant");
        app.type("email", email);
        app.type("mdp", "secret1");
        app.tap("login");
        assertTrue(app.screen(), app.current() instanceof HomeActivity);
    }

    /** The member's notifications on the server, newest first. */
    private List<Map<String, String>> notifs(String member) throws Exception {
        List<Map<String, String>> l = new ArrayList<>();
        JSONArray a = new JSONArray();
        // Starts at offset 0 and moves by 5 while the last page was not empty. Seven
        // notifications, for example, read pages at 0 (5 rows), 5 (2 rows) and 10 (empty, which
        // stops the loop).
        for (int o = 0; o == 0 || a.length() > 0; o += 5) {
            a = post("tag", "getNotif", "id", member, "offset", "" + o).getJSONArray("notif");
            for (int i = 0; i < a.length(); i++) {
                Map<String, String> m = new java.util.HashMap<>();
                // Only these five keys are copied; getString throws if one is missing.
                for (String k : new String[]{"id", "type", "type_id", "seen", "message"}) m.put(k, a.getJSONObject(i).getString(k));
                l.add(m);
            }
        }
        return l;
    }

    /** Rows of the notification list on screen. */
    @SuppressWarnings("unchecked")
    private List<Map<String, String>> rows() {
        List<Map<String, String>> l = new ArrayList<>();
        ListAdapter a = ((ListView) app.view("notifList")).getAdapter();
        // A list with no adapter counts as empty, which the check after stopping the server relies
        // on. Items are read as maps.
        for (int i = 0; a != null && i < a.getCount(); i++) l.add((Map<String, String>) a.getItem(i));
        return l;
    }

    private int row(String type, String typeId) {
        List<Map<String, String>> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            // Returns the first row of that type, also matching type_id when one is given, and
            // fails with all rows listed otherwise.
            if (rows.get(i).get("type").equals(type) && (typeId == null || rows.get(i).get("type_id").equals(typeId))) return i;
        }
        throw new AssertionError("no " + type + " row in " + rows);
    }

    private boolean unread(int i) {
        ListView list = (ListView) app.view("notifList");
        // A row counts as unread when its background color equals bkgListAccuil.
        int color = ((ColorDrawable) list.getAdapter().getView(i, null, list).findViewById(R.id.notif_adapter).getBackground()).getColor();
        return color == app.app.getResources().getColor(R.color.bkgListAccuil);
    }

    /** Types into the conversation's field and sends. */
    private void reply(String text) {
        app.type("chat_text", text);
        app.tap("send");
    }

    private String last() {
        List<String[]> p = app.server.pushes();
        // Text of the last push the server recorded.
        return p.get(p.size() - 1)[1];
    }

    /** Delivers a push in the api.md §2.7 format and returns the notification it posted. */
    private Notification push(String text) {
        Bundle data = new Bundle();
        data.putString("message", text);
        app.push(data);
        // Reads the notification posted under id 0.
        return shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static JSONObject post(String... kv) throws Exception {
        ArrayList<NameValuePair> p = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new JSONObject(new ServiceHandler().makeServiceCall(AppConfig.URL, ServiceHandler.POST, p));
    }
}
