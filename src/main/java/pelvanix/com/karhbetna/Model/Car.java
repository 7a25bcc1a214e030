/*
 * Stores a member's cars from JSON in the member_car table and reads them back. parseCar inserts a
 * car only when the instance getCar(int) finds no row with the same iMemberCarId. getAll and
 * fetchResultCursor list one member's cars by iMemberId, the first as models and the second as a
 * cursor with an _id column. The static getCar(String) fetches a single car by id.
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

@Table(name = "member_car")
public class Car extends Model {

    @Column(name = "iMemberCarId")
    public int iMemberCarId;
    @Column(name = "iMemberId")
    public String iMemberId;
    @Column(name = "iMakeId")
    public int iMakeId;
    @Column(name = "iColourId")
    public int iColourId;
    @Column(name = "iModelId")
    public int iModelId;
    @Column(name = "eComfort")
    public String eComfort;
    @Column(name = "iSeats")
    public int iSeats;



    @Column(name = "vColour")
    public String vColour;
    @Column(name = "vImage")
    public String vImage;
    @Column(name = "iCarTypeId")
    public String iCarTypeId;
    @Column(name = "vPlateno")
    public String vPlateno;

    /**
     * iMemberCarId, iMakeId, iColourId, iModelId and iSeats go through getInt, which accepts a
     * number or a numeric string and throws JSONException for any other text. A missing or bad key
     * stops the method before save(), so nothing is stored. A car that is already stored is left
     * unchanged.
     */
    public void parseCar(JSONObject prof) throws JSONException {
        if (getCar(prof.getInt("iMemberCarId")) == null) {
            this.iMemberCarId = prof.getInt("iMemberCarId");
            this.iMemberId = prof.getString("iMemberId");
            this.iMakeId = prof.getInt("iMakeId");
            this.iColourId = prof.getInt("iColourId");
            this.iModelId = prof.getInt("iModelId");
            this.eComfort = prof.getString("eComfort");
            this.iSeats = prof.getInt("iSeats");
            this.vColour = prof.getString("vColour");
            this.vImage = prof.getString("vImage");

            this.iCarTypeId= prof.getString("iCarTypeId");
            this.vPlateno = prof.getString("vPlateno");

            save();
        }
    }

    public Car getCar(int iMemberCarId) {
        return new Select().from(Car.class).where("iMemberCarId = ?", iMemberCarId).executeSingle();
    }

    public static List<Car> getAll(String idMember){
        return   new Select()
                .from(Car.class)
                .where("iMemberId = ?", idMember)
                .execute();

    }
    /**
     * Queries the same column as the instance getCar(int), but binds the id as text and can be
     * called without an instance.
     */
    public static Car getCar(String iMemberCarId){
        return   new Select()
                .from(Car.class)
                .where("iMemberCarId = ?", iMemberCarId)
                .executeSingle();

    }
    public static Cursor fetchResultCursor(String idUser) {

        String tableName = Cache.getTableInfo(Car.class).getTableName();
        // Id is aliased to _id so the cursor can feed a CursorAdapter. The caller must close the
        // returned cursor.
        String resultRecords = "SELECT * , Id as _id FROM member_car where iMemberId =?";
        Cursor resultCursor =  Cache.openDatabase().rawQuery(resultRecords,new String[] {idUser} );
        return resultCursor;
    }
}
