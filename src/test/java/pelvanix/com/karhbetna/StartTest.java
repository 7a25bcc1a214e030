/*
 * Checks the app's start under ApacheHttpTestRunner through an AppDriver that is made before each
 * test and closed after it. The tests cover which screen a tap reaches and how the login form
 * reacts to bad input. They also cover what the car catalogue fetch leaves in the local model
 * tables, with the driver's server running or stopped.
 */
package pelvanix.com.karhbetna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import pelvanix.com.karhbetna.Model.Color;
import pelvanix.com.karhbetna.Model.marque;
import pelvanix.com.karhbetna.Model.model;
import pelvanix.com.karhbetna.Model.type;
import pelvanix.com.karhbetna.Parser.Car_info;
import pelvanix.com.karhbetna.Utils.AppConfig;
import pelvanix.com.karhbetna.Utils.ServiceHandler;
import pelvanix.com.karhbetna.Utils.SessionManger;

/** The start: session gate, tutorial, login screen, and the car catalogue it loads. */
@RunWith(ApacheHttpTestRunner.class)
public class StartTest {
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void tutorialLeadsToLoginWhichLoadsTheCarCatalogue() {
        app.launch();
        assertTrue(app.current() instanceof TutoMainActivity);
        app.tap("suivant");
        assertTrue(app.current() instanceof LoginActivity);
        // the login screen ran Car_info: makes (Active only, by name), models, types and colours
        Cursor makes = marque.fetchResultCursor();
        assertTrue(makes.getCount() >= 6);
        // Starting from the empty string, which sorts before any name, each make must not sort
        // before the previous one; compareTo is case-sensitive, so Zeta sorts before alpha.
        String previous = "";
        while (makes.moveToNext()) {
            String name = makes.getString(makes.getColumnIndexOrThrow("vMake"));
            assertTrue(previous + " <= " + name, previous.compareTo(name) <= 0);
            assertEquals("Active", makes.getString(makes.getColumnIndexOrThrow("eStatus")));
            previous = name;
        }
        // More stored rows than the cursor returns shows that the cursor filters some out.
        assertTrue(marque.getAll().size() > makes.getCount());
        assertFalse(model.getAll().isEmpty());
        assertFalse(type.getAll().isEmpty());
        assertEquals(16, Color.getAll().size());
    }

    @Test
    public void loginFormRefusesAnEmptyEmail() {
        app.launch();
        app.tap("suivant");
        // Only the password is filled, so email is left empty.
        app.type("mdp", "secret1");
        app.tap("login");
        assertTrue(app.current() instanceof LoginActivity);
        assertNotNull(((EditText) app.view("email")).getError());
        // The toast must match this exact text, spelling included.
        assertEquals("Veuillez verfier vos informations", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManger(app.app).isLoggedIn());
    }

    @Test
    public void carInfoStoresNothingWhenTheServerIsDown() {
        // The server is stopped first, so the POST below can't reach it.
        app.server.stop();
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag", AppConfig.champs_car));
        // makeServiceCall answers null, not an exception, when the server is unreachable.
        assertNull(new ServiceHandler().makeServiceCall(AppConfig.URL, ServiceHandler.POST, params));
        new Car_info(params).execute();
        app.settle();
        // Empty tables show that the null reply leads Car_info to store no row, colours included.
        assertTrue(marque.getAll().isEmpty());
        assertTrue(Color.getAll().isEmpty());
    }
}
