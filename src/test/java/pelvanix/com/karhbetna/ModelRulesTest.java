/*
 * Exercises rules of the local model layer directly, with no screen involved: parsing cars and
 * makes from JSON, filtering bookings and makes into cursors, matching history entries by
 * coordinates, and deleting preferences per member. Each test writes rows through the model's own
 * parse or save methods and reads them back through its static queries. The assertions therefore
 * fix what each query filters on and, for makes, the order it returns.
 */
package pelvanix.com.karhbetna;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import pelvanix.com.karhbetna.Model.Booking;
import pelvanix.com.karhbetna.Model.Car;
import pelvanix.com.karhbetna.Model.History;
import pelvanix.com.karhbetna.Model.Member_car_preferences;
import pelvanix.com.karhbetna.Model.marque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(ApacheHttpTestRunner.class)
public class ModelRulesTest {

    /**
     * Every car built here has the same iMemberCarId of 7 and member "1", and only the plate
     * changes, so two calls produce records that collide on the car id.
     */
    private static JSONObject car(String plate) throws Exception {
        return new JSONObject().put("iMemberCarId", 7).put("iMemberId", "1").put("iMakeId", 2).put("iColourId", 3)
                .put("iModelId", 4).put("eComfort", "Basic").put("iSeats", 4).put("vColour", "Rouge")
                .put("vImage", "").put("iCarTypeId", "1").put("vPlateno", plate);
    }

    @Test
    public void parseCarSkipsStoredCarId() throws Exception {
        new Car().parseCar(car("111TU1"));
        // The second car repeats id 7 with another plate; the test expects one stored car with the
        // first plate, so a car whose id is already stored is skipped, not overwritten.
        new Car().parseCar(car("222TU2"));
        assertEquals(1, Car.getAll("1").size());
        assertEquals("111TU1", Car.getAll("1").get(0).vPlateno);
    }

    @Test
    public void marqueCursorHasActiveMakesByName() throws Exception {
        // Two active makes and one inactive make go in, so the cursor should hold 2 rows ordered
        // by name: the make inserted second comes out first.
        String[][] makes = {{"1", "Renault", "Active"}, {"2", "Audi", "Active"}, {"3", "Fiat", "Inactive"}};
        for (String[] m : makes) {
            new marque().Parsemarque(new JSONObject().put("iMakeId", m[0]).put("vMake", m[1]).put("eStatus", m[2]));
        }
        Cursor c = marque.fetchResultCursor();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Audi", c.getString(c.getColumnIndex("vMake")));
        c.moveToNext();
        assertEquals("Renault", c.getString(c.getColumnIndex("vMake")));
        c.close();
    }

    @Test
    public void demandeCursorKeepsMemberUnconfirmed() {
        // Booking 10 is booker 5 unconfirmed, 11 is booker 5 confirmed, and 12 is booker 6
        // unconfirmed. Only 10 matches both the member and the "No" confirmation.
        String[][] rows = {{"10", "5", "No"}, {"11", "5", "Yes"}, {"12", "6", "No"}};
        for (String[] r : rows) {
            Booking b = new Booking();
            b.iBookingId = r[0];
            b.iBookerId = r[1];
            b.eBookerConfirmation = r[2];
            b.save();
        }
        Cursor c = Booking.fetchResultCursorDemande("5");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("10", c.getString(c.getColumnIndex("iBookingId")));
        c.close();
    }

    @Test
    public void historyMatchesAllFourCoordinates() {
        new History().addHistory("1", "Tunis", "Sousse", new LatLng(36.8, 10.1), new LatLng(35.8, 10.6));
        History h = new History();
        assertNotNull(h.getByAdresse("1", new LatLng(36.8, 10.1), new LatLng(35.8, 10.6)));
        // Each of the four lookups that expect null zeroes exactly one of the four coordinates. A
        // match therefore needs the departure and arrival latitude and longitude all to agree, not
        // only one end.
        assertNull(h.getByAdresse("1", new LatLng(0, 10.1), new LatLng(35.8, 10.6)));
        assertNull(h.getByAdresse("1", new LatLng(36.8, 0), new LatLng(35.8, 10.6)));
        assertNull(h.getByAdresse("1", new LatLng(36.8, 10.1), new LatLng(0, 10.6)));
        assertNull(h.getByAdresse("1", new LatLng(36.8, 10.1), new LatLng(35.8, 0)));
    }

    @Test
    public void deletePreferencesOfOneMember() {
        // Member "1" has two rows, so the delete must remove every row of that member and leave
        // member "2"'s single row in place.
        String[] members = {"1", "1", "2"};
        for (String m : members) {
            Member_car_preferences p = new Member_car_preferences();
            p.iMemberId = m;
            p.save();
        }
        Member_car_preferences.delete("1");
        assertTrue(Member_car_preferences.getPrefById("1").isEmpty());
        assertEquals(1, Member_car_preferences.getPrefById("2").size());
    }
}
