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

@Table(name = "ride_new")
public class ride_new extends Model {
    @Column(name = "iRideId")
    public int iRideId;
    @Column(name = "iMemberId")
    public int iMemberId;
    @Column(name = "vMainDeparture")
    public String vMainDeparture;
    @Column(name = "vMainArrival")
    public String vMainArrival;
    @Column(name = "eRideType")
    public String eRideType;
    @Column(name = "dStartDate")
    public String dStartDate;
    @Column(name = "eRoundTrip")
    public String eRoundTrip;
    @Column(name = "vOutBoundDays")
    public String vOutBoundDays;
    @Column(name = "vReturnDays")
    public String vReturnDays;
    @Column(name = "dEndDate")
    public String dEndDate;
    @Column(name = "vMainReturnTime")
    public String vMainReturnTime;
    @Column(name = "vMainOutBoundTime")
    public String vMainOutBoundTime;
    @Column(name = "dDepartureDate")
    public String dDepartureDate;
    @Column(name = "vMainDepartureTime")
    public String vMainDepartureTime;
    @Column(name = "dArrivalDate")
    public String dArrivalDate;
    @Column(name = "vMainArrivalTime")
    public String vMainArrivalTime;
    @Column(name = "vMainDistance")
    public String vMainDistance;
    @Column(name = "dAddedDate")
    public String dAddedDate;
    @Column(name = "vMainTimeDuration")
    public String vMainTimeDuration;
    @Column(name = "iMemberCarId")
    public int iMemberCarId;
    @Column(name = "eStatus")
    public String eStatus;
    @Column(name = "eRidePlaceType")
    public String eRidePlaceType;
    @Column(name = "eLadiesOnly")
    public String eLadiesOnly;
    @Column(name = "eWaitTime")
    public String eWaitTime;
    @Column(name = "eLeaveTime")
    public String eLeaveTime;
    @Column(name = "eLuggageSize")
    public String eLuggageSize;
    @Column(name = "tDetails")
    public String tDetails;
    @Column(name = "iSeats")
    public int iSeats;


    /**
     * Everything is skipped when iRideId is already stored. An existing ride is never updated from
     * newer JSON, and this instance then stays unsaved.
     */
    public void parsRide_new(JSONObject prof) throws JSONException {

        Log.d("ride id", prof.getString("iRideId"));

        // Only store rides that are not saved yet
        if (ride_new.getRide(prof.getString("iRideId")) == null) {
            // iMemberId, iRideId and iMemberCarId are read as strings and parsed. A non-numeric
            // value throws NumberFormatException, which is unchecked and not covered by the
            // declared JSONException. Fields set before the failure stay on this instance, but
            // nothing is saved.
            this.iMemberId = Integer.parseInt(prof.getString("iMemberId"));
            this.iRideId = Integer.parseInt(prof.getString("iRideId"));
            this.vMainDeparture = prof.getString("vMainDeparture");
            this.vMainArrival = prof.getString("vMainArrival");
            this.eRideType = prof.getString("eRideType");
            this.dStartDate = prof.getString("dStartDate");
            this.eRoundTrip = prof.getString("eRoundTrip");
            this.vOutBoundDays = prof.getString("vOutBoundDays");
            this.dEndDate = prof.getString("dEndDate");
            this.vReturnDays = prof.getString("vReturnDays");
            this.vMainReturnTime = prof.getString("vMainReturnTime");
            this.vMainOutBoundTime = prof.getString("vMainOutBoundTime");
            this.dDepartureDate = prof.getString("dDepartureDate");
            this.vMainDepartureTime = prof.getString("vMainDepartureTime");
            this.dArrivalDate = prof.getString("dArrivalDate");
            this.vMainArrivalTime = prof.getString("vMainArrivalTime");
            this.vMainDistance = prof.getString("vMainDistance");
            this.dAddedDate = prof.getString("dAddedDate");
            this.vMainTimeDuration = prof.getString("vMainTimeDuration");
            this.iMemberCarId = Integer.parseInt(prof.getString("iMemberCarId"));
            this.eStatus = prof.getString("eStatus");
            this.eRidePlaceType = prof.getString("eRidePlaceType");
            this.eLadiesOnly = prof.getString("eLadiesOnly");
            this.eWaitTime = prof.getString("eWaitTime");
            this.eLeaveTime = prof.getString("eLeaveTime");
            this.eLuggageSize = prof.getString("eLuggageSize");
            this.tDetails = prof.getString("tDetails");
            // Unlike the ids above, iSeats uses getInt, which accepts either a JSON number or a
            // numeric string.
            this.iSeats = prof.getInt("iSeats");
            this.save();
        }
    }

    public static ride_new getRide(String id) {
        return new Select().from(ride_new.class).where("iRideId = ?", id).executeSingle();
    }

    /**
     * Returns the rides of one member, or an empty list when none are stored.
     */
    public static List<ride_new> getAll(String id) {
        return new Select().from(ride_new.class).where("iMemberId = ?", id).execute();
    }

    /**
     * Applies the same filter as getAll but returns a cursor. The _id alias is required by
     * CursorAdapter, and the caller must close the cursor.
     */
    public static Cursor fetchResultCursor(String iMemberId) {
        String resultRecords = "SELECT * , Id as _id FROM ride_new where iMemberId =?";
        Cursor resultCursor = Cache.openDatabase().rawQuery(resultRecords, new String[]{iMemberId});
        return resultCursor;
    }

}
