/*
 * Maps bookings received as JSON onto the local booking_new table through ActiveAndroid, keeping
 * every value as a string. parseBooking is called on a fresh instance for each JSON object. It
 * asks getBooking whether that iBookingId is already stored, and copies and saves the fields only
 * when it is not, so repeated syncs add no duplicate rows. The static readers return stored rows
 * as model lists or as raw cursors that carry an _id column. The two cursor queries split the rows
 * on the eBookerConfirmation value.
 */
package pelvanix.com.karhbetna.Model;

import android.database.Cursor;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "booking_new")
public class Booking extends Model {
    @Column(name = "iBookingId")
    public String iBookingId;

    @Column(name = "iRideId")
    public String iRideId;

    @Column(name = "iRidePointId")
    public String iRidePointId;

    @Column(name = "iNoOfSeats")
    public String iNoOfSeats;

    @Column(name = "dBookingDate")
    public String dBookingDate;

    @Column(name = "dBookingTime")
    public String dBookingTime;

    @Column(name = "iBookerId")
    public String iBookerId;

    @Column(name = "iDriverId")
    public String iDriverId;

    @Column(name = "eStatus")
    public String eStatus;

    /**
     * The two cursor queries below select on this column being exactly "No" or exactly "Yes", so a
     * row holding any other value appears in neither cursor.
     */
    @Column(name = "eBookerConfirmation")
    public String eBookerConfirmation;
    @Column(name = "vFromPlace")
    public String vFromPlace;

    @Column(name = "vToPlace")
    public String vToPlace;
// infos booker
    @Column(name = "vBookerFirstName")
    public String vBookerFirstName;

    @Column(name = "vBookerLastName")
    public String vBookerLastName;
    @Column(name = "vBookerAddress")
    public String vBookerAddress;

    @Column(name = "vBookerCity")
    public String vBookerCity;

    @Column(name = "vBookerState")
    public String vBookerState;

    @Column(name = "vBookerCountry")
    public String vBookerCountry;

    @Column(name = "vBookerZip")
    public String vBookerZip;

    @Column(name = "vBookerPhone")
    public String vBookerPhone;

    @Column(name = "vBookerEmail")
    public String vBookerEmail;
    @Column(name = "vBookerImage")
    public String vBookerImage;

    // info driver
    @Column(name = "vDriverImage")
    public String vDriverImage;

    @Column(name = "vDriverFirstName")
    public String vDriverFirstName;

    @Column(name = "vDriverLastName")
    public String vDriverLastName;

    @Column(name = "vDriverPhone")
    public String vDriverPhone;

    @Column(name = "vDriverEmail")
    public String vDriverEmail;
    @Column(name="fRidePrice")
    public String fRidePrice;


    /**
     * Uses no instance state. It returns the first row whose iBookingId equals the argument, or
     * null when there is none, and parseBooking relies on that null to decide whether to insert.
     */
    public Booking getBooking(String iBookingId) {
        return new Select().from(Booking.class).where("iBookingId = ?", iBookingId).executeSingle();
    }

    /**
     * Each key is read with getString, which throws JSONException when the key is missing. Because
     * save() is the last step, a missing key leaves nothing stored, though fields already read
     * stay set on this object. A booking whose iBookingId is already stored is left as it was:
     * newer values in the JSON are not applied.
     */
    public void parseBooking(JSONObject booking) throws JSONException {

        Log.d("booking", booking.getString("iBookingId"));
        if (getBooking(booking.getString("iBookingId")) == null) {

            this.iBookingId = booking.getString("iBookingId");
            this.iRideId = booking.getString("iRideId");
            this.iRidePointId = booking.getString("iRidePointId");
            this.iNoOfSeats = booking.getString("iNoOfSeats");
            this.dBookingDate = booking.getString("dBookingDate");
            this.dBookingTime = booking.getString("dBookingTime");
            this.iBookerId = booking.getString("iBookerId");
            this.iDriverId = booking.getString("iDriverId");
            this.eStatus = booking.getString("eStatus");
            this.eBookerConfirmation = booking.getString("eBookerConfirmation");
            Log.d("save Booking","save "+eBookerConfirmation);
            this.vFromPlace = booking.getString("vFromPlace");
            this.vToPlace = booking.getString("vToPlace");

            this.vBookerFirstName = booking.getString("vBookerFirstName");
            this.vBookerLastName = booking.getString("vBookerLastName");
            this.vBookerAddress = booking.getString("vBookerAddress");
            this.vBookerCity = booking.getString("vBookerCity");
            this.vBookerState = booking.getString("vBookerState");
            this.vBookerCountry = booking.getString("vBookerCountry");
            this.vBookerZip = booking.getString("vBookerZip");
            this.vBookerPhone = booking.getString("vBookerPhone");
            this.vBookerEmail = booking.getString("vBookerEmail");
            this.vBookerImage = booking.getString("vBookerImage");
            this.vDriverImage = booking.getString("vDriverImage");
            this.vDriverFirstName = booking.getString("vDriverFirstName");
            this.vDriverLastName = booking.getString("vDriverLastName");
            this.vDriverPhone = booking.getString("vDriverPhone");
            this.vDriverEmail = booking.getString("vDriverEmail");

            this.fRidePrice =booking.getString("fRidePrice");

            save();
        }
    }
    /**
     * Same lookup as getBooking but static, so a booking can be fetched by id without first
     * creating an instance.
     */
    public static Booking getDemande(String idBooking){
        return   new Select()
                .from(Booking.class)
                .where("iBookingId = ?", idBooking)
                .executeSingle();

    }

    // fct statique pour recuperer le cursor de total des demandes
    public static Cursor fetchResultCursorDemande(String idUser) {

        // ActiveAndroid's key column is Id, and Android's CursorAdapter needs a column named _id,
        // so the alias exposes the key under that name. Rows match only when the booker is idUser
        // and the confirmation is exactly "No". The caller owns the returned cursor and must close
        // it.
        String resultRecords = "SELECT * , Id as _id FROM booking_new where iBookerId =? and eBookerConfirmation = ?";
        Cursor resultCursor =  Cache.openDatabase().rawQuery(resultRecords,new String[] {idUser, "No"} );
        return resultCursor;
    }
    public static Cursor fetchResultCursorReservation() {

        // Has no user filter: it returns every stored booking whose confirmation is exactly "Yes",
        // whoever the booker or driver is.
        String resultRecords = "SELECT * , Id as _id FROM booking_new where eBookerConfirmation = ?";
        Cursor resultCursor =  Cache.openDatabase().rawQuery(resultRecords,new String[] {"Yes"} );
        return resultCursor;
    }

    /**
     * Matches the member on either side of the booking. For example, member "7" gets both the rows
     * with iBookerId = "7" and the rows with iDriverId = "7". The list is empty, not null, when
     * nothing matches.
     */
    public static List<Booking> getAllBooking(String idMember){
        return   new Select()
                .from(Booking.class)
                .where("iBookerId = ?", idMember)
                .or("iDriverId = ?",idMember)
                .execute();

    }



}
