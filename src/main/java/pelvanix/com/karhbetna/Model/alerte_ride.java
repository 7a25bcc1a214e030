/*
 * Stores a member's ride alerts in member_ride_alert. Each alert holds a start point and an end
 * point with coordinate strings, plus a date and an alert email. parseAlerte_ride inserts a JSON
 * alert only when getAlerte finds no row with the same iMemberAlertId. getAll and
 * fetchResultCursor return one member's alerts as a model list or as a cursor with an _id column.
 */
package pelvanix.com.karhbetna.Model;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "member_ride_alert")
public class alerte_ride extends Model {
    @Column(name = "iMemberAlertId")
    public String iMemberAlertId;
    @Column(name = "iMemberId")
    public String iMemberId;
    @Column(name = "vAlertEmail")
    public String vAlertEmail;
    @Column(name = "vStartPoint")
    public String vStartPoint;
    @Column(name = "vStartLongitude")
    public String vStartLongitude;
    @Column(name = "vStartLatitude")
    public String vStartLatitude;
    @Column(name = "vEndLatitude")
    public String vEndLatitude;
    @Column(name = "vEndPoint")
    public String vEndPoint;
    @Column(name = "vEndLongitude")
    public String vEndLongitude;
    @Column(name = "dDate")
    public String dDate;

    /**
     * Uses no instance state, so it can be called on any instance. It returns the first row with
     * this alert id or null, and parseAlerte_ride inserts only on null.
     */
    public alerte_ride getAlerte(String iMemberAlertId) {
        return new Select()
                .from(alerte_ride.class)
                .where("iMemberAlertId = ?", iMemberAlertId)
                .executeSingle();
    }

    /**
     * Coordinates are kept as the text the JSON gives, with no numeric parsing or rounding. A
     * missing key throws JSONException before save(), so nothing is stored, and an alert that is
     * already stored stays unchanged.
     */
    public void parseAlerte_ride(JSONObject alerte) throws JSONException {
        if (getAlerte(alerte.getString("iMemberAlertId")) == null) {
            this.iMemberAlertId = alerte.getString("iMemberAlertId");
            this.iMemberId = alerte.getString("iMemberId");
            this.vAlertEmail = alerte.getString("vAlertEmail");
            this.vStartPoint =  alerte.getString("vStartPoint");
            this.vStartLongitude =  alerte.getString("vStartLongitude");
            this.vStartLatitude =  alerte.getString("vStartLatitude");
            this.vEndLatitude =  alerte.getString("vEndLatitude");
            this.vEndPoint =  alerte.getString("vEndPoint");
            this.vEndLongitude =  alerte.getString("vEndLongitude");
            this.dDate =  alerte.getString("dDate");
            save();
        }
    }

    /**
     * Returns an empty list, not null, when the member has no alerts.
     */
    public static List<alerte_ride> getAll(String idMember){
        return   new Select()
                .from(alerte_ride.class)
                .where("iMemberId = ?", idMember)
                .execute();
    }

    public static Cursor fetchResultCursor(String idMember) {
        // Id is aliased to _id so the cursor suits a CursorAdapter. Only exact iMemberId matches
        // are returned, and the caller must close the cursor.
        String resultRecords = "SELECT * , Id as _id FROM member_ride_alert where iMemberId = ?";
        Cursor resultCursor =  Cache.openDatabase().rawQuery(resultRecords,new String[] {idMember} );
        return resultCursor;
    }

}
