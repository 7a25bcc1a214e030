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

@Table(name = "model")
public class model extends Model {
    @Column(name = "iModelId")
    public String iModelId;
    @Column(name = "iMakeId")
    public String iMakeId;
    @Column(name = "vTitle")
    public String vTitle;
    @Column(name = "eStatus")
    String eStatus;

    public model() {
        super();
    }

    /**
     * Saves without checking for an existing iModelId. A missing key throws JSONException: fields
     * already assigned stay on this instance, but nothing is saved.
     */
    public void parseModel(JSONObject e) throws JSONException {

        this.iModelId = e.getString("iModelId");
        this.iMakeId = e.getString("iMakeId");
        this.vTitle = e.getString("vTitle");
        this.eStatus = e.getString("eStatus");
        this.save();
    }

    public static List<model> getAll() {
        return new Select().from(model.class).execute();
    }

    public static model getModel_byId(int id) {
        return new Select().from(model.class).where("iModelId = ?", id).executeSingle();
    }

    /**
     * idMake is matched against iMakeId. Only rows whose eStatus equals "Active" are returned, ordered
     * by vTitle. The _id alias is required by CursorAdapter.
     */
    public static Cursor fetchResultCursor(String idMake) {
        String tableName = Cache.getTableInfo(model.class).getTableName();
        // Active models of the given make, sorted by title

        String resultRecords = "SELECT * , Id as _id from " + tableName + " where iMakeId = ? and eStatus =? ORDER BY vTitle ASC";
        // Execute query on the underlying ActiveAndroid sqlite database
        Cursor resultCursor = Cache.openDatabase().rawQuery(resultRecords, new String[]{idMake, "Active"});
        return resultCursor;
    }

}
