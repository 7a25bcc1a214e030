/*
 * Stores car types received as JSON in the local car type table and reads them back as objects or
 * as a Cursor of active types. Parsetype saves one row per call with no prior lookup, and the
 * static queries read that same table.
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

@Table(name = " car_type")
public class type extends Model {
    @Column(name = "eStatus")
    public String eStatus;
    @Column(name = "vTitle_FN")
    public String vTitle_FN;
    @Column(name = "iCarTypeId")
    public int iCarTypeId;


    public type() {
        super();

    }

    public void Parsetype(JSONObject e) throws JSONException {

// The id is read with getInt, while the status and title are kept as strings.
this.iCarTypeId=e.getInt("iCarTypeId");
        this.eStatus = e.getString("eStatus");
        this.vTitle_FN = e.getString("vTitle_FN");


        this.save();
    }

    public static List<type> getAll() {
        return new Select().from(type.class).execute();
    }

    public static type getType_byId(int id) {
        // Returns the first row whose iCarTypeId matches, or null when none does.
        return new Select().from(type.class).where("iCarTypeId = ?", id).executeSingle();
    }

    public static Cursor fetchResultCursor() {
        // The name comes from the table info rather than being written out, so the query follows
        // the @Table name exactly, leading space included.
        String tableName = Cache.getTableInfo(type.class).getTableName();
        // Active car types only, sorted by title
        String resultRecords = "SELECT * , Id as _id FROM " + tableName + " WHERE eStatus =? ORDER BY vTitle_FN ASC";
        // Execute query on the underlying ActiveAndroid sqlite database
        Cursor resultCursor = Cache.openDatabase().rawQuery(resultRecords, new String[]{"Active"});
        return resultCursor;
    }
}
