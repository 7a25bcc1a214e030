/*
 * Stores the legs of a ride, received as JSON, in the local ride_point_new table and reads them
 * back. parseRide_points_new uses get_point_Ride to skip points that are already stored, then
 * copies each key and saves once. get_point_Ride_ByRideID returns every stored point that carries
 * a given iRideId.
 */
package pelvanix.com.karhbetna.Model;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ride_point_new")
public class ride_points_new extends Model {
    /**
     * Holds the value of the JSON key iRidePointId, but the column name drops the leading i, so
     * queries must use RidePointId.
     */
    @Column(name = "RidePointId")
    public int RidePointId;
    @Column(name = "iRideId")
    public int iRideId;
    @Column(name = "vStartPoint")
    public String vStartPoint;
    @Column(name = "vStartLatitude")
    public String vStartLatitude;
    @Column(name = "vEndPoint")
    public String vEndPoint;
    @Column(name = "vStartLongitude")
    public String vStartLongitude;
    @Column(name = "vEndLatitude")
    public String vEndLatitude;
    @Column(name = "vEndLongitude")
    public String vEndLongitude;
    @Column(name = "vDistance")
    public String vDistance;
    @Column(name = "fPrice")
    public float fPrice;
    @Column(name = "vDuration")
    public String vDuration;
    @Column(name = "eReverse")
    public String eReverse;
    @Column(name = "fOriginalPrice")
    public float fOriginalPrice;
    @Column(name = "ePriceType")
    public String ePriceType;
    @Column(name = "tRideTime")
    public String tRideTime;

    public void parseRide_points_new(JSONObject r) throws JSONException {

        // The id is read once for logging and again for the lookup and the assignment; a missing
        // key throws before anything is saved.
        Log.d("ride id", r.getInt("iRidePointId") + "");
        // Only store points that are not saved yet
        if (get_point_Ride(r.getInt("iRidePointId")) == null) {
            this.RidePointId = r.getInt("iRidePointId");
            this.iRideId = r.getInt("iRideId");
            this.vStartPoint = r.getString("vStartPoint");
            this.vStartLatitude = r.getString("vStartLatitude");
            this.vEndPoint = r.getString("vEndPoint");
            this.vStartLongitude = r.getString("vStartLongitude");
            this.vEndLatitude = r.getString("vEndLatitude");
            this.vEndLongitude = r.getString("vEndLongitude");
            this.vDistance = r.getString("vDistance");
            // Prices are read as doubles and narrowed to float, so a value like 12.345678901 keeps
            // only about seven significant digits.
            this.fPrice = (float) r.getDouble("fPrice");
            this.vDuration = r.getString("vDuration");
            this.eReverse = r.getString("eReverse");
            this.fOriginalPrice = (float) r.getDouble("fOriginalPrice");
            this.ePriceType = r.getString("ePriceType");
            this.tRideTime = r.getString("tRideTime");
            this.save();
        }
    }

    /**
     * Returns the first row with that point id, or null, and null is the not-yet-stored test in
     * parseRide_points_new.
     */
    public static ride_points_new get_point_Ride(int id) {
        return new Select().from(ride_points_new.class).where("RidePointId = ?", id).executeSingle();
    }

    /**
     * There is no ORDER BY, so the points of a ride come back in whatever order SQLite returns
     * them.
     */
    public static List<ride_points_new> get_point_Ride_ByRideID(int id) {
        return new Select().from(ride_points_new.class).where("iRideId = ?", id).execute();
    }
}
