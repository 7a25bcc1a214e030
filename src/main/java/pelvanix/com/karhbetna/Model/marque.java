/*
 * Stores car makes received as JSON in a local ActiveAndroid table and reads them back, either as
 * a list of objects or as a Cursor of active makes for list widgets. Parsemarque fills and saves
 * one row per JSON object, and the static queries read that same table.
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

@Table(name = "make")
public class marque extends Model {
    @Column(name = "eStatus")
    public String eStatus;
    @Column(name = "iMakeId")
    public String iMakeId;
    @Column(name = "vMake")
    public String vMake;


    public marque(){
        super();
    }

    /**
     * Copies three string fields and saves without looking for an existing row first, so repeated
     * calls on fresh instances add more rows.
     */
    public void Parsemarque(JSONObject e) throws JSONException {


        this.iMakeId = e.getString("iMakeId");
        this.vMake = e.getString("vMake");
        this.eStatus = e.getString("eStatus");
        this.save();
    }

    public  static List<marque> getAll(){
        return new Select().from(marque.class).execute();
    }

    public static Cursor fetchResultCursor() {
        // The table name is read from the table info, so the raw query always follows the name set
        // in the @Table annotation.
        String tableName = Cache.getTableInfo(marque.class).getTableName();
        // Active makes only, sorted by name
        String resultRecords = "SELECT * , Id as _id FROM " + tableName
                + " where eStatus = ? ORDER BY vMake ASC";
        // Execute query on the underlying ActiveAndroid sqlite database
        Cursor resultCursor = Cache.openDatabase().rawQuery(resultRecords, new String[]{"Active"});
        return resultCursor;
    }

    public static marque getMarque_byId(int id ) {
        // The int id is bound against iMakeId; executeSingle gives the first matching row, or null
        // when none matches.
        return new Select().from(marque.class).where("iMakeId = ?",id).executeSingle();
    }
}
