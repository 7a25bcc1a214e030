/*
 * Keeps car colour reference rows in car_colour. ParseColor writes one row per call. getAll and
 * getColor_byId read rows back as models, and fetchResultCursor gives a cursor over the rows whose
 * eStatus is exactly "Active".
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

@Table(name = "car_colour")
public class Color extends Model {
    @Column(name = "iColourId")
    public int iColourId;

    @Column(name = "eStatus")
    public String eStatus;
    @Column(name = "vColour_FN")
    public String vColour_FN;

    /**
     * Unlike the other parsers here, it does no existence check. Called on a new instance each
     * time, it inserts a new row on every call, so parsing the same colour list twice leaves two
     * rows per iColourId, and getColor_byId then returns whichever row executeSingle reads first.
     */
    public void ParseColor(JSONObject json) throws JSONException {

            this.iColourId = json.getInt("iColourId");
            this.eStatus = json.getString("eStatus");
            this.vColour_FN = json.getString("vColour_FN");
            save();

    }
    public static List<Color> getAll() {
        return new Select()
                .from(Color.class)
                .execute();
    }
    public static Color getColor_byId(int iColourId) {
        return new Select()
                .from(Color.class)
                .where("iColourId = ?", iColourId)
                .executeSingle();
    }
    // cursor over the active colours
    public static Cursor fetchResultCursor() {

        String tableName = Cache.getTableInfo(Color.class).getTableName();
        String resultRecords = "SELECT * , Id as _id FROM car_colour where eStatus =? ";
        Cursor resultCursor =  Cache.openDatabase().rawQuery(resultRecords,new String[] {"Active"} );
        return resultCursor;
    }
}
