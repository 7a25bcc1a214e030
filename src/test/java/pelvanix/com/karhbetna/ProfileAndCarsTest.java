/*
 * Drives the app's profile and car screens end to end under Robolectric, through an AppDriver
 * built fresh for each test and closed after it. Each test signs up a new member, taps and types
 * through the screens, then checks three views of the outcome: the latest toast or screen, the
 * server's record fetched by posting straight to it with ServiceHandler, and the app's local model
 * classes. Connectivity is switched with network, and the server is stopped, to reach the offline
 * and server-down branches. Work that settle does not cover is waited on with until, which polls a
 * condition while advancing the main looper's clock.
 */
package pelvanix.com.karhbetna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.Model.Comment;
import pelvanix.com.karhbetna.Model.Member;
import pelvanix.com.karhbetna.Model.Member_car_preferences;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.Utils.SessionManger;

/** Profile (photo, information, password, preferences, reviews) and the member's cars. */
@RunWith(ApacheHttpTestRunner.class)
public class ProfileAndCarsTest {
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.close();
    }

    private String me() {
        // Reads the logged-in member's id from the session, so after a logout and a second sign-up
        // it returns the newer member.
        return new SessionManger(app.app).getUserDetails().get(SessionManger.KEY_ID);
    }

    /** Signs up (registration answers on a thread of its own, which settle can't see) and opens the profile. */
    private void profile() throws Exception {
        signUp("Amel", "amel@example.tn");
        app.tap("image_drawer");
    }

    private void signUp(String name, String email) throws Exception {
        app.signUp(name, email, "secret1");
        // The sign-up is finished only once the home screen is current, and until is needed
        // because its reply arrives off the main thread.
        until(() -> app.current() instanceof HomeActivity);
    }

    private int page() {
        return ((ViewPager) app.view("pager")).getCurrentItem();
    }

    /** Each row of a list as the texts it shows. */
    private List<String> rows(String id) {
        // Rows are built with the adapter's getView and no recycled view, so rows that would be
        // scrolled off screen are counted too.
        AdapterView<?> list = (AdapterView<?>) app.view(id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            // The trailing space from texts is trimmed. For example, a row showing "Renault",
            // "Clio" and "Confortable" yields "Renault Clio Confortable".
            rows.add(row.toString().trim());
        }
        return rows;
    }

    /**
     * Walks the view tree depth-first and appends each TextView's text in child order, each
     * followed by a space. Buttons and edit fields count because they are TextViews, while images
     * and other views add nothing.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Picks the row of a list that shows this text. */
    private void choose(String id, String text) {
        // indexOf needs the whole row text to match exactly, so a row that shows more than this
        // text is not found and the assertion fails with the row list.
        int at = rows(id).indexOf(text);
        assertTrue(text + " in " + rows(id), at >= 0);
        app.pick(id, at);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands a fresh w x h PNG to the gallery the screen opened, as the user picks it there. */
    private void pickPhoto(int w, int h) throws Exception {
        // The width is in the file name, so each size gets its own file in the cache directory.
        File f = new File(app.app.getCacheDir(), "photo" + w + ".png");
        AppDriver.png(f.getPath(), w, h);
        // The last intent the app sent out must be a chooser, so this fails if the screen opened
        // anything else before the photo is handed back.
        assertEquals(Intent.ACTION_CHOOSER, app.outside.get(app.outside.size() - 1).getAction());
        app.photo(f.getPath());
    }

    /** Sets the active network (null: offline), returns the one before. */
    private NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        // Setting null makes getActiveNetworkInfo return null, which the app's connectivity checks
        // read as offline.
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    private JSONObject serverMember(String email) throws Exception {
        // Logs in with the password signUp gave, so it only works while the member still has that
        // password.
        return login(email, "secret1").getJSONArray("profil").getJSONObject(0);
    }

    /** Posts a request to the server, as a device would, and returns its reply. */
    private static JSONObject call(String... kv) throws Exception {
        ArrayList<NameValuePair> p = new ArrayList<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException
        // when reading kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        // A reply that is not a JSON object throws JSONException here, failing the test.
        return new JSONObject(new ServiceHandler().makeServiceCall(AppConfig.URL, ServiceHandler.POST, p));
    }

    /** The server's view of a member, as its login returns it. */
    private static JSONObject login(String email, String pwd) throws Exception {
        return call("tag", AppConfig.login, "email", email, "mdp", pwd);
    }

    /** The width of the picture the server serves for this member and file name. */
    private static int served(String member, String name) throws Exception {
        // The picture is fetched from the image base URL under the member id, with "1_" before the
        // stored file name, and decoded to read its width.
        return BitmapFactory.decodeStream(new URL(AppConfig.URL_image + member + "/1_" + name).openStream()).getWidth();
    }

    /** Waits on work settle can't see: the app's raw threads, and Picasso's batch (which waits on the clock). */
    private void until(Callable<Boolean> done) throws Exception {
        // This makes at most 100 rounds of 250 ms, so up to 25 seconds of simulated main-looper
        // time. On timeout it returns quietly, and the caller's next assertion reports the
        // failure.
        for (int i = 0; i < 100 && !done.call(); i++) {
            // idleFor advances the Robolectric clock and runs the delayed main-thread tasks due by
            // then. settle then lets the driver run what that released.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            app.settle();
        }
    }

    @Test
    public void galleryPhotoIsUploadedStoredAndShownInProfileAndDrawer() throws Exception {
        profile();
        assertTrue(app.current() instanceof ProfilActivity);
        // A newly registered member starts with no rating.
        assertEquals(0f, ((RatingBar) app.view("ratingBar")).getRating(), 0);
        choosePhoto();
        pickPhoto(64, 48);
        final String id = me();
        // The upload runs off the main thread, so the stored photo name is polled until it is set.
        until(() -> !Member.getMember(id).vImage.isEmpty());
        String name = Member.getMember(id).vImage;
        assertEquals("Photo de profil modifiée", toast());
        // The same file name must be stored on the server and locally, and the file it serves must
        // be the 64-pixel-wide picture picked above.
        assertEquals(name, serverMember("amel@example.tn").getString("vImage"));
        assertEquals(64, served(id, name));
        assertEquals(64, ((BitmapDrawable) ((ImageView) app.view("profile_image")).getDrawable()).getBitmap().getWidth());
        app.back();
        assertTrue(app.current() instanceof HomeActivity);
        // The drawer image is loaded asynchronously after returning home, so it is waited for
        // before its width is read.
        until(() -> ((ImageView) app.view("image_drawer")).getDrawable() != null);
        assertEquals(64, ((BitmapDrawable) ((ImageView) app.view("image_drawer")).getDrawable()).getBitmap().getWidth());

        // offline, a new photo is not sent
        app.tap("image_drawer");
        // The previous network is kept so it can be restored once the offline case is done.
        NetworkInfo wifi = network(null);
        choosePhoto();
        pickPhoto(32, 32);
        assertEquals("Pas de connexion internet", toast());
        // Offline, the member's stored photo name is still the first upload's.
        assertEquals(name, Member.getMember(id).vImage);

        // the server down, the failed upload is said; each upload's thread ends once its toast is over
        network(wifi);
        // With the network back but the server stopped, the upload is attempted and fails.
        app.server.stop();
        choosePhoto();
        pickPhoto(16, 16);
        // The toast is read only after the upload thread has ended, so the failure message is the
        // latest one.
        until(() -> !uploading());
        assertEquals("problème de connexion au serveur", toast());
        assertFalse(uploading());
    }

    /** True while a thread runs the profile screen's own code (its photo upload). */
    private static boolean uploading() {
        // Scans every live thread's stack for a frame of a nested or anonymous class of
        // ProfilActivity, since their names start with its name plus "$". Frames of ProfilActivity
        // itself do not count, so only work run inside its inner classes is seen.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(ProfilActivity.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    @Test
    public void takingAPhotoWithoutACameraOpensNoCamera() throws Exception {
        profile();
        // With the camera feature off, choosing to take a photo must only warn and send no capture
        // intent.
        shadowOf(app.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        app.tap("layout");
        app.tap("Prendre une photo");
        assertEquals("Sorry! Your device doesn't support camera", toast());
        for (Intent i : app.outside) assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
    }

    private void choosePhoto() {
        app.tap("layout");
        app.tap("Choisir dans la galerie");
    }

    @Test
    public void noteNotificationOpensProfileWithTheNewReviewAndRating() throws Exception {
        signUp("Amel", "amel@example.tn");
        String rater = me();
        // The first member logs out and a second signs up, so rater holds the first id while me()
        // now returns the second.
        app.drawer("Déconnexion");
        signUp("Sami", "sami@example.tn");
        // Amel rates Sami (the rating screen is another job); the server pushes "note" to Sami's device
        call("tag", AppConfig.rateDriver, "idmember", rater, "idmemberto", me(), "rite", "4", "comment", "Conduite prudente");
        String[] push = app.server.pushes().get(app.server.pushes().size() - 1);
        // push[1] carries the message, which is handed to the app's push handling in a bundle
        // under "message".
        assertTrue(push[1].startsWith("note:"));
        Bundle data = new Bundle();
        data.putString("message", push[1]);
        app.push(data);
        app.open(-1);
        assertTrue(app.current() instanceof ProfilActivity);
        assertEquals(4f, ((RatingBar) app.view("ratingBar")).getRating(), 0);
        JSONObject note = call("tag", AppConfig.getNotif, "id", me()).getJSONArray("notif").getJSONObject(0);
        // Opening the notification marks it seen on the server, so its type and seen flag read
        // "note Yes".
        assertEquals("note Yes", note.getString("type") + " " + note.getString("seen"));
        app.tap("Avis");
        assertEquals(1, rows("AvisList").size());
        // The single review row starts with the rater's name followed by the comment text.
        assertTrue(rows("AvisList").get(0), rows("AvisList").get(0).startsWith("Amel Test Conduite prudente"));
        assertEquals(1, Comment.getAllComment(me()).size());
    }

    @Test
    public void editedInformationReachesServerMemberAndScreen() throws Exception {
        profile();
        app.tap("editInfoBtn");
        // The dialog opens prefilled with the member's current email.
        assertEquals("amel@example.tn", app.text("nvemail"));
        app.type("nvnom", "Amal");
        app.type("nvprenom", "Ben Salah");
        app.type("nvphone", "22123456");
        // Position 1 of the sex spinner is stored on the server as "Female", as asserted below.
        app.pick("sexe", 1);
        app.tap("nvdate_naissance");
        // The screen shows the date as day-month-year, while the server and local member store it
        // as year-month-day: "07-05-1990" becomes "1990-05-07".
        app.date("07-05-1990");
        app.tap("save");
        // A successful save closes the dialog.
        assertNull(app.dialog());
        assertEquals("Amal", ((TextView) app.view("nvnom")).getText().toString());
        assertEquals("07-05-1990", ((TextView) app.view("nvdate_naissance")).getText().toString());
        assertEquals(1, ((Spinner) app.view("sexe")).getSelectedItemPosition());
        JSONObject m = serverMember("amel@example.tn");
        assertEquals("Amal Ben Salah 22123456 Female 1990-05-07", m.getString("vFirstName") + " " + m.getString("vLastName")
                + " " + m.getString("vPhone") + " " + m.getString("eGender") + " " + m.getString("dBirthDate"));
        Member local = Member.getMember(me());
        assertEquals("Amal Ben Salah 1990-05-07", local.vFirstName + " " + local.vLastName + " " + local.dBirthDate);

        // a date picked and then cancelled is not sent with a later save: the shown date is
        app.tap("editInfoBtn");
        app.tap("nvdate_naissance");
        app.date("01-01-1985");
        // The picked date is cancelled, so reopening the dialog must show and send the saved date,
        // not "01-01-1985".
        app.tap("cancel");
        app.tap("editInfoBtn");
        app.type("nvphone", "98765432");
        app.tap("save");
        // Only the phone changes, and the birth date stays 1990-05-07.
        assertEquals("98765432 1990-05-07", serverMember("amel@example.tn").getString("vPhone") + " "
                + serverMember("amel@example.tn").getString("dBirthDate"));
    }

    @Test
    public void informationDialogRefusesBadFieldsOfflineAndATakenEmail() throws Exception {
        // A first member is registered so that the second's attempt to take that email is refused.
        signUp("Sami", "sami@example.tn");
        app.drawer("Déconnexion");
        profile();
        app.tap("editInfoBtn");
        app.type("nvemail", "pas-un-email");
        app.tap("save");
        assertEquals("Veuillez verfier vos informations", toast());
        // A malformed email keeps the dialog open for correction.
        assertNotNull(app.dialog());
        app.type("nvemail", "sami@example.tn");
        app.tap("save");
        assertEquals("Cet e-mail est déjà utilisé", toast());
        // After the refused email, the member keeps the old email both locally and on the server.
        assertEquals("amel@example.tn", Member.getMember(me()).vEmail);
        assertEquals("amel@example.tn", serverMember("amel@example.tn").getString("vEmail"));
        network(null);
        app.tap("editInfoBtn");
        app.type("nvnom", "Amal");
        app.tap("save");
        assertEquals("Pas de connexion internet", toast());
        // Offline, the dialog closes, yet the name stays unchanged locally.
        assertNull(app.dialog());
        assertEquals("Amel", Member.getMember(me()).vFirstName);
    }

    @Test
    public void passwordChangeChecksRepeatAndOldPasswordThenLogsIn() throws Exception {
        profile();
        app.tap("editMdp");
        app.type("oldPWD", "secret1");
        app.type("newPWD", "nouveau2");
        app.type("rNewPWD", "nouveau3");
        app.tap("saveMDP");
        // A mismatched repeat is refused and the dialog stays open, since the next attempt types
        // again without reopening it.
        assertEquals("Veuillez verfier vos informations", toast());
        app.type("oldPWD", "faux");
        app.type("rNewPWD", "nouveau2");
        app.tap("saveMDP");
        // A wrong old password is reported after the repeat check passes, and it closes the
        // dialog, which is why editMdp is tapped again.
        assertEquals("Ancien mot de passe incorrect", toast());
        app.tap("editMdp");
        app.type("oldPWD", "secret1");
        app.type("newPWD", "nouveau2");
        app.type("rNewPWD", "nouveau2");
        app.tap("saveMDP");
        assertEquals("Mot de passe modifié", toast());
        // The old password no longer logs in, so the server reports success 0.
        assertEquals(0, login("amel@example.tn", "secret1").getInt("success"));
        app.drawer("Déconnexion");
        assertTrue(app.current() instanceof LoginActivity);
        app.type("email", "amel@example.tn");
        app.type("mdp", "nouveau2");
        app.tap("login");
        until(() -> app.current() instanceof HomeActivity);
        assertTrue(app.current() instanceof HomeActivity);
    }

    @Test
    public void toggledPreferencesAreSavedOnServerAndLocally() throws Exception {
        profile();
        app.tap("Préférences");
        app.tap("editInfoBtn");
        app.tap("smokeyes");
        app.tap("chatyes");
        app.tap("musicyes");
        // Tapping musicyes a second time undoes the first tap, so only smoke, chat and pets end up
        // changed.
        app.tap("musicyes");
        app.tap("petsyes");
        app.tap("save");
        // Each toggle's state is read from the resource id its drawable was created from.
        assertEquals(R.mipmap.notabac, shadowOf(((ImageView) app.view("smokeyes")).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.musicc, shadowOf(((ImageView) app.view("musicyes")).getDrawable()).getCreatedFromResId());
        // The server and local preferences are both rendered as space-separated "id=type" pairs,
        // so one string checks both.
        String expected = "14=vNO 15=vYes 16=vNO 18=vNO";
        JSONArray server = login("amel@example.tn", "secret1").getJSONArray("pref");
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < server.length(); i++) {
            got.append(server.getJSONObject(i).getString("iPreferencesId")).append('=').append(server.getJSONObject(i).getString("vType")).append(' ');
        }
        assertEquals(expected, got.toString().trim());
        assertEquals(expected, localPrefs());

        network(null);
        app.tap("editInfoBtn");
        app.tap("chatyes");
        app.tap("save");
        assertEquals("Pas de connexion internet", toast());
        // An offline save leaves the local preferences as they were before the chat toggle.
        assertEquals(expected, localPrefs());
    }

    private String localPrefs() {
        StringBuilder local = new StringBuilder();
        for (Member_car_preferences pref : Member_car_preferences.getPrefById(me())) {
            local.append(pref.iPreferencesId).append('=').append(pref.vType).append(' ');
        }
        return local.toString().trim();
    }

    @Test
    public void carAddedThroughThePickersShowsInTheCarsTabAndOpens() throws Exception {
        profile();
        app.tap("Voitures");
        app.tap("fab_image_button");
        assertTrue(app.current() instanceof AddCarActivity);
        app.type("mat", "123 TU 4567");
        app.tap("marque");
        // The make picker lists its makes in alphabetical order.
        assertEquals(Arrays.asList("Citroen", "Fiat", "Ford", "Peugeot", "Renault", "Volkswagen"), rows("listView"));
        choose("listView", "Renault");
        app.tap("model");
        assertEquals(Arrays.asList("Clio", "Mégane", "Symbol"), rows("listView"));
        choose("listView", "Clio");
        app.tap("confort");
        choose("listView", "Confortable");
        app.tap("color");
        // Position 3 of the colour grid is the one shown as "Bleu".
        app.pick("gridview", 3);
        assertEquals("Bleu", app.text("color"));
        app.tap("type");
        choose("listView", "Berline");
        app.type("nbr", "4");
        app.tap("addImage");
        pickPhoto(80, 60);
        app.tap("saveCar");
        assertTrue(app.current() instanceof ProfilActivity);
        // After saving, the profile reopens on page index 3, which shows the cars list.
        assertEquals(3, page());
        assertEquals(Arrays.asList("Renault Clio Confortable"), rows("customlistView1"));
        JSONObject car = login("amel@example.tn", "secret1").getJSONArray("car").getJSONObject(0);
        // The server's car record is checked field by field, including the make, model, colour and
        // type ids chosen through the pickers and the seat count typed.
        assertEquals("123 TU 4567 15 1501 Confortable 4 Bleu 2 4", car.getString("vPlateno") + " " + car.getString("iMakeId") + " "
                + car.getString("iModelId") + " " + car.getString("eComfort") + " " + car.getString("iColourId") + " "
                + car.getString("vColour") + " " + car.getString("iCarTypeId") + " " + car.getString("iSeats"));
        // The car photo the server serves is the 80-pixel-wide one picked above, under the name
        // stored locally too.
        assertEquals(80, served(me(), car.getString("vImage")));
        assertEquals(car.getString("vImage"), Car.getAll(me()).get(0).vImage);

        app.pick("customlistView1", 0);
        assertTrue(app.current() instanceof AddCarActivity);
        // Tapping the car reopens the form filled from it, with the save button labelled for an
        // edit.
        assertEquals("123 TU 4567 Renault Clio Bleu Berline 4 Modifier", app.text("mat") + " " + app.text("marque") + " "
                + app.text("model") + " " + app.text("color") + " " + app.text("type") + " " + app.text("nbr") + " " + app.text("saveCar"));
    }

    @Test
    public void carFormRefusesAMissingPlateMakeOrModelAndOffline() throws Exception {
        profile();
        app.tap("Voitures");
        app.tap("fab_image_button");
        // Saving is refused while the plate, the make or the model is missing, each time with the
        // same message.
        app.tap("saveCar");
        assertEquals("Veuillez saisir les informations de votre véhicule", toast());
        app.type("mat", "55 TU 100");
        app.tap("saveCar");
        assertEquals("Veuillez saisir les informations de votre véhicule", toast());
        app.tap("marque");
        app.tap("fiat");
        app.tap("saveCar");
        assertEquals("Veuillez saisir les informations de votre véhicule", toast());
        app.tap("model");
        choose("listView", "Panda");
        NetworkInfo wifi = network(null);
        app.tap("saveCar");
        // Offline the form shows a connection message different from the server-down one below,
        // and stays open without storing the car.
        assertEquals("L'opération a échouée. Veuillez verifier votre connexion!", toast());
        assertTrue(app.current() instanceof AddCarActivity);
        assertTrue(Car.getAll(me()).isEmpty());
        network(wifi);
        app.server.stop();
        app.tap("saveCar");
        assertEquals("problème de connexion au serveur", toast());
        assertTrue(app.current() instanceof AddCarActivity);
    }

    @Test
    public void carEditedThenDeletedAfterConfirmation() throws Exception {
        profile();
        app.tap("Voitures");
        app.tap("fab_image_button");
        app.type("mat", "55 TU 100");
        app.tap("marque");
        app.tap("fiat");
        app.tap("model");
        choose("listView", "Panda");
        app.tap("saveCar");
        // The car's id is kept to check that an edit updates this car rather than adding another.
        String id = "" + Car.getAll(me()).get(0).iMemberCarId;

        app.pick("customlistView1", 0);
        // The first tap on the button of a filled form switches it to editing, relabelling it
        // "Enregistrer".
        app.tap("saveCar");
        assertEquals("Enregistrer", app.text("saveCar"));
        app.type("mat", "56 TU 200");
        app.tap("marque");
        app.tap("peugeot");
        app.tap("model");
        choose("listView", "208");
        app.type("nbr", "5");
        app.tap("saveCar");
        assertTrue(app.current() instanceof ProfilActivity);
        assertEquals(3, page());
        assertEquals(Arrays.asList("Peugeot 208 Normal"), rows("customlistView1"));
        JSONArray cars = login("amel@example.tn", "secret1").getJSONArray("car");
        assertEquals(1, cars.length());
        // One car remains on the server, with the same id and the new plate, make, model and seat
        // count.
        assertEquals(id + " 56 TU 200 263 26301 5", cars.getJSONObject(0).getString("iMemberCarId") + " "
                + cars.getJSONObject(0).getString("vPlateno") + " " + cars.getJSONObject(0).getString("iMakeId") + " "
                + cars.getJSONObject(0).getString("iModelId") + " " + cars.getJSONObject(0).getString("iSeats"));
        assertEquals(1, Car.getAll(me()).size());

        app.pick("customlistView1", 0);
        app.tap("delete_car");
        assertEquals("Voulez vous supprimer votre voiture?", app.text("message"));
        // Answering no leaves the form open with the car untouched.
        app.tap("Non");
        assertTrue(app.current() instanceof AddCarActivity);
        NetworkInfo wifi = network(null);
        app.tap("delete_car");
        // button1 is the id Android gives an alert dialog's positive button, confirming the
        // deletion.
        app.tap("button1");
        assertEquals("L'opération a échouée. Veuillez verifier votre connexion!", toast());
        // Offline, the delete fails and the car stays stored locally.
        assertEquals(1, Car.getAll(me()).size());
        network(wifi);
        app.tap("delete_car");
        app.tap("button1");
        assertTrue(app.current() instanceof ProfilActivity);
        assertEquals(3, page());
        assertTrue(rows("customlistView1").isEmpty());
        assertTrue(Car.getAll(me()).isEmpty());
        // After the confirmed delete the car is gone from the list, the local store and the
        // server.
        assertEquals(0, login("amel@example.tn", "secret1").getJSONArray("car").length());
    }
}
