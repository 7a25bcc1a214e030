/*
 * Keeps rides received as JSON in the local ride_new table, one row per iRideId, and reads them
 * back by ride or by member. parsRide_new checks getRide before filling any field, then copies
 * every key and saves once. getAll and fetchResultCursor both filter on iMemberId, and the second
 * adds the _id alias that Android cursor adapters look for.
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

@Table(name = "ride_new")
public class ride_new extends Model {
    /**
     * This is the key used by getRide and by the duplicate check in parsRide_new.
     */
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
     * A missing key throws JSONException, and a non-numeric id string throws
     * NumberFormatException, before save runs, so no partial row is written.
     */
    public void parsRide_new(JSONObject ride) throws JSONException {

        Log.d("ride id", ride.getString("iRideId"));

        // Only store rides that are not saved yet
        if (ride_new.getRide(ride.getString("iRideId")) == null) {
            // Ids arrive as strings and are parsed, so "42" becomes 42, while "42.0" or an empty
            // string would throw.
            this.iMemberId = Integer.parseInt(ride.getString("iMemberId"));
            this.iRideId = Integer.parseInt(ride.getString("iRideId"));
            this.vMainDeparture = ride.getString("vMainDeparture");
            this.vMainArrival = ride.getString("vMainArrival");
            this.eRideType = ride.getString("eRideType");
            this.dStartDate = ride.getString("dStartDate");
            this.eRoundTrip = ride.getString("eRoundTrip");
            this.vOutBoundDays = ride.getString("vOutBoundDays");
            this.dEndDate = ride.getString("dEndDate");
            this.vReturnDays = ride.getString("vReturnDays");
            this.vMainReturnTime = ride.getString("vMainReturnTime");
            this.vMainOutBoundTime = ride.getString("vMainOutBoundTime");
            this.dDepartureDate = ride.getString("dDepartureDate");
            this.vMainDepartureTime = ride.getString("vMainDepartureTime");
            this.dArrivalDate = ride.getString("dArrivalDate");
            this.vMainArrivalTime = ride.getString("vMainArrivalTime");
            this.vMainDistance = ride.getString("vMainDistance");
            this.dAddedDate = ride.getString("dAddedDate");
            this.vMainTimeDuration = ride.getString("vMainTimeDuration");
            this.iMemberCarId = Integer.parseInt(ride.getString("iMemberCarId"));
            this.eStatus = ride.getString("eStatus");
            this.eRidePlaceType = ride.getString("eRidePlaceType");
            this.eLadiesOnly = ride.getString("eLadiesOnly");
            this.eWaitTime = ride.getString("eWaitTime");
            this.eLeaveTime = ride.getString("eLeaveTime");
            this.eLuggageSize = ride.getString("eLuggageSize");
            this.tDetails = ride.getString("tDetails");
            // iSeats is read with getInt rather than parsed, so org.json accepts either a number
            // or a numeric string here.
            this.iSeats = ride.getInt("iSeats");
            this.save();
        }
    }

    /**
     * Returns the first row with that iRideId, or null; parsRide_new treats null as not yet
     * stored.
     */
    public static ride_new getRide(String id) {
        return new Select().from(ride_new.class).where("iRideId = ?", id).executeSingle();
    }

    public static List<ride_new> getAll(String id) {
        // Returns every ride of one member as objects, in no set order.
        return new Select().from(ride_new.class).where("iMemberId = ?", id).execute();
    }

    public static Cursor fetchResultCursor(String iMemberId) {
        // Uses the same filter as getAll but returns a raw Cursor with no ORDER BY; the caller
        // gets an open Cursor and must close it when done.
        String resultRecords = "SELECT * , Id as _id FROM ride_new where iMemberId =?";
        Cursor resultCursor = Cache.openDatabase().rawQuery(resultRecords, new String[]{iMemberId});
        return resultCursor;
    }

}
